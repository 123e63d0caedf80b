/*
 * Collects a teacher's name, phone, card number, organization and department, and submits them as
 * a user-type verification request. The organization list comes from shared preferences or else
 * from the server. Each entry in it holds its departments, and the first organization and its
 * first department are preselected. Entering a name and phone and tapping the card lookup fills
 * the id, card number, organization and department from a matching staff record. Each request
 * shows dialog 1001, and taskFinished closes that dialog before it handles the reply.
 */
package com.bellavo.gky.phaset.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.OrgDepartPopupView;
import com.model.SharedPreferenceHandler;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyTeacherActivity extends BaseActivity {
	/**
	 * Codes of the chosen organization and department, and the staff id from the card lookup. The
	 * id is sent only when it is not empty.
	 */
	String mOrganizationCode, mDepartmentCode, mId;
	/**
	 * Organization objects holding organizationCode, organization and a departments array of
	 * departmentCode/department objects. It stays null until the list is loaded.
	 */
	JSONArray mDataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identify_teacher);
		setTitleText(R.string.identify_teacher);
		// A passed-in phone is shown and locked, so the form submits the phone the caller
		// supplied; without one the phone is typed in.
		if(!Utils.isTextEmpty(getIntent().getStringExtra("phone"))){
			((EditText)findViewById(R.id.edt_phone)).setText(getIntent().getStringExtra("phone"));
			findViewById(R.id.edt_phone).setEnabled(false);
		}
		String old = SharedPreferenceHandler.getOrganization(this);
		if(!Utils.isTextEmpty(old)){
			// If the cached text fails to parse, mDataList stays null and setOrganization returns
			// without selecting anything. No fetch follows.
			try {
				mDataList = new JSONArray(old);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setOrganization();
		}else{
			//获取学校信息
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetOrganization, null, this);
			
		}
	}
	
	/**
	 * Needs a name and a phone that passes isMobileNO. The staff record found by both is applied
	 * in taskFinished.
	 */
	public void onECardGetClick(View v){
		String xm = ((EditText)findViewById(R.id.edt_xm)).getText().toString();
		if(Utils.isTextEmpty(xm)){
			Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = ((EditText)findViewById(R.id.edt_phone)).getText().toString();
		if(!Utils.isMobileNO(phone)){
			Toast.makeText(this, R.string.identify_onecard_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom(1001);
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("name", xm);
		args.put("phone", phone);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetStaff, args, this);
	}
	
	/**
	 * Here the phone is only checked for being non-empty, not for mobile format. Both codes must
	 * be set, so a lookup that returned empty codes blocks submission until the user picks from
	 * the popups.
	 */
	public void onIdentifyClick(View v){
		String xm = ((EditText)findViewById(R.id.edt_xm)).getText().toString();
		if(Utils.isTextEmpty(xm)){
			Toast.makeText(this, R.string.identify_xm_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = ((EditText)findViewById(R.id.edt_phone)).getText().toString();
		if(Utils.isTextEmpty(phone)){
			Toast.makeText(this, R.string.identify_phone_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String ecard = ((EditText)findViewById(R.id.edt_onecard)).getText().toString();
		if(Utils.isTextEmpty(mOrganizationCode) || Utils.isTextEmpty(mDepartmentCode)){
			Toast.makeText(this, R.string.identify_jigou_bumen_null, Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom(1001);
		HashMap<String, Object> data = new HashMap<String, Object>();
		// userType is fixed at 2 here. The whole map is serialized with Gson into one JSON string,
		// which is sent under the single key data.
		data.put("userType", 2);
		if(!Utils.isTextEmpty(mId))
			data.put("id", mId);
		data.put("name", xm);
		data.put("phone", phone);
		data.put("ecardNo", ecard);
		data.put("organizationCode", mOrganizationCode);
		// Labels are read from the text views, so they match whatever the pickers or the staff
		// lookup last showed.
		data.put("organization", ((TextView)findViewById(R.id.tv_jigou)).getText().toString());
		data.put("departmentCode", mDepartmentCode);
		data.put("department", ((TextView)findViewById(R.id.tv_bumen)).getText().toString());
		data.put("userId", SharedPreferenceHandler.getRegisterUserId(this));
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("data", new Gson().toJson(data));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserVerifyUserType, args, this);
	}
	
	public void onPopupClcik(View v){
		OrgDepartPopupView pop = new OrgDepartPopupView(this);
		switch(v.getId()){
		case R.id.group_jigou:
			pop.setDataList(mDataList);
			pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try{
						// Choosing an organization also moves the department to that
						// organization's first one. If it has no departments, the
						// department code and label are cleared.
						mOrganizationCode = mDataList.optJSONObject(position).optString("organizationCode");
						((TextView)findViewById(R.id.tv_jigou)).setText(mDataList.optJSONObject(position).optString("organization"));
						JSONArray departs = mDataList.optJSONObject(position).optJSONArray("departments");
						if(departs == null || departs.length() == 0){
							mDepartmentCode = null;
							((TextView)findViewById(R.id.tv_bumen)).setText("");
							return;
						}
						JSONObject temp = departs.optJSONObject(0);
						mDepartmentCode = temp.optString("departmentCode");
						((TextView)findViewById(R.id.tv_bumen)).setText(temp.optString("department"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.group_bumen:
			// The list is held in a final local, so the click handler indexes the same array that
			// the popup displays.
			final JSONArray departList = getDepartmenList();
			pop.setDataList(departList);
			pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try{
						mDepartmentCode = departList.optJSONObject(position).optString("departmentCode");
						((TextView)findViewById(R.id.tv_bumen)).setText(departList.optJSONObject(position).optString("department"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			break;
		}
		pop.showPopup(v);
	}
	
	/**
	 * Returns the departments of the organization whose code matches mOrganizationCode, ignoring
	 * case. It returns null for an empty list or when no code matches. A null mOrganizationCode
	 * also gives null, since equalsIgnoreCase(null) is false.
	 */
	private JSONArray getDepartmenList(){
		if(mDataList == null || mDataList.length() == 0)
			return null;
		for(int i = 0; i < mDataList.length(); i++){
			JSONObject temp = mDataList.optJSONObject(i);
			if(temp == null)
				continue;
			String code = temp.optString("organizationCode");
			if(code.equalsIgnoreCase(mOrganizationCode))
				return temp.optJSONArray("departments");
		}
		return null;
	}
	
	/**
	 * If the first entry has no departments key, it is skipped and both codes keep their old
	 * values. A departments key holding an empty array still selects the organization, but no
	 * department.
	 */
	private void setOrganization(){
		if(mDataList == null || mDataList.length() == 0)
			return;
		JSONObject temp = mDataList.optJSONObject(0);
		if(temp == null || !temp.has("departments"))
			return;
		mOrganizationCode = temp.optString("organizationCode");
		((TextView)findViewById(R.id.tv_jigou)).setText(temp.optString("organization"));
		JSONArray departs = temp.optJSONArray("departments");
		if(departs == null || departs.length() == 0)
			return;
		temp = departs.optJSONObject(0);
		mDepartmentCode = temp.optString("departmentCode");
		((TextView)findViewById(R.id.tv_bumen)).setText(temp.optString("department"));
	}
	
	@Override
	public void taskFinished(TaskType type, Object obj, boolean isSuccess) {
		super.taskFinished(type, obj, isSuccess);
		removeDialogCustom();
		// A null reply only closes the dialog. An Error is shown as a toast and nothing else
		// changes.
		if(obj == null)
			return;
		if(obj instanceof Error){
			Toast.makeText(this, ((Error)obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch(type){
		case TaskOrMethod_UserGetOrganization:
			if(obj instanceof JSONObject){
				JSONObject res = (JSONObject)obj;
				if(res.has("items")){
					mDataList = res.optJSONArray("items");
					// Only a non-empty list is cached, so after an empty reply the next launch
					// fetches the list again.
					if(mDataList != null && mDataList.length() > 0)
						SharedPreferenceHandler.saveOrganization(this, mDataList.toString());
				}
			}
			// Called even when no items arrived. With mDataList null it returns without selecting.
			setOrganization();
			break;
		case TaskOrMethod_UserGetStaff:
			if(obj instanceof JSONObject){
				JSONObject res = (JSONObject)obj;
				if(res.has("item")){
					JSONObject temp = res.optJSONObject("item");
					// optString gives empty text for missing keys. A reply without these fields
					// therefore clears the id and both codes, which blocks onIdentifyClick and
					// triggers the toast below.
					mId = temp.optString("id");
					mOrganizationCode = temp.optString("organizationCode");
					mDepartmentCode = temp.optString("departmentCode");
					((TextView)findViewById(R.id.edt_onecard)).setText(temp.optString("ecardNo"));
					((TextView)findViewById(R.id.tv_jigou)).setText(temp.optString("organization"));
					((TextView)findViewById(R.id.tv_bumen)).setText(temp.optString("department"));
					if(Utils.isTextEmpty(mId)){
						Toast.makeText(this, R.string.identify_onecard_get_null, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case TaskOrMethod_UserVerifyUserType:
			// Outside registration, a user fetch is started with no listener, so its result does
			// not come back to this activity.
			if(!getIntent().getBooleanExtra("fromRegister", false)){
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, null, null);
			}
			new AlertDialog.Builder(this)
			.setMessage(((JSONObject)obj).optString("msg"))
			.setCancelable(false)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((CreatESchoolApp)getApplication()).removeActivityByName(IdentitySelectActivity.class.getName().toString());
					finish();
				}
			})
			.show();
			break;
		}
	}
}
