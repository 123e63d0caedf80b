/*
 * Drives an order-confirmation screen built from a shopping-cart JSON array passed in the
 * launching intent, with one entry per shop holding its goods, fees and discount rules. Each shop
 * gets an inflated row. Its delivery method is kept in mMeansMap and its chosen discount in a
 * DiscountAdapter. offerOrDiscount prices a shop and writes the applied discount amounts back into
 * that shop's cart entry, and setAllPrices sums every shop into the total label. Submitting checks
 * the address and delivery time, asks the server for tableware-recycling tips, and only then
 * builds and sends the order before opening the finish page or payment.
 */
package com.bellavo.gky.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.priledor.ListViewForScrollView;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.data.Deliver;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.OnRecyclerViewItemClickListener;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;
import com.bellavo.gky.StorePayFinishActivity;
import com.bellavo.gky.WebViewActivity;
import com.bellavo.gky.adapter.DeliveryTypeAdapter;
import com.bellavo.gky.pay.PayWebActivity;
import com.bellavo.gky.phaset_unlinkage.MaxTextLengthFilter;
import com.bellavo.gky.store.adapter.DiscountAdapter;
import com.bellavo.gky.store.adapter.DiscountAdapter.DiscountType;
import com.bellavo.gky.store.adapter.FullDiscountEntity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 */

public class StoreCheckOrderActivity extends BaseActivity {

    /**
     * Root object of the order request built by comBination. The same instance is reused, so each
     * call overwrites its money, payType and data keys rather than starting from an empty object.
     */
    private JSONObject newJsonObj = new JSONObject();
    private LinearLayout mListViewHeaderView;
    /**
     * Each element is one shop object with keys such as shopId, money (goods plus delivery fee),
     * deliverFee, goods and the discount rules. saveData writes discountMoney, fullDiscountMoney,
     * firstDiscountMoney and discountType into these entries, and comBination later reads them
     * back when building the request.
     */
    private JSONArray mShoppingCarArr; // 购物车数据
    /**
     * Pay-success hint created by showDialogToast. Both its own timer and the TaskOrMethod_GetWay
     * timer dismiss it if it is still showing.
     */
    private PopupWindow popWindow;
    /**
     * Grand total across all shops, rounded half-even to two places by setAllPrices. comBination
     * sends it as the top-level money of the order.
     */
    private double allPrices = 0;
    /**
     * Set by address event 30 when the event's id matches the address shown in the header.
     * onResume then clears it and reloads the address list.
     */
    private boolean isRefresh = false;
    /**
     * When true, onResume clears it and switches the header back to the add-address prompt, hiding
     * the consignee layout and arrow.
     */
    private boolean isRefresh_tolist = false;
    /**
     * Id of the address currently shown in the header. Events 20 and 30 act only when their first
     * argument equals it, ignoring case.
     */
    String mCurrentAddressId = null;
    /**
     * Position of the shown address in the server's address list. The header tap passes it to the
     * picker as "index", and event 18 with no address resets it to 0.
     */
    int mAddressIndex = 0;
    /**
     * onActivityResult reads the Name, Phone and Address extras only for this request code
     * together with RESULT_OK.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Maps shopId to the delivery means: 0 merchant delivery, 1 self pickup, 2 home delivery and 3
     * cabinet, matching the cases in setSelect. Means 1 is the mode that removes the delivery fee
     * from a shop's total. Every cart shopId is seeded in onCreate, so the unboxing get calls
     * elsewhere find a value.
     */
    HashMap<String, Integer> mMeansMap = new HashMap<String, Integer>();
    /**
     * One DiscountAdapter per shop row, added in cart order so index i matches mShoppingCarArr
     * index i. setAllPrices uses it by index only once its size equals the cart length.
     */
    List<DiscountAdapter> adapterList = new ArrayList<>();
    /**
     * Delivery-method popup. onSendGoodsClick creates a fresh one on every open.
     */
    private PopupWindow mPopWindowForList;
    private View view;
    /**
     * Index of the option last tapped in the delivery-method popup. One value serves every shop,
     * so the next popup, even for another shop, pre-checks the same index. If that index is beyond
     * the shop's option count, no option is checked.
     */
    private int mPopSelectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((CreatESchoolApp) getApplication()).addActivityStore(this);

        // 加载最外层框架
        mMainLayout.removeAllViews();
        setContentView(R.layout.store_order);

        Intent intent = getIntent();
        // The cart arrives as a JSON array string under the "ShoppingCar" extra.
        String storeInfoJSStr = intent.getStringExtra("ShoppingCar");

