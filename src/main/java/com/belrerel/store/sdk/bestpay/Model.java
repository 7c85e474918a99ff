/*
 * Mutable holder for one payment order: every field is a string that starts empty and is filled
 * through setters. ParamsUtil, in the same package, reads the fields directly. signFields uses
 * sixteen fields for both the signature and the payment string. buildPayParams adds ACCOUNTID,
 * BUSITYPE, USERIP, DIVDETAILS, OTHERFLOW, SIGNTYPE and SIGN after those. The order form uses its
 * own seventeen fields, then appends MAC and RISKCONTROLINFO.
 */
package com.belrerel.store.sdk.bestpay;

/**
 * 翼支付订单数据，由 ParamsUtil 拼成下单参数、签名和支付参数
 */
public class Model {

    /**
     * Fields are package-private and default to "", so any field never set still appears as KEY=
     * in every string that includes it.
     */
    String MERCHANTID = "";// 商户号
    String MERCHANTPWD = "";// 商户密码
    String SUBMERCHANTID = "";// 子商户号
    /**
     * Part of the signature, the payment string and the order form alike.
     */
    String ORDERAMOUNT = "";// 订单金额
    /**
     * Sent only in the payment string, after the signed part, so the signature does not cover it.
     */
    String ACCOUNTID = "";// 商户自己的账户ID
    String BUSITYPE = "";// 业务编号
    String ORDERSEQ = "";// 订单号
    String ORDERTIME = "";// 订单提交时间
    String ORDERVALIDITYTIME = "";// 订单过期时间
    String CUSTOMERID = "";// 订单请求客户ID
    /**
     * Appears only in the order form and its MAC, never in the signature or the payment string;
     * ATTACHAMOUNT is handled the same way.
     */
    String PRODUCTAMOUNT = "";// 产品金额
    String PRODUCTDESC = "";// 商品详情
    String ATTACHAMOUNT = "";// 附加金额
    String CURTYPE = "";// 货币类型
    String BACKMERCHANTURL = "";// 后台通知交易结果的URL
    String PRODUCTID = "";// 产品代码
    /**
     * In both the order form (covered by its MAC) and the payment string, but outside the
     * signature; BUSITYPE and DIVDETAILS are handled the same way.
     */
    String USERIP = "";// 用户IP
    String DIVDETAILS = "";// 分润参数
    String ORDERREQTRANSEQ = "";// 订单请求流水号
    /**
     * First pair of the signed string, so its value starts the digested text.
     */
    String SERVICE = "";// SDK调用固定参数
    String SIGNTYPE = "";// 签名类型
    String SUBJECT = "";// 商品名称
    /**
     * The name is spelled this way in both the field and the key ParamsUtil writes, and it is the
     * last signed pair.
     */
    String SWTICHACC = "";// 切换账号
    String OTHERFLOW = "";// 订单模式
    /**
     * buildPayParams reads this value as stored, so it has to be set before that call; left unset
     * it goes out as an empty SIGN=.
     */
    String SIGN = "";// 签名

    /**
     * Each setter stores its argument as given, null included; ParamsUtil.join later writes a null
     * value as an empty string.
     */
    public void setMERCHANTID(String MERCHANTID) {
        this.MERCHANTID = MERCHANTID;
    }

    public void setMERCHANTPWD(String MERCHANTPWD) {
        this.MERCHANTPWD = MERCHANTPWD;
    }

    public void setSUBMERCHANTID(String SUBMERCHANTID) {
        this.SUBMERCHANTID = SUBMERCHANTID;
    }

    public void setORDERAMOUNT(String ORDERAMOUNT) {
        this.ORDERAMOUNT = ORDERAMOUNT;
    }

    public void setACCOUNTID(String ACCOUNTID) {
        this.ACCOUNTID = ACCOUNTID;
    }

    public void setBUSITYPE(String BUSITYPE) {
        this.BUSITYPE = BUSITYPE;
    }

    public void setORDERSEQ(String ORDERSEQ) {
        this.ORDERSEQ = ORDERSEQ;
    }

    public void setORDERTIME(String ORDERTIME) {
        this.ORDERTIME = ORDERTIME;
    }

    public void setORDERVALIDITYTIME(String ORDERVALIDITYTIME) {
        this.ORDERVALIDITYTIME = ORDERVALIDITYTIME;
    }

    public void setCUSTOMERID(String CUSTOMERID) {
        this.CUSTOMERID = CUSTOMERID;
    }

    public void setPRODUCTAMOUNT(String PRODUCTAMOUNT) {
        this.PRODUCTAMOUNT = PRODUCTAMOUNT;
    }

    public void setPRODUCTDESC(String PRODUCTDESC) {
        this.PRODUCTDESC = PRODUCTDESC;
    }

    public void setATTACHAMOUNT(String ATTACHAMOUNT) {
        this.ATTACHAMOUNT = ATTACHAMOUNT;
    }

    public void setCURTYPE(String CURTYPE) {
        this.CURTYPE = CURTYPE;
    }

    public void setBACKMERCHANTURL(String BACKMERCHANTURL) {
        this.BACKMERCHANTURL = BACKMERCHANTURL;
    }

    public void setPRODUCTID(String PRODUCTID) {
        this.PRODUCTID = PRODUCTID;
    }

    public void setUSERIP(String USERIP) {
        this.USERIP = USERIP;
    }

    public void setDIVDETAILS(String DIVDETAILS) {
        this.DIVDETAILS = DIVDETAILS;
    }

    public void setORDERREQTRANSEQ(String ORDERREQTRANSEQ) {
        this.ORDERREQTRANSEQ = ORDERREQTRANSEQ;
    }

    public void setSERVICE(String SERVICE) {
        this.SERVICE = SERVICE;
    }

    public void setSIGNTYPE(String SIGNTYPE) {
        this.SIGNTYPE = SIGNTYPE;
    }

    public void setSUBJECT(String SUBJECT) {
        this.SUBJECT = SUBJECT;
    }

    public void setSWTICHACC(String SWTICHACC) {
        this.SWTICHACC = SWTICHACC;
    }

    public void setOTHERFLOW(String OTHERFLOW) {
        this.OTHERFLOW = OTHERFLOW;
    }

    public void setSIGN(String SIGN) {
        this.SIGN = SIGN;
    }
}
