/*
 * Serves as the shared base for the card tabs: a subclass picks the list type and the adapter, and
 * initView attaches the adapter and starts one load. The list request sends the type together with
 * the page and pageSize fields inherited from BaseFragment, and a successful reply replaces the
 * adapter data. A row click, or a click on any child view except the address view, opens
 * UserCardDetailActivity with the row's order number and the tab's type. The address view opens
 * HtmlActivity on the address page with the order number in the query.
 */
package com.draleria.ui.activity.usercenter.card;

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
import com.draleria.model.RespList;
import com.draleria.model.UserCard;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.fragment.BaseFragment;
import com.draleria.util.Constants;

/**
 * 我的卡包的一页：GET user-card/list（type 1 送给自己，2 送给朋友，3 朋友送我）。
 * 点行或领取数打开这张卡的券码（UserCardDetailActivity），点地址 View 打开填写地址页面。
 */
abstract class UserCardListFragment extends BaseFragment {

    /**
     * Created in initView by createAdapter. The click handlers and loadCards all use it, so none
     * of them may run before initView.
     */
    private BaseListAdapter<UserCard> adapter;

    /** 1 送给自己, 2 送给朋友, 3 朋友送我 */
    protected abstract int getListType();

    /**
     * Called from initView; the adapter it returns becomes the only adapter this fragment uses.
     */
    protected abstract BaseListAdapter<UserCard> createAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_card;
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = createAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openCodes(position);
            }
        });
        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                // Only the address view gets special handling; every other child view behaves like
                // a row click.
                if (view.getId() == R.id.txt_card_addr) {
                    // The order number is appended as it is after "?order_sn=", so the address
                    // page reads it from the query string.
                    startActivity(new Intent(getContext(), HtmlActivity.class)
                            .putExtra("URL", Constants.userCardAddressUrl + "?order_sn=" + adapter.getItem(position).getOrderSn()));
                } else {
                    openCodes(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadCards();
    }

    /**
     * The list type goes out as "TYPE" so the detail screen's adapter is built for the same tab.
     */
    private void openCodes(int position) {
        startActivity(new Intent(getContext(), UserCardDetailActivity.class)
                .putExtra("ORDERSN", adapter.getItem(position).getOrderSn())
                .putExtra("TYPE", getListType()));
    }

    private void loadCards() {
        Request params = new Request();
        params.put("type", getListType());
        // page and pageSize are not changed here. Each initView makes one request, and the reply
        // replaces the list instead of adding to it.
        params.put("p", page);
        params.put("ps", pageSize);
        UserCenter.ucusercardList(params)
                .compose(RxSchedulersHelper.<Response<RespList<UserCard>>>io_main(this))
                .subscribe(new RxSubscriber<Response<RespList<UserCard>>>() {
                    @Override
                    public void _onNext(Response<RespList<UserCard>> result) {
                        if (result.isSuc()) {
                            adapter.setNewData(result.getData().getList());
                        } else {
                            // On failure the adapter keeps its previous rows and only the message
                            // is shown.
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }
}
