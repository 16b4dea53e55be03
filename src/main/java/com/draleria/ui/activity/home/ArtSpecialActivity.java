/*
 * Shows the column list in a pull-to-refresh RecyclerView. The same loadSpecials request runs on
 * first open and on each pull. Tapping a column opens HtmlActivity at the article-list URL for
 * that column's category id, titled with the column name.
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
import com.draleria.model.ArtSpecial;
import com.draleria.model.RespArtSpecial;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.adapter.ArtSpecialAdapter;
import com.draleria.util.Constants;
import com.jaltevel.utils.adapter.listener.OnItemClickListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 专栏列表
 */
public class ArtSpecialActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Kept as a field so both response callbacks in loadSpecials can end the pull animation.
     */
    private PtrClassicFrameLayout ptrFrame = null;
    private RecyclerView recyclerView = null;
    private ArtSpecialAdapter adapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyler_withheader);
        setTitle("专栏");
        recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArtSpecialAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadSpecials();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only while the RecyclerView cannot scroll further up, that is,
                // when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        loadSpecials();
    }

    /**
     * Each call replaces the adapter's whole list with the server's list, with no paging.
     * refreshComplete is called first in both callbacks, so the pull header is released on
     * success, on a server refusal and on a request error alike.
     */
    private void loadSpecials() {
        Home.hmSpecial(new Request()).compose(RxSchedulersHelper.<Response<RespArtSpecial>>io_main(false, this))
                .subscribe(new RxSubscriber<Response<RespArtSpecial>>() {
                    @Override
                    public void _onNext(Response<RespArtSpecial> response) {
                        ptrFrame.refreshComplete();
                        if (response.isSuc()) {
                            adapter.setData(response.getData().getList());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ptrFrame.refreshComplete();
                        showToast(msg);
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        ArtSpecial special = adapter.getItem(position);
        // Skips the launch when the adapter returns no item for the tapped position.
        if (special != null) {
            // The URL is Constants.articleListUrl with the category id appended; for example, a
            // cate_id of 7 gives articleListUrl followed by "7".
            startActivity(new Intent(this, HtmlActivity.class).putExtra("URL", Constants.articleListUrl + special.getCate_id()).putExtra("TITLE", special.getName()));
        }
    }
}
