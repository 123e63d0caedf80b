/*
 * Shows two tabs of repair orders in a ViewPager, each backed by a RepairWorkersFragment set to a
 * different type. It keeps the launching type so hosted fragments can read it through getType. Tab
 * titles come from the repair_list_tab array by position, and the page count from the fragment
 * array.
 */
package com.bellavo.gky.repair;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.priledor.PagerSlidingTab;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;

/** 我的维修 */
public class RepairListActivity extends BaseActivity {
	private PagerSlidingTab mPagerSlidingTab;
	private ViewPager mViewPager;
	private String[] mTabArrays; // 选项卡
	private Fragment[] mFragments; // ViewPager子视图
	private int mCurrentPage; // 标记当前 tab
	/**
	 * Forwarded from the launch intent; hosted fragments read it through getType.
	 */
	public String mType; // 我的宿舍报修1，企业报修2,IT维修3,
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_list);
		setTitleText(R.string.repair_list);
		initView();
	}

	public String getType() {
		return mType;
	}
	
	private void initView() {
		mType = getIntent().getStringExtra("type");
		mTabArrays = getResources().getStringArray(R.array.repair_list_tab);
		// The first tab gets type "2" and the second "1"; the title array needs at least two
		// entries, since getPageTitle indexes it by the same position.
		mFragments = new Fragment[2];
		mFragments[0] = new RepairWorkersFragment();
		mFragments[1] = new RepairWorkersFragment();
		((RepairWorkersFragment) (mFragments[0])).setType("2");
		((RepairWorkersFragment) (mFragments[1])).setType("1");
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPagerSlidingTab = (PagerSlidingTab) findViewById(R.id.pagerSlidingTab);
		mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
		mPagerSlidingTab.setViewPager(mViewPager);
		mPagerSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}
		});
		// mCurrentPage is still 0 here, so the pager opens on the first tab.
		mViewPager.setCurrentItem(mCurrentPage);
	}

	private class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment built in initView for position 0 or 1.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabArrays[position];
		}
	}

}
