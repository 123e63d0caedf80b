package com.bellavo.gky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priledor.SinglePointError;
import com.model.DefineHandler;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.umeng.analytics.MobclickAgent;
import com.util.TabBarView;
import com.bellavo.gky.store.SchoolifeFragment;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity 
{
	private TypedArray 		mTabRes;
	private TypedArray 		mTabResSelected;
	private String[] 		mTabNames;	
	private TabBarView 		mTabBarView;
	private Handler 		mHandler;
	
	private Fragment[] 		mFragment;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	public Fragment 		mCurrentFragment;			//当前Fragment
    private ArrayList<Integer> mIdList = new ArrayList<Integer>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mTabNames = getResources().getStringArray(R.array.channel_name_four);
		mTabRes = getResources().obtainTypedArray(R.array.channel_icon_n_four);
		mTabResSelected = getResources().obtainTypedArray(R.array.channel_icon_p_four);
		
	    mFragmentManager = getSupportFragmentManager();
		if (mTabNames.length == 4) 
		{  
			mFragment = new Fragment[mTabNames.length];  
			mFragment[0] = new MySchoolyardFragment(); 
			mFragment[1] = new SchoolyardServiceFragment();
		    mFragment[2] = new MyClassmateFragment();
		    mFragment[3] = new MyCenterFragment();
		} else {  
			mFragment = new Fragment[mTabNames.length];  
			mFragment[0] = new MySchoolyardFragment(); 
		    mFragment[1] = new SchoolifeFragment();
			mFragment[2] = new SchoolyardServiceFragment();
			mFragment[3] = new MyClassmateFragment();
		    mFragment[4] = new MyCenterFragment();
		}
		
		initTabBarView();
		
		if (getIntent().getIntExtra("StorePayFinishActivity", 0) != 0) {
			mTabBarView.selectItem(getIntent().getIntExtra("StorePayFinishActivity", 0));
		}
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 9:
					if(mTabBarView != null) 
						mTabBarView.notifyChange();
					break;
				case 25:
					if(mTabBarView != null) {
						mTabBarView.selectItem(0);
					}
					break;
				case 24:
				{
					if(((CreatESchoolApp)getApplication()).isInsideBaseActivity){
						return;
					} else {
						((CreatESchoolApp)getApplication()).isInsideBaseActivity = false;
					}
					Object[] obj = (Object[])msg.obj;
					if(obj == null || obj.length == 0)
						return;
					String msgStr = (String)obj[0] ;				
					new SinglePointError((String)msgStr).showErrorMsg(MainActivity.this);
				}
					break;
				}
			}
		};
		EventManager.getInstance().setHandlerListenner(mHandler);
		
		if(((CreatESchoolApp)getApplication()).isLoginFailed)
		{
			((CreatESchoolApp)getApplication()).isLoginFailed = false;
			try { SharedPreferenceHandler.removeAllSharedPreference(this); 
				
			} catch (Exception e) {e.printStackTrace();}			
			new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(getResources().getString(R.string.login_fail))
			.setPositiveButton(getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{ 
							gotoLogin();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.show();
		}
		
	}
	
	protected void gotoLogin()
	{
		startActivity(new Intent(MainActivity.this, LoginGKYActivity.class));
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	private void initTabBarView()
	{
		mTabBarView = (TabBarView) findViewById(R.id.layout_tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			
			@Override
			public View getSeletedView(int index, View convertView) 
			{
				if(convertView == null)
					convertView = View.inflate(MainActivity.this, R.layout.channel_item, null);
				convertView.findViewById(R.id.view_tab).setBackgroundDrawable(mTabResSelected.getDrawable(index));
				((TextView)convertView.findViewById(R.id.textview_tab)).setText(mTabNames[index]);
				((TextView)convertView.findViewById(R.id.textview_tab)).setTextColor(Color.argb(255, 222, 80, 79));
				if(index == getCount()-1)//最后一个选项卡
				{
					if(DefineHandler.getAllUnreadCount(MainActivity.this) == 0 || !DataLoader.getInstance().isLogin())
						convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
					else
						convertView.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
				}else
					convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
				return convertView;
			}
			
			@Override
			public View getNOSeletedView(int index, View convertView) 
			{
				if(convertView == null)
					convertView = View.inflate(MainActivity.this, R.layout.channel_item, null);
				convertView.findViewById(R.id.view_tab).setBackgroundDrawable(mTabRes.getDrawable(index));
				((TextView)convertView.findViewById(R.id.textview_tab)).setText(mTabNames[index]);
				((TextView)convertView.findViewById(R.id.textview_tab)).setTextColor(Color.argb(255, 133, 133, 133));
				if(index == getCount()-1)//最后一个选项卡
				{
					if(DefineHandler.getAllUnreadCount(MainActivity.this) == 0 || !DataLoader.getInstance().isLogin())
						convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
					else
						convertView.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
				}else
					convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
				return convertView;
			}
			
			@Override
			public int getCount() {				
				return mTabNames.length;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
			
			@Override
			public void onItemSelected(int index) {
				/************** Fragment实现  **************/
				 mCurrentFragment = mFragment[index];
		          mFragmentTransaction = mFragmentManager.beginTransaction();
		          mFragmentTransaction.replace(R.id.layout_content,mFragment[index]);
		 
		          // 每个选项卡只加入回退栈一次
		          if (!mIdList.contains(index)) {
			          mIdList.add(index);
			          mFragmentTransaction.addToBackStack(null);
		          }
		          mFragmentTransaction.commitAllowingStateLoss(); 
			}
		});
		mTabBarView.selectItem(0);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			showExitAlertDialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	protected void showExitAlertDialog()
	{
		new AlertDialog.Builder(this)
		.setTitle(R.string.confirm_exit)
		.setMessage(R.string.confirm_or_not)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{ 
						try {
							SharedPreferenceHandler.savePushMsg(MainActivity.this, null);	
						} catch (Exception e) {e.printStackTrace();}
						MobclickAgent.onKillProcess(MainActivity.this); 
						finish();
						System.exit(0);
					}
				}).show();
	}

	
	public void onMycenterClick(View v) 
	{
		if(mTabNames.length == 4){
			if(mFragment[3] != null)
				((MyCenterFragment)mFragment[3]).onMycenterClick(v);
		} else{

			if(mFragment[4] != null)
				((MyCenterFragment)mFragment[4]).onMycenterClick(v);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		((CreatESchoolApp)getApplication()).isInsideBaseActivity = false;
		DataLoader.getInstance().pushApplication(this);
	}
}
