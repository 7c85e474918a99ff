/*
 * Plain EventBus payload whose public fields can be changed; the constructor stores the given list
 * reference as is.
 */
package com.belrerel.store.sdk.imagepicker;

import com.litao.android.lib.entity.PhotoEntry;

import java.util.List;

/**
 * EventBus 事件：一组图片及其用途编号（32 为交给 PhotosActivity 的已选图片，16 为选完返回的图片）
 */
public class EventEntry {
    public List<PhotoEntry> photos;
    public int id;

    public EventEntry(List<PhotoEntry> photos, int id) {
        this.photos = photos;
        this.id = id;
    }
}
