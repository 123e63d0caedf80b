/*
 * Shows favorites in tabs. The tab names come from one of two string arrays, chosen by the shop
 * flag in shared preferences. Selecting a tab creates a MyFavoriteFragment for it once, caches it,
 * and gives it the tab index as its type, that tab's own ID map and the current edit state. The
 * edit button toggles edit mode, shows or hides the bottom bar and notifies every fragment created
 * so far. Delete sends the keys of the current tab's map as a favorite-apply request. A successful
 * reply makes the current fragment refresh its page.
 */
package com.bellavo.gky;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.TabBarView;

import java.util.HashMap;
import java.util.Iterator;

public class MyFavoriteActivity extends BaseActivity {
	private FragmentManager mFragmentManager = null;
	/**
	 * A new transaction is begun on every tab switch. This field only holds the most recent one.
	 */
	private FragmentTransaction mFragmentTransaction = null;
	private String[] mTabNames;
	private Fragment[] mFragments;
	/**
	 * Edit-mode flag. onPostEditClick toggles it, and each fragment receives it when created.
	 */
	private boolean mIsCompile = false;
	private TabBarView mTabBarView;
	/**
	 * Starts at -1 so that selectItem(0) counts as a change and creates the first fragment.
	 */
	private int mCurrentTab = -1;
	/**
	 * One map per tab, keyed by tab index and handed to that tab's fragment. OnDeleteClick sends
	 * the keys of the current tab's map as resource IDs.
	 */
	private HashMap<Integer, HashMap<String, String>> mIdListMap = new HashMap<Integer, HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavorite);

		setTitleText(R.string.mycenter_cell5);
		mMainLayout.findViewById(R.id.ico_postedit).setVisibility(View.VISIBLE);
		mMainLayout.findViewById(R.id.textview).setVisibility(View.VISIBLE);
		// The array chosen here fixes the tab count, and with it the size of mFragments and
		// mIdListMap.
		if (SharedPreferenceHandler.getIsOpenShop(mContext)) {
			mTabNames = getResources().getStringArray(R.array.myfavorite_addstore);
		} else {
			mTabNames = getResources().getStringArray(R.array.myfavorite);
		}
		mFragmentManager = getSupportFragmentManager();
		mFragments = new Fragment[mTabNames.length];
		// Every tab's map exists before the first selection, so setIdList never receives null.
		for (int i = 0; i < mTabNames.length; i++) {
			mIdListMap.put(i, new HashMap<String, String>());
		}
		initTabBarView();
	}

	public void onPostEditClick(View view) {
		mIsCompile = !mIsCompile;
		((TextView) mMainLayout.findViewById(R.id.textview)).setText(mIsCompile ? getResources().getString(R.string.done) : getResources().getString(R.string.edit));
		// The bottom bar is visible only in edit mode.
		mMainLayout.findViewById(R.id.buttom).setVisibility(mIsCompile ? View.VISIBLE : View.GONE);
		for (int i = 0; i < mTabNames.length; i++) {
			// Only fragments that already exist are notified. Tabs created later pick up the flag
			// through setIsCompile.
			if (mFragments[i] != null) {
				((MyFavoriteFragment) mFragments[i]).notifyChange(mIsCompile);
			}
		}
	}

	private void initTabBarView() {
		mTabBarView = (TabBarView) mMainLayout.findViewById(R.id.layout_tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public View getSeletedView(int position, View convertView) {
				if (convertView == null) {
					convertView = View.inflate(MyFavoriteActivity.this, R.layout.tabbar_cell_myclassmate, null);
				}
				// The selected tab shows its underline in red text, and unselected tabs hide it
				// and use gray text.
				convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.textview)).setText(mTabNames[position]);
				((TextView) convertView.findViewById(R.id.textview)).setTextColor(Color.argb(255, 222, 79, 81));
				return convertView;
			}

			@Override
			public View getNOSeletedView(int position, View convertView) {
				if (convertView == null) {
					convertView = View.inflate(MyFavoriteActivity.this, R.layout.tabbar_cell_myclassmate, null);
				}
				convertView.findViewById(R.id.line).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.textview)).setText(mTabNames[position]);
				((TextView) convertView.findViewById(R.id.textview)).setTextColor(Color.argb(255, 127, 127, 127));
				return convertView;
			}

			@Override
			public int getCount() {
				return mTabNames.length;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int position) {
				if (mCurrentTab != position) {
					mCurrentTab = position;
					// Each tab's fragment is created on its first selection and reused afterwards.
					if (mFragments[mCurrentTab] == null) {
						mFragments[mCurrentTab] = new MyFavoriteFragment();
						((MyFavoriteFragment) mFragments[mCurrentTab]).setType(mCurrentTab);
						((MyFavoriteFragment) mFragments[mCurrentTab]).setIdList(mIdListMap.get(mCurrentTab));
						((MyFavoriteFragment) mFragments[mCurrentTab]).setIsCompile(mIsCompile);
					}
					mFragmentTransaction = mFragmentManager.beginTransaction();
					mFragmentTransaction.replace(R.id.layout_group, mFragments[position]);
					// dispatchKeyEvent finishes the activity on back key-up instead of popping
					// these entries.
					mFragmentTransaction.addToBackStack(null);
					// Unlike commit(), commitAllowingStateLoss does not throw if the activity
					// state has already been saved.
					mFragmentTransaction.commitAllowingStateLoss();
				}
			}
		});
		mTabBarView.selectItem(0);
	}

	public void OnDeleteClick(View v) {
		HashMap<String, String> map = mIdListMap.get(mCurrentTab);
		// Does nothing when the current tab has no selected IDs.
		if (map == null || map.size() == 0) {
			return;
		}
		String type = "";
		// Maps the tab index to the server's resource type code; for example, tab 0 sends "4". An
		// index outside 0 to 6 leaves type empty.
		switch (mCurrentTab) {
			case 0:
			{
				type = "4";
			}
				break;

			case 1:
			{
				type = "3";
			}
				break;

			case 2:
			{
				type = "2";
			}
				break;

			case 3:
			{
				type = "9";
			}
				break;

			case 4:
			{
				type = "8";
			}
				break;
			case 5:
			{
				type = "16";
			}
				break;
			case 6:
			{
				type = "15";
			}
				break;
		}
		String resourceIds = "";
		String statuses = "";
		Iterator<String> iterator = map.keySet().iterator();
		// Builds parallel comma lists with a "1" for each ID. For example, keys a and b give "a,b"
		// and "1,1". HashMap does not define the key order.
		while (iterator.hasNext()) {
			resourceIds += iterator.next() + ",";
			statuses += "1,";
		}
		// Removes the trailing comma. The map is non-empty here, so a comma is always present.
		if (resourceIds.contains(",")) {
			resourceIds = resourceIds.substring(0, resourceIds.length() - 1);
		}
		if (statuses.contains(",")) {
			statuses = statuses.substring(0, statuses.length() - 1);
		}
		// Dialog 1001 stays up until taskFinished calls removeDialogCustom.
		showDialogCustom(1001);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("resourceType", type);
		param.put("resourceIds", resourceIds);
		param.put("statuses", statuses);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, param, this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key-up finishes the activity at once, and every other key event passes through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isLeftButton) {
		super.taskFinished(taskType, obj, isLeftButton);
		// The progress dialog is dismissed for every outcome, before the null and error checks.
		removeDialogCustom();
		if (null == obj) {
			return;
		}
		if (obj instanceof Error) {
			Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {

		case TaskOrMethod_FavoriteApply: {
			// After a successful apply, only the current tab's fragment reloads.
			if (mFragments[mCurrentTab] != null) {
				((MyFavoriteFragment) mFragments[mCurrentTab]).refreshCurrentPage();
			}
		}
			break;
		default:
			break;
		}
	}
}
