/*
 * Manages the photoalbum subfolder of the app cache directory. saveToTempDir copies the content at
 * a Uri into it under the given name, and deleteDir removes the files and then the folder, using
 * the application's static context.
 */
package com.priledor.photoalbum;

import android.content.Context;
import android.net.Uri;

import com.bellavo.gky.CreatESchoolApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册选图的临时文件夹：PhotoAlbumActivity 把选中的图片复制到这里，Bimp 从这里读取，
 * 上传完成后 deleteDir() 清空。
 */
public class FileUtils {

	private static final String TEMP_DIR = "photoalbum";

	private static File getTempDir(Context context) {
		return new File(context.getCacheDir(), TEMP_DIR);
	}

	/**
	 * 把选中的图片复制到临时文件夹
	 *
	 * @return 复制后的文件路径，失败时为 null
	 */
	public static String saveToTempDir(Context context, Uri uri, String fileName) {
		File dir = getTempDir(context);
		// The folder is created when first needed; if it cannot be created, null is returned.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// A file with the same name is overwritten.
		File file = new File(dir, fileName);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy returns null, and any bytes already written stay in the folder until
			// deleteDir runs.
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 删除临时文件夹中的图片
	 */
	public static void deleteDir() {
		// Without the application context there is no cache directory to resolve, so nothing is
		// deleted.
		if (CreatESchoolApp.mContext == null) {
			return;
		}
		File dir = getTempDir(CreatESchoolApp.mContext);
		// listFiles returns null when the folder does not exist, so the loop is skipped.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
