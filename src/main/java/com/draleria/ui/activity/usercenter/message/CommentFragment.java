/*
 * Lists the user's article comments in a paged, pull-to-refresh list that is one tab of the
 * message screen. A load starts from lazyLoad while the list is empty, from a pull (which resets
 * page to 1) or from an idle scroll near the end (which advances page first). loadComments sends
 * the page and a page size of 10. The reply replaces the data on page 1 or is appended otherwise,
 * and hasMore is recomputed from the total count. page, hasMore and lastVisibleItem are shared by
 * the scroll listener, the refresh handler and the response callbacks, and pageFailed undoes a
 * page advance that got no data.
 */
package com.draleria.ui.activity.usercenter.message;

import timber.log.Timber;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.Comment;
import com.draleria.model.RespList;
import com.draleria.ui.adapter.CommentAdapter;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.fragment.BaseFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class CommentFragment extends BaseFragment {

    private RecyclerView recyclerView = null;
    private CommentAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;
    private LinearLayoutManager layoutManager = null;

    public static CommentFragment newInstance() {
        Timber.d("=== PrivateMessageFragment ===");
        return new CommentFragment();
    }

    @Override
    protected int getLayoutId() {
        // Uses the same layout as PrivateMessageFragment, which must hold the recyclerView and
        // store_house_ptr_frame views that initView looks up.
        return R.layout.fragment_order;
    }

    @Override
    protected void initView() {

        recyclerView = findView(R.id.recyclerView);

        adapter = new CommentAdapter(getContext());

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setEmptyView(getEmptyView("暂时没有任何评论哦", R.drawable.private_message1));

        // Tapping a whole row does nothing; only the title, image and reply button inside a row
        // react, through the child listener below.
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });

        adapter.setOnItemChildClickListener(new BaseListAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter adapter, View v, int pos) {

                // The outer field is named explicitly because the callback's own adapter parameter
                // shadows it.
                Comment item = CommentFragment.this.adapter.getItem(pos);

                switch (v.getId()) {
                    case R.id.txt_title:
                    case R.id.img:
                        // Title and image both open the article page in HtmlActivity, with a URL
                        // built from this comment's article id.
                        startActivity(new Intent(getActivity(), HtmlActivity.class)
                                .putExtra("URL",
                                          "http://m.toyshop.example/app-article/detail?id=" + item.getArticle_id()));
                        break;

                    case R.id.btn_repaly:
                        // The reply button hands the whole Comment to ReplyActivity under
                        // "MESSAGE", where it is read back as a Serializable.
                        startActivity(new Intent(getActivity(), ReplyActivity.class)
                                .putExtra("MESSAGE", item));
                        break;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires when scrolling stops with the last visible row within two of the item
                // count. Example: 10 items and last visible index 8 gives 8 + 2 >= 10, so the next
                // page is asked for.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem + 2 >= adapter.getItemCount() && hasMore) {

                    // page is advanced before the request, so handleSuccess sees the page it asked
                    // for. hasMore stays off until that page comes back, so a second stop asks for
                    // nothing; a page that fails is lowered again.
                    hasMore = false;
                    page++;
                    loadComments();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step so that the idle check above uses the latest
                // position.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });


        // PtrClassicFrameLayout
        ptrFrame = findView(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always restarts from the first page, so handleSuccess replaces the list
                // instead of appending to it.
                page = 1;
                loadComments();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the list cannot scroll further up, that is, when
                // it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Loads only when the fragment is prepared and the list is empty, so coming back to this
        // tab does not fetch again.
        if (prepared) {
            List<Comment> list = adapter.getData();

            if (list == null || list.size() == 0) {
                loadComments();
            }
        }
    }

    private void loadComments() {

        // p counts from 1. The hasMore check multiplies page by pageSize, so that value and ps
        // have to agree for paging to stop at the right row.
        Request request = new Request();
        request.put("p", page);
        request.put("ps", 10);

        UserCenter.ucArticleCommentlist(request)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object response) {
                        handleSuccess((Response<RespList<Comment>>) response);
                    }

                    public void handleSuccess(Response<RespList<Comment>> response) {
                        // The refresh header is closed on every reply, whether it succeeds or not;
                        // _onError closes it as well.
                        ptrFrame.refreshComplete();

                        if (response.isSuc()) {

                            if (page == 1) {
                                // the end-of-list footer (one cached view) goes with the old pages
                                adapter.removeAllFooterView();
                                adapter.setData(response.getData().getList());
                            } else {
                                adapter.addData(response.getData().getList());
                            }

                            int total = response.getData().getCount();
                            // Example with pageSize 10 and a total of 25: page 2 has shown 20, so
                            // more is expected. Page 3 has shown all 25, which stops paging and
                            // adds the footer.
                            hasMore = total > page * pageSize;
                            if (!hasMore) {
                                adapter.addFooterView(createFooterView(getString(R.string.common_empty)));
                            }
                        } else {
                            // A reply that reports failure is handled like a network error.
                            pageFailed();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ptrFrame.refreshComplete();
                        pageFailed();
                    }
                });
    }

    // a next page that did not come back is asked for again on the next stop
    private void pageFailed() {
        // Page 1 is never lowered, so a failed refresh leaves page at 1 and hasMore as it was.
        if (page > 1) {
            page--;
            hasMore = true;
        }
    }
}
