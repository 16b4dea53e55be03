/*
 * Shows one coupon tab as a paged list, fetched from Order.OrderCouponlist with the tab's number
 * (1 to 3) as "type" and ten rows per page. Pull-to-refresh resets to page 1 and replaces the
 * rows, and stopping the scroll near the end asks for the next page. The fields page, hasMore and
 * scrollPosition tie the scroll listener to the response handler. Tab 1 instead shows the list the
 * activity was opened with and turns pull-to-refresh off. When the activity was opened with a
 * "back" value, tapping use on a coupon with status 0 returns its id as the result.
 */
package com.draleria.ui.activity.usercenter.coupon;

import timber.log.Timber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.draleria.R;
import com.draleria.util.DensityUtil;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.Coupon;
import com.draleria.model.RespCoupon;
import com.draleria.ui.adapter.CouponAdapter;
import com.draleria.ui.fragment.BaseFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.List;

public class CouponFragment extends BaseFragment {

    /**
     * The tab number is stored as a serializable Integer and read back with getInt, which accepts
     * an Integer value.
     */
    private static String POSITION_KEY = "POSITION";
    private int position = -1;
    private int backType = -1;

    private RecyclerView recyclerView = null;
    private CouponAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;
    private List<Coupon> couponList = null;

    private LinearLayoutManager layoutManager = null;

    public static CouponFragment newInstance(int position) {
        Timber.d("=== CouponFragment ===");
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putSerializable(POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Falls back to -1 only if the argument is missing, and newInstance always sets it.
        position = getArguments().getInt(POSITION_KEY, -1);
        // The cast requires the host to be CouponActivity, and any other host throws
        // ClassCastException here.
        couponList = ((CouponActivity)getActivity()).getCouponList();
        backType = ((CouponActivity)getActivity()).getBackType();
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        adapter = new CouponAdapter(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 10 dp gap above every row, the first row included.
                outRect.top = DensityUtil.dp2px(10);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getEmptyView("暂无优惠券", R.drawable.my_cupon_icon_default));
        // load the next page once scrolling stops near the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling has stopped (state 0), the last visible position is
                // within two of adapter.getItemCount(), and the previous page was not empty.
                // hasMore stays off until this page comes back, so a second stop asks for nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollPosition + 2 >= adapter.getItemCount() && hasMore) {
                    hasMore = false;
                    page++;
                    loadCoupons();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollPosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter baseQuickAdapter, View view, int position) {
                switch (view.getId()){
                    case R.id.btn_use:
                        // Acts only in picking mode (a "back" extra was given) and only for a
                        // coupon whose status is 0. Any other tap on the button does nothing.
                        if (backType != -1){
                            Coupon coupon = adapter.getItem(position);
                            if (coupon.getStatusInt() == 0){
                                Intent intent = new Intent();
                                intent.putExtra("couponId", coupon.getCoupon_id());
                                // The result is set before onBackPressed so that the caller
                                // receives RESULT_OK with "couponId" when the activity closes.
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().onBackPressed();
                            }
                        }
                        break;
                }
            }
        });
        

        ptrFrame = findView(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadCoupons();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });

        // The preloaded list belongs to tab 1 only and is never refreshed, so pull-to-refresh is
        // switched off for that tab.
        if (couponList != null && position == 1) {
            adapter.setNewData(couponList);
            ptrFrame.setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every fragment marks itself visible once the activity exists, whichever page is actually
        // on screen.
        setUserVisibleHint(true);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();

        // Uses the same condition as initView, so the preloaded tab never loads from the server.
        if (couponList != null && position == 1)
            return;

        if (!prepared) {
            return;
        }
        List<Coupon> list = adapter.getData();
        // Loads only while the list is empty, so showing a page again keeps the rows it already
        // has.
        if (list == null || list.size() == 0) {
            ptrFrame.autoRefresh();
        }
    }

    private void loadCoupons() {
        Request request = new Request();
        // position, from 1 to 3, selects which kind of coupon the server returns.
        request.put("type", position);
        request.put("p", page);
        request.put("ps", 10);
        Order.OrderCouponlist(request).compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber<Response<RespCoupon>>() {
            @Override
            public void _onNext(Response<RespCoupon> response) {
                ptrFrame.refreshComplete();
                if (response.isSuc()) {
                    List<Coupon> list = response.getData().getList();
                    if (page == 1) {
                        // the end-of-list footer (one cached view) goes with the old pages
                        adapter.removeAllFooterView();
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                    // The end is only found by one extra request that comes back empty. Example:
                    // 12 coupons give 10 rows, then 2 rows with hasMore still true, then 0 rows,
                    // and only then the footer.
                    hasMore = list.size() > 0;
                    if (!hasMore) {
                        adapter.addFooterView(createFooterView(getString(R.string.common_empty)));
                    }
                }else {
                    // Shown for a non-success response, and the rows already shown are kept.
                    showToast(response.getMsg());
                    pageFailed();
                }
            }

            @Override
            public void _onError(String msg) {
                showToast(msg);
                // Stops the pull-to-refresh header whether or not a refresh was running, because
                // this path also serves next-page loads.
                ptrFrame.refreshComplete();
                pageFailed();
            }

        });
    }

    // a next page that did not come back is asked for again on the next stop
    private void pageFailed() {
        // A failed first page keeps page at 1 and leaves hasMore as it was.
        if (page > 1) {
            page--;
            hasMore = true;
        }
    }
}
