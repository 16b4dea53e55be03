/*
 * Shows one private conversation and sends new messages to the peer named by the PrivateMessage
 * passed under "MESSAGE". The list direction is shared state. loadMessages picks the edge message
 * id from it, a first load (id 0) sets it from how many messages came back, and sending uses it to
 * decide where a new message goes. A pull asks with the edge id and appends the batch. A
 * successful send inserts a locally built message without reloading and clears the input.
 */
package com.draleria.ui.activity.usercenter.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaltevel.utils.DateUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.PrivateMessage;
import com.draleria.model.RespPrivateMsg;
import com.draleria.model.User;
import com.draleria.ui.adapter.MessageAdapter;
import com.draleria.ui.activity.BaseActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class PrivateMsgActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PrivateMessage peerMessage = null;
    private MessageAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;
    private View emptyView2 = null;

    private Button sendButton;
    private EditText inputEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_msg);

        // PrivateMessageFragment builds this extra with only touid and tonickname. touid feeds
        // every send and load request.
        peerMessage = (PrivateMessage) getIntent().getSerializableExtra("MESSAGE");
        if (peerMessage != null) {
            setTitle(peerMessage.getTonickname());
        }

        initViews();
    }

    private void initViews() {

        recyclerView = findViewTyped(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(this);
        // Starts reversed so that index 0 is drawn at the bottom; a short first load may switch
        // this off.
        layoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);

        sendButton = findViewTyped(R.id.btn_send);
        inputEdit = findEditText(R.id.edt_msg);

        // PtrClassicFrameLayout
        ptrFrame = findViewTyped(R.id.store_house_ptr_frame);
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

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                pageCount = layoutManager.findLastVisibleItemPosition();
            }
        });

        RxTextView.textChanges(inputEdit).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                updateSendState((CharSequence) o);
            }

            public void updateSendState(CharSequence o) {
                // Send is enabled only while the input holds text; the initial empty text disables
                // it at start.
                sendButton.setEnabled(o.length() > 0);
            }
        });

        RxView.clicks(sendButton)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onSendClick((Void) o);
                    }

                    public void onSendClick(Void aVoid) {
                        sendMessage(inputEdit.getText().toString());
                    }
                });

        // The adapter is still empty here, so this first load goes out with id 0.
        loadMessages();
    }

    void sendMessage(final String content) {

        Request request = new Request();
        request.put("touid", peerMessage.getTouid());
        request.put("msg", content);

        UserCenter.ucPmSend(request)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object response) {
                        handleSendResult((Response<BaseModel>) response);
                    }

                    public void handleSendResult(Response<BaseModel> response) {
                        if (response.isSuc()) {

                            // With reverse layout, index 0 sits at the bottom, so the new message
                            // goes in at 0. Otherwise it is appended at the end.
                            boolean atBottom = layoutManager.getReverseLayout();

                            // The sent message is built locally instead of being reloaded. It
                            // takes its sender uid and face from the current User and gets no id.
                            PrivateMessage msg = new PrivateMessage();
                            msg.setContent(content);
                            msg.setDateline(DateUtil.formatTimestamp(0L, "HH:mm"));
                            User user = User.getUser();
                            msg.setSuid(String.valueOf(user.getUid()));
                            msg.setSface(user.getFace());

                            if (atBottom) {
                                adapter.insertMessage(0, msg);
                            } else {
                                adapter.addMessage(msg);
                            }

                            // Clearing the input also disables the send button through the
                            // text-change subscription.
                            inputEdit.setText("");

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

    int lastMsgId = 0;

    void loadMessages() {
        // With an empty adapter the request goes out with id 0. Otherwise the id comes from the
        // first or the last item, chosen by layoutManager.getReverseLayout().
        lastMsgId = 0;

        List<PrivateMessage> list = adapter.getMessages();
        if (list.size() > 0) {
            if (!layoutManager.getReverseLayout()) {
                // After a first load both branches pick the server's last item. For example, [a,
                // b, c] is stored reversed as [c, b, a], so index 0 is c; stored as is, the last
                // index is also c.
                lastMsgId = list.get(0).getId();
            } else {
                lastMsgId = list.get(list.size() - 1).getId();
            }
        }

        Request request = new Request();
        request.put("id", lastMsgId);
        request.put("touid", peerMessage.getTouid());

        UserCenter.ucPmDetail(request)
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object response) {
                        handleSuccess((Response<RespPrivateMsg>) response);
                    }

                    public void handleSuccess(Response<RespPrivateMsg> response) {
                        ptrFrame.refreshComplete();

                        if (response.isSuc()) {

                            List<PrivateMessage> list = response.getData().getList();

                            // Id 0 means a first load, which replaces the list; any other id
                            // appends the batch.
                            if (lastMsgId == 0) {

                                // Fewer than 5 messages are reversed and shown with setReverseLayout(false).
                                // Example: [a, b, c] is shown as [c, b, a]. A null list takes the
                                // else branch.
                                if (list != null
                                    && list.size() < 5) {

                                    layoutManager.setReverseLayout(false);

                                    Collections.reverse(list);
                                    adapter.setMessages(list);
                                } else {

                                    // Five or more messages, or a null list, turn reverse layout
                                    // back on if an earlier short load had turned it off.
                                    if (!layoutManager.getReverseLayout()) {
                                        layoutManager.setReverseLayout(true);
                                    }
                                    adapter.setMessages(list);
                                }

                            } else {
                                // A pull's batch is appended as it arrives, with no reversal and
                                // no change of direction.
                                adapter.addMessages(list);
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        ptrFrame.refreshComplete();
                        // A failed load closes the header and shows the message; the current list
                        // stays.
                        showToast(msg);
                    }
                });
    }
}
