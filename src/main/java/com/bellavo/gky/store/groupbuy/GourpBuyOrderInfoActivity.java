/*
 * Shows the details of one group-buy order and runs in one of two modes chosen by the "QRcode"
 * intent extra. In scan mode it first confirms a scanned verify code, then loads the order whose
 * orderId the confirm response returns; otherwise it loads the order given by the "id" extra.
 * taskFinished dispatches on task type. The order-info branch fills the views and chooses the
 * layout by status: 1 shows a pay button, 2 shows the code list, and 3 to 5 also show the code
 * list, with 3 adding an evaluate button. currentid is shared by the pay, evaluate and reload
 * requests, and message 53 from EventManager closes the screen.
 */
package com.bellavo.gky.store.groupbuy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ListViewForScrollView;
import com.model.EventManager;
import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.R;
import com.bellavo.gky.pay.PayWebActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GourpBuyOrderInfoActivity extends BaseActivity {

    /**
     * Null until the first order-info response; the combo click checks for null before using it.
     */
    private JSONObject itemObject;
    private ContentAdapter lableAdapter;
    private ContentAdapter verifyAdapter;
    /**
     * Labels for the grid; null until the response has a "labelList" array, and getCount returns 0
     * while it is null.
     */
    private JSONArray labelList;
    /**
     * Per-code entries with "verifyCode" and "verifyStatus"; set only for statuses 2 to 5.
     */
    private JSONArray verifyList;
    private long currentid;
    private String payTools;
    /**
     * Request code for the evaluation screen; onActivityResult reloads the order only when this
     * code comes back with RESULT_OK.
     */
    public static final int EVALUATE_ORDER_INFO = 102;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order_info);
        setTitleText(getResources().getString(R.string.groupbuying_order_info));

        // 判断是否是二维码扫描跳转过来的
        if (getIntent().getBooleanExtra("QRcode", false)) {
	        String branchVerifyCode = getIntent().getStringExtra("verifyCode");
	        // With an empty code no request is sent: only the alert is shown, and the order
	        // details are never loaded on this path.
	        if(!com.util.Utils.isTextEmpty(branchVerifyCode)){
	        	// ---------------门店消费者确认订单--------------
	        	showDialogCustom(1001);
	            HashMap<String, Object> params = new HashMap<String, Object>();
	            params.put("verifyCode", branchVerifyCode);
	            // The response is handled in the TaskOrMethod_GroupBuyingConfirmOrder branch,
	            // which then requests the order details.
	            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingConfirmOrder, params, this);
	        }else{
	        	// 扫描的二维码非消费券二维码
	        	Utils.alertDialog(this, getResources().getString(R.string.qrcode_dialog));
	        }
            
        } else {
            // currentid is set here (or from the confirm response in scan mode), defaulting to 0
            // when the extra is missing. Pay, evaluate
            // and reload all use it.
            currentid = getIntent().getLongExtra("id", 0);
            // -------------门店订单详情--------------------
            showDialogCustom(1001);
            // Errors from this request are shown as a toast and close the screen; see
            // taskFinished.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetOrderInfo,
                    DataLoader.getInstance().getGroupBuyingGoodsInfo(currentid), this);
        }

        // ----------------初始化-------------------------
        findViewById(R.id.orderCombo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the order has loaded are ignored.
                if (itemObject != null)
                    startActivity(new Intent(GourpBuyOrderInfoActivity.this, GroupBuyDetailActivity.class).putExtra("id",
                            itemObject.optLong("goodsId")));
            }
        });
        StaticGridView orderLabelGridView = (StaticGridView) findViewById(R.id.orderLabelGridview);
        orderLabelGridView.setAdapter(lableAdapter = new ContentAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(GourpBuyOrderInfoActivity.this, R.layout.item_groupbuying_info_lable, null);
                }

                TextView lableText = (TextView) convertView.findViewById(R.id.lableText);
                lableText.setText(labelList.optString(position));
                return convertView;
            }

            @Override
            public int getCount() {
                // Returns 0 for a null or empty array, so getView is only called with a valid
                // index.
                if (labelList != null && labelList.length() > 0) {
                    return labelList.length();
                }
                return 0;
            }
        });
        ListViewForScrollView carDollarsListview = (ListViewForScrollView) findViewById(R.id.carDollarsListview);
        carDollarsListview.setAdapter(verifyAdapter = new ContentAdapter() {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(
							GourpBuyOrderInfoActivity.this,
							 R.layout.item_groupbuying_order_verify, null);
				}
				TextView numberText = (TextView) convertView
						.findViewById(R.id.numberText);
				// Codes are numbered from 1 on screen, so position 0 shows "1".
				numberText.setText(String.format(getResources().getString(R.string.mycardollars_text2),String.valueOf(position + 1)));
				TextView verifyCode = (TextView) convertView
						.findViewById(R.id.verifyCode);
				String branchVerifyCode = verifyList.optJSONObject(position).optString(
						"verifyCode");
				String spaceAt4 = Utils.spaceAt4(branchVerifyCode);
				verifyCode.setText(spaceAt4);
				TextView status = (TextView) convertView
						.findViewById(R.id.status);
				int intStatus = verifyList.optJSONObject(position).optInt("verifyStatus");
				// Status 2 is shown in the main tone and statuses 3, 4 and 5 in grey. Any other
				// value leaves the status text and colour as the inflated or recycled row had
				// them.
				switch (intStatus) {
				case 2:
					status.setText(getResources().getString(
							R.string.status_waiting_consume));
					status.setTextColor(getResources().getColor(
							R.color.color_main_tone));
					break;
				case 3:
					status.setText(getResources()
							.getString(R.string.status_used));
					status.setTextColor(Color.parseColor("#999999"));
					break;
				case 4:
					status.setText(getResources().getString(
							R.string.status_outof_date));
					status.setTextColor(Color.parseColor("#999999"));
					break;
				case 5:
					status.setText(getResources().getString(
							R.string.status_evaluated));
					status.setTextColor(Color.parseColor("#999999"));
					break;
				}

				return convertView;
			}

			@Override
			public int getCount() {
				if (verifyList != null && verifyList.length() > 0) {
					return verifyList.length();
				}
				return 0;
			}
		});

        // The handler is stored in mHandler and registered with EventManager; only message 53 is
        // acted on, and it closes this screen.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 53:
                    finish();
                    break;

                default:
                    break;
                }

            }
        });
    }

    @Override
    public void taskIsCanceled(TaskType taskType) {
        super.taskIsCanceled(taskType);
        // A cancelled task, such as one whose progress dialog was dismissed, closes the screen.
        finish();
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isKeep) {
        super.taskFinished(taskType, result, isKeep);
        // A null result is ignored, and the progress dialog is not removed here.
        if (result == null) {
            return;
        } else if (result instanceof Error) {
        	// For the confirm request, failures are shown in an alert and the screen stays open so
        	// the message can be read. For the other tasks the message is a toast and the screen
        	// closes.
        	if(taskType == TaskType.TaskOrMethod_GroupBuyingConfirmOrder){
        		Utils.alertDialog(this, ((Error) result).getMessage());
        	}else{
        		Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        		finish();
        	}
            return;
        } else if (result instanceof Exception) {
        	if(taskType == TaskType.TaskOrMethod_GroupBuyingConfirmOrder){
        		Utils.alertDialog(this, ((Exception) result).getMessage());
        	}else{
        	 Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
             finish();
        	}
            return;
        } else if (result instanceof String) {
        	if(taskType == TaskType.TaskOrMethod_GroupBuyingConfirmOrder){
        		Utils.alertDialog(this, (String)result);
        	}else{
                Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
                finish();
        	}
            return;
        }
        switch (taskType) {
        case TaskOrMethod_GroupBuyingGetOrderInfo:
			// The progress dialog is removed only here and in the order-exists branch. The confirm
			// branch leaves it showing because it starts this request next.
			removeDialogCustom();
			// The order layout becomes visible only once details arrive, so earlier failures never
			// show an empty form.
			findViewById(R.id.layout_orderInfo).setVisibility(View.VISIBLE);
			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;
				if (jsonObject.has("item")) {
					itemObject = jsonObject.optJSONObject("item");
					ImageLoader.getInstance().displayImage(
							itemObject.optString("image"),
							(ImageView) findViewById(R.id.image_iv),
							ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) findViewById(R.id.titlebar_tv))
							.setText(itemObject.optString("name"));
					((TextView) findViewById(R.id.infor_tv))
							.setText(itemObject.optString("digest"));
					
					if(itemObject.has("payTools")){
						payTools=itemObject.optString("payTools");
					}
					// 数量大于1时使用 price_pattern
					if (itemObject.optInt("detailNumber") > 1) {
						((TextView) findViewById(R.id.price_tv)).setText(String
								.format(getString(R.string.price_pattern),
										String.valueOf(Utils
												.doubleTransOne(itemObject
														.optDouble("minPrice")))));
					} else {
						((TextView) findViewById(R.id.price_tv)).setText(String
								.format(getString(R.string.price_pattern2),
										String.valueOf(Utils
												.doubleTransOne(itemObject
														.optDouble("minPrice")))));
					}
					// Labels are replaced only when the key is present, so a reload without
					// "labelList" keeps the previous labels.
					if (itemObject.has("labelList")) {
						labelList = itemObject.optJSONArray("labelList");
						if (lableAdapter != null)
							lableAdapter.notifyDataSetChanged();
					}
					((TextView) findViewById(R.id.orderNumber)).setText(itemObject.optString("orderNum"));
					((TextView) findViewById(R.id.orderTime)).setText(com.util.Utils.getAlmostTime(this, itemObject.optLong("createDate")));
					((TextView) findViewById(R.id.orderPrice)).setText("¥ " + new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(itemObject.optDouble("money")));
					//status:1 未支付 2 待消费 3 已消费 4 过期 5已评价  
				    switch (itemObject.optInt("status")) {
					 case 1:
					    // Unpaid orders have no codes or payment time yet, so both sections are
					    // hidden and only the pay button is shown.
					    findViewById(R.id.carDollarContainer).setVisibility(View.GONE);
                        findViewById(R.id.payMoneyTimeContainer).setVisibility(View.GONE);
                        final TextView payMoneyButton = (TextView)findViewById(R.id.payMoneyBtn);
                        payMoneyButton.setVisibility(View.VISIBLE);
                        payMoneyButton.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                            	// 检查订单是否存在
                            	showDialogCustom(1001);
                            	// Before opening payment, the order is checked on the server using
                            	// currentid and the order number. The
                            	// TaskOrMethod_GroupBuyingOrderIsExist branch opens the payment
                            	// page only when this check returns a JSONObject or other
                            	// non-error result.
                            	payTools = itemObject.optString("payTools");
                            	HashMap<String, Object> params = new HashMap<String, Object>();
                            	params.put("id", currentid);
                            	params.put("orderNum", itemObject.optString("orderNum"));
                            	DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingOrderIsExist, params, GourpBuyOrderInfoActivity.this);
                            }
                        });
                         break;
					 case 2:
						 findViewById(R.id.carDollarContainer).setVisibility(View.VISIBLE);
	                     findViewById(R.id.payMoneyTimeContainer).setVisibility(View.VISIBLE);
	                     ((TextView)findViewById(R.id.payMoneyBtn)).setVisibility(View.GONE);
	                     // If there is no payment date, the whole payment-time row is hidden
	                     // instead of showing an empty time.
	                     if(!com.util.Utils.isTextEmpty(itemObject.optString("paymentDate"))){
		                     ((TextView)findViewById(R.id.payTime)).setText(com.util.Utils.getAlmostTime(this, itemObject.optLong("paymentDate")));
	                     }else{
	                    	 findViewById(R.id.payMoneyTimeContainer).setVisibility(View.GONE);
	                     }
	                     ((TextView)findViewById(R.id.validity)).setText(String.format(getResources().getString(R.string.validity),com.util.Utils.getAlmostTimeDay(this, itemObject.optLong("expireTime"))));
	                     ((TextView)findViewById(R.id.evaluationBtn)).setVisibility(View.GONE);
	                	// The code list is refreshed only when the response includes "verifyList";
	                	// otherwise the previous list stays.
	                	if(itemObject.has("verifyList")){
							verifyList=itemObject.optJSONArray("verifyList");
							if(verifyAdapter!=null){
								verifyAdapter.notifyDataSetChanged();
							}
						}
						break;
					 case 3:
					 case 4:
					 case 5:
						 findViewById(R.id.carDollarContainer).setVisibility(View.VISIBLE);
	                     findViewById(R.id.payMoneyTimeContainer).setVisibility(View.VISIBLE);
	                     ((TextView)findViewById(R.id.payMoneyBtn)).setVisibility(View.GONE);
	                     if(!com.util.Utils.isTextEmpty(itemObject.optString("paymentDate"))){
		                     ((TextView)findViewById(R.id.payTime)).setText(com.util.Utils.getAlmostTime(this, itemObject.optLong("paymentDate")));
	                     }else{
	                    	 findViewById(R.id.payMoneyTimeContainer).setVisibility(View.GONE);
	                     }
	                     ((TextView)findViewById(R.id.validity)).setText(String.format(getResources().getString(R.string.validity),com.util.Utils.getAlmostTimeDay(this, itemObject.optLong("expireTime"))));
	                     // Only status 3 offers evaluation; statuses 4 and 5 hide the button,
	                     // which also clears it after a reload following a successful evaluation.
	                     if(itemObject.optInt("status") == 3){
	                    	 ((TextView)findViewById(R.id.evaluationBtn)).setVisibility(View.VISIBLE);
	                    	 findViewById(R.id.evaluationBtn).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The evaluation screen receives currentid as "orderId"; its
									// RESULT_OK brings control back to onActivityResult for a
									// reload.
									startActivityForResult(new Intent(
											GourpBuyOrderInfoActivity.this,
											GroupBuyPublishEvaluationActivity.class).putExtra(
											"orderId", currentid),EVALUATE_ORDER_INFO);
									
								}
							});
	                     }else{
	                    	 ((TextView)findViewById(R.id.evaluationBtn)).setVisibility(View.GONE);
	                     }
	                	if(itemObject.has("verifyList")){
							verifyList=itemObject.optJSONArray("verifyList");
							if(verifyAdapter!=null){
								verifyAdapter.notifyDataSetChanged();
							}
						}
						break;
						}
				    // In scan mode the code list is hidden whatever the status, even after the
				    // branches above made it visible.
				    if (getIntent().getBooleanExtra("QRcode", false)) {
				    	findViewById(R.id.carDollarContainer).setVisibility(View.GONE);
					}
					
				}
			}
			break;
		case TaskOrMethod_GroupBuyingConfirmOrder:
			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;
				if (jsonObject.has("item")) {
					// Success views and the toast appear as soon as the confirm succeeds, before
					// the order details arrive.
					findViewById(R.id.success_consumer).setVisibility(View.VISIBLE);
					 findViewById(R.id.line_seperation).setVisibility(View.VISIBLE);
					 Toast.makeText(this,
					 		getString(R.string.qrcode_dialog_success),
					 		Toast.LENGTH_LONG).show();
					// The follow-up request uses orderId from the confirm response, which is
					// stored in currentid for scan mode.
					currentid = jsonObject.optJSONObject("item").optLong("orderId");
					// This follow-up request lands in the order-info branch, which removes the
					// progress dialog opened in onCreate.
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_GroupBuyingGetOrderInfo,
							DataLoader
									.getInstance()
									.getGroupBuyingGoodsInfo(
											currentid), this);
				}
			}
			break;
		case TaskOrMethod_GroupBuyingOrderIsExist:
			removeDialogCustom();
			// The payment page receives the order number and currentid as a string; itemObject is
			// set here because the pay button only exists after order info has loaded.
			PayWebActivity.startPayGroupBuy(GourpBuyOrderInfoActivity.this, 2,
                 itemObject.optString("orderNum"), String.valueOf(currentid),"9");
			break;
		default:
			break;
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after a successful evaluation so the status, code list and evaluate button
		// reflect the new state; other results leave the screen as it is.
		if(requestCode == EVALUATE_ORDER_INFO && resultCode == Activity.RESULT_OK){
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetOrderInfo,
										DataLoader.getInstance()
												.getGroupBuyingGoodsInfo(
														currentid), this);
		}
	}

}
