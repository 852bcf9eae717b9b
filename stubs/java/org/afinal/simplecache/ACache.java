// Stand-in for the ASimpleCache library's ACache (not served by Maven Central): a small file
// cache under the app's cache dir, with only the members the app calls.
package org.afinal.simplecache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One file per key under context.getCacheDir()/ACache: a first line with the deadline in millis
 * (-1: never expires), then the value.
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * 保存，不过期
     */
    public void put(String key, String value) {
        write(key, value, -1);
    }

    /**
     * 保存，saveTime 秒后过期（0 或负数：已过期）
     */
    public void put(String key, String value, int saveTime) {
        write(key, value, saveTime <= 0 ? 0 : System.currentTimeMillis() + saveTime * 1000L);
    }

    /**
     * 读取，不存在或已过期返回 null；过期的条目会被删除
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            String content = new String(data, "UTF-8");
            int newline = content.indexOf('\n');
            long deadline = Long.parseLong(content.substring(0, newline));
            if (deadline >= 0 && System.currentTimeMillis() >= deadline) {
                file.delete();
                return null;
            }
            return content.substring(newline + 1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        return new File(cacheDir, key).delete();
    }

    private void write(String key, String value, long deadline) {
        try {
            FileOutputStream out = new FileOutputStream(new File(cacheDir, key));
            try {
                out.write((deadline + "\n" + value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
