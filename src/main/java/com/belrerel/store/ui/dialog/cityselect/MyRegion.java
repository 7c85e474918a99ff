/*
 * Plain holder for one province, city or district entry: a code, a display name and the next-level
 * data kept as a string, each with a getter and setter.
 */
package com.belrerel.store.ui.dialog.cityselect;

/**
 * 地区（省/市/区）数据
 */
public class MyRegion {

    private String id;// 地区 代码
    private String name;// 地区 名字
    private String next;// 下级地区数据

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
