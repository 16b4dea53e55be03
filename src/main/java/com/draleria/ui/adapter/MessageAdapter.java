/*
 * Feeds a conversation of PrivateMessage items to a RecyclerView, using one row layout for
 * messages sent by the current user and another for messages received. The user is read once in
 * the constructor. getItemViewType compares each message's sender id with that user's id,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the date, text and
 * circular avatar in either holder type. The adapter owns its list: setMessages replaces the
 * contents, addMessages and addMessage append, insertMessage inserts at an index, and each
 * non-null call refreshes the whole list.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.model.PrivateMessage;
import com.draleria.model.User;
import com.draleria.widget.UrlImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信聊天适配器
 */
public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType. In onCreateViewHolder, any value other than
     * TYPE_SEND falls through to the receive layout.
     */
    static final int TYPE_SEND = 1;
    static final int TYPE_RECEIVE = 2;
    private List<PrivateMessage> messages;
    private LayoutInflater inflater;
    /**
     * Current user, captured once in the constructor and used only to decide which messages count
     * as sent.
     */
    User user = null;

    public MessageAdapter(Context context) {
        user = User.getUser();
        if (messages == null) {
            messages = new ArrayList<>();
        }

        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the adapter's own list instead of keeping the caller's list. A
     * null argument leaves the current messages and the view unchanged.
     */
    public void setMessages(List<PrivateMessage> msg) {
        if (msg != null) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.clear();
            messages.addAll(msg);
            notifyDataSetChanged();
        }
    }

    public void addMessages(List<PrivateMessage> msg) {
        if (msg != null) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.addAll(msg);

            notifyDataSetChanged();
        }
    }

    /**
     * The index must lie between 0 and the current size, or ArrayList.add throws
     * IndexOutOfBoundsException. For example, index 0 puts the message first.
     */
    public void insertMessage(int index, PrivateMessage msg) {
        if (msg != null) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.add(index, msg);
            notifyDataSetChanged();
        }
    }

    public void addMessage(PrivateMessage msg) {
        if (msg != null) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.add(msg);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list itself. Changes a caller makes to it are not announced to the
     * RecyclerView.
     */
    public List<PrivateMessage> getMessages() {
        return messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_SEND) {
            holder = new SendHolder(inflater.inflate(R.layout.adapter_send_msg, parent, false));
        } else {
            holder = new ReceiveHolder(inflater.inflate(R.layout.adapter_receive_msg, parent, false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrivateMessage msg = messages.get(position);
        // The holder's class was chosen by onCreateViewHolder from the view type. Both holder
        // classes expose the same three views, so both branches bind identically.
        if (holder instanceof SendHolder) {
            ((SendHolder) holder).dateTime.setText(msg.getDateline());
            ((SendHolder) holder).content.setText(msg.getContent());
            ((SendHolder) holder).avatar.setImageCircleAvater(msg.getSface());
        } else if (holder instanceof ReceiveHolder) {
            ((ReceiveHolder) holder).dateTime.setText(msg.getDateline());
            ((ReceiveHolder) holder).content.setText(msg.getContent());
            ((ReceiveHolder) holder).avatar.setImageCircleAvater(msg.getSface());
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    // Messages sent by the current user use the send layout
    @Override
    public int getItemViewType(int position) {
        // The sender id is a string, so the numeric uid goes through String.valueOf before the
        // comparison. For example, uid 42 matches a sender id of "42" but not "042".
        return messages.get(position).getSuid().equals(String.valueOf(user.getUid())) ? TYPE_SEND : TYPE_RECEIVE;
    }

    /**
     * Both holders look up the same ids, txt_datetime, txt_msg and img_avater, so both message
     * layouts must contain views with these ids.
     */
    static class SendHolder extends RecyclerView.ViewHolder {

        TextView dateTime;
        TextView content;
        UrlImageView avatar;

        public SendHolder(View itemView) {
            super(itemView);
            dateTime = (TextView) itemView.findViewById(R.id.txt_datetime);
            content = (TextView) itemView.findViewById(R.id.txt_msg);
            avatar = (UrlImageView) itemView.findViewById(R.id.img_avater);
        }
    }

    static class ReceiveHolder extends RecyclerView.ViewHolder {

        TextView dateTime;
        TextView content;
        UrlImageView avatar;

        public ReceiveHolder(View itemView) {
            super(itemView);
            dateTime = (TextView) itemView.findViewById(R.id.txt_datetime);
            content = (TextView) itemView.findViewById(R.id.txt_msg);
            avatar = (UrlImageView) itemView.findViewById(R.id.img_avater);
        }
    }

}
