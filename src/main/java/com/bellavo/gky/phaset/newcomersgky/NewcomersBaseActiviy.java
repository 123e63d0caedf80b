/*
 * Base class for the newcomer step screens. onCreate loads the user info object and picks the
 * report-time key from the school code. It then parses the "item" intent extra into name, code,
 * isOpen and completeStatus for subclasses to use. It also offers an options picker popup that
 * writes the chosen text into a TextView and forwards the choice to a listener registered
 * beforehand.
 */
package com.bellavo.gky.phaset.newcomersgky;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.priledor.OptionsPickerPopuWindow;
import com.model.http.DataLoader;
import com.bellavo.gky.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewcomersBaseActiviy extends BaseActivity implements View.OnClickListener {
    protected JSONObject mUserInfoObj;
    protected String key = "report_time";
    protected OptionsPickerPopuWindow mOptionsPopup;
    protected OptionsSelectLister mOptionsSelectLister;
    protected String name;
    protected String code;
    protected JSONObject object;
    /**
     * Stays -1 when the extra cannot be parsed or has no completeStatus.
     */
    protected int status = -1;
    protected boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
        // A school code of "3" selects "z_report_time"; "2" and every other value keep
        // "report_time".
        if (xxdm.equalsIgnoreCase("2")) {
            key = "report_time";
        } else if (xxdm.equalsIgnoreCase("3")) {
            key = "z_report_time";
        } else {
            key = "report_time";
        }
        // If building the JSONObject throws, the exception is only printed and the fields keep
        // their defaults: name, code and object null, isOpen false, status -1.
        try {
            object = new JSONObject(getIntent().getStringExtra("item"));
            name = (object.optString("name"));
            isOpen = object.optBoolean("isOpen");
            code = object.optString("code");
            status = object.optInt("completeStatus", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示选择弹窗
     *
     * @param view
     * @param infoArray
     */
    public void showSeletePopuwindow(final TextView view, JSONArray infoArray, String ss) {
        mOptionsPopup = new OptionsPickerPopuWindow(this, infoArray, ss);
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPickerPopuWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int position, String text) {
                view.setText(text);
                // setOnOptionsSelectLister must have been called before a selection, since this
                // listener is otherwise null.
                mOptionsSelectLister.onSelectListee(position, text);
            }
        });
        mOptionsPopup.backgroundAlpha(0.5f);
        mOptionsPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    void setOnOptionsSelectLister(OptionsSelectLister optionsSelectLister) {
        mOptionsSelectLister = optionsSelectLister;
    }

    /**
     * Empty default; subclasses such as DormitorySelectActivity override it and call super first.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Receives the index and text of the option picked in showSeletePopuwindow.
     */
    interface OptionsSelectLister {
        void onSelectListee(int postion, String text);
    }

}
