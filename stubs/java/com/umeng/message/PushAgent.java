// Stand-in for the Umeng push SDK's PushAgent (not served by Maven Central): no push service,
// register() hands back a device token made once on this device and kept in preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class PushAgent {

    private static final String PREFS = "umeng_push";
    private static final String KEY_TOKEN = "device_token";
    private static PushAgent instance;

    private final Context context;
    private String messageChannel;
    private boolean debugMode;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setMessageChannel(String channel) {
        this.messageChannel = channel;
    }

    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    /**
     * 注册：返回本设备的 device token（首次生成后保存）
     */
    public void register(IUmengRegisterCallback callback) {
        String token;
        try {
            token = deviceToken();
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure("-1", String.valueOf(e.getMessage()));
            }
            return;
        }
        if (debugMode) {
            Log.i("PushAgent", "channel " + messageChannel + ", device token " + token);
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    private synchronized String deviceToken() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null || token.length() == 0) {
            byte[] bytes = new byte[22];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
            sp.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
