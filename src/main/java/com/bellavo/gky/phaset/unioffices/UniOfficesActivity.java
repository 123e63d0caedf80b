/*
 * Shows a three-tab service screen whose header and tabs are filled from a single server request.
 * onCreate sets the title from the intent, or from a string resource when the extra is empty,
 * builds the three tab fragments and calls loadingData. loadingData shows a dialog and asks
 * DataLoader for the item. taskFinished then stores the response's "item" object in mDataObj, and
 * setDataInfo fills the header, hands the data to the transact fragment and only then builds the
 * tab bar. The getters read fields of that same object and return defaults until it arrives.
 */
package com.bellavo.gky.phaset.unioffices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DefineHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.TabBarView;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通办服务
 */
public class UniOfficesActivity extends BaseActivity {

	/**
	 * Intent extra key under which newIndexIntent stores the centre-pager value.
	 */
	public static final String Type_CenterPager 	= "type_center_pager";

	/**
	 * Intent extra keys, not member fields, despite the m prefix.
	 */
	private static final String mTitle 			= "title";
	/**
	 * loadingData reads the same "id" key as a literal string.
	 */
	private static final String mId				= "id";

	TabBarView mTabBarView;
	String[] mTabNames;

	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	/**
	 * One fragment per tab name; onCreate fills indexes 0 to 2, so the tab name array must have at
	 * least three entries.
	 */
	Fragment[] mFragment;
	Fragment mCurrentFragment;

	/**
	 * The "item" object of the server response; null until taskFinished runs, and it stays null if
	 * the response has no "item".
	 */
	JSONObject mDataObj;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
		setContentView(R.layout.activity_unioffices);
		if (!Utils.isTextEmptyNull(getIntent().getStringExtra(mTitle))) {
			setTitleText(getIntent().getStringExtra(mTitle));
		}else {
			setTitleText(R.string.unioffices_title);
		}
    	mTabNames = getResources().getStringArray(R.array.unioffices);
    	mFragmentManager = getSupportFragmentManager();

