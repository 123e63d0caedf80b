/*
 * Chooses one of the preset DisplayImageOptions from ImageLoaderConfigs by placeholder type, and
 * hands the URL and view to the shared ImageLoader. Also reports the size of the web image folder
 * from CacheHandler, and clears both ImageLoader's memory cache and that folder.
 */
package com.model;

import android.content.Context;
import android.widget.ImageView;

import com.model.image.DisplayImageOptions;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;

/**
 * 图片加载帮助类：按占位图类型选择显示选项，交给 ImageLoader 加载
 */
public class ImageLoadHelper {

	/**
	 * 占位图类型
	 */
	public enum PlaceholderType {
		/** 普通图片 */
		PlaceholderImage_Normal,
		/** 头像（圆形） */
		PlaceholderImage_Person,
		/** 服务图标 */
		PlaceholderImage_Server,
		/** 图片验证码 */
		PlaceholderImage_CenterVerifyimage5
	}

	public static void loadImage(Context context, ImageView imageView, String url, PlaceholderType type) {
		ImageLoader.getInstance().displayImage(url, imageView, getOptions(type));
	}

	private static DisplayImageOptions getOptions(PlaceholderType type) {
		// Switching on a null enum throws NullPointerException. PlaceholderImage_Normal has no
		// case of its own and falls to the default options.
		switch (type) {
		case PlaceholderImage_Person:
			return ImageLoaderConfigs.displayImageOptionsRound;
		case PlaceholderImage_Server:
			return ImageLoaderConfigs.displayImageOptionsPreRound;
		case PlaceholderImage_CenterVerifyimage5:
			return ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5;
		default:
			return ImageLoaderConfigs.displayImageOptions;
		}
	}

	/**
	 * 图片缓存大小，如 "1.25MB"
	 */
	public static String getCacheSize(Context context) {
		// The folder is created if missing and then summed recursively. Example: 524,288 bytes
		// shows as "0.50MB".
		return CacheHandler.getCacheSizeMb(CacheHandler.getFolderSize(CacheHandler.getSaveWebImageCacheDir(context)));
	}

	/**
	 * 清除图片缓存（内存和磁盘），耗时操作，在后台线程调用
	 */
	public static void clearImageCache(Context context) {
		// The memory cache is cleared first, then the folder and its contents are deleted. The
		// next getSaveWebImageCacheDir call creates the folder again.
		ImageLoader.getInstance().clearMemoryCache();
		CacheHandler.deleteDirAndFile(CacheHandler.getSaveWebImageCacheDir(context).getAbsolutePath());
	}
}
