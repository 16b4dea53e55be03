/*
 * Feedback form: the user types up to 500 characters and the right title-bar button sends them to
 * the server as "content". The server's message is always shown, and the screen closes only when
 * the request succeeds.
 */
package com.draleria.ui.activity.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.widget.EditText;

import com.draleria.R;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.BaseModel;
import com.draleria.ui.activity.BaseActivity;

public class ServiceActivity extends BaseActivity {
    private EditText contentEdit = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        setTitle(getString(R.string.tips_service));
        getTitleBar().setRightButtonText("提交");

        contentEdit = findEditText(R.id.edt);
        // Input is capped at 500 characters while typing, so the request never carries more.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Only an empty field is rejected; whitespace-only text is still sent.
        if (contentEdit.getText().length() == 0) {
            showToast("请输入信息");
            return;
        }
        submitFeedback();
    }

    private void submitFeedback() {
        Request request = new Request();
        request.put("content", contentEdit.getText().toString());
        Common.cmFeedback(request)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object resp) {
                        handleResponse((Response<BaseModel>) resp);
                    }

                    // The server's message is toasted whatever the outcome; only success leaves
                    // the screen, so a failed submit keeps the text for another try.
                    public void handleResponse(Response<BaseModel> resp) {
                        showToast(resp.getMsg());
                        if (resp.isSuc()) {
                            onBackPressed();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToast(msg);
                    }
                });
    }
}
