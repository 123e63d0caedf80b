/*
 * Shows a payment page in a WebView. A static start method packs an event tag, an order or deal
 * number, a flow kind and a pay way into the Intent; onCreate configures the WebView, then payInfo
 * sends the matching pay-parameter request through DataLoader. taskFinished loads the returned
 * "data" HTML, or, after a group-buy order-exists reply, chains a second request. The
 * WebViewClient treats a URL containing "zc_pay:" as completion, runs the action picked by the
 * event tag and finishes, and hands alipay and weixin pay URLs to the external app.
 */
package com.bellavo.gky.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ColorProgressBar;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.StorePayFinishActivity;
import com.bellavo.gky.entity.PayResultEntity;
import com.bellavo.gky.store.groupbuy.BuySuccessActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class PayWebActivity extends BaseActivity  {
    /**
     * Intent extra keys; each static start method writes the subset that payInfo reads for its
     * flow.
     */
    private static String PayTypeKey = "PAYTYPEKEY";

    private static String EventTagKey = "PAYEVENTTAGKEY";
    private static String DealNumberKey = "DEALNUMBERKEY";
    private static String GroupBuyIDKey = "GROUPBUYIDKEY";
    private static String OrderNumberKey = "ORDERNUMBERKEY";
    private static String ServerTypeKey = "SERVERTYPEKEY";
    private static String PayWayKey = "PAYWAYKEY";

    /**
     * Flow kinds stored under PayTypeKey; payInfo sends the shop request for 0 (also the default
     * when the key is missing), the server request for 1, and the group-buy request for any other
     * value.
     */
    private static final int PayType_Shop = 0;
    private static final int PayType_Server = 1;
    private static final int PayType_GroupBuy = 2;

    /**
     * Event tag from the Intent, compared with the PayConfigs codes; it picks the completion
     * action in shouldOverrideUrlLoading, and a missing tag gives 0, which reaches the default
     * branch there.
     */
    private int mPayType;
    private PayResultEntity mPayResultEntity;
    private WebView mWebView;
    private Intent mIntent;

    private ColorProgressBar mColorProgressBar;
    /**
     * Distinct from the local payType in payInfo; only getPayInfo assigns it (9), and taskFinished
     * sends it as "payType" in the group-buy follow-up request.
     */
    private int payType;
    /**
     * Deal number for the shop flow; also passed to StorePayFinishActivity when a completion URL
     * reaches the default branch, where it is null unless startPayShop or getPayInfo supplied it.
     */
    private String dealNumber;
    private double money;
    /**
     * Order number set by payInfo or getPayInfo and reused by the group-buy follow-up request.
     */
    private String orderNum;
    private String name;
    private String type;
    private String wait_pay_id;
    private String[] strarray;

    /**
     * Shop flow keyed by order number only, so payInfo sends orderNum without dealNumber.
     */
    public static void startPayOrderList(Context context,int eventTag, String orderNumber,String payWay){
        Intent mIntent = new Intent(context,PayWebActivity.class);
        mIntent.putExtra(PayWebActivity.EventTagKey,eventTag);
        mIntent.putExtra(PayWebActivity.OrderNumberKey,orderNumber);
        mIntent.putExtra(PayTypeKey,PayType_Shop);
        mIntent.putExtra(PayWayKey,payWay);
        context.startActivity(mIntent);
    }

    /**
     * Shop flow keyed by deal number; payInfo keeps it in dealNumber for the completion screen.
     */
    public static void startPayShop(Context context,int eventTag, String dealNumber,String payWay){
        Intent mIntent = new Intent(context,PayWebActivity.class);
        mIntent.putExtra(PayWebActivity.EventTagKey,eventTag);
        mIntent.putExtra(PayWebActivity.DealNumberKey,dealNumber);
        mIntent.putExtra(PayTypeKey,PayType_Shop);
        mIntent.putExtra(PayWayKey,payWay);
        context.startActivity(mIntent);
    }

    /**
     * Server flow: payInfo requires the order number and also sends resourceType.
     */
    public static void startPayServer(Context context,int eventTag, String orderNum,String resourceType,String payWay){
        Intent mIntent = new Intent(context,PayWebActivity.class);
        mIntent.putExtra(PayWebActivity.EventTagKey,eventTag);
        mIntent.putExtra(PayWebActivity.OrderNumberKey,orderNum);
        mIntent.putExtra(PayWebActivity.ServerTypeKey,resourceType);
        mIntent.putExtra(PayTypeKey,PayType_Server);
        mIntent.putExtra(PayWayKey,payWay);
        context.startActivity(mIntent);
    }

    /**
     * Group-buy flow; groupBuyID is not sent in the request but is read from the Intent again on
     * completion to open BuySuccessActivity when the event tag is PAY_TYPE_GROUP_BUYING.
     */
    public static void startPayGroupBuy(Context context,int eventTag, String orderNumber,String groupBuyID,String payWay){
        Intent mIntent = new Intent(context,PayWebActivity.class);
        mIntent.putExtra(PayWebActivity.EventTagKey,eventTag);
        mIntent.putExtra(PayWebActivity.OrderNumberKey,orderNumber);
        mIntent.putExtra(PayWebActivity.GroupBuyIDKey,groupBuyID);
        mIntent.putExtra(PayWebActivity.PayTypeKey,PayType_GroupBuy);
        mIntent.putExtra(PayWayKey,payWay);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The WebView must be set up before payInfo starts a request, because the reply is loaded
        // into mWebView; payInfo may also finish the activity at once on missing input.
        initWebView();
        payInfo();
        ((TextView)findViewById(R.id.textview_title)).setText(R.string.pay_web_title_name);
    }
    /*
    初始化相关数据
     */
    private void initWebView() {
        mColorProgressBar = (ColorProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setSavePassword(false);// 关闭密码保存提醒
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(false); // 不显示缩放按钮
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);// 支持DOM存储
        settings.setLoadWithOverviewMode(true);
        // Appends "/ZC_WEB" to the default user agent string, so every request from this WebView
        // carries that suffix.
        settings.setUserAgentString(settings.getUserAgentString() + "/ZC_WEB");
        // File access is off; on API 16 and later, pages loaded from file URLs are also denied
        // access to other files and origins.
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js打开窗口
        settings.setPluginState(WebSettings.PluginState.ON);
        if (Utils.getAndroidSDKVersion() >= 16){
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 禁止HTTPS页面加载HTTP资源
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js打开窗口
        // setLayerType needs API 11; the try also catches any failure so the rest of the setup
        // still runs.
        try {
            if (Utils.getAndroidSDKVersion() >= 11){
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 使用软件渲染
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bar is shown before loading starts and is hidden only in onReceivedError;
        // onPageFinished is empty, so after a normal load the bar stays visible.
        mColorProgressBar.setVisibility(View.VISIBLE);//显示进度条
        mColorProgressBar.setProgress(1);//设置初始进度

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mColorProgressBar.setProgress(newProgress);//设置进度值
            }



            @Override
            public void onShowCustomView(View view,CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Asks the user before granting location to the origin. retain=false means the
                // answer is not remembered.
                new AlertDialog.Builder(PayWebActivity.this).setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).setCancelable(false).show();
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 拦截支付结果及第三方支付跳转
                // Completion marker: any URL containing "zc_pay:" anywhere is intercepted, the
                // action for the event tag runs, the activity finishes, and returning true keeps
                // the WebView from loading it. Tags without a case (0, 1, 4, 7, 8, 12) open
                // StorePayFinishActivity with dealNumber.
                if(!Utils.isTextEmpty(url) && url.contains("zc_pay:")){
                    switch (mPayType){
                        case PayConfigs.PAY_TYPE_GROUP_BUYING:
                            String groupBuyID = getIntent().getStringExtra(GroupBuyIDKey);
                            Intent mIntent = new Intent(PayWebActivity.this, BuySuccessActivity.class);
                            startActivity(mIntent.putExtra("orderId", groupBuyID));
                            break;
                        case PayConfigs.PAY_TYPE_COMMON_SERVICE:
                            // 普通服务
                            EventManager.getInstance().sendMessage(54);
                            break;
                        case PayConfigs.PAY_TYPE_COMMON_WORKS:
                            // 普通作品
                            EventManager.getInstance().sendMessage(29);
                            break;
                        case PayConfigs.PAY_TYPE_ONE_CAR_SOLUTION:
                            // 一卡通
                            EventManager.getInstance().sendMessage(56);
                            break;
                        case PayConfigs.PAY_TYPE_GOODS_WATER_FEE:
                            // 水电费充值
                            EventManager.getInstance().sendMessage(55);
                            break;
                        case PayConfigs.PAY_TYPE_GOODS_SCHOOL_FEE:
                            // 学费
                            EventManager.getInstance().sendMessage(55);
                            break;
                        case PayConfigs.PAY_TYPE_Repair:
                            // 自主报修
                            EventManager.getInstance().sendMessage(69);
                            break;
                        case PayConfigs.PAY_TYPE_GOODS_THIRD_SERVICE:
                            // 第三方服务：通知发起购买的网页(WebViewActivity)
                            EventManager.getInstance().sendMessage(52);
                            break;
                        default:
                            Intent mIntent2 = new Intent(PayWebActivity.this,StorePayFinishActivity.class);
                            mIntent2.putExtra("dealNumber",dealNumber);
                            startActivity(mIntent2);
                            break;
                    }
                    // Runs after every completion branch, so the payment page closes even when
                    // another activity was just started.
                    PayWebActivity.this.finish();
                    return true;
                }else if(url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")){
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        // startActivity throws when no app handles the scheme; the install button
                        // then opens a download page only for alipay URLs, and for weixin URLs it
                        // does nothing beyond closing the dialog.
                        new AlertDialog.Builder(PayWebActivity.this).setMessage("未检测到客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = null;
                                        if(url.startsWith("alipay")){
                                            alipayUrl = Uri.parse("https://d.alipay.com");
                                        }
                                        if (alipayUrl != null) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                        }
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
                // Other URLs keep the default handling, so the WebView loads them.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {//加载网页失败时候回调
                // Only the progress bar is hidden; no message is shown.
                mColorProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {// 证书错误时拒绝加载
                handler.cancel();
            }
        });
    }

    /**
     * Shows the message and finishes, so payInfo returns without sending any request.
     */
    private void alertError(String alert){
        Toast.makeText(PayWebActivity.this,alert,Toast.LENGTH_SHORT).show();
        PayWebActivity.this.finish();
    }

    private void payInfo(){

        // Builds parameters from the Intent and sends one of three DataLoader tasks; a missing pay
        // way, or a missing order number outside the shop flow, ends the activity with a toast
        // instead.
        Intent mIntent = getIntent();
        if(mIntent != null){

            mPayType = mIntent.getIntExtra(PayWebActivity.EventTagKey,0);
            HashMap<String, Object> params = new HashMap<>();
            // Local variable; the payType field is left untouched.
            int payType = mIntent.getIntExtra(PayWebActivity.PayTypeKey,0);
            orderNum = mIntent.getStringExtra(PayWebActivity.OrderNumberKey);
            String payWay = mIntent.getStringExtra(PayWebActivity.PayWayKey);
            if(payWay == null){
                alertError("接口配置支付方式错误，无法支付");
                return;
            }
            params.put("payType",payWay);
            // The shop flow checks only the pay way: it may send orderNum, dealNumber, both or
            // neither, e.g. startPayShop yields {payType, dealNumber}.
            if(payType == PayType_Shop){
                dealNumber = mIntent.getStringExtra(PayWebActivity.DealNumberKey);
                if(orderNum != null){
                    params.put("orderNum",orderNum);
                }
                if(dealNumber != null){
                    params.put("dealNumber",dealNumber);
                }
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopPayParams,params,this);
            }else {
                if(orderNum == null){
                    alertError("支付订单号为空，无法支付");
                    return;
                }
                params.put("orderNum",orderNum);
                if(payType == PayType_Server){
                    String resourceType = mIntent.getStringExtra(PayWebActivity.ServerTypeKey);
                    // Put even when the extra is absent, so the map may hold a null resourceType.
                    params.put("resourceType",resourceType);
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServerPayParams,params,this);
                }else {
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyPayParams,params,this);
                }
            }
        }

    }

    /**
     * Reads differently named extras (pay_type, dealNumber, name, orderNum, type, money) and
     * chooses the request by the pay_type tag; it shows a progress dialog first, which
     * taskFinished removes. Group buy (2) first asks whether the order exists, and taskFinished
     * then chains the pay-parameter request.
     */
    private void getPayInfo() {
        if(getIntent() != null) {
            mPayType = getIntent().getIntExtra("pay_type",0);
            dealNumber = getIntent().getStringExtra("dealNumber");
            // Fixed at 9 whatever the Intent holds; it goes into every request built below and
            // into the group-buy follow-up.
            payType = 9;
            name = getIntent().getStringExtra("name");
            orderNum = getIntent().getStringExtra("orderNum");
            type = getIntent().getStringExtra("type");
            money = getIntent().getDoubleExtra("money",0.0);
            showDialogCustom(1001);
            // With no default branch, an unmatched tag sends no request, and the dialog shown
            // above stays until some task finishes.
            switch (mPayType) {
                case 1:
                    // Cases 1, 3, 5, 6, 11 and 12 differ only in the last getPayData argument;
                    // cases 4, 9, 10 and 13 pass type with null instead of name.
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum,payType,name,"2"), this);
                    break;
                case 2:
                    // 团购支付
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("orderNum", orderNum); // 查询团购订单是否存在
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingOrderIsExist, params, this);
                    break;
                case 3:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum,payType,name,"18"), this);
                    break;
                case 4: // 费用
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum,payType,type,null), this);
                    break;

                case 5:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum,payType,name,"19"), this);
                    break;
                case PayConfigs.PAY_TYPE_ONE_CAR_SOLUTION:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum,payType,name,"1"), this);
                    break;
                case PayConfigs.PAY_TYPE_GOODS_CITY_DEAL: // 购物车订单支付
                    // The cart case is the only one keyed by dealNumber, using getShopCarPayData
                    // and the GetPayTypeParams task.
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayTypeParams, DataLoader.getInstance().getShopCarPayData(dealNumber,payType,name), this);
                    break;
                case PayConfigs.PAY_TYPE_GOODS_CITY_ORDER: //我的订单 通用支付请求
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayTypeParams, DataLoader.getInstance().getPayData(orderNum, payType, name, null), this);
                    break;
                case PayConfigs.PAY_TYPE_GOODS_THIRD_SERVICE:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum,payType,name,"3"), this); // 第三方服务
                    break;
                case PayConfigs.PAY_TYPE_CAMPUS_NET:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum,payType,name,"99"), this); // 校园网
                    break;
                case PayConfigs.PAY_TYPE_GOODS_WATER_FEE:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum, payType, type, null), this); // 水电费充值
                    break;
                case PayConfigs.PAY_TYPE_GOODS_SCHOOL_FEE:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum, payType, type, null), this); // 学费
                    break;
                case PayConfigs.PAY_TYPE_Repair:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance().getPayData(orderNum, payType, type, null), this); // 自主报修
                    break;
            }
        }
    }

    /**
     * Empty content leaves the current page; otherwise the HTML is loaded with a null base URL, so
     * the page has no server origin for relative links.
     */
    private void loadHTML(String content){
        if(content.length() > 0){
            mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void taskStarted(TaskType mType) {
        super.taskStarted(mType);
    }

    @Override
    public void taskIsCanceled(TaskType mType) {
        super.taskIsCanceled(mType);
    }

    @Override
    public void taskFinished(TaskType mType, Object obj, boolean flag) {
        super.taskFinished(mType, obj, flag);
        // The dialog is removed for every result, including null and errors, before anything else.
        removeDialogCustom();
        if(obj == null) return;
        if (obj instanceof Error) {
            Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_LONG).show();
            return;
        }else if (obj instanceof JSONObject) {
            // Any JSONObject reply to the existence check counts as the order existing, since its
            // body is not inspected; a new dialog covers the chained request.
            if (mType == TaskType.TaskOrMethod_GroupBuyingOrderIsExist) { // 订单存在，请求团购支付参数
                showDialogCustom(1001);
                HashMap<String, Object> parmas = new HashMap<>();
                parmas.put("orderNum", orderNum);
                // This is the field, not the local payType from payInfo.
                parmas.put("payType", payType);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetPayTypeParams, parmas, this);

            } else { // 加载返回的支付页面
                JSONObject json = (JSONObject) obj;
                // A reply without "data" leaves the WebView empty, with the progress bar still
                // showing.
                if(json.has("data")){
                    loadHTML(json.optString("data"));
                }
            }

        }


    }
}
