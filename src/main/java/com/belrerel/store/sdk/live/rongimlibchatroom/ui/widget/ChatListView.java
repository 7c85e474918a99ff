/*
 * List for chat messages that stacks rows from the bottom, always scrolls to the newest row when
 * the data changes, and draws no dividers.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天消息列表：从底部排起，有新消息时自动滚到最后一条
 */
public class ChatListView extends ListView {

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStackFromBottom(true);
        setTranscriptMode(TRANSCRIPT_MODE_ALWAYS_SCROLL);
        setDivider(null);
    }
}
