/*
 * Shows the user's system messages as a paged RecyclerView list fed by UserCenter.ucMessageIndex.
 * Pulling down resets page to 1 and replaces the rows, and letting the list settle near its end
 * increments page and appends the next page. Both paths go through loadMessages, which reads page
 * and pageSize and then updates hasMore, while the scroll listener keeps lastVisibleItem current;
 * all four fields are inherited from BaseFragment. When the server count shows no pages remain, a
 * single "no more" footer is appended, and the next page-1 load removes it.
 */
package com.draleria.ui.activity.usercenter.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.RespList;
import com.draleria.model.SystemMsg;
import com.draleria.ui.adapter.SystemMsgAdapter;
import com.draleria.ui.fragment.BaseFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 系统消息：user-message/index 的分页列表，下拉刷新，滑到底加载下一页
 */
public class SystemMsgFragment extends BaseFragment {

    private RecyclerView recyclerView = null;
    private SystemMsgAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;
    private LinearLayoutManager layoutManager = null;

    public static SystemMsgFragment newInstance() {
        return new SystemMsgFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
        adapter = new SystemMsgAdapter(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getEmptyView("暂时没有系统消息哦", R.drawable.private_message1));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops, more pages exist and the last visible row is
                // within two of the adapter's item count: with 10 items and row 8 last visible, 8
                // + 2 >= 10, so page 2 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 2 >= adapter.getItemCount() && hasMore) {
                    page++;
                    loadMessages();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above has the latest position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        ptrFrame = findView(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadMessages();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down starts only when the RecyclerView cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // setUserVisibleHint can call this before initView has run, so prepared guards against a
        // null adapter; the empty-list test means returning to the tab does not refetch messages
        // that are already loaded.
        if (prepared) {
            List<SystemMsg> list = adapter.getData();
            if (list == null || list.size() == 0) {
                loadMessages();
            }
        }
    }

    private void loadMessages() {
        Request request = new Request();
        request.put("p", page);
        request.put("ps", pageSize);
        UserCenter.ucMessageIndex(request)
                .compose(RxSchedulersHelper.<Response<RespList<SystemMsg>>>io_main(this))
                .subscribe(new RxSubscriber<Response<RespList<SystemMsg>>>() {
                    @Override
                    public void _onNext(Response<RespList<SystemMsg>> response) {
                        // Called on both success and failure so the pull-down header never stays
                        // spinning; it also runs for scroll-triggered loads, where no refresh is
                        // in progress.
                        ptrFrame.refreshComplete();
                        if (response.isSuc()) {
                            if (page == 1) {
                                // the end-of-list footer (one cached view) goes with the old pages
                                adapter.removeAllFooterView();
                                adapter.setData(response.getData().getList());
                            } else {
                                adapter.addData(response.getData().getList());
                            }
                            // Integer division of the server total by the rows requested so far:
                            // with count 25 and pageSize 10, page 2 gives 25 / 20 = 1 (more), and
                            // page 3 gives 25 / 30 = 0 (done).
                            hasMore = response.getData().getCount() / (page * pageSize) > 0;
                            if (!hasMore) {
                                adapter.addFooterView(createFooterView(getString(R.string.common_empty)));
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ptrFrame.refreshComplete();
                    }
                });
    }
}
