// Stand-in for the Alipay SDK's PayTask (not rebuilt): every payment answers unpaid (resultStatus
// 6001, the user cancelled); it keeps the last order string it was handed.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * Always 6001, unlike Alipay's real payment result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }

    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
