/*
 * Turns chat-room MessageContent objects into single TextViews. Each row shows the sender's name
 * in gold, followed by text chosen by message type. Rows are built in code, and each TextView is
 * styled only once, when it is created.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom.controller;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerel.store.sdk.live.rongimlibchatroom.ui.message.GiftMessage;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/**
 * 聊天室消息列表：每行“昵称：内容”，昵称用金色
 */
public class ChatListAdapter extends BaseAdapter {
    private final List<MessageContent> msgList = new ArrayList<>();

    public void addMessage(MessageContent msg) {
        msgList.add(msg);
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are created only here, so any recycled view is one of these TextViews.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(parent.getContext());
            textView.setTextColor(Color.WHITE);
            textView.setShadowLayer(2, 1, 1, Color.BLACK);
            // Styling is applied only when a view is created, and reused views keep it.
            textView.setPadding(0, CommonUtil.dip2px(2), 0, CommonUtil.dip2px(2));
        }
        MessageContent msg = msgList.get(position);
        // Missing user info or a missing name gives an empty, uncoloured prefix.
        String name = msg.getUserInfo() != null && msg.getUserInfo().getName() != null ? msg.getUserInfo().getName() : "";
        String text = "";
        // Text messages join with a full-width colon, while gifts and notices join with a space,
        // and other types show only the name. For example, a text message "hi" from user1 renders
        // as "user1：hi".
        if (msg instanceof TextMessage) {
            text = "：" + ((TextMessage) msg).getContent();
        } else if (msg instanceof GiftMessage) {
            text = " " + ((GiftMessage) msg).getContent();
        } else if (msg instanceof InformationNotificationMessage) {
            text = " " + ((InformationNotificationMessage) msg).getMessage();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        // Gold (255, 215, 0) covers only the name, and the appended text stays white.
        builder.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0xD7, 0x00)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(text);
        textView.setText(builder);
        return textView;
    }
}
