/*
 * Value holder for one on-screen comment, set only through the constructor. It holds a display
 * name, the text, and a portrait image source that DanmakuChannel passes to ImageLoader.
 */
package com.belrerel.store.sdk.live.mediastreaming.animationdan;

/**
 * 一条弹幕：用户名称、内容、头像地址
 */
public class DanmakuEntity {
    private String name;
    private String text;
    private String portrait;

    public DanmakuEntity(String name, String text, String portrait) {
        this.name = name;
        this.text = text;
        this.portrait = portrait;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getPortrait() {
        return portrait;
    }
}
