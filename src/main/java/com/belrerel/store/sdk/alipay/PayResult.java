/*
 * Copies resultStatus, result and memo out of the raw result map that the Alipay SDK returns.
 */
package com.belrerel.store.sdk.alipay;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 为 9000 代表支付成功，8000 为结果确认中，其余为失败或取消
 */
public class PayResult {

    private String resultStatus;
    private String result;// 支付结果内容
    private String memo;// 结果说明

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so getResultStatus then returns null.
        if (rawResult == null) {
            return;
        }
        // Unknown keys are ignored, and key matching is exact and case-sensitive.
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = entry.getValue();
            } else if ("result".equals(entry.getKey())) {
                result = entry.getValue();
            } else if ("memo".equals(entry.getKey())) {
                memo = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
