/*
 * getInstance makes one shared handler, and init records the context and the handler it replaces,
 * then installs it. When a thread dies, uncaughtException first writes a log file with
 * saveCrashInfo and then passes the same thread and throwable to the previous handler. Nothing is
 * logged until init has run.
 */
package hot.com.hotskin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to <ext>/hotskin_crash/crash-<time>.log, then hands it to the
 * handler that was installed before, so the crash still ends the app as before.
 */
public class ExceptionCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "ExceptionCrashHandler";
	private static ExceptionCrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized ExceptionCrashHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init (a new Application in the same process) keeps the handler found first.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// If no handler existed before init, the stack trace is only printed.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		// The name has one-second resolution, so a second crash in the same second overwrites the
		// file, because FileWriter truncates it.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File dir = new File(Environment.getExternalStorageDirectory(), "hotskin_crash");
		// The result of mkdirs is not checked; if the folder is missing, FileWriter throws and the
		// catch below logs it.
		dir.mkdirs();
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
			pw.println("time=" + time);
			pw.println("thread=" + thread.getName());
			try {
				// Missing package info is logged without stopping the write, so the device line
				// and stack trace still follow.
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				pw.println("versionName=" + pi.versionName);
				pw.println("versionCode=" + pi.versionCode);
			} catch (Exception e) {
				Log.e(TAG, "no package info", e);
			}
			pw.println("model=" + Build.MODEL + " brand=" + Build.BRAND + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
		}
	}
}
