/*
 * Shows a paged comment list for one resource, identified by the intent extras "id" and
 * "resouceType", and lets the user post comments, reply to them and delete their own. Every
 * network request goes through DataLoader with this activity as listener, and taskFinished routes
 * each result by TaskType: a listing replaces or appends to mCommentList, a send inserts the new
 * comment at the top, and a delete removes the row at mCommentDeleteIndex. The reply fields set by
 * a row click decide where the next send goes. The intent's "discussionNum" extra holds the live
 * comment count shown in the title.
 */
package com.bellavo.gky.phaset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CommentSpecialView;
import com.priledor.ConsumeTextView;
import com.priledor.PullToRefreshListView;
import com.priledor.TouchableSpan;
import com.priledor.emoji.EmojiUtils;
import com.model.ImageLoadHelper;
import com.model.NewPhaseMessageManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.MyAccountActivity;
import com.bellavo.gky.PersonPageActivity;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity{
	/** 下拉刷新列表控件 */
	PullToRefreshListView mListView;
	/** 列表适配器 */
	ContentAdapter mListAdapter;
	/** 评论列表 */
	JSONArray mCommentList;
	/** 评论输入框 */
	CommentSpecialView mCommentSpecialView;
	/** 被评论者ID */
	String mCommentReplyUserId = null;
	/** 被回复的评论ID */
	String mCommentReplyId = null;
	/** 当前页码 */
	int mPageNo = 1;
	/** 被删除的评论位置 */
	int mCommentDeleteIndex = 0;
	/** 是否加载更多 */
	boolean mIsReadMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphase_commentlist);
		// The title count comes from the "discussionNum" extra, defaulting to 0; taskFinished
		// rewrites that extra and this title after each send or delete.
		setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), getIntent().getIntExtra("discussionNum", 0) + ""));
		initCommentView();	// 初始化评论视图
		initListview();		// 初始化下拉刷新列表
	}
	
	private void initCommentView() {
		mCommentSpecialView = (CommentSpecialView) findViewById(R.id.view_comment_special);
		// 根据是否允许评论，设置评论视图是否可见
		if (getIntent().getBooleanExtra("allowComment", false)) {
			findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.group_comment_default).setVisibility(View.GONE);
		}
		// 设置布局重置监听事件
		mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() {
			@Override
			public void onResetView() {
				// Clearing both reply fields makes the next send a top-level comment on the
				// resource instead of a reply.
				mCommentReplyUserId = null;
				mCommentReplyId = null;
			}
		});
		// 设置伪评论输入框的点击事件
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCommentSpecialView != null) {
					mCommentSpecialView.requestFouce();
				}
			}
		});
	}
	
	private void initListview() {
		// 实例化列表控件
		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
		// 初始化列表适配器
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// 如果评论列表有内容则返回评论长度，否则返回0
				if (mCommentList != null && mCommentList.length() > 0) {
					return mCommentList.length();
				} else {
					return 0;
				}
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View convertView1;
				// 如果view为空，重新实例化布局文件
				if (convertView == null) {
					convertView1 = View.inflate(CommentListActivity.this, R.layout.listcell_postdetails, null);
					convertView1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				} else {

					convertView1 = convertView;
				}
				// 获取指定位置的评论信息
				JSONObject comment = mCommentList.optJSONObject(position);
				if (comment != null) {
					JSONObject fromUser = null;
					String fromNickName = null;
					// 读取评论信息中的发表评论者信息
					if (comment.has("fromUser")) {
						fromUser = comment.optJSONObject("fromUser");
						if (fromUser != null) {
							fromNickName = fromUser.optString("nickName");
						}
					}
					// 如果未找到发表者信息，直接返回没有评论信息的view
					if (fromUser == null) {
						// A comment without a fromUser object is returned unbound, so no text,
						// avatar or click listeners are set on this row view.
						return convertView1;
					}
					
					JSONObject toUser = null;
					String toNickName = null;
					// 读取评论信息中的被评论者信息
					if (comment.has("toUser")) {
						toUser = comment.optJSONObject("toUser");
						if (toUser != null) {
							toNickName = toUser.optString("nickName");
						}
					}
					SpannableString spannableString;
					// 如果存在被评论者信息，配置评论消息
					if (toUser != null) {
						// 格式化评论消息
						String title = String.format(getResources().getString(R.string.comment_reply_more), fromNickName, toNickName, comment.optString("content"));
						// 设置消息中的表情
						spannableString = new SpannableString(EmojiUtils.getEmojiCharSequence(title));
						// 设置发表者用户名
						TouchableSpan touchSpan = new TouchableSpan(CommentListActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						touchSpan.setPressString(fromNickName);
						touchSpan.setPressUserId(fromUser.optString("id"));
						// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
						spannableString.setSpan(touchSpan, title.toString().indexOf(fromNickName), title.toString().indexOf(fromNickName) + fromNickName.length(), 33);
						// 设置被评论者用户名
						TouchableSpan touchSpan1 = new TouchableSpan(CommentListActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						touchSpan1.setPressString(toNickName);
						touchSpan1.setPressUserId(toUser.optString("id"));
						// The search for toNickName starts at offset fromNickName.length(),
						// skipping any match that begins earlier; e.g. if the format puts author
						// "Ann" at offset 0, the span covers 0 to 3 and a target also named "Ann"
						// is looked up from index 3, finding the second occurrence.
						spannableString.setSpan(touchSpan1, title.toString().indexOf(toNickName, fromNickName.length()), title.toString().indexOf(toNickName, fromNickName.length()) + toNickName.length(), 33);
					} else {
						// 评论文本
						String title = String.format(getResources().getString(R.string.comment_reply), fromNickName, comment.optString("content"));
						// 设置消息中的emoji
						spannableString = new SpannableString(EmojiUtils.getEmojiCharSequence(title));
						// 设置发表者用户名
						TouchableSpan touchSpan = new TouchableSpan(CommentListActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						touchSpan.setPressString(fromNickName);
						touchSpan.setPressUserId(fromUser.optString("id"));
						spannableString.setSpan(touchSpan, title.toString().indexOf(fromNickName), title.toString().indexOf(fromNickName) + fromNickName.length(), 33);
					}
					// 设置评论文本
					((ConsumeTextView) convertView1.findViewById(R.id.textview_title)).setText(spannableString, TextView.BufferType.SPANNABLE);
					((ConsumeTextView) convertView1.findViewById(R.id.textview_title)).setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());
					// 设置评论时间和评论者头像
					((TextView) convertView1.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(CommentListActivity.this, comment.optLong("createDate")));
					ImageLoadHelper.loadImage(getBaseContext(), (ImageView) convertView1.findViewById(R.id.imageview), fromUser.optString("headImage"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Person);
					// 头像点击事件
					final JSONObject captured = comment;
					convertView1.findViewById(R.id.group_imageview).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 判断登录状态，如果没登录则跳转到登录界面
							if (!DataLoader.getInstance().isLogin()) {
								// 提示登录
								Toast.makeText(CommentListActivity.this, getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
								gotoLogin(CommentListActivity.this);
							}else {
								// 用户发表评论的用户Id
								String userId = null;
								// 根据用户Id跳转到个人信息界面
								try {
									// Any exception, such as a missing fromUser, leaves userId
									// null and the click then does nothing.
									userId = captured.optJSONObject("fromUser").optString("id");
								} catch (Exception e) {
								}
								
								if (userId == null) {
									return;
								} else {
									Intent mIntent;
									// 如果是当前登录用户，跳转到个人中心，如果非当前登录用户，跳转到用户个人信息页面
									if (userId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())) {
										mIntent = new Intent(CommentListActivity.this, MyAccountActivity.class);
									} else {
										mIntent = new Intent(CommentListActivity.this, PersonPageActivity.class);
										mIntent.putExtra("id", userId);
									}
									CommentListActivity.this.startActivity(mIntent);
								}
							}
						}
					});
					// 列表评论信息的点击事件（回复）
					convertView1.findViewById(R.id.group_content).setOnClickListener(new OnListCommentClick(fromUser, comment.optString("id"), position));
				}
				return convertView1;
			}
		};
		// 设置列表适配器
		mListView.setAdapter(mListAdapter);
		// 设置列表下拉刷新监听事件
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 重置页码
				mPageNo = 1;
				// Clearing mIsReadMore makes taskFinished replace the list rather than append to
				// it.
				mIsReadMore = false;
				// 配置列表刷新参数
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Reads the "resouceType" extra with default 4; onSendClick reads the same extra
				// with default 9 for top-level posts.
				params.put("resourceType", getIntent().getIntExtra("resouceType", 4));
				params.put("resourceId", getIntent().getStringExtra("id"));
				params.put("pageNo", mPageNo);
				params.put("pageSize", "20");
				// 启动网络加载工具
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions,
						params, CommentListActivity.this);
			}
		});
		// Load-more starts off and is switched on by taskFinished only after a listing returns
		// more than 5 items.
		mListView.setRemoreable(false);
		// 设置列表加载更多事件
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				// 更新页码
				mPageNo++;
				// 设置执行加载更多
				mIsReadMore = true;
				// 配置列表刷新参数
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("resourceType", getIntent().getIntExtra("resouceType", 4));
				params.put("resourceId", getIntent().getStringExtra("id"));
				params.put("pageNo", mPageNo);
				params.put("pageSize", "20");
				// 启动网络加载工具
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions,
						params, CommentListActivity.this);
			}
		});
		// 刷新列表数据
		mListView.startRefresh();
	}
	
	/**
	 * 发表评论
	 * 
	 * @param v
	 */
	public void onSendClick(View v) {
		// 判断登录状态，如果未登录跳转到登录界面
		if (!DataLoader.getInstance().isLogin()) {
			// 创建一个对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 设置对话框不可取消
			builder.setCancelable(false);
			// 设置对话框文字
			builder.setMessage(getResources().getString(R.string.login_notify));
			// 配置确认按钮监听事件
			builder.setPositiveButton(
					getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoLogin(CommentListActivity.this);
						}
					});
			// 配置取消按钮监听事件
			builder.setNegativeButton(
					getResources().getString(R.string.cancel), null);
			builder.show();
		} else {
			// 判断网络状态，未连接时提示网络未连接
			if (!Utils.isInternetAvaiable(this)) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.internet_avaiable_false),
						Toast.LENGTH_SHORT).show();
			} else {
				// 获取评论文本
				String content = mCommentSpecialView.getEditView().getText().toString();
				// 检查评论内容是否超过限制字符
				if (content.length() > 300) {
					// 评论内容大于300字，提示用户
					Toast.makeText(this, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
				} else {
					// 显示上传等待框
					showDialogCustom(1001);
					// 配置评论参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					// A pending reply sends resourceType "6", the replied comment's id as
					// resourceId and the author's id as toUserId; otherwise the comment targets
					// the resource from the intent. resourceType is a String here and an int in
					// the other branch.
					if (null != mCommentReplyUserId) {
						params.put("toUserId", mCommentReplyUserId);
						params.put("resourceType", "6");
						params.put("resourceId", mCommentReplyId);
					} else {
						params.put("resourceType", getIntent().getIntExtra("resouceType", 9));
						params.put("resourceId", getIntent().getStringExtra("id"));
					}
					// 转换emoji并添加到params中
					params.put("content", EmojiUtils.convertToUnicode(content));
					// 启动网络加载工具
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion,
							params, this);
				}
			}
		}
	}
	
	/**
	 * 收起键盘
	 * 
	 * @param v
	 */
	public void onNavBuffleClick(View v) {
		if (null != mCommentSpecialView) {
			// Collapses the input view with the same reset that taskFinished uses after a send.
			mCommentSpecialView.resetCustomEditview(this);
		}
	}
	
	/**
	 * 评论点击事件
	 */
	class OnListCommentClick implements View.OnClickListener {
		/** 评论者信息 */
		JSONObject comment;
		/** 评论位置 */
		int position;
		/** 评论ID */
		String postId;

		/**
		 * comment receives the author's fromUser object, postId the comment's own id and position
		 * its row index in mCommentList.
		 */
		public OnListCommentClick(JSONObject comment, String postId, int position) {
			this.comment = comment;
			this.postId = postId;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 如果评论者信息为空，直接返回
			if (null == this.comment) {
				return;
			}
			String userId = DataLoader.getInstance().getHeaderUsetId();
			// A null or empty header user id counts as logged out here, while the avatar click
			// asks DataLoader.isLogin instead.
			if (null == userId || 0 == userId.length()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CommentListActivity.this);
				// 设置对话框不可取消
				builder.setCancelable(false);
				// 设置对话框文字
				builder.setMessage(getResources().getString(
						R.string.login_notify));
				// 配置确认按钮监听事件
				builder.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotoLogin(CommentListActivity.this);
							}
						});
				// 配置取消按钮监听事件
				builder.setNegativeButton(
						getResources().getString(R.string.cancel), null);
				builder.show();
			} else {
				// 如果是当前登录用户的评论，则删除评论，如果是非当前登录用户的评论，则回复评论
				if (this.comment.optString("id").equalsIgnoreCase(userId)) {
					// 记录当前删除评论的位置
					mCommentDeleteIndex = this.position;
					// The row index is recorded when this dialog opens, not when delete is
					// confirmed, and taskFinished removes whatever index is stored when the delete
					// result arrives.
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							CommentListActivity.this)
							.setMessage(R.string.comment_detele)
							.setPositiveButton(
									R.string.delete,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 显示删除提示
											showDialogCustom(1001);
											// 配置参数
											HashMap<String, Object> params = new HashMap<String, Object>();
											// The server deletes by comment id, while the local
											// list removal later uses the stored row index.
											params.put("discussionId", postId);
											// 启动网络加载工具
											DataLoader
													.getInstance()
													.startTaskForResult(
															TaskType.TaskOrMethod_DiscussDeleteDiscussion,
															params,
															CommentListActivity.this);
										}
									});
					builder1.setNegativeButton(R.string.cancel, null);
					builder1.show();
					// The keyboard is hidden as soon as the dialog is shown, whether or not the
					// deletion is then confirmed.
					if (mCommentSpecialView != null) {
						mCommentSpecialView
								.hideKeyBoard(CommentListActivity.this);
					}
				} else {
					// 记录被回复的评论用户ID
					mCommentReplyUserId = this.comment.optString("id");
					// 记录被回复的评论ID
					mCommentReplyId = this.postId;
					// 重置评论视图，显示输入框和提示信息
					if (mCommentSpecialView != null) {
						// Focusing opens the input view for the reply; the hint names the author
						// and any draft text is cleared.
						mCommentSpecialView.requestFouce();
						mCommentSpecialView.setEditViewHint(String.format(
								getResources().getString(
										R.string.custom_reply_user),
								comment.optString("nickName")));
						mCommentSpecialView.setEditViewText("");
					}
				}
			}
		}
	}
	
	@Override
	protected void onGlobalChange(boolean isChange) {
		super.onGlobalChange(isChange);
		if (isChange) {
			// 软键盘弹出，显示评论输入框，显示完输入框退回按钮
			if (mCommentSpecialView != null && mCommentSpecialView.getVisibility() != View.VISIBLE) {
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		} else {
			// 软键盘收起，隐藏评论输入框，隐藏完输入框退回按钮
			if (mCommentSpecialView != null) {
				// While the emoji panel is open, a closing keyboard keeps the input view and its
				// back button visible, and reopens them if they were gone.
				if (mCommentSpecialView.isEmojiShow()) {
					if (mCommentSpecialView.getVisibility() == View.GONE) {
						mCommentSpecialView.setVisibility(View.VISIBLE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
					}
				} else {
					if (mCommentSpecialView.getVisibility() == View.VISIBLE) {
						try {
							// Exceptions from the reset are only logged, so the views below are
							// still hidden.
							mCommentSpecialView.resetCustomEditview(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mCommentSpecialView.setVisibility(View.GONE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void taskFinished(TaskType mTaskOrMethod, Object result,
			boolean isLoadFromCache) {
		// The base class handles the result first; the pull-to-refresh state is then completed for
		// every task type, not just listings.
		super.taskFinished(mTaskOrMethod, result, isLoadFromCache);
		// 下拉列表状态重置
		if (mListView != null) {
			// 重置下拉刷新状态
			mListView.complete();
		}
		// Any listing result during a load-more that is not a JSONObject, including null, undoes
		// the page advance from onRemore; e.g. page 4 that fails goes back to 3, and the next
		// load-more asks for 4 again.
		if (mIsReadMore && mTaskOrMethod == TaskType.TaskOrMethod_DiscussListDiscussions
				&& !(result instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}
		
		// null, Exception, Error and String results all close the wait dialog and skip the
		// TaskType switch; the three non-null kinds are shown as a toast.
		if (null == result) {
			removeDialogCustom();
		} else if (result instanceof Exception) {
			removeDialogCustom();
			Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result instanceof Error) {
			removeDialogCustom();
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result instanceof String) {
			// 显示网络回调提示
			removeDialogCustom();
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
		} else {
			// 接受到网络消息，判断消息类型
			switch (mTaskOrMethod) {
			case TaskOrMethod_DiscussListDiscussions:
				// 关闭上传框
				removeDialogCustom();
				// Load-more is enabled only when "items" holds more than 5 entries: 6 enables it,
				// while 5 or fewer, a null array or no "items" key disables it.
				if (result instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) result;
					// 获取评论信息
					if (jsonObject.has("items")) {
						// 获取评论列表
						JSONArray commentList = jsonObject.optJSONArray("items");
						// 判断评论列表信息的数量
						if (commentList != null && commentList.length() > 5) {
							// 如果长度大于5，说明还有更多，否则没有更多
							mListView.setRemoreable(true);
						} else {
							mListView.setRemoreable(false);
						}
						// Emoji handling is applied to the new page before it is merged, so
						// earlier pages are not processed again.
						EmojiUtils.replaceEmoji(commentList);
						// 加载更多
						if (mIsReadMore) {
							mIsReadMore = false;
							// 直接追加
							mCommentList = DataLoader.getInstance().joinJSONArray(mCommentList, commentList);
						} else {
							// On a pull-down refresh the new page replaces the whole list,
							// dropping any pages loaded before.
							mCommentList = commentList;
						}
					} else {
						// 如果不包含评论信息，说明已经获取到底，不允许加载更多
						mListView.setRemoreable(false);
					}
				} else {
					// 如果不包含评论信息，说明已经获取到底，不允许加载更多
					mListView.setRemoreable(false);
				}
				// 刷新列表
				if (mListAdapter != null) {
					// notifyDataSetChanged makes getCount and getView read the updated
					// mCommentList.
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case TaskOrMethod_DiscussSendDiscussion:
				// 恢复评论列表初始状态
				mCommentReplyUserId = null;
				mCommentReplyId = null;
				// 关闭上传框
				removeDialogCustom();
				if (result instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) result;
					// 获取评论视图
					if (jsonObject.has("item")) {
						// 获取评论信息
						JSONObject comment = jsonObject.optJSONObject("item");
						// 处理emoji表情
						EmojiUtils.replaceEmoji(comment);
						// 将新评论添加到列表最上面
						mCommentList = DataLoader.getInstance().insertStacktop(mCommentList, comment);
						// The count lives in the intent extra, so each update builds on the last
						// value: e.g. 7 becomes 8, is sent with message code 2, and the title
						// shows 8.
						getIntent().putExtra("discussionNum", getIntent().getIntExtra("discussionNum", 0) + 1);
						// 通知评论数量变化
						NewPhaseMessageManager.getInstance().sendMessage(2, getIntent().getIntExtra("discussionNum", 0));
						// 本地更新discussionNum数量
						setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), getIntent().getIntExtra("discussionNum", 0) + ""));
					}
				}
				// 重置评论输入框
				if (null != mCommentSpecialView) {
					// The input view is reset here even when the response carried no "item".
					mCommentSpecialView.resetCustomEditview(this);
				}
				// 刷新列表
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case TaskOrMethod_DiscussDeleteDiscussion:
				// 关闭上传框
				removeDialogCustom();
				// 删除列表中的指定评论
	 			if (mCommentList != null) {
	 				// Removes the row stored in mCommentDeleteIndex; the count then drops by one,
	 				// e.g. 8 to 7, and is sent and shown the same way as after a send.
	 				Utils.removeIndex(mCommentList, mCommentDeleteIndex);
	 				getIntent().putExtra("discussionNum", getIntent().getIntExtra("discussionNum", 0) - 1);
	 				// 通知评论数量变化
	 				NewPhaseMessageManager.getInstance().sendMessage(2, getIntent().getIntExtra("discussionNum", 0));
	 				// 本地更新discussionNum数量
					setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), getIntent().getIntExtra("discussionNum", 0) + ""));
	 			}
	 			// 刷新列表
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				break;
			// Other task types get no handling beyond the shared steps above.
			default:
				break;
			}
		}
	}
}
