/*
 * Drives the user centre's message screens under Robolectric against the test server from
 * UserCentreServer, logging in as a seeded phone number first. One test goes from the message
 * centre's tab counts into a private conversation, sends a reply and reads it back through the
 * UserCenter API. Another has an article's author answer a comment, then checks the reply from the
 * commenter's side. The third adds eleven comments so the comment tab has two pages, cuts the
 * server off while page 2 loads, and checks that the list asks again. API checks made after a
 * login call return that user's data.
 */
package com.draleria.ui.activity.usercenter.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Request;
import com.draleria.http.RetrofitApi;
import com.draleria.http.UserCenter;
import com.draleria.model.Comment;
import com.draleria.model.PrivateMessage;
import com.draleria.model.RespList;
import com.draleria.ui.activity.usercenter.UserCentreServer;
import com.draleria.ui.adapter.CommentAdapter;
import com.draleria.ui.adapter.MessageAdapter;
import com.draleria.ui.adapter.PrivateMessageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import rx.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends UserCentreServer {

    /**
     * Returns the first attached fragment of the requested class from the activity's support
     * fragment manager, or fails the test with that class's simple name when none is attached.
     */
    private static <T extends Fragment> T page(MessageActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Assumes the page's view has already been created; a page whose getView() is still null
     * throws here.
     */
    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void conversationOpensTheChatAndAReplyIsSent() {
        login("13800000001");
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idle();
        // The tab titles carry the unread counts: one private conversation and two system messages
        // for this user.
        assertEquals("私信(1)", ((TextView) centre.findViewById(R.id.txt_all)).getText().toString());
        assertEquals("系统消息(2)", ((TextView) centre.findViewById(R.id.txt_wait_send)).getText().toString());
        // the system tab is not listed (so not marked read) until shown; the empty comment tab,
        // shown again, reloads without adding its cached end footer twice
        assertEquals("2", UserCenter.ucPmMsgcenter(new Request()).toBlocking().first().getData().getSystems());
        // Errors that reach the RxJava plugins while the tabs switch end up in this list, so a
        // failure inside a subscriber shows in the assertion below instead of passing unseen.
        List<Throwable> errors = catchRxErrors();
        // Clicks the comment tab, the private tab, then the comment tab again, idling after each
        // so every load finishes before the next switch; the system tab is never clicked.
        for (int id : new int[]{R.id.txt_wait_pay, R.id.txt_all, R.id.txt_wait_pay}) {
            centre.findViewById(id).performClick();
            idle();
        }
        // The plugin hook is reset before asserting, so a failing assertion does not leave it
        // installed for later tests.
        RxJavaPlugins.getInstance().reset();
        assertTrue(errors.toString(), errors.isEmpty());

        RecyclerView conversations = list(page(centre, PrivateMessageFragment.class));
        PrivateMessage first = ((PrivateMessageAdapter) conversations.getAdapter()).getItem(0);
        assertEquals("小厨娘阿梅", first.getNickname());
        assertTrue(first.hasNewMsg());
        // Clicking the row starts the chat screen with the PrivateMessage as the serializable
        // "MESSAGE" extra; its touid names the other party, 10005.
        row(conversations, 0).performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals("10005", ((PrivateMessage) open.getSerializableExtra("MESSAGE")).getTouid());

        // Robolectric only records started activities, so the chat screen is built by hand from
        // the captured intent.
        PrivateMsgActivity chat = Robolectric.buildActivity(PrivateMsgActivity.class, open).setup().get();
        idle();
        MessageAdapter messages = (MessageAdapter) ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals("你好，车厘子还有货吗？", messages.getMessages().get(0).getContent());

        EditText input = (EditText) chat.findViewById(R.id.edt_msg);
        input.setText("有的，今天刚到货");
        // The send button becomes enabled once the input holds text.
        assertTrue(chat.findViewById(R.id.btn_send).isEnabled());
        chat.findViewById(R.id.btn_send).performClick();
        idle();
        // Sending adds the reply after the one seeded message and clears the input.
        assertEquals(2, messages.getMessages().size());
        assertEquals("有的，今天刚到货", messages.getMessages().get(1).getContent());
        assertEquals("", input.getText().toString());

        // Reads the conversation from the server with id 0 and touid 10005, where index 0 of the
        // returned list holds the reply just sent.
        Request request = new Request();
        request.put("id", 0);
        request.put("touid", "10005");
        assertEquals("有的，今天刚到货", UserCenter.ucPmDetail(request).toBlocking().first().getData().getList().get(0).getContent());
    }

    @Test
    public void doyenRepliesToACommentOnTheirArticle() {
        // 小厨娘阿梅 wrote article 1, which 小明 commented on
        login("13800000005");
        // Phone number ending 05 belongs to the article's author, who sees one unread comment.
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idle();
        assertEquals("1", UserCenter.ucPmMsgcenter(new Request()).toBlocking().first().getData().getComments());
        centre.findViewById(R.id.txt_wait_pay).performClick();
        idle();
        RecyclerView comments = list(page(centre, CommentFragment.class));
        Comment comment = ((CommentAdapter) comments.getAdapter()).getItem(0);
        assertEquals("小明", comment.getNickname());
        assertEquals("车厘子怎么挑？三招教你选到好果", comment.getInfo());

        // The reply button inside the comment row starts ReplyActivity; its title bar's right text
        // button submits, and a successful save finishes that screen.
        row(comments, 0).findViewById(R.id.btn_repaly).performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, open).setup().get();
        ((EditText) reply.findViewById(R.id.edt_reply)).setText("谢谢支持，挑的时候注意果梗");
        reply.getTitleBar().getRightTextButton().performClick();
        idle();
        assertTrue(reply.isFinishing());

        // Back as the commenter, their comment list holds exactly the reply, carrying the author's
        // nickname.
        login("13800000001");
        RespList<Comment> mine = UserCenter.ucArticleCommentlist(new Request()).toBlocking().first().getData();
        assertEquals(1, mine.getCount());
        assertEquals("谢谢支持，挑的时候注意果梗", mine.getList().get(0).getContent());
        assertEquals("小厨娘阿梅", mine.getList().get(0).getNickname());
    }

    @Test
    public void aCommentPageLostToTheNetworkIsAskedForAgain() throws IOException {
        // eleven more comments by 小明 on 小厨娘阿梅's article 1: twelve for her, two pages
        login("13800000001");
        // Each save adds a comment on article 1, giving the author twelve comments with the seeded
        // one, while the first page holds ten.
        for (int i = 1; i <= 11; i++) {
            Request comment = new Request();
            comment.put("id", "1");
            comment.put("content", "第" + i + "条评论");
            assertTrue(UserCenter.ucArticleSavecomment(comment).toBlocking().first().isSuc());
        }
        login("13800000005");
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idle();
        centre.findViewById(R.id.txt_wait_pay).performClick();
        idle();
        RecyclerView comments = list(page(centre, CommentFragment.class));
        CommentAdapter adapter = (CommentAdapter) comments.getAdapter();
        assertEquals(10, adapter.getData().size());
        // Scrolling to and binding row 9 puts the last loaded row on screen, so the next scroll
        // stop requests page 2.
        comments.scrollToPosition(9);
        row(comments, 9);

        // page 2 finds no server, then the next stop at the end asks for it again
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        RetrofitApi.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        // A one-pixel scroll that is stopped right away counts as a stop at the end of the list
        // and sends the page 2 request.
        comments.smoothScrollBy(0, 1);
        comments.stopScroll();
        idle();
        // With the real base URL back, the same gesture must ask for page 2 again; twelve rows
        // show the failed page was not counted as loaded.
        RetrofitApi.setBaseUrl(server.baseUrl());
        row(comments, 9);
        comments.smoothScrollBy(0, 1);
        comments.stopScroll();
        idle();
        assertEquals(12, adapter.getData().size());
    }
}
