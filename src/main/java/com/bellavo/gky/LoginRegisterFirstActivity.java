/*
 * Runs the first registration step. The user picks an identity tab, enters a name plus an ID
 * number or, on the second tab, a phone number, and submits a UserRegister request with sign 1.
 * The activity adds itself to the application's activity list in onCreate and removes itself in
 * onDestroy, so the second step can close it through finishActivityList. On a JSONObject reply,
 * taskFinished opens LoginRegisterSecondActivity with the returned "id", plus the typed phone for
 * type 2. Errors appear in an AlertDialog that cannot be cancelled.
 */
package com.bellavo.gky;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.TabBarView;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRegisterFirstActivity extends BaseActivity {

    TabBarView mTabBarView;
    String[] mTabNames;

    /**
     * Derived as tab position plus one in onItemSelected: tab 0 gives 1 and tab 1 gives 2. It is
     * sent as "type" and decides which checks and hints apply.
     */
    int mType = 1;//	用户类型（1:学生 2老师）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CreatESchoolApp) getApplication()).addActivity(this);
        setContentView(R.layout.activity_login_register_first);

        setTitleText(R.string.login_welcome);

        mTabNames = getResources().getStringArray(R.array.identity);
        mTabBarView = (TabBarView) findViewById(R.id.layout_tabbar);
        // Selected tabs get a position-specific background and white text; unselected tabs get no
        // background and red text. A convertView passed in is reused, and only a null one is
        // inflated.
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
            @Override
            public View getSeletedView(int position, View convertView) {
                if (convertView == null) {
                    convertView = View.inflate(LoginRegisterFirstActivity.this, R.layout.view_register_tab_item, null);
                }
                // Position 0 uses the first-tab drawable; every other position uses the second.
                convertView.setBackgroundResource(position == 0 ? R.drawable.bg_register_first_tab1_p : R.drawable.bg_register_first_tab2_p);
                ((TextView) convertView.findViewById(R.id.textview_identity)).setText(mTabNames[position]);
                ((TextView) convertView.findViewById(R.id.textview_identity)).setTextColor(Color.parseColor("#ffffff"));
                return convertView;
            }

            @Override
            public View getNOSeletedView(int position, View convertView) {
                if (convertView == null) {
                    convertView = View.inflate(LoginRegisterFirstActivity.this, R.layout.view_register_tab_item, null);
                }
                // Resource id 0 clears any background left from the selected state.
                convertView.setBackgroundResource(0);
                ((TextView) convertView.findViewById(R.id.textview_identity)).setText(mTabNames[position]);
                ((TextView) convertView.findViewById(R.id.textview_identity)).setTextColor(Color.parseColor("#de504f"));
                return convertView;
            }

            @Override
            public int getCount() {
                return mTabNames.length;
            }
        });

        mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

            @Override
            public void onItemSelected(int pos) {
                // The card field's hint follows the tab, and the Q&A link is shown only on the
                // second tab.
                mType = pos + 1;
                ((EditText) findViewById(R.id.editview_card)).setHint(pos == 0 ? R.string.login_welcome_hint2_null : R.string.login_register_phone_teacher);
                findViewById(R.id.textview_qa).setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
            }
        });
        // Starts on the first tab, matching mType's initial value of 1.
        mTabBarView.selectItem(0);
    }

    public void onTipBtnClick(View view) { //统一处理View的点击事件
        switch (view.getId()) {
            case R.id.textview_loginwelcome_next: {
                String name = ((EditText) findViewById(R.id.editview_name)).getText().toString();
                String number = ((EditText) findViewById(R.id.editview_card)).getText().toString();
                // The name must contain a character other than a space. For example, "  " fails,
                // because removing spaces leaves length 0.
                if (name == null || name.length() == 0 || name.replaceAll(" ", "").length() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.login_welcome_hint1), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Phone format is checked only for type 2, and before the emptiness check, so on
                // that tab a bad or empty number gets the phone-format message.
                if (!Utils.isMobileNO(number) && mType == 2) {
                    Toast.makeText(this, getResources().getString(R.string.login_register_is_mobile_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (number == null || number.length() == 0 || number.replaceAll(" ", "").length() == 0) {
                    // The empty-field message follows the tab, just like the hint set in
                    // onItemSelected.
                    Toast.makeText(this, getResources().getString(mType == 1 ? R.string.login_welcome_hint2_null : R.string.login_register_phone_teacher), Toast.LENGTH_SHORT).show();
                    return;
                }

                showDialogCustom(1001);

                HashMap<String, Object> params = new HashMap<>();
                params.put("name", name);
                params.put("number", number);
                // Sign 1 marks this first step; the second step sends sign 2 with the same task
                // type.
                params.put("sign", 1);
                params.put("type", mType);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserRegister, params, this);
            }
            break;
            case R.id.textview_qa: {
                Intent intent = new Intent(this, WebViewActivity.class);
                // The Q&A page URL comes from the "registerQA" setting.
                intent.putExtra("url", DataLoader.getInstance().getSettingKey("registerQA"));
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CreatESchoolApp) getApplication()).removeActivity(this);
    }

    @Override
    public void taskFinished(TaskType task, Object response, boolean isCache) {
        super.taskFinished(task, response, isCache);
        removeDialogCustom();
        if (response == null) {
            return;
        }
        if (response instanceof Error) {
            // A null listener means the confirm button only closes the dialog, so the user stays
            // on this step.
            new AlertDialog.Builder(this).setMessage(((Error) response).getMessage()).setCancelable(false).setPositiveButton(R.string.confirm, null).show();
            return;
        }
        switch (task) {
            case TaskOrMethod_UserRegister:
                if (response instanceof JSONObject) {
                    Intent intent = new Intent(this, LoginRegisterSecondActivity.class);
                    // The id returned by the server is passed on, and the second step sends it
                    // back as "id".
                    intent.putExtra("id", ((JSONObject) response).optString("id"));
                    // For type 2 the typed phone is forwarded so the next step can pre-fill and
                    // lock it.
                    if (mType == 2) {
                        intent.putExtra("phone", ((EditText) findViewById(R.id.editview_card)).getText().toString());
                    }
                    startActivity(intent);
                }
                break;
        }
    }
}
