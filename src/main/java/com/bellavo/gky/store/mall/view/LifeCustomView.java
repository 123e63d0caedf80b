/*
 * Shows a titled section with a grid filled from a JSONArray, and draws each item with one of
 * three cell layouts chosen by LifeCustomViewType. Call setType before any data is bound:
 * updateStatus, getView, getItemGoodsIconHeight and itemClick all switch on type, and a switch on
 * a null enum throws NullPointerException. setDataList stores the array and refreshes the adapter.
 * The two-argument form also clears the cached row heights so that takeaway names are measured
 * again. Tapping a cell calls itemClick, which starts a detail screen for result 121. The "more"
 * link opens a list screen wired up in updateStatus.
 */
package com.bellavo.gky.store.mall.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.model.SharedPreferenceHandler;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.store.StoreGoodsMoreDetailsActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyDetailActivity;
import com.bellavo.gky.store.groupbuy.GroupBuyListActivity;
import com.bellavo.gky.store.mall.GoodsRecommendMoreActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCustomView extends LinearLayout {

    /**
     * Grid from the inflated layout. updateStatus changes its spacing, and for easy also its
     * column count and layout params.
     */
    private StaticGridView gridView;

    /**
     * Kept so that both setDataList overloads can call notifyDataSetChanged on it.
     */
    private ContentAdapter mContentAdapter;

    private Context mContext;

    /**
     * Backing data read by the adapter and by itemClick. Null gives an empty grid through
     * getCount, so getView is only reached with a non-null array.
     */
    private JSONArray mDataList;

    private LifeCustomViewType type;
    /**
     * Root inflated from life_custom_layout in initView. The title, the more link and the grid are
     * all looked up inside it.
     */
    private View mViewGroup;
    private TextView titleTV;
    private TextView moreTV;

    /**
     * Name heights per takeaway row, indexed by position / numColumns. They are computed on the
     * first takeaway bind after setDataList(list, title) clears them.
     */
    List<Integer> heights = new ArrayList<>(0);

    /**
     * stores has no branch in updateStatus or itemClick, so it keeps the layout's title and its
     * taps do nothing. In getView it shares the takeaway cell.
     */
    public enum LifeCustomViewType {
        cultural, takeaway, easy, stores
    }

    public LifeCustomView(Context context) {
        super(context);
        initView(context);
    }

    public LifeCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Calling this again replaces the more listener and title, but earlier grid changes stay. For
     * example, easy's three columns remain after switching to takeaway.
     */
    public void setType(LifeCustomViewType type) {
        this.type = type;
        this.updateStatus();
    }

    /**
     * The flag is inverted: true hides head_view (GONE) and false shows it.
     */
    public void setHeadViewStatus(boolean visibility) {
        mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.head_view)
                .setVisibility(visibility ? GONE : VISIBLE);
    }

    /**
     * Sets the title text and the more link for the current type. The cultural and takeaway links
     * differ only in the showType extra (2 and 1).
     */
    private void updateStatus() {
        switch (type) {
            case cultural:
                titleTV.setText(R.string.life_curtal_title);
                mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.head_view).setVisibility(View.GONE);
                moreTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        // The title is read at click time, so a title passed later to
                        // setDataList(list, title) is the one sent.
                        intent.putExtra("title", titleTV.getText().toString());
                        intent.putExtra("showType", 2);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case takeaway:
                titleTV.setText(R.string.life_curtal_stores_recommend);
                gridView.setHorizontalSpacing(Utils.dipToPixels(mContext, 3));
                moreTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        intent.putExtra("title", titleTV.getText().toString());
                        intent.putExtra("showType", 1);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case easy:
                titleTV.setText(R.string.life_easy_title);
                // These are LinearLayout params: 13dp left and right margins, 10dp bottom, no top
                // margin. They replace the grid's params from the layout.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(Utils.dipToPixels(mContext, 13), 0, Utils.dipToPixels(mContext, 13), Utils.dipToPixels(mContext, 10));
                gridView.setLayoutParams(layoutParams);
                gridView.setNumColumns(3);
                //设置gridview的水平间距。
                gridView.setHorizontalSpacing(Utils.dipToPixels(mContext, 17));
                moreTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, GroupBuyListActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                break;
            // stores lands here and leaves the title and the more link untouched.
            default:
                break;
        }
    }

    private void initView(final Context context) {
        this.mContext = context;

        // Inflating with a null parent means the root's own layout_ attributes are not applied.
        // addView then gives it this LinearLayout's default params.
        mViewGroup = LayoutInflater.from(context).inflate(
                R.layout.life_custom_layout, null);
        addView(mViewGroup);
        titleTV = (TextView) mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title);
        moreTV = (TextView) mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore);
        gridView = (StaticGridView) mViewGroup.findViewById(R.id.grideview);

        // Count and items follow mDataList, so replacing the array plus notifyDataSetChanged is
        // enough to redraw.
        gridView.setAdapter(mContentAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                return mDataList != null ? mDataList.length() : 0;
            }

            @Override
            public Object getItem(int position) {
                return mDataList != null ? mDataList.optJSONObject(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // An entry that is not a JSONObject is not bound, and the recycled view is
                // returned as it is.
                JSONObject jsonObject = mDataList.optJSONObject(position);
                if (jsonObject == null) {
                    return convertView;
                }

                CulturalViewHolder culturalViewHolder;
                TaskawayViewHolder taskawayViewHolder;
                EasyViewHolder easyViewHolder;
                View view = convertView;

                // Each branch inflates its cell only when there is no recycled view and keeps a
                // holder in the view's tag. Recycled views therefore keep the image height set at
                // inflation.
                switch (type) {
                    case cultural:
                        if (view == null) {
                            view = View.inflate(mContext, R.layout.item_cultural_creative, null);
                            culturalViewHolder = new CulturalViewHolder(view);
                            //设置高度
                            culturalViewHolder.goodsImg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                    getItemGoodsIconHeight()));
                            view.setTag(culturalViewHolder);
                        } else {
                            culturalViewHolder = (CulturalViewHolder) view.getTag();
                        }

                        ImageLoader.getInstance().displayImage(jsonObject.optString("image"),
                                culturalViewHolder.goodsImg,
                                ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        culturalViewHolder.goodsName.setText(jsonObject.optString("goodName"));
                        // Uses "price" when that key is present, otherwise "money". The "0.00"
                        // pattern gives two decimals, so 12.5 becomes "12.50". optDouble yields
                        // NaN when the key is missing.
                        culturalViewHolder.goodsPrice.setText(jsonObject.has("price") ? new DecimalFormat("0.00")
                                .format(jsonObject.optDouble("price"))
                                : new DecimalFormat("0.00").format(jsonObject.optDouble("money")));
                        break;
                    // A stores grid has no cell of its own: it takes the takeaway cell, which
                    // also shows a shop's status.
                    case stores:
                    case takeaway:
                        if (view == null) {
                            view = View.inflate(mContext, R.layout.item_custom_takeaway, null);
                            taskawayViewHolder = new TaskawayViewHolder(view);
                            // The image container gets the height from getItemGoodsIconHeight
                            // once, when the cell is created.
                            View containerImg = view.findViewById(R.id.container_img);
                            containerImg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                    getItemGoodsIconHeight()));
                            view.setTag(taskawayViewHolder);

                            // Adds the one-shot listener that cuts the name to two lines. It is
                            // added only for new cells, not for recycled ones.
                            taskawayViewHolder.update();

                        } else {
                            taskawayViewHolder = (TaskawayViewHolder) view.getTag();
                        }

                        // A missing or empty image value shows the bundled logo drawable instead
                        // of loading.
                        if (jsonObject.has("image") && jsonObject.optString("image").length() > 0) {
                            ImageLoader.getInstance().displayImage(jsonObject.optString("image"),
                                    taskawayViewHolder.goodsImg,
                                    ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        } else {
                            taskawayViewHolder.goodsImg.setImageDrawable(ContextCompat.getDrawable(mContext,
                                    R.drawable.ico_logo_quadratus));
                        }

                        // Runs once after heights is cleared. For each row it finds the longest
                        // name by character count, measures it in this cell's name view and stores
                        // the height. There are ceil(count / columns) rows, so 5 items in 2
                        // columns give 3 rows.
                        if (heights.size() == 0) {
                            TextView temp = taskawayViewHolder.goodsName;
                            // Fixes the measuring view's width to the column width, so the
                            // measured height reflects wrapping at that width.
                            temp.setWidth(gridView.getColumnWidth());
                            int rawNum = (int) Math.ceil(getCount() * 1f / gridView.getNumColumns());
                            for (int i = 0; i < rawNum; i++) {
                                int columns = gridView.getNumColumns();
                                String temp1 = "";
                                // Row i covers positions columns*i up to columns*i+columns-1. The
                                // count check stops the last partial row at the list end, so with
                                // 5 items row 2 holds only position 4.
                                for (int j = 0; j < columns && gridView.getNumColumns() * i + j < getCount(); j++) {
                                    // optString gives an empty string when goodName is missing, so
                                    // such entries never become the longest name.
                                    final String name = mDataList.optJSONObject(gridView.getNumColumns() * i + j).optString("goodName");
                                    if (name.length() > temp1.length()) {
                                        temp1 = name;
                                    }
                                }

                                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                temp.setText(temp1);
                                temp.measure(widthMeasureSpec, heightMeasureSpec);
                                int viewHeight = temp.getMeasuredHeight();
                                // Negative heights are stored as 0.
                                if (viewHeight <= 0) {
                                    viewHeight = 0;
                                }
                                // Adds a row on first measurement and overwrites an existing entry
                                // when the list already reaches that row.
                                if (heights.size() <= i) {
                                    heights.add(viewHeight);
                                } else {
                                    heights.set(i, viewHeight);
                                }
                            }
                        }

                        // Row heights apply only once the grid has a layout height. Earlier binds
                        // keep the name view's own height. The row is position / columns, so
                        // position 5 with 2 columns uses heights[2].
                        if (gridView.getHeight() != 0) {
                            taskawayViewHolder.goodsName.setHeight(heights.get(position / gridView.getNumColumns()));
                        }

                        // Setting the real name after the loop undoes the temporary text used for
                        // measuring on this same view.
                        taskawayViewHolder.goodsName.setText(jsonObject.optString("goodName"));
                        taskawayViewHolder.goodsPrice.setText("" +
                                com.bellavo.gky.store.groupbuy.Utils.doubleFormatOne(mContext, jsonObject.optDouble("price")));
                        // The sales value is passed as a string into the life_salesnums format
                        // resource.
                        taskawayViewHolder.goodsNum.setText(String.format(mContext.getString(R.string
                                .life_salesnums), jsonObject.optString("sales")));
                        // 9 shows the mask and the shadow, while 7 and 8 hide them. Any other
                        // value, or a missing key, leaves them hidden.
                        taskawayViewHolder.goodsMask.setVisibility(View.GONE);
                        taskawayViewHolder.goodsImgShadow.setVisibility(View.GONE);
                        if (jsonObject.has("shopStatus")) {
                            switch (jsonObject.optInt("shopStatus")) {
                                case 9:
                                    taskawayViewHolder.goodsMask.setVisibility(View.VISIBLE);
                                    taskawayViewHolder.goodsImgShadow.setVisibility(View.VISIBLE);
                                    break;
                                case 7:
                                    taskawayViewHolder.goodsMask.setVisibility(View.GONE);
                                    taskawayViewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                                case 8:
                                    taskawayViewHolder.goodsMask.setVisibility(View.GONE);
                                    taskawayViewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        break;
                    // Easy items use the keys name, minPrice and buyingNumber instead of goodName,
                    // price and sales.
                    case easy:
                        if (view == null) {
                            view = View.inflate(mContext, R.layout.item_custom_new_easybuying, null);
                            easyViewHolder = new EasyViewHolder(view);
                            View containerImg = view.findViewById(R.id.container_img);
                            containerImg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                    getItemGoodsIconHeight()));
                            view.setTag(easyViewHolder);
                        } else {
                            easyViewHolder = (EasyViewHolder) view.getTag();
                        }

                        if (jsonObject.has("image") && jsonObject.optString("image").length() > 0) {
                            ImageLoader.getInstance().displayImage(jsonObject.optString("image"),
                                    easyViewHolder.goodsImg,
                                    ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        } else {
                            easyViewHolder.goodsImg.setImageDrawable(ContextCompat.getDrawable(mContext,
                                    R.drawable.ico_logo_quadratus));
                        }

                        easyViewHolder.goodsName.setText(jsonObject.optString("name"));
                        easyViewHolder.goodsPrice.setText(""
                                + com.bellavo.gky.store.groupbuy.Utils.doubleFormatOne(mContext, jsonObject.optDouble("minPrice"))
                        );
                        easyViewHolder.goodsNum.setText(String.format(mContext.getString(R.string.life_buynums), jsonObject.optString("buyingNumber")));
                        break;
                }

                // A new listener is set on every bind, so a recycled cell always reports its
                // current position.
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        itemClick(position);
                    }
                });
                return view;
            }

        });

        // Left empty: taps are handled by the per-cell listener set in getView.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

            }
        });
    }

    /**
     * Does nothing for an empty or null list. It reads the item through the adapter and casts
     * mContext to Activity, so this view needs an Activity context or a ClassCastException
     * follows. All three branches use request code 121.
     */
    private void itemClick(int position) {
        if (mDataList != null && mDataList.length() > 0) {
            switch (type) {
                case cultural:
                    Intent culturtalIntent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                    // The item's goodId is sent under the key "shopId". The cultural branch also
                    // sends the cart count from SharedPreferenceHandler.
                    culturtalIntent.putExtra("shopId",
                            ((JSONObject) gridView.getAdapter().getItem(position)).optString("goodId"));
                    culturtalIntent.putExtra("count", SharedPreferenceHandler.getShopcarNum(mContext));
                    culturtalIntent.putExtra("advertId", ((JSONObject) gridView.getAdapter()
                            .getItem(position)).optLong("advertId"));
                    ((Activity) mContext).startActivityForResult(culturtalIntent, 121);
                    break;
                case takeaway:
                    Intent takeawayIntent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                    takeawayIntent.putExtra("shopId", ((JSONObject) gridView.getAdapter().getItem(position)).
                            optString("goodId"));
                    // The value sent is the literal string "advertType", and no cart count is
                    // added here.
                    takeawayIntent.putExtra("advertType", "advertType");
                    takeawayIntent.putExtra("advertId", ((JSONObject) gridView.getAdapter().getItem(position))
                            .optLong("advertId"));
                    ((Activity) mContext).startActivityForResult(takeawayIntent, 121);
                    break;
                case easy:
                    // Easy items use their "id", read as a long, for the group-buy detail screen.
                    // optLong returns 0 when the key is missing.
                    long menuId = ((JSONObject) gridView.getAdapter().getItem(position)).optLong("id");
                    Intent easyIntent = new Intent(mContext, GroupBuyDetailActivity.class).putExtra("id", menuId);
                    ((Activity) mContext).startActivityForResult(easyIntent, 121);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes half of the screen width minus fixed padding as the cell width and scales it by the
     * image height ratio. At 1080px with 57dp as 171px, cultural gives (1080-171)*0.5=454.5, then
     * ×0.5974842767295597 ≈ 271. Takeaway with 55dp as 165px gives 457.5×0.50625 ≈ 231. Easy
     * divides the width by three with integer division: (360-60)*0.75=225, then ×0.8076923 ≈ 181.
     */
    private int getItemGoodsIconHeight() {
        double value = 0;
        switch (type) {
            case cultural:
                value = (mContext.getResources().getDisplayMetrics().widthPixels -
                        Utils.dipToPixels(mContext, 57)) * 0.5d;
                value = value * 0.5974842767295597;//图片宽高比
                break;
            case stores:
            case takeaway:
                value = (mContext.getResources().getDisplayMetrics().widthPixels -
                        Utils.dipToPixels(mContext, 55)) * 0.5d;
                value = value * 0.50625;//图片宽高比
                break;
            case easy:
                value = (mContext.getResources().getDisplayMetrics().widthPixels / 3 -
                        Utils.dipToPixels(mContext, 20)) * 0.75;
                value = value * 0.8076923076923077;//图片宽高比
                break;
            default:
                break;
        }
        // The cast truncates toward zero. An unset type would have thrown earlier in the switch,
        // and default returns 0.
        return (int) value;
    }

    /**
     * Leaves heights as they are, so takeaway cells keep the row heights measured for earlier
     * data.
     */
    public void setDataList(JSONArray dataList) {
        this.mDataList = dataList;
        mContentAdapter.notifyDataSetChanged();
    }

    public void setDataList(JSONArray dataList, String title) {
        this.mDataList = dataList;
        heights.clear();
        // A null or empty title keeps the title set by updateStatus or by an earlier call.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the cultural cell's views once, when the cell is inflated, so binds can skip
     * findViewById.
     */
    class CulturalViewHolder {
        public RoundedImageView goodsImg;
        public TextView goodsName;
        public TextView goodsPrice;

        public CulturalViewHolder(View view) {
            this.goodsImg = (RoundedImageView) view.findViewById(R.id.goods_icon);
            this.goodsName = (TextView) view.findViewById(R.id.goods_name);
            this.goodsPrice = (TextView) view.findViewById(R.id.goods_rice);
        }
    }

    /**
     * Holds the takeaway cell's views, including the shadow and mask that getView toggles from
     * shopStatus.
     */
    class TaskawayViewHolder {
        public RoundedImageView goodsImg;
        public TextView goodsName;
        public TextView goodsPrice;
        public TextView goodsNum;
        public ImageView goodsImgShadow;
        public View goodsMask;

        public TaskawayViewHolder(View view) {
            this.goodsImg = (RoundedImageView) view.findViewById(R.id.goodsImg);
            this.goodsName = (TextView) view.findViewById(R.id.goodsTitle);
            this.goodsPrice = (TextView) view.findViewById(R.id.goodsPrice);
            this.goodsNum = (TextView) view.findViewById(R.id.buyerNums);
            this.goodsImgShadow = (ImageView) view.findViewById(R.id.goods_img_shadow);
            this.goodsMask = view.findViewById(R.id.goods_mask);
        }

        /**
         * The listener removes itself before doing anything, so it runs on the first layout only.
         * If the name wraps past two lines, it keeps the text up to one character before the end
         * of line two and appends "...". For example, a second line ending at offset 40 keeps
         * characters 0–38.
         */
        public void update() {
            this.goodsName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    goodsName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final int lineCount = goodsName.getLineCount();
                    if (lineCount > 2) {
                        int index = goodsName.getLayout().getLineEnd(1);
                        String temp = goodsName.getText().subSequence(0, index - 1) + "...";
                        goodsName.setText(temp);
                    }
                }
            });
        }
    }

    /**
     * Uses the same view ids as the takeaway holder, without the shadow and the mask.
     */
    class EasyViewHolder {
        public RoundedImageView goodsImg;
        public TextView goodsName;
        public TextView goodsPrice;
        public TextView goodsNum;

        public EasyViewHolder(View view) {
            this.goodsImg = (RoundedImageView) view.findViewById(R.id.goodsImg);
            this.goodsName = (TextView) view.findViewById(R.id.goodsTitle);
            this.goodsPrice = (TextView) view.findViewById(R.id.goodsPrice);
            this.goodsNum = (TextView) view.findViewById(R.id.buyerNums);
        }
    }
}
