/*
 * Lists the experts of one category in a two-column pull-to-refresh grid. The category arrives as
 * the Serializable extra "doyen". Every load filters by that category's doyen_type, and tapping an
 * expert opens their detail page in HtmlActivity.
 */
package com.draleria.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draleria.R;
import com.draleria.http.Home;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.Doyen;
import com.draleria.model.DoyenCate;
import com.draleria.model.RespDoyen;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.adapter.DoyenAdapter;
import com.draleria.util.Constants;
import com.jaltevel.utils.adapter.listener.OnItemClickListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 某一类达人的列表（extra "doyen" DoyenCate）
 */
public class DoyenActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Read once from the intent in onCreate and used again by every refresh. The extra is
     * required, because onCreate calls cate.getName() straight away.
     */
    private DoyenCate cate = null;
    private PtrClassicFrameLayout ptrFrame = null;
    private RecyclerView recyclerView = null;
    private DoyenAdapter adapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyler_withheader);
        cate = (DoyenCate) getIntent().getSerializableExtra("doyen");
        setTitle(cate.getName());
        recyclerView = findViewTyped(R.id.recyclerView);
        // A span count of 2 places two experts per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new DoyenAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadDoyens();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        loadDoyens();
    }

    private void loadDoyens() {
        Request request = new Request();
        // The filter uses the same category whose name titles the screen.
        request.put("doyen_type", cate.getDoyen_type());
        Home.hmDoyenList(request).compose(RxSchedulersHelper.<Response<RespDoyen>>io_main(false, this))
                .subscribe(new RxSubscriber<Response<RespDoyen>>() {
                    @Override
                    public void _onNext(Response<RespDoyen> response) {
                        // Ending the refresh before checking the result releases the pull header
                        // even when the server refuses the request.
                        ptrFrame.refreshComplete();
                        if (response.isSuc()) {
                            // Replaces the whole grid with the returned list; there is no paging.
                            adapter.setData(response.getData().getList());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // The error path also ends the refresh, so a failed pull does not leave
                        // the header spinning.
                        ptrFrame.refreshComplete();
                        showToast(msg);
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        Doyen doyen = adapter.getItem(position);
        if (doyen != null) {
            // The detail URL is Constants.doyenDetailUrl with the expert's id appended. Unlike the
            // column list, no TITLE extra is passed.
            startActivity(new Intent(this, HtmlActivity.class).putExtra("URL", Constants.doyenDetailUrl + doyen.getDoyen_id()));
        }
    }
}
