/*
 * Collects a star rating and review text for a group-buy order and submits them. The result of the
 * submit task decides whether the page closes with RESULT_OK.
 */
package com.bellavo.gky.store.groupbuy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.HashMap;

/**
 * 评价团购订单，提交成功后返回 RESULT_OK
 * <p>
 * 参数：orderId 团购订单id(long)
 */
public class GroupBuyPublishEvaluationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_publish_evaluation);
		setTitleText(R.string.groupbuying_evaluate);

		findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = ((EditText) findViewById(R.id.et_content)).getText().toString().trim();
				// Text that is empty after trimming is rejected with a hint toast, and nothing is
				// sent.
				if (content.length() == 0) {
					Toast.makeText(GroupBuyPublishEvaluationActivity.this, R.string.groupbuying_evaluate_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				// A missing orderId extra sends 0.
				params.put("orderId", getIntent().getLongExtra("orderId", 0));
				// The float rating is cast to int, which drops any fraction: 3.5 stars sends score
				// 3.
				params.put("score", (int) ((RatingBar) findViewById(R.id.rb_score)).getRating());
				params.put("content", content);
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingEvaluateOrders, params, GroupBuyPublishEvaluationActivity.this);
			}
		});
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		// A null or Error result keeps the page open with the typed text intact.
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Any other result for this task counts as success.
		if (taskType == TaskType.TaskOrMethod_GroupBuyingEvaluateOrders) {
			Toast.makeText(this, R.string.groupbuying_evaluate_success, Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