		// Sized from the string array, so entries beyond the third stay null and selecting such a
		// tab would have no fragment.
		mFragment = new Fragment[mTabNames.length];
		mFragment[0] = new InstructionsFragment();
		mFragment[1] = new OnLineTransactFragment();
		mFragment[2] = new OnLineConsultFragment();
		// The consult fragment gets the resource id before any fragment is attached.
		if (getIntent() != null && !Utils.isTextEmpty(getIntent().getStringExtra(mId))) {
			((OnLineConsultFragment)mFragment[2]).setResourceId(getIntent().getStringExtra(mId));
		}
		loadingData();
    }
    @Override
    public void finish() {
    	// When isRefresh is true, the caller receives RESULT_OK; otherwise no result is set.
    	if (isRefresh) {
    		setResult(RESULT_OK);
    	}
    	super.finish();
    }
    public boolean isRefresh = false;
	public void loadingData() {
		// Dialog 1001 is closed in taskFinished, which calls removeDialogCustom for every result.
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<>();
		// platform_id wins: if both extras are set, only orderNum is sent and the id extra is
		// ignored.
		if (getIntent() != null && !Utils.isTextEmpty(getIntent().getStringExtra("platform_id"))) {
			params.put("orderNum", getIntent().getStringExtra("platform_id"));
		}else {
			params.put("id", getIntent().getStringExtra("id"));
		}
		// This activity is the listener, so the response comes back through taskFinished.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWork, params, this);
	}

	public static Intent newIndexIntent(Context aContext, String aTitle, String aId, String aCenterPager) {
		Intent intent = new Intent(aContext, UniOfficesActivity.class);
		intent.putExtra(mTitle, aTitle);
		intent.putExtra(mId, aId);
		intent.putExtra(Type_CenterPager, aCenterPager);
		return intent;
	}

	/**
	 * Tab positions already pushed to the back stack, so each tab adds at most one back-stack
	 * entry.
	 */
	ArrayList<Integer> mIdList = new ArrayList<>();
	private void initTabBarView() {
		mTabBarView = (TabBarView)findViewById(R.id.tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public int getCount() {
				return mTabNames.length;
			}
			
			@Override
			public View getSeletedView(int position, View convertView) {
				if (convertView == null) {
					convertView = View.inflate(UniOfficesActivity.this, R.layout.itemcell_unioffices_tab, null);
				}
				((TextView)convertView.findViewById(R.id.tv_tab)).setText(mTabNames[position]);
				((TextView)convertView.findViewById(R.id.tv_tab)).setTextColor(Color.parseColor("#ffffff"));
				convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				// The selected tab gets a left, centre or right background by position, and the
				// last tab hides its divider line.
				switch (position) {
				case 0:
					convertView.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_unioffices_tab_left);
					break;
				case 1:
					convertView.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_unioffices_tab_center);
					break;
				case 2:
					convertView.findViewById(R.id.view_line).setVisibility(View.GONE);
					convertView.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_unioffices_tab_right);
					break;
				default:
					break;
				}
				return convertView;
			}
			
			@Override
			public View getNOSeletedView(int position, View convertView) {
				if (convertView == null) {
					convertView = View.inflate(UniOfficesActivity.this, R.layout.itemcell_unioffices_tab, null);
				}
				((TextView)convertView.findViewById(R.id.tv_tab)).setText(mTabNames[position]);
				((TextView)convertView.findViewById(R.id.tv_tab)).setTextColor(Color.parseColor("#bababa"));
				// Resource 0 clears any background left from the selected state on a reused view.
				convertView.findViewById(R.id.tv_tab).setBackgroundResource(0);
				convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				if (position == 2) {
					convertView.findViewById(R.id.view_line).setVisibility(View.GONE);
				}
				return convertView;
			}
		});

		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int position) {
				mCurrentFragment = mFragment[position];
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.layout_content, mFragment[position]);
				// The first visit to a position adds the replace to the back stack; later visits
				// replace without a new entry.
				if (!mIdList.contains(position)) {
					mIdList.add(position);
					mFragmentTransaction.addToBackStack(null);
				}
				// Allows the commit even after the activity's state has been saved.
				mFragmentTransaction.commitAllowingStateLoss();
			}
		});
		
		// Starts the screen on the first tab.
		mTabBarView.selectItem(0);
	}
	
	private void setDataInfo() {
		// Without data, the whole content layout is hidden and the tab bar is never built.
		if (mDataObj == null) {
			findViewById(R.id.activity_layout).setVisibility(View.GONE);
            return;
		}
		findViewById(R.id.activity_layout).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tv_name)).setText(mDataObj.optString("name"));
		((TextView)findViewById(R.id.tv_introduction)).setText(mDataObj.optString("introduction"));
		ImageLoader.getInstance().displayImage(mDataObj.optString("image"), (ImageView)findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRoundServices);
		
		((OnLineTransactFragment)mFragment[1]).setData(mDataObj);
		
		initTabBarView();
	}

	public String getDescription() {
		if (mDataObj == null) {
			return "";
		}
		
		return mDataObj.optString("description");
	}

	public String getId() {
		if (mDataObj == null) {
			return "";
		}
		
		return mDataObj.optString("id");
	}

	/**
	 * Falls back to DefineHandler.QAType_TYBS while no data has loaded.
	 */
	public String getTypeNum() {
		if (mDataObj == null) {
			return DefineHandler.QAType_TYBS;
		}
		
		return mDataObj.optString("typeNum");
	}
	
	public double getCost() {
		if (mDataObj == null) {
			return 0;
		}
		
		// Returns 0 when there is no data or when "cost" is missing or not numeric.
		return mDataObj.optDouble("cost", 0);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key up by finish, so the fragment back stack is never popped; the
		// key-down event still goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object object, boolean flag) {
		super.taskFinished(taskType, object, flag);
		removeDialogCustom();
		// A null result ends the call after the dialog is removed, so the screen stays as it is.
		if (object == null) return;
		
		// Error results are shown as a short toast and nothing else changes.
		if (object instanceof Error) {
			Error error = (Error)object;
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (taskType) {
		case TaskOrMethod_CommonWorkGetCommonWork:
			if (object instanceof JSONObject) {
				JSONObject obj = (JSONObject)object;
				// Without an "item" key, mDataObj keeps its previous value, yet setDataInfo still
				// runs.
				if (obj.has("item")) mDataObj = obj.optJSONObject("item");
			}
			setDataInfo();
			break;
		default:
			break;
			
		}
		
	}
}
