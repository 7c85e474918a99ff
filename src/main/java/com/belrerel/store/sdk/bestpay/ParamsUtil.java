/*
 * Builds the three payment strings from a Model. Each is a LinkedHashMap joined as KEY=VALUE
 * pairs, so the insertion order fixes the order of the pairs. getSign digests the signed fields
 * plus the key. buildPayParams appends the unsigned fields and the SIGN already stored on the
 * model, so setSIGN has to run first, for example with getSign's result. buildOrderParams builds a
 * separate form with its own MAC over different fields.
 */
package com.belrerel.store.sdk.bestpay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 翼支付参数拼装：支付签名、下单参数和交给 PaymentTask 的支付参数
 */
public class ParamsUtil {

    /**
     * 支付签名：签名字段按固定顺序拼成 KEY=VALUE&...，末尾加上 &KEY=密钥，取 MD5（十六进制大写）
     */
    public static String getSign(Model model, String key) throws Exception {
        // Example: with SERVICE=a and MERCHANTID=b set and the rest empty, the digested text is
        // SERVICE=a&MERCHANTID=b&MERCHANTPWD=&… ending in &SWTICHACC=&KEY= followed by the key.
        // Values are not URL-encoded here.
        return CryptUtil.md5Digest(join(signFields(model), false) + "&KEY=" + key);
    }

    /**
     * 交给翼支付 PaymentTask 的支付参数，签名字段之后附加其余字段和签名
     */
    public static String buildPayParams(Model model) throws UnsupportedEncodingException {
        // Starting from signFields makes the first sixteen pairs match the string getSign
        // digested. Each call returns a fresh map, so adding to it leaves no state behind.
        LinkedHashMap<String, String> params = signFields(model);
        params.put("ACCOUNTID", model.ACCOUNTID);
        params.put("BUSITYPE", model.BUSITYPE);
        params.put("USERIP", model.USERIP);
        params.put("DIVDETAILS", model.DIVDETAILS);
        params.put("OTHERFLOW", model.OTHERFLOW);
        params.put("SIGNTYPE", model.SIGNTYPE);
        params.put("SIGN", model.SIGN);
        // Not URL-encoded, so values holding & or = will split into extra pairs.
        return join(params, false);
    }

    /**
     * 向翼支付下单的表单参数（值做 URL 编码）；MAC 为下单字段加密钥的 MD5
     */
    public static String buildOrderParams(Model model, String key, String riskControlInfo) throws Exception {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("MERCHANTID", model.MERCHANTID);
        params.put("SUBMERCHANTID", model.SUBMERCHANTID);
        params.put("ORDERSEQ", model.ORDERSEQ);
        params.put("ORDERREQTRANSEQ", model.ORDERREQTRANSEQ);
        params.put("ORDERTIME", model.ORDERTIME);
        params.put("ORDERVALIDITYTIME", model.ORDERVALIDITYTIME);
        params.put("ORDERAMOUNT", model.ORDERAMOUNT);
        params.put("PRODUCTAMOUNT", model.PRODUCTAMOUNT);
        params.put("ATTACHAMOUNT", model.ATTACHAMOUNT);
        params.put("CURTYPE", model.CURTYPE);
        params.put("BACKMERCHANTURL", model.BACKMERCHANTURL);
        params.put("BUSITYPE", model.BUSITYPE);
        params.put("PRODUCTID", model.PRODUCTID);
        params.put("CUSTOMERID", model.CUSTOMERID);
        params.put("PRODUCTDESC", model.PRODUCTDESC);
        params.put("USERIP", model.USERIP);
        params.put("DIVDETAILS", model.DIVDETAILS);
        // The MAC covers only the seventeen pairs put so far; MAC itself and RISKCONTROLINFO are
        // appended after it is computed.
        String mac = CryptUtil.md5Digest(join(params, false) + "&KEY=" + key);
        params.put("MAC", mac);
        params.put("RISKCONTROLINFO", riskControlInfo);
        // Encoding happens only in this final join, so the MAC is taken over raw values while the
        // form carries their UTF-8 URL-encoded form (spaces become +).
        return join(params, true);
    }

    /**
     * 参与支付签名的字段
     */
    private static LinkedHashMap<String, String> signFields(Model model) {
        // The put order is part of the signature: reordering these lines changes the digested
        // string and therefore every signature.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("SERVICE", model.SERVICE);
        params.put("MERCHANTID", model.MERCHANTID);
        params.put("MERCHANTPWD", model.MERCHANTPWD);
        params.put("SUBMERCHANTID", model.SUBMERCHANTID);
        params.put("BACKMERCHANTURL", model.BACKMERCHANTURL);
        params.put("ORDERSEQ", model.ORDERSEQ);
        params.put("ORDERREQTRANSEQ", model.ORDERREQTRANSEQ);
        params.put("ORDERTIME", model.ORDERTIME);
        params.put("ORDERVALIDITYTIME", model.ORDERVALIDITYTIME);
        params.put("CURTYPE", model.CURTYPE);
        params.put("ORDERAMOUNT", model.ORDERAMOUNT);
        params.put("SUBJECT", model.SUBJECT);
        params.put("PRODUCTID", model.PRODUCTID);
        params.put("PRODUCTDESC", model.PRODUCTDESC);
        params.put("CUSTOMERID", model.CUSTOMERID);
        params.put("SWTICHACC", model.SWTICHACC);
        return params;
    }

    /**
     * 拼成 KEY=VALUE&KEY=VALUE，null 值按空串处理
     */
    private static String join(Map<String, String> params, boolean urlEncode) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair except the first, so there is no leading or
            // trailing &, and an empty map gives "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(entry.getKey()).append('=').append(urlEncode ? URLEncoder.encode(value, "UTF-8") : value);
        }
        return sb.toString();
    }
}