        // A parse failure leaves mShoppingCarArr null, and the check below then returns before any
        // view is wired.
        try {
            mShoppingCarArr = new JSONArray(storeInfoJSStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or empty cart stops setup here, so no listeners, rows, address request or
        // event handler are installed.
        if (mShoppingCarArr == null || mShoppingCarArr.length() == 0) {
            return;
        }


        // Seeds each shop's three discount-amount fields with "0", so comBination sends zeros when
        // no discount is applied later. It also derives an initial means: a deliver value equal to
        // "1" gives 1 (pickup), and any other value, including empty or a list such as "0,1",
        // gives 0.
        for (int i = 0; i < mShoppingCarArr.length(); i++) {
            JSONObject jsonObject = mShoppingCarArr.optJSONObject(i);
            try {
                jsonObject.put("discountMoney","0");
                jsonObject.put("fullDiscountMoney","0");
                jsonObject.put("firstDiscountMoney","0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                String str = jsonObject.optString("deliver");
                if (Utils.isTextEmpty(str) || !str.equalsIgnoreCase("1")) {
                    mMeansMap.put(jsonObject.optString("shopId"), 0);
                } else {
                    mMeansMap.put(jsonObject.optString("shopId"), 1);
                }
            }

        }

        // The order matters. initView reads the first shop's payType. setAllPrices(0, 0) runs
        // while adapterList is still empty, so it falls back to its built-in discount priority.
        // initViewGroup then builds the rows, and its per-shop setSelect recomputes the total with
        // real adapters.
        initView();
        setAllPrices(0, 0);
        initViewGroup();
        // Progress dialog for the address request; taskFinished removes it when any task reports
        // back.
        showDialogCustom(1001);
        // The reply is handled in taskFinished under TaskOrMethod_UserAddressListUserAddress,
        // which picks the address marked as default or else the first one.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, null, StoreCheckOrderActivity.this);
        // Registers the address-event handler with EventManager; onDestroy unregisters it.
        initEventHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads addresses after event 30 reported a change to the address currently shown.
        if (isRefresh) {
            isRefresh = false;
            // 重新加载地址
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, null, StoreCheckOrderActivity.this);
        }
        // Shows the add-address prompt in place of the consignee block.
        if (isRefresh_tolist) {
            isRefresh_tolist = false;
            (mListViewHeaderView.findViewById(R.id.store_add_address)).setVisibility(View.VISIBLE);
            mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
            (mListViewHeaderView.findViewById(R.id.store_order_arrow)).setVisibility(View.GONE);

        }

    }

    private void initView() {
        // Submit button. It validates first and returns early on any failure: no saved addresses,
        // no usable header address, missing consignee data when delivery is needed, or a missing
        // delivery time. Only then does it request recycling tips. The order itself is sent later,
        // from taskFinished.
        findViewById(R.id.pay_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An address list that is null or empty offers a dialog that opens
                // StoreAddAddressActivity flagged with isFromOrder.
                if (mAddressList == null || mAddressList.length() == 0) {
                    new AlertDialog.Builder(mContext).setCancelable(false).
                            setMessage(mContext.getResources().getString(
                                    R.string.add_address_null)).setPositiveButton(mContext.getResources().getString(R.string.go_add_address),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, StoreAddAddressActivity.class);
                                    intent.putExtra("isFromOrder", true);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
                    return;
                } else {
                    // The header text is a label prefix followed by the address. The first five
                    // characters are cut off to get the address part, and a text of five
                    // characters or fewer is treated as no address chosen and gets the same
                    // add-address dialog.
                    String address = ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).getText().toString();
                    if (!Utils.isTextEmpty(address) && address.length() >= 5) {
                        address = address.substring(5);
                    } else {
                        new AlertDialog.Builder(mContext).setCancelable(false).
                                setMessage(mContext.getResources().getString(
                                        R.string.add_address_null)).setPositiveButton(mContext.getResources().getString(R.string.go_add_address),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(mContext, StoreAddAddressActivity.class);
                                        intent.putExtra("isFromOrder", true);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
                        return;
                    }

                    String name = ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).getText().toString();
                    // Strips the goods_consignee label that taskFinished places in front of the
                    // name.
                    name = name.replace(getResources().getString(R.string.goods_consignee), "");

                    String phone = ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).getText().toString();

                    // Consignee address, name and phone are required only when hasDeliver finds a
                    // shop on merchant delivery (means 0).
                    if (hasDeliver()) {
                        if (Utils.isTextEmpty(address) || Utils.isTextEmpty(name) || Utils.isTextEmpty(phone)) {
                            Toast.makeText(mContext, getResources().getString(R.string.selcted_address_null), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Each shop with a non-empty timelist that is not on pickup must have a
                    // delivery time picked. The time text is read from row i of view_group, which
                    // works because initViewGroup adds exactly one row per cart entry, in order.
                    int count = mShoppingCarArr.length();
                    JSONObject tempJson;
                    for (int i = 0; i < count; i++) {
                        tempJson = mShoppingCarArr.optJSONObject(i);
                        JSONArray timeList = tempJson.optJSONArray("timelist");
                        int means = mMeansMap.get(tempJson.optString("shopId"));

                        LinearLayout lL = (LinearLayout) findViewById(R.id.view_group);
                        TextView tv = (TextView) lL.getChildAt(i).findViewById(R.id.store_shopping_time_tv_id);
                        String tvValue = tv.getText().toString();
                        if (timeList != null && timeList.length() > 0 && means != 1 && Utils.isTextEmptyNull(tvValue)) {
                            Toast.makeText(mContext, R.string.select_sendtime_alert, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The recycling-tips request carries the goodsId and number of every goods
                    // item across all shops, flattened into one array.
                    showDialogCustom(1001);
                    // 查询回收商品
                    Map<String, Object> params = new HashMap<String, Object>();

                    JSONArray goodsArr = new JSONArray();

                    JSONObject shoppingTempObj;
                    JSONArray goodsTempArr;
                    int shoppingCount = mShoppingCarArr.length();
                    int goodsCount;
                    for (int i = 0; i < shoppingCount; i++) {
                        shoppingTempObj = mShoppingCarArr.optJSONObject(i);
                        goodsTempArr = shoppingTempObj.optJSONArray("goods");
                        if (goodsTempArr != null) {
                            goodsCount = goodsTempArr.length();
                            if (goodsCount > 0) {
                                JSONObject goodsTemp;
                                JSONObject goodsObj;
                                for (int j = 0; j < goodsCount; j++) {
                                    goodsTemp = goodsTempArr.optJSONObject(j);
                                    goodsObj = new JSONObject();
                                    try {
                                        goodsObj.put("goodsId", goodsTemp.optString("goodsId"));
                                        goodsObj.put("number", goodsTemp.optString("number"));
                                        goodsArr.put(goodsObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    params.put("goodsJson", goodsArr.toString());
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_RecyclingOrders_RecyclingTips, params, StoreCheckOrderActivity.this);


                    // Saved for confirmOrder, which builds the Deliver for the request from these
                    // values and mbuilding.
                    mPhone = phone;
                    mAddress = address;
                    mName = name;
                }
            }
        });

        // Payment options come from the first shop's payType string only: "1" shows online pay and
        // "2" shows cash on delivery. For example, "1,2" passes all three checks; the second check
        // sets "2", and the third shows both and resets the choice to "1" with online ticked. If
        // neither digit is present, mPayType stays null.
        String strPayDes = mShoppingCarArr.optJSONObject(0).optString("payType");
        if (strPayDes.contains("1")) {
            findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
            findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
            ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
            mPayType = "1";
        }
        if (strPayDes.contains("2")) {
            findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
            findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_option_no);
            ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_red_option_tick);
            mPayType = "2";
        }
        if (strPayDes.contains("1") && strPayDes.contains("2")) {
            findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
            findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
            mPayType = "1";
            findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
            findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
            ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
        }

        // Tapping an option moves the tick icon and sets mPayType: "1" here for online, "2" in the
        // cash handler below.
        findViewById(R.id.store_pay_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
                ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
                mPayType = "1";

            }

        });



        // Back arrow simply closes the screen.
        findViewById(R.id.group_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.store_goods_cash).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_option_no);
                ((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_red_option_tick);
                mPayType = "2";
            }
        });
    }

    private void initViewGroup() {
        // The initial total label uses allPrices as computed by the setAllPrices(0, 0) call in
        // onCreate.
        DecimalFormat df = new DecimalFormat("0.00");
        ((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh) + df.format(allPrices));
        mListViewHeaderView = (LinearLayout) findViewById(R.id.head_view);

        // Tapping the header opens the address picker at the current list position.
        mListViewHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StoreAddressPickerActivity.class);
                intent.putExtra("index", mAddressIndex);
                startActivity(intent);
            }
        });
        LinearLayout rootTempView = (LinearLayout) findViewById(R.id.view_group);
        // Rows are rebuilt from scratch, so child index i in view_group always corresponds to cart
        // index i.
        rootTempView.removeAllViews();
        if (mShoppingCarArr != null) {
            for (int i = 0; i < mShoppingCarArr.length(); i++) {
                final JSONObject jsonObject = mShoppingCarArr.optJSONObject(i);

                final View convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.store_check_order_list_item, null);
                convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ((TextView) convertView.findViewById(R.id.store_name)).setText(jsonObject.optString("shopName"));
                ((EditText) convertView.findViewById(R.id.et_customer_message)).setFilters(new InputFilter[]{new MaxTextLengthFilter(mContext, R.string.text_not_exceed_word, 100)});
                ((TextView) convertView.findViewById(R.id.store_my_order_count)).setText(String.format(getResources().getString(R.string.sum_to_order), jsonObject.optString("totality")));

                ((TextView) convertView.findViewById(R.id.textview_deliver_address)).setText(getResources().getString(R.string.goods_consignee_shopname) + jsonObject.optString("address"));

                // These focus requests are later overridden by the getFocus view at the end of
                // this method.
                convertView.findViewById(R.id.et_customer_message).setClickable(true);
                convertView.findViewById(R.id.et_customer_message).requestFocus();
                convertView.findViewById(R.id.et_customer_message).requestFocusFromTouch();
                // Initial delivery label: deliver "1" hides the freight row and shows the
                // buyer-way text; anything else shows freight and the cabinet text. Later steps in
                // this loop and setSelect overwrite these views.
                String temp = jsonObject.optString("deliver");
                if (Utils.isTextEmpty(temp) || !temp.equalsIgnoreCase("1")) {
                    (convertView.findViewById(R.id.order_freight)).setVisibility(View.VISIBLE);
                    // 默认时送货到柜
                    (((TextView) convertView.findViewById(R.id.store_shopping_delivery))).setText(getResources().getString(R.string.delivery_to_cabinets));
                } else {

                    (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_buyer_way));
                }

                // The delivery chooser is enabled only when deliver is empty or lists several
                // modes. A single mode disables it and labels the row by that mode's code. For
                // example, "0,2" keeps the chooser, while "2" disables it and shows
                // delivery_to_home.
                if (Utils.isTextEmpty(temp) || temp.contains(",")) {
                    convertView.findViewById(R.id.store_send_goods).setEnabled(true);
                    convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.store_send_goods).setEnabled(false);
                    convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
                    int tempInt = Integer.valueOf(temp);

                    switch (tempInt) {
                        case 0:
                            (convertView.findViewById(R.id.order_freight)).setVisibility(View.VISIBLE);
                            (((TextView) convertView.findViewById(R.id.store_shopping_delivery))).setText(getResources().getString(R.string.merchant_delivery));
                            break;
                        case 1:
                            (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                            (((TextView) convertView.findViewById(R.id.store_shopping_delivery))).setText(getResources().getString(R.string.take_self));
                            break;
                        case 2:
                            (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                            (((TextView) convertView.findViewById(R.id.store_shopping_delivery))).setText(getResources().getString(R.string.delivery_to_home));
                            break;
                        case 3:
                            (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                            (((TextView) convertView.findViewById(R.id.store_shopping_delivery))).setText(getResources().getString(R.string.delivery_to_cabinets));
                            break;
                    }
                }


                // money includes the delivery fee, so allGoods is the goods subtotal; money 35
                // with fee 5 gives 30. optDouble without a fallback yields NaN for a missing key,
                // and every comparison with NaN is false, so a missing fullReduction disables free
                // shipping.
                double delivery = jsonObject.optDouble("deliverFee");
                double allGoods = Utils.aSubtract(jsonObject.optDouble("money"), jsonObject.optDouble("deliverFee"));
                double full_reduction = jsonObject.optDouble("fullReduction");
                double newCustomerLimit = jsonObject.optDouble("newCustomerLimit", 0);
                double newCustomerDiscount = jsonObject.optDouble("newCustomerDiscount", 0);
                // Discount options for this shop's DiscountAdapter. Each option is a one-key
                // object whose key is fullDiscount, discount or isFirst and whose value is the
                // amount as a two-decimal string.
                final JSONArray remarksArr = new JSONArray();
                 String isFirst = jsonObject.optString("isFirst");
                final JSONArray fullDiscount = jsonObject.optJSONArray("fullDiscount");
                double discount = jsonObject.optDouble("discount", 0);

                //支持配送
                (convertView.findViewById(R.id.order_freight)).setVisibility(View.VISIBLE);
                (convertView.findViewById(R.id.group_deliver_address)).setVisibility(View.GONE);

                //系统优惠
                if (fullDiscount != null && fullDiscount.length() > 0) {
                    // Builds tier entities, sorts them, then walks from the last entry downward
                    // and takes the first tier whose threshold the subtotal reaches. For example,
                    // with tiers sorted as 20/3 then 50/10 and a subtotal of 55, the walk meets 50
                    // first and adds "10.00". A reduction that formats as "0.00" is not offered.
                    double money = Utils.aSubtract(jsonObject.optDouble("money"), jsonObject.optDouble("deliverFee"));
                    int fullPosition = -1;
                    List<FullDiscountEntity> fullDiscountList = new ArrayList<>();
                    for (int k = 0; k < fullDiscount.length(); k++) {
                        fullDiscountList.add(new FullDiscountEntity(fullDiscount.optJSONObject(k).optDouble("amount", 0), fullDiscount.optJSONObject(k).optDouble("discountAamount", 0)));
                    }
                    Collections.sort(fullDiscountList);
                    for (int k = fullDiscountList.size() - 1; k >= 0; k--) {
                        if (money >= fullDiscountList.get(k).getAmount()) {
                            fullPosition = k;
                            try {
                                String doubleToString = new DecimalFormat("0.00").format(fullDiscountList.get(fullPosition).getDiscountAamount());
                                if (!doubleToString.equals("0.00")) {
                                    remarksArr.put(new JSONObject().putOpt("fullDiscount", doubleToString));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }

                //折扣显示
                if (discount > 0) {
                    try {
                        JSONArray goodsJo = jsonObject.optJSONArray("goods");
                        double money = 0;
                        for (int k = 0; k < goodsJo.length(); k++) {
                            money += goodsJo.optJSONObject(k).optDouble("price") * goodsJo.optJSONObject(k).optInt("number");
                        }

                        String doubleToString = new DecimalFormat("0.00").format(money
                                - Utils.round((Double.valueOf((money * discount * 0.1))), 2));
                        if (!doubleToString.equals("0.00")) {
                            remarksArr.put(new JSONObject().putOpt("discount",doubleToString));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                //首次下单折扣显示
                if (!Utils.isTextEmptyNull(isFirst)&&isFirst.equalsIgnoreCase("1")&&newCustomerDiscount>0&& allGoods>=newCustomerLimit){
                    try {
                        remarksArr.put(new JSONObject().putOpt("isFirst", new DecimalFormat("0.00").format(newCustomerDiscount)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final TextView store_my_order_count_sum = (TextView) convertView.findViewById(R.id.store_my_order_count_sum);
                ListViewForScrollView listViewForScrollViewDiscount = (ListViewForScrollView) convertView.findViewById(R.id.listViewShopDiscount);
                // The adapter keeps the options together with the shop object. setShopAllCost
                // takes that object back through getObj when a tapped option changes the row
                // total.
                final DiscountAdapter discountAdapter = new DiscountAdapter(remarksArr, this, jsonObject);

                listViewForScrollViewDiscount.setAdapter(discountAdapter);
                listViewForScrollViewDiscount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {


                        discountAdapter.setCurrentPosition(position);

                        setShopAllCost(discountAdapter, store_my_order_count_sum);
                    }
                });
                // Added in the same order as the rows, so setAllPrices can pair adapter i with
                // cart entry i.
                adapterList.add(discountAdapter);


                // Prices the shop with the adapter's current option. As a side effect,
                // offerOrDiscount writes the chosen discount amounts into the shop's cart entry.
                double discountMoney = offerOrDiscount(jsonObject, discountAdapter.getItem(discountAdapter.discountPosition));
                // For pickup, the fee is removed only when deliver lists several modes. For
                // example, money 35, fee 5, no discount and deliver "0,1" give 30.
                if (mMeansMap.get(jsonObject.optString("shopId")) == 1) {
                    if (jsonObject.optString("deliver").contains(",")) {
                        discountMoney = Utils.aSubtract(discountMoney, jsonObject.optDouble("deliverFee"));
                    }
                    //自取显示货柜地址
                    (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                    (convertView.findViewById(R.id.group_deliver_address)).setVisibility(View.VISIBLE);
                    (((TextView) convertView.findViewById(R.id.store_shopping_delivery))).setText(getResources().getString(R.string.store_buyer_way));
                    delivery = 0;
                } else if (allGoods >= full_reduction && full_reduction > 0) {
                    discountMoney = Utils.aSubtract(discountMoney, jsonObject.optDouble("deliverFee"));
                    // 满减免运费
                    delivery = 0;
                }
                // At this point mMeansMap holds only the 0 or 1 set in onCreate. Non-pickup rows
                // get the cabinet label, plus a freight amount when a non-zero fee exists.
                if (mMeansMap.get(jsonObject.optString("shopId")) == 0 || mMeansMap.get(jsonObject.optString("shopId")) == 2) {
                    ((TextView) convertView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.delivery_to_cabinets));

                    if (jsonObject.has("deliverFee") && !Utils.isTextEmpty(jsonObject.optString("deliverFee")) && jsonObject.optDouble("deliverFee", 0) != 0) {
                        (convertView.findViewById(R.id.order_freight)).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(delivery));
                    } else {
                        (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                    }

                    // The time-slot row becomes visible and clickable only for a non-empty
                    // timelist. The array rides on the view's tag so popPickChooseTimeView can
                    // read it.
                    JSONArray jsonArr = jsonObject.optJSONArray("timelist");
                    View view = convertView.findViewById(R.id.store_send_goods_time_rl_id);

                    if (jsonArr != null && jsonArr.length() > 0) {
                        view.setTag(jsonArr);
                        view.setVisibility(View.VISIBLE);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popPickChooseTimeView(view);
                            }
                        });
                    }
                }
                store_my_order_count_sum.setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(discountMoney));
                // The first listed mode is applied through setSelect; an empty deliver value
                // applies mode 0. This replaces the onCreate means, so deliver "1,2" starts this
                // shop on pickup. setSelect also recomputes the grand total.
                final String deliverString = jsonObject.optString("deliver");
                List<String> friLightRecordsList = new ArrayList<>();
                if (deliverString.contains(",")) {
                    friLightRecordsList.addAll(Arrays.asList(jsonObject.optString("deliver").split(",")));
                } else {
                    friLightRecordsList.add(deliverString);
                }
                setSelect(jsonObject, convertView, discountAdapter, store_my_order_count_sum, Utils.isTextEmpty(deliverString) ? 0 : Integer.valueOf(friLightRecordsList.get(0)));
                // The chooser opens the delivery-method popup bound to this shop's row, adapter
                // and total label.
                convertView.findViewById(R.id.store_send_goods).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSendGoodsClick(jsonObject, convertView, discountAdapter, store_my_order_count_sum);
                    }
                });

                JSONArray goodsArr = jsonObject.optJSONArray("goods");
                LinearLayout goodsLayout = (LinearLayout) convertView.findViewById(R.id.order_goods_list);
                goodsLayout.removeAllViews();

                double recyclingPrices = 0;
                // Adds one goods row per item and sums each item's recyclingPrice for the
                // recycling notice.
                for (int j = 0; j < goodsArr.length(); j++) {
                    View tempView = LayoutInflater.from(mContext).inflate(R.layout.store_order_list_item, null);
                    tempView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    JSONObject goodsJsonObject = goodsArr.optJSONObject(j);

                    ((TextView) tempView.findViewById(R.id.store_my_order_goods_name)).setText(goodsJsonObject.optString("goodsName"));
                    // newClasses, when present, replaces the colour and spec pair. optString
                    // returns an empty string rather than null for a missing key, so the colour
                    // and spec texts are always set, possibly to empty.
                    if (!Utils.isTextEmptyNull(goodsJsonObject.optString("newClasses"))) {
                        ((TextView) tempView.findViewById(R.id.store_my_order_goods_color)).setText(goodsJsonObject.optString("newClasses"));
                        ((TextView) tempView.findViewById(R.id.store_my_order_goods_size)).setVisibility(View.GONE);
                    } else {
                        if (goodsJsonObject.optString("colour") != null) {
                            ((TextView) tempView.findViewById(R.id.store_my_order_goods_color)).setText(goodsJsonObject.optString("colour"));
                        }

                        if (goodsJsonObject.optString("spec") != null) {
                            ((TextView) tempView.findViewById(R.id.store_my_order_goods_size)).setText(goodsJsonObject.optString("spec"));
                        }
                    }
                    ((TextView) tempView.findViewById(R.id.store_my_order_goods_price)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(goodsJsonObject.optDouble("price")));
                    ((TextView) tempView.findViewById(R.id.store_my_order_goods_sum)).setText("X" + goodsJsonObject.optString("number"));


                    ImageLoader.getInstance().displayImage(goodsJsonObject.optString("image"), ((ImageView) tempView.findViewById(R.id.store_my_order_goods_images)), ImageLoaderConfigs.displayImageOptionsBg);

                    ((LinearLayout) convertView.findViewById(R.id.order_goods_list)).addView(tempView);
                    // A missing recyclingPrice adds NaN, which makes the sum NaN; the > 0 check
                    // below is then false and the recycling row stays hidden.
                    recyclingPrices += goodsJsonObject.optDouble("recyclingPrice");
                }
                //商品实价=商品总价减去配送费
                ((TextView) convertView.findViewById(R.id.tvGoodsCost)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format
                        (Utils.aSubtract(Double.valueOf(jsonObject.optDouble("money")), Double.valueOf(jsonObject.optDouble("deliverFee")))));

                // The recycling notice shows the stored compensation amount from
                // SharedPreferenceHandler.
                if (recyclingPrices > 0) {
                    convertView.findViewById(R.id.ll_recycling_price).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.tv_recycle_price_remark)).setText(String.format(mContext.getResources()
                            .getString(R.string.str_text2), SharedPreferenceHandler.getRecycleCompensate(mContext)));
                }
                rootTempView.addView(convertView);
            }
        }
        // Gives focus to the getFocus view so the note fields that requested focus above do not
        // keep it.
        findViewById(R.id.getFocus).setFocusable(true);
        findViewById(R.id.getFocus).setFocusableInTouchMode(true);
        findViewById(R.id.getFocus).requestFocus();
    }

    /**
     * Builds the request body from the address fields captured at submit. A null or empty body,
     * which comBination returns after any exception, sends nothing.
     */
    private void confirmOrder() {
        Deliver deliver = new Deliver(mAddress, mName, mPhone, mbuilding);
        String jsStr = comBination(mShoppingCarArr, deliver);

        if (!Utils.isTextEmptyNull(jsStr)) {
            showDialogCustom(1001);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("content", jsStr);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveShopOrder, params, this);
        }
    }


    /**
     * Time picker shared by every shop's time row; it is created once and reconfigured on each
     * open.
     */
    OptionsPopupWindow optionsPopupWindow;
    /**
     * Labels currently loaded in the picker: a fixed immediate-delivery entry followed by each
     * timelist "time".
     */
    ArrayList timeListData;
    /**
     * The time row that opened the picker; chooseSendTime writes the chosen label into this row's
     * text view.
     */
    View timeOptionView;


    private void chooseSendTime(int selectPosition) {
        TextView tv = (TextView) timeOptionView.findViewById(R.id.store_shopping_time_tv_id);
        // An index past the loaded labels is ignored.
        if (timeListData.size() > selectPosition)
            tv.setText((String) timeListData.get(selectPosition));
    }

    /**
     * The fixed first entry means immediate delivery, so option 0 is always selectable even though
     * the server's slots follow it. The selection resets to 0, and both listeners are replaced on
     * each open so the callback targets the row just tapped.
     */
    private void popPickChooseTimeView(View view) {
        JSONArray timeJsonArr = (JSONArray) view.getTag();
        String tempStr;
        ArrayList<String> tempList = new ArrayList<String>();
        tempList.add("立即配送");
        JSONObject tempJO;
        for (int i = 0; i < timeJsonArr.length(); i++) {
            tempJO = timeJsonArr.optJSONObject(i);
            tempStr = tempJO.optString("time");
            tempList.add(tempStr);
        }
        timeOptionView = view;
        timeListData = tempList;
        if (optionsPopupWindow == null) {
            optionsPopupWindow = new OptionsPopupWindow(mContext);
        }
        optionsPopupWindow.setPicker(tempList);
        optionsPopupWindow.setSelectOptions(0);
        optionsPopupWindow.setOnoptionsSelectListener((option1, option2, option3) -> {
            chooseSendTime(option1);
            optionsPopupWindow.dismiss();
        });
        optionsPopupWindow.setOnOptionsCancelListener(() -> optionsPopupWindow.dismiss());

        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        // Anchors the picker at the bottom of the activity's content root.
        optionsPopupWindow.showAtLocation(rootView.getChildAt(0), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Mirrors the header address as a Deliver. confirmOrder does not read it; it builds its own
     * Deliver from the submit-time fields.
     */
    Deliver mCurrentDeliver;

    /**
     * Kept so onDestroy can unregister the same handler instance.
     */
    Handler mHandlerAddress;

    /**
     * 添加消息监听
     */
    private void initEventHandler() {
        EventManager.getInstance().setHandlerListenner(

                mHandlerAddress = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        // msg.obj carries the event arguments as an Object array; it may be null
                        // for events without data.
                        Object[] args = (Object[]) msg.obj;

                        switch (msg.what) {
                            // Event 19 reloads the list without showing the progress dialog.
                            case 19:// 重新加载地址列表
                                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, null, StoreCheckOrderActivity.this);
                                break;
                            case 18://若已有默认地址，只需显示出来
                                // No arguments, or a Boolean first argument, means no address is
                                // available. The header is cleared and shows the add-address
                                // prompt.
                                if (args == null || args.length == 0 || args[0] instanceof Boolean) {
                                    (mListViewHeaderView.findViewById(R.id.store_add_address)).setVisibility(View.VISIBLE);
                                    mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
                                    (mListViewHeaderView.findViewById(R.id.store_order_arrow)).setVisibility(View.GONE);

                                    ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText("");
                                    ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText("");
                                    ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText("");
                                    mAddressIndex = 0;

                                    if (mCurrentDeliver != null) {
                                        mCurrentDeliver.setAddress("");
                                        mCurrentDeliver.setName("");
                                        mCurrentDeliver.setPhone("");
                                    } else {
                                        mCurrentDeliver = new Deliver();
                                    }
                                } else {
                                    (mListViewHeaderView.findViewById(R.id.store_add_address)).setVisibility(View.GONE);
                                    // Argument layout here is name, phone, address, list index,
                                    // id, building.
                                    mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.VISIBLE);
                                    (mListViewHeaderView.findViewById(R.id.store_order_arrow)).setVisibility(View.VISIBLE);

                                    ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText((String) args[0]);

                                    ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText((String) args[1]);
                                    // The address line shows the address alone when building is
                                    // empty, the building alone when the address is empty, and
                                    // otherwise "address(building)", each after the prefix label
                                    // and a space.
                                    if (Utils.isTextEmpty((String) args[5])) {
                                        ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) args[2]);
                                    } else if (Utils.isTextEmpty((String) args[2])) {
                                        ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) args[5]);
                                    } else {
                                        ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) args[2] + "(" + (String) args[5] + ")");
                                    }

                                    mbuilding = (String) args[5];

                                    mAddressIndex = (int) args[3];
                                    mCurrentAddressId = (String) args[4];

                                    // A new Deliver is created only when none exists; an existing
                                    // one is left with its old values.
                                    if (mCurrentDeliver == null) {
                                        mCurrentDeliver = new Deliver();
                                        mCurrentDeliver.setAddress((String) args[2]);
                                        mCurrentDeliver.setName((String) args[0]);
                                        mCurrentDeliver.setPhone((String) args[1]);
                                        mCurrentDeliver.setBuilding((String) args[5]);
                                    }
                                }

                                break;
                            case 20:
                                // Event 20 updates the header only for the address shown, with
                                // arguments id, name, phone, address, building.
                                if (mCurrentAddressId != null && mCurrentAddressId.equalsIgnoreCase((String) args[0])) {

                                    ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText((String) args[1]);
                                    ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText((String) args[2]);
                                    if (Utils.isTextEmpty((String) args[4])) {
                                        ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) args[3]);
                                    } else if (Utils.isTextEmpty((String) args[3])) {
                                        ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) args[4]);
                                    } else {
                                        ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) args[3] + "(" + (String) args[4] + ")");
                                    }
                                    mbuilding = (String) args[4];

                                    if (mCurrentDeliver == null) {
                                        mCurrentDeliver = new Deliver();
                                        mCurrentDeliver.setAddress((String) args[3]);
                                        mCurrentDeliver.setName((String) args[1]);
                                        mCurrentDeliver.setPhone((String) args[2]);
                                        mCurrentDeliver.setBuilding((String) args[4]);
                                    }
                                }
                                break;
                            case 30:
                                // Event 30 defers the reload to onResume by setting isRefresh.
                                if (mCurrentAddressId != null && mCurrentAddressId.equalsIgnoreCase((String) args[0])) {
                                    isRefresh = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Builds the option list from deliver, using "0" when it is empty; "0,1" becomes ["0", "1"].
     * Tapping an option applies it through setSelect, moves the check to it and remembers the
     * position in mPopSelectPosition.
     */
    private void onSendGoodsClick(final JSONObject jsonObject, final View convertView, final DiscountAdapter discountAdapter, final TextView store_my_order_count_sum) {
        view = LayoutInflater.from(mContext).inflate(R.layout.store_check_order_popupwindow_item, null);
        String deliverString = jsonObject.optString("deliver");
        final List<String> friLightRecordsList = new ArrayList<>();
        if (deliverString.contains(",")) {
            friLightRecordsList.addAll(Arrays.asList(jsonObject.optString("deliver").split(",")));
        } else {
            friLightRecordsList.add(Utils.isTextEmpty(deliverString) ? "0" : deliverString);
        }
        final int listSize = friLightRecordsList.size();
        final List<Boolean> isSelectList = new ArrayList<>();
        for (int k = 0; k < listSize; k++) {
            if (k == mPopSelectPosition) {
                isSelectList.add(true);
            } else {
                isSelectList.add(false);
            }
        }
        RecyclerView rvDeliveryTyppe = (RecyclerView) view.findViewById(R.id.rv_delivery_type);
        rvDeliveryTyppe.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // DeliveryTypeAdapter receives the same isSelectList instance that the tap handler edits
        // before calling notifyDataSetChanged.
        final DeliveryTypeAdapter deliveryTypeAdapter = new DeliveryTypeAdapter(mContext, friLightRecordsList, isSelectList);
        rvDeliveryTyppe.setAdapter(deliveryTypeAdapter);
        rvDeliveryTyppe.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder holder) {
                int deliveryType = Integer.valueOf(friLightRecordsList.get(position));
                setSelect(jsonObject, convertView, discountAdapter, store_my_order_count_sum, deliveryType);
                for (int k = 0; k < isSelectList.size(); k++) {
                    if (k == position) {
                        isSelectList.set(k, true);
                    } else {
                        isSelectList.set(k, false);
                    }
                }
                deliveryTypeAdapter.notifyDataSetChanged();
                mPopSelectPosition = position;
            }
        });
        ((TextView) view.findViewById(R.id.store_goods_place)).setText(getResources().getString(R.string.store_checkorder_goods_place) + jsonObject.optString("address"));
        // Full screen width and two thirds of the height; focusable, so it takes touches until
        // dismissed.
        mPopWindowForList = new PopupWindow(view, Utils.getScreenWidth(this), Utils.getScreenHeight(this) / 3 * 2, true);
        // A background drawable plus outside-touchable lets a tap outside the popup dismiss it.
        mPopWindowForList.setBackgroundDrawable(new BitmapDrawable());
        mPopWindowForList.setOutsideTouchable(true);
        mPopWindowForList.setAnimationStyle(R.style.popupwindow_animation_store_car);

        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        // Dims the activity while the popup is open; the dismiss listener restores alpha to 1.
        windowLayoutParams.alpha = 0.8f;
        getWindow().setAttributes(windowLayoutParams);
        mPopWindowForList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
                windowLayoutParams.alpha = 1f;
                getWindow().setAttributes(windowLayoutParams);

            }
        });
        View rootView = findViewById(android.R.id.content);
        mPopWindowForList.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        view.findViewById(R.id.store_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindowForList.dismiss();
            }
        });
    }

    /**
     * Applies one delivery mode to a shop row: it stores the means, then sets the label, time row,
     * address group and freight row before recomputing totals. Values outside 0 to 3 change
     * nothing, because the switch has no default.
     */
    private void setSelect(final JSONObject jsonObject, View convertView, DiscountAdapter discountAdapter, final TextView store_my_order_count_sum, int deliveryType) {
        switch (deliveryType) {
            case 0:
                mMeansMap.put(jsonObject.optString("shopId"), 0);
                ((TextView) convertView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.merchant_delivery));
                //商家配送显示时间及配送费
                (convertView.findViewById(R.id.store_send_goods_time_rl_id)).setVisibility(View.VISIBLE);
                (convertView.findViewById(R.id.group_deliver_address)).setVisibility(View.GONE);
                // The freight row shows the fee only when a non-zero fee exists and free shipping
                // is not reached. For example, money 35, fee 5 and fullReduction 50 give a
                // subtotal of 30, which is below 50, so "5.00" is shown.
                if (jsonObject.has("deliverFee") && !Utils.isTextEmpty(jsonObject.optString("deliverFee")) && jsonObject.optDouble("deliverFee", 0) != 0) {
                    if (jsonObject.has("deliverFee") && !Utils.isTextEmpty(jsonObject.optString("deliverFee")) && jsonObject.optDouble("deliverFee", 0) != 0) {
                        double allGoods = Utils.aSubtract(jsonObject.optDouble("money"), jsonObject.optDouble("deliverFee"));
                        double full_reduction = jsonObject.optDouble("fullReduction");
                        if (allGoods >= full_reduction && full_reduction > 0) {
                            (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                        } else {
                            (convertView.findViewById(R.id.order_freight)).setVisibility(View.VISIBLE);
                            ((TextView) convertView.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(jsonObject.optDouble("deliverFee")));
                        }
                    } else {
                        (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                    }
                } else {
                    (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                }
                setShopAllCost(discountAdapter, store_my_order_count_sum);
                break;
            case 1:
                // Pickup hides the time and freight rows and shows the shop's own address group
                // instead.
                mMeansMap.put(jsonObject.optString("shopId"), 1);
                (convertView.findViewById(R.id.store_send_goods_time_rl_id)).setVisibility(View.GONE);

                (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                (convertView.findViewById(R.id.group_deliver_address)).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.take_self));

                setShopAllCost(discountAdapter, store_my_order_count_sum);

                break;
            case 2:
                mMeansMap.put(jsonObject.optString("shopId"), 2);
                ((TextView) convertView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.delivery_to_home));
                //显示时间及配送费
                (convertView.findViewById(R.id.store_send_goods_time_rl_id)).setVisibility(View.VISIBLE);
                (convertView.findViewById(R.id.group_deliver_address)).setVisibility(View.GONE);
                if (jsonObject.has("deliverFee") && !Utils.isTextEmpty(jsonObject.optString("deliverFee")) && jsonObject.optDouble("deliverFee", 0) != 0) {
                    double allGoods = Utils.aSubtract(jsonObject.optDouble("money"), jsonObject.optDouble("deliverFee"));
                    double full_reduction = jsonObject.optDouble("fullReduction");
                    if (allGoods >= full_reduction && full_reduction > 0) {
                        (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                    } else {
                        (convertView.findViewById(R.id.order_freight)).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(jsonObject.optDouble("deliverFee")));
                    }
                } else {
                    (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                }
                setShopAllCost(discountAdapter, store_my_order_count_sum);
                break;
            case 3:
                mMeansMap.put(jsonObject.optString("shopId"), 3);
                ((TextView) convertView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.delivery_to_cabinets));
                //显示时间及配送费
                (convertView.findViewById(R.id.store_send_goods_time_rl_id)).setVisibility(View.VISIBLE);
                (convertView.findViewById(R.id.group_deliver_address)).setVisibility(View.GONE);
                if (jsonObject.has("deliverFee") && !Utils.isTextEmpty(jsonObject.optString("deliverFee")) && jsonObject.optDouble("deliverFee", 0) != 0) {

                    double allGoods = Utils.aSubtract(jsonObject.optDouble("money"), jsonObject.optDouble("deliverFee"));
                    double full_reduction = jsonObject.optDouble("fullReduction");
                    if (allGoods >= full_reduction && full_reduction > 0) {
                        (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                    } else {
                        (convertView.findViewById(R.id.order_freight)).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(jsonObject.optDouble("deliverFee")));
                    }
                } else {
                    (convertView.findViewById(R.id.order_freight)).setVisibility(View.GONE);
                }
                setShopAllCost(discountAdapter, store_my_order_count_sum);
                break;
        }
    }

    /**
     * Recomputes one shop's total from the adapter's current option, applies the same pickup and
     * free-shipping fee rules as initViewGroup, updates the row label and refreshes the adapter.
     * It then passes the result to setAllPrices, which uses it as this shop's share of the grand
     * total.
     */
    private void setShopAllCost(DiscountAdapter discountAdapter, TextView store_my_order_count_sum) {
        DiscountType discountType = discountAdapter.getItem(discountAdapter.discountPosition);
        double discountMoney = 0;
        JSONObject jsonObject = discountAdapter.getObj();
        if (jsonObject != null) {
            double allGoods = Utils.aSubtract(jsonObject.optDouble("money"), jsonObject.optDouble("deliverFee"));
            double full_reduction = jsonObject.optDouble("fullReduction");
            double discount1 = jsonObject.optDouble("newCustomerDiscount", 0);
            double newCustomerLimit = jsonObject.optDouble("newCustomerLimit", 0);
            double discount = jsonObject.optDouble("discount", 0);

            String isFirst = jsonObject.optString("isFirst");
            JSONArray fullDiscount = jsonObject.optJSONArray("fullDiscount");
            discountMoney = offerOrDiscount(jsonObject, discountType);
            //商品总额=下单原价-系统优惠+配送费
            if (mMeansMap.get(jsonObject.optString("shopId")) == 1) {
                if (jsonObject.optString("deliver").contains(",")) {
                    discountMoney = Utils.aSubtract(discountMoney, jsonObject.optDouble("deliverFee"));

                }
            } else if (allGoods >= full_reduction && full_reduction > 0) {
                discountMoney = Utils.aSubtract(discountMoney, jsonObject.optDouble("deliverFee"));

            }
            store_my_order_count_sum.setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(discountMoney));
        }
        discountAdapter.notifyDataSetChanged();
        // setAllPrices treats an amount of 0 as no value and recomputes this shop itself.
        setAllPrices(jsonObject.optLong("shopId"), discountMoney);
    }

    /**
     * 拼接json数据用于请求接口
     */
    public String comBination(JSONArray jsonObject, Deliver deliver) {
        JSONArray jsArrVal = new JSONArray();
        for (int i = 0; i < jsonObject.length(); i++) {
            JSONObject tempObj = new JSONObject();
            JSONObject tempObj2 = jsonObject.optJSONObject(i);
            try {
                double money = 0;
                // Reads the grand total back from the label by dropping its first character, the
                // currency sign placed there by setAllPrices. The value is replaced below by
                // goodsPrice before the object is sent.
                String str = ((TextView) findViewById(R.id.total_price)).getText().toString();
                if (!Utils.isTextEmpty(str)) {
                    if (str.length() > 0) {
                        str = str.substring(1, str.length());
                        money = Double.parseDouble(str);
                    }
                }
                int means = mMeansMap.get(tempObj2.optString("shopId"));
                LinearLayout lL = (LinearLayout) findViewById(R.id.view_group);
                // Row i of view_group supplies this shop's note and delivery time; this relies on
                // rows matching cart order.
                EditText edt = (EditText) lL.getChildAt(i).findViewById(R.id.et_customer_message);
                TextView tv = (TextView) lL.getChildAt(i).findViewById(R.id.store_shopping_time_tv_id);

                JSONObject deliverJson = new JSONObject();
                JSONObject tempObj1;

                deliverJson.put("address", deliver.getAddress());
                deliverJson.put("name", deliver.getName());
                deliverJson.put("phone", deliver.getPhone());
                deliverJson.put("building", deliver.getBuilding());

                tempObj.put("shopId", tempObj2.optString("shopId"));
                tempObj.put("shopName", tempObj2.optString("shopName"));
                tempObj.put("money", money);
                tempObj.put("deliver", deliverJson);
                tempObj.put("means", means);
                tempObj.put("payType", mPayType);
                tempObj.put("mealTime", tv.getText().toString());
                tempObj.put("userRemark", edt.getText().toString());
                // Discount fields come from the cart entry as last written by offerOrDiscount
                // through saveData.
                tempObj.put("discountMoney", mShoppingCarArr.optJSONObject(i).optString("discountMoney"));
                tempObj.put("discountType", mShoppingCarArr.optJSONObject(i).optString("discountType"));
                tempObj.put("fullDiscountMoney", mShoppingCarArr.optJSONObject(i).optString("fullDiscountMoney"));
                tempObj.put("firstDiscountMoney", mShoppingCarArr.optJSONObject(i).optString("firstDiscountMoney"));
                tempObj.put("firstDiscountLimit", mShoppingCarArr.optJSONObject(i).optString("newCustomerLimit"));
                tempObj.put("discount", mShoppingCarArr.optJSONObject(i).optString("discount"));
                tempObj.remove("totality");

                JSONArray goodsArr = new JSONArray();

                JSONArray jaGoods = tempObj2.optJSONArray("goods");
                double goodsPrice = 0;
                // Each goods item sends either newClasses or the colour and spec pair, and
                // goodsPrice accumulates price times number.
                for (int j = 0; j < jaGoods.length(); j++) {
                    tempObj1 = jaGoods.optJSONObject(j);
                    JSONObject goodsObj = new JSONObject();

                    if (Utils.isTextEmptyNull(tempObj1.optString("newClasses"))) {
                        goodsObj.put("colour", tempObj1.optString("colour"));
                        goodsObj.put("spec", tempObj1.optString("spec"));
                    } else {
                        goodsObj.put("newClasses", tempObj1.optString("newClasses"));
                    }
                    goodsObj.put("goodsId", tempObj1.optString("goodsId"));
                    goodsObj.put("price", tempObj1.optDouble("price"));
                    goodsObj.put("shoppingCarId", tempObj1.optString("shoppingCarId"));
                    goodsObj.put("image", tempObj1.optString("image"));
                    goodsObj.put("number", tempObj1.optInt("number"));
                    goodsObj.put("goodsName", jaGoods.optJSONObject(j).optString("goodsName"));
                    goodsArr.put(goodsObj);

                    goodsPrice += tempObj1.optDouble("price") * tempObj1.optInt("number");
                }
                // Only one discount is subtracted, checked in this order: full reduction, then
                // tenths discount, then first order. For example, goods of 40 with discountMoney
                // "8.00" give 32.
                if (tempObj2.optDouble("fullDiscountMoney") > 0) {//满减实减
                    goodsPrice = Utils.aSubtract(goodsPrice, tempObj2.optDouble("fullDiscountMoney"));
                } else if (tempObj2.optDouble("discountMoney") > 0) {//折扣实减
                    goodsPrice = Utils.aSubtract(goodsPrice, tempObj2.optDouble("discountMoney"));
                } else if (tempObj2.optDouble("firstDiscountMoney") > 0) {//首次下单实减
                    goodsPrice = Utils.aSubtract(goodsPrice, tempObj2.optDouble("firstDiscountMoney"));
                }
                //自取情况下，仅显示商品价格不显示配送费
                if (mMeansMap.get(tempObj2.optString("shopId")) != 1) {
                    if (Utils.aSubtract(tempObj2.optDouble("money"), tempObj2.optDouble("deliverFee")) >= tempObj2.optDouble("fullReduction")
                            && tempObj2.optDouble("fullReduction") > 0) {
                        tempObj.put("deliverFee", 0);
                    } else {
                        tempObj.put("deliverFee", tempObj2.optDouble("deliverFee"));
                        goodsPrice += tempObj2.optDouble("deliverFee", 0);
                    }
                } else {
                    tempObj.put("deliverFee", 0);
                }
                tempObj.put("money", goodsPrice);
                tempObj.put("goods", goodsArr);
                jsArrVal.put(tempObj);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        try {
            // The top-level money is allPrices from the label logic, not the sum of the per-shop
            // amounts computed above.
            newJsonObj.put("money", allPrices);
            newJsonObj.put("payType", mPayType);
            newJsonObj.put("data", jsArrVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newJsonObj.toString();
    }


    /**
     * Recomputes the grand total over every shop. The shop named by shopid, when given with a
     * non-zero amount, contributes that amount unchanged, since setShopAllCost already adjusted it
     * for fees. Every other shop is priced through offerOrDiscount and then fee-adjusted. Those
     * calls also rewrite the shop's discount fields in the cart.
     */
    private void setAllPrices(long shopid, double discountMoney) {
        double allCost = 0;
        double shopCost;
        for (int i = 0; i < mShoppingCarArr.length(); i++) {
            JSONObject everShopObj = mShoppingCarArr.optJSONObject(i);
            if (everShopObj != null) {
                long everShopid = everShopObj.optLong("shopId");
                double allGoods = Utils.aSubtract(everShopObj.optDouble("money"), everShopObj.optDouble("deliverFee"));
                double full_reduction = everShopObj.optDouble("fullReduction");
                String isFirst = everShopObj.optString("isFirst");
                double discount1 = everShopObj.optDouble("newCustomerDiscount", 0);
                double newCustomerLimit = everShopObj.optDouble("newCustomerLimit", 0);

                double full_discount = 0;
                JSONArray fullDiscount = everShopObj.optJSONArray("fullDiscount");
                if (fullDiscount != null) {
                    for (int k = 0; k < fullDiscount.length(); k++) {
                        JSONObject fullCount = fullDiscount.optJSONObject(k);
                        double tempFullDiscount = fullCount.optDouble("discountAamount");
                        if (allGoods >= fullCount.optDouble("amount")) {
                            if (tempFullDiscount > full_discount) {
                                full_discount = tempFullDiscount;
                            }
                        }
                    }
                }


                List<FullDiscountEntity> fullDiscountList = new ArrayList<>();
                if (fullDiscount != null && fullDiscount.length() > 0) {
                    for (int k = 0; k < fullDiscount.length(); k++) {
                        fullDiscountList.add(new FullDiscountEntity(fullDiscount.optJSONObject(k).optDouble("amount", 0), fullDiscount.optJSONObject(k).optDouble("discountAamount", 0)));
                    }
                    Collections.sort(fullDiscountList);
                }

                double discount = everShopObj.optDouble("discount", 0);

                // A shopid of 0 means no precomputed shop, as in the first call from onCreate.
                if (shopid != 0 && shopid == everShopid && discountMoney != 0) {
                    // 当前店铺已算好的金额直接计入
                    allCost += discountMoney;
                    continue;
                } else {
                    // While initViewGroup is still adding rows, adapterList is shorter than the
                    // cart, so the fallbacks below are used. The fallback order is full discount,
                    // when the subtotal reaches the first sorted tier; then a discount other than
                    // 0 or 10; then the first-order discount; and finally the raw money.
                    if (adapterList.size() > 0 && adapterList.size() == mShoppingCarArr.length()) {
                        DiscountAdapter discountAdapter1 = adapterList.get(i);
                        shopCost = offerOrDiscount(everShopObj, discountAdapter1.getItem(discountAdapter1.discountPosition));
                    } else if (fullDiscount != null && fullDiscount.length() > 0 && fullDiscountList.size() > 0 && allGoods >= fullDiscountList.get(0).getAmount()) {
                        shopCost = offerOrDiscount(everShopObj, DiscountType.FullDiscount);
                    } else if (discount > 0 && discount != 10) {//折扣是10不显示
                        shopCost = offerOrDiscount(everShopObj, DiscountType.Discount);
                    } else if (!Utils.isTextEmptyNull(isFirst) && isFirst.equalsIgnoreCase("1") && discount1 > 0 && allGoods >= newCustomerLimit) {
                        shopCost = offerOrDiscount(everShopObj, DiscountType.IsFirst);
                    } else {
                        shopCost = everShopObj.optDouble("money");//商品价格加运费
                    }
                }
                // Same fee rules as the rows: pickup drops the fee only for multi-mode shops, and
                // other shops drop it when the subtotal reaches a positive fullReduction.
                if (mMeansMap.get(everShopObj.optString("shopId")) == 1) {
                    if (everShopObj.optString("deliver").contains(",")) {
                        shopCost = Utils.aSubtract(shopCost, everShopObj.optDouble("deliverFee"));
                    }
                    //自取情况下，仅显示商品价格不显示配送费
                } else if (allGoods >= full_reduction && full_reduction > 0) {
                    shopCost = Utils.aSubtract(shopCost, everShopObj.optDouble("deliverFee"));
                }
            } else {
                shopCost = 0;
            }
            allCost += shopCost;
        }

        // The rounded double is appended without formatting, so 35.5 shows as "35.5" here, while
        // initViewGroup formats the same value as "35.50".
        allPrices = Utils.round(allCost, 2, BigDecimal.ROUND_HALF_EVEN);
        ((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh) + allPrices);
    }

    /**
     * Returns a shop's payable amount, fee included, for one discount type, and records the
     * applied amounts in the cart through saveData. It starts from money; any type not handled
     * below returns money unchanged.
     */
    private double offerOrDiscount(JSONObject jsonObject, DiscountType discountType) {
        double discountCost = jsonObject.optDouble("money");
        switch (discountType) {
            case FullDiscount:
                JSONArray fullDiscount = jsonObject.optJSONArray("fullDiscount");
                double money = jsonObject.optDouble("money") - jsonObject.optDouble("deliverFee");
                // The matched tier defaults to index 0. The check below subtracts only when the
                // subtotal actually reaches that tier, so a subtotal under every threshold pays
                // full money. For example, money 65, fee 5 and tiers 20/3 and 50/10 give a
                // subtotal of 60 and a result of 65 − 10 = 55. discountType is not written in this
                // case.
                int fullPosition = 0;
                List<FullDiscountEntity> fullDiscountList = new ArrayList<>();
                for (int k = 0; k < fullDiscount.length(); k++) {
                    fullDiscountList.add(new FullDiscountEntity(fullDiscount.optJSONObject(k).optDouble("amount", 0), fullDiscount.optJSONObject(k).optDouble("discountAamount", 0)));
                }
                Collections.sort(fullDiscountList);
                for (int k = fullDiscountList.size() - 1; k >= 0; k--) {
                    if (money >= fullDiscountList.get(k).getAmount()) {
                        fullPosition = k;
                        break;
                    }
                }
                if ((jsonObject.optDouble("money") - jsonObject.optDouble("deliverFee") >= fullDiscountList.get(fullPosition).getAmount())) {
                    discountCost = discountCost - fullDiscountList.get(fullPosition).getDiscountAamount();
                    saveData(jsonObject, "fullDiscountMoney", new DecimalFormat("0.00").format(fullDiscountList.get(fullPosition).getDiscountAamount()));
                    saveData(jsonObject, "discountMoney", "0");
                    saveData(jsonObject, "firstDiscountMoney", "0");
                }
                break;
            case Discount:
                double discount = jsonObject.optDouble("discount");
                double allGoods = Utils.aSubtract(jsonObject.optDouble("money"), jsonObject.optDouble("deliverFee"));
                // For example, money 45, fee 5 and discount 8 give 40 × 0.8 + 5 = 37. The recorded
                // discountMoney comes separately from the goods prices: 40 − 32.00 = "8.00".
                discountCost = allGoods * discount * 0.1 + jsonObject.optDouble("deliverFee");
                double moneySum = 0;
                JSONArray goodsJo = jsonObject.optJSONArray("goods");

                for (int k = 0; k < goodsJo.length(); k++) {
                    moneySum += goodsJo.optJSONObject(k).optDouble("price") * goodsJo.optJSONObject(k).optInt("number");
                }

                String doubleToString = new DecimalFormat("0.00").format(moneySum
                        - Utils.round((Double.valueOf((moneySum * discount * 0.1))), 2));

                saveData(jsonObject, "discountMoney", doubleToString);
                saveData(jsonObject, "fullDiscountMoney", "0");
                saveData(jsonObject, "firstDiscountMoney", "0");
                saveData(jsonObject, "discountType", "2");
                break;
            case IsFirst:
                // Subtracts the first-order discount from money with no limit check here; the
                // callers check newCustomerLimit before choosing this type. For example, 45 − 5 =
                // 40.
                double discount1 = jsonObject.optDouble("newCustomerDiscount");
                discountCost = Utils.aSubtract(jsonObject.optDouble("money"), discount1);
                saveData(jsonObject, "firstDiscountMoney", jsonObject.optString("newCustomerDiscount"));
                saveData(jsonObject, "fullDiscountMoney", "0");
                saveData(jsonObject, "discountMoney", "0");
                saveData(jsonObject, "discountType", "3");
                break;
            // Clears all three amounts and keeps the full money as the result.
            case NoDiscount:
                saveData(jsonObject, "firstDiscountMoney", "0");
                saveData(jsonObject, "fullDiscountMoney", "0");
                saveData(jsonObject, "discountMoney", "0");
                break;
        }
        return discountCost;
    }

    /**
     * Writes the key into every cart entry whose shopId equals the given shop's id, ignoring case,
     * so entries sharing an id receive the same value.
     */
    private void saveData(JSONObject jsonObject, String str, String value) {
        for (int k = 0; k < mShoppingCarArr.length(); k++) {
            if (mShoppingCarArr.optJSONObject(k).optString("shopId").equalsIgnoreCase(jsonObject.optString("shopId"))) {
                try {
                    mShoppingCarArr.optJSONObject(k).put(str, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a centred pay-success hint two thirds of the screen wide and one fifth high, with its
     * background alpha set to 200, and closes it after 800 ms.
     */
    private void showDialogToast() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.store_car_hint, null);
        view.findViewById(R.id.store_car_hints).getBackground().setAlpha(200);
        ((ImageView) view.findViewById(R.id.icon_pay_succeed)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.store_car_hint)).setText(getResources().getString(
                R.string.pay_success));
        popWindow = new PopupWindow(view, Utils.getScreenWidth(this) / 3 * 2, Utils.getScreenHeight(this) / 5, true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.showAtLocation((View) view.findViewById(R.id.store_car_hints), Gravity.CENTER, 0, 0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popWindow != null && popWindow.isShowing()) {
                    // 关闭悬浮框
                    try {
                        // Any exception from dismissing is ignored.
                        popWindow.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }, 800);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Fills the header from the Name, Phone and Address extras; mCurrentAddressId and
        // mbuilding are left unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText(data.getStringExtra("Name"));

                ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText(data.getStringExtra("Phone"));

                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + data.getStringExtra("Address"));
            }
        }
    }

    /**
     * Addresses from the last list reply; a null or empty list blocks submit with the add-address
     * dialog.
     */
    private JSONArray mAddressList;
    /**
     * "1" for online payment and "2" for cash on delivery, set in initView and by the two option
     * taps.
     */
    private String mPayType;
    private String mPhone;
    private String mAddress;
    private String mbuilding;
    private String mName;

    /**
     * True as soon as one shop is on merchant delivery (means 0); home delivery (2) and cabinet
     * (3) do not count.
     */
    private boolean hasDeliver() {
        boolean flag = false;
        for (int i = 0; i < mShoppingCarArr.length(); i++) {
            String shopId = mShoppingCarArr.optJSONObject(i).optString("shopId");
            if (mMeansMap != null && mMeansMap.containsKey(shopId) && mMeansMap.get(shopId) == 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        // The progress dialog is removed for every task before the result is checked, so a null or
        // error result still clears it.
        super.taskFinished(taskType, result, isSuccess);
        removeDialogCustom();
        if (result == null) {
            return;
        }

        // An Error result only shows its message; the screen stays as it was.
        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();

            return;
        }

        switch (taskType) {
            case TaskOrMethod_SaveShopOrder:
                // 货到付款直接进入完成页，否则拉起支付
                if (mPayType.equalsIgnoreCase("2")) {
                    Intent intent = new Intent(mContext, StorePayFinishActivity.class);
                    startActivity(intent);

                } else {
                    JSONObject jsonObj = (JSONObject) result;
                    String dealNumber = jsonObj.optString("dealNumber");
                    String payType = jsonObj.optString("payTools");
                    PayWebActivity.startPayShop(this, 7, dealNumber, payType);
                }
                finish();
                break;
            case TaskOrMethod_UserAddressListUserAddress:
                JSONObject jsonObject = (JSONObject) result;
                JSONObject tempObj = null;

                if (jsonObject.has("items")) {
                    mAddressList = jsonObject.optJSONArray("items");
                    if (mAddressList != null && mAddressList.length() > 0) {
                        boolean isFirstDefalt = false;
                        (mListViewHeaderView.findViewById(R.id.store_add_address)).setVisibility(View.GONE);
                        mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.VISIBLE);
                        (mListViewHeaderView.findViewById(R.id.store_order_arrow)).setVisibility(View.VISIBLE);
                        // Picks the first address with mark 1. tempObj is reset to null after each
                        // non-matching entry, so only a match survives the loop; without one,
                        // entry 0 is used.
                        for (int i = 0; i < mAddressList.length(); i++) {
                            tempObj = mAddressList.optJSONObject(i);
                            if (tempObj != null && tempObj.optInt("mark") == 1) {
                                isFirstDefalt = true;
                                mAddressIndex = i;
                                break;
                            }
                            tempObj = null;
                        }

                        // 没有默认地址，则取第一个地址
                        if (!isFirstDefalt) {
                            if (mAddressList.length() > 0) {
                                tempObj = mAddressList.optJSONObject(0);
                                mAddressIndex = 0;
                            }
                        }

                        if (tempObj != null) {
                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText(getResources().getString(R.string.goods_consignee) + tempObj.optString("name"));

                            ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText(tempObj.optString("phone"));
                            // Header address: address alone when building is empty, otherwise
                            // "address(building)". When the address is empty, the plain
                            // concatenation leaves just the building.
                            if (Utils.isTextEmpty(tempObj.optString("building"))) {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + tempObj.optString("address"));
                            } else if (Utils.isTextEmpty(tempObj.optString("address"))) {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + tempObj.optString("address") + tempObj.optString("building"));
                            } else {
                                ((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + tempObj.optString("address") + "(" + tempObj.optString("building") + ")");
                            }

                            mCurrentAddressId = tempObj.optString("id");
                            mbuilding = tempObj.optString("building");

                            // Rebuilds mCurrentDeliver from the chosen address each time the list
                            // arrives.
                            mCurrentDeliver = new Deliver(tempObj.optString("address"), tempObj.optString("name"), tempObj.optString("phone"), mbuilding);
                        }
                    } else {
                        mCurrentDeliver = null;
                        (mListViewHeaderView.findViewById(R.id.store_add_address)).setVisibility(View.VISIBLE);
                        mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
                        (mListViewHeaderView.findViewById(R.id.store_order_arrow)).setVisibility(View.GONE);

                        // An empty list shows the add-address prompt and a dialog. A reply without
                        // "items" gets the prompt only, without the dialog.
                        new AlertDialog.Builder(mContext).setCancelable(false).
                                setMessage(mContext.getResources().getString(
                                        R.string.add_address_null)).setPositiveButton(mContext.getResources().getString(R.string.go_add_address),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(mContext, StoreAddAddressActivity.class);
                                        intent.putExtra("isFromOrder", true);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
                    }

                } else {
                    mCurrentDeliver = null;
                    (mListViewHeaderView.findViewById(R.id.store_add_address)).setVisibility(View.VISIBLE);
                    mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
                    (mListViewHeaderView.findViewById(R.id.store_order_arrow)).setVisibility(View.GONE);
                }
                break;
            case TaskOrMethod_RecyclingOrders_RecyclingTips:
                JSONObject jo = (JSONObject) result;
                // With tableware to return, the message lists each item and its count plus the
                // compensation rate, and the order is placed only from the "知道了" button. The
                // dialog stays cancelable, so closing it another way places no order. A reply
                // without recoveryContent sends nothing at all.
                if (jo.has("recoveryContent")) {
                    JSONArray recycleArr = jo.optJSONArray("recoveryContent");
                    if (recycleArr != null && recycleArr.length() > 0) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("您即将下单的外卖含餐具：");
                        int size = recycleArr.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject tempJo = recycleArr.optJSONObject(i);
                            msg.append(tempJo.optString("tableware")).append(tempJo.optInt("number")).append("件，");
                        }

                        msg.append("回收员在您用餐后会上门回收，请注意保管，否则按照").
                                append(SharedPreferenceHandler.getRecycleCompensate(mContext)).
                                append("元/个赔偿");

                        new AlertDialog.Builder(mContext).setMessage(msg.toString()).
                                setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmOrder();
                                    }
                                }).show();
                    } else {
                        confirmOrder();
                    }
                }
                break;
            case TaskOrMethod_GetWay:
                showDialogToast();
                // After the hint's 800 ms, cash on delivery opens the finish page with an empty
                // dealNumber, and online payment opens WebViewActivity with the raw result string
                // and isNeedSuccessPage set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.dismiss();
                        }

                        // 货到付款直接进入完成页，否则进入支付页面
                        if (mPayType.equalsIgnoreCase("2")) {
                            Intent intent = new Intent(mContext, StorePayFinishActivity.class);
                            intent.putExtra("dealNumber", "");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("result", result.toString());
                            intent.putExtra("isNeedSuccessPage", true);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 800);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same handler instance that initEventHandler registered, then removes
        // this activity from the application's store list.
        if (mHandlerAddress != null) {
            EventManager.getInstance().removeHandlerListenner(mHandlerAddress);
        }
        ((CreatESchoolApp) getApplication()).removeActivityStore(this);
    }
}
