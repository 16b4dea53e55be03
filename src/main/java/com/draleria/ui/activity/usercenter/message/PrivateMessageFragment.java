/*
 * Lists private-message conversations with pull-to-refresh and opens one in PrivateMsgActivity on
 * tap. The whole list arrives in one reply without paging, both from lazyLoad while the list is
 * empty and on each pull. Tapping a row that has new messages stores its position in
 * pendingPosition. When the fragment resumes after the conversation, onResume sets that row's
 * newnum to "0" and redraws only that row, without a new request.
 */
package com.draleria.ui.activity.usercenter.message;

import timber.log.Timber;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.PrivateMessage;
import com.draleria.model.RespPrivateMsg;
import com.draleria.ui.adapter.PrivateMessageAdapter;
import com.draleria.ui.fragment.BaseFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class PrivateMessageFragment extends BaseFragment {

    private RecyclerView recyclerView = null;
    private PrivateMessageAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;
    private LinearLayoutManager layoutManager = null;

    /**
     * Index of a tapped row that had new messages, or -1 when none is waiting to be marked read.
     */
    private int pendingPosition = -1;

    public static PrivateMessageFragment newInstance() {
        Timber.d("=== PrivateMessageFragment ===");
        return new PrivateMessageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initView() {

        recyclerView = findView(R.id.recyclerView);

        adapter = new PrivateMessageAdapter(getContext());

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setEmptyView(getEmptyView("暂时没有任何私信哦", R.drawable.private_message1));

        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                PrivateMessage item = adapter.getItem(position);
                if (item.hasNewMsg()) {
                    // Only rows with new messages are remembered, so onResume touches nothing
                    // after opening a conversation that was already read.
                    pendingPosition = position;
                }

                // A new PrivateMessage carries only the peer's uid and nickname, as touid and
                // tonickname. These are the fields PrivateMsgActivity reads for its title and its
                // requests.
                PrivateMessage pmMessage = new PrivateMessage();
                pmMessage.setTouid(item.getUid());
                pmMessage.setTonickname(item.getNickname());

                startActivity(new Intent(getActivity(), PrivateMsgActivity.class)
                                      .putExtra("MESSAGE", pmMessage));
            }
        });

        // PtrClassicFrameLayout
        ptrFrame = findView(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMessages();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
    }

    public void onResume() {
        super.onResume();

        // -1 means nothing is pending. The tapped row gets newnum "0" and notifyItemChanged is called
        // with its position. The marker is then cleared so this happens once per tap.
        if (pendingPosition != -1) {
            adapter.getItem(pendingPosition).setNewnum("0");
            adapter.notifyItemChanged(pendingPosition);

            pendingPosition = -1;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the visible hint to true once the activity exists, whatever the pager has reported
        // so far for this first tab.
        setUserVisibleHint(true);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Fetches only when the fragment is prepared and the list is empty, so returning to the
        // tab keeps the rows already shown.
        if (prepared) {
            List<PrivateMessage> list = adapter.getData();

            if (list == null || list.size() == 0) {
                loadMessages();
            }
        }
    }

    private void loadMessages() {
        // Sends an empty Request; the whole conversation list comes back in one reply and replaces
        // the adapter data.
        UserCenter.ucPmIndex(new Request())
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object response) {
                        handleSuccess((Response<RespPrivateMsg>) response);
                    }

                    public void handleSuccess(Response<RespPrivateMsg> response) {
                        ptrFrame.refreshComplete();

                        if (response.isSuc()) {

                            // A failed reply only closes the refresh header, and the old list
                            // stays on screen.
                            adapter.setData(response.getData().getList());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ptrFrame.refreshComplete();
                    }
                });
    }
}
