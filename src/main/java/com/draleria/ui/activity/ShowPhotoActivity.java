/*
 * Lets the user write up to 200 characters of text, pick up to six photos into a grid, and publish
 * both as a comment tied to the tid intent extra. The activity, its grid click listener and
 * PhotoAdapter all share the photos list. While fewer than six photos are chosen, that list ends
 * with the add placeholder, which shows as an add icon and opens the multi-select picker; tapping
 * a real photo opens a preview. Publishing compresses and uploads the photos one at a time through
 * uploadPhoto, which calls itself again after each success and collects the returned URLs in
 * uploadedUrls. After the last photo it calls submitComment, which posts the comma-joined URLs
 * together with the text.
 */
package com.draleria.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaltevel.utils.BitmapUtil;
import com.jaltevel.utils.FileUtil;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.draleria.App;
import com.draleria.R;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.BaseModel;
import com.draleria.util.Constants;
import com.draleria.util.PrefsUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ShowPhotoActivity extends BaseActivity {

  /**
   * Replaced with a new adapter each time the selection changes, but it always wraps the same
   * photos list.
   */
  private PhotoAdapter adapter;
  private EditText    contentEdit;

  /**
   * These request codes tell onActivityResult whether the result came from the picker or from the
   * preview.
   */
  private static final int REQUEST_PICK    = 10;
  private static final int REQUEST_PREVIEW = 20;
  private GridView gridView;

  /**
   * Ordered photo paths, with the add placeholder last unless six photos are chosen. Grid
   * positions, preview indexes and upload order all index into this list.
   */
  private ArrayList<String> photos                 = new ArrayList<>();
  /**
   * Sentinel entry compared with equals to tell the add cell apart from real paths. It is stripped
   * out before a list is handed to the picker or the preview.
   */
  private String            addPlaceholder         = "000000";
  /**
   * File URLs returned by the server, in upload order. submitComment joins them with commas.
   */
  private List<String>      uploadedUrls           = new ArrayList<>();
  /**
   * Index into photos of the photo currently being uploaded. Each success advances it until it
   * reaches lastIndex.
   */
  private int               uploadIndex            = 0;
  /**
   * Sent with the comment and posted with EVENT_9 after a successful submit.
   */
  private String            tid                    = "";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_photo);

    setTitle("发布晒图");

    getTitleBar().setRightButtonText("发布");
    // The publish button starts disabled. The text-change subscription below enables it only while
    // the content is non-empty, so a comment can only be published with text.
    getTitleBar().getRightTextButton().setEnabled(false);

    tid = getIntent().getStringExtra("tid");

    gridView = (GridView) findViewById(R.id.gridView);
    contentEdit = (EditText) findViewById(R.id.edt_content);
    contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
    RxTextView.textChangeEvents(contentEdit)
      .subscribe(new Action1<TextViewTextChangeEvent>() {
        @Override
        public void call(TextViewTextChangeEvent event) {
          getTitleBar().getRightTextButton().setEnabled(event.text().length() > 0);
        }
      });

    // Screen width in pixels divided by density dpi, which is roughly the width in inches, with a
    // minimum of 3. For example, 1080 px at 480 dpi gives 2 by integer division, which is raised
    // to 3.
    int columnCount = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
    if (columnCount < 3) {
      columnCount = 3;
    }

    gridView.setNumColumns(columnCount);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions map directly to photos because the adapter is backed by this same list.
        String path = (String) parent.getItemAtPosition(position);
        if (addPlaceholder.equals(path)) {
          PhotoPickerIntent intent = new PhotoPickerIntent(ShowPhotoActivity.this);
          intent.setSelectModel(SelectModel.MULTI);
          intent.setShowCarema(true);
          // The picker allows at most six photos in total. The preselected paths exclude the
          // placeholder, so it never counts as a chosen photo.
          intent.setMaxTotal(6);
          ArrayList<String> selected = new ArrayList<>(photos);
          selected.remove(addPlaceholder);
          intent.setSelectedPaths(selected);
          startActivityForResult(intent, REQUEST_PICK);
        } else {
          PhotoPreviewIntent intent = new PhotoPreviewIntent(ShowPhotoActivity.this);
          // The position stays valid after the placeholder is removed, because the placeholder is
          // always last and removing it does not shift earlier entries.
          intent.setCurrentItem(position);
          ArrayList<String> shown = new ArrayList<>(photos);
          shown.remove(addPlaceholder);
          intent.setPhotoPaths(shown);
          startActivityForResult(intent, REQUEST_PREVIEW);
        }
      }
    });

    // The selection starts as the placeholder alone, so a size of 1 later means no photos were
    // chosen.
    photos.add(addPlaceholder);
    adapter = new PhotoAdapter(photos);
    gridView.setAdapter(adapter);
  }

  @Override
  public void onRightClick() {
    super.onRightClick();

    // Only the placeholder is present, so the comment is sent with an empty picture list.
    if (photos.size() == 1) {
      submitComment();
    } else {
      // last index to upload; the add placeholder is only at the end while fewer than six photos are chosen
      int lastIndex = photos.contains(addPlaceholder) ? photos.size() - 2 : photos.size() - 1;
      // Reset the chain state so that a repeated tap starts again at photo 0, with no collected
      // URLs and a fresh retry allowance.
      uploadIndex = 0;
      uploadedUrls.clear();
      retryCount = 0;
      showLoadingDialog("上传图片中", false);
      // Example: three photos plus the placeholder give size 4 and lastIndex 2, so indexes 0, 1
      // and 2 are uploaded.
      uploadPhoto(photos.get(uploadIndex), lastIndex);
    }
  }

  /**
   * Counts failed server responses for the current photo. One retry is allowed, and every success
   * resets the count to 0.
   */
  private int retryCount = 0;

  // posts the file as multipart/form-data and returns the trimmed response body, or "" on failure
  String uploadFile(String path) {
    String status = "";
    try {
      URL url = new URL("https://api.shop.example/user-main/upload");
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      conn.setConnectTimeout(20000);
      conn.setReadTimeout(20000);
      conn.setRequestProperty("Connection", "Keep-Alive");
      conn.setRequestProperty("Charset", "UTF-8");
      // The body is built by hand: a boundary line, a part header for the field named file, a
      // blank line, the raw file bytes, then the closing boundary.
      String BOUNDARY = "*****";
      String NEWLINE = "\r\n";
      String fileName = "imag.png";
      String PREFIX = "--", LINEND = "\r\n";
      String MULTIPART_FROM_DATA = "multipart/form-data";

      conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);

      // The stored token, if there is one, is sent as the Cookie header.
      String cookie = PrefsUtil.getString("TOKEN","");
      if (!TextUtils.isEmpty(cookie)) {
        conn.setRequestProperty("Cookie", cookie);
      }

      DataOutputStream os = new DataOutputStream(conn.getOutputStream());
      os.writeBytes(PREFIX + BOUNDARY + LINEND);
      os.writeBytes("Content-Disposition: form-data; name=\"file\";"
          + "filename=\"" + fileName + "\"" + LINEND);
      os.writeBytes(LINEND);

      File file = new File(path);
      FileInputStream fis = new FileInputStream(file);
      byte[] buffer = new byte[2048];
      int count = 0;
      while ((count = fis.read(buffer)) != -1) {
        os.write(buffer, 0, count);
      }
      os.writeBytes(NEWLINE);
      os.writeBytes(PREFIX + BOUNDARY + PREFIX + NEWLINE);
      fis.close();
      os.flush();

      // Each response byte is cast to a char, so only single-byte text comes through intact.
      InputStream is = conn.getInputStream();
      StringBuffer sb = new StringBuffer();
      int cch;
      while ((cch = is.read()) != -1) {
        sb.append((char) cch);
      }
      os.close();
      // Assigned only after a full successful read, so any exception leaves the result as "".
      status = sb.toString().trim();
      Timber.d("upload suc %s", status);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return status;
  }

  /**
   * Compresses the image at path into a new PNG in the cache directory and uploads that copy.
   * lastIndex is the photos index of the last real photo. The response handler then uploads the
   * next photo, retries once, or calls submitComment.
   */
  void uploadPhoto(final String path, final int lastIndex) {
    // The progress message shows the photo number counting from 1.
    updateLoadingMessage(getString(R.string.tips_upload, String.valueOf(uploadIndex + 1)));

    String cacheDirPath = Constants.cacheDirPath;
    // A random UUID name keeps each compressed copy from overwriting an earlier one.
    String fileName = UUID.randomUUID().toString() + ".png";

    File cacheFile = FileUtil.getFile(App.getAppContext(), cacheDirPath, fileName);
    Timber.d("Path->%s", cacheFile.getPath());
    BitmapUtil.compressImage(path, cacheFile.getPath());

    // The upload runs on the io scheduler, but results arrive on the main thread, so UI updates
    // and the next recursive call run there.
    addSubscription(Common.cmUpload(RequestBody.create(MediaType.parse("multipart/form-data"), cacheFile))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .subscribe(new RxSubscriber<Response<BaseModel>>() {
        @Override
        public void _onNext(Response<BaseModel> response) {
          if (response.isSuc()) {
            retryCount = 0;
            uploadedUrls.add(response.getData().getFile_url());

            // Advances while uploadIndex is below lastIndex; for example, lastIndex 2 uploads
            // indexes 0, 1 and 2 and then submits. With a single photo, lastIndex is 0, so the
            // first success submits directly.
            if (lastIndex > 0 && uploadIndex < lastIndex) {
              uploadIndex++;
              uploadPhoto(photos.get(uploadIndex), lastIndex);
            } else {
              submitComment();
            }

          } else if (retryCount == 0) {
            // retry the same photo once before giving up
            uploadPhoto(path, lastIndex);
            // The retry is asynchronous, so the count is already 1 by the time its response
            // arrives. A second failure therefore stops the chain.
            retryCount++;
          } else {
            // The URLs collected so far stay in uploadedUrls until the next publish tap clears
            // them.
            dismissLoading();
            showToast(response.getMsg());
          }
        }

        @Override
        public void _onError(String msg) {
          // A transport error ends the chain at once; no retry is attempted.
          Timber.e(msg);
          dismissLoading();
          showToast(msg);
        }
      }));
  }

  /**
   * Joins uploadedUrls with commas and removes the trailing comma, so [a, b] becomes "a,b" and an
   * empty list becomes "". It then posts the result with tid and the text.
   */
  void submitComment() {

    StringBuilder builder = new StringBuilder();
    for (String s : uploadedUrls) {
      builder.append(s).append(",");
    }
    if (builder.length() > 0) {
      builder.deleteCharAt(builder.length() - 1);
    }

    Request paras = new Request();
    paras.put("tid", tid);
    paras.put("content", contentEdit.getText().toString());
    paras.put("picture", builder.toString());
    Common.cmMainCommentt(paras)
      .compose(RxSchedulersHelper.<Response<BaseModel>>io_main(false, this))
      .subscribe(new RxSubscriber<Response<BaseModel>>() {
        @Override
        public void _onNext(Response<BaseModel> baseModelResponse) {
          dismissLoading();
          showToast(baseModelResponse.getMsg());
          if (baseModelResponse.isSuc()) {
            // On success it notifies listeners of EVENT_9 with tid, returns RESULT_OK and closes
            // the screen.
            rxManager.post("EVENT_9", tid);
            setResult(RESULT_OK);
            onBackPressed();
          }
        }

        @Override
        public void _onError(String msg) {
          dismissLoading();
          showToast(msg);
        }
      });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results leave the current selection unchanged.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_PICK:
          //【相册选择回调】可以在这里处理回调数据。
          ArrayList<String> list = data.getStringArrayListExtra("select_result");
          Timber.d("list: list = [" + list.size());
          // The picker and the preview both return the full new selection, which replaces photos.
          updatePhotos(list);
          break;
        case REQUEST_PREVIEW:
          //【预览回调】可以在这里处理回调数据。
          ArrayList<String> ListExtra = data.getStringArrayListExtra("preview_result");
          Timber.d("ListExtra: ListExtra = [" + ListExtra.size());
          updatePhotos(ListExtra);
          break;
      }
    }
  }

  /**
   * Clears photos in place instead of assigning a new list, because the adapter and the click
   * listener read this same list. It then appends the selection followed by one trailing
   * placeholder.
   */
  private void updatePhotos(ArrayList<String> selectList) {
    if (photos != null && photos.size() > 0) {
      photos.clear();
    }

    // Removes one placeholder from the incoming list, so only the one appended below remains.
    if (selectList.contains(addPlaceholder)) {
      selectList.remove(addPlaceholder);
    }

    selectList.add(addPlaceholder);

    photos.addAll(selectList);
    // The adapter constructor drops the placeholder when the list has seven entries, that is, six
    // photos.
    adapter = new PhotoAdapter(photos);
    gridView.setAdapter(adapter);

    try {
      // Logs the current list as a JSON array.
      JSONArray jsonArray = new JSONArray(photos);
      Log.e("--", jsonArray.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Grid adapter over the list it is given. Edits made here therefore show up in the activity's
   * photos.
   */
  private class PhotoAdapter extends BaseAdapter {

    private ArrayList<String> photos;
    private LayoutInflater    inflater;

    @Override
    public Object getItem(int position) {
      return getPhoto(position);
    }

    /**
     * Keeps a reference to the list, not a copy, so the removal below also shortens the activity's
     * photos.
     */
    public PhotoAdapter(ArrayList<String> photos) {
      this.photos = photos;
      // six photos chosen: drop the trailing add placeholder
      if (photos.size() == 7) {
        photos.remove(photos.size() - 1);
      }
      inflater = LayoutInflater.from(ShowPhotoActivity.this);
    }

    @Override
    public int getCount() {
      return photos.size();
    }

    public String getPhoto(int position) {
      return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are reused through a ViewHolder stored in the view tag, so the child view is looked
      // up only once per row.
      ViewHolder holder;
      if (null == convertView) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.item_image, parent, false);
        holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final String path = photos.get(position);

      // The placeholder shows the add icon. Real paths load through Glide, center-cropped, with
      // default_error as both the loading and the error image.
      if (path.equals(addPlaceholder)) {
        holder.imageView.setImageResource(R.drawable.icon_image_add);
      } else {
        Glide.with(ShowPhotoActivity.this)
          .load(path)
          .placeholder(R.mipmap.default_error)
          .error(R.mipmap.default_error)
          .centerCrop()
          .crossFade()
          .into(holder.imageView);
      }

      return convertView;
    }

    class ViewHolder {
      ImageView imageView;
    }
  }

}
