/*
 * Collects a star rating and a text comment for a repair order and submits them. The screen closes
 * with RESULT_OK once the server returns anything but an Error.
 */
package com.bellavo.gky.repair;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.priledor.RatingBarView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

public class RepairCommentActivity extends BaseActivity {
	private EditText etContent;
	private RatingBarView ratingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_comment);
		setTitleText(getString(R.string.repair_comment));
		etContent = (EditText) findViewById(R.id.et_repair_comment);
		ratingBar = (RatingBarView) findViewById(R.id.ratingbar);
	}

	/** 提交评论 */
	public void submit(View v) {
		String content = etContent.getText().toString();
		// The rating is checked first, so an unrated form with no text reports the missing rating.
		float count = ratingBar.getStarCount();
		if (count == 0f) {
			Toast.makeText(this, "请先评分", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The order id is the intent's long extra orderId, -1 if absent; the float star count is
		// truncated to int.
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GKY_RepairSubmitEvaluate,
				DataLoader.getInstance().getSubmitCommmentParams(
						getIntent().getLongExtra("orderId", -1L),
						(int) count, content), this);

	}

	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isLocalData) {
		super.taskFinished(taskType, data, isLocalData);
		if (data == null) {
			return;
		}
		if (data instanceof Error) {
			Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Any non-null result that is not an Error, including a String or Exception, is
			// treated as success.
			setResult(RESULT_OK);
			finish();
		}
	}
}
