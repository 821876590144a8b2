/*
 * Records uncaught exceptions, then hands them on. init saves the previous default handler and
 * installs this single instance in its place. On a crash the stack trace is logged and written to
 * a new file in the app's files directory, and then the saved handler is called; if none was
 * saved, the trace is printed to standard error instead.
 */
package com.rentano.xiaomaolv.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记下崩溃(日志及files目录下的文件)，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would save this object as the previous handler, and a
		// crash would then loop back into itself.
		if (old != this) // 再次init时不把自己当成原来的处理器
			mDefaultHandler = old;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String trace = sw.toString();
		LogUtil.i(TAG, trace);
		try {
			FileOutputStream fos = new FileOutputStream(
					new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log"));
			fos.write(trace.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Passing the exception on lets the previous handler end the process as it normally would.
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
		else
			System.err.print(trace);
	}
}
