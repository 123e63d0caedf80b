// Stand-in for the Umeng push SDK (not served by any registry): callback for push registration results.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDescription);
}
