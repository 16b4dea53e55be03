package com.draleria.ui.activity.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.draleria.R;
import com.draleria.model.User;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.widget.UrlImageView;

/**
 * 个人信息：显示已登录用户的头像、昵称、手机号和性别
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle("个人信息");

        User user = User.getUser();
        ((UrlImageView) findViewTyped(R.id.img_avater)).setImageCircleAvater(user.getFace());
        findTextView(R.id.txt_nickname).setText(user.getNickname());
        findTextView(R.id.txt_mobile).setText(user.getMobile());
        findTextView(R.id.txt_sex).setText(user.getDisplaySex());
    }
}
