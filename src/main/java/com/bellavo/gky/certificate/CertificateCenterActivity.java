/*
 * Builds the certificate service center page from a single campusMergeCampus request keyed by the
 * intent's "id". The response fills a header (banners, service entries and the latest record) and
 * a list of information items below it. Load-more is off, so each refresh reloads everything.
 * Tapping an item opens InformationDetailsActivity with that item's id.
 */
package com.bellavo.gky.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.InformationDetailsActivity;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.adapter.CertificateCenterAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 证件服务中心  报名，考务和预约、测评
 * @ClassName:      CertificateCenterActivity
 */
public class CertificateCenterActivity extends ListViewPullActivity {
	/**
	 * Created in getHeaderView; taskFinished writes banner, module and record data into it.
	 */
	private CertificateHeadView mHeadVeiw;
	// banner数据
	private JSONArray mBannersList;
	// 服务数据
	private JSONArray mServiceList;
	private JSONArray mInforList;
	/**
	 * Kind of record the server reports under "recordsType"; passed to the header together with
	 * the record.
	 */
	private String mType;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("name"));
		mListView.startRefresh();
		mListView.setRemoreable(false);
	}

	@Override
	public void getHeaderView() {
		mHeadVeiw = new CertificateHeadView(this);
		mListView.addHeaderView(mHeadVeiw);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new CertificateCenterAdapter(this);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(this, InformationDetailsActivity.class);
		if(mListAdapter!=null){
			// Two rows come before the first information item, one of them the header added in
			// getHeaderView, so the adapter index is the position minus 2.
			JSONObject obj=(JSONObject) mListAdapter.getItem(position-2);
			if(obj!=null){
				intent.putExtra("id", obj.optString("id"));
			}
		}
		// The details screen opens even when no item was found, and then it gets no id.
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GKY_CampusMergeCampus, 
					DataLoader.getInstance().campusMergeCampus(getIntent().getStringExtra("id")), this);
	}

	@Override
	public void OnRemoreListener() {
	}

	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		removeDialogCustom();
		mListView.complete();
		if(result==null)
			return;
		if(result instanceof Error){
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GKY_CampusMergeCampus:
			if (result instanceof JSONObject) {
				JSONObject obj=(JSONObject) result;
				// Read before "records" so that setRecordData gets the type from the same
				// response.
				if(obj.has("recordsType")){
					mType=obj.optString("recordsType");
				}
				if(obj.has("banners")){
					// 设置banner数据
					mBannersList = obj.optJSONArray("banners");
					mHeadVeiw.setBannerData(mBannersList);
				}
				if(obj.has("items")){
					mServiceList=obj.optJSONArray("items");
					mHeadVeiw.setModuleData(mServiceList);
				}
				if(obj.has("records")){
					// "records" is a single object, unlike the arrays read around it.
					JSONObject objRecord=obj.optJSONObject("records");
					mHeadVeiw.setRecordData(objRecord,mType);
				}
				if(obj.has("informationis")){
					mInforList=obj.optJSONArray("informationis");
					// The adapter gets only "informationis"; a response without that key leaves
					// the earlier list in place.
					if(mListAdapter!=null)
						((CertificateCenterAdapter)mListAdapter).setData(mInforList);
				}
			}
			break;
		default:
			break;
		}

	}


}
