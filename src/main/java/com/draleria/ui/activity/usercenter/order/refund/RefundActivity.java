/*
 * Runs the screen where a user requests a refund for goods in one order. onCreate reads the order
 * number and goods list from the intent, and initViews wires the views and calls loadRefundDetail.
 * That call fills the maximum amount, the reason list, the return-type list and the goods list
 * from the server. The reason and type are picked through dialogs, and photos come from a picker
 * into selectImages, which always ends with the add tile until the grid is full. On submit,
 * onClick validates the form and starts uploadImage, which uploads photos one after another and
 * collects their URLs in urls. After the last photo, or at once when there are none, submitRefund
 * sends everything.
 */
package com.draleria.ui.activity.usercenter.order.refund;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import timber.log.Timber;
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
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.BaseModel;
import com.draleria.model.GoodsInfo;
import com.draleria.model.KeyValue;
import com.draleria.model.RPRefund;
import com.draleria.model.RefundReason;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.ImageAdapter;
import com.draleria.util.AppUtils;
import com.draleria.util.Constants;
import com.draleria.widget.RefundReasonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RefundActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts as the intent's list, then loadRefundDetail refills it in place from the server.
	 * Submitting is ignored while it is null.
	 */
	private List<GoodsInfo> goodsList;
	private RecyclerView recyclerView;
	private ImageAdapter imgAdapter;
	private LinearLayoutManager linearLayoutManager;
	private TextView txtInputNum;
	private EditText editText_desc;
	private String orderSn;
	// 最多可退金额
	private float returnMoney;
	/**
	 * Null until loadRefundDetail succeeds, so tapping the reason row before that opens no dialog.
	 */
	private List<RefundReason> reasonList;
	/**
	 * Set only from the reason dialog. Submit requires it, and its type id is sent as reason_type.
	 */
	private RefundReason selectedReason;
	/**
	 * Built by loadRefundDetail from the server's return_type key/value pairs, with the key as
	 * type id and the value as name.
	 */
	private List<RefundReason> typeList;
	/**
	 * Set from the type dialog, and its type id is sent as receive_status.
	 */
	private RefundReason selectedType;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		//获取订单信息
		orderSn = getIntent().getStringExtra("ORDERSN");
		//商品列表
		goodsList = (List<GoodsInfo>) getIntent().getSerializableExtra("GOODS");
		initViews();
	}


	private void initViews() {
		setTitle("申请退款");
		recyclerView = findViewTyped(R.id.recyclerView);
		imgAdapter = new ImageAdapter(this, 0);
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(imgAdapter);

		// Adds a 6dp gap to the right of each goods image in the horizontal strip.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.right = AppUtils.dpToPx(6);
			}
		});

		//选择退款原因
		findViewTyped(R.id.layout_reason).setOnClickListener(this);
		//提交申请
		findViewTyped(R.id.btn_submit).setOnClickListener(this);
		//退款类型
		findViewTyped(R.id.layout_reason_type).setOnClickListener(this);

		//备注信息 限制200
		txtInputNum = findTextView(R.id.txt_input_num);
		editText_desc = (EditText) findViewById(R.id.edt_remark);
		editText_desc.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });// 最大200个
		RxTextView.textChangeEvents(editText_desc).subscribe(new Action1<TextViewTextChangeEvent>() {
			@Override
			public void call(TextViewTextChangeEvent textChangeEvent) {
				// Shows the characters still allowed, so typing 37 characters displays 163.
				int input_num = textChangeEvent.text().length();
				txtInputNum.setText(getString(R.string.order_3, String.valueOf(200 - input_num)));
			}
		});

		findTextView(R.id.txt_tip1).setText(AppUtils.highlightText("*退款原因", 0, 1, R.color.color_7));
		findTextView(R.id.txt_tip3).setText(AppUtils.highlightText("*退款金额", 0, 1, R.color.color_7));
		findTextView(R.id.txt_tip2).setText(AppUtils.highlightText("*退款类型", 0, 1, R.color.color_7));

		//上传图片控件
		// 网格显示图片的adapter
		imgGridView = (GridView) findViewById(R.id.gridView);
		// Screen width in inches, by integer division: 1080px at 480dpi gives 2, which the next
		// line raises to the minimum of 3 columns.
		int column = this.getResources().getDisplayMetrics().widthPixels / this.getResources().getDisplayMetrics().densityDpi;
		if (column < 3) column = 3;
		imgGridView.setNumColumns(column);

		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The grid's adapter returns the path string for each position, the add tile
				// included.
				String path = (String) adapterView.getItemAtPosition(i);
				// addPath ("000000") marks the "add" tile. Tapping it opens the picker; any other
				// tile opens a preview at that position. Both get the photos without the tile.
				ArrayList<String> photos = new ArrayList<>(selectImages);
				photos.remove(addPath);
				if (addPath.equals(path)) {
					PhotoPickerIntent intent = new PhotoPickerIntent(RefundActivity.this);
					intent.setSelectModel(SelectModel.MULTI);
					intent.setShowCarema(true);
					intent.setMaxTotal(5);
					intent.setSelectedPaths(photos);
					startActivityForResult(intent, REQUEST_PICK);
				} else {
					PhotoPreviewIntent intent = new PhotoPreviewIntent(RefundActivity.this);
					intent.setCurrentItem(i);
					intent.setPhotoPaths(photos);
					startActivityForResult(intent, REQUEST_PREVIEW);
				}
			}
		});

		// The add tile is the only entry at first, so a size of 1 later means no photos were
		// chosen.
		selectImages.add(addPath);
		pickerAdapter = new ImagePickerAdapter(selectImages);
		imgGridView.setAdapter(pickerAdapter);
		//加载页面信息
		loadRefundDetail();
	}

	/**
	 * 退款详情
	 */
	void loadRefundDetail() {
		// goodsList must hold at least one item, because the trailing-comma trim below uses
		// substring(0, length - 1).
		if (goodsList != null) {
			StringBuilder sb = new StringBuilder();
			StringBuilder sb1 = new StringBuilder();
			for (GoodsInfo goodsInfo : goodsList) {
				sb.append(goodsInfo.getGoods_id()).append(",");
				sb1.append(goodsInfo.getGoods_number()).append(",");
			}
			// Drops the trailing comma, so goods ids 12 and 15 become "12,15". goods_number is
			// joined in the same order, so the two lists match by position.
			String goods_id = sb.substring(0, sb.length() - 1);
			String goods_number = sb1.substring(0, sb1.length() - 1);
			Request request = new Request();
			request.put("order_sn", orderSn);
			request.put("goods_id", goods_id);
			request.put("goods_number", goods_number);
			Order.OrderRefunddetail(request).compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber() {
				@Override
				public void _onNext(Object o) {
					Response<RPRefund> response = (Response<com.draleria.model.RPRefund>) o;
					if (response.isSuc()) {
						RPRefund refund = response.getData();
						returnMoney = refund.getReturn_money();
						reasonList = refund.getReason();
						// The full refundable amount is shown and also kept in returnMoney, which
						// submitRefund sends unchanged as refund_total.
						findTextView(R.id.txt_refund_money).setText(AppUtils.formatPrice(refund.getReturn_money()));
						findTextView(R.id.txt_refund_maxmoney).setText(getString(R.string.order_1, String.valueOf(AppUtils.roundTo2Decimals(refund.getReturn_money()))));
						// Refills the existing list rather than replacing it, so the reference
						// that submitRefund and onClick read stays the same object.
						if (goodsList != null) {
							goodsList.clear();
							goodsList.addAll(refund.getGoods_list());
						}else {
							goodsList=refund.getGoods_list();
						}
						imgAdapter.setData(goodsList);
						if(typeList==null){
							typeList=new ArrayList<>();
						}
						// Cleared before refilling, so a repeated load does not duplicate the type
						// entries.
						typeList.clear();
						for (KeyValue info :
								refund.getReturn_type()) {
							RefundReason reason = new RefundReason(info.getKey(), info.getValue(), false);
							typeList.add(reason);
						}
					} else {
						showToast(response.getMsg());
					}
				}

				@Override
				public void _onError(String error) {
					showToast(error);
				}
			});
		}
	}

	/**
	 * 提交退货信息
	 */
	void submitRefund() {
		StringBuilder sb = new StringBuilder();
		StringBuilder sb1 = new StringBuilder();
		for (GoodsInfo goodsInfo : goodsList) {
			sb.append(goodsInfo.getGoods_id()).append(",");
			sb1.append(goodsInfo.getGoods_number()).append(",");
		}
		String goods_id = sb.substring(0, sb.length() - 1);
		String goods_number = sb1.substring(0, sb1.length() - 1);
		StringBuilder sb2 = new StringBuilder();
		for (String url : urls) {
			sb2.append(url).append(",");
		}
		// Joins the uploaded URLs with commas, and sends an empty string when no photo was
		// uploaded.
		String picture = sb2.length() > 0 ? sb2.substring(0, sb2.length() - 1) : "";
		Request request = new Request();
		request.put("order_sn", orderSn);
		request.put("goods_id", goods_id);
		request.put("goods_number", goods_number);
		request.put("reason_type", selectedReason.getTypeId());
		request.put("receive_status", selectedType.getTypeId());
		request.put("refund_total", returnMoney);
		request.put("desc", editText_desc.getText().toString());
		request.put("picture", picture);
		Order.OrderRefund(request).compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber() {
			@Override
			public void _onNext(Object o) {
				Response<BaseModel> baseModelResponse = (Response<BaseModel>) o;
				showToast(baseModelResponse.getMsg());
				if (baseModelResponse.isSuc()) {
					//刷新更新
					rxManager.post("EVENT_18", null);
					startActivity(new Intent(RefundActivity.this, RefundDetailActivity.class).putExtra("ORDERSN", orderSn));
					finish();
				}
			}

			@Override
			public void _onError(String error) {
				showToast(error);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_submit:
				// Returns silently while there are no goods to send.
				if(goodsList==null){
					return;
				}
				if (selectedReason == null) {
					showToast("请选择退款原因");
					return;
				}
				if (selectedType == null) {
					showToast("请选择退款类型");
					return;
				}
				// Clears URLs from an earlier attempt, so a repeated submit does not send the same
				// pictures twice.
				urls.clear();
				if (selectImages.size() == 1) {
					submitRefund();
				} else {
					// Index of the last photo, with the trailing add tile excluded. For example, 3
					// photos plus the tile gives size 4 and len 2, so indices 0..2 are uploaded;
					// 5 photos have no tile, so len is 4.
					int len = selectImages.contains(addPath) ? selectImages.size() - 2 : selectImages.size() - 1;
					// Resets the upload progress so that each submit starts again from the first
					// photo.
					upLoadIndex = 0;
					retryCount = 0;
					showLoadingDialog("上传图片中", false);
					uploadImage(selectImages.get(upLoadIndex),len);
				}
				break;
			case R.id.layout_reason:
				if(reasonList!=null){
					new RefundReasonDialog(this, reasonList, new RefundReasonDialog.OnRefundReasonSelectListener() {
						@Override
						public void onReasonSelected(RefundReason refundReason) {
							if (refundReason != null) {
								selectedReason = refundReason;
								findTextView(R.id.txt_reason).setText(selectedReason.getTypeName());
							}
						}
					}).show();
				}
				break;
			case R.id.layout_reason_type:
				if(typeList!=null){
					new RefundReasonDialog(this, typeList, new RefundReasonDialog.OnRefundReasonSelectListener() {
						@Override
						public void onReasonSelected(RefundReason refundReason) {
							if (refundReason != null) {
								selectedType = refundReason;
								findTextView(R.id.txt_reason_type).setText(selectedType.getTypeName());
							}
						}
					}).show();
				}
				break;
			default:
				break;
		}
	}

	//--------------------上传图片处理--------------------
	private static final int REQUEST_PICK = 10;
	private static final int REQUEST_PREVIEW = 20;
	private GridView imgGridView;
	private ImagePickerAdapter pickerAdapter;
	private ArrayList<String> selectImages = new ArrayList<>();
	private String addPath = "000000";
	private int upLoadIndex;

	private List<String> urls = new ArrayList<>();
	private int retryCount;

	void uploadImage(final String imgPath,final int len) {
		//更新显示文字
		updateLoadingMessage(getString(R.string.tips_upload, String.valueOf(upLoadIndex + 1)));

		// Each upload is compressed into a new file with a random name in the cache directory, so
		// files from separate uploads never collide.
		String uuid = UUID.randomUUID().toString();
		String fileName = uuid + ".png";
		File f = FileUtil.getFile(App.getAppContext(), Constants.cacheDirPath, fileName);
		RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), f);
		Timber.d("Path->%s", f.getPath());
		// The file body reads the file only when the request is written, so compressing before
		// subscribing ensures the compressed image is what gets sent.
		BitmapUtil.compressImage(imgPath, f.getPath());
		// The upload runs on the io scheduler and its callbacks run on the main thread, where the
		// views and the next upload are touched.
		Subscription s = Common.cmUpload(requestBody).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).subscribe(new RxSubscriber() {
			@Override
			public void _onNext(Object o) {
				Response<BaseModel> baseModelResponse = (Response<BaseModel>) o;
				if (baseModelResponse.isSuc()) {
					retryCount=0;
					urls.add(baseModelResponse.getData().getFile_url());
					// Moves through the photos until upLoadIndex reaches len. With len 2, the
					// successes at index 0 and 1 start the next upload, and the success at index 2
					// submits. A len of 0 means a single photo, so its success submits at once.
					if(len>0 ){
						if(upLoadIndex<len){
							upLoadIndex++;
							uploadImage(selectImages.get(upLoadIndex),len);
						}else {
							submitRefund();
						}
					}else {
						submitRefund();
					}
				} else {
					// One retry per image for a non-success response; retryCount is reset after
					// each successful upload and at each submit. Transport errors in _onError are
					// not retried.
					if(retryCount==0){
						// The retry sends the same photo again with the same len, and upLoadIndex
						// is left as it was.
						uploadImage(imgPath,len);
						retryCount++;
					}else {
						dismissLoading();
						showToast(baseModelResponse.getMsg());
					}

				}
			}

			@Override
			public void _onError(String error) {
				Timber.e(error);
				// Stops the chain without submitting. URLs collected so far stay until the next
				// submit clears them.
				dismissLoading();
				showToast(error);
			}
		});
		addSubscription(s);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only confirmed results. The picker returns its list under select_result and the
		// preview under preview_result, and both replace the current selection.
		if (resultCode == RESULT_OK) {
			ArrayList<String> list;
			switch (requestCode) {
				case REQUEST_PICK:
					list = data.getStringArrayListExtra("select_result");
					Timber.d("list: list = [" + list.size());
					setImages(list);
					break;
				case REQUEST_PREVIEW:
					list = data.getStringArrayListExtra("preview_result");
					Timber.d("ListExtra: ListExtra = [" + list.size());
					setImages(list);
					break;
			}
		}
	}

	private void setImages(ArrayList<String> list) {
		if (selectImages != null && selectImages.size() > 0) {
			selectImages.clear();
		}
		// Removes the add tile and then appends it, so it appears exactly once and always last,
		// after the photos.
		if (list.contains(addPath)) {
			list.remove(addPath);
		}
		list.add(addPath);
		selectImages.addAll(list);
		// A new adapter over the same list, which drops the add tile once 5 photos make 6 entries.
		pickerAdapter = new ImagePickerAdapter(selectImages);
		imgGridView.setAdapter(pickerAdapter);
		// Logs the selection as a JSON array.
		try {
			JSONArray json = new JSONArray(selectImages);
			Log.e("--", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ImagePickerAdapter extends BaseAdapter {
		/**
		 * Holds selectImages itself, not a copy, so the grid and the upload loop read the same
		 * entries.
		 */
		private ArrayList<String> imagePaths;
		private LayoutInflater inflater;

		public ImagePickerAdapter(ArrayList<String> imagePaths) {
			this.imagePaths = imagePaths;
			// imagePaths is the same object as selectImages, so this removal also changes the
			// selection. At 6 entries (5 photos) the last one (the add tile, per setImages) is
			// dropped.
			if (imagePaths.size() == 6) {
				imagePaths.remove(imagePaths.size() - 1);
			}
			inflater = LayoutInflater.from(RefundActivity.this);
		}


		@Override
		public int getCount() {
			// The count includes the add tile while it is present.
			return imagePaths.size();
		}

		public String getImagePath(int position) {
			return imagePaths.get(position);
		}

		@Override
		public Object getItem(int i) {
			return getImagePath(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		class ImageViewHolder {
			ImageView imageView;
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ImageViewHolder holder;
			// Reuses each recycled cell's holder, so the ImageView is looked up only once per
			// cell.
			if (view == null) {
				holder = new ImageViewHolder();
				view = inflater.inflate(R.layout.item_image, viewGroup, false);
				holder.imageView = (ImageView) view.findViewById(R.id.imageView);
				view.setTag(holder);
			} else {
				holder = (ImageViewHolder) view.getTag();
			}
			String path = imagePaths.get(i);
			// Compares with the same marker value that addPath holds; the add tile shows the add
			// icon instead of loading a path.
			if(path.equals("000000")){
				holder.imageView.setImageResource(R.drawable.icon_image_add);
			}else {
				// Photos load through Glide, and default_error is shown both while loading and on
				// failure.
				Glide.with(RefundActivity.this).load(path).placeholder(R.mipmap.default_error).error(R.mipmap.default_error).centerCrop().crossFade().into(holder.imageView);
			}
			return view;
		}
	}
}
