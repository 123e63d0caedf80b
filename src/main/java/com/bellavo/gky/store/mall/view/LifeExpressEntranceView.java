/*
 * Shows an entrance grid whose cells pair a name from one resource array with the icon at the same
 * index in another. Tapping a cell opens a screen chosen by its position. The cell count follows
 * the name array, so the icon array needs at least as many entries.
 */
package com.bellavo.gky.store.mall.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreCategoryActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyListActivity;
import com.bellavo.gky.store.mall.FairHomeActivity;
import com.bellavo.gky.store.mall.TakeawayHomeActivity;

public class LifeExpressEntranceView extends FrameLayout {

    Context mContext;
    ViewGroup mGroupView;
    String[] mExpressTranceNames;
    TypedArray mExpressTranceRes;
    StaticGridView mGridView;
    ContentAdapter mGridAdapter;

    public LifeExpressEntranceView(Context context) {
        super(context);
        initView(context);
    }

    public LifeExpressEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LifeExpressEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // With this view as the root, inflate attaches the layout here and returns this same view.
        mGroupView = (ViewGroup) inflate(mContext, R.layout.view_life_express_entrance, this);
        mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        mExpressTranceNames = getResources().getStringArray(R.array.life_express_trances);
        // The TypedArray is kept in a field so that getView can read icons by position on every
        // bind.
        mExpressTranceRes = getResources().obtainTypedArray(R.array.life_express_trances_icon);
        mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // A null or empty name array gives no cells.
                return mExpressTranceNames == null || mExpressTranceNames.length <= 0 ?
                        0 : mExpressTranceNames.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rootView = convertView;
                // Inflates a cell only when nothing is recycled. Every bind then sets both the
                // icon and the name, so reused cells show no stale content.
                if (rootView == null) {
                    rootView = inflate(mContext, R.layout.itemcell_life_express_entrance, null);
                }
                rootView.findViewById(R.id.img).setBackground(mExpressTranceRes.getDrawable(position));
                ((TextView) rootView.findViewById(R.id.tv_name)).setText(mExpressTranceNames[position]);
                return rootView;
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Position 0 opens takeaway home, 1 the group-buy list, 2 fair home and 3 store
                // category.
                switch (position) {
                    case 1:
                        intent = new Intent(mContext, GroupBuyListActivity.class);
                        break;
                    case 0:
                        intent = new Intent(mContext, TakeawayHomeActivity.class);
                        break;
                    case 2:
                        intent = new Intent(mContext, FairHomeActivity.class);
                        break;
                    case 3:
                        intent = new Intent(mContext, StoreCategoryActivity.class);
                        break;
                }
                // Any position past 3 leaves the intent null, so the tap does nothing.
                if (intent != null) {
                    mContext.startActivity(intent);
                }
            }
        });
    }

}
