/*
 * A process-wide uncaught-exception handler that logs the app version, the thread name and the
 * stack trace, then passes the crash to the handler installed before it. init reads the version
 * name and installs this singleton as the default handler.
 */
package com.brinofen.rentarix.core.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brinofen.rentarix.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>Description: 未捕获异常：记录日志后交给系统默认处理</p>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mVersion = "";

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		try {
			mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed keeps mDefaultHandler from pointing at this instance,
		// which would make uncaughtException call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		LogUtil.e(TAG, "version " + mVersion + ", crash in thread " + thread.getName() + "\n" + writer);
		// With no earlier handler the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
