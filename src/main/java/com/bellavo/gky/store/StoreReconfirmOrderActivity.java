/*
 * Shows an order confirmation screen whose list header displays the user's marked delivery
 * address. onCreate builds the layout and header, then asks DataLoader for the user's address
 * list. taskStarted shows a progress dialog and taskFinished removes it, picks the first address
 * whose mark is 1, keeps its position in userAddressIndex and fills the header through
 * addressView. From the header the user can open the add-address screen, or the address picker
 * with the kept index.
 */
package com.bellavo.gky.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.http.DataLoader;
import com.model.http.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.bellavo.gky.BaseActivity;
import com.bellavo.gky.CreatESchoolApp;
import com.bellavo.gky.R;
import com.bellavo.gky.view.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreReconfirmOrderActivity extends BaseActivity {
    private View headerView;
    private ListView listView;
    /**
     * Position in the loaded "items" array of the address whose mark is 1. It stays 0 when none is
     * found, and is handed to the picker screen.
     */
    private int userAddressIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CreatESchoolApp) getApplication()).addActivityStore(this);
        mMainLayout.removeAllViews();
        setContentView(R.layout.activity_store_reconfirm_order);
        findViewById(R.id.group_left).setOnClickListener(viewClick());
        loadView();
        // The result comes back through taskFinished with this TaskType. loadView must run first
        // so headerView exists when addressView fills it.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress,null,this);
    }
    private void loadView() {
        listView=(ListView) findViewById(R.id.listview_id);
        headerView= View.inflate(mContext, R.layout.store_reconfirm_order_header, null);
        headerView.setOnClickListener(viewClick());
        listView.addHeaderView(headerView);
        // The anonymous subclass only forwards to ContentAdapter, so the rows are whatever its
        // defaults give. The header is added before setAdapter.
        listView.setAdapter(new ContentAdapter(){
            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        });

    }

    /**
     * Always makes the header visible. With an address it hides the add-address prompt, makes the
     * order layout open the picker, and fills name, phone and address. With null it shows the
     * prompt and wires it to the add-address screen.
     */
    private void addressView(JSONObject address){
        headerView.setVisibility(View.VISIBLE);
        TextView textView=(TextView) headerView.findViewById(R.id.store_add_address);
        if(address!=null) {
            textView.setVisibility(View.GONE);
            findViewById(R.id.store_order_layout).setOnClickListener(viewClick());
            TextView name=(TextView) headerView.findViewById(R.id.store_consignee);
            TextView phone=(TextView) headerView.findViewById(R.id.store_consignee_phone);
            TextView addressTv=(TextView) headerView.findViewById(R.id.store_address);
            String detailAdd = getResources().getString(R.string.goods_consignee_shopname2) +" "+address.optString("address");
            // A building is added in brackets after a non-empty address. With an empty address it
            // follows the label directly. For example, address "12 Main St" with building "B"
            // gives the label plus " 12 Main St(B)", and an empty address gives the label plus "
            // B".
            if (!Utils.isTextEmpty(address.optString("building"))) {
                if (Utils.isTextEmpty(address.optString("address"))) {
                    detailAdd = getResources().getString(R.string.goods_consignee_shopname2) +" "+address.optString("address")+address.optString("building");
                } else {
                    detailAdd = detailAdd + ("(" + address.optString("building") + ")");
                }
            }
            name.setText(getResources().getString(R.string.goods_consignee)+address.optString("name"));
            phone.setText(address.optString("phone"));
            addressTv.setText(detailAdd);
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(viewClick());
        }
    }


    /**
     * A new listener is built per call and dispatches on view id. Ids not listed here, such as the
     * header view's own, do nothing.
     */
    private View.OnClickListener viewClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.group_left:
                        finish();
                        break;
                    case R.id.store_add_address:
                        gotoAddAddress();
                        break;
                    case R.id.store_order_layout:
                        gotoPickAddress();
                        break;
                }
            }
        };
    }
    private void  gotoAddAddress(){
        Intent intent=new Intent(StoreReconfirmOrderActivity.this,StoreAddAddressActivity.class);
        intent.putExtra("isFromOrder",true);
        startActivity(intent);
    }
    private void gotoPickAddress(){
        Intent intent1=new Intent(StoreReconfirmOrderActivity.this,StoreAddressPickerActivity.class);
        // Sends userAddressIndex under "index", which is 0 if no marked address was found.
        intent1.putExtra("index",userAddressIndex);
        startActivity(intent1);
    }
    private void alertMessage(String msg){
        AlertDialog alertDialog=new AlertDialog(this);
        alertDialog.setMessage(msg);
        alertDialog.setListener(new AlertDialog.onClickListener() {
            @Override
            public void confirmClick(AlertDialog dialog) {

            }
            @Override
            public void cancelClick(AlertDialog dialog) {

            }
        });
        alertDialog.show();
    }
    @Override
    public void taskStarted(TaskType type) {
        super.taskStarted(type);
        // The progress dialog shown here is removed at the start of taskFinished, whatever the
        // response.
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(TaskType type, Object response, boolean cached) {
        super.taskFinished(type, response, cached);
       removeDialogCustom();
        // An Error response is shown as a toast. Responses that are neither Error nor JSONObject
        // are ignored.
        if(response instanceof Error){
            Toast.makeText(this,((Error)response).getMessage(),Toast.LENGTH_SHORT).show();
        }else if(response instanceof JSONObject){
            JSONObject jsonObject= (JSONObject) response;
            switch (type){
                case TaskOrMethod_UserAddressListUserAddress:
                    JSONArray array=jsonObject.optJSONArray("items");
                    // Only a missing or empty array reaches the dialog branch. If the array has
                    // entries but none with mark 1, object stays null and addressView shows the
                    // add prompt without a dialog.
                    if (array!=null&&array.length()>0){
                        JSONObject object=null;
                        for(int i=0;i<array.length();i++) {
                            JSONObject temp=array.optJSONObject(i);
                            // The loop stops at the first match, so with several marked addresses
                            // the lowest index wins.
                            if(temp.optInt("mark")==1){
                                object=temp;
                                userAddressIndex=i;
                                break;
                            }
                        }
                        addressView(object);
                    }else{
                        // The header prompt is set up before the dialog so that the add-address
                        // option remains on screen after the dialog is cancelled.
                        addressView(null);
                        AlertDialog alertDialog=new AlertDialog(this);
                        alertDialog.setMessage(getString(R.string.add_address_null));
                        alertDialog.setConfimStr(getString(R.string.go_add_address));
                        alertDialog.setListener(new AlertDialog.onClickListener() {
                            @Override
                            public void confirmClick(AlertDialog dialog) {
                                // Confirming opens the add-address screen.
                                gotoAddAddress();
                            }
                            @Override
                            public void cancelClick(AlertDialog dialog) {
                            }
                        });
                        alertDialog.show();
                    }
                    break;
            }
        }
    }
}
