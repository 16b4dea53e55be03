/*
 * Manages shipping addresses with a list and an inline form. The title's right button opens an
 * empty form to add an address, and the modify button opens it filled in. Save adds or updates
 * depending on whether an address is being edited, delete removes the edited one, and the default
 * controls mark a row as default. Every change goes through submit, which toasts the server
 * message and, on success, hides the form and reloads the list. With NEEDBACK set, tapping a row
 * returns that Address to the caller under "address" and finishes.
 */
package com.draleria.ui.activity.usercenter.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.jaltevel.utils.adapter.listener.OnItemClickListener;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.Address;
import com.draleria.ui.adapter.AddressAdapter;
import com.draleria.ui.activity.BaseActivity;

import java.io.Serializable;
import java.util.List;

import rx.Observable;

/**
 * 收货地址：列表、新增、修改、删除、设为默认；NEEDBACK 为 true 时点选一条返回给下单页
 */
public class AddressActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemChildClickListener {

    private AddressAdapter adapter = null;
    /**
     * Defaults to false, so on a plain launch a row tap does nothing.
     */
    private boolean needBack = false;
    private View formLayout = null;
    // 正在修改的地址，新增时为 null
    private Address editing = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        setTitle("收货地址");
        getTitleBar().setRightButtonText("新增");
        needBack = getIntent().getBooleanExtra("NEEDBACK", false);
        formLayout = findViewById(R.id.layout_form);

        RecyclerView recyclerView = findViewTyped(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (needBack) {
                    // The Address is cast to Serializable to fit putExtra; the caller reads it
                    // back under "address".
                    setResult(RESULT_OK, new Intent().putExtra("address", (Serializable) adapter.getItem(position)));
                    finish();
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button is visible only when showForm was given an address, so editing
                // is set whenever this runs.
                Request request = new Request();
                request.put("address_id", editing.getAddress_id());
                // Goes through submit, so a successful delete hides the form and reloads the list.
                submit(UserCenter.ucAddressDel(request));
            }
        });
        loadList();
    }

    @Override
    public void onRightClick() {
        showForm(null);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open form and keeps the screen; the next one leaves.
        if (formLayout.getVisibility() == View.VISIBLE) {
            formLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Setting editing here is what save() later checks: null means add, with blank fields and the
     * delete button hidden. Hiding the form does not reset editing, but the next showForm
     * overwrites it.
     */
    private void showForm(Address address) {
        editing = address;
        findEditText(R.id.edt_name).setText(address == null ? "" : address.getName());
        findEditText(R.id.edt_mobile).setText(address == null ? "" : address.getMobile());
        findEditText(R.id.edt_details).setText(address == null ? "" : address.getDetails());
        findViewById(R.id.btn_delete).setVisibility(address == null ? View.GONE : View.VISIBLE);
        formLayout.setVisibility(View.VISIBLE);
    }

    private void loadList() {
        UserCenter.ucAddressList(new Request())
                .compose(RxSchedulersHelper.<Response<List<Address>>>io_main(this))
                .subscribe(new RxSubscriber<Response<List<Address>>>() {
                    @Override
                    public void _onNext(Response<List<Address>> response) {
                        if (response.isSuc()) {
                            // Each load replaces the full list with the server's.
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

    private void save() {
        // Values are trimmed, so input made only of spaces counts as empty.
        String name = findEditText(R.id.edt_name).getText().toString().trim();
        String mobile = findEditText(R.id.edt_mobile).getText().toString().trim();
        String details = findEditText(R.id.edt_details).getText().toString().trim();
        // All three fields are required. For example, a name of "  " trims to "" and stops the
        // save with a toast.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(details)) {
            showToast("请填写完整的收货信息");
            return;
        }
        Request request = new Request();
        request.put("name", name);
        request.put("mobile", mobile);
        request.put("details", details);
        if (editing == null) {
            submit(UserCenter.ucAddressAdd(request));
        } else {
            // Only an update carries address_id; an add sends name, mobile and details alone.
            request.put("address_id", editing.getAddress_id());
            submit(UserCenter.ucAddressUpdate(request));
        }
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
        Address address = adapter.getItem(position);
        switch (view.getId()) {
            case R.id.btn_modify:
                showForm(address);
                break;
            case R.id.checkBox3:
            case R.id.layout_default:
                // A row that is already default sends nothing. The update carries only the id and
                // is_default, not the other fields.
                if (!address.isDefault()) {
                    Request request = new Request();
                    request.put("address_id", address.getAddress_id());
                    request.put("is_default", 1);
                    submit(UserCenter.ucAddressUpdate(request));
                }
                break;
        }
    }

    /**
     * Generic so the add, update and delete calls can share one handler. The server message is
     * shown on success and failure alike. Only on success is the form hidden and the list
     * reloaded, so the list then shows the server's state, including any changed default.
     */
    private <T> void submit(Observable<Response<T>> call) {
        call.compose(RxSchedulersHelper.<Response<T>>io_main(this))
                .subscribe(new RxSubscriber<Response<T>>() {
                    @Override
                    public void _onNext(Response<T> response) {
                        showToast(response.getMsg());
                        if (response.isSuc()) {
                            formLayout.setVisibility(View.GONE);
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
