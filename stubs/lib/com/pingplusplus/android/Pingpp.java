// Stand-in for the unserved Ping++ (pingplusplus) payment SDK: a plain stand-in, no payment
// channel exists here. createPayment opens PaymentActivity, which always answers unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    public static void createPayment(Activity activity, String data) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", data);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
