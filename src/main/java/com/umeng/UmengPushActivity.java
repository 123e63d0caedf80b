/*
 * Activity opened by a Umeng notification click. It shows the message body in a single text view.
 */
package com.umeng;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.umeng.message.UmengNotifyClickActivity;
import com.bellavo.gky.R;

public class UmengPushActivity extends UmengNotifyClickActivity {
    private static String TAG = UmengPushActivity.class.getName();
    private TextView mipushTextView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_umeng_push);
        this.mipushTextView = (TextView) findViewById(R.id.mipushTextView);
    }

    /**
     * The text is set through runOnUiThread, so the view is touched on the UI thread whatever
     * thread delivers the message. An empty or missing body leaves the view unchanged.
     */
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        final String body = intent.getStringExtra("body");
        if (!TextUtils.isEmpty(body)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    UmengPushActivity.this.mipushTextView.setText(body);
                }
            });
        }
    }
}
