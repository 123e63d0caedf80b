/*
 * Hosts an embedded login web page whose address comes from the "login_third_part" setting, and
 * turns messages posted by that page into native login steps. initWebView, run from
 * onActivityCreated, configures the WebView, installs clients for progress, errors, certificates
 * and the back key, then exposes a JsInteration object as "gkPhone" before loading the page. When
 * the page calls backToNative with JSON, the fragment shows a failure popup, opens the welcome
 * screen, reloads, or starts a login task whose outcome arrives in taskFinished. isLoginPageOrigin
 * is shared by the geolocation prompt and the bridge, so both act only for pages on the login
 * page's scheme, host and port. The lifecycle callbacks resume, pause and tear down the WebView,
 * and onDestroy also clears all WebView cookies.
 */
package com.bellavo.gky.gky;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priledor.LoginFailurePopWindow;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ColorProgressBar;
import com.util.Utils;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.R;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyLoginFragment extends BaseFragment implements View.OnClickListener {
    private WebView mWebView;
    private ColorProgressBar mColorProgressBar;
    /**
     * Address of the login page, set in initWebView; it is also the reference origin for
     * isLoginPageOrigin.
     */
    private String mUrl;
    /**
     * Sent as "sign" in the login request built by backToNative; nothing in this class changes it
     * from 2.
     */
    private int mUserType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the progress and webview ids, which initWebView looks up in
        // mMainLayout once onActivityCreated runs.
        setContentView(R.layout.identify_login);
    }

    private void initWebView() {
        // optString yields an empty string, not null, when the setting has no such key.
        mUrl = DataLoader.getInstance().getSettingConfig().optString("login_third_part");
        mColorProgressBar = (ColorProgressBar) mMainLayout.findViewById(R.id.progress);
        mWebView = (WebView) mMainLayout.findViewById(R.id.webview);
        if (Utils.getAndroidSDKVersion() >= 11) {
            /**删除android webview的"searchBoxJavaBridge_"接口*/
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        //一些默认设置，有些方法在不同版本中意义和效果不同
        WebSettings settings = mWebView.getSettings();
        //禁止明文存储密码（afterT），避免设备存在后门或恶意软件时，以明文形式获取存储密码
        settings.setSavePassword(false);
        settings.setUseWideViewPort(false);
        //设置手缩放在屏幕上
        settings.setSupportZoom(true);
        //隐藏缩放按钮
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        //网页缓存
        settings.setDomStorageEnabled(true);
        //页面缩放至适合屏幕宽度
        settings.setLoadWithOverviewMode(true);
        // File access stays off here, and the two file-URL settings below are likewise off; those
        // two setters exist only from API level 16, hence their version guards.
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        //初始化地理定位位置
        settings.setGeolocationEnabled(true);
        if (Utils.getAndroidSDKVersion() >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
        }
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Utils.getAndroidSDKVersion() >= 16) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        //提高渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //使用软件渲染层
        try{
            // setLayerType exists only from API level 11; any exception is logged, and the view
            // keeps its default layer.
            if (Utils.getAndroidSDKVersion() >= 11) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The bar starts at 1 so it shows before the first progress callback; only onReceivedError
        // hides it again.
        mColorProgressBar.setVisibility(View.VISIBLE);
        mColorProgressBar.setProgress(1);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // newProgress runs from 0 to 100 and is passed straight to the bar.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //给进度条赋值
                mColorProgressBar.setProgress(newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants geolocation only to the login page origin. Retain is false, so the grant is
                // not remembered.
                callback.invoke(origin, isLoginPageOrigin(origin), false);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            // Left empty, so the progress bar stays visible at its last value after a successful
            // load.
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mColorProgressBar.setVisibility(View.GONE);
            }

            // Example: an SSL_IDMISMATCH error is cancelled at once, without checking the
            // certificate digest.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Proceeds only for these four error kinds, and only when the certificate digest
                // matches. In every other case the request is cancelled.
                if (error.getPrimaryError() == SslError.SSL_UNTRUSTED || error.getPrimaryError() == SslError.SSL_INVALID
                        || error.getPrimaryError() == SslError.SSL_DATE_INVALID || error.getPrimaryError() == SslError.SSL_EXPIRED) {
                    if (chkMySSLCNCert(error.getCertificate())) handler.proceed();
                    else handler.cancel();
                } else {
                    handler.cancel();
                }
            }

            /**
             * 验证SslCertificate对象和自己验证时一致
             */
            private boolean chkMySSLCNCert(SslCertificate mySslCert){ //仅验证用

                // 32 bytes, the length of a SHA-256 digest; it is compared with the digest of the
                // whole DER-encoded server certificate, not of its public key alone.
                byte[] rgbMyCertSHA256Values = {
                        0x23, 0x4C, 0x6E, (byte) 0x87, (byte) 0xBC,
                        (byte) 0x98, (byte) 0xF4, 0x54, 0x27, 0x77,
                        (byte) 0xC9, 0x65, 0x5F, (byte) 0xF8, (byte) 0xA6,
                        0x09, 0x24, (byte) 0x94, 0x05, (byte) 0xC7,
                        0x4C, (byte) 0x9E, (byte) 0xED, (byte) 0xB7,
                        0x5B, (byte) 0xDB, 0x12, 0x40, 0x20,
                        (byte) 0xD7, 0x00, 0x6D};

                boolean fReturn = false;

                Bundle bundleSslCert = SslCertificate.saveState(mySslCert);
                // SslCertificate offers no public accessor for its encoded form, so the bytes are
                // read from its saved-state bundle; when the key is missing, the method returns
                // false without parsing.
                byte[] rgbCertByteArray = bundleSslCert.getByteArray("x509-certificate");
                if(rgbCertByteArray!=null)
                {
                    try
                    {
                        CertificateFactory certFctInstance = CertificateFactory.getInstance("X.509");
                        Certificate cert = certFctInstance.generateCertificate(new ByteArrayInputStream(rgbCertByteArray));
                        X509Certificate xcertInstance = (X509Certificate)cert;

                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                        byte[] rgbCertSHA256Values = md.digest(xcertInstance.getEncoded());

                        if(Arrays.equals(rgbCertSHA256Values, rgbMyCertSHA256Values)) fReturn =  true;
                    }
                    catch(Exception e)
                    {
                        // Any parsing or hashing failure counts as a mismatch, so the caller
                        // cancels the request.
                        fReturn = false;
                    }
                }
                return fReturn;
            }

            // The default returns false, so every link, including a link to another site, loads
            // inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Back walks the page history first; only when no earlier page exists does it return false
        // and let the activity handle the key.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });

        // Registered before loadUrl so the first page load can already call window.gkPhone; only
        // methods marked @JavascriptInterface are reachable.
        mWebView.addJavascriptInterface(new JsInteration(), "gkPhone");
        mWebView.loadUrl(mUrl);
    }

    public class JsInteration {
        @JavascriptInterface
        public void backToNative(final String mString) {
            // Bridge calls arrive on a WebView background thread, and the WebView and other views
            // may only be touched on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL check runs on the UI thread, where getUrl must be read; a message
                    // from a page that has navigated to another origin is dropped before its JSON
                    // is parsed.
                    if (mWebView == null || !isLoginPageOrigin(mWebView.getUrl())) {
                        return;
                    }
                    if (!Utils.isTextEmptyNull(mString)) {
                        try {
                            JSONObject object = new JSONObject(mString);
                            // A message without noUser does nothing. Example:
                            // {"noUser":0,"verifyStatus":2,"account":"a","pwd":"p"} skips the
                            // popup and starts a login with account "a" and password "p";
                            // verifyStatus values outside 0 to 3 are ignored.
                            if (object.has("noUser")) {
                                if (object.optInt("noUser") == 1) {
                                    new LoginFailurePopWindow(mActivity, null).showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
                                } else {
                                    if (object.has("verifyStatus")) {
                                        switch (object.optInt("verifyStatus")) {
                                            case 0:
                                                SharedPreferenceHandler.saveXPSUserId(mActivity, object.optString("id"));
                                                // The whole raw JSON string, not just the saved id,
                                                // is handed to the welcome screen.
                                                startActivity(WelcomeUseActivity.newIndexIntent(mActivity, mString));
                                                mActivity.finish();
                                                break;
                                            case 1:
                                            case 2:
                                                showDialogCustom();
                                                HashMap<String, Object> map = new HashMap<>();
                                                map.put("sign", mUserType);
                                                map.put("account", object.optString("account"));
                                                map.put("password", object.optString("pwd"));
                                                // The reply comes back through taskFinished on this
                                                // fragment, which also removes the dialog shown just
                                                // above.
                                                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, map, IdentifyLoginFragment.this);
                                                break;
                                            case 3:
                                                Toast.makeText(mActivity, "验证不通过", Toast.LENGTH_SHORT).show();
                                                // Reloading gives the user a fresh page for another
                                                // attempt.
                                                mWebView.reload();
                                                break;
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the user sees no feedback.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private boolean isLoginPageOrigin(String pageUrl) {
        if (Utils.isTextEmptyNull(pageUrl) || Utils.isTextEmptyNull(mUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri login = Uri.parse(mUrl);
        return login.getScheme() != null && login.getHost() != null
                && login.getScheme().equalsIgnoreCase(page.getScheme())
                && login.getHost().equalsIgnoreCase(page.getHost())
                && login.getPort() == page.getPort();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because the view lookups need mMainLayout, which
        // exists only once the view has been created.
        initWebView();
    }

    /**
     * Returns null until onActivityCreated has run initWebView.
     */
    public WebView getWebView(){
        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Before API level 11, WebView.onResume and onPause are not public API, so they are
            // reached by reflection; resumeTimers affects every WebView in the process.
            if (Utils.getAndroidSDKVersion() < 11) {
                mWebView.resumeTimers();
                callHiddenWebViewMethod("onResume");
            } else {
                mWebView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            if (Utils.getAndroidSDKVersion() < 11) {
                mWebView.pauseTimers();
                if (mActivity.isFinishing()) {
                    // When the activity is closing, a blank page replaces the login page before
                    // the WebView is paused.
                    mWebView.loadUrl("about:blank");
                }
                callHiddenWebViewMethod("onPause");
            } else {
                mWebView.onPause();
            }
        }
    }

    /**
     * Does nothing when the WebView is null; a missing method or failed call is swallowed without
     * logging.
     */
    private void callHiddenWebViewMethod(String name) {
        if (mWebView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(mWebView);
            } catch (Exception e) {
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Blank page first, then removal from the layout, then destroy: a WebView should be
            // detached from the view tree before destroy is called.
            mWebView.loadUrl("about:blank");
            mWebView.setVisibility(View.GONE);
            if(mMainLayout != null){
                mMainLayout.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        // On older platforms CookieSyncManager.getInstance throws unless createInstance has run
        // first; clearing every cookie means the next visit to the login page starts with no
        // session.
        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * The dialog is removed for every outcome, a null result ends silently, and an Error shows its
     * message; only a JSONObject login result closes the activity.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean defaultLoad) {
        super.taskFinished(taskType, result, defaultLoad);
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            try {
                Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        switch (taskType) {
            case TaskOrMethod_UserLogin:
                if (result instanceof JSONObject) {
                    Intent intent = new Intent();
                    intent.setAction("LoginStateChange");
                    mActivity.sendBroadcast(intent);
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    // Records login type 2, whereas the account and password fragment records 1.
                    SharedPreferenceHandler.saveLoginType(mActivity, 2);
                }
                break;
            default:
                break;
        }
    }
}
