/*
 * An AsyncTask that downloads the image at the URL passed to execute into the advertising cache
 * directory on a background thread. Back on the main thread it records that URL in shared
 * preferences, but only when the file was fully written and renamed into place. The URL is kept in
 * a field so that onPostExecute can read what doInBackground received.
 */
package com.model;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载启动页图片：保存为广告缓存目录下的 advertise.jpg，成功后记下图片地址，下次启动时显示
 */
public class AdvertiseLoader extends AsyncTask<String, Integer, Boolean> {

	private Context mContext;
	private String mUrl;

	public AdvertiseLoader(Context context) {
		// Only the application context is kept, so a running download does not hold on to the
		// Activity that started it.
		mContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		mUrl = params[0];
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// 先写临时文件，下载完整后再替换，避免显示半张图片
		File tmp = new File(CacheHandler.getSaveAdverCacheDir(mContext) + "/advertise.tmp");
		try {
			tmp.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 returns false before the temp file is opened, so the
			// existing advertise.jpg is left as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The stream is closed before the rename so all bytes are on disk. It is then set to
			// null so the finally block does not close it a second time.
			out.close();
			out = null;
			File file = new File(CacheHandler.getSaveAdverCacheDir(mContext) + "/advertise.jpg");
			// The task's result is exactly whether the rename succeeded. A failed rename returns
			// false, and onPostExecute then saves no path.
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// result is a boxed Boolean, so the null check guards the unboxing.
		if (result != null && result) {
			try {
				SharedPreferenceHandler.saveAdvertisePath(mContext, mUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
