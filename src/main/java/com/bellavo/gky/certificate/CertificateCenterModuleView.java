/*
 * A panel that shows a grid of service entries and, when data is present, a summary of the user's
 * latest record: either an exam registration or an appointment. setData fills the grid.
 * setRecordData stores the record type and shows the matching summary block. A grid tap maps the
 * entry's "displayStyle" to a target screen, and the stored type also affects what the exam,
 * training and FAQ entries open. The "more" link opens the registration list for type "exam", and
 * the appointment list for any other non-empty type.
 */
package com.bellavo.gky.certificate;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DefineHandler;
import com.model.http.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.ESLeaveSchoolActivity;
import com.bellavo.gky.InformationActivity;
import com.bellavo.gky.InformationDetailsActivity;
import com.bellavo.gky.OnlineConsultActivity;
import com.bellavo.gky.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificateCenterModuleView extends FrameLayout  {
	/**
	 * Grid entries; null or empty gives an empty grid.
	 */
	private JSONArray mDataGrid;
	private Context mContext;
	private ContentAdapter mGridAdapter;
	private int mItemHright;
	private ViewGroup mGroupView;
	/**
	 * Record type saved by setRecordData and read later by the grid and "more" click handlers.
	 */
	private String mType;
	/**
	 * Only the constructor with attributes runs initView; this one leaves the layout uninflated
	 * and mContext null.
	 */
	public CertificateCenterModuleView(Context context) {
		super(context);
	}

	public CertificateCenterModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		mGroupView = (ViewGroup) ViewGroup.inflate(context,
				R.layout.module_layout_certificate_center, this);
		// The record block and both of its layouts stay hidden until setRecordData finds data to
		// show.
		mGroupView.findViewById(R.id.ll_record).setVisibility(View.GONE);
		mGroupView.findViewById(R.id.trainLayout).setVisibility(View.GONE);
		mGroupView.findViewById(R.id.appointLayout).setVisibility(View.GONE);
		StaticGridView GridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		GridView.setAdapter(mGridAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if (mDataGrid != null && mDataGrid.length() > 0) {
					return mDataGrid.length();
				} else {
					return 0;
				}
			}

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				if (arg1 == null) {
					arg1 = View.inflate(mContext, R.layout.itemcell_exam_service, null);
					
					// Layout params are set only on first inflation; recycled cells keep them.
					AbsListView.LayoutParams pr = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
					 arg1.setLayoutParams(pr);
				}
				JSONObject obj = mDataGrid.optJSONObject(arg0);
				if(obj!=null){
					// Clears the old background first, because cells are reused for other entries.
					arg1.findViewById(R.id.img).setBackgroundResource(0);
					ImageLoader.getInstance().displayImage(obj.optString("icon"), (ImageView)arg1.findViewById(R.id.img),ImageLoaderConfigs.displayImageOptions);
					((TextView) arg1.findViewById(R.id.tv_name))
							.setText(obj.optString("title"));
				}
				return arg1;
			}
		});
		
		GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Guards against a tap that arrives before any data has been set.
				if (mDataGrid == null || mDataGrid.length() == 0)
					return;
				JSONObject obj = mDataGrid.optJSONObject(position);
				if (obj == null)
					return;
				Intent intent=null;
				// An entry without "displayStyle", or with a style no case handles, leaves intent
				// null, so nothing opens.
				if (obj.has("displayStyle")) {
					switch (DefineHandler.getCenterPageType(obj.optString("displayStyle"))) {
					case Type_InfoList:
						// 资讯列表
						 intent = new Intent(mContext,
								InformationActivity.class);
							intent.putExtra("type", 4);
							intent.putExtra("typeId", obj.optString("resourcesId"));
							intent.putExtra("name", obj.optString("title"));
						break;
					case Type_ExamList:
					// Exam and training entries both open the same list screen and pass on the
					// stored record type.
					case Type_TrainingList:
						// 报名
						 intent = new Intent(mContext,
								ExaminationListActivity.class);
							intent.putExtra("id", obj.optString("resourcesId"));
							intent.putExtra("name", obj.optString("title"));
							intent.putExtra("type", mType);
						break;

					case Type_InformationDetail:
						// 资讯详情
						 intent = new Intent(mContext,
								InformationDetailsActivity.class);
							intent.putExtra("id", obj.optString("resourcesId"));
							intent.putExtra("resouceType", 4);
						break;
						
					case Type_LeaveSchool:
						//离退服务
						intent = new Intent(mContext,
								ESLeaveSchoolActivity.class);
						break;
					case Type_CommonProblem:
						//常见问题
						intent = new Intent(mContext,
								OnlineConsultActivity.class);
						intent.putExtra("resourceType", 14);
						// The type picks the FAQ category: "exam" gives KSBM; "leaveSchool"
						// changes resourceType from 14 to 13 and adds LXBL and a flag; any other
						// non-empty type gives XKZX. An empty type sends resourceType 14 only.
						if(!Utils.isTextEmptyNull(mType)){
							if(mType.equalsIgnoreCase("exam")){
								intent.putExtra("typeNum",DefineHandler.QAType_KSBM);
							}else if(mType.equalsIgnoreCase("leaveSchool")){
								intent.putExtra("resourceType", 13);
								intent.putExtra("typeNum", DefineHandler.QAType_LXBL);
							    intent.putExtra("fromLxbl_Rxbl",true);
							}else{
								intent.putExtra("typeNum",DefineHandler.QAType_XKZX);
							}
						}
						break;
					case Type_Psychological:
					//心理评估
						mContext.startActivity(AppointInfoSubmitActivity.newIndexIntent(mContext,mContext.getString(R.string.appointment_info),obj.optString("resourcesId"),null));
						break;
							
					}
				}
			if(intent!=null){    
				mContext.startActivity(intent);
			}
			}
		});
		mGroupView.findViewById(R.id.rl_more).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty type makes the link do nothing.
				if(!Utils.isTextEmptyNull(mType)){
					if(mType.equalsIgnoreCase("exam")){
						mContext.startActivity(new Intent(mContext, TrainRecordListActivity.class).putExtra("type",mType));
					}else{
						mContext.startActivity(new Intent(mContext, AppointmentRecordListActivity.class).putExtra("type",mType));
					}
				}
			}
		});
		
	}

	public void setData(JSONArray data) {
		mDataGrid = data;
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	private int getItemHeight() {
		if (mItemHright == 0)
			mItemHright = (int) ((mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 20)) / 4.0 + Utils.dipToPixels(mContext, 10));
		return mItemHright;
	}

	/**
	 * Stores the type even when it is empty; data must be non-null whenever the type is non-empty,
	 * because it is read without a check.
	 */
	public void setRecordData(JSONObject data,String type) {
	mType=type;
	if(!Utils.isTextEmptyNull(type)){
		if (mType.equalsIgnoreCase("exam")) {
			//当前登录人的报名记录
			String status[]=getResources().getStringArray(R.array.register_status);
				// The registration summary appears only when "title" is non-empty; its status text
				// comes from CommonMethod, using register_status.
				if(data.has("title")&& !Utils.isTextEmptyNull(data.optString("title"))){
					mGroupView.findViewById(R.id.ll_record).setVisibility(View.VISIBLE);
					mGroupView.findViewById(R.id.trainLayout).setVisibility(View.VISIBLE);
					((TextView) mGroupView.findViewById(R.id.tv_examSubject)).setText(data.optString("title"));
					((TextView) mGroupView.findViewById(R.id.tv_examName)).setText(DataLoader.getInstance().getUsetInfoKey("xm"));
					((TextView) mGroupView.findViewById(R.id.tv_examDate)).setText(data.optString("submitTime"));
					CommonMethod.setTextViewStatus(mContext, data.optInt("commonStatus"), ((TextView) mGroupView.findViewById(R.id.tv_examStatus)), data.optInt("auditStatus"), status);
			}
		} else {
			String status[]=getResources().getStringArray(R.array.appoint_status);
			// The appointment summary appears only when "address" is non-empty.
			if(data.has("address")&& !Utils.isTextEmptyNull(data.optString("address"))){
				mGroupView.findViewById(R.id.ll_record).setVisibility(View.VISIBLE);
				mGroupView.findViewById(R.id.appointLayout).setVisibility(View.VISIBLE);
				((TextView) mGroupView.findViewById(R.id.tv_appointAddress)).setText(data.optString("address"));
				((TextView) mGroupView.findViewById(R.id.tv_teacherName)).setText(data.optString("teacher"));
				((TextView) mGroupView.findViewById(R.id.tv_studentName)).setText(DataLoader.getInstance().getUsetInfoKey("xm"));
				((TextView) mGroupView.findViewById(R.id.tv_appointDate)).setText(data.optString("time"));
				TextView tvStatus=((TextView) mGroupView.findViewById(R.id.tv_appointStatus));
                // optInt gives 0 when the key is missing, so no case matches and the status view
                // keeps its earlier text and color.
                int comStatus=data.optInt("commonStatus");
				// commonStatus 1 and 3 are grey.
				switch (comStatus) {
				case 1:
					tvStatus.setText(mContext.getString(R.string.unioffices_commonStatus_1));
			    	tvStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
					break;
				case 2:
					tvStatus.setText(mContext.getString(R.string.unioffices_commonStatus_2));
					// The audit status replaces the default text only when it indexes
					// appoint_status: with a five-entry array, 4 shows entry 4 in grey, and 0 to 3
					// show green.
					int auto=data.optInt("auditStatus");
					if(auto<status.length){
						tvStatus.setText(status[auto]);
					}
					switch (auto) {
					case 0:
					case 1:
					case 2:
					case 3:
				    	tvStatus.setTextColor(mContext.getResources().getColor(R.color.green32));
						break;
					// Audit values above 4 keep the text color the view already had.
					case 4:
				    	tvStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
						break;
					}
					break;
			    case 3:
			    	tvStatus.setText(mContext.getString(R.string.unioffices_commonStatus_3));
			    	tvStatus.setTextColor(mContext.getResources().getColor(R.color.space_color));
					break;
			    }
			  }
			  }
			}
	}

}
