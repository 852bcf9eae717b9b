/*
 * Installs a process-wide uncaught-exception handler. On a crash it sends an HTTP GET with the
 * error message and device details to a log endpoint, opens ErrorActivity with the message, shows
 * a toast from a helper thread, and then kills the process. init must run before any crash,
 * because it stores the Context that every later step reads and it saves the previous default
 * handler. The eagerly built singleton is the instance that gets registered.
 */
package com.galvivex.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.improve.main.ErrorActivity;
import com.galvivex.game.util.TDevice;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.smtt.sdk.QbSdk;

import cz.msebera.android.httpclient.Header;

/**
 * AppCrashHandler 捕获应用程序异常 统计崩溃信息,并结束进程
 * 
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	/**
	 * Created when the class loads, so getInstance never returns null, even before init has been
	 * called.
	 */
	private static AppCrashHandler INSTANCE = new AppCrashHandler();
	/** 系统默认的UncaughtException处理类  */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/** content Context对象  */
	private Context mContext;
	
	/** 保证只有一个AppCrashHandler实例  */
	private AppCrashHandler() {}
	public static AppCrashHandler getInstance() {
		return INSTANCE;
	}
	/**  初始化 */
	public void init(Context ctx) {
		mContext = ctx;
		//获取系统默认的UncatchException处理器
		Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// This guard stops a second init call from saving this handler as its own predecessor,
		// which would turn the fallback call into a self-call.
		if (exceptionHandler != this) {
			//设置该CrashHandler为程序的默认处理器
			mDefaultHandler = exceptionHandler;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	/**  重写默认崩溃处理  */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		
		//上传 至服务器
		uploadExceptionToServer(ex.getMessage());

        //显示异常信息框
        ErrorActivity.show(mContext, ex.getMessage());

		/** 异常处理,有异常时return true;否则false */
		if (mDefaultHandler != null && !handleException(ex)) {
			//系统处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			/** kill 进程 */
			android.os.Process.killProcess(android.os.Process.myPid());
			// killProcess normally ends the process at once; exit(1) is a second way out if
			// execution continues past it.
			System.exit(1);
		}
	}
	
	/**  错误处理函数 **/
	private boolean handleException(Throwable ex) {
		// A null throwable gives false, and any other gives true after the toast and a half-second
		// pause. So when a previous handler was saved, a real crash still ends in the kill branch
		// rather than being handed on.
		if (ex == null)
			return false;

		/** 使用Toast提示即将重启 */
		ex.printStackTrace();
		// A Toast needs a thread with a Looper, so a fresh thread prepares one and loops to let
		// the toast appear while the crashing thread waits.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext, "游戏异常；正准备重启！！", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();

		try {
			// The 500 ms pause gives the toast thread time to post the toast before the caller
			// kills the process.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**  统计错误信息传送至服务器 **/
	private void uploadExceptionToServer(final String err) {
		String packageName = mContext.getPackageName();
		SharedPreferences shared = mContext.getSharedPreferences("is", Context.MODE_PRIVATE);
		// This is the same preferences file and key that GameApplication.startUpPush reads.
		// Clearing the flag here means that a crash before the first startup report makes that
		// report say app_startup instead of app_first_startup.
		boolean isfer = shared.getBoolean("isfer", true);

		String uuid = TDevice.getUUID(mContext);

		SharedPreferences.Editor editor = shared.edit();
		if(isfer) {
			editor.putBoolean("isfer",false);
			editor.commit();
		}

		// The cast requires the application object to be GameApplication, because the report reads
		// its channel and ad ids.
		final GameApplication app = (GameApplication) mContext.getApplicationContext();

		try {

			// Only the exception message is URI-encoded; the other values are concatenated raw. A
			// null device token appears as the text "null", and the random t value makes each
			// request URL unique.
			String logUrl = "https://log.h5.example/trace.html?event=app_crash&os=android&osver=" + Build.VERSION.RELEASE
					+"&package="+packageName+"&cid="+app.getChannelId()
					+"&aid="+app.getAdvId()+"&gid=0&uuid="+uuid+"&referer_host="+ TDevice.getPhoneMd5(app)+"&deviceToken="+GameApplication.getDeviceToken()
					+"&versionCode="+GameApplication.getVersionCode()+"&versionName="+GameApplication.getVersionName()
					+"&netType="+(TDevice.isWifiOpen() ? "wifi" : "3G")+"&android="+TDevice.getAndroId(mContext)+"&mac="+TDevice.getMac(mContext)
					+"&x5Version="+QbSdk.getTbsVersion(mContext)+"&manufacturer="+Build.MANUFACTURER+"&model="+Build.MODEL
					+"&exception_message="+Uri.encode(err)+"&t="+Math.random();

			ApiHttpClient.init(app);
			// Both callbacks are empty, so the outcome of the report is ignored.
			ApiHttpClient.getHttpClient().get(logUrl,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

				}
			});

		} catch (Exception e) {
			// Any failure while building or sending the report is swallowed, so the handler still
			// goes on to ErrorActivity and the kill.
			e.printStackTrace();
		}
	}


}
