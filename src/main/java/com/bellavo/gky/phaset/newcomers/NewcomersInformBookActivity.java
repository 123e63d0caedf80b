/*
 * Shows a newcomer guide or form page in a WebView. onCreate picks the title, fills the student
 * information panel for form types, and requests the page address for mType. taskFinished reads
 * the address from the reply, appends the saved token as a query parameter and loads it, or shows
 * the empty view when no address comes back.
 */
package com.bellavo.gky.phaset.newcomers;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priledor.NewcomersInformation;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import org.json.JSONObject;

/**
 * 迎新的指南和表单页：按 "type" 取学校信息(schoolInfo/getSchoolInfo)中的页面地址显示。
 * 2 新生指南、3 报到流程、4 校园地图、5 入学须知；6 学生证办理(身份识别单)、7 餐卡办理(身份识别)、
 * 8 信息采集表，表单上方显示学生信息。标题取 "title"，没有时按 type 取。
 */
public class NewcomersInformBookActivity extends BaseActivity {

    private int mType;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_inform_book);

        mType = getIntent().getIntExtra("type", 0);
        String title = getIntent().getStringExtra("title");
        if (Utils.isTextEmptyNull(title)) {
            String[] titles = getResources().getStringArray(R.array.enrol_inform_book_title);
            // Titles are indexed directly by type, and a negative type or one past the array's end
            // gives an empty title instead of an exception.
            title = mType >= 0 && mType < titles.length ? titles[mType] : "";
        }
        setTitleText(title);

        mWebView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());

        NewcomersInformation information = (NewcomersInformation) findViewById(R.id.information);
        JSONObject userInfoObj = DataLoader.getInstance().getUserInfoObj();
        // 表单(6~8)上方显示学生信息，指南不显示
        if (mType >= 6 && userInfoObj != null) {
            information.setVisibility(View.VISIBLE);
            information.setNextStepVisibility();
            information.isInformBook(true);
            information.setFirstText(userInfoObj.optString("xm"));
            information.setSecondText(String.format(getString(R.string.enrol_inform_book_number), userInfoObj.optString("lqh")));
            information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), userInfoObj.optString("zymc")));
            information.setFourthText(String.format(getString(R.string.department), userInfoObj.optString("yxmc")));
            information.setPicture(userInfoObj.optString("gktx"));
        } else {
            information.setVisibility(View.GONE);
        }

        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetNewcomersInform,
                DataLoader.getInstance().getInformBook(mType), this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isLoadFromCache) {
        super.taskFinished(taskType, result, isLoadFromCache);
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_GetNewcomersInform:
                if (result instanceof JSONObject) {
                    // 页面地址在 "itme" 的 "url" 中，和新生须知(WebViewActivity)相同
                    JSONObject itmeObj = ((JSONObject) result).optJSONObject("itme");
                    // A missing "itme" object or an empty url shows the empty view and loads
                    // nothing.
                    if (itmeObj == null || Utils.isTextEmpty(itmeObj.optString("url"))) {
                        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        return;
                    }
                    String url = itmeObj.optString("url");
                    // The token joins any existing query: "page" becomes "page?token=T", and
                    // "page?a=1" becomes "page?a=1&token=T".
                    url += (url.contains("?") ? "&" : "?") + "token=" + SharedPreferenceHandler.getXPSToken(this);
                    mWebView.loadUrl(url);
                }
                break;
            default:
                break;
        }
    }

}
