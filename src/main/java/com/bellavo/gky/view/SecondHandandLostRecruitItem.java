/*
 * One row of a list, built as a vertical LinearLayout that inflates its layout into itself. Its
 * child views are exposed as public fields, so the code that fills a row can set text and toggle
 * the edit controls directly, without looking views up on each bind.
 */
package com.bellavo.gky.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellavo.gky.R;

/**
 * 招聘列表的一行
 */
public class SecondHandandLostRecruitItem extends LinearLayout {

	/** 进行中标签 */
	public TextView shlrTvGoing;
	public TextView shlrTitle;
	/** 人数和工作性质 */
	public TextView shlrStatus;
	public TextView shlrContent;
	/** 发布人 */
	public TextView shlrAddress;
	public TextView shlrDate;
	/** 完成和编辑按钮所在的布局 */
	public View shlrEditLayout;
	/** 编辑状态下的勾选框 */
	public CompoundButton shlrCBox;
	public TextView shlrBtnFinish;
	public TextView shlrBtnEdit;
	/** 浏览次数 */
	public TextView shlrViewNum;

	public SecondHandandLostRecruitItem(Context context) {
		super(context);
		// The orientation is set before inflating, so the inflated children stack top to bottom.
		setOrientation(VERTICAL);
		// Inflating with this as the root attaches the layout's views under this LinearLayout,
		// which is why the findViewById calls below can find them.
		inflate(context, R.layout.view_second_handand_lost_recruit_item, this);
		shlrTvGoing = (TextView) findViewById(R.id.shlr_tv_going);
		shlrTitle = (TextView) findViewById(R.id.shlr_title);
		shlrStatus = (TextView) findViewById(R.id.shlr_status);
		shlrContent = (TextView) findViewById(R.id.shlr_content);
		shlrAddress = (TextView) findViewById(R.id.shlr_address);
		shlrDate = (TextView) findViewById(R.id.shlr_date);
		shlrEditLayout = findViewById(R.id.shlr_edit_layout);
		// The view is cast to CheckBox but stored through its CompoundButton supertype, which
		// still gives callers setChecked and the checked-change listener.
		shlrCBox = (CheckBox) findViewById(R.id.shlr_cbox);
		shlrBtnFinish = (TextView) findViewById(R.id.shlr_btn_finish);
		shlrBtnEdit = (TextView) findViewById(R.id.shlr_btn_edit);
		shlrViewNum = (TextView) findViewById(R.id.shlr_view_num);
	}
}
