/*
 * Message content that carries a gift's type ID and a content string. The type is fixed at
 * construction, while the content can be replaced, for example with display text.
 */
package com.belrerel.store.sdk.live.rongimlibchatroom.ui.message;

import io.rong.imlib.model.MessageContent;

/**
 * 礼物消息：type 为礼物ID，content 为礼物 JSON（显示时改写为“送了一个…”）
 */
public class GiftMessage extends MessageContent {
    private String type;
    private String content;

    public GiftMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
