// Stand-in for the Umeng push SDK's PushAgent (not served by Maven Central): no push service,
// register() hands back a device token made once on this device and kept in preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void setMessageChannel(String channel) {
    }

    public void setDebugMode(boolean debug) {
    }

    /**
     * 注册：返回本设备的 device token（首次生成后保存）
     */
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).commit();
        }
        callback.onSuccess(token);
    }
}
