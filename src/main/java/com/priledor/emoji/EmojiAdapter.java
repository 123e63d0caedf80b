/*
 * Shows one icon per emoji entry in a grid. Each cell inflates emoji_item and sets the entry's
 * resource id on its img_icon view. The item id is simply the position. A holder is kept in each
 * view's tag, so recycled cells skip findViewById.
 */
package com.priledor.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellavo.gky.R;

import java.util.List;

/**
 * 表情的适配器
 * 
 * 
 */
public class EmojiAdapter extends BaseAdapter {
	private final List<EmojiBean> _eBeans;
	private final Context _context;

	public EmojiAdapter(final List<EmojiBean> eBeans, final Context context) {
		_eBeans = eBeans;
		_context = context;
	}

	@Override
	public int getCount() {
		return _eBeans.size();
	}

	@Override
	public EmojiBean getItem(final int position) {
		return _eBeans.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup viewgroup) {
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			final LayoutInflater inflater = LayoutInflater.from(_context);
			view = inflater.inflate(R.layout.emoji_item, null);
			holder.iconImg = (ImageView) view.findViewById(R.id.img_icon);
			view.setTag(holder);
		} else {
			// Recycled views still carry the holder stored at inflation, so img_icon is looked up
			// only when a cell is first created.
			holder = (ViewHolder) view.getTag();
		}
		holder.iconImg.setImageResource(_eBeans.get(position).getResId());
		return view;
	}

	class ViewHolder {
		ImageView iconImg;
	}

}
