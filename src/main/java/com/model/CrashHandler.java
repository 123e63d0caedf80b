/*
 * A process-wide handler for uncaught exceptions. init stores a context and installs the singleton
 * as the default handler, remembering the handler it replaced. On a crash, the stack trace is
 * written to a file named by time, and then the same thread and exception are passed on to the
 * earlier handler so normal crash handling still happens. init must run first, because saving uses
 * the stored context.
 */
package com.model;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志收集：未捕获的异常写入 files/crash 目录下的日志文件，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mInstance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	/**
	 * The one instance is created lazily on the first call. Getting it does not install it; only
	 * init does.
	 */
	public static CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		// 再次初始化时(同一进程中重新创建了 Application)不把自己当作系统默认的处理
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// The earlier handler may be null, and uncaughtException then stops after writing the
			// log.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written before delegating, because the default handler usually ends the
		// process.
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存崩溃信息，保存失败不影响后面的处理
	 */
	private void saveCrashInfo(Throwable ex) {
		PrintWriter writer = null;
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Names use the pattern yyyyMMdd-HHmmss, so two crashes within the same second get the
			// same file name. FileWriter without append overwrites the earlier log.
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println(time);
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				// Closing the PrintWriter also closes the FileWriter. PrintWriter does not throw
				// on write errors, so a failed write leaves no exception here.
				writer.close();
			}
		}
	}
}
