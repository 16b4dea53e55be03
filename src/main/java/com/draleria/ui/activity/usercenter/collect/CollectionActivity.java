/*
 * Shows the user's favourite goods with pull-to-refresh. A row click opens the goods page in
 * HtmlActivity, and any child click removes that favourite. Each load fetches the whole list with
 * an empty request and replaces the adapter data. After a delete the screen therefore reloads the
 * server's list instead of editing rows locally. Both reply paths of a load call refreshComplete,
 * so the pull header closes on success, failure or error alike.
 */
package com.draleria.ui.activity.usercenter.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Goods;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.BaseModel;
import com.draleria.model.GoodsInfo;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.adapter.CollectAdapter;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 我的收藏：goods-favorite/list 的商品列表，点商品打开商品详情页，点“取消收藏”经 goods-favorite/del 移除
 */
public class CollectionActivity extends BaseActivity {

    /**
     * Kept as a field because the pull handler's refresh check needs it.
     */
    private RecyclerView recyclerView = null;
    private CollectAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        setTitle("我的收藏");

        recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollectAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getEmptyView("暂时没有收藏任何商品哦", R.drawable.my_icon_add));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked row's goods id is appended to the detail page address, for example
                // id 42 gives "?id=42".
                startActivity(new Intent(CollectionActivity.this, HtmlActivity.class)
                        .putExtra("URL", "http://m.shop.example/app-goods/detail?id=" + adapter.getItem(position).getGoods_id()));
            }
        });
        adapter.setOnItemChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                // The view id is not checked, so any child view in a row triggers removal.
                deleteCollection(adapter.getItem(position).getGoods_id());
            }
        });

        ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the same full list; nothing is paged.
                loadCollections();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the recycler view rather than the content view passed in, so a pull starts
                // a refresh only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        // The first load runs without a pull gesture, and its callbacks still call
        // refreshComplete.
        loadCollections();
    }

    /**
     * goodsCollectDel sends its values unescaped in the query; a goods id is digits only. The list
     * is reloaded from the server once the favourite is removed.
     */
    void deleteCollection(long goodsId) {
        Request request = new Request();
        request.put("goods_id", goodsId);
        Goods.goodsCollectDel(request)
                .compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        // The server message is shown whether or not the removal worked.
                        showToast(response.getMsg());
                        if (response.isSuc()) {
                            // Only a successful removal triggers a reload of the full list.
                            loadCollections();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    void loadCollections() {
        Goods.goodsCollectList(new Request())
                .compose(RxSchedulersHelper.<Response<List<GoodsInfo>>>io_main(false, this))
                .subscribe(new RxSubscriber<Response<List<GoodsInfo>>>() {
                    @Override
                    public void _onNext(Response<List<GoodsInfo>> response) {
                        // Runs before the success check, so the refresh header closes on every
                        // reply.
                        ptrFrame.refreshComplete();
                        if (response.isSuc()) {
                            adapter.setNewData(response.getData());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // The error path also ends the refresh, so a failed request does not leave
                        // the header spinning.
                        ptrFrame.refreshComplete();
                        showToast(msg);
                    }
                });
    }
}
