/*
 * Stand-in for the Alipay client SDK's PayTask, not the real one. Billing is not rebuilt: no
 * Alipay app is called and no money moves. payV2 answers at once, as a payment the user
 * cancelled, unless a test has called answerPaidForTest(true); whether an order is paid is still
 * decided by the order status the server reports.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Set only by tests; the app's code never calls answerPaidForTest. */
    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /**
     * Makes every later payV2 answer paid (true) or cancelled (false, the default). For tests
     * only.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Answers unpaid, {resultStatus=6001, memo=用户取消, result=""}, or, after
     * answerPaidForTest(true), paid, {resultStatus=9000, memo="", result=orderInfo}. The real
     * call blocks while the user pays, so callers run it off the main thread; this one returns
     * at once.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo == null ? "" : orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
        }
        return result;
    }
}
