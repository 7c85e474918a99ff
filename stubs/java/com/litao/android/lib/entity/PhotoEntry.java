// Stand-in for the litao photo-picker library's PhotoEntry: one picked photo, by its file path.
package com.litao.android.lib.entity;

public class PhotoEntry {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
