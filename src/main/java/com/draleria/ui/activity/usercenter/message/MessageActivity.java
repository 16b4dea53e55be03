/*
 * Hosts three message tabs (private messages, comments, system messages) in a ViewPager, with a
 * sliding underline and counts in the tab labels. Tabs and pager are kept in step from both sides:
 * a tap moves the pager and recolors the tabs, and a swipe recolors them through onPageSelected.
 * The underline position is derived from tabWidth and lineOffset, which are computed once in
 * initViews and reused by onPageScrolled. The counts are fetched again on every onResume, so
 * coming back from a conversation updates them.
 */
package com.draleria.ui.activity.usercenter.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.RespMsgCount;
import com.draleria.ui.adapter.FragmentListPagerAdapter;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager = null;
    private FragmentListPagerAdapter pagerAdapter = null;

    private int tabWidth;
    private int lineOffset;
    private int lineWidth;
    private View indicatorLine = null;

    private TextView privateMsgTab = null;
    private TextView commentTab = null;
    private TextView systemMsgTab = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initViews();
    }

    private void initViews() {

        viewPager = findViewTyped(R.id.vp_view);
        // txt_all, txt_wait_pay and txt_wait_send hold the private, comment and system tabs,
        // matching pager positions 0, 1 and 2.
        privateMsgTab = findTextView(R.id.txt_all);
        commentTab = findTextView(R.id.txt_wait_pay);
        systemMsgTab = findTextView(R.id.txt_wait_send);

        List<Fragment> fragments = new ArrayList<Fragment>();

        // 私信
        fragments.add(PrivateMessageFragment.newInstance());

        // 评论
        fragments.add(CommentFragment.newInstance());

        // 系统
        fragments.add(SystemMsgFragment.newInstance());

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 3 with three pages keeps every fragment alive, so each list survives tab
        // switches without reloading.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Integer division drops the remainder. For example, a 1080 px screen gives 360 px per
        // tab.
        tabWidth = DensityUtil.getScreenWidth() / 3;
        lineWidth = DensityUtil.dp2px(70);
        // Centres the line inside a tab and adds half the width lost to rounding. Example: 1080 px
        // screen and a 210 px line give (360 − 210) / 2 + 0 = 75.
        lineOffset = (int) ((tabWidth - lineWidth) * 0.5f
                            + (DensityUtil.getScreenWidth() - tabWidth * 3.0f) * 0.5f);

        indicatorLine = findViewTyped(R.id.stateLine);
        indicatorLine.getLayoutParams().width = lineWidth;
        indicatorLine.setX(lineOffset + viewPager.getCurrentItem() * lineWidth);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        double offset = positionOffsetPixels / (DensityUtil.getScreenWidth() / (double) tabWidth);
        indicatorLine.setX((float) (lineOffset + tabWidth * position + offset));
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected void onResume() {
        super.onResume();

        loadMsgCounts();
    }

    public void onClick(View v) {

        // -1 marks a view that is none of the three tabs, so nothing is recolored.
        int p = -1;
        switch (v.getId()) {

            case R.id.txt_all:
                // The switch is made without animation. selectTab is also called directly below,
                // which covers a tap on the tab already shown, where the pager reports no page
                // change.
                viewPager.setCurrentItem(0, false);
                p = 0;
                break;

            case R.id.txt_wait_pay:
                viewPager.setCurrentItem(1, false);
                p = 1;
                break;

            case R.id.txt_wait_send:
                viewPager.setCurrentItem(2, false);
                p = 2;
                break;
        }

        if (p != -1) {
            selectTab(p);
        }
    }

    private void selectTab(int position) {

        // position must be 0 to 2. The chosen tab gets color_1 and the other two get color_2.
        TextView[] tabs = new TextView[]{privateMsgTab, commentTab, systemMsgTab};
        for (TextView item : tabs) {
            if (item == tabs[position]) {
                item.setTextColor(getResources().getColor(R.color.color_1));
            } else {
                item.setTextColor(getResources().getColor(R.color.color_2));
            }
        }
    }

    void loadMsgCounts() {

        // Errors are ignored, so the labels keep their previous text.
        UserCenter.ucPmMsgcenter(new Request())
                .compose(RxSchedulersHelper.io_main(false, this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object response) {
                        handleSuccess((Response<RespMsgCount>) response);
                    }

                    public void handleSuccess(Response<RespMsgCount> response) {

                        if (response.isSuc()) {
                            RespMsgCount msgCount = response.getData();

                            privateMsgTab.setText("私信" + formatCount(msgCount.getMsgs()));
                            commentTab.setText("评论" + formatCount(msgCount.getComments()));
                            systemMsgTab.setText("系统消息" + formatCount(msgCount.getSystems()));
                        }
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                });
    }

    String formatCount(String count) {

        // An empty, unparsable, zero or negative count gives an empty suffix. "5" gives "(5)", so
        // the label reads 评论(5).
        if (!TextUtils.isEmpty(count)) {
            int ct = 0;
            try {
                ct = Integer.parseInt(count);
            } catch (Exception ex) {

            }

            return ct > 0 ? "(" + ct + ")" : "";
        } else {
            return "";
        }
    }

}
