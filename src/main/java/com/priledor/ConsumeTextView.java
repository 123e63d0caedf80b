/*
 * A TextView whose onTouchEvent returns true only when the touch lands on a ClickableSpan.
 * LocalLinkMovementMethod reports a hit by setting mLinkHit. Other touches return false, so the
 * list row under the view handles them. The movement method keeps one pressed TouchableSpan: it is
 * pressed and selected on DOWN, clicked on UP, and cleared on CANCEL or a miss. mLinkHit can
 * become true only when this movement method is set on the view.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 文字中可点击的部分(如评论里的用户名)自己处理点击；点在其他文字上时不消费事件，列表行的点击照常触发
 */
public class ConsumeTextView extends TextView {

	/** 本次触摸是否落在可点击的文字上 */
	boolean mLinkHit;

	public ConsumeTextView(Context context) {
		super(context);
	}

	public ConsumeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConsumeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is cleared for each event, and super dispatches into the movement method, which
		// may set it. A MOVE event never sets it, so MOVE returns false.
		mLinkHit = false;
		super.onTouchEvent(event);
		return mLinkHit;
	}

	/**
	 * 只处理可点击文字的 MovementMethod，按下时给 TouchableSpan 设置按下状态
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		/**
		 * One shared instance, so mPressedSpan is shared by every text view that uses it.
		 */
		private static LocalLinkMovementMethod sInstance;
		private TouchableSpan mPressedSpan;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				ClickableSpan span = getSpan(widget, buffer, event);
				if (span != null) {
					if (action == MotionEvent.ACTION_UP) {
						// The pressed state is cleared before onClick, so the span is redrawn
						// unpressed.
						setPressed(widget, null);
						span.onClick(widget);
					} else {
						setPressed(widget, span instanceof TouchableSpan ? (TouchableSpan) span : null);
						// Selecting the span's range marks the link under the finger until UP or
						// CANCEL.
						Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
					}
					if (widget instanceof ConsumeTextView) {
						((ConsumeTextView) widget).mLinkHit = true;
					}
					return true;
				}
				setPressed(widget, null);
				Selection.removeSelection(buffer);
				// On a miss, default Touch handling (such as scrolling) still runs, but mLinkHit
				// stays false.
				return Touch.onTouchEvent(widget, buffer, event);
			}
			if (action == MotionEvent.ACTION_CANCEL) {
				setPressed(widget, null);
				Selection.removeSelection(buffer);
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}

		private void setPressed(TextView widget, TouchableSpan span) {
			if (mPressedSpan != null) {
				mPressedSpan.setPressed(false);
			}
			mPressedSpan = span;
			if (mPressedSpan != null) {
				mPressedSpan.setPressed(true);
			}
			widget.invalidate();
		}

		/**
		 * @return 触摸位置上的可点击文字，没有时为 null
		 */
		private ClickableSpan getSpan(TextView widget, Spannable buffer, MotionEvent event) {
			// Converts the touch into layout coordinates: padding is subtracted and the text's
			// scroll offset is added.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

			Layout layout = widget.getLayout();
			if (layout == null) {
				return null;
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			// 行尾之后的空白不算点在文字上
			if (x > layout.getLineRight(line)) {
				return null;
			}

			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			// When spans overlap at the offset, the first one returned is used.
			return links.length > 0 ? links[0] : null;
		}
	}
}
