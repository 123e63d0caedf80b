package com.bellavo.gky.phaset.integral;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.umeng.UMShareHandler;
import com.util.ColorProgressBar;
import com.util.Utils;
import com.bellavo.gky.BaseShareActivity;
import com.bellavo.gky.ContactListActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Relies on BaseShareActivity for gotoLogin and the mMainLayout container used in onDestroy.
 */
public class IntegralWebViewActivity extends BaseShareActivity {
	
	/**
	 * Set from the "url" extra in initWebView and loaded at the end of that method.
	 */
	private String mUrl = null;

	private WebView mWebView = null;
	private ColorProgressBar mColorProgressBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_webview);
		
		findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);
		
		TextView textView = (TextView) findViewById(R.id.textview_title);
		// Sets a fixed title; onPageFinished later replaces it with the page title unless the
		// Intent carries a "title" extra.
		textView.setText("报修积分");
		
		initWebView();
	}
	
	public void onWebCloseClick(View view){
		finish();
	}
	/**
	 * 初始化WebView
	 */
	private void initWebView(){
		mUrl = getIntent().getStringExtra("url");
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.progress);
		mWebView = (WebView) findViewById(R.id.webview);
		if(Utils.getAndroidSDKVersion() >= 11){
			// Removes the searchBoxJavaBridge_ interface that some older platform WebViews
			// register, so page scripts cannot reach it. removeJavascriptInterface exists only
			// from API 11, hence the version check.
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		WebSettings settings = mWebView.getSettings();
		settings.setSavePassword(false);
		settings.setUseWideViewPort(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAllowFileAccess(false);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(android.webkit.WebSettings.PluginState.ON);
		
		if(Utils.getAndroidSDKVersion() >= 16){
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
		}
		try {
			// Forces software rendering from API 11, where setLayerType first appears. Any
			// exception is printed and the page still loads.
			if (Utils.getAndroidSDKVersion() >= 11) { 
			    mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mColorProgressBar.setVisibility(View.VISIBLE);
		// Starting at 1 makes the bar visible before the first onProgressChanged arrives.
		mColorProgressBar.setProgress(1);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mColorProgressBar.setProgress(newProgress);
			}
			
            @Override
            public void onShowCustomView(View view,CustomViewCallback callback) {
            	super.onShowCustomView(view,callback);
            }
            
			// The callback is answered exactly once on every path. It is denied at once when the
			// activity is finishing, since no dialog can be shown then. Otherwise the dialog
			// buttons allow or deny, and cancelling denies. The final false means the choice is
			// not retained.
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				if (isFinishing()) {
					callback.invoke(origin, false, false);
					return;
				}
				new AlertDialog.Builder(IntegralWebViewActivity.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				mColorProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The base WebViewClient cancels the load on any certificate error.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// contains matches the marker anywhere in the address. The description check runs
				// first, so an address holding both markers opens the description page.
				if (url.contains("localaccess://description")) {
					Intent mIntent = new Intent(IntegralWebViewActivity.this,WebViewActivity.class);
					// The target page comes from DataLoader's "integralUrl" setting, not from the
					// clicked link.
					mIntent.putExtra("url", DataLoader.getInstance().getSettingKey("integralUrl"));
					startActivity(mIntent);
					return true;
				}
				if (url.contains("localaccess://integralshare")) {
					try {
						final HashMap<String,String> params = Utils.getUrlParamsMap(url);
	                    // A null or empty parameter map skips sharing, but the link is still
	                    // consumed by the return true below.
	                    if(params != null && params.size() > 0){
	                        final JSONObject obj = new JSONObject();
	                        // Only name is URL-decoded, as UTF-8; image, integral, url and id are
	                        // used exactly as parsed.
	                        obj.put("name", URLDecoder.decode(params.get("name"), "UTF-8"));
	                        obj.put("image", params.get("image"));
	                        obj.put("description", String.format(getResources().getString(R.string.umeng_share_integral),""+params.get("integral")));
	                        // Joins the url parameter and the id with "=", so url "detail?pid"
	                        // with id "42" gives "detail?pid=42".
	                        obj.put("url", params.get("url")+"="+params.get("id"));
	                        UMShareHandler shareHandler = new UMShareHandler.Builder(IntegralWebViewActivity.this)
	                        .setUmengShareParams("27",params.get("id"),"")
	                        .setOnFriendClick(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                                // Sending to a friend needs a logged-in user id; without one,
	                                // the user sees a notice and is sent to login instead.
	                                String mFromId = DataLoader.getInstance().getHeaderUsetId();
	                                if(mFromId == null || mFromId.length() == 0){
	                                    Toast.makeText(IntegralWebViewActivity.this,getResources().getString(R.string.login_notify),Toast.LENGTH_SHORT).show();
	                                    IntegralWebViewActivity.this.gotoLogin(IntegralWebViewActivity.this);
	                                    return;
	                                }
	                                Intent intent = new Intent(IntegralWebViewActivity.this,ContactListActivity.class);
	                                intent.putExtra("resourceType","27")
	                                .putExtra("resourceId",params.get("id"))
	                                .putExtra("title",obj.optString("name"));
	                                startActivity(intent);
	                            }
	                        })
	                        .build();
	                        shareHandler.showUmentSharePlatform(obj,6);
	                    }
	                } catch (Exception e) {
						// Any failure while building or showing the share, such as a JSON or
						// decoding error, is printed and otherwise ignored.
						System.out.println("==23444=== "+ e);
					}
					// Returning true keeps the WebView from trying to load the custom-scheme
					// address itself.
					return true;
				}
				
				// Other addresses go to the base implementation, which lets the WebView load them
				// in place.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println(view);
				if(!getIntent().hasExtra("title")){
					TextView title = (TextView) findViewById(R.id.textview_title);
					title.setText(view.getTitle());
				}
			}
		});
		mWebView.loadUrl(mUrl);

	}
	@Override
	public void onBackClick(View view){
		// Closes the activity only once WebView history has no earlier page.
		if(mWebView != null && mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			finish();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of BACK acts, so one press moves back one page or finishes once.
		// Returning true keeps the default back handling from also finishing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK	&& event.getAction() == KeyEvent.ACTION_UP) {
			//按下的如果是BACK
			if (mWebView != null && mWebView.canGoBack()){
				mWebView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	//通过反射调用WebView的方法
	private void callHiddenWebViewMethod(String name){
	    // Looks up a public no-argument WebView method by name and calls it. Any failure,
	    // including an absent method, is swallowed, which makes the call a no-op.
	    if(mWebView != null){
	        Method method;
	        try {
	            method = WebView.class.getMethod(name);
	            method.invoke(mWebView);
	        } catch(Exception e) {
	        }
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mWebView != null){
		    // WebView.onResume and onPause became public in API 11, so below that level they are
		    // reached by reflection. resumeTimers and pauseTimers act on every WebView in the
		    // process, not only this one.
		    if(Utils.getAndroidSDKVersion() < 11) {
		        mWebView.resumeTimers();
		        callHiddenWebViewMethod("onResume");
            }else{
                mWebView.onResume();
            }
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mWebView != null){
		    if(Utils.getAndroidSDKVersion() < 11) {
		        mWebView.pauseTimers();
                // On these old levels, when the activity is closing, the page is swapped for
                // about:blank and the layout for an empty FrameLayout before pausing.
                if (isFinishing()) {
                    mWebView.loadUrl("about:blank");
                    setContentView(new FrameLayout(this));
                }
                callHiddenWebViewMethod("onPause");
            }else{
                mWebView.onPause();
            }
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is hidden, removed from mMainLayout and cleared of child views before
		// destroy is called.
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);//隐藏WebView
			if(mMainLayout != null)
			mMainLayout.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}
}
