/*
 * Shows the saved user's avatar, nickname, mobile number and sex. Tapping the avatar opens a
 * single-select photo picker that also offers the camera. The chosen image is compressed into a
 * new PNG in the cache directory and uploaded. The returned file URL is then sent as the new face
 * in a profile update, and the user returned by that second request is saved and its avatar shown.
 * The two requests always run in that order: upload first, then profile.
 */
package com.draleria.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.draleria.App;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.User;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.util.Constants;
import com.draleria.widget.UrlImageView;
import com.jaltevel.utils.BitmapUtil;
import com.jaltevel.utils.FileUtil;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 个人信息：显示已登录用户的头像、昵称、手机号和性别；点击头像选一张图片上传，设为新头像
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Request code that links the picker launch to its result in onActivityResult.
     */
    private static final int REQUEST_PICK = 10;

    private UrlImageView avater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle("个人信息");

        // Reads the stored user once, so the text fields are not refreshed later; only the avatar
        // changes after an update.
        User user = User.getUser();
        avater = findViewTyped(R.id.img_avater);
        avater.setImageCircleAvater(user.getFace());
        avater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerIntent intent = new PhotoPickerIntent(UserInfoActivity.this);
                intent.setSelectModel(SelectModel.SINGLE);
                intent.setShowCarema(true);
                // Single-select mode and a maximum of 1 together allow one picture;
                // onActivityResult uses only the first path in any case.
                intent.setMaxTotal(1);
                startActivityForResult(intent, REQUEST_PICK);
            }
        });
        findTextView(R.id.txt_nickname).setText(user.getNickname());
        findTextView(R.id.txt_mobile).setText(user.getMobile());
        findTextView(R.id.txt_sex).setText(user.getDisplaySex());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            // Results come back under "select_result"; a null or empty list starts no upload.
            ArrayList<String> list = data.getStringArrayListExtra("select_result");
            if (list != null && !list.isEmpty()) {
                uploadAvater(list.get(0));
            }
        }
    }

    /**
     * 头像上传：压缩后上传，再以返回的地址修改用户头像
     */
    void uploadAvater(String path) {
        // A random UUID name gives each upload a fresh file in the cache directory instead of
        // reusing an earlier one.
        File file = FileUtil.getFile(App.getAppContext(), Constants.cacheDirPath, UUID.randomUUID().toString() + ".png");
        // Compression must finish writing the file before the request body is built from it, so
        // the compressed copy is uploaded, not the original at path.
        BitmapUtil.compressImage(path, file.getPath());
        UserCenter.ucUploadImg(RequestBody.create(MediaType.parse("image/png"), file))
                .compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        if (response.isSuc()) {
                            // The profile changes only after a successful upload; on any failure
                            // the old avatar stays.
                            updateFace(response.getData().getFile_url());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    void updateFace(String face) {
        Request request = new Request();
        request.put("face", face);
        UserCenter.ucProfile(request)
                .compose(RxSchedulersHelper.<Response<User>>io_main(this))
                .subscribe(new RxSubscriber<Response<User>>() {
                    @Override
                    public void _onNext(Response<User> response) {
                        if (response.isSuc()) {
                            User user = response.getData();
                            // The whole user from the profile response is stored, not just the new
                            // face, and the avatar is then drawn from that stored copy.
                            user.save();
                            avater.setImageCircleAvater(user.getFace());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }
}
