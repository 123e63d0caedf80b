/*
 * Shows a six-digit code field as six boxed cells and draws one filled dot per typed digit. init
 * limits the input to six numeric characters and hides the real text, caret and background. onDraw
 * never calls the superclass, so only the frame, dividers and dots appear. onSelectionChanged
 * keeps the selection at the end, so digits can only be added or removed at the end.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bellavo.gky.R;

/**
 * 6 位考勤码输入框：画出 6 个格子，每输入一位在对应格子中画一个圆点
 */
public class PasswordInputView extends EditText {

	/** 密码位数 */
	private static final int PASSWORD_LENGTH = 6;

	private Paint mBorderPaint;
	private Paint mDividerPaint;
	private Paint mPointPaint;
	private RectF mRect = new RectF();

	public PasswordInputView(Context context) {
		super(context);
		init(context);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(density);
		mBorderPaint.setColor(context.getResources().getColor(R.color.colorCC));

		mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDividerPaint.setStrokeWidth(density);
		mDividerPaint.setColor(context.getResources().getColor(R.color.colorCC));

		mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointPaint.setStyle(Paint.Style.FILL);
		mPointPaint.setColor(context.getResources().getColor(R.color.color33));

		// The length filter drops any input past six characters, and the number input type
		// requests a numeric keyboard.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setCursorVisible(false);
		// Disabling long click removes the selection and paste menu, which would otherwise move
		// the selection.
		setLongClickable(false);
		// 文字由 onDraw 画成圆点，原来的文字不显示
		setTextColor(Color.TRANSPARENT);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// 光标始终在末尾
		if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
			// setSelection calls onSelectionChanged again with both ends at the length, which then
			// reaches super; the null check covers calls made before any text exists.
			setSelection(getText().length());
			return;
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Insetting by half the stroke width keeps the whole 1dp border inside the view, since
		// strokes are drawn centred on the rectangle edge.
		float half = mBorderPaint.getStrokeWidth() / 2;

		// 外框
		mRect.set(half, half, width - half, height - half);
		canvas.drawRect(mRect, mBorderPaint);

		// 格子之间的分隔线
		float cellWidth = (float) width / PASSWORD_LENGTH;
		for (int i = 1; i < PASSWORD_LENGTH; i++) {
			canvas.drawLine(cellWidth * i, 0, cellWidth * i, height, mDividerPaint);
		}

		// 已输入的位数画成圆点
		int length = getText() == null ? 0 : getText().length();
		// Example: a 600 by 100 view gives cells 100 wide and a radius of min(100, 100) / 8 =
		// 12.5, with dot centres at x = 50, 150, 250 and so on.
		float radius = Math.min(cellWidth, height) / 8;
		// The extra bound keeps dots inside the six cells even if the text ever gets longer than
		// the filter allows.
		for (int i = 0; i < length && i < PASSWORD_LENGTH; i++) {
			canvas.drawCircle(cellWidth * i + cellWidth / 2, height / 2f, radius, mPointPaint);
		}
	}
}
