/*
 * Payment home screen: onCreate asks DataLoader for the home summary, and when taskFinished gets a
 * JSONObject holding "item" it keeps that object and calls initView to attach click handlers and
 * fill in the banner image and two count badges. Taps open the pending-payment list, the same list
 * with an isRefund flag, or a web page whose address is the stored object's "url".
 */
package com.bellavo.gky.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;

import org.json.JSONObject;

/**
 * 支付首页
 */
public class PayHomepage extends BaseActivity implements View.OnClickListener{
    /**
     * Server "item" object; null until the summary arrives, and still null if "item" is not a JSON
     * object.
     */
    private JSONObject mJSONObj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_headquarters);
        setTitleText(R.string.pay_homepage_title);
        initData();
    }

    /**
     * Runs only from taskFinished, so the three entries have no click handlers until the summary
     * arrives; handlers are attached before the null check so they still work when mJSONObj is
     * null.
     */
    private void initView(){
        findViewById(R.id.framelayout_my_pay).setOnClickListener(this);
        findViewById(R.id.framelayout_my_refund).setOnClickListener(this);
        findViewById(R.id.my_check).setOnClickListener(this);
        if(mJSONObj == null) return;
        // 显示图片
        if(mJSONObj.has("image")){
            ImageLoader.getInstance().displayImage(mJSONObj.optString("image"), (ImageView) findViewById(R.id.image_pay_home),ImageLoaderConfigs.displayImageOptionsBg);
        }
        // 显示待支付数量
        if(mJSONObj.has("pay_count") && mJSONObj.optInt("pay_count") != 0){
            ((TextView)findViewById(R.id.tv_pay_count)).setText(mJSONObj.optString("pay_count"));
            // The badge shows only for a present, non-zero count, e.g. pay_count 3 shows "3"; 0, a
            // missing key or a non-numeric value (optInt gives 0) hides it.
            findViewById(R.id.tv_pay_count).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tv_pay_count).setVisibility(View.GONE);
        }
        // 显示待退款数量
        if(mJSONObj.has("refund_count") && mJSONObj.optInt("refund_count") != 0){
            ((TextView)findViewById(R.id.tv_refund_count)).setText(mJSONObj.optString("refund_count"));
            findViewById(R.id.tv_refund_count).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tv_refund_count).setVisibility(View.GONE);
        }
    }

    private void initData(){
        // No parameters are sent; the reply comes back to taskFinished because this activity is
        // passed as the listener.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PayHomePage,null,this);
    }
    @Override
    public void taskFinished(TaskType mType, Object obj, boolean flag) {
        super.taskFinished(mType, obj, flag);
        // A null result is ignored and an Error is shown as a toast, so in both cases the screen
        // keeps its unfilled layout and the entries stay without click handlers.
        if(obj == null) return;
        if (obj instanceof Error) {
            Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (mType){
            case TaskOrMethod_PayHomePage:
                if(obj instanceof JSONObject){
                    JSONObject obj2 = (JSONObject)obj;
                    if(obj2.has("item")){
                        mJSONObj = obj2.optJSONObject("item");
                        initView();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.framelayout_my_pay:
                startActivity(new Intent(this,WaitPayCenterList.class));
                break;
            case R.id.framelayout_my_refund:
                // Refunds reuse the pending-payment list, told apart by the isRefund extra.
                Intent mIntent = new Intent(this,WaitPayCenterList.class);
                mIntent.putExtra("isRefund",true);
                startActivity(mIntent);
                break;
            case R.id.my_check:
                Intent mIntent2 = new Intent(this, WebViewActivity.class);
                // optString with a null fallback returns null when "url" is absent, so the tap
                // then does nothing.
                String chenkUrl = mJSONObj == null ? null : mJSONObj.optString("url", null);
                if (chenkUrl != null){
                    mIntent2.putExtra("url", chenkUrl);
                    startActivity(mIntent2);
                }
                break;
            default:
                break;
        }
    }
}
