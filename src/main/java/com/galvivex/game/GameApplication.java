/*
 * Process startup hook. It reads the install channel and ad ids from manifest metadata, installs
 * the crash handler, starts the X5 web core, and initialises the account and HTTP helpers. It then
 * registers with the WX API and, outside debug mode, registers for push and logs a startup event.
 * It also holds process-wide static state (the application Context behind context(), the push
 * device token and the WX API handle), which getVersionCode, getVersionName and the crash report
 * read, so those depend on onCreate having run.
 */
package com.galvivex.game;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.util.AppUtils;
import com.galvivex.game.util.TDevice;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import cz.msebera.android.httpclient.Header;

public class GameApplication extends Application {

    /**
     * This is assigned at the start of onCreate; context() casts it, so any caller that runs
     * earlier gets null.
     */
    static Context _context;

    /**
     * This stays null until push registration succeeds, so startup and crash reports sent before
     * then carry "null".
     */
    static private String deviceToken;

    /**
     * Both ids stay 0 when the metadata key is absent or the lookup throws.
     */
    private int channelId = 0;
    private int advId = 0;

    public static IWXAPI mWxApi;

    @Override
	public void onCreate() {

		super.onCreate();

		_context = getApplicationContext();

        try {
            // metaData can be null when the manifest declares no meta-data; the resulting
            // exception is caught and both ids keep 0.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channelId= appInfo.metaData.getInt("InstallChannel",0);
            advId= appInfo.metaData.getInt("InstallAdv",0);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The handler is installed before the remaining init steps so that failures in them are
        // reported.
        AppCrashHandler.getInstance().init(this);

        initX5();

        //同步调试模式设置
        AppUtils.syncIsDebug(getApplicationContext());

        AccountHelper.init(this);
        // This must come before startUpPush, which sends its report through getHttpClient.
        ApiHttpClient.init(this);

        //启动时执行
        if(getCurrentProcessName(_context).equals(getPackageName())) {

            // This is reached only in the main process, whose name equals the package name, and
            // the startup report is skipped in debug mode.
            if (!AppUtils.isDebug()) {
                startUpPush();
            }
        }

        //初始化 wx
        registToWX();

        //友盟推送
        if (!AppUtils.isDebug()) {
            initUmengPush();
        }


    }


    private void initX5(){
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调
                Log.i("httpclient"," onViewInitFinished is "+isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        // preInit runs only when the core is not yet initialised; initX5Environment runs either
        // way and reports through cb.
        if(!QbSdk.isTbsCoreInited()){
            QbSdk.preInit(getApplicationContext(), null);
        }
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }


    private void registToWX() {

        // The same app id string is used to create the API handle and to register it.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        mWxApi.registerApp("YOUR_WX_APP_ID");

    }

    public static synchronized GameApplication context() {
		return (GameApplication) _context;
	}

    /**
     * Scans the running processes for this pid and returns its name. It returns null when the
     * manager is unavailable or no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        String retProcess = null;
        int myPid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == myPid) {
                    retProcess = appProcess.processName;
                    break;
                }
            }
        }
        return retProcess;
    }

    //渠道
    public int getChannelId(){
        return channelId;
    }

    public int getAdvId(){
        return advId;
    }


    /**
     * 初始化友盟消息推送
     */
    private void initUmengPush() {

        //初始化友盟消息推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The install channel id doubles as the push message channel, so it is 0 when the metadata
        // was missing.
        mPushAgent.setMessageChannel(String.valueOf(getChannelId()));
        mPushAgent.setDebugMode(false);

        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {                
                // The token is stored for later report URLs; a failed registration leaves it
                // unchanged.
                GameApplication.setDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });

    }

	/**
	 * Sends one startup event, choosing the event name from the first-run flag it then clears. The
	 * request is asynchronous and its result is ignored.
	 */
	protected void startUpPush() {

        final String packageName = getPackageName();

		SharedPreferences shared = this.getSharedPreferences("is", Context.MODE_PRIVATE);
		boolean isfer = shared.getBoolean("isfer", true);

		String uuid = TDevice.getUUID(getApplicationContext());

		SharedPreferences.Editor editor = shared.edit();
		if(isfer) {
			editor.putBoolean("isfer",false);
			editor.commit();
		}

        try {

            // For example, on a fresh install the flag defaults to true, so this sends
            // app_first_startup. The flag was already committed as false above, so the next launch
            // sends app_startup.
            String event =  isfer ? "app_first_startup":"app_startup";

            // ext1 is URI-encoded; the other values are appended as they are.
            String logUrl = "https://log.h5.example/trace.html?event="+event+"&os=android&osver=" + Build.VERSION.RELEASE
                    +"&package="+packageName+"&cid="+getChannelId()
                    +"&aid="+getAdvId()+"&gid=0&uuid="+uuid+"&referer_host="+ TDevice.getPhoneMd5(getApplicationContext())+"&deviceToken="+GameApplication.getDeviceToken()
                    +"&versionCode="+GameApplication.getVersionCode()+"&versionName="+GameApplication.getVersionName()
                    +"&netType="+(TDevice.isWifiOpen() ? "wifi" : "3G")+"&android="+TDevice.getAndroId(getApplicationContext())+"&mac="+TDevice.getMac(getApplicationContext())
                    +"&x5Version="+QbSdk.getTbsVersion(getApplicationContext())+"&manufacturer="+Build.MANUFACTURER+"&model="+Build.MODEL
                    +"&ext1="+ Uri.encode(TDevice.getDeviceRSA(getApplicationContext())) +"&t="+Math.random();

            ApiHttpClient.getHttpClient().get(logUrl,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });

        } catch (Exception e) {
			e.printStackTrace();
        }

    }


    public static void setDeviceToken(String value){
        deviceToken=value;
    }

    public static String getDeviceToken(){
        return deviceToken;
    }


    /**
     * Uses the static context, so it does nothing if called before onCreate has stored it.
     */
    public void showToast(String message) {
        Context ctx = GameApplication.context();
        if (ctx != null) {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        }
    }
    
    //取版本号
    public static int getVersionCode() {
		// -1 is returned when the package lookup fails.
		int versionCode = -1;
		try {
			PackageManager pm = GameApplication.context().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(
					GameApplication.context().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
    
  //取版本名
 	public static String getVersionName() {
 		// "0.0" is returned when the lookup fails.
 		String versionName = "0.0";
 		try {
 			PackageManager pm = GameApplication.context().getPackageManager();
 			PackageInfo pi = pm.getPackageInfo(
 					GameApplication.context().getPackageName(), PackageManager.GET_CONFIGURATIONS);
 			versionName = pi.versionName;
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		return versionName;
 	}
	
}
