/*
 * Holds the fields of one order receipt that PrintDataAction.sendData reads and prints. Each
 * setter stores the given reference and each getter returns the stored one, with no copying or
 * checks, and every field starts as null. sendData handles a null or empty goods list and a null
 * or empty discount list itself, while null string fields come out as the text null.
 */
package com.belrerel.store.sdk.bluetoothprinter;

import java.util.LinkedHashMap;
import java.util.List;

public class PrintInfo {


    /**
     * The discount section of the receipt is printed only when this map is non-null and has at
     * least one entry.
     */
    public LinkedHashMap<String, String> getDiscount_list() {
        return discount_list;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    /**
     * A null or empty list makes sendData print a single placeholder row in place of the goods.
     */
    public List<String> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<String> goods_list) {
        this.goods_list = goods_list;
    }

    public String getBox_fee() {
        return box_fee;
    }

    public void setBox_fee(String box_fee) {
        this.box_fee = box_fee;
    }

    public LinkedHashMap<String, String> getCost_list() {
        return cost_list;
    }

    public void setCost_list(LinkedHashMap<String, String> cost_list) {
        this.cost_list = cost_list;
    }

    public void setDiscount_list(LinkedHashMap<String, String> discount_list) {
        this.discount_list = discount_list;
    }

    public String getAddressstr() {
        return addressstr;
    }

    public void setAddressstr(String addressstr) {
        this.addressstr = addressstr;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    private String shopname;//店铺名
    private String paytype;//支付方式
    private String addtime;//订单生成时间
    private String addressstr;//地址
    private String user_name;//用户名
    private String user_phone;//用户电话

    private List<String> goods_list;//商品列表
    /**
     * Printed as a one-entry map through printTwoData with its flag set to true, unlike the other
     * two-column sections.
     */
    private String box_fee;
    private LinkedHashMap<String, String> cost_list;//费用分析列表
    private LinkedHashMap<String, String> discount_list;//优惠分析列表



}
