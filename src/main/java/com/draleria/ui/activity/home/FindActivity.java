/*
 * Shows expert categories from hmFind in a pull-to-refresh list. Only a tap on a row's "more"
 * child view opens DoyenActivity for that category. The initial load and every pull run the same
 * loadCategories request, which replaces the list.
 */
package com.draleria.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Home;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.DoyenCate;
import com.draleria.model.RespDiscovery;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.FindCategoryAdapter;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 发现：按类别列出达人，"更多"进入该类达人列表
 */
public class FindActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemChildClickListener {

    private PtrClassicFrameLayout ptrFrame = null;
    private RecyclerView recyclerView = null;
    private FindCategoryAdapter adapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyler_withheader);
        setTitle("发现");
        recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FindCategoryAdapter(this);
        // Only child-view clicks are wired, so a tap elsewhere on a row does nothing on this
        // screen.
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCategories();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        loadCategories();
    }

    private void loadCategories() {
        Home.hmFind(new Request()).compose(RxSchedulersHelper.<Response<RespDiscovery>>io_main(false, this))
                .subscribe(new RxSubscriber<Response<RespDiscovery>>() {
                    @Override
                    public void _onNext(Response<RespDiscovery> response) {
                        ptrFrame.refreshComplete();
                        if (response.isSuc()) {
                            // The adapter takes the doyen list of the response; getItem later
                            // returns its entries as DoyenCate.
                            adapter.setData(response.getData().getDoyen());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // The refresh also ends on error, so the header is released whichever way
                        // the request finishes.
                        ptrFrame.refreshComplete();
                        showToast(msg);
                    }
                });
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
        // Uses the field this.adapter rather than the adapter parameter, which shadows it. The
        // item is fetched before the view id is checked, and clicks on other child ids are
        // ignored.
        DoyenCate cate = this.adapter.getItem(position);
        if (view.getId() == R.id.txt_cate_more && cate != null) {
            // Passed under the key "doyen", which DoyenActivity reads back with
            // getSerializableExtra.
            startActivity(new Intent(this, DoyenActivity.class).putExtra("doyen", cate));
        }
    }
}
