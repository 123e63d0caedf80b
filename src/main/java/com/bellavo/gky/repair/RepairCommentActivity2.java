/*
 * Collects three star ratings, a yes/no choice, a text comment and at least one photo for a repair
 * order, uploads the photos and then submits the evaluation. Photo selection, the upload state and
 * the image ids come from UpLoadingImgActivity. The evaluation itself is posted by
 * repairSubmitEvaluate through startSend, an override of the parent's method. When opened with
 * from equal to Inspectors, the fee section is hidden and the back key is blocked. In that mode
 * success also sets RESULT_OK and sends event 71 instead of 69.
 */
package com.bellavo.gky.repair;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.RatingBarView;
import com.priledor.photoalbum.Bimp;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.StaticGridView;
import com.bellavo.gky.R;

/** 宿舍维修评价 */
public class RepairCommentActivity2 extends UpLoadingImgActivity {
	private LinearLayout mLlFee;
	private RatingBarView mRBVQuality, mRBVTimeliness, mRBVAttitude;
	private EditText mEtRepairComment;
	private LinearLayout mLlYes, mLlNo;
	private ImageView mIvYes, mIvNo;
	private Button mBtnSubmit;
	private TextView mTvCostDetail;
	/**
	 * Set in init from the from extra; onCreate reads it only after init has run.
	 */
	private boolean mFromInspectors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_comment2);
		setTitleText(R.string.repair_comment);
		init();
		setListener();
		initStaticGridView();
		// Relies on init having set mFromInspectors; in that mode the photo dialog is prepared
		// with isShowAlbum(false).
		if (mFromInspectors) {
			initPhotoAlbumDialog();
			mPhotoAlbumDialog.isShowAlbum(false);
		}
	}

	private void init() {
		mLlFee = (LinearLayout) findViewById(R.id.ll_fee);
		mRBVQuality = (RatingBarView) findViewById(R.id.rbv_quality);
		mRBVTimeliness = (RatingBarView) findViewById(R.id.rbv_Timeliness);
		mRBVAttitude = (RatingBarView) findViewById(R.id.rbv_attitude);
		mEtRepairComment = (EditText) findViewById(R.id.et_repair_comment);
		mLlYes = (LinearLayout) findViewById(R.id.ll_yes);
		mIvYes = (ImageView) findViewById(R.id.iv_yes);
		mLlNo = (LinearLayout) findViewById(R.id.ll_no);
		mIvNo = (ImageView) findViewById(R.id.iv_no);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mTvCostDetail = (TextView) findViewById(R.id.tv_cost_detail);
		// Yes is preselected, so submitting without touching the choice sends 2.
		mIvYes.setSelected(true);

		mGridView = (StaticGridView) this.findViewById(R.id.gv_pics);
		// Photos upload with this resource type; the grid allows at most 3 images in 3 columns.
		mUploadingResourceType = "56";
		mAdapter = new GridAdapter(mContext);
		mAdapter.setImgMaxSize(3);
		mAdapter.setColums(3);
		mAdapter.update();
		// All three ratings start at 5 stars, so submit's zero check passes unless a rating is
		// changed to 0.
		mRBVQuality.setStar(5, false);
		mRBVQuality.setInitStartCount(5);
		mRBVTimeliness.setStar(5, false);
		mRBVTimeliness.setInitStartCount(5);
		mRBVAttitude.setStar(5, false);
		mRBVAttitude.setInitStartCount(5);
		initStaticGridView();
		if (getIntent() != null) {
			if (getIntent().hasExtra("moneyRemark")) {
				mTvCostDetail.setText("费用项目：" + getIntent().getStringExtra("moneyRemark"));
			}
			// The flag is assigned and tested in one step; a missing from extra leaves it false.
			if (mFromInspectors = TextUtils.equals(getIntent().getStringExtra("from"), "Inspectors")) {
				mLlFee.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onBackClick(View view) {
		// The title-bar back button goes through the same back-key handling.
		onBackPressed();
	}
	
	/**拦截返回按键，完成评价外禁止返回*/
	@Override
	public void onBackPressed() {
		if (mFromInspectors) {
			Toast.makeText(this, "请先评价", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	private void setListener() {
		mLlYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIvYes.setSelected(true);
				mIvNo.setSelected(false);
			}
		});
		mLlNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIvYes.setSelected(false);
				mIvNo.setSelected(true);
			}
		});
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String content = mEtRepairComment.getText().toString();
		int quality = mRBVQuality.getStarCount();
		int timeliness = mRBVTimeliness.getStarCount();
		int attitude = mRBVAttitude.getStarCount();
		// Any of the three ratings at 0 stops the submit.
		if (quality == 0 || timeliness == 0 || attitude == 0) {
			Toast.makeText(this, "请先评分", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Bimp.base64Arr is static shared state holding the chosen images; at least one image is
		// required.
		if (Bimp.base64Arr == null || Bimp.base64Arr.size() == 0) {
			Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog stays up across upload and submit; taskFinished removes it on a null result,
		// an Error, or evaluation success.
		showDialogCustom(1001);
		if(Bimp.base64Arr!=null&&Bimp.base64Arr.size()>0){
			startUpload();
		}else{
			startSend();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isLocalData) {
		super.taskFinished(taskType, data, isLocalData);
		if (data == null) {
			removeDialogCustom();
			return;
		}
		if (data instanceof Error) {
			removeDialogCustom();
			// Only a failed photo upload offers a retry: cancel clears the uploaded paths and
			// resets the index to 0, while retry steps the index back one and restarts the upload.
			if (taskType ==TaskType.TaskOrMethod_UserUploadPhoto) {
				new AlertDialog.Builder(mContext).setMessage(R.string.publish_pic_fail)
						.setNegativeButton(R.string.cancel, (d, which) -> {
							mUpLoadPathList.clear();
							mUploadIndex = 0;
						}).setPositiveButton(R.string.retry, (d, which) -> {
							showDialogCustom(1001);
							mUploadIndex--;
							startUpload();
						}).show();
			} else {
				// Other failures, including a failed evaluation, also reset upload progress, so
				// the next submit starts from the first image.
				mUpLoadPathList.clear();
				mUploadIndex = 0;
				Toast.makeText(mContext, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Successful results for other tasks, such as photo uploads, get no handling here
			// beyond super.taskFinished.
			switch (taskType) {
			case TaskOrMethod_GKY_RepairSubmitEvaluate:
				removeDialogCustom();
				Toast.makeText(mContext, "评价成功", Toast.LENGTH_SHORT).show();
				if (mFromInspectors) {
					setResult(RESULT_OK);
					EventManager.getInstance().sendMessage(71);
				} else {
					EventManager.getInstance().sendMessage(69);
				}
				finish();
				break;
			}
		}
	}

	@Override
	public void startSend() {
		repairSubmitEvaluate();
	}

	/** 发布评价 */
	private void repairSubmitEvaluate() {
		int quality = (int) mRBVQuality.getStarCount();
		int timeliness = (int) mRBVTimeliness.getStarCount();
		int attitude = (int) mRBVAttitude.getStarCount();
		// Yes is sent as 2 and no as 1; the order id defaults to -1 if the extra is missing, and
		// the image ids come from getImgIds.
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GKY_RepairSubmitEvaluate,
				DataLoader.getInstance().getSubmitCommmentParams(
						getIntent().getLongExtra("orderId", -1L), quality,
						timeliness, attitude, mIvYes.isSelected() ? 2 : 1,
						mEtRepairComment.getText().toString(), getImgIds()), this);
	}
}
