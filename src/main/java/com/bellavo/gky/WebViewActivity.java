/*
 * Hosts a CustomWebView and decides where its content comes from using intent extras: a direct
 * url, a url extended with OA info fetched first, an order-based url for a box, server-supplied
 * HTML, or an HTML string passed in. Requests go through DataLoader, and their results arrive in
 * taskFinished, which sets mUrl and then calls initWebView or loads the page itself. initWebView
 * configures the view, answers geolocation and file-chooser requests, and intercepts custom-scheme
 * links for payment results, third-party orders, in-app navigation, payment apps and Alipay
 * authorization. Shared state such as mUrl, mThirdPayObj and the pending upload callbacks ties
 * these callbacks together.
 */
package com.bellavo.gky;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.priledor.CustomWebView;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.umeng.UMShareHandler;
import com.util.ColorProgressBar;
import com.util.Des3Utils;
import com.util.MD5;
import com.util.Utils;
import com.bellavo.gky.pay.AliAuthResult;
import com.bellavo.gky.pay.CommodityDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用Web界面
 */
public class WebViewActivity extends BaseShareActivity {
	private ColorProgressBar mColorProgressBar;
	private CustomWebView mWebView;
	/**
	 * Built from the gotohtmlpay link parameters and read later, when event 52 reaches the handler
	 * registered in that same branch.
	 */
	private JSONObject mThirdPayObj;
	/**
	 * what-code tagging the Alipay authorization result that the background thread posts to
	 * mHandler.
	 */
	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * The "info" field of the OA task result, appended as USERNAME when initWebView builds the
	 * url.
	 */
	private String oAInfo;
	/**
	 * Pending callback from openFileChooser; at most one is held and it is answered in
	 * onActivityResult for request 10020.
	 */
	ValueCallback mUploadMessage;
	/**
	 * Pending callback from onShowFileChooser; onActivityResult answers it before mUploadMessage
	 * when both are set.
	 */
	ValueCallback<Uri[]> mUploadMessageList;

	// 阿里授权登录
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built the activity, so the WebView can be touched
		// here after the auth thread posts its result.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					AliAuthResult authResult = new AliAuthResult((Map<String, String>) msg.obj, true);
					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
					if (TextUtils.equals(authResult.getResultStatus(), "9000")
							&& TextUtils.equals(authResult.getResultCode(), "200")) {
						// The auth code is turned into a quoted JS string literal and handed to
						// the page's getAuthCode function.
						mWebView.loadUrl("javascript:getAuthCode(" + toJsString(authResult.getAuthCode()) + ")");
					} else {
						// Any other status or code shows the localized hint followed by the SDK
						// memo.
						Toast.makeText(
								mContext,
								getString(R.string.ali_auth_hint) + authResult.getMemo(),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
				default:
					break;
			}
		}

