/*
 * Shows the service's description on the guide tab, taken from the host UniOfficesActivity. Empty
 * text shows the no-data string instead.
 */
package com.bellavo.gky.phaset.unioffices;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.util.Utils;
import com.bellavo.gky.R;
import com.bellavo.gky.phaset.BaseFragment;

/**
 * 通办服务的"办事指南"页：显示 UniOfficesActivity 加载到的 "description"
 */
public class InstructionsFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unioffices_instructions);

		// The cast requires a UniOfficesActivity host; any other host throws ClassCastException
		// here.
		String description = ((UniOfficesActivity) mActivity).getDescription();
		TextView textView = (TextView) mMainLayout.findViewById(R.id.tv_description);
		if (Utils.isTextEmpty(description)) {
			textView.setText(R.string.no_data_inmediatery);
		} else {
			// 说明可能带有 html 标签
			textView.setText(Html.fromHtml(description));
		}
	}

}
