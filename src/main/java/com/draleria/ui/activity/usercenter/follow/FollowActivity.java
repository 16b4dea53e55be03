/*
 * Lists the users the current user follows, ten per page from UserCenter.ucFollowlist.
 * Pull-to-refresh restarts at page 1, and scroll-to-end paging is driven by pageCount, pageNumber
 * and enableSwipeBack. Tapping a row opens that user's detail page in HtmlActivity. Tapping the
 * follow button cancels the follow through UserCenter.ucCancelfollow, removes the row and posts
 * "EVENT_8" with a FollowStatus. Receiving "EVENT_8" only sets needRefresh, and the next onResume
 * reloads page 1, so the reload happens on returning to this screen rather than while it is
 * hidden.
 */
package com.draleria.ui.activity.usercenter.follow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.Follow;
import com.draleria.model.FollowStatus;
import com.draleria.model.RespList;
import com.draleria.ui.adapter.FollowAdapter;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import rx.functions.Action1;

public class FollowActivity extends BaseActivity {

    private RecyclerView recyclerView = null;
    private FollowAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Set by each EVENT_8, and cleared by a row tap and by onResume. While true, the list is
     * treated as out of date.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        setTitle("我的关注");
        initViews();
    }

    protected void initViews() {
        recyclerView = findViewTyped(R.id.recyclerView);
        adapter = new FollowAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getEmptyView("暂时没有关注任何人哦", R.drawable.my_icon_add));
        // load the next page once scrolling stops near the end of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // pageCount holds the last visible position set by the scroll callback below.
                // enableSwipeBack is the more-pages flag set in loadFollows; it stays off until
                // this page comes back, so a second stop asks for nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pageCount + 2 >= adapter.getItemCount() && enableSwipeBack) {
                    enableSwipeBack = false;
                    pageNumber++;
                    loadFollows();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                pageCount = layoutManager.findLastVisibleItemPosition();
            }
        });
        // item点击事件
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clears any pending refresh before leaving, so only events that arrive while the
                // detail page is open cause a reload on return.
                needRefresh = false;
                // The doyen_id of the tapped row is formatted into the page address that is passed
                // as "URL".
                String url = String.format("http://m.shop.example/app-butler/detail?doyen_id=%s", adapter.getItem(position).getDoyen_id());
                startActivity(new Intent(FollowActivity.this, HtmlActivity.class).putExtra("URL", url));
            }
        });

        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                switch (view.getId()){
                    case R.id.btn_follow:
                        Follow follow = adapter.getItem(position);
                        // The adapter position is captured now and used to remove the row once the
                        // server confirms.
                        cancelFollow(follow.getUid(), position);
                        break;
                }
            }
        });
        // PtrClassicFrameLayout
        ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
        // Horizontal drags are not taken as pull-down gestures.
        ptrFrame.disableWhenHorizontalMove(true);
        ptrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNumber = 1;
                loadFollows();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list is at its top.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        // The 300 ms delay lets the view be laid out before ptrFrame.autoRefresh() runs.
        autoRefreshLater();

        // 监听关注事件
        rxManager.on("EVENT_8", new Action1<Object>() {
            @Override
            public void call(Object o) {
                needRefresh = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh){
            // Reloads from the first page, which replaces the list, once per received EVENT_8.
            needRefresh = false;
            pageNumber = 1;
            loadFollows();
        }
    }

    void autoRefreshLater() {
        // Posted to ptrFrame's message queue, so autoRefresh runs on the UI thread after the
        // delay.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh();
            }
        }, 300);
    }

    void loadFollows() {
        Request request = new Request();
        request.put("p", pageNumber);
        request.put("ps", 10);
        // Rows are replaced on page 1 and appended on later pages.
        UserCenter.ucFollowlist(request).compose(RxSchedulersHelper.io_main(false, this)).subscribe(new RxSubscriber<Response<RespList<Follow>>>() {
            @Override
            public void _onNext(Response<RespList<Follow>> response) {
                ptrFrame.refreshComplete();
                if (response.isSuc()) {
                    if (pageNumber == 1) {
                        // Removing the end footer first keeps repeated refreshes from stacking
                        // footers.
                        adapter.removeAllFooterView();
                        adapter.setNewData(response.getData().getList());
                    } else {
                        adapter.addData(response.getData().getList());
                    }
                    int count = response.getData().getCount();
                    // More while the total count exceeds the rows shown. Example: count 25,
                    // pageSize 10 gives more after pages 1 and 2 and stops after page 3.
                    enableSwipeBack = count > pageNumber * pageSize;
                    if (!enableSwipeBack) {
                        // Shown only once no further page exists, and cleared again by the next
                        // first-page load.
                        adapter.addFooterView(getFooterView(getString(R.string.common_empty)));
                    }
                } else if (pageNumber > 1) {
                    // the page did not come back: the next stop asks for it again
                    pageNumber--;
                    enableSwipeBack = true;
                }
            }

            @Override
            public void _onError(String msg) {
                ptrFrame.refreshComplete();
                // A failed first page keeps the rows already shown but drops the end footer.
                if (pageNumber == 1) {
                    adapter.removeAllFooterView();
                } else {
                    // A failed later page steps back one so that the next scroll stop asks for it
                    // again.
                    pageNumber--;
                    enableSwipeBack = true;
                }
                showToast(msg);
            }

        });
    }

    /**
     * uid is the followed user's id from the row, and position is that row's adapter index at the
     * time of the tap.
     */
    void cancelFollow(final String uid, final int position){
        Request request = new Request();
        request.put("fuid", uid);
        UserCenter.ucCancelfollow(request).compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber<Response<BaseModel>>() {
            @Override
            public void _onNext(Response<BaseModel> response) {
                // The server message is shown for success and failure alike.
                showToast(response.getMsg());
                if (response.isSuc()){
                    adapter.remove(position);
                    FollowStatus followStatus = new FollowStatus();
                    followStatus.setDoyen_id(uid);
                    // State 0 and count -1 go out to EVENT_8 listeners, with the user's id as
                    // doyen_id.
                    followStatus.setState(0);
                    followStatus.setCount(-1);
                    rxManager.post("EVENT_8", followStatus);
                }
            }

            @Override
            public void _onError(String msg) {
                showToast(msg);
            }
        });
    }

}
