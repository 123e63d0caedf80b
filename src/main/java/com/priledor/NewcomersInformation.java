/*
 * Builds a newcomer information card by inflating one fixed layout into this RelativeLayout, then
 * offers setters that change a child view's image, text, visibility, background or click handler.
 * No child references are kept: every setter looks its view up by ID with findViewById on each
 * call. This works because the constructor has already added the layout's views as children.
 * Callers may call the setters in any order.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.bellavo.gky.R;

public class NewcomersInformation extends RelativeLayout {

    public NewcomersInformation(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root with attachToRoot true makes the inflated views children of this
        // layout, which is what lets findViewById in the setters find them.
        inflater.inflate(R.layout.activity_newcomers_student_information, this, true);

    }


    public void setPicture(String url) {
        // The URL, the image_my_photo view and the shared ImageLoaderConfigs options go to
        // ImageLoader's single instance, which does the loading and display.
        ImageLoader.getInstance().displayImage(
                url,
                (ImageView) findViewById(R.id.image_my_photo),
                ImageLoaderConfigs.displayImageOptions
        );
    }

    public void setFirstText(String str) {
        // The five text setters differ only in target: first is tv_name, second tv_number_info,
        // third tv_specialty_info, fourth tv_department, fifth tv_specialty.
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(str);
    }

    public void setSecondText(String str) {
        TextView tv_number_info = (TextView) findViewById(R.id.tv_number_info);
        tv_number_info.setText(str);
    }

    public void setThirdText(String str) {
        TextView tv_specialty_info = (TextView) findViewById(R.id.tv_specialty_info);
        tv_specialty_info.setText(str);
    }

    public void setFourthText(String str) {
        TextView tv_department = (TextView) findViewById(R.id.tv_department);
        tv_department.setText(str);
    }

    public void setFifthText(String str) {
        TextView tv_specialty = (TextView) findViewById(R.id.tv_specialty);
        tv_specialty.setText(str);
    }

    public void isInformBook(boolean isBool) {
        // False uses GONE rather than INVISIBLE, so view_is_inform_book also gives up its space in
        // the layout.
        if (isBool) {
            findViewById(R.id.view_is_inform_book).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.view_is_inform_book).setVisibility(GONE);
        }
    }

    public void setLeftButtonText(String str) {
        // The left button is tv_go_to_next_step; its text, color, background, listener and
        // visibility all target that one view.
        TextView tv_go_to_next_step = (TextView) findViewById(R.id.tv_go_to_next_step);
        tv_go_to_next_step.setText(str);
    }

    public void setLeftButtonTextColour(int colorId) {
        TextView tv_go_to_next_step = (TextView) findViewById(R.id.tv_go_to_next_step);
        tv_go_to_next_step.setTextColor(colorId);
    }

    public void setLeftButtonBackground(int drawable) {
        this.findViewById(R.id.tv_go_to_next_step).setBackgroundResource(drawable);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        this.findViewById(R.id.tv_go_to_next_step).setOnClickListener(listener);
    }

    public void setRightButtonVisibility(int visibility) {
        // The right button is tv_to_go_handle; the int is handed straight to setVisibility, so
        // callers pass View.VISIBLE, INVISIBLE or GONE.
        this.findViewById(R.id.tv_to_go_handle).setVisibility(visibility);
    }

    public void setRightButtonOnCliek(OnClickListener listener) {
        this.findViewById(R.id.tv_to_go_handle).setOnClickListener(listener);
    }

    public void setLeftButtonVisibility(int visibility) {
        this.findViewById(R.id.tv_go_to_next_step).setVisibility(visibility);
    }

    public void setFifthTextVisibility(int visibility) {
        this.findViewById(R.id.tv_specialty).setVisibility(visibility);
    }

    /**
     * 隐藏下一步的界面
     */
    public void setNextStepVisibility() {
        // Walks layout_next_step one level deep: a LinearLayout child has each of its own children
        // set GONE and then itself, any other child is set GONE directly, and last the container
        // itself.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_next_step);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof LinearLayout) {
                LinearLayout linearLayout_child = (LinearLayout) linearLayout.getChildAt(i);
                for (int m = 0; m < linearLayout_child.getChildCount(); m++) {
                    linearLayout_child.getChildAt(m).setVisibility(GONE);
                }
                linearLayout_child.setVisibility(GONE);
            } else {
                linearLayout.getChildAt(i).setVisibility(GONE);
            }
        }
        linearLayout.setVisibility(GONE);
    }

}
