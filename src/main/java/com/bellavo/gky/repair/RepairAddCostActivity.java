/*
 * Collects a description and a positive repair cost for the repair order whose id arrives in the
 * "id" intent extra, keeping the amount to at most two decimal places while the user types.
 * onSureClick checks the input and starts the submit request, and taskFinished returns RESULT_OK
 * and closes the screen on any non-null result that is not an Error.
 */
package com.bellavo.gky.repair;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

public class RepairAddCostActivity extends BaseActivity {

    private EditText etState, etCost;

    private static final int DECIMAL_DIGITS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_add_cost);
        setTitleText("添加维修费用");
        etState = (EditText) findViewById(R.id.et_add_cost_shuoming);
        etCost = (EditText) findViewById(R.id.et_add_cost_fee);
        initEvent();
    }

    private void initEvent() {
        etCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts off digits beyond two decimal places. For "12.345" the dot is at index 2
                // and 6 - 1 - 2 = 3 > 2, so the text becomes subSequence(0, 5), which is "12.34",
                // with the cursor at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > DECIMAL_DIGITS) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + DECIMAL_DIGITS + 1);
                        etCost.setText(s);
                        etCost.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0." and the cursor is placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    etCost.setText(s);
                    etCost.setSelection(2);
                }

                // A leading zero followed by anything except "." is cut back to "0", so "05"
                // becomes "0"; "0.5" passes because its second character is the dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        etCost.setText(s.subSequence(0, 1));
                        etCost.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    public void onSureClick(View v) {
        String cost = etCost.getText().toString();
        String state = etState.getText().toString();
        if (Utils.isTextEmptyNull(cost) || Utils.isTextEmptyNull(state)) {
            Toast.makeText(this, "不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        double cost_d = Double.parseDouble(cost);
        // Zero or negative amounts are rejected with a toast before any request is sent.
        if (cost_d <= 0) {
            Toast.makeText(this, "金额必须大于零", Toast.LENGTH_SHORT).show();
            return;
        }
        // The order id is read from the "id" string extra and parsed to a long for the request
        // parameters.
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_GKY_RepairSubmitMoney, DataLoader.getInstance().getRepairCostParams(
                        Long.parseLong(getIntent().getStringExtra("id")), state, cost_d), this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isCache) {
        // The base class handles the result first; the rest only runs for a non-null result.
        super.taskFinished(taskType, result, isCache);
        if (result == null)
            return;
        if (result instanceof Error) {
            Toast.makeText(this,
                    ((Error) result).getMessage(), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
