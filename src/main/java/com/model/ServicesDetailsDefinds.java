/*
 * Fetches the details of one campus service by id through the shared DataLoader and, when the
 * reply holds an "item" object, passes it to DataLoader to open. A single shared instance is its
 * own TaskListener. startGetServices records the Context that taskFinished later uses for toasts,
 * for the progress dialog and for the open call, so a context must be set before any dialog or
 * result handling.
 */
package com.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskListener;
import com.model.http.TaskType;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ServicesDetailsDefinds implements TaskListener{

	static ServicesDetailsDefinds definds;
	/**
	 * Context of the latest startGetServices call, shared by every later dialog and result step of
	 * this single instance.
	 */
	Context mContext;
	ProgressDialog mProgressDialog;

	public static ServicesDetailsDefinds getInstance(){
		if(definds == null)
		{
			definds = new ServicesDetailsDefinds();
		}
		return definds;
	}

	public void startGetServices(Context context, String serverId)
	{
		mContext = context;

		HashMap<String,Object> hashmap = new HashMap<String, Object>();
		hashmap.put("serverId", serverId);

		// Returns at once; the reply arrives later through taskFinished on this same instance.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusGetServer, hashmap, this);
	}

	public void showDialogCustom()
	{
		// Any dialog already showing is cancelled first, so repeated calls reuse one dialog
		// instead of stacking new ones.
		removeDialogCustom();
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
		}
		try {
			mProgressDialog.show();
			// The custom layout replaces the dialog's content only after show(), once the dialog's
			// own view has been built.
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void removeDialogCustom()
	{
		try {
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void taskStarted(TaskType task) {

	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean wasSuccessful) {
		// The dialog is closed for every outcome, including a null result.
		removeDialogCustom();
		if(result == null) return;

		// Error results become a short toast of their message and skip all further handling.
		if(result instanceof Error){
			try {
				Error error = (Error)result;
				Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			return;
		}

		switch (task) {

		case TaskOrMethod_CampusGetServer:

			if(result instanceof JSONObject){
				JSONObject json = (JSONObject)result;
				if (json.has("item")) {
					JSONObject item = json.optJSONObject("item");
					DataLoader.getInstance().openNativeOrThirdWeb(mContext, item, false);
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void taskIsCanceled(TaskType task) {

	}


}
