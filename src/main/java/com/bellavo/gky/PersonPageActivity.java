/*
 * Shows another user's public profile, picked by the "id" intent extra, and lets the viewer add,
 * delete, follow or message that user. onCreate starts the public-info request, and every
 * DataLoader reply comes back through taskFinished. That method fills the screen via initView and,
 * when the profile allows images, requests the photos that the grid adapter shows. Add, delete and
 * follow all use the same UserApply task, so mIsAddFriend and mIsDeleteFriend record which request
 * is pending and decide how its reply is handled. A Handler is registered with EventManager in
 * onCreate and removed in onDestroy.
 */
package com.bellavo.gky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonPageActivity extends BaseActivity implements android.view.View.OnClickListener {
	/**
	 * Full public-info reply: the profile fields sit under "item", while "isFriend" and
	 * "favoriteStatus" sit at the top level.
	 */
	private JSONObject mUserInfo;
	private JSONArray mAlbumArr;	//相册
	private GridView mAlbumGridView;
	private ContentAdapter mAlbumAdapter;
	/**
	 * Set just before an add-friend UserApply request; taskFinished reads it to recognise that
	 * reply and clears it.
	 */
	private boolean mIsAddFriend = false;
	/**
	 * Set only after the delete dialog is confirmed; taskFinished uses it to close the page once
	 * the delete succeeds.
	 */
	private boolean mIsDeleteFriend = false;
	private Handler mHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personl_page);
		loadUserData(getIntent().getStringExtra("id"));
		// The handler only passes messages to the base class; keeping it in mHandler lets
		// onDestroy unregister this same instance.
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler(){
			
			@Override  
            public void handleMessage(Message msg) {  
                super.handleMessage(msg);  
			}  
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}
	
	/**
	 * Shows the progress dialog and asks DataLoader for the public info. The reply reaches
	 * taskFinished as TaskOrMethod_UserGetPublicInfo, which removes the dialog.
	 */
	public void loadUserData(String userId){
		showDialogCustom(1001);
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("otherUserId", userId);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetPublicInfo, params, this);
	}
	
	protected void initView(){
		// Returns without touching the views when no reply has arrived or the reply has no "item"
		// object.
		if(mUserInfo==null)return;
		JSONObject jsonObject = mUserInfo.optJSONObject("item");
		if(jsonObject == null)return;
		
		setTitleText(String.format(getString(R.string.personal_page_title), jsonObject.optString("nickName")));
		ImageLoadHelper.loadImage(getBaseContext(), (ImageView)findViewById(R.id.user_avator), 
				jsonObject.optString("headImage"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Person);
		((TextView)findViewById(R.id.user_name)).setText(jsonObject.optString("nickName"));
		// Only an "xb" value of "0" shows the woman icon; any other value, including a missing one
		// (optString gives ""), shows the man icon.
		if(jsonObject.optString("xb").equalsIgnoreCase("0")){
			findViewById(R.id.user_gender).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_woman));
		}else{
			findViewById(R.id.user_gender).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_man));
		}
		((TextView)findViewById(R.id.user_honoraryTitle)).setText(jsonObject.optString("honoraryTitle"));
		
		// The area row is made visible only for userType 1; otherwise it keeps whatever visibility
		// the layout gives it.
		if(jsonObject.optInt("userType") == 1){
			findViewById(R.id.group_user_area).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.user_address)).setText(jsonObject.optString("lydqm"));
		}
		
		if(Utils.isTextEmpty(jsonObject.optString("selfIntroduction")))
			((TextView)findViewById(R.id.user_signature)).setText(getResources().getString(R.string.selfIntroduction_no));
		
		else
			((TextView)findViewById(R.id.user_signature)).setText(jsonObject.optString("selfIntroduction"));
		
		if(jsonObject.optBoolean("phoneVisible")){
			findViewById(R.id.group_user_phone).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.user_phone)).setText(jsonObject.optString("phone"));
		}
		if(jsonObject.optBoolean("classVisible")){
			findViewById(R.id.group_user_class).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.user_class)).setText(jsonObject.optString("bjmc"));
		}
		
		((TextView)findViewById(R.id.user_email)).setText(jsonObject.optBoolean("emailVisible")?jsonObject.optString("email"):getResources().getString(R.string.personal_page_null));
		
		mAlbumGridView = ((GridView)findViewById(R.id.photo_album));
		// Grid items are disabled here; opening the full album goes through the click listener set
		// on photo_album_layout at the end of this method.
		mAlbumGridView.setEnabled(false);
		// Thumbnail side length: a quarter of the screen width after 140dp is removed. For
		// example, 1080px wide at density 3 gives (1080 - 420) / 4 = 165px, used for each image
		// and for the album row height.
		final int height = (((getResources().getDisplayMetrics().widthPixels) - Utils.dipToPixels(this, 140))/4);
		mAlbumGridView = ((GridView)findViewById(R.id.photo_album));
		mAlbumGridView.setAdapter(mAlbumAdapter = new ContentAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(PersonPageActivity.this, R.layout.listcell_index_album, null);
				}
				
				ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = params.height = height;
				// mAlbumArr stays null until the photo reply arrives; getCount returns 0 until
				// then, so this is not reached before that.
				JSONObject object = mAlbumArr.optJSONObject(position);
				if(object!=null){
					ImageLoadHelper.loadImage(getBaseContext(), imageView, object.optString("path"),ImageLoadHelper.PlaceholderType.PlaceholderImage_Normal);
				}
				return convertView;
			}
			
			@Override
			public int getCount() {
				// Holds at most four entries, because taskFinished copies only the first four
				// photos.
				return mAlbumArr == null ? 0 : mAlbumArr.length();
			}

		});
		
		// Friends get the message and delete buttons; non-friends get the add button, plus the
		// follow button only when "attentionable" is true.
		if(mUserInfo.optBoolean("isFriend")){
			findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);
			findViewById(R.id.btn_add_friend).setVisibility(View.GONE);
			findViewById(R.id.btn_send_msg).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete_friend).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btn_add_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_send_msg).setVisibility(View.GONE);
			findViewById(R.id.btn_delete_friend).setVisibility(View.GONE);
			if(jsonObject.optBoolean("attentionable")){
				findViewById(R.id.btn_atten_friend).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);
			}
		}
		
		// A "favoriteStatus" of "0" makes the button offer cancelling; onClick then sends status
		// "1", and any other value sends "0".
		if(mUserInfo.has("favoriteStatus")&&mUserInfo.optString("favoriteStatus").equalsIgnoreCase("0")){
			((TextView)findViewById(R.id.btn_atten_friend)).setText(getString(R.string.personal_page_cancel_atten));
		}else{
			((TextView)findViewById(R.id.btn_atten_friend)).setText(getString(R.string.personal_page_atten_friend));
		}
		
		// The album row gets the same height as one thumbnail, so it shows a single row of images.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.photo_album_layout).getLayoutParams();
		params.height = height;
		findViewById(R.id.photo_album_layout).setLayoutParams(params);
		findViewById(R.id.photo_album_layout).setOnClickListener(this);
		findViewById(R.id.btn_add_friend).setOnClickListener(this);
		findViewById(R.id.btn_atten_friend).setOnClickListener(this);
		findViewById(R.id.btn_send_msg).setOnClickListener(this);
		findViewById(R.id.btn_delete_friend).setOnClickListener(this);
	}
	
	public void onRightBtnClick(View v) {
		
	}

	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isCacheData) {
		super.taskFinished(taskType, data, isCacheData);
		// The dialog is dismissed for every reply, including the photo request, which never showed
		// it again.
		removeDialogCustom();
		// Any failed or empty UserApply reply clears both flags, so a later follow reply is not
		// mistaken for an add or a delete.
		if(taskType==TaskType.TaskOrMethod_UserApply&&(data==null||data instanceof Error))mIsAddFriend = mIsDeleteFriend = false;
		if(data==null)return;
		if(data instanceof Error){
			Toast.makeText(this, ((Error)data).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserGetPublicInfo:
			if(data instanceof JSONObject){
				mUserInfo = (JSONObject)data;
				initView();
				// Photos are requested only when item.imagesVisible is true; a reply without
				// "item" hides the album group instead.
				if(mUserInfo!=null&&mUserInfo.has("item")){
					if(mUserInfo.optJSONObject("item").has("imagesVisible")&&mUserInfo.optJSONObject("item").optBoolean("imagesVisible")){
						findViewById(R.id.group_album).setVisibility(View.VISIBLE);
						HashMap<String,Object> params = new HashMap<String,Object>();
						params.put("otherId", getIntent().getStringExtra("id"));
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetPhoto, params, this);
					}
				}else{
					removeDialogCustom();
					findViewById(R.id.group_album).setVisibility(View.GONE);
				}
			}
			break;
		// Three requests share this task type: add (mIsAddFriend, status "2"), delete
		// (mIsDeleteFriend, status "3") and follow toggle (neither flag). The follow case reloads
		// the profile so the button text reflects the new "favoriteStatus".
		case TaskOrMethod_UserApply:
			if(mIsAddFriend){
				mIsAddFriend = false;
				JSONObject jsonObject = null;
				if(mUserInfo!=null&&mUserInfo.has("item")){
					jsonObject = mUserInfo.optJSONObject("item");
				}
				// When "needApproval" is true, the user only sees a pending toast and the buttons
				// are left unchanged. Otherwise the buttons switch at once to the friend layout.
				if(jsonObject!=null&&jsonObject.has("needApproval")&&jsonObject.optBoolean("needApproval",false)){
					Toast.makeText(this, getResources().getString(R.string.verification_friends_doing), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getResources().getString(R.string.verification_friends_success), Toast.LENGTH_SHORT).show();
					findViewById(R.id.btn_add_friend).setVisibility(View.GONE);
					findViewById(R.id.btn_send_msg).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_delete_friend).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);
				}
			}else if(mIsDeleteFriend){
				mIsDeleteFriend = false;
				mUserInfo = null;
				Toast.makeText(this, getResources().getString(R.string.personal_page_delete_friend_success), Toast.LENGTH_SHORT).show();
				// Posts event 31 with value 1 through EventManager before closing, so listeners
				// registered there learn of the deletion.
				EventManager.getInstance().sendMessage(31, 1);
				PersonPageActivity.this.finish();
			}else{
				loadUserData(getIntent().getStringExtra("id"));
			}
			break;
		case TaskOrMethod_UserGetPhoto:
			if(data instanceof JSONObject){
				final JSONArray jsonArray = ((JSONObject)data).optJSONArray("items");
				if(jsonArray!=null&&jsonArray.length()>0){
					// Keeps the first four items; for example, 7 photos keep indices 0 to 3. An
					// empty or missing list leaves mAlbumArr as it was.
					mAlbumArr = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						if(i<4)mAlbumArr.put(jsonArray.optJSONObject(i));
						else break;
					}
				}
				// The adapter is null when initView returned early, so there is no grid to
				// refresh.
				if(mAlbumAdapter!=null)mAlbumAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_friend:
			// Every friend action needs the loaded profile, so clicks made before the reply
			// arrives are ignored.
			if(mUserInfo!=null){
				mIsAddFriend = true;
				showDialogCustom(1001);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("toUserIds", getIntent().getStringExtra("id"));
				params.put("status", "2");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, this);
			}
			break;
		case R.id.btn_delete_friend:
			if(mUserInfo!=null){
				new AlertDialog.Builder(this)
				.setMessage(String.format(getResources().getString(R.string.personal_page_delete_friend_dialog), mUserInfo.optJSONObject("item").optString("nickName")))
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// The flag is set only on confirmation, so cancelling the dialog leaves no
						// pending delete.
						showDialogCustom(1001);
						mIsDeleteFriend = true;
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("toUserIds", getIntent().getStringExtra("id"));
						params.put("status", "3");
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, PersonPageActivity.this);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
			break;
		case R.id.btn_atten_friend:
			if(mUserInfo!=null){
				showDialogCustom(1001);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("toUserIds", getIntent().getStringExtra("id"));
				params.put("status", (mUserInfo.has("favoriteStatus")&&mUserInfo.optString("favoriteStatus").equalsIgnoreCase("0"))?"1":"0");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, this);
			}
			break;
		case R.id.btn_send_msg:
			// length() > 0 means the reply has at least one key; the "item" object is passed as a
			// JSON string to the next screen.
			if(mUserInfo!=null&&mUserInfo.length()>0){
				Intent intent = new Intent(this, FeedbackActivity.class);
				intent.putExtra("data",mUserInfo.optJSONObject("item").toString());
				startActivity(intent);
			}
			break;
		case R.id.photo_album_layout:
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("friendId", getIntent().getStringExtra("id"));
			// The album is opened with isDeleteOp false, since these photos belong to another
			// user.
			intent.putExtra("isDeleteOp", false);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
