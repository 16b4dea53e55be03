// Stand-in for the Alipay SDK's PayTask (the real SDK is on no registry); not the real SDK. It pays
// nothing: pay() answers "cancelled" (resultStatus 6001) unless a test has set another answer with
// setAnswer. Only the members the app calls, plus that test hook.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The raw result string the real SDK returns when the user backs out of the cashier. */
    public static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String answer = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** Blocking in the real SDK; answers at once here. */
    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** Test hook: the raw result the next pay() calls return; null restores "cancelled". */
    public static void setAnswer(String rawResult) {
        answer = rawResult == null ? CANCELLED : rawResult;
    }
}
