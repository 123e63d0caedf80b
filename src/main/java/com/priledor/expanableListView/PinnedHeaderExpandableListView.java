/*
 * An ExpandableListView subclass that passes its constructors to the base class and adds only the
 * HeaderAdapter contract. An adapter implementing that contract reports a per-row header state
 * using the documented codes 0, 1 and 2, styles the header view, and stores an expand status for
 * each group. No method in this class calls the interface itself.
 */
package com.priledor.expanableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 分组列表，适配器通过 {@link HeaderAdapter} 提供分组头的状态
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	/**
	 * 分组头适配器
	 */
	public interface HeaderAdapter {
		/**
		 * 分组头状态：0 隐藏，1 显示，2 被下一组顶起
		 */
		int getHeaderState(int groupPosition, int childPosition);

		/**
		 * 设置分组头的内容
		 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * 记录分组的展开状态
		 */
		void setGroupClickStatus(int groupPosition, int status);

		/**
		 * 分组的展开状态，未记录时为 0
		 */
		int getGroupClickStatus(int groupPosition);
	}

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
