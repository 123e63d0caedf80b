/*
 * Offers the current year and the four before it, stores the tapped year in the static currentYear
 * and closes.
 */
package com.bellavo.gky;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellavo.gky.adapter.CommQueryPriviousAdapter;

import java.util.Calendar;

/**
 * 往届查询：选择年份(今年和之前 4 年)，选中的年份记在 currentYear
 */
public class CommunityQueryPreviousActivity extends BaseActivity {

	/** 选中的年份，未选时为 null(列表标记第一项) */
	public static String currentYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_query_previous);
		setTitleText(R.string.comm_query_previous_title);

		// Years run newest first: with the clock in year Y the entries are Y, Y-1, Y-2, Y-3, Y-4.
		final String[] years = new String[5];
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(year - i);
		}
		final CommQueryPriviousAdapter adapter = new CommQueryPriviousAdapter(this, years);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// currentYear is static, so the choice remains set after this activity finishes;
				// position indexes years directly.
				currentYear = years[position];
				adapter.notifyDataSetChanged();
				finish();
			}
		});
	}
}
