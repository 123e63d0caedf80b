/*
 * Static helpers that find, create, measure and delete the app's local file folders. Cache-type
 * folders sit under the external cache directory when one exists, and under internal cache
 * otherwise. User-saved pictures go to the external pictures files directory or an internal
 * pictures folder. Each directory getter creates its folder if it is missing before returning it.
 */
package com.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 本地缓存目录：网络图片缓存、启动广告图、用户保存的图片、拍照图片
 */
public class CacheHandler {

	/**
	 * 应用缓存根目录（优先外部存储）
	 */
	private static File getCacheRoot(Context context) {
		File root = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so internal cache
		// is used instead.
		return root != null ? root : context.getCacheDir();
	}

	private static File makeDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 网络图片缓存目录，不存在时创建
	 */
	public static File getSaveWebImageCacheDir(Context context) {
		return makeDir(new File(getCacheRoot(context), "webimage"));
	}

	/**
	 * 启动广告图缓存目录
	 */
	public static String getSaveAdverCacheDir(Context context) {
		return makeDir(new File(getCacheRoot(context), "advertise")).getAbsolutePath();
	}

	/**
	 * 用户保存图片的目录
	 */
	public static String getUserSaveImageCacheDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		return makeDir(dir).getAbsolutePath();
	}

	/**
	 * 拍照图片保存路径，每次一个新文件
	 */
	public static File getCameraImgPath(Context context) {
		File dir = makeDir(new File(getCacheRoot(context), "camera"));
		// Only the folder is created here, not the file. The file is named by the current time in
		// milliseconds, so each call normally gets a new path.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 删除目录及其中所有文件（也可以是单个文件）
	 */
	public static void deleteDirAndFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// Children are deleted first because File.delete removes a directory only when it is
			// empty. The top folder itself is deleted last.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteDirAndFile(f.getAbsolutePath());
				}
			}
		}
		file.delete();
	}

	/**
	 * 目录中文件的总大小（字节）
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isDirectory()) {
			// listFiles returns null when the folder can't be read, and that case counts as 0
			// bytes. A null or missing file also gives 0.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					size += getFolderSize(f);
				}
			}
		} else {
			size = file.length();
		}
		return size;
	}

	/**
	 * 字节数转为 "x.xxMB"
	 */
	public static String getCacheSizeMb(long size) {
		// Bytes are divided twice by 1024. Example: 1,310,720 bytes gives 1.25 and is shown as
		// "1.25MB", and 0 gives "0.00MB".
		return new DecimalFormat("0.00").format(size / 1024.0 / 1024.0) + "MB";
	}
}