		;
	};
	/**
	 * Target url; initWebView, the token appending and several task results all reassign it.
	 */
	private String mUrl = null;
	/**
	 * Set from the isOpenBox extra; when true the url comes from the open-box task rather than the
	 * intent.
	 */
	private boolean isOpenBox = false;

	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// The close icon is shown when isQues is false, when isAboutMe is true, or whenever an
		// isOpenBox extra is present.
		if (!getIntent().getBooleanExtra("isQues", false)) {
			findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);
		}
		if (getIntent().getBooleanExtra("isAboutMe", false)) {
			findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.textview_title)).setText(getIntent().getStringExtra("title"));
		// Presence alone shows the close icon, even when the extra's value is false.
		if (getIntent().hasExtra("isOpenBox")) {
			isOpenBox = getIntent().getBooleanExtra("isOpenBox", false);
			findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);
		}
		// OA is checked first, so it wins over isOpenBox. In the OA and open-box paths initWebView
		// is deferred until taskFinished receives the task result.
		if (getIntent().hasExtra("isOA") && getIntent().getBooleanExtra("isOA", false)) {
			HashMap<String, Object> parms = new HashMap<>();
			parms.put("userId", SharedPreferenceHandler.getXPSUserId(this));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_OaInfo, parms, this);
		} else if (!isOpenBox) {
			((TextView) findViewById(R.id.textview_title)).setText(getIntent().getStringExtra("title"));
			mUrl = getIntent().getStringExtra("url");
			initWebView();
		} else {
			initOpenBox();
		}

	}

	/**
	 * Sends the orderNum extra; the url to show comes back in the TaskOrMethod_OpenBox result.
	 */
	private void initOpenBox() {
		HashMap<String, Object> parms = new HashMap<>();
		parms.put("order_no", getIntent().getStringExtra("orderNum"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OpenBox, parms, this);
	}

	public void onWebCloseClick(View view) {
		finish();
	}

	/**
	 * Builds the share payload (download page, app name, invitation text) and hands it to
	 * UMShareHandler to show the share platforms.
	 */
	public void onShareClick(View view) {
		JSONObject Sharejson = new JSONObject();
		try {
			Sharejson.put("android_download_url", "https://app.campus.example/code/index.html");
			Sharejson.put("name", getString(R.string.app_name));
			Sharejson.put("content", "我已经使用" + getString(R.string.app_name) + "来报名考试、查成绩、查课表、充值一卡通，你也一起来使用吧！\n");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new UMShareHandler.Builder(this).build().showUmentSharePlatform(Sharejson, 5);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initWebView() {
		// In open-box mode mUrl is left as taskFinished set it; otherwise it is re-read from the
		// intent.
		if(!isOpenBox){
			mUrl = getIntent().getStringExtra("url");
            if (getIntent().hasExtra("isOA") && getIntent().getBooleanExtra("isOA", false)) {
                mUrl = mUrl + "?USERNAME=" + oAInfo;
            }
		}
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.progress);
		mWebView = (CustomWebView) findViewById(R.id.webview);
			if (Utils.getAndroidSDKVersion() >= 11) {
				// Removes the JavaScript interface named searchBoxJavaBridge_ so pages cannot
				// reach it.
				mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			}
			WebSettings mWebSettings = mWebView.getSettings();
			// Local file access is disabled, while JavaScript, DOM storage, database, app cache
			// and geolocation are enabled.
			mWebSettings.setSavePassword(false);
			mWebSettings.setUseWideViewPort(false); // 将图片调整到适合webview的大小
			mWebSettings.setSupportZoom(true); // 支持缩放
			mWebSettings.setBuiltInZoomControls(false);
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setDomStorageEnabled(true);
			mWebSettings.setLoadWithOverviewMode(true);
			mWebSettings.setAllowFileAccess(false);
			mWebSettings.setDatabaseEnabled(true);
			mWebSettings.setAppCacheEnabled(true);
			mWebSettings.setGeolocationEnabled(true);
			mWebSettings.setAllowFileAccessFromFileURLs(false);
			mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			mWebSettings.setPluginState(WebSettings.PluginState.ON);
			if (Utils.getAndroidSDKVersion() >= 16)
				mWebSettings.setAllowUniversalAccessFromFileURLs(false);
			mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// Software rendering is requested on API 11 and above; any exception from setLayerType
			// is only printed.
			try {
				if (Utils.getAndroidSDKVersion() >= 11)
					mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bar starts at 1 so it is visible before the first progress callback.
			mColorProgressBar.setVisibility(View.VISIBLE);
			mColorProgressBar.setProgress(1);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					mColorProgressBar.setProgress(newProgress);
				}

				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {
					super.onShowCustomView(view, callback);
				}

				// 请求定位
				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
					// The dialog is not cancelable, so one of its two buttons always answers the
					// callback. Passing retain=false means the choice is not remembered and the
					// prompt returns on the next request.
					super.onGeolocationPermissionsShowPrompt(origin, callback);
					new AlertDialog.Builder(WebViewActivity.this)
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
							}).setCancelable(false).show();
				}

				// Not an override: WebView versions that look this method up by name call it. Any
				// earlier pending callback is answered with null first, so the page is not left
				// waiting, and then a chooser for any content type opens with request 10020.
				@SuppressWarnings("unused")
				public void openFileChooser(ValueCallback uploadMsg, String acceptType,
											String capture) {
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					startActivityForResult(Intent.createChooser(i, "File Chooser"),
							10020);
				}

				@Override
				public boolean onShowFileChooser(WebView webView,
												 ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
					// A stale callback is answered with null before the new one is kept.
					if (mUploadMessageList != null) {
						mUploadMessageList.onReceiveValue(null);
						mUploadMessageList = null;
					}
					mUploadMessageList = filePathCallback;

					Intent intent = fileChooserParams.createIntent();
					try {
						// If no activity can take the chooser intent, the callback is dropped and
						// false tells WebView the request was not handled.
						startActivityForResult(intent, 10020);
					} catch (Exception e) {
						mUploadMessageList = null;
						return false;
					}
					return true;
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
											String failingUrl) {
					// On a load error the progress bar is hidden; the error page itself is left to
					// WebView.
					mColorProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Any certificate error cancels the load; nothing is shown to the user.
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url != null
							&& (url.endsWith("mp3") || url.endsWith("avi") || url.endsWith("img")
							|| url.endsWith("ws") || url.endsWith("xls") || url.endsWith("ppt")
							|| url.endsWith("pdf") || url.endsWith("zip") || url.endsWith("txt")
							|| url.endsWith("web") || url.endsWith("oth") || url.endsWith("gif")
							|| url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")
							|| url.endsWith("doc") || url.endsWith("xlsx") || url.endsWith("ppts"))) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return true;
					}
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();
					String host = uri.getHost();
					// Everything after "tel:" is handed to Utils.call as the number.
					if (url.startsWith("tel:")) {
						Utils.call(WebViewActivity.this, url.substring("tel:".length()));
						return true;
					}
					// Matched case-insensitively. isTybs sends event 29 and closes.
					// isNeedSuccessPage opens the finish screen when a dealNumber parameter exists
					// and closes in either case. Otherwise the caller gets RESULT_OK.
					if (url.toLowerCase().contains("localaccesshsej://paymentresult")) {
						// 支付结果页面
						if (getIntent().getBooleanExtra("isTybs", false)) {
							EventManager.getInstance().sendMessage(29, new Object());
							finish();
						} else if (getIntent().getBooleanExtra("isNeedSuccessPage", false)) {
							HashMap<String, String> map = Utils.getUrlParamsMap(url);
							if (map.containsKey("dealNumber")) {
								startActivity(new Intent(WebViewActivity.this, StorePayFinishActivity.class).putExtra("dealNumber", map.get("dealNumber")));
							}
							finish();
						} else {
							setResult(RESULT_OK);
							finish();
						}
						return true;
					} else if (url.toLowerCase().contains("accessresource://gotohtmlpay")) {
						// 第三方购买
						EventManager.getInstance().setHandlerListenner(new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
									case 52:
										if (mThirdPayObj != null) {
											if (!Utils.isTextEmptyNull(mThirdPayObj.optString("clienturl"))
													&& mThirdPayObj.optString("clienturl").startsWith("http")) {
												// 跳转url，尾部加参数
												StringBuffer sb = new StringBuffer();
												sb.append(mThirdPayObj.optString("clienturl"));
												sb.append(mThirdPayObj.optString("thirdordernum"));
												System.out.println(sb.toString());
												sb.toString();
												mWebView.loadUrl(mThirdPayObj.optString("clienturl") + "?orderno=" + mThirdPayObj.optString("thirdordernum"));
											} else {
												// Posted so the javascript: call runs from the
												// view's message queue.
												mWebView.post(new Runnable() {
													public void run() {
														mWebView.loadUrl("javascript:apppaynotify(" + toJsString(mThirdPayObj.optString("thirdordernum")) + ")");
													}
												});
											}
										}
								}
							}
						});
						// Returning true without parameters still keeps WebView from navigating to
						// the custom scheme.
						HashMap<String, String> map = Utils.getUrlParamsMap(url);
						if (map == null || map.size() == 0)
							return true;
						// All seven parameters must be present; otherwise nothing is sent, but the
						// link is still consumed.
						if (map.containsKey("description") && map.containsKey("money")
								&& map.containsKey("feetype") && map.containsKey("thirdordernum")
								&& map.containsKey("uniqueid") && map.containsKey("clienturl")
								&& map.containsKey("remark")) {
							// remark is excluded from the signature. For description a, feetype b,
							// money 1, uniqueid u, thirdordernum n and clienturl c, the string
							// hashed is ab1unc, and its MD5 hex is uppercased.
							String sign = map.get("description") + map.get("feetype")
									+ map.get("money") + map.get("uniqueid") + map.get("thirdordernum")
									+ map.get("clienturl");
							mThirdPayObj = new JSONObject();
							try {
								mThirdPayObj.put("description", map.get("description"));
								mThirdPayObj.put("money", map.get("money"));
								mThirdPayObj.put("feetype", map.get("feetype"));
								mThirdPayObj.put("thirdordernum", map.get("thirdordernum"));
								mThirdPayObj.put("uniqueid", map.get("uniqueid"));
								mThirdPayObj.put("clienturl", map.get("clienturl"));
								mThirdPayObj.put("remark", map.get("remark"));
								mThirdPayObj.put("sign", MD5.getStringMD5String(sign).toUpperCase());
								// 请求服务器创建订单
								HashMap<String, Object> parms = new HashMap<>();
								// The order JSON is 3DES-encoded before sending; the reply is
								// handled under TaskOrMethod_SaveNewOrders in taskFinished.
								parms.put("resourceType", 3);
								parms.put("data", Des3Utils
										.encodeText(mThirdPayObj.toString()));
								DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, parms, WebViewActivity.this);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						return true;
					} else if (url.contains("accessResource://gotopage")
							|| url.contains("accessresource://gotopage")) {
						// 内部跳转
						HashMap<String, String> map = Utils.getUrlParamsMap(url);
						if (map == null || map.size() == 0)
							return true;
						if (map.containsKey("type")) {
							DataLoader.getInstance().openQrcodeSources(WebViewActivity.this, map, map.get("type"), map.get("id"), false);
						}
						return true;
					} else if (url.startsWith("alipays:")
							|| url.startsWith("alipay")
							|| url.startsWith("weixin://wap/pay?")) {
						// startActivity throws when no installed app handles the scheme, which
						// leads to the install prompt.
						try {
							Uri uri1 = Uri.parse(url);
							startActivity(new Intent(Intent.ACTION_VIEW, uri1));
						} catch (Exception e) {
							new AlertDialog.Builder(WebViewActivity.this)
									.setMessage("未检测到支付宝客户端，请安装后重试。")
									.setPositiveButton("立即安装",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Uri alipayUrl = Uri.parse("https://d.alipay.com");
													startActivity(new Intent(Intent.ACTION_VIEW,
															alipayUrl));
												}
											}).setNegativeButton("取消", null).show();
						}
						return true;
					} else if (url.contains("ali_auth://")) {
						aliAuthlogin(WebViewActivity.this,
								url.substring(url.lastIndexOf("ali_auth://")));
						return true;
					} else if (url.contains("backPreviousPage")) {
						finish();
						return true;
					} else if (url.contains("jsbridge://")) {
						// jsbridge links are swallowed so WebView does not try to load them.
						return true;
					}
					// Any url not matched above is left to WebView to load normally.
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The page title replaces the header only when no title extra was given and
					// the page is not the newcomer notice.
					if (!getIntent().hasExtra("title")) {
						if (!getIntent().getBooleanExtra("isInformBook", false))
							((TextView) findViewById(R.id.textview_title)).setText(view.getTitle());
					}
				};
			});
			if (mUrl != null && mUrl.length() > 0 && mUrl.contains("/app/thirdparty/")) {
				if (DataLoader.getInstance().isLogin()) {
					try {
						if (mUrl.contains("?")) {
							mUrl += "&token=" + SharedPreferenceHandler.getXPSToken(this);
						} else {
							mUrl += "?token=" + SharedPreferenceHandler.getXPSToken(this);
						}
					} catch (Exception e) {
					}
				}
			}
			// 新生须知
			if (getIntent().getBooleanExtra("isInformBook", false)) {
				// The newcomer notice returns before loading anything; its url is loaded in
				// taskFinished.
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetNewcomersInform, DataLoader.getInstance().getInformBook(1), this);
				return;
			} else if (getIntent().getLongExtra("leaveSchoolId", -1) != -1) {
				showDialogCustom(1001);
				HashMap<String, Object> parms = new HashMap<>();
				parms.put("id", getIntent().getLongExtra("leaveSchoolId", 0));
				parms.put("type", "1");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo, parms, this);
				return;
			}
		// An HTML string in the "result" extra is loaded with an empty base URL, and mUrl is
		// ignored.
		if (getIntent().getStringExtra("result") != null){
			mWebView.loadDataWithBaseURL("", getIntent().getStringExtra("result"),
					"text/html", "UTF-8", "");
		}else
			mWebView.loadUrl(mUrl);
	}

	/**
	 * 支付宝账户授权业务
	 */
	private void aliAuthlogin(final Activity _activity, final String authInfo) {
		// A null authInfo does nothing, so no message ever reaches mHandler.
		if (null == authInfo)
			return;
		// authV2 returns its result map synchronously, so it runs on a new thread, and the map is
		// passed back through mHandler under SDK_AUTH_FLAG.
		Runnable authRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(_activity);
				// 调用授权接口，获取授权结果
				Map<String, String> result = authTask.authV2(authInfo, true);
				Message msg = new Message();
				msg.what = SDK_AUTH_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread authThread = new Thread(authRunnable);
		authThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every branch below clears the callback it answers, so each pending callback is answered
		// once. Cancellation, a missing result and an exception all report null.
		if (requestCode == 10020) {
			if (mUploadMessage == null && mUploadMessageList == null)
				return;
			try {
				if (resultCode != RESULT_OK) {
					if (mUploadMessageList != null) {
						mUploadMessageList.onReceiveValue(null);
						mUploadMessageList = null;
					} else {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				} else {
					// A null intent gives a null result, which the array callback receives as null
					// rather than an empty array.
					Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					if (mUploadMessageList != null) {
						if (result == null) {
							mUploadMessageList.onReceiveValue(null);
							mUploadMessageList = null;
						} else {
							// Only the single Uri from getData is returned, wrapped in a
							// one-element array.
							Uri[] datas = new Uri[] {result};
							mUploadMessageList.onReceiveValue(datas);
							mUploadMessageList = null;
						}
					} else {
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					}
				}
			} catch (Exception e) {
				if (mUploadMessageList != null) {
					mUploadMessageList.onReceiveValue(null);
					mUploadMessageList = null;
				} else {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		}
	}

	/**
	 * Goes back in WebView history first and closes the screen only when there is none.
	 */
	@Override
	public void onBackClick(View view) {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, either by going back in history or by finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 调用web的隐藏方法
	 * */
	private void callHiddenWebViewMethod(String name) {
		// Invokes a public no-argument WebView method by name; any reflection failure is ignored.
		if (mWebView != null) {
			try {
				WebView.class.getMethod(name).invoke(mWebView);
			} catch (Exception e) {
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			// Below API 11 the timers are paused (they are shared by all WebViews), and a
			// finishing screen blanks the page and swaps out the view tree before onPause is
			// called by name.
			if (Utils.getAndroidSDKVersion() < 11) {
				mWebView.pauseTimers();
				if (isFinishing()) {
					mWebView.loadUrl("about:blank");
					setContentView(new FrameLayout(this));
				}
				callHiddenWebViewMethod("onPause");
			} else {
				mWebView.onPause();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			// Mirrors onPause: timers are resumed, and onResume is called by name below API 11.
			if (Utils.getAndroidSDKVersion() < 11) {
				mWebView.resumeTimers();
				callHiddenWebViewMethod("onResume");
			} else {
				mWebView.onResume();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is hidden and detached from mMainLayout before destroy, so the destroyed view
		// is no longer in a layout.
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			if (mMainLayout != null)
				mMainLayout.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCancelled) {
		// The dialog from showDialogCustom is dismissed before anything else; a null result stops
		// there, and an Error only shows its message.
		super.taskFinished(taskType, result, isCancelled);
		removeDialogCustom();

		if (result == null)
			return;
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
			case TaskOrMethod_GetNewcomersInform:
				if (result instanceof JSONObject) {
					JSONObject object = ((JSONObject) result);
					if (object.has("itme")) {
						JSONObject itmeObj = object.optJSONObject("itme");
						mUrl = itmeObj.optString("url");
						try {
							if (mUrl.contains("?")) {
								mUrl += "&token=" + SharedPreferenceHandler.getXPSToken(this);
							} else {
								mUrl += "?token=" + SharedPreferenceHandler.getXPSToken(this);
							}
						} catch (Exception e) {
						}
							try {
								mUrl += "&&userId=" + SharedPreferenceHandler.getXPSUserId(this);
							} catch (Exception e) {
								e.printStackTrace();
							}

						// As in initWebView, HTML from the "result" extra takes precedence over
						// the fetched url.
						if (getIntent().getStringExtra("result") != null)
							mWebView.loadDataWithBaseURL("", getIntent().getStringExtra("result"),
										"text/html", "UTF-8", "");
						else
							mWebView.loadUrl(mUrl);
						setTitleText(itmeObj.optString("name"));
					}
				}
				break;
			// The created order opens CommodityDetails with its description, number, amount and
			// payTools, using pay_type 11.
			case TaskOrMethod_SaveNewOrders:
				if (result instanceof JSONObject) {
					JSONObject object = (JSONObject) result;
					if (object.has("item")) {
						startActivity(new Intent(this, CommodityDetails.class)
								.putExtra("name", object.optJSONObject("item").optString("description"))
								.putExtra("orderNum", object.optJSONObject("item").optString("orderNum"))
								.putExtra("money", object.optJSONObject("item").optDouble("money"))
								.putExtra("pay_show", object.optString("payTools"))
								.putExtra("pay_type", 11)
						);
					}
				}
				break;
			// initWebView then appends this info as USERNAME to the intent url.
			case TaskOrMethod_GKY_OaInfo:
				try {
					oAInfo = new JSONObject(result.toString()).optString("info");
					initWebView();
				}catch (JSONException e){
					e.printStackTrace();
				}
				break;
			// The items string is handed to CustomWebView.loadUrlHtml with the activity context.
			case TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo:
				if (result instanceof JSONObject) {
					JSONObject object = (JSONObject) result;
					if (object.has("items")) {
						mWebView.loadUrlHtml(mContext, object.optString("items"));
					}
				}
				break;
			// isOpenBox is true here, so initWebView keeps this url instead of reading the
			// intent's url.
			case TaskOrMethod_OpenBox:
				if (result instanceof JSONObject){
					JSONObject jsonObject = (JSONObject)result;
					mUrl = jsonObject.optString("url");
					initWebView();
				}
				break;
			default:
				break;
		}
	}
}
