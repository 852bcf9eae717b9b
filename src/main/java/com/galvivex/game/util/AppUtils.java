/*
 * Holds a process-wide debug flag taken from the app's FLAG_DEBUGGABLE bit; isDebug returns false
 * until syncIsDebug has run with a Context.
 */
package com.galvivex.game.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    private static boolean isDebug = false;

    /**
     * 同步调试模式：应用是否可调试 (FLAG_DEBUGGABLE)
     */
    public static void syncIsDebug(Context context) {
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
