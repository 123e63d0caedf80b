/*
 * Decodes a GIF file into a Movie and draws one frame per onDraw, scaled to fit the view and
 * centred. Before startGif, or when the duration is 0, only the frame at time 0 is shown. While
 * playing, the frame time is the time since the first drawn frame, wrapped by the duration, and
 * each draw calls invalidate for the next frame.
 */
package com.priledor.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 播放本地 GIF 文件的控件：setRes 指定文件，startGif 开始循环播放，画面按比例居中缩放
 */
public class CustomGifView extends View {

	private Movie mMovie;
	private long mMovieStart;
	private boolean mIsPlaying = false;

	public CustomGifView(Context context) {
		super(context);
		init();
	}

	public CustomGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomGifView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Movie 在硬件加速下不能绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * @param filePath 本地 GIF 文件路径
	 */
	public void setRes(String filePath) {
		// On a decode failure mMovie is null and onDraw draws nothing.
		mMovie = Movie.decodeFile(filePath);
		mMovieStart = 0;
		invalidate();
	}

	public void startGif() {
		mIsPlaying = true;
		mMovieStart = 0;
		invalidate();
	}

	/**
	 * 设置控件在父布局中的大小和位置
	 */
	public void setLayoutParamsGif(Context context, ViewGroup.LayoutParams params) {
		setLayoutParams(params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		int duration = mMovie.duration();
		if (mIsPlaying && duration > 0) {
			long now = SystemClock.uptimeMillis();
			// The start time is taken at the first draw after startGif or setRes, with 0 meaning
			// "not started yet".
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			// With a 1000 ms duration and 2500 ms elapsed, the frame at 500 ms is drawn.
			mMovie.setTime((int) ((now - mMovieStart) % duration));
		} else {
			mMovie.setTime(0);
		}

		// 按比例缩放到控件内并居中
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		// The scale is 0 before layout gives the view a size, so nothing is drawn.
		if (scale <= 0) {
			return;
		}
		float left = (getWidth() - mMovie.width() * scale) / 2f;
		float top = (getHeight() - mMovie.height() * scale) / 2f;
		canvas.save();
		canvas.translate(left, top);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();

		if (mIsPlaying && duration > 0) {
			// Asks for the next frame straight away, so playback continues as long as the view
			// keeps drawing.
			invalidate();
		}
	}
}
