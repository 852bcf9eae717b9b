// Stand-in for the ASimpleCache library's ACache (not served by Maven Central): a small file
// cache under the app's cache dir, with only the members the app calls.
package org.afinal.simplecache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * One file per key under context.getCacheDir()/ACache. A file holds a first line with the
 * deadline in millis (-1: never expires) and then the value.
 */
public class ACache {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long NO_EXPIRY = -1;
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        synchronized (INSTANCES) {
            String path = dir.getAbsolutePath();
            ACache cache = INSTANCES.get(path);
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(path, cache);
            }
            return cache;
        }
    }

    /**
     * 保存，不过期
     */
    public void put(String key, String value) {
        write(key, value, NO_EXPIRY);
    }

    /**
     * 保存，saveTime 秒后过期（0 或负数：已过期）
     */
    public void put(String key, String value, int saveTime) {
        long deadline = saveTime <= 0 ? 0 : System.currentTimeMillis() + saveTime * 1000L;
        write(key, value, deadline);
    }

    /**
     * 读取，不存在或已过期返回 null；过期的条目会被删除
     */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        String content;
        try {
            content = new String(readAll(file), UTF8);
        } catch (IOException e) {
            return null;
        }
        int nl = content.indexOf('\n');
        if (nl < 0) {
            // 损坏的条目
            file.delete();
            return null;
        }
        long deadline;
        try {
            deadline = Long.parseLong(content.substring(0, nl).trim());
        } catch (NumberFormatException e) {
            file.delete();
            return null;
        }
        if (deadline != NO_EXPIRY && System.currentTimeMillis() >= deadline) {
            file.delete();
            return null;
        }
        return content.substring(nl + 1);
    }

    public synchronized boolean remove(String key) {
        File file = fileFor(key);
        return file.exists() && file.delete();
    }

    private synchronized void write(String key, String value, long deadline) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs() && !cacheDir.isDirectory()) {
            return;
        }
        File file = fileFor(key);
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write((deadline + "\n" + value).getBytes(UTF8));
            out.close();
            out = null;
            // 先写临时文件再改名，读到的总是完整的条目
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private File fileFor(String key) {
        return new File(cacheDir, hashKey(key));
    }

    private static String hashKey(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(String.valueOf(key).getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(key).hashCode());
        }
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
