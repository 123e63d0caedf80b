/*
 * Shows and submits an online application form built from server-supplied JSON, inside a
 * pull-to-refresh list whose header holds the form. setData must supply the JSON before onCreate,
 * which builds the header and the list. initViews turns each entry of the items array into an
 * input view whose id is its array index plus SpecialId, and onCommitClick walks the same array to
 * read those views back by id into the submit payload. Every network call goes through DataLoader
 * with this fragment as callback, and taskFinished rebuilds the form, shows results or records
 * uploaded image paths. mImgUrlMap and mImgSelectId tie the photo picker, the upload results and
 * the delete messages to the image view that opened the picker.
 */
package com.bellavo.gky.phaset.unioffices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PhotoAlbumDialog;
import com.priledor.PullToRefreshListView;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.FileUtils;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.model.CacheHandler;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.certificate.ExaminationListActivity;
import com.bellavo.gky.pay.PayWebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineTransactFragment extends BaseFragment {

	ContentAdapter mAdapter;

	/**
	 * Current form description; replaced by setData and by the GetCommonWork result, and edited in
	 * place by redo and by a successful cancel.
	 */
	JSONObject mDataObj;

	/**
	 * The items array of mDataObj; the position of each entry fixes the id of its input view, so
	 * build and commit must walk it in the same order.
	 */
	JSONArray mDataList;

	/**
	 * Offset added to an item's array index to form its view id, so the entry at index 3 gets id
	 * 1003.
	 */
	static final int SpecialId = 1000;

	/**
	 * Status set locally by redo; the form treats it like status 1 for the opinion view, and
	 * startCommit sends it as 1.
	 */
	static final int AuditStatus101 = 101;// 重新操作

	static final int SpecialFeesId = 1001;

	static final int SpecialFeesSingleId = 1002;

	/**
	 * Comma-joined ids of the chosen fee options, rebuilt on each commit; empty when no fee choice
	 * applies.
	 */
	String mCostItems = "";

	/**
	 * Amount sent as "cost"; it starts from the form's own cost and is replaced by the selected
	 * fee options when those apply.
	 */
	double mPayCost;

	/**
	 * Answers gathered for one submit; null between submits and created on the first
	 * addCommitItem.
	 */
	JSONArray mCommitItems;

	ViewGroup mHeaderView;

	/**
	 * Receives EventManager messages: 3 deletes checked images from the selected image view, 29
	 * dismisses the progress dialog and refreshes the list.
	 */
	Handler mHandler;

	/**
	 * Uploaded image paths for each image view, keyed by that view's id; these are the values that
	 * get submitted.
	 */
	HashMap<Integer, ArrayList<String>> mImgUrlMap = new HashMap<Integer, ArrayList<String>>();

	/**
	 * Id of the image view that last opened the picker; upload results and delete messages apply
	 * to this view.
	 */
	int mImgSelectId;

	/**
	 * Kept between launching the camera and onActivityResult, which reads the captured file from
	 * this path.
	 */
	String mCameraPath;

	/**
	 * Intent extra that, when it equals ExaminationListActivity.mType, lets unit applications be
	 * filled in and switches the payment resource type.
	 */
	private String mIsExam;

	/**
	 * Set before the last upload of a batch is started, so that taskFinished dismisses the
	 * progress dialog on an upload result that finds it set.
	 */
	boolean mIsImgUploadFinish = false;

	PullToRefreshListView mListView = null;

	/**
	 * Set only when a unit application is opened from the exam list; the bottom buttons are then
	 * disabled.
	 */
	boolean isUnit = false;// 是否是单位申请

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unioffices_onlinetransac_list);

		// initHeaderView dereferences mDataObj, so setData must have run before onCreate.
		Intent intent = mActivity.getIntent();
		UniOfficesActivity activity = (UniOfficesActivity) mActivity;
		mIsExam = intent.getStringExtra("type_center_pager");

		// The header must exist before initListView, which adds it to the list.
		initHeaderView();
		initListView();

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each message handled here is expected to carry an Object array in obj.
				Object[] objs = (Object[]) msg.obj;

				switch (msg.what) {
				case 3:
					// remove the images checked for deletion, highest index first
					try {
						// objs[0] maps each image position to whether it is checked for deletion.
						if (objs != null && objs[0] != null && objs[0] instanceof HashMap) {
							HashMap<Integer, Boolean> map = (HashMap<Integer, Boolean>) objs[0];
							if (map == null || map.size() == 0) {
								return;
							}
							ArrayList<Integer> list = new ArrayList<Integer>();
							for (Integer i : map.keySet()) {
								if (map.get(i)) {
									list.add(i);
								}
							}
							// Reversing the collected keys makes removal run from the highest
							// index when they come out ascending, so earlier removals don't shift
							// later ones: checked {1,3} on [a,b,c,d] removes 3, then 1, leaving
							// [a,c].
							Collections.reverse(list);
							for (Integer i : list) {
								// The int cast selects remove(int index) rather than
								// remove(Object), which would look for an Integer among the path
								// strings.
								mImgUrlMap.get(mImgSelectId).remove((int) i);
							}

							ImageUploadView imgView = (ImageUploadView) mHeaderView.findViewById(mImgSelectId);
							imgView.setImgUrlList(mImgUrlMap.get(mImgSelectId));
							imgView.updateAdapter();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 29:
					try {
						removeDialogCustom();
						if (mListView != null) {
							// Starting a refresh fires onRefresh, which reloads the form from the
							// server.
							mListView.startRefresh();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}

		};

		// Registered here and removed in onDestroy, so messages stop once the fragment is gone.
		EventManager.getInstance().setHandlerListenner(mHandler);
	}

	private void initHeaderView() {
		mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.fragment_unioffices_onlinetransac, null);

		// A missing "way" counts as offline: the offlineMes text replaces the form and the bottom
		// bar.
		if (mDataObj.optBoolean("way", false)) {

			// A missing isUnit defaults to 1, so only an explicit 0 marks a unit application.
			if (mDataObj.optInt("isUnit", 1) == 0) {

				// A unit application opened from anywhere but the exam list shows the unit notice
				// instead of the form.
				if (Utils.isTextEmptyNull(mIsExam) || !mIsExam.equalsIgnoreCase(ExaminationListActivity.mType)) {
					mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.VISIBLE);
					((TextView) mMainLayout.findViewById(R.id.tv_ungoing)).setText(R.string.unioffices_isunit);

					mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.GONE);
					mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.GONE);

					mMainLayout.findViewById(R.id.line_bottom).setVisibility(View.GONE);
				} else {
					mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.GONE);
					mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.VISIBLE);
					mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.VISIBLE);
					// A unit form opened from the exam list is shown, but initViews disables its
					// bottom buttons.
					isUnit = true;
					initViews();
				}

			} else {
				mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.VISIBLE);
				mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.VISIBLE);

				initViews();
			}

		} else {
			mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.VISIBLE);
			((TextView) mMainLayout.findViewById(R.id.tv_ungoing)).setText(mDataObj.optString("offlineMes"));

			mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.GONE);

			mMainLayout.findViewById(R.id.line_bottom).setVisibility(View.GONE);
		}

		// Returning true consumes every touch, so while the notice is visible no taps reach the
		// views beneath it.
		mMainLayout.findViewById(R.id.tv_ungoing).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void initListView() {
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.listview);

		mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		mListView.addHeaderView(mHeaderView, null, true);

		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// A platform_id extra, when present, is sent as orderNum; otherwise the id extra
				// identifies the record.
				if (mActivity.getIntent() != null && !Utils.isTextEmpty(mActivity.getIntent().getStringExtra("platform_id"))) {
					params.put("orderNum", mActivity.getIntent().getStringExtra("platform_id"));
				} else {
					params.put("id", mActivity.getIntent().getStringExtra("id"));
				}
				// The result arrives in taskFinished as TaskOrMethod_CommonWorkGetCommonWork,
				// which rebuilds the form.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWork, params, OnLineTransactFragment.this);
			}
		});

		mListView.setAdapter(mAdapter = new ContentAdapter());
		mListView.setRemoreable(false);
	}

	public void setData(JSONObject dataObj) {
		mDataObj = dataObj;

		// Leaves mDataList unchanged when the object has no items, so an earlier list stays in
		// use.
		if (mDataObj != null && mDataObj.has("items")) {
			mDataList = mDataObj.optJSONArray("items");
		}

	}

	private void initViews() {
		// Clearing both containers first lets this run again after refresh, submit, cancel or redo
		// without duplicating views.
		if (mDataList == null)
			return;
		((LinearLayout) mHeaderView.findViewById(R.id.group_content)).removeAllViews();
		((LinearLayout) mMainLayout.findViewById(R.id.group_content_bottom)).removeAllViews();

		for (int i = 0; i < mDataList.length(); i++) {
			JSONObject obj = mDataList.optJSONObject(i);
			// Skipped entries still use up their index, so the ids stay aligned with mDataList
			// positions, which onCommitClick relies on.
			if (obj == null || (!obj.has("type") && !obj.has("questionType")))
				continue;

			int questionType = obj.optInt("questionType", 0);

			// A nonzero questionType takes precedence over type.
			if (questionType != 0) {
				switch (questionType) {
				case 9:
					// Gets no id; onCommitClick reads the stored avatar value rather than this
					// view.
					final UserAvatarView userAvatarView = new UserAvatarView(mActivity);
					userAvatarView.setData(mActivity, obj);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(userAvatarView);
					break;

				default:
					QuestionTypeView single = new QuestionTypeView(mActivity);
					single.setId(i + SpecialId);
					single.setData(mActivity, obj);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(single);
					break;
				}
			} else {
				final int type = obj.optInt("type", 0);
				switch (type) {
				case 0: // 单选
					SingleSelectView single = new SingleSelectView(mActivity);
					single.setId(i + SpecialId);
					single.setData(mActivity, obj);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(single);
					break;

				case 1: // 多选
					MultiSelectView multi = new MultiSelectView(mActivity);
					multi.setId(i + SpecialId);
					multi.setData(mActivity, obj);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(multi);
					break;

				case 2: // 文本框
					TransactEdtTextView edt = new TransactEdtTextView(mActivity);
					edt.setId(i + SpecialId);
					// A row of 1 selects the three-argument setData.
					if (obj.optInt("row") == 1) {
						edt.setData(mActivity, obj, true);
					} else {
						edt.setData(mActivity, obj);
					}
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(edt);
					break;

				case 3: // 下拉框
					SpinnerView spinn = new SpinnerView(mActivity);
					spinn.setId(i + SpecialId);
					spinn.setData(mActivity, obj);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(spinn);
					break;

				case 4: // 图片框
					final ImageUploadView imgView = new ImageUploadView(mActivity);
					imgView.setId(i + SpecialId);
					// The audit status is passed in before setData.
					imgView.setAuditStatus(mDataObj.optInt("auditStatus"));
					imgView.setData(mActivity, obj);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(imgView);

					// The selected id is recorded first, so the shared picker dialog and later
					// uploads target this view.
					imgView.setOnShowListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mImgSelectId = imgView.getId();
							if (v != null) {
								showImgDialog();
							}

						}
					});

					// Resetting the list keeps stale paths from a previous build out of this
					// view's entry.
					if (mImgUrlMap.containsKey(imgView.getId())) {
						mImgUrlMap.get(imgView.getId()).clear();
					} else {
						mImgUrlMap.put(imgView.getId(), new ArrayList<String>());
					}

					String paths = obj.optString("result");
					if (!Utils.isTextEmpty(paths)) {
						// "a.jpg,b.jpg" gives two entries and "a.jpg" gives one; an empty result
						// leaves the list empty and the adapter untouched.
						if (paths.contains(",")) {
							String[] arr = paths.split(",");
							for (String str : arr) {
								mImgUrlMap.get(imgView.getId()).add(str);
							}
						} else {
							mImgUrlMap.get(imgView.getId()).add(paths);
						}

						imgView.setImgUrlList(mImgUrlMap.get(imgView.getId()));
						imgView.updateAdapter();
					}
					break;

				default:
					break;
				}
			}

		}

		// Fee options appear only when isfree is 2 and moreCost exists; moreCostType picks single
		// or multiple choice.
		if (mDataObj.optInt("isfree", 0) == 2 && mDataObj.has("moreCost")) {

			switch (mDataObj.optInt("moreCostType", 0)) {
			case 1:// 费用单选
				SingleFeesView singleView = new SingleFeesView(mActivity);
				// Fixed ids 2002 and 2001 are how onCommitClick finds these fee views again.
				singleView.setId(2002);
				singleView.setData(mActivity, mDataObj);
				((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(singleView);
				break;

			case 2:// 费用多选
				MultiFeesView multiView = new MultiFeesView(mActivity);
				multiView.setId(2001);
				multiView.setData(mActivity, mDataObj);
				((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(multiView);
				break;

			default:
				break;
			}

		}

		int auditStatus = mDataObj.optInt("auditStatus");
		// The review opinion is shown for status 1 and for the local redo status 101.
		if (auditStatus == 1 || auditStatus == AuditStatus101) {
			OpinionView opinion = new OpinionView(mActivity);
			opinion.setData(mActivity, mDataObj);
			((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(opinion);
		}

		final TransactBottomBtnView bottomView = new TransactBottomBtnView(mActivity);
		// A missing auditStatus is passed as 5.
		bottomView.setData(mActivity, mDataObj.optInt("auditStatus", 5), mDataObj, isUnit);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Utils.dipToPixels(mActivity, 5);
		lp.topMargin = Utils.dipToPixels(mActivity, 5);
		lp.leftMargin = Utils.dipToPixels(mActivity, 10);
		lp.rightMargin = Utils.dipToPixels(mActivity, 10);
		((LinearLayout) mMainLayout.findViewById(R.id.group_content_bottom)).addView(bottomView, lp);

		bottomView.setBtnListener(new TransactBottomBtnView.OnBtnListener() {

			@Override
			public void onClick(int whichOne, final View v) {
				// The clicked button stays disabled for 350 ms so a double tap cannot send the
				// same request twice.
				v.setEnabled(false);
				switch (whichOne) {
				// Button indexes: 0 commit, 1 cancel, 2 pay, 3 redo.
				case 0:
					onCommitClick();
					break;

				case 1:
					onCancleClick();
					break;

				case 2:
					onPayClick();
					break;

				case 3:
					onRedoClick();
					break;

				default:
					break;
				}

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 350);
			}
		});

		if (isUnit) {
			// Every child of the bottom button group is disabled, so a unit application can't be
			// acted on here.
			int count = bottomView.mGroupView.getChildCount();
			for (int i = 0; i < count; i++) {
				bottomView.mGroupView.getChildAt(i).setEnabled(false);
			}
		}

		// A missing commonStatus defaults to 1, which covers the form.
		int liveStatus = mDataObj.optInt("commonStatus", 1);
		switch (liveStatus) {
		case 1:
		case 3:
			// The empty click listener makes the cover swallow taps, leaving the form read-only.
			mHeaderView.findViewById(R.id.view_cover).setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			break;

		case 2:
			int status = mDataObj.optInt("auditStatus");
			// With commonStatus 2 the form stays editable only for audit status 4, 5 or 101.
			if (status == 4 || status == 5 || status == AuditStatus101) {
				mHeaderView.findViewById(R.id.view_cover).setVisibility(View.GONE);
			} else {
				mHeaderView.findViewById(R.id.view_cover).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}
			break;

		default:
			break;
		}

	}

	public void onCommitClick() {
		((UniOfficesActivity) mActivity).isRefresh = true;
		if (mDataList == null)
			return;
		for (int i = 0; i < mDataList.length(); i++) {

			JSONObject obj = mDataList.optJSONObject(i);
			// Same skip rule and index walk as initViews, so i + SpecialId finds the view built
			// for this entry.
			if (obj == null || (!obj.has("type") && !obj.has("questionType")))
				continue;

			int questionType = obj.optInt("questionType", 0);

			if (questionType != 0) {
				switch (questionType) {
				case 9:
					// The avatar value comes from the stored user info key "gktx", not from a
					// view; a required but empty value stops the commit.
					if (obj.optBoolean("isRequired", false) && Utils.isTextEmpty(DataLoader.getInstance().getUsetInfoKey("gktx"))) {
						// On any failed required check the partly built answers are discarded, a
						// message is shown and nothing is sent.
						resetCommitItems();
						String msg = mActivity.getResources().getString(R.string.unioffices_touxiang_notify);
						new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
						return;
					} else {
						addCommitItem(obj.optString("id"), DataLoader.getInstance().getUsetInfoKey("gktx"));
					}
					break;

				default:
					final QuestionTypeView question = (QuestionTypeView) mHeaderView.findViewById(i + SpecialId);
					addCommitItem(obj.optString("id"), question.getValue());
					break;
				}
			} else {
				final int type = obj.optInt("type", 0);

				switch (type) {
				case 0:
					SingleSelectView single = (SingleSelectView) mHeaderView.findViewById(i + SpecialId);
					String singleChecks = single.getCheckId();
					// An empty id or "-1" counts as nothing selected.
					if (obj.optBoolean("isRequired", false) && (Utils.isTextEmpty(singleChecks) || singleChecks.equalsIgnoreCase("-1"))) {
						resetCommitItems();
						String msg = String.format(mActivity.getResources().getString(R.string.unioffices_multi_notify), obj.optString("name"));
						new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
						return;
					} else {
						addCommitItem(obj.optString("id"), single.getCheckId());
					}

					break;

				case 1:
					MultiSelectView multi = (MultiSelectView) mHeaderView.findViewById(i + SpecialId);
					HashMap<Integer, String> map = multi.getSelectMap();
					if (obj.optBoolean("isRequired", false) && (map == null || map.size() == 0)) {
						resetCommitItems();
						String msg = String.format(mActivity.getResources().getString(R.string.unioffices_multi_notify), obj.optString("name"));
						new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
						return;
					} else if (map != null && map.size() > 0) {
						String realValues = "";
						Set<Integer> keys = map.keySet();
						for (Integer key : keys) {
							realValues += key + ",";
						}

						if (!Utils.isTextEmpty(realValues) && realValues.endsWith(",")) {
							realValues = realValues.substring(0, realValues.length() - 1);
						}
						addCommitItem(obj.optString("id"), realValues);
					}
					break;

				case 2:
					TransactEdtTextView edt = (TransactEdtTextView) mHeaderView.findViewById(i + SpecialId);
					String strSub = edt.getText();

					// Optional empty text is left out of the payload, while required empty text
					// stops the commit.
					if (!obj.optBoolean("isRequired", false)) {
						if (!Utils.isTextEmpty(strSub)) {
							addCommitItem(obj.optString("id"), edt.getText());
						}
					} else {
						if (Utils.isTextEmpty(strSub)) {
							resetCommitItems();
							String msg = String.format(mActivity.getResources().getString(R.string.unioffices_edt_notify), obj.optString("name"));
							new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
							return;
						} else {
							addCommitItem(obj.optString("id"), edt.getText());
						}
					}
					break;

				case 3:
					SpinnerView spinn = (SpinnerView) mHeaderView.findViewById(i + SpecialId);
					// The spinner's selection is always sent, with no required check.
					addCommitItem(obj.optString("id"), spinn.getSelectId());
					break;

				case 4:
					String strImg = "";
					if (obj.optBoolean("isRequired", false)) {
						// Required image fields are checked against mImgUrlMap, which holds only
						// uploaded paths, not the view.
						if (mImgUrlMap.get(i + SpecialId) == null || mImgUrlMap.get(i + SpecialId).size() == 0) {
							resetCommitItems();
							String msg = String.format(mActivity.getResources().getString(R.string.unioffices_image_notify), obj.optString("name"));
							new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
							return;
						}
					}

					if (mImgUrlMap.get(i + SpecialId) == null || mImgUrlMap.get(i + SpecialId).size() == 0) {
						break;
					}
					// Joins the paths with commas, the inverse of the split in initViews.
					for (String str : mImgUrlMap.get(i + SpecialId)) {
						strImg += str + ",";
					}
					if (!Utils.isTextEmpty(strImg) && strImg.endsWith(",")) {
						strImg = strImg.substring(0, strImg.length() - 1);
					}
					if (!Utils.isTextEmpty(strImg)) {
						addCommitItem(obj.optString("id"), strImg);
					}
					break;

				default:
					break;
				}
			}
		}

		// Without fee options the form's own cost is sent and mCostItems stays empty.
		mPayCost = mDataObj.optDouble("cost", 0);
		mCostItems = "";
		if (mDataObj.optInt("isfree", 0) == 2 && mDataObj.has("moreCost")) {

			switch (mDataObj.optInt("moreCostType", 0)) {
			case 1:// 费用单选
				SingleFeesView singleView = (SingleFeesView) mHeaderView.findViewById(2002);
				String singleChecks = singleView.getCheckId();
				if (Utils.isTextEmpty(singleChecks) || singleChecks.equalsIgnoreCase("-1")) {
					resetCommitItems();
					String msg = String.format(mActivity.getResources().getString(R.string.unioffices_multi_notify), mDataObj.optString("moreCostTitle"));
					new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
					return;
				} else {
					// A single fee choice replaces the base cost with that option's cost.
					mPayCost = 0;
					mCostItems = singleView.getCheckId();
					mPayCost += singleView.getCheckCost();
				}
				break;

			case 2:// 费用多选
				MultiFeesView multiView = (MultiFeesView) mHeaderView.findViewById(2001);
				HashMap<Integer, Double> map = multiView.getSelectMap();
				if (map == null || map.size() == 0) {
					resetCommitItems();
					String msg = String.format(mActivity.getResources().getString(R.string.unioffices_multi_notify), mDataObj.optString("moreCostTitle"));
					new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
					return;
				} else {
					mPayCost = 0;
					// Ids and costs are summed over the chosen options: {3: 20.0, 7: 15.5} gives
					// "3,7" in key-set order and 35.5.
					for (Integer key : map.keySet()) {
						mCostItems += key.intValue() + ",";
						mPayCost += map.get(key).doubleValue();
					}
					if (!Utils.isTextEmpty(mCostItems) && mCostItems.endsWith(",")) {
						mCostItems = mCostItems.substring(0, mCostItems.length() - 1);
					}
				}
				break;

			default:
				break;
			}

		}

		// Reached only when every required check passed.
		startCommit();

	}

	private JSONArray getCommitItems() {
		// Created lazily, so each commit starts from an empty array after resetCommitItems.
		if (null == mCommitItems) {
			mCommitItems = new JSONArray();
		}
		return mCommitItems;
	}

	private void resetCommitItems() {
		if (mCommitItems != null) {
			mCommitItems = null;
		}
	}

	/**
	 * Errors from building the item are printed and the item is skipped; the commit goes on.
	 */
	private void addCommitItem(String questionId, String value) {
		try {
			JSONObject item = new JSONObject();
			item.put("id", questionId);
			item.put("value", value);
			getCommitItems().put(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startCommit() {
		showDialogCustom();

		try {

			// A missing auditStatus is sent as 5, and the local redo status 101 is sent as 1.
			int auditSatus = mDataObj.optInt("auditStatus", 5);
			if (auditSatus == AuditStatus101) {
				auditSatus = 1;
			}

			JSONObject obj = new JSONObject();
			obj.put("id", mActivity.getIntent().getStringExtra("id"));
			obj.put("auditStatus", auditSatus);
			obj.put("costItems", mCostItems);
			obj.put("cost", mPayCost);

			// The whole payload is serialized and sent as one string under "items".
			obj.putOpt("items", getCommitItems());

			HashMap<String, Object> paramsStart = new HashMap<String, Object>();
			paramsStart.put("items", obj.toString());

			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkSubmitCommonWork, paramsStart, OnLineTransactFragment.this);
		} catch (Exception e) {
			e.printStackTrace();
			// If building the payload throws, the dialog is closed and the answers are dropped so
			// the next commit starts clean.
			removeDialogCustom();
			resetCommitItems();
		}
	}

	private void onCancleClick() {
		((UniOfficesActivity) mActivity).isRefresh = true;
		showDialogCustom();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", mActivity.getIntent().getStringExtra("id"));

		// Success and failure are handled in taskFinished; a failure shows a non-cancelable dialog
		// that refreshes the list.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkCancelCommonWork, params, this);
	}

	private void onRedoClick() {
		((UniOfficesActivity) mActivity).isRefresh = true;
		if (mDataObj != null) {
			try {
				// Only the local copy changes and no request is sent; rebuilding with 101 shows
				// the opinion view and, for commonStatus 2, removes the cover.
				mDataObj.put("auditStatus", AuditStatus101);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initViews();
		}
	}

	/**
	 * Kept as a field because taskFinished passes it to the payment page after the order is saved.
	 */
	private String mServerType;

	private void onPayClick() {
		((UniOfficesActivity) mActivity).isRefresh = true;
		mServerType = "19";
		// Orders opened from the exam list use resource type "32" instead of "19".
		if (!Utils.isTextEmptyNull(mIsExam) && mIsExam.equalsIgnoreCase(ExaminationListActivity.mType)) {
			mServerType = "32";
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("resourceType", mServerType);
		params.put("resourceId", mActivity.getIntent().getStringExtra("id"));

		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveServerOrder, params, this);
	}

	PhotoAlbumDialog mPhotoAlbumDialog;

	private void showImgDialog() {

		// The dialog and its listener are created once; the listener reads mImgSelectId at click
		// time, so it serves whichever image view opened it.
		if (mPhotoAlbumDialog == null) {
			mPhotoAlbumDialog = new PhotoAlbumDialog(mActivity);

			mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {

				@Override
				public void onItemClick(int position) {
					// cleanBimp resets imgMaxSize to 9, so the limit of 6 must be set after it.
					cleanBimp();
					Bimp.imgMaxSize = 6;

					((CreatESchoolApp) mActivity.getApplication()).tybsImgSize = mImgUrlMap.get(mImgSelectId).size();

					// A view already holding 6 images shows a toast and opens neither camera nor
					// album.
					if (mImgUrlMap.get(mImgSelectId).size() == Bimp.imgMaxSize) {
						Toast.makeText(mActivity, String.format(mActivity.getResources().getString(R.string.photoalbum_most_pic), "" + Bimp.imgMaxSize),
								Toast.LENGTH_SHORT).show();
						return;
					}

					switch (position) {
					case R.id.dialog_item1:

						File cameraPath = CacheHandler.getCameraImgPath(mActivity);
						// Saved for onActivityResult, which reads the photo from this path.
						mCameraPath = cameraPath.getAbsolutePath();

						Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						Uri cameraUri = Utils.getMediaUriFromPath(mActivity, mCameraPath);
						intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
						intentPhoto.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						// Request codes 10011 (camera) and 10010 (album) select the branch in
						// onActivityResult.
						startActivityForResult(intentPhoto, 10011);
						break;

					case R.id.dialog_item2:
						Intent albumIntent = new Intent(mActivity, PhotoAlbumActivity.class);
						startActivityForResult(albumIntent, 10010);
						break;

					case R.id.dialog_item3:
						mPhotoAlbumDialog.cancel();
						break;

					default:
						break;
					}
				}
			});
		}

		mPhotoAlbumDialog.show();
	}

	// uploads one base64-encoded image
	private void startUpload(String base64) {
		HashMap<String, Object> paramsUpload = new HashMap<String, Object>();
		paramsUpload.put("imgStr", base64);
		// Uploads always use resource type "19"; the returned path is added to the selected view
		// in taskFinished.
		paramsUpload.put("resourceType", "19");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, paramsUpload, OnLineTransactFragment.this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK goes on; a cancelled or failed pick returns here.
		if (resultCode != Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
			return;
		switch (requestCode) {
		case 10011:
			showDialogCustom();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Set before the upload so that its result closes the progress dialog.
					mIsImgUploadFinish = true;
					try {
						Bimp.revitionImageSize(mCameraPath, true);
						// Uses the first base64 entry after revitionImageSize has processed the
						// camera file.
						startUpload(Bimp.base64Arr.get(0));
					} catch (Exception e) {
						e.printStackTrace();
						mIsImgUploadFinish = false;
						// A failure clears the flag and closes the dialog, since no upload result
						// will arrive.
						removeDialogCustom();
					}
					// Clearing Bimp afterwards keeps this capture out of the next pick.
					cleanBimp();
				}
			}, 200);

			break;

		case 10010:

			showDialogCustom();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					int i = 0;
					try {
						// Starts one upload per picked path, each taking the last base64 entry
						// after revitionImageSize processes that path.
						for (String path : Bimp.drr) {
							i++;
							// The flag is set only before the last upload of the batch is started.
							if (i == Bimp.drr.size()) {
								mIsImgUploadFinish = true;
							}
							Bimp.revitionImageSize(path, false);

							startUpload(Bimp.base64Arr.get(Bimp.base64Arr.size() - 1));
						}
					} catch (Exception e) {
						e.printStackTrace();
						mIsImgUploadFinish = false;
						removeDialogCustom();
					}
					cleanBimp();
				}
			}, 300);

			break;

		default:
			break;
		}
	}

	private void cleanBimp() {
		// Bimp's lists are static, so anything left here would carry over into the next pick.
		if (Bimp.drr.size() != 0) {
			Bimp.drr.clear();
			Bimp.drr = new ArrayList<String>();
		}

		if (Bimp.bmp.size() != 0) {
			Bimp.bmp.clear();
			Bimp.bmp = new ArrayList<>();
		}

		if (Bimp.base64Arr.size() != 0) {
			Bimp.base64Arr.clear();
			Bimp.base64Arr = new ArrayList<String>();
		}

		Bimp.max = 0;
		Bimp.imgMaxSize = 9;
		// Also deletes the directory managed by FileUtils.
		FileUtils.deleteDir();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the static picker state and the EventManager registration when the fragment
		// goes away.
		cleanBimp();
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSucceed) {
		super.taskFinished(type, result, isSucceed);

		// Any result ends a submit attempt, so the gathered answers are dropped here.
		resetCommitItems();

		if (mListView != null) {
			// Ends the pull-to-refresh indicator whichever task finished.
			mListView.complete();
		}

		if (result == null) {
			removeDialogCustom();
			return;
		}

		if (result instanceof Error) {
			removeDialogCustom();
			try {
				// Cancel errors get a non-cancelable dialog whose confirm button reloads the form;
				// other errors only show a toast.
				if (type == TaskType.TaskOrMethod_CommonWorkCancelCommonWork) {
					new AlertDialog.Builder(mActivity).setCancelable(false).setMessage(((Error) result).getMessage()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mListView.startRefresh();
						}
					}).show();
				} else {
					Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		switch (type) {

		case TaskOrMethod_CommonWorkGetCommonWork:
			removeDialogCustom();
			if (result instanceof JSONObject) {
				JSONObject sut = (JSONObject) result;
				if (sut.has("item")) {
					// Keeps the old mDataObj when the response has no item, then rebuilds from it.
					mDataObj = sut.optJSONObject("item");
				}
			}
			setData(mDataObj);
			initViews();
			break;

		case TaskOrMethod_CommonWorkCancelCommonWork:
			// 撤销
			removeDialogCustom();

			try {
				AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setMessage(R.string.unioffices_auditStatus_7).setPositiveButton(R.string.confirm, null).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mDataObj != null) {
				try {
					// A successful cancel sets the local status to 5 and rebuilds, without
					// reloading from the server.
					mDataObj.put("auditStatus", 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
				initViews();
			}
			break;

		case TaskOrMethod_CommonWorkSubmitCommonWork:
			removeDialogCustom();
			if (result instanceof JSONObject) {
				JSONObject sub = (JSONObject) result;
				JSONObject item = sub.optJSONObject("item");
				if (item != null) {
					// The form is rebuilt from the returned item when there is one; the success
					// dialog shows either way.
					setData(item);
					initViews();
				}

				try {
					AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setMessage(R.string.identify_commit_succeed).setPositiveButton(R.string.confirm, null)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case TaskOrMethod_UserUploadPhoto:
			// Only the upload that finds the flag set closes the progress dialog.
			if (mIsImgUploadFinish) {
				mIsImgUploadFinish = false;
				removeDialogCustom();
			}
			if (result instanceof JSONObject) {
				JSONObject objUpload = (JSONObject) result;
				if (objUpload.has("item")) {
					JSONObject val = objUpload.optJSONObject("item");
					// The returned path goes to the image view that opened the picker.
					mImgUrlMap.get(mImgSelectId).add(val.optString("path"));

					ImageUploadView imgView = (ImageUploadView) mHeaderView.findViewById(mImgSelectId);
					imgView.setImgUrlList(mImgUrlMap.get(mImgSelectId));
					imgView.updateAdapter();
				}
			}
			break;

		case TaskOrMethod_SaveServerOrder:
			removeDialogCustom();
			if (result instanceof JSONObject) {
				JSONObject order = (JSONObject) result;
				if (order.has("item")) {
					JSONObject val = order.optJSONObject("item");
					// Opens the payment page with the new order number and the resource type
					// chosen in onPayClick.
					PayWebActivity.startPayServer(mActivity, 5, val.optString("orderNum"), mServerType, "9");
				}
			}
			break;

		case TaskOrMethod_CommonGetPayUrl:
			Log.i("TAG", "payurl: " + result);
			JSONObject obj1 = (JSONObject) result;
			if (obj1.has("items")) {
				JSONObject gateWayobj = obj1.optJSONObject("items");

				// The gateway fields from items become request parameters, and payUrl is added as
				// the target url.
				HashMap<String, Object> paramsGet = DataLoader.getInstance().setGetWayTypeParams(gateWayobj.optString("sign"), gateWayobj.optString("request_xml"),
						gateWayobj.optString("pay_type"));

				paramsGet.put("url", gateWayobj.optString("payUrl"));

				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_GetPayHtml, paramsGet, OnLineTransactFragment.this);
			}
			break;

		case TaskOrMethod_GKY_GetPayHtml:
			Intent in = new Intent(mActivity, WebViewActivity.class);
			// The HTML result is handed over as a string extra, with isTybs set to true.
			in.putExtra("result", result.toString());
			in.putExtra("isTybs", true);
			startActivity(in);
			break;

		default:
			break;
		}

	}

}
