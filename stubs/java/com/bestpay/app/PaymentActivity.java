// Stand-in for the BestPay payment SDK's pay screen (billing).
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * It shows nothing and answers at once that the order was not paid (RESULT_CANCELED, with a
 * "result" text).
 */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("result", "未支付"));
        finish();
    }
}
