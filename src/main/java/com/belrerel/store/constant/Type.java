/*
 * Plain data holder for one goods category: its name, icon and id, all strings read and written
 * through getters and setters with no checks.
 */
package com.belrerel.store.constant;

/**
 * 商品分类（名称、图标、id）
 */
public class Type {
    private String typename;
    private String icon;
    private String id;

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
