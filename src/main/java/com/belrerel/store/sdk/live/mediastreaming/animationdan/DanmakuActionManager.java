/*
 * Queues comment entries and hands each one to the first idle channel. Channels call back when
 * their animation ends, so the next queued entry is taken without polling.
 */
package com.belrerel.store.sdk.live.mediastreaming.animationdan;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 弹幕管理器：弹幕先排队，哪个通道空闲就交给哪个通道飞过屏幕
 */
public class DanmakuActionManager {
    private final List<DanmakuChannel> channels = new ArrayList<>();
    private final LinkedList<DanmakuEntity> danEntities = new LinkedList<>();

    /**
     * 添加动画通道
     */
    public void addChannel(DanmakuChannel channel) {
        channels.add(channel);
    }

    /**
     * 添加一条弹幕
     */
    public void addDanmu(DanmakuEntity entity) {
        danEntities.add(entity);
        looperDan();
    }

    /**
     * 通道播完一条后回调，取下一条
     */
    void onChannelFree() {
        looperDan();
    }

    /**
     * Walks the channels in the order they were added and stops as soon as the queue is empty.
     * With two channels, one busy, and three queued entries, the idle channel gets the oldest
     * entry and two wait for onChannelFree.
     */
    private void looperDan() {
        for (DanmakuChannel channel : channels) {
            if (danEntities.isEmpty()) {
                return;
            }
            if (!channel.isRunning()) {
                channel.showDanmu(danEntities.poll());
            }
        }
    }
}
