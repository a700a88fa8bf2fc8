package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Alipay's PayTask (Alipay SDK com.alipay.sdk), which is not served here. There is
 * no Alipay to pay through, so payV2 answers as a payment the user did not complete
 * (resultStatus "6001"), unless a test has set another answer with setAnswer (e.g. "9000").
 * Callers read "resultStatus"; "memo" and "result" are filled as the real map has them.
 */
public class PayTask {

    private static volatile String answer = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus every later payV2 returns. */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = answer;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "payment not completed");
        result.put("result", "");
        return result;
    }
}
