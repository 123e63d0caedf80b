/*
 * Shows one image-text item as a swipeable photo gallery with captions, comments, sharing and
 * image saving. onCreate requests the item by the intent's "id". taskFinished stores the returned
 * "item" in mDataObj, and setData uses it to fill the comment count, the bottom bar and mImgList,
 * which SamplePagerAdapter pages through. setData and page changes both call setPageIntroTag to
 * write the "n/total" caption. Comment count updates arrive from sending a comment and from a
 * handler registered with NewPhaseMessageManager, which onDestroy unregisters.
 */
package com.bellavo.gky.phaset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CommentSpecialView;
import com.priledor.SaveImgDialog;
import com.priledor.emoji.EmojiUtils;
import com.priledor.photoview.PhotoView;
import com.priledor.photoview.PhotoViewAttacher;
import com.model.CacheHandler;
import com.model.NewPhaseMessageManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.umeng.UMShareHandler;
import com.util.PageGuide;
import com.util.Utils;
import com.bellavo.gky.BaseShareActivity;
import com.bellavo.gky.ContactListActivity;
import com.bellavo.gky.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageTextActivity extends BaseShareActivity {
	PageGuide mPageGuide;
	ViewPager mViewPager;

	SamplePagerAdapter mSamplePagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagetext);

		getNavibar().setVisibility(View.GONE);
		initViewPager();

		// taskFinished removes the dialog opened here before it inspects any result, so failed
		// requests close it too.
		showDialogCustom(1001);
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// The same "id" extra is later reused as the resource id for comments, sharing, contacts
		// and the comment list.
		paramsMap.put("informationId", getIntent().getStringExtra("id"));

		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_InformationGetInformation, paramsMap,
				this);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager_photoview);
		mViewPager.setPageMargin(Utils.dipToPixels(this, 5));
		mViewPager.setAdapter(mSamplePagerAdapter = new SamplePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Pages can change before the item request returns, while mImgList is still null.
				if (mImgList == null || mImgList.length() == 0) {
					return;
				}

				JSONObject obj = mImgList.optJSONObject(index);
				if (obj == null) {
					return;
				}
				setPageIntroTag(index, obj.optString("intro"));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The handler is created on the UI thread, so handleMessage runs there. A message with
		// what 2 is expected to carry an Object[] whose first element is the new Integer comment
		// count.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Object[] obj = (Object[]) msg.obj;
				if (obj == null || obj.length == 0) {
					return;
				}

				switch (msg.what) {
				case 2: // comment count changed
					// The count is written into mDataObj so that setCommentNum and the
					// comment-list intent both read the updated value.
					int discussionNum = (Integer) obj[0];
					if (mDataObj != null)
						try {
							mDataObj.put("discussionNum", discussionNum);
						} catch (Exception e) {
							e.printStackTrace();
						}
					setCommentNum();
					break;
				}
			}
		};

		// Registered here and removed in onDestroy, so the manager stops delivering count changes
		// once the activity is gone.
		NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler);
	}

	Handler mHandler;
	private void setData() {
		if (mDataObj == null) {
			return;
		}

		// A missing discussionNum counts as 0, which hides the label.
		int comCout = mDataObj.optInt("discussionNum", 0);
		// Zero hides the count label. setCommentNum later updates both the text and the visibility
		// from the stored count.
		if (comCout == 0) {
			findViewById(R.id.tv_comment_count).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_comment_count).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_comment_count)).setText(comCout
					+ "");
		}

		// Here a missing allowComment key counts as false, which hides the bottom comment bar.
		if (!mDataObj.optBoolean("allowComment", false)) {
			findViewById(R.id.group_bottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.group_bottom).setVisibility(View.VISIBLE);
		}

		// notifyDataSetChanged makes getCount re-read the new array. If there is no first image
		// object, setData returns early, so mCommentSpecialView stays null; onGlobalChange and
		// taskFinished check for that.
		mImgList = mDataObj.optJSONArray("images");
		if (mSamplePagerAdapter != null)
			mSamplePagerAdapter.notifyDataSetChanged();
		JSONObject obj = mImgList == null ? null : mImgList.optJSONObject(0);
		if (obj == null) {
			return;
		}
		setPageIntroTag(0, obj.optString("intro"));
		mViewPager.setCurrentItem(0);

		mCommentSpecialView = (CommentSpecialView) findViewById(R.id.view_comment_special);
		// Unlike the check above, a missing allowComment key keeps these groups visible; only an
		// explicit false hides them.
		if (mDataObj != null && mDataObj.has("allowComment")
				&& !mDataObj.optBoolean("allowComment")) {
			findViewById(R.id.group_comment_default).setVisibility(View.GONE);
			findViewById(R.id.group_comment_num).setVisibility(View.GONE);
		} else {
			findViewById(R.id.group_comment_default).setVisibility(
					View.VISIBLE);
			findViewById(R.id.group_comment_num).setVisibility(
					View.VISIBLE);
		}

		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCommentSpecialView != null) {
					mCommentSpecialView.requestFouce();
				}
			}
		});
		mCommentSpecialView.setOnSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendClick(v);
			}
		});
	}

	private CommentSpecialView mCommentSpecialView;
	public void onSendClick(View v) {
		// Checks run in order: login, then network, then length. Each failure shows a message and
		// sends nothing.
		if (!DataLoader.getInstance().isLogin()) {
			new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(getResources().getString(R.string.login_notify))
					.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoLogin(ImageTextActivity.this);
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			return;
		}

		if (!Utils.isInternetAvaiable(this)) {
			Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}

		String msg = mCommentSpecialView.getEditView().getText().toString();
		// The limit is 300 Java chars of the raw edit text, counted before the emoji conversion
		// below.
		if (msg.length() > 300) {
			Toast.makeText(
					ImageTextActivity.this,
					getResources().getString(
							R.string.publish_content_up),
					Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogCustom(1001);
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// The resource type comes from the "resouceType" extra with a default of 4. It is sent as
		// an int here, but the share and contact paths send it as a String.
		paramsMap.put("resourceType",
				getIntent().getIntExtra("resouceType", 4));
		paramsMap.put("resourceId", getIntent().getStringExtra("id"));
		// The server reply for this request is passed through EmojiUtils.replaceEmoji in
		// taskFinished.
		paramsMap.put("content",
				EmojiUtils.convertToUnicode(msg));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_DiscussSendDiscussion, paramsMap,
				this);
	}

	/**
	 * Reads mImgList directly, so getCount is 0 until setData assigns it. Each page is a newly
	 * inflated photoview_cell. instantiateItem returns that layout itself, which is why
	 * isViewFromObject can compare by identity.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			if (mImgList == null || mImgList.length() <= 0) {
				return 0;
			}
			return mImgList.length();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			FrameLayout layout = (FrameLayout) FrameLayout.inflate(
					ImageTextActivity.this, R.layout.photoview_cell, null);
			final PhotoView photoView = (PhotoView) layout
					.findViewById(R.id.photoview);
			if (mImgList != null && mImgList.length() > 0) {
				JSONObject obj = mImgList.optJSONObject(position);
				if (obj != null) {
					ImageLoader.getInstance().displayImage(
							obj.optString("path"),
							photoView,
							ImageLoaderConfigs.displayImageOptionsBg);
				}
			}
			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// A tap switches between the full view (intro and bottom bar) and the compact view
			// showing only the page tag.
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					if (findViewById(R.id.group_intro_bottom).getVisibility() == View.VISIBLE) {
						findViewById(R.id.group_intro_bottom).setVisibility(
								View.GONE);
						findViewById(R.id.group_bottom).setVisibility(View.GONE);
						findViewById(R.id.tv_pagetag).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.group_intro_bottom).setVisibility(
								View.VISIBLE);
						findViewById(R.id.group_bottom).setVisibility(View.VISIBLE);
						findViewById(R.id.tv_pagetag).setVisibility(View.GONE);
					}
				}
			});

			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SaveImgDialog saveImgDialog = new SaveImgDialog(
							ImageTextActivity.this);
					saveImgDialog
							.setItemSelectListener(new SaveImgDialog.OnItemSelectListener() {

								@Override
								public void onItemClick(int which) {
									// The save runs synchronously inside the click handler, with
									// the progress dialog shown and removed around it.
									showDialogCustom(1001);
									boolean success = false;
									if (mImgList != null && mImgList.length() > 0) {
										JSONObject obj = mImgList
												.optJSONObject(position);
										if (obj != null) {
											success = saveHttpImgUrl(
													ImageTextActivity.this,
													obj.optString("path"));
										}
									}
									removeDialogCustom();
									Toast.makeText(
											ImageTextActivity.this,
											success ? R.string.save_success
													: R.string.save_fail,
											Toast.LENGTH_SHORT).show();
								}
							});
					saveImgDialog.show();
					return true;
				}
			});
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	JSONArray mImgList;
	/**
	 * Builds "index/total intro" for tv_intro and sets only "index/total" on tv_pagetag. Example:
	 * indext 2, 5 images, intro "Sea" gives "3/5 Sea". The span runs from 1+1=2 to 1+1+1=3,
	 * covering just "5", which is drawn at 10dp. Callers make sure mImgList is non-null.
	 */
	private void setPageIntroTag(int indext, String intro) {
		String index = (indext + 1) + "";
		String total = mImgList.length() + "";
		String text = index + "/" + total + " " + intro;
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		TextAppearanceSpan textSpan = new TextAppearanceSpan(null, 0,
				Utils.dipToPixels(this, 10), null, null);
		spannable.setSpan(textSpan, index.length() + 1, index.length()
				+ total.length() + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.tv_intro)).setText(spannable);
		((TextView) findViewById(R.id.tv_pagetag)).setText(index + "/" + total);
	}

	public void onNavBarClick(View view) {
		switch (view.getId()) {
		case R.id.group_left:
			finish();
			break;
		case R.id.group_share:// 使用第一张图片做分享显示
			if (mDataObj == null) {
				return;
			}
			// If mImgList is null or has no first object, the resulting exception is swallowed and
			// obj carries only the name.
			JSONObject obj = new JSONObject();
			try {
				obj.put("name", mDataObj.optString("name"));
				JSONObject imgObj = mImgList.optJSONObject(0);
				obj.put("description", imgObj.optString("intro"));
				obj.put("image", imgObj.optString("path"));
			} catch (Exception e) {
			}
			UMShareHandler shareHandler = new UMShareHandler.Builder(this)
					.setUmengShareParams(
							getIntent().getIntExtra("resouceType", 4) + "",
							getIntent().getStringExtra("id"), "")
					.setOnFavoriteClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String userId = DataLoader.getInstance()
									.getHeaderUsetId();
							if (userId == null || userId.length() == 0) {
								Toast.makeText(ImageTextActivity.this,
										getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
								gotoLogin(ImageTextActivity.this);
								return;
							}

							// "0" is the status this screen sends and stores on success. Once an
							// item is favorited, later taps show favorite_already without another
							// request.
							if (mDataObj.has("favoriteStatus")) {
								String favoriteStatus = mDataObj
										.optString("favoriteStatus");
								if (favoriteStatus.equalsIgnoreCase("0")) {
									Toast.makeText(
											ImageTextActivity.this,
											getResources()
													.getString(
															R.string.favorite_already),
											Toast.LENGTH_SHORT).show();
									return;
								}
							}

							showDialogCustom(1001);
							HashMap<String, Object> paramsMap = new HashMap<String, Object>();
							paramsMap.put(
									"resourceType",
									getIntent().getIntExtra("resouceType", 4)
											+ "");
							paramsMap.put("resourceIds",
									mDataObj.optString("id"));
							paramsMap.put("statuses", "0");
							DataLoader.getInstance().startTaskForResult(
									TaskType.TaskOrMethod_FavoriteApply,
									paramsMap, ImageTextActivity.this);
						}
					}).setOnFriendClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String userId = DataLoader.getInstance()
									.getHeaderUsetId();
							if (userId == null || userId.length() == 0) {
								Toast.makeText(ImageTextActivity.this,
										getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
								gotoLogin(ImageTextActivity.this);
								return;
							}

							// Friend sharing opens the contact list with the resource type as a
							// String, the item id and the item name as title.
							Intent intent = new Intent(ImageTextActivity.this,
									ContactListActivity.class);
							intent.putExtra("resourceType",
									getIntent().getIntExtra("resouceType", 4) + "")
									.putExtra("resourceId", getIntent().getStringExtra("id"))
									.putExtra("title", mDataObj.optString("name"));
							startActivity(intent);
						}
					}).build();
			shareHandler.showUmentSharePlatform(obj, 1);
			break;
		case R.id.group_comment_num:
			if (mDataObj == null) {
				return;
			}
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			// The current count and allowComment, with a default of false, are passed on so the
			// comment list starts from the same state.
			intent.putExtra("discussionNum", mDataObj.optInt("discussionNum", 0));
			intent.putExtra("resouceType", getIntent().getIntExtra("resouceType", 4));
			intent.putExtra("allowComment", mDataObj.optBoolean("allowComment", false));
			startActivity(intent);
			break;
		}
	}

	/**
	 * Copies the cached file for url, found via getImgLocPath, into the user save-image directory
	 * as its file name plus ".jpg". It then broadcasts a media-scan intent for the copy. Any
	 * exception returns false, which the caller shows as save_fail.
	 */
	public boolean saveHttpImgUrl(Context context, String url) {
		String path = ImageLoaderConfigs.getImgLocPath(url);
		File file = new File(path);
		try {
			File dest = new File(
					CacheHandler.getUserSaveImageCacheDir(context)
							+ "/" + file.getName() + ".jpg");
			Utils.copyFile(file, dest);
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Utils.getMediaUriFromPath(this, dest.getPath());
			intent.setData(uri);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			context.sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The text shows discussionNum as stored, while visibility uses its int value. Exceptions, for
	 * example when mDataObj is null, are printed and the view is left unchanged.
	 */
	private void setCommentNum() {
		try {
			((TextView) findViewById(R.id.tv_comment_count)).setText(mDataObj
					.optString("discussionNum"));
			findViewById(R.id.tv_comment_count).setVisibility(
					mDataObj.optInt("discussionNum", 0) == 0 ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	JSONObject mDataObj;

	@Override
	protected void onGlobalChange(boolean show) {
		super.onGlobalChange(show);
		if (show) {
			if (mCommentSpecialView != null
					&& mCommentSpecialView.getVisibility() != View.VISIBLE) {
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		} else {
			if (mCommentSpecialView != null) {
				if (mCommentSpecialView.isEmojiShow()) {
					mCommentSpecialView.setVisibility(View.VISIBLE);
					findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
				} else {
					mCommentSpecialView.setVisibility(View.GONE);
					findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result,
			boolean isCancelled) {
		super.taskFinished(taskType, result, isCancelled);
		removeDialogCustom();
		
		// Only results that are not null, an Exception, an Error or a String reach the switch. The
		// other three kinds are shown as a toast.
		if (result == null) {
			return;
		} else if (result instanceof Exception) {
			Toast.makeText(this, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (result instanceof String) {
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_InformationGetInformation:
			if (result instanceof JSONObject) {
				JSONObject j = (JSONObject) result;
				if (j.has("item")) {
					mDataObj = j.optJSONObject("item");
				}
			}
			// setData is called even when the reply lacks "item"; it returns at once while
			// mDataObj is still null.
			setData();
			break;
		case TaskOrMethod_DiscussSendDiscussion:// 评论发送
			if (result instanceof JSONObject) {
				JSONObject j = (JSONObject) result;
				if (j.has("item")) {
					JSONObject esObj = j.optJSONObject("item");
					EmojiUtils.replaceEmoji(esObj);
					try {
						// The count is raised locally by one rather than fetched again, then shown
						// through setCommentNum.
						mDataObj.put("discussionNum",
								mDataObj.optInt("discussionNum", 0) + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setCommentNum();
				}
			}
			// The comment editor is reset after every send result that reaches the switch, whether
			// or not the reply contained an item.
			if (mCommentSpecialView != null)
				mCommentSpecialView.resetCustomEditview(this);
			break;
		case TaskOrMethod_FavoriteApply:// 收藏
			if (mDataObj != null) {
				try {
					// Storing "0" makes the favorite click check treat the item as already
					// favorited.
					mDataObj.put("favoriteStatus", "0");
				} catch (Exception e) {
				}
			}
			removeDialogCustom();
			Toast.makeText(
					this,
					getResources().getString(R.string.umeng_favorite_success),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
