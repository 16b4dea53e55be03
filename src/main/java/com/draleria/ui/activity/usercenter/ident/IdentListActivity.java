/*
 * Lists identity records and reloads them in every onResume, so a record added in IdentAddActivity
 * appears on return. Child clicks delete a record or make it the default through handle, which
 * reloads the list on success. Row clicks act only when NEEDBACK is 1: they post the chosen record
 * on "EVENT_7" through rxManager and close the screen. The title bar's right button opens the add
 * form.
 */
package com.draleria.ui.activity.usercenter.ident;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.jaltevel.utils.adapter.listener.OnItemClickListener;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.Ident;
import com.draleria.ui.adapter.IdentAdapter;
import com.draleria.ui.activity.BaseActivity;

import java.util.List;

/**
 * 身份信息列表；NEEDBACK 为 1 时点选一条经 EVENT_7 传回下单页
 */
public class IdentListActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemChildClickListener {

    private IdentAdapter adapter = null;
    /**
     * Defaults to 0 when the extra is missing, and in that case plain row clicks do nothing.
     */
    private int needBack = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyler_withheader);
        setTitle("身份信息");
        getTitleBar().setRightButtonText("添加");
        // The pull-to-refresh frame is disabled. Reloads come only from onResume and from
        // successful delete or default actions.
        findViewById(R.id.store_house_ptr_frame).setEnabled(false);
        needBack = getIntent().getIntExtra("NEEDBACK", 0);

        RecyclerView recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IdentAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (needBack == 1) {
                    // The whole Ident object is posted, so whatever subscribes to "EVENT_7"
                    // receives the selected record.
                    rxManager.post("EVENT_7", adapter.getItem(position));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this call covers the first load.
        loadList();
    }

    @Override
    public void onRightClick() {
        startActivity(new Intent(this, IdentAddActivity.class));
    }

    private void loadList() {
        UserCenter.ucuserIdcardList(new Request())
                .compose(RxSchedulersHelper.<Response<List<Ident>>>io_main(this))
                .subscribe(new RxSubscriber<Response<List<Ident>>>() {
                    @Override
                    public void _onNext(Response<List<Ident>> response) {
                        if (response.isSuc()) {
                            adapter.setNewData(response.getData());
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
        Ident ident = adapter.getItem(position);
        // One request carrying the record id serves both actions.
        Request request = new Request();
        request.put("id", ident.getId());
        switch (view.getId()) {
            case R.id.txt_del:
                handle(UserCenter.ucuserIdcardDel(request));
                break;
            // The default area and its checkbox share one action.
            case R.id.layout_default:
            case R.id.checkBox4:
                // A record that is already the default sends no request, so tapping it again does
                // nothing.
                if (!ident.isDefault()) {
                    handle(UserCenter.ucuserIdcardSetdefault(request));
                }
                break;
        }
    }

    /**
     * Shared by delete and set-default, which both reply with Response<Boolean>. The message is
     * always shown, and the list reloads only on success.
     */
    private void handle(rx.Observable<Response<Boolean>> call) {
        call.compose(RxSchedulersHelper.<Response<Boolean>>io_main(this))
                .subscribe(new RxSubscriber<Response<Boolean>>() {
                    @Override
                    public void _onNext(Response<Boolean> response) {
                        showToast(response.getMsg());
                        if (response.isSuc()) {
                            loadList();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }
}
