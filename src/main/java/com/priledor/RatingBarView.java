/*
 * Shows a row of five star images that can either set a rating on click or just display one. Each
 * star's click handler calls setStar with its own 1-based count, and setStar swaps every star's
 * image and stores the clamped count. The overridden setClickable passes the flag on to each star,
 * so turning it off stops clicks on the stars too.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.util.Utils;
import com.bellavo.gky.R;

/**
 * 星级评分：一排 5 颗星，点击第 n 颗即评 n 星；setClickable(false) 后只用来显示
 */
public class RatingBarView extends LinearLayout {

	/** 星星总数 */
	private static final int STAR_NUM = 5;

	private ImageView[] mStars = new ImageView[STAR_NUM];
	/** 当前星数 */
	private int mStarCount;

	public RatingBarView(Context context) {
		super(context);
		init(context);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 默认可以点击评分
		setClickable(true);

		int size = Utils.dipToPixels(context, 20);
		int space = Utils.dipToPixels(context, 4);
		for (int i = 0; i < STAR_NUM; i++) {
			ImageView star = new ImageView(context);
			star.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LayoutParams params = new LayoutParams(size, size);
			if (i > 0) {
				params.leftMargin = space;
			}
			// A 1-based count: tapping the third star (index 2) gives a rating of 3.
			final int count = i + 1;
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClickable()) {
						setStar(count, true);
					}
				}
			});
			star.setClickable(isClickable());
			mStars[i] = star;
			addView(star, params);
		}
		// Starts unrated with all stars grey and no animation.
		setStar(0, false);
	}

	/**
	 * 显示评分
	 *
	 * @param starCount 星数，超出 0-5 时取边界值
	 * @param animation 是否给点亮的星星一个缩放动画
	 */
	public void setStar(int starCount, boolean animation) {
		// Example: -2 becomes 0 and 9 becomes 5; stars with an index below the result use the
		// selected image.
		mStarCount = Math.max(0, Math.min(starCount, STAR_NUM));
		for (int i = 0; i < STAR_NUM; i++) {
			boolean selected = i < mStarCount;
			mStars[i].setImageResource(selected ? R.drawable.icon_star_select : R.drawable.icon_star_normal);
			// Only lit stars animate, each scaling from half size to full size around its own
			// centre.
			if (selected && animation) {
				ScaleAnimation scale = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(200);
				mStars[i].startAnimation(scale);
			}
		}
	}

	/**
	 * 不可点击时星星也不响应点击，列表中的整行仍可点击
	 */
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Covers calls made before field initializers have run, which is the case for any call
		// from the superclass constructor.
		if (mStars == null) {
			return;
		}
		for (ImageView star : mStars) {
			// Slots can be null while init is still filling the array.
			if (star != null) {
				star.setClickable(clickable);
			}
		}
	}

	/**
	 * 设置初始星数(用户没有点击时的评分)
	 */
	public void setInitStartCount(int starCount) {
		setStar(starCount, false);
	}

	/**
	 * @return 当前星数
	 */
	public int getStarCount() {
		return mStarCount;
	}
}
