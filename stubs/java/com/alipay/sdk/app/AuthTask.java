// Stand-in for the Alipay SDK's account authorisation (not served by any registry): no Alipay service is
// present, so every request answers "not authorised" (resultStatus 4000, empty result) and the caller's
// failure branch runs. There is no success path.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /** Always returns a failed authorisation: resultStatus "4000", an empty result and an explanatory memo. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付宝授权服务不可用");
        return result;
    }
}
