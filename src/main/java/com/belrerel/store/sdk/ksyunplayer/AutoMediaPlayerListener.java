package com.belrerel.store.sdk.ksyunplayer;

/**
 * 多媒体播发器自动播放事件回调
 */
public interface AutoMediaPlayerListener {

    /**
     * 自动播放事件
     */
    public abstract void onAutoPlay();
}
