/*
 * Shows the user's orders in five swipeable tabs, each page an OrderFragment created with an
 * argument from 1 to 5 in tab order. Tab taps and page swipes meet in the same place: a tap moves
 * the pager without animation and recolors the tabs, a swipe recolors them through onPageSelected,
 * and onPageScrolled slides an underline view under the tabs in step with the finger. The tab
 * named by the "position" extra is selected half a second after setup. A bus event carrying the
 * order list refresh action records the current page and raises a refresh flag, both exposed
 * through public accessors.
 */
package com.draleria.ui.activity.usercenter.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.RxBus1;
import com.draleria.model.Event;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.FragmentListPagerAdapter;
import com.draleria.util.Constants;
import com.draleria.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 订单列表
 */

public class OrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The page-0 fragment, kept so the refresh event handler can reach it directly.
     */
    OrderFragment orderFragment;

    private TextView txtAll, txtWaitPay, txtWaitSend, txtSended, txtWaitEvaluate;

    private ViewPager viewPager = null;
    private FragmentListPagerAdapter pagerAdapter = null;
    private View stateLine = null;

    /**
     * Tab index from the "position" extra; it must be 0 to 4, because selectTab indexes a
     * five-element array with it.
     */
    private int initialPosition = 0;

    private List<Fragment> fragments = null;

    /**
     * Underline geometry in pixels: tabSlotWidth is a fifth of the screen width, lineWidth is
     * 42dp, and lineOffset is the x that centers the line under the first tab.
     */
    private int lineOffset, lineWidth, tabSlotWidth;

    /**
     * Set by the refresh bus event; refreshPosition is then the shown page index plus one.
     */
    private boolean needRefresh = false;
    private int refreshPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        setTitle(getString(R.string.title_my_order));

        initialPosition = getIntent().getIntExtra("position", 0);

        initViews();
        registerRxBus();

    }

    private void initViews() {

        txtAll = findTextView(R.id.txt_all);
        txtWaitPay = findTextView(R.id.txt_wait_pay);
        txtWaitSend = findTextView(R.id.txt_wait_send);
        txtSended = findTextView(R.id.txt_sended);
        txtWaitEvaluate = findTextView(R.id.txt_wait_evaluate);

        viewPager = findViewTyped(R.id.viewpager);

        // Page i receives OrderFragment.newInstance(i + 1), so tab 0 gets 1 and tab 4 gets 5.
        fragments = new ArrayList<Fragment>();
        orderFragment = OrderFragment.newInstance(1);
        fragments.add(orderFragment);
        fragments.add(OrderFragment.newInstance(2));
        fragments.add(OrderFragment.newInstance(3));
        fragments.add(OrderFragment.newInstance(4));
        fragments.add(OrderFragment.newInstance(5));
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

        // A limit of 5 keeps all five pages alive, so fragments are not torn down when the user
        // jumps between tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        tabSlotWidth = DensityUtil.getScreenWidth() / 5;
        lineWidth = DensityUtil.dp2px(42);
        lineOffset = (int) (0.5f * (DensityUtil.getScreenWidth() - 5.0f * tabSlotWidth) +
                0.5f * (tabSlotWidth - lineWidth));

        stateLine = findViewTyped(R.id.stateLine);
        stateLine.getLayoutParams().width = lineWidth;
        // The pager is still on item 0 here, so the line starts at lineOffset.
        stateLine.setX(lineOffset + viewPager.getCurrentItem() * lineWidth);

        // The initial tab is chosen half a second later through the same path as a tap, which
        // moves the pager and colors the tabs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectTab(initialPosition);
            }
        }, 500);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scales the page's pixel offset down to tab widths: dividing by screen/slot, about 5,
        // maps a full-page swipe to one slot. Example: a 216px slot on a 1080px screen, halfway
        // from page 1 (540px), gives 540 / 5 = 108, so x = 45 + 216 + 108 = 369.
        double scrollOffset = positionOffsetPixels / ((double) DensityUtil.getScreenWidth() / (double) tabSlotWidth);
        stateLine.setX((float) (lineOffset + tabSlotWidth * position + scrollOffset));
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps each tab view's id to its page, jumps without the swipe animation and recolors the
     * tabs; ids not listed leave index at -1 and change nothing.
     */
    public void onClick(View view) {
        int index = -1;
        switch (view.getId()) {
            case R.id.txt_all:
                index = 0;
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.txt_wait_pay:
                index = 1;
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.txt_wait_send:
                index = 2;
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.txt_sended:
                index = 3;
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.txt_wait_evaluate:
                index = 4;
                viewPager.setCurrentItem(4, false);
                break;
        }

        if (index != -1) {
            updateTabColors(index);
        }
    }

    private void updateTabColors(int currentIndex) {
        TextView[] textviews = new TextView[]{txtAll, txtWaitPay, txtWaitSend, txtSended, txtWaitEvaluate};
        for (TextView textView : textviews) {
            // Compares by reference, so only the view at currentIndex gets color_1 and the other
            // four get color_2.
            if (textView == textviews[currentIndex]) {
                textView.setTextColor(getResources().getColor(R.color.color_1));
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_2));
            }
        }
    }

    /**
     * Goes through onClick with the tab's view, so a programmatic selection behaves like a tap; an
     * index outside 0 to 4 throws.
     */
    private void selectTab(int index) {
        TextView[] textviews = new TextView[]{txtAll, txtWaitPay, txtWaitSend, txtSended, txtWaitEvaluate};
        TextView textView = textviews[index];
        onClick(textView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void registerRxBus() {

        // Bus items are delivered on the main thread, so the handler can touch the pager and
        // fragment directly; anything that is not an Event with the order list refresh action is
        // ignored.
        addSubscription(RxBus1.getInstance().toObserverable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        // 514: order list refresh event
                        if (obj instanceof Event && ((Event) obj).action == Constants.orderListRefreshAction) {
                            // Stored one above the page index, which matches the argument that
                            // page's fragment was created with.
                            setRefreshPosition(viewPager.getCurrentItem() + 1);
                            setNeedRefresh(true);
                            if(null!=orderFragment){
                                // Only the first page's fragment is notified here, whichever page
                                // is showing.
                                orderFragment.setFragmentVisible(true);
                            }
                        }
                    }
                }));

    }


    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public int getRefreshPosition() {
        return refreshPosition;
    }

    public void setRefreshPosition(int refreshPosition) {
        this.refreshPosition = refreshPosition;
    }
}
