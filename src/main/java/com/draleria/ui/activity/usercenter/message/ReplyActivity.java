/*
 * Lets the user write a reply to a comment and send it from the title bar's right button. The
 * comment is handed over as a Serializable Comment under "MESSAGE". onRightClick rejects empty
 * text with a toast; otherwise submitReply posts it. On success the screen closes, and on failure
 * it shows the server's message.
 */
package com.draleria.ui.activity.usercenter.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.Comment;
import com.draleria.ui.activity.BaseActivity;

public class ReplyActivity extends BaseActivity {

    private Comment comment = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        setTitle("回复");
        getTitleBar().setRightButtonText("发送");

        comment =  (Comment) getIntent().getSerializableExtra("MESSAGE");
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // Whitespace-only text passes this check, since TextUtils.isEmpty tests only for null or
        // length 0.
        String content = findEditText(R.id.edt_reply).getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入回复内容!");
        } else {
            submitReply(content);
        }
    }

    void submitReply(String content) {

        // Without a Comment extra a tap on send does nothing and shows no toast.
        if (comment != null) {

            Request request = new Request();
            // The reply is posted under the comment's article id, the same id CommentFragment uses
            // to open the article page.
            request.put("id", comment.getArticle_id());
            request.put("content", content);

            UserCenter.ucArticleSavecomment(request)
                    .compose(RxSchedulersHelper.io_main(this))
                    .subscribe(new RxSubscriber() {
                        @Override
                        public void _onNext(Object response) {
                            handleSendResult((Response<BaseModel>) response);
                        }

                        public void handleSendResult(Response<BaseModel> response) {
                            if (response.isSuc()) {

                                // Closes without setting a result.
                                finish();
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
    }
}
