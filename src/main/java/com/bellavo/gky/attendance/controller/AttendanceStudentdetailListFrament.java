/*
 * One tab of the student detail screen. It loads the student's attendance for one status by
 * pull-to-refresh, shows the courses through AttendanceStudentGroupAdapter, and opens the paged
 * detail activity when a course's "more" link is tapped. The request parameters come from the host
 * activity's intent. setListType must be called before the fragment is added, because its value is
 * the status sent and it picks the no-data text. The status-0 fragment casts its host to
 * AttendanceStudentDetailAcitvity to set the header image.
 */
package com.bellavo.gky.attendance.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.phaset.BaseFragment;
import com.bellavo.gky.R;
import com.bellavo.gky.attendance.adapter.AttendanceStudentGroupAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceStudentdetailListFrament extends BaseFragment {
    public static final int Type_Absence                		= 0;//旷课(缺勤)
    public static final int Type_Succeed                     	= 1;//正常(出勤)
    public static final int Type_Leave                  		= 2;//请假

    AttendanceStudentGroupAdapter mAdapter;
    JSONArray mListData;

    int mListType = 0;
    /**
     * The default of true never takes effect, since onCreate overwrites it from the "teacher"
     * extra, which defaults to false.
     */
    boolean mIsTeacher = true;

    /**
     * Returns this so the list type can be set in the same expression that creates the fragment.
     */
    public AttendanceStudentdetailListFrament setListType(int aValue){
        this.mListType = aValue;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_student_detail_list_fragment);
        // This reads the key "teacher", while onMoreButton passes the flag on under "isTeacher",
        // the key the detail activity reads.
        mIsTeacher = mActivity.getIntent().getBooleanExtra("teacher", false);
        initListView();
        mListView.startRefresh();
    }

    private void initListView() {
        mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.listview);
        mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh builds new parameters. xh and skbj are added only when present in
                // the intent, and status is always the list type.
                HashMap<String, Object> parameterMap = new HashMap<String, Object>();
                if (mActivity.getIntent() != null) {
                    if (mActivity.getIntent().getStringExtra("xh") != null) {
                        parameterMap.put("xh", mActivity.getIntent().getStringExtra("xh"));
                    }
                    if (mActivity.getIntent().getStringExtra("skbj") != null) {
                        parameterMap.put("skbj", mActivity.getIntent().getStringExtra("skbj"));
                    }
                }
                parameterMap.put("status", mListType);  // 0缺勤 1出勤 2请假
                DataLoader.getInstance().startTaskForResult((mIsTeacher? TaskType.TaskOrMethod_GKY_attendanceTeacherGetStudentAttendance : TaskType.TaskOrMethod_GKY_attendanceCounselorGetStudentAttendance) , parameterMap, AttendanceStudentdetailListFrament.this);
            }
        });

        mListView.setAdapter(mAdapter = new AttendanceStudentGroupAdapter(mActivity));
        // The adapter reports the clicked group's position, which onMoreButton uses as an index
        // into mListData.
        mAdapter.setCellClickCallback(new CellClickListener() {
            @Override
            public void onCellClickCallback(int position) {
                onMoreButton(position);
            }
        });

        // Load-more stays off because each request returns the whole list for this status.
        mListView.setRemoreable(false);
    }

    private void onMoreButton(final int position) {
        // The position indexes the mListData from the latest response. The intent's skbj is
        // preferred, and the item's own skbj is used only when the intent has none.
        final JSONObject jsonObject = mListData.optJSONObject(position);
        Intent intent = new Intent(mActivity, AttendanceStudentDetailMoreAcitvity.class);
        String skbj = mActivity.getIntent().getStringExtra("skbj");
        if(skbj == null){
        	skbj = jsonObject.optString("skbj");
        }
        Bundle bundle = new Bundle();
        // These keys must match the ones AttendanceStudentDetailMoreAcitvity reads in onCreate.
        // The type passed on is this tab's status code.
        bundle.putBoolean("isTeacher",mIsTeacher);
        bundle.putInt("type", mListType);
        bundle.putString("skbj", skbj);
        bundle.putString("course", jsonObject.optString("course"));
        bundle.putString("teacherName", jsonObject.optString("teacherName"));

        String xh = mActivity.getIntent().getStringExtra("xh");
        if(xh != null)
        	bundle.putString("xh", xh);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean bIsSuccess) {
        super.taskFinished(taskType, result, bIsSuccess);

        if (mListView != null) {
            mListView.complete();
        }

        // A null result closes the progress dialog and leaves the list unchanged.
        if (result == null) {
            removeDialogCustom();
            return;
        }

        if (result instanceof Error) {
            removeDialogCustom();
            // Any exception thrown while showing the toast is printed and ignored.
            try {
                Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Results that are neither null, Error nor JSONObject fall through with no change beyond
        // closing the indicator.
        if (result instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) result;
            mListData = jsonObject.optJSONArray("studentAttendances");

            // Only the absence tab updates the header image. Since that tab is selected first, the
            // image loads when the screen opens.
            if (mListType == Type_Absence) {
                ((AttendanceStudentDetailAcitvity) mActivity).setGKTX(jsonObject.optString("gktx"));
            }
            // An empty list gets a single placeholder item with cell_type "1" and a
            // status-specific title, so the adapter has a no-data row to show.
            if (mListData.length() == 0) {
                JSONObject nodata = new JSONObject();
                try {
                    nodata.put("cell_type", "1");
                    nodata.put("title", getNodataString());
                } catch (Exception e) {
                }
                mListData.put(nodata);
            }

            mAdapter.setData(mListData);
        }
    }

    public interface CellClickListener {
        public void onCellClickCallback(int position);
    }

    private String getNodataString(){
        // Indexes the no-data array by the list type, so that array's entries must be ordered by
        // status codes 0, 1 and 2.
        return getResources().getStringArray(R.array.attendance_nodata_status)[mListType];
    }
}
