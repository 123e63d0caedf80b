/*
 * Shows the meal-card step of enrolment. It loads the step's status for the enrolment id passed in
 * the intent and fills the shared finance layout once the answer arrives. A finished step ends
 * with a red, non-underlined clickable span that opens the card page, whose address comes from the
 * saved settings JSON.
 */
package com.bellavo.gky.phaset.newcomers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;

import org.json.JSONObject;

/**
 * 一卡通（饭卡）
 */
public class NewcomersMealCardActivity extends BaseActivity {

    private JSONObject itemJsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newcomers_finance_pay);

        // The form stays hidden until taskFinished has applied the status.
        findViewById(R.id.all_view).setVisibility(View.GONE);
        setTitleText(R.string.enrol_meal_card_title);
        showDialogCustom(1001);
        // The "id" extra selects which enrolment step is loaded; if the extra is absent, null is
        // passed to the params builder.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetEnrol,
                DataLoader.getInstance().getEnrolGetEnrolParams(
                        getIntent().getStringExtra("id")
                ), this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object ret, boolean isHit) {
        super.taskFinished(taskType, ret, isHit);
        removeDialogCustom();
        if (ret == null)
            return;
        if (ret instanceof Error) {
            Toast.makeText(this, ((Error) ret).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_EnrolGetEnrol:
                if (ret instanceof JSONObject) {
                    JSONObject json = (JSONObject) ret;
                    // Without an "item" key, itemJsonObj stays null and init leaves the layout as
                    // inflated.
                    if (json.has("item")) {
                        itemJsonObj = json.optJSONObject("item");
                    }
                }
                init();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void init() {
        if (itemJsonObj == null)
            return;
        // optInt yields 0 when completeStatus is missing, so an absent status shows the unfinished
        // texts. Values other than 0 and 1 leave the layout's defaults in place.
        int completeStatus = itemJsonObj.optInt("completeStatus");
        switch (completeStatus) {
            case 0:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_meal_card_no_finish);
                ((TextView) findViewById(R.id.tv_hint)).setText(R.string.enrol_hint_info6);
                break;
            case 1:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_meal_card_finish);
                // The span covers the last twelve characters of the string except the final one.
                // For a 40-character string it runs from index 28 up to, but not including, 39.
                // The resource text must be at least 12 characters long.
                int textStartIndex = getString(R.string.enrol_hint_info7).length() - 12;
                int textEndIndex = getString(R.string.enrol_hint_info7).length() - 1;
                SpannableString span = new SpannableString(getString(R.string.enrol_hint_info7));
                span.setSpan(new NoLineClickSpan(Color.parseColor("#DE504F")), textStartIndex, textEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.tv_hint)).setText(span);
                ((TextView) findViewById(R.id.tv_hint)).setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
    }

    /**
     * Clickable span drawn in a fixed color and without an underline.
     */
    public class NoLineClickSpan extends ClickableSpan {
        int showcolor;

        public NoLineClickSpan(int color) {
            this.showcolor = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(showcolor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(NewcomersMealCardActivity.this, WebViewActivity.class);
            try {
                // The settings string is parsed as JSON on each tap. If parsing fails, the
                // exception is printed and nothing opens; a missing "ecard" key gives an empty url
                // extra.
                JSONObject json = new JSONObject(SharedPreferenceHandler.getSetting(NewcomersMealCardActivity.this));
                intent.putExtra("url", json.optString("ecard"));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
