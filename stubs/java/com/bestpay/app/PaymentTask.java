// Stand-in for the BestPay payment SDK's PaymentTask (a billing service).
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;

/**
 * It takes no payment. pay() opens PaymentActivity for a result, and that screen answers "not
 * paid" (RESULT_CANCELED) to the calling activity's onActivityResult, as the pay screen reads it.
 */
public class PaymentTask {

    static final int REQUEST_CODE = 1000;

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    public void pay(String params) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class), REQUEST_CODE);
    }
}
