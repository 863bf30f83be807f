/*
 * Installs a process-wide uncaught-exception handler that records crashes before handing them on
 * to whatever handler was installed earlier. On a crash it builds an ErrorRecord, stores it
 * through DatabaseManager, triggers a crash upload through EventNotifier, waits, and then
 * delegates to the earlier handler.
 */
package com.dataeye.cache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import com.dataeye.model.ErrorRecord;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler;// 系统默认的UncaughtException处理类
	private static CrashHandler instance;

	/**
	 * Building an instance is itself the installation step, because the constructor registers this
	 * object as the default handler.
	 */
	public CrashHandler(Application application) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
		Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
	}

	/**
	 * Installs at most once per process, and only when the context is an Activity; any other kind
	 * of context is ignored, so a later call with an Activity can still install.
	 */
	public static void install(Context context){
		if (instance != null)
			return;
		if(context instanceof Activity){//判断实例类型是否为Activity
			Activity activity = (Activity)context;
			instance =  new CrashHandler(activity.getApplication());
		}else{
			return;//不是Activity则不做处理
		}
		
	}

	/**
	 * 错误报告
	 * 
	 * @param e
	 *            异常
	 * @return 错误
	 */
	public ErrorRecord buildReport(Throwable e) {
		ErrorRecord error = new ErrorRecord();
		error.setErrorTime(AgentUtils.currentTimeSeconds());

		StringWriter sw = new StringWriter();// 记录异常信息
		e.printStackTrace(new PrintWriter(sw));// 将异常信息输入到PrintWriter中
		StringBuffer errorInfo = sw.getBuffer();
		// The title is the first line of the stack trace, usually the exception class and message;
		// with no newline it falls back to getMessage, which may be null.
		int titleLen = errorInfo.toString().indexOf("\n");
		if (titleLen > 0) {
			error.setTitle(errorInfo.toString().substring(0, titleLen));
		} else {
			error.setTitle(e.getMessage());
		}
		try {
			// The full trace is stored gzip-compressed, and a compression failure leaves an empty
			// byte array rather than dropping the record.
			error.setContent(ZipBase64Util.gzipCompress(errorInfo.toString()));
		} catch (IOException e1) {
			error.setContent(new byte[0]);
		}
		return error;
	}

	/*
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread t, Throwable e) {
		try {
			Logger.logInfoWithTag("DCLOG catch crash exception", e.getMessage());
			ErrorRecord errorInfo = buildReport(e);
			DatabaseManager.getInstance().insertErrorReport(errorInfo);
			EventNotifier.notifyCrash();
			// Any failure while recording is caught so the earlier handler is still reached; the
			// 3-second sleep runs before that handler is invoked.
			Thread.sleep(3000);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}

}
