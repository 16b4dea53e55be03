/*
 * Shows three coupon list pages in a ViewPager, with three text tabs above them and a thin
 * indicator line under the tabs. onCreate reads the launching Intent's "back" value and optional
 * "couponList" once, and each CouponFragment reads them through the getters in its own onCreate.
 * Page-change callbacks keep the tabs in step: onPageScrolled slides the line along with the
 * swipe, and onPageSelected recolours the tabs.
 */
package com.draleria.ui.activity.usercenter.coupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.util.DensityUtil;
import com.draleria.model.Coupon;
import com.draleria.ui.adapter.FragmentListPagerAdapter;
import com.draleria.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager = null;

    private FragmentListPagerAdapter pagerAdapter = null;

    private View stateLine = null;

    private int tabWidth;
    private int stateLineWidth;
    private int stateLineOffset;

    private TextView unusedTab;
    private TextView usedTab;
    private TextView expiredTab;

    private List<Coupon> couponList = null;

    /**
     * Stays -1 when the Intent has no "back" extra. The fragments treat any other value as
     * coupon-picking mode.
     */
    private int backType = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setTitle(getString(R.string.title_coupon));
        backType = getIntent().getIntExtra("back", -1);
        // Null when the Intent carries no list, and then every page fetches its own data.
        couponList = (List<Coupon>) getIntent().getSerializableExtra("couponList");
        initViews();
    }

    private void initViews() {
        unusedTab = findTextView(R.id.txt_coupon_unuse);
        usedTab = findTextView(R.id.txt_coupon_use);
        expiredTab = findTextView(R.id.txt_coupon_expired);
        viewPager = findViewTyped(R.id.viewpager);

        // init viewPager
        List<Fragment> fragmentList=new ArrayList<>();
        // The arguments 1, 2 and 3 are sent by each fragment as the request "type", while the
        // pager indexes of the same pages are 0, 1 and 2.
        fragmentList.add(CouponFragment.newInstance(1));
        fragmentList.add(CouponFragment.newInstance(2));
        fragmentList.add(CouponFragment.newInstance(3));
        pagerAdapter=new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A limit of 3 covers both other pages, so all three fragments stay alive and keep their
        // loaded rows while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        // init stateLine
        tabWidth = DensityUtil.getScreenWidth() / 3;
        stateLineWidth = DensityUtil.dp2px(55);
        // Centres the line in the first tab and adds half of the pixels lost to the integer
        // division above. Example: a 1080 px screen gives tabWidth 360, and a 165 px line gives
        // (360 - 165) * 0.5 = 97.5 plus (1080 - 1080) * 0.5 = 0, truncated to 97.
        stateLineOffset = (int)((tabWidth - stateLineWidth)*0.5f + ((DensityUtil.getScreenWidth() - tabWidth * 3f) * 0.5f));
        stateLine = findViewTyped(R.id.stateLine);
        stateLine.getLayoutParams().width = stateLineWidth;
        // The pager is on item 0 right after its adapter is set, so the line starts at
        // stateLineOffset under the first tab.
        stateLine.setX(stateLineOffset + viewPager.getCurrentItem() * stateLineWidth);
    }

    /**
     * Maps each tab's id to its pager index. The resulting page change then moves the line and
     * recolours the tabs through this listener.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_coupon_unuse:
                viewPager.setCurrentItem(0);
                break;
            case R.id.txt_coupon_use:
                viewPager.setCurrentItem(1);
                break;
            case R.id.txt_coupon_expired:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * index must be 0 to 2. Tabs are matched by reference, so the chosen tab gets color_1 and the
     * other two get color_2.
     */
    private void updateTabColors(int index){
        TextView [] tabs = new TextView[]{unusedTab, usedTab, expiredTab};
        for (TextView tabTxt : tabs){
            if (tabTxt == tabs[index]){
                tabTxt.setTextColor(getResources().getColor(R.color.color_1));
            } else {
                tabTxt.setTextColor(getResources().getColor(R.color.color_2));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        double x = positionOffsetPixels / ((double)DensityUtil.getScreenWidth() / tabWidth);
        stateLine.setX((float) (stateLineOffset + tabWidth * position + x));
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public int getBackType() {
        return backType;
    }
}
