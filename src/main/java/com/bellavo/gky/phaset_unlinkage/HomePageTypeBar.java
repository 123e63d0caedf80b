/*
 * Fills a bar with a type label, a relative creation time and a view count, all read from one JSON
 * record. Each constructor inflates the layout into this frame and keeps its root. setData then
 * picks the label's text and visibility by the exact class of the context the view was built with.
 */
package com.bellavo.gky.phaset_unlinkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.InformationActivity;
import com.bellavo.gky.R;

import org.json.JSONObject;

public class HomePageTypeBar extends FrameLayout{
	ViewGroup mGroupView;
	Context mContext;
	public HomePageTypeBar(Context context) {
		super(context);
		initView(context);
	}
	
	public HomePageTypeBar(Context context,AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		mContext = context;
		mGroupView = (ViewGroup)ViewGroup.inflate(context, R.layout.group_unlinkage_itemtype_date_num, this);
	}
	
	public void setData(JSONObject data){
		// With null data the bar keeps whatever a previous call put there.
		if(mGroupView == null || data == null) return;
		
		// Hiding the label first means that in InformationActivity a hotUrgent value other than 1
		// or 2 leaves it hidden, even on a reused bar.
		mGroupView.findViewById(R.id.tv_type).setVisibility(View.GONE);
		// This is an exact class match, so a subclass of either activity falls through to the
		// final else branch.
		if(mContext.getClass() == InformationActivity.class){
			int type = data.optInt("hotUrgent", 0);
			switch (type) {
			case 2:
				mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_hot);
				break;
				
			case 1:
				mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_urgency);
				break;
			}
			
		}
		else if(mContext.getClass() == UnLinkageHomepageActivity.class){
			// Here the label is always shown. hotUrgent 2 gives the hot text, 1 gives the urgency
			// text, and any other value shows ownerResourceName, which is an empty string if the
			// key is absent.
			mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
			
			int type = data.optInt("hotUrgent", 0);
			switch (type) {
			case 2:
				mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_hot);
				break;
			case 1:
				mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_urgency);
				break;
			default:
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(data.optString("ownerResourceName"));
				break;
			}

		}
		else{
			
			// Any other context shows the owner name regardless of hotUrgent.
			mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
			((TextView)mGroupView.findViewById(R.id.tv_type)).setText(data.optString("ownerResourceName"));
		}
		((TextView)mGroupView.findViewById(R.id.tv_date)).setText(Utils.friendlyTime(mContext, data.optLong("createDate")));
		((TextView)mGroupView.findViewById(R.id.tv_num)).setText(data.optInt("pageView", 0) + "");
	}
	
}
