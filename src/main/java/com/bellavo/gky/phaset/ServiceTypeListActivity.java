/*
 * Shows a paged list of service entries for one service type, whose id and title come from the
 * launching intent. Pull-to-refresh resets to page 1 and load-more asks for the next page. Both
 * send the same request through DataLoader, and the answer arrives in taskFinished. There the page
 * either replaces or is appended to mDataList, load-more is switched on only after a full page,
 * and the adapter is told to redraw. The adapter and the click handler both read mDataList
 * directly, so it is the single shared state.
 */
package com.bellavo.gky.phaset;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageLoadHelper;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.ListViewPullActivity;
import com.bellavo.gky.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceTypeListActivity extends ListViewPullActivity {
    /**
     * Rows from all loaded pages, in order; null until the first successful response, which the
     * adapter and click handler both allow for.
     */
    JSONArray mDataList;

    /**
     * Page currently requested; the load-more path raises it before asking and lowers it again on
     * some failures.
     */
    int mPageNo = 1;
    /**
     * Set while a load-more request is pending, so taskFinished appends rather than replaces.
     */
    boolean mIsReadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMainLayout.setBackgroundColor(Color.WHITE);
        setTitleText(getIntent().getStringExtra("name"));

        // Load-more stays off until a response holds a full page; the refresh started next fetches
        // the first page without a user pull.
        mListView.setRemoreable(false);
        mListView.startRefresh();
    }

    @Override
    public void getHeaderView() {

    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                if (mDataList != null && mDataList.length() > 0) {
                    return mDataList.length();
                } else {
                    return 0;
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are; only new rows are inflated and given a
                // fixed height of 80dp converted to pixels.
                if (convertView == null) {
                    convertView = View.inflate(ServiceTypeListActivity.this, R.layout.itemcell_newphase_serivce_typelist, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            Utils.dipToPixels(ServiceTypeListActivity.this, 80)));
                }

                final JSONObject oneData = mDataList.optJSONObject(position);
                if (oneData != null) {
                    // optString yields empty text for missing fields, so a sparse entry shows
                    // blank labels instead of failing.
                    ImageLoadHelper.loadImage(getBaseContext(), (ImageView) convertView.findViewById(R.id.imageview), oneData.optString("image"), ImageLoadHelper.PlaceholderType.PlaceholderImage_Server);
                    ((TextView) convertView.findViewById(R.id.textview_title)).setText(oneData.optString("name"));
                    ((TextView) convertView.findViewById(R.id.textview_desc)).setText(oneData.optString("description"));
                }

                return convertView;
            }
        };
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        if (mDataList == null || mDataList.length() == 0) {
            return;
        }
        // List positions run one ahead of data indexes, e.g. position 1 maps to item 0; position 0
        // gives index -1, for which optJSONObject returns null and the click is ignored.
        final JSONObject onetObject = mDataList.optJSONObject(position - 1);
        if (onetObject == null) {
            return;
        }

        DataLoader.getInstance().openNativeOrThirdWeb(this, onetObject, false);
    }

    @Override
    public void OnRefreshListener() {
        mPageNo = 1;
        mIsReadMore = false;

        HashMap<String, Object> args = new HashMap<>();
        args.put("pageNo", mPageNo);
        // A page size of 20 pairs with the more-than-19 test in taskFinished that decides whether
        // another page may exist.
        args.put("pageSize", 20);
        args.put("typeId", getIntent().getStringExtra("id"));
        args.put("contains","1");

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusListServers, args, this);
    }

    @Override
    public void OnRemoreListener() {
        // The page is raised before sending; if the answer is null, an Error or a String,
        // taskFinished lowers it again.
        mPageNo++;
        mIsReadMore = true;

        HashMap<String, Object> args = new HashMap<>();
        args.put("pageNo", mPageNo);
        args.put("pageSize", 20);
        args.put("typeId", getIntent().getStringExtra("id"));
        args.put("contains","1");

        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusListServers, args, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);

        if (mListView != null) {
            // Stops the refresh or load-more indicator whatever the outcome.
            mListView.complete();
        }
        removeDialogCustom();

        // Undoes a failed load-more: if page 3 was asked for and fails, mPageNo returns to 2, so
        // the next load-more asks for page 3 again.
        if (mIsReadMore && taskType == TaskType.TaskOrMethod_CampusListServers
                && (result == null || result instanceof Error || result instanceof String)) {
            mPageNo--;
            mIsReadMore = false;
        }
        if (result == null) {
            return;
        }
        // Error results are shown as a short toast and leave the current list untouched.
        if (result instanceof Exception) {
            Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof String) {
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_CampusListServers:
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    if (json.has("items")) {
                        JSONArray jsonArray = json.optJSONArray("items");
                        // Twenty items means a full page and maybe more to come; 19 or fewer marks
                        // the last page and turns load-more off.
                        if(jsonArray != null && jsonArray.length()>19){
                            mListView.setRemoreable(true);
                        }else{
                            mListView.setRemoreable(false);
                        }

                        if (mIsReadMore) {
                            mIsReadMore = false;
                            // Appends the new page to the rows already held; a refresh instead
                            // replaces them all.
                            mDataList = DataLoader.getInstance().joinJSONArray(mDataList, jsonArray);
                        } else {
                            mDataList = jsonArray;
                        }
                    } else {
                        mListView.setRemoreable(false);
                    }
                } else {
                    mListView.setRemoreable(false);
                }

                // The adapter reads mDataList on demand, so redrawing is enough to show the new
                // rows.
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                break;
        }

    }
}
