/*
 * Static state shared across the image-picking flow. PhotoAlbumActivity adds the copied paths to
 * drr; each revitionImageSize call then decodes one path, appends the bitmap to bmp and its JPEG
 * Base64 to base64Arr, and increments max. Nothing in this class clears these lists, so the caller
 * has to reset them between uses.
 */
package com.priledor.photoalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图上传的共享数据：选中图片的路径、压缩后的图片和它们的 Base64 编码
 */
public class Bimp {

	/** 最多可选图片数 */
	public static int imgMaxSize = 9;
	/** 已处理的图片数 */
	public static int max = 0;
	/** 选中图片的路径 */
	public static List<String> drr = new ArrayList<String>();
	/** 压缩后的图片 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 压缩后图片的 Base64 编码（JPEG），用于上传 */
	public static List<String> base64Arr = new ArrayList<String>();

	/** 压缩后的最大边长 */
	private static final int MAX_SIDE = 1000;

	/**
	 * 把图片缩小到边长不超过 1000 像素，拍照的图片按拍摄方向转正，
	 * 结果加入 bmp，JPEG 的 Base64 编码加入 base64Arr
	 * 
	 * @param path
	 *            图片路径
	 * @param camera
	 *            是否为拍照图片
	 */
	public static Bitmap revitionImageSize(String path, boolean camera) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size is read into options and no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles until both sides fit. For 4000×3000 it goes 1, 2 (2000×1500), 4
		// (1000×750) and stops at 4. An unreadable file gives negative sizes, stays at 1, and then
		// fails in the decode below.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// The throw comes before any list is changed, so bmp and base64Arr stay the same length
		// and max still matches them.
		if (bitmap == null) {
			throw new IOException("not an image: " + path);
		}
		if (camera) {
			int degree = Utils.readPictureDegree(path);
			if (degree != 0) {
				bitmap = Utils.rotateBitmap(bitmap, degree);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80 is used only for the Base64 text; bmp keeps the decoded bitmap, not
		// the compressed one.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bmp.add(bitmap);
		base64Arr.add(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		max++;
		return bitmap;
	}
}
