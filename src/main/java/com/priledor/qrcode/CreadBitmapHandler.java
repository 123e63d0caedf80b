/*
 * Turns a string into a black-on-white CODE_128 barcode bitmap by encoding it with zxing and
 * copying the bit matrix into ARGB pixels row by row.
 */
package com.priledor.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 生成条形码图片(zxing)
 */
public class CreadBitmapHandler {

	/**
	 * 生成 CODE_128 条形码
	 *
	 * @param content 条形码内容，CODE_128 不支持的字符(如中文)抛出异常
	 * @param width   图片宽度(像素)
	 * @param height  图片高度(像素)
	 * @return 黑条白底的条形码图片
	 */
	public static Bitmap createBarCode(String content, int width, int height) throws WriterException {
		// The matrix can differ in size from the requested width and height, so the bitmap is
		// sized from the matrix and not from the arguments.
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Row-major layout: with w = 300, the module at (x = 5, y = 2) is stored at index 2 * 300
		// + 5 = 605.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A stride of w matches the row-major array filled above.
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
