/*
 * Builds a paged emoji keyboard for an EditText. onViewCreated loads the emoji list through
 * EmojiGetter.readXML. Once setEditTextHolder supplies the text box, init turns the list into grid
 * pages inside the ViewPager, with one indicator dot per page. Tapping a cell inserts the emoji's
 * name as text covered by an ImageSpan, while the last visible cell acts as backspace. init needs
 * both the list and the EditText, so setEditTextHolder must run after onViewCreated or nothing is
 * built. Page changes come back through onPageSelected to highlight the matching dot.
 */
package com.priledor.emoji;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.util.Utils;
import com.bellavo.gky.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EmojiFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private List<EmojiBean> _eBeans;
	private EditText _editText;
	private ViewPager _viewPager;
	private ViewGroup _group;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.emoji_wallpaperdetail_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loaded before init can run; while this is null, setEditTextHolder builds nothing.
		_eBeans = EmojiGetter.readXML(getActivity());
		initViews(view);
	}

	private final void initViews(final View view) {
		_viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		_group = (ViewGroup) view.findViewById(R.id.navi_pointer);
	}

	public void setEditTextHolder(final EditText editText) {
		_editText = editText;
		init(); 
	}

	private void init() {
		if (_eBeans == null || _editText == null)
			return;

		final LinkedList<View> views = new LinkedList<View>();
		// One page per complete group of 20 entries. For example, 61 entries give 3 pages, and
		// pages are requested only for indexes 0 to size-1.
		final int size = _eBeans.size() / 20;

		// The dots must exist before setCurrentPointPositon runs at the end of init, since that
		// method only recolours existing children.
		makeNaviPointer(size);

		final Activity activity = getActivity();
		if (activity != null) {
			View v;
			for (int i = 0; i < size; i++) {
				v = activity.getLayoutInflater().inflate(R.layout.emoji_layout,
						null);
				GridView gridView = (GridView) v.findViewById(R.id.gridview);
				final EmojiAdapter emojiAdapter = new EmojiAdapter(
						getExpressionPage(_eBeans, i), activity);
				gridView.setAdapter(emojiAdapter);
				gridView.setSelector(getResources().getDrawable(
						R.drawable.emojiclick_selector_gray));
				gridView.setTag(Integer.valueOf(i));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> adapterView,
							final View view, final int i, final long l) {

						// On a full page the last cell is the list's final entry, which
						// getExpressionPage appends. Tapping it deletes instead of inserting.
						if (i == gridView.getLastVisiblePosition())
							setOnDeletaCilck();
						else {
							EmojiBean emojiBean = emojiAdapter.getItem(i);
							final String name = emojiBean.getName();
							final int resId = emojiBean.getResId();
							final ImageSpan span = new ImageSpan(
									getExpressionDrawable(resId));
							// The name is inserted at the cursor and the span covers exactly those
							// characters. For example, cursor 5 and a 4-character name give a span
							// from 5 to 9; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out
							// of the image.
							final int start = _editText.getSelectionStart();
							final int end = start + name.length();
							final Editable editable = _editText.getEditableText();
							editable.insert(start, name);
							editable.setSpan(span, start, end,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				});
				views.addLast(v);
			}

			_viewPager.setAdapter(new EmojiPagerAdapter(views));
			_viewPager.setOnPageChangeListener(this);
			// The pager opens on page 0, so the first dot is highlighted here rather than waiting
			// for a page change.
			setCurrentPointPositon(0);
		}

		// 输入框添加监听
		_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 在编辑框显示表情.这里跟一段文本相对应.例如[笑脸]
	 */
	private final Drawable getExpressionDrawable(final int resId) {
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				resId);
		final BitmapDrawable bd = new BitmapDrawable(bitmap);
		// ImageSpan draws the drawable within these bounds, so every emoji is shown 22dp square
		// whatever the bitmap's own size.
		bd.setBounds(0, 0, Utils.dipToPixels(getActivity(), 22),
				Utils.dipToPixels(getActivity(), 22));
		return bd;
	}

	public static List<EmojiBean> getExpressionPage(
			List<EmojiBean> _eBeans, int page) {
		List<EmojiBean> list = new ArrayList<EmojiBean>();
		int _eBeansSize = _eBeans.size();
		// 页数
		int pagesize = _eBeansSize / 20 + 1;
		int count = 0;
		int startIndex = 0;
		int endIndex = 0;
		// Pages before the last take 21 items. Loop indexes 1 to 20 map to entries page*20 to
		// page*20+19, and index 21 adds the list's final entry. For example, page 1 gives entries
		// 20 to 39 plus the final one.
		if (page < pagesize - 1) {
			startIndex = 1;
			endIndex = 22;
		} else {
			startIndex = 1;
			endIndex = _eBeansSize - page * 21 + 2;
		}

		// 每页最后一项为列表的最后一个元素
		for (int i = startIndex; i < endIndex; i++) {
			if (i == endIndex - 1) {
				list.add(_eBeans.get(_eBeansSize - 1));
			} else {
				list.add(_eBeans.get(page * 20 + i - 1));
			}
			// Caps any page at 21 items even if endIndex is larger.
			if (++count == 21)
				break;
		}
		return list;
	}

	private final void makeNaviPointer(int size) {
		// Clearing first keeps exactly one dot per page when init runs again.
		if (_group != null)
			_group.removeAllViews();

		for (int i = 0; i < size; i++) {
			// Dots get no image until setCurrentPointPositon assigns point_select or point_normal.
			// Each dot is 7dp square with equal weight.
			ImageView pointer = new ImageView(getActivity()
					.getApplicationContext());

			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					Utils.dipToPixels(getActivity(), 7), Utils.dipToPixels(
							getActivity(), 7));
			lp.weight = 1.0f;
			pointer.setLayoutParams(lp);
			_group.addView((View) pointer);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurrentPointPositon(position);
	}

	private void setOnDeletaCilck() {
		if (_editText != null) {
			// Mimics a backspace by passing a single DEL key-down straight to the EditText's own
			// key handling.
			KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			_editText.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
		}
	}

	/**
	 * 设置当前小白点
	 */
	private void setCurrentPointPositon(final int position) {
		if (_group == null)
			return;

		// The child at the given index gets point_select and every other child gets point_normal.
		// An index outside the range leaves all dots normal.
		final int size = _group.getChildCount();
		for (int j = 0; j < size; j++) {
			if (position == j) {
				((ImageView) _group.getChildAt(j))
						.setImageResource(R.drawable.point_select);
			} else {
				((ImageView) _group.getChildAt(j))
						.setImageResource(R.drawable.point_normal);
			}
		}
	}
}
