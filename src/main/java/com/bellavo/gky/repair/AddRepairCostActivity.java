/*
 * Lets the user pick repair items and their counts from a paged, searchable list, totals their
 * cost, and submits the total, a description and the picked items for the order id passed in the
 * intent. onCreate builds the views, then the listeners, then initData, which reads the extras and
 * starts the list refresh. Each GetItems result in taskFinished is merged into mDataList, the list
 * the adapter shows, and then setParams recomputes mTotalAmount, mDesc and mItemsJsonArray. When
 * isEdit is true, a saved record is then loaded to preselect matching items. The submit button and
 * the MaterialDetailDialog callback both send SubmitMoney from those three fields, and a
 * successful submit finishes with RESULT_OK.
 */
package com.bellavo.gky.repair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.PullToRefreshListView;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.repair.adapter.AddRepairCostAdapter;
import com.bellavo.gky.repair.model.GetRepairItemsResultBean;
import com.bellavo.gky.repair.model.GetRepairOrderResultBean;
import com.bellavo.gky.repair.view.MaterialDetailDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRepairCostActivity extends BaseActivity implements AddRepairCostAdapter.IModifyMoneyCallback {
    /**
     * Callers match this code in onActivityResult, and it is also passed as the id of the progress
     * dialog shown while a request runs.
     */
    public static final int ADD_REPAIR_COST_ACT_REQUEST_CODE = 1001;


    private PullToRefreshListView mListView;
    private AddRepairCostAdapter mAdapter;
    private GetRepairItemsResultBean mResultBean;
    private List<GetRepairItemsResultBean.ItemsBean> mDataList;
    private Button mBtnSubmit;
    private TextView mTvTotalMoney;
    private TextView mTvSearch;
    private EditText mEtSearch;
    private ImageView mIvClose;
    private LinearLayout mLlTotalMoney;

    /**
     * These three are rebuilt together by setParams and read by submitMoney, so they always
     * describe the picks as of the last setParams call.
     */
    private double mTotalAmount = 0d;
    private String mDesc = "";
    private JSONArray mItemsJsonArray;
    private String mId;

    /**
     * The page number starts at 1; load-more raises it before asking, and a failed or empty load
     * on a later page lowers it again.
     */
    private int mPageNo = 1;
    /** 当前列表查询的名称 */
    private String mSearchName = "";
    private int mPageSize = 10;
    private IDialogSubmitCallback mDialogSubmitCallback;
    /**
     * mIsFree is read in initData; mIsEdit is read from the intent each time a page of items
     * loads.
     */
    private Boolean mIsFree;
    private Boolean mIsEdit;

    /**
     * Starts the screen for a result, without a description extra; the caller gets RESULT_OK only
     * after a successful submit.
     */
    public static void StartAct(Activity activity, String id, Boolean isEdit, Boolean isFree) {
        Intent intent = new Intent(activity, AddRepairCostActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("isFree", isFree);

        activity.startActivityForResult(intent, ADD_REPAIR_COST_ACT_REQUEST_CODE);
    }

    /**
     * Same as StartAct, but also puts a "desc" extra; note the order of the last two parameters
     * differs from StartAct.
     */
    public static void StartAddRepairCostActivity(Activity activity, String id, String desc, boolean isFree, boolean isEdit) {
        Intent intent = new Intent(activity, AddRepairCostActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("desc", desc);
        intent.putExtra("isFree", isFree);
        intent.putExtra("isEdit", isEdit);

        activity.startActivityForResult(intent, ADD_REPAIR_COST_ACT_REQUEST_CODE);
    }

    @Override
    public void taskFinished(TaskType taskType, Object object, boolean isSucceed) {
        super.taskFinished(taskType, object, isSucceed);
        // Every task result closes the progress dialog opened by search or submitMoney.
        removeDialogCustom();
        switch (taskType) {
            case TaskOrMethod_GetItems:
                mListView.complete();

                if (object instanceof Error) {
                    // A failed load-more steps the page back, so the next load-more asks for the
                    // same page again.
                    if (mPageNo > 1) {
                        mPageNo--;
                    }
                    Toast.makeText(mContext, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The result is parsed from its string form.
                mResultBean = new Gson().fromJson(String.valueOf(object), GetRepairItemsResultBean.class);
                if ((mResultBean == null || mResultBean.getItems() == null) && mPageNo > 1) {
                    mPageNo--;
                }
                if (mResultBean != null && mResultBean.getItems() != null && mResultBean.getItems().size() > 0) {
                    // Load-more stays on only when a full page came back: with mPageSize 10, 10
                    // items may mean more, 7 means no more; an empty page leaves the setting as it
                    // was.
                    mListView.setRemoreable(mResultBean.getItems().size() == mPageSize);
                }

                if (mResultBean != null && mResultBean.getItems() != null) {
                    // The adapter holds this same list object, so later loads refill it in place
                    // instead of reassigning it: page 1 replaces the items but keeps the picked
                    // ones, so a search or refresh doesn't drop them from the cost; a later page
                    // is appended. A loaded item that is picked already isn't listed twice.
                    if (mDataList == null) {
                        // The first successful load adopts the result list itself, which becomes
                        // the list the adapter is built on.
                        mDataList = mResultBean.getItems();
                    } else {
                        if (mPageNo == 1) {
                            // Walking backwards lets items be removed by index without skipping
                            // the next one.
                            for (int i = mDataList.size() - 1; i >= 0; i--) {
                                if (!mDataList.get(i).isSelected()) {
                                    mDataList.remove(i);
                                }
                            }
                        }
                        // For example, if item A is picked with count 3 and page 1 returns A and
                        // B, only B is added and A keeps its count.
                        for (GetRepairItemsResultBean.ItemsBean item : mResultBean.getItems()) {
                            boolean picked = false;
                            for (GetRepairItemsResultBean.ItemsBean kept : mDataList) {
                                picked |= kept.isSelected() && TextUtils.equals(kept.getId(), item.getId());
                            }
                            if (!picked) {
                                mDataList.add(item);
                            }
                        }
                    }

                    // The adapter is created once, on the first successful load, and is told about
                    // later changes through notifyDataSetChanged.
                    if (mAdapter == null) {
                        mAdapter = new AddRepairCostAdapter(mContext, mDataList);
                        mAdapter.setCallback(this);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                    // The total, the description and the items sent are recomputed from the items
                    // now listed.
                    modifyTotalMoney();

                    // This runs after every successful page or search, so the saved record is
                    // fetched again and re-applied to the items just loaded.
                    if (getIntent().hasExtra("isEdit")) {
                        mIsEdit = getIntent().getBooleanExtra("isEdit", false);
                        if (mIsEdit) {
                            HashMap<String, Object> maintain = new HashMap<>();
                            maintain.put("id", mId);
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RepairItemsRecord, maintain, this);
                        }
                    }
                }

                break;
            case TaskOrMethod_SubmitMoney:
                if (object instanceof Error) {
                    Toast.makeText(mContext, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
                } else if (object != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;

            case TaskOrMethod_RepairItemsRecord:
                // An error gives a null result, so nothing is matched, but the list is still
                // refreshed and the total recomputed below.
                GetRepairItemsResultBean result = object instanceof Error ? null : new Gson().fromJson(String.valueOf(object),
                        GetRepairItemsResultBean.class);
                List<GetRepairItemsResultBean.ItemsBean> items = result == null ? null : result.getItems();
                if (null != items && !items.isEmpty() && mResultBean != null && mResultBean.getItems() != null) {
                    for (GetRepairItemsResultBean.ItemsBean tempItem : items) {
                        for (GetRepairItemsResultBean.ItemsBean itemsBean : mResultBean.getItems()) {
                            // A saved record is matched to a just-loaded item by name and exact double
                            // equality of money. A record whose price differs, or whose item is
                            // not in the loaded list, stays unmatched.
                            if (tempItem.getName().equals(itemsBean.getName()) && tempItem.getMoney() == itemsBean.getMoney()) {
                                // Items that came from this load are the same objects added to
                                // mDataList, so marking them here changes what is listed.
                                itemsBean.setSelected(true);
                                itemsBean.setCount(tempItem.getCount());
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                // setParams is recomputed after preselection so the total, the description and the
                // submit button reflect the saved picks.
                setParams();
                // The pattern always shows two decimals: a total of 31.5 shows as 31.00-style text
                // "31.50", and 0 as "0.00".
                DecimalFormat df = new DecimalFormat("######0.00");
                mTvTotalMoney.setText(String.format(mContext.getString(R.string.money_format2), df.format(mTotalAmount)));
                break;
        }
    }


    /***
     * 填充修理维保记录
     */
    private void setEditList(List<GetRepairOrderResultBean.ItemsBean> list) {
        if (list != null && list.size() > 0) {
            for (GetRepairOrderResultBean.ItemsBean bean : list) {
                for (GetRepairItemsResultBean.ItemsBean b : mDataList) {
                    if (bean.getName().equals(b.getName())) {
                        b.setFare(bean.getFree().equals("true"));
                        b.setSelected(true);
                        b.setCount(Integer.valueOf(bean.getNum()));
                    }
                }
            }
        }
    }

    /**
     * Sends the values from the last setParams call, with the items as a JSON string; the progress
     * dialog stays up until taskFinished.
     */
    private void submitMoney(String id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("money", mTotalAmount);
        map.put("moneyRemark", mDesc);
        map.put("itemsRecord", mItemsJsonArray.toString());
        showDialogCustom(ADD_REPAIR_COST_ACT_REQUEST_CODE);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SubmitMoney, map, this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_repair_cost);
        // Views must be found before listeners are set, and both before initData starts the first
        // load.
        initView();
        setListener();
        initData();
    }


    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mTvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mLlTotalMoney = (LinearLayout) findViewById(R.id.ll_total_money);

        //初始化未点击之前按钮都是不可用状态
        mBtnSubmit.setEnabled(false);
    }

    private void setListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMoney(mId);
            }
        });
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchName = mEtSearch.getText().toString().trim();
                // A new search starts again from page 1, so the result replaces the unpicked
                // items.
                mPageNo = 1;
                search(searchName);
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning true consumes it,
                // while other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchName = mEtSearch.getText().toString().trim();
                    mPageNo = 1;
                    search(searchName);
                    return true;
                }
                return false;
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only when the trimmed text is non-empty, so text of only
                // spaces hides it.
                String trim = mEtSearch.getText().toString().trim();
                if (trim.isEmpty()) {
                    mIvClose.setVisibility(View.GONE);
                } else {
                    mIvClose.setVisibility(View.VISIBLE);
                }
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text hides the clear icon through the watcher above, but runs no
                // search, so the list stays as it was.
                mEtSearch.setText("");
            }
        });

        mLlTotalMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the same item list and the free flag, and its submit goes
                // through mDialogSubmitCallback to submitMoney.
                MaterialDetailDialog dialog = new MaterialDetailDialog(mContext, mDialogSubmitCallback, mDataList, mIsFree);
                dialog.show();
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageNo = 1;
                // Refresh queries with an empty name, so it ignores any text in the search box.
                search("");
            }
        });

        mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
            @Override
            public void onRemore() {
                // The page is raised before the request; taskFinished lowers it again if the load
                // fails or comes back empty.
                mPageNo++;
                // The next page of the list shown, with the same name
                search(mSearchName);
            }
        });
    }

    private void initData() {
        // Lets the material dialog submit with the same id and the same computed values as the
        // submit button.
        mDialogSubmitCallback = new IDialogSubmitCallback() {
            @Override
            public void submit() {
                submitMoney(mId);
            }
        };

        setTitleText(getString(R.string.add_repair_fare));
        Intent intent = getIntent();
        // The id and the free flag are read before startRefresh, so they are set for the loads and
        // totals that follow.
        if (intent != null) {
            mId = intent.getStringExtra("id");
            mIsFree = intent.getBooleanExtra("isFree", false);
        }
        mListView.startRefresh();
    }

    private void search(String name) {
        // The name is kept so that load-more asks for the next page of the same query.
        mSearchName = name;
        showDialogCustom(ADD_REPAIR_COST_ACT_REQUEST_CODE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNo", mPageNo);
        map.put("pageSize", mPageSize);
        map.put("name", name);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetItems, map, this);
    }

    private void isNull() {
        for (GetRepairItemsResultBean.ItemsBean itemsBean : mDataList) {
            itemsBean.isSelected();
            itemsBean.isFare();
        }
    }

    private void setParams() {
        // Starting from zero and empty each call keeps the totals from counting an item twice.
        mTotalAmount = 0d;
        mDesc = "";
        mItemsJsonArray = new JSONArray();
        for (GetRepairItemsResultBean.ItemsBean itemsBean : mDataList) {
            if (itemsBean.isSelected()) {
                // In free mode the total stays 0, but the description and the item array are still
                // built, so submit is still enabled.
                if (!mIsFree) {
                    // For example, count 2 at money 15.5 adds 31.0, and the description gains
                    // "Name(2)".
                    mTotalAmount += itemsBean.getCount() * itemsBean.getMoney();
                }

                String itemName = itemsBean.getName() + "(" + itemsBean.getCount() + ")";
                mDesc += itemName;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", itemsBean.getId());
                    jsonObject.put("name", itemsBean.getName());
                    jsonObject.put("money", itemsBean.getMoney());
                    jsonObject.put("num", itemsBean.getCount());
                    mItemsJsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Submit is enabled only when at least one item is picked.
        if (mItemsJsonArray.length() > 0) {
            mBtnSubmit.setBackground(getResources().getDrawable(R.color.red_dd514f));
            mBtnSubmit.setEnabled(true);
        } else {
            mBtnSubmit.setBackground(getResources().getDrawable(R.color.btn_cancel_color));
            mBtnSubmit.setEnabled(false);
        }
    }

    @Override
    public void modifyTotalMoney() {
        setParams();
        DecimalFormat df = new DecimalFormat("######0.00");
        mTvTotalMoney.setText(String.format(mContext.getString(R.string.money_format2), df.format(mTotalAmount)));
    }


    /**
     * Lets MaterialDetailDialog ask this screen to submit without knowing about submitMoney.
     */
    public interface IDialogSubmitCallback {
        void submit();
    }
}
