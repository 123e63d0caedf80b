/*
 * Binds one transaction entry per list row, inflating the row layout only when no recycled view is
 * given and caching its three text views in a ViewHolder kept in the view's tag. Each bind sets
 * the title and date, then formats the amount with a sign and colour chosen from the transaction
 * code.
 */
package com.bellavo.gky.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellavo.gky.R;
import com.bellavo.gky.entity.OneCardEntity;

public class OneCardSolutionAdapter extends MBaseAdapter<OneCardEntity.ItemsBean> {

    protected int code;
    protected int isSave;

    public OneCardSolutionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        OneCardEntity.ItemsBean entity = (OneCardEntity.ItemsBean) getItem(pos);
        ViewHolder vHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_one_card_solution_list_item, null);
            vHolder = new ViewHolder();
            vHolder.listName = (TextView) convertView.findViewById(R.id.list_name);
            vHolder.listAmount = (TextView) convertView.findViewById(R.id.list_amount);
            vHolder.listDate = (TextView) convertView.findViewById(R.id.list_date);

            // Storing the holder as the tag lets a recycled view skip the findViewById lookups on
            // later binds.
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder)convertView.getTag();
        }

        vHolder.listName.setText(entity.getTransactionTitle());
        int rgbColor;
        // The code string is parsed as an integer and only 2 takes the "+" branch with the red
        // tone (221, 81, 79); any other value is shown with "-" in green (1, 153, 1). Example:
        // code "2" and amount "15.00" put "+15.00" into the list_amount_text format.
        int code = Integer.parseInt(entity.getTransactionCode());
        if (code == 2) {
            rgbColor = Color.rgb(221, 81, 79);
            vHolder.listAmount.setText(String.format(context.getResources()
                    .getString(R.string.list_amount_text), "+" + entity.getTransactionAmount()));
        } else {
            rgbColor = Color.rgb(1, 153, 1);
            vHolder.listAmount.setText(String.format(context.getResources()
                    .getString(R.string.list_amount_text), "-" + entity.getTransactionAmount()));
        }

        vHolder.listAmount.setTextColor(rgbColor);
        vHolder.listDate.setText(entity.getTransactionDate());
        return convertView;
    }


    /**
     * Holds the row's text views, found once when the row is inflated.
     */
    class ViewHolder {
        public TextView listName;
        public TextView listAmount;
        public TextView listDate;
    }
}
