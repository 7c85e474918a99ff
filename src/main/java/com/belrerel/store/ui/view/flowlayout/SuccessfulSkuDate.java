/*
 * Plain data holder for one SKU. AttributeTool splits val on ';' and compares the parts with the
 * category selections position by position, so the parts must follow the category order.
 */
package com.belrerel.store.ui.view.flowlayout;

/**
 * 一个可购买的规格组合（SKU），val 为各属性值以 ";" 连接
 */
public class SuccessfulSkuDate {

    /**
     * Each part must equal a category value exactly, because matching uses String.equals.
     */
    private String val;         // 属性组合，如 "红色;XL"

    private String aid;         // 规格ID

    private String uid;

    private String gid;         // 商品ID

    private String attr;        // 类别名，如 "颜色|尺码"

    private String aimg;        // 规格图片

    private float price;        // 价格

    private float dprice;       // 折扣价

    private int inventory;      // 库存

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getAimg() {
        return aimg;
    }

    public void setAimg(String aimg) {
        this.aimg = aimg;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getDprice() {
        return dprice;
    }

    public void setDprice(float dprice) {
        this.dprice = dprice;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }
}
