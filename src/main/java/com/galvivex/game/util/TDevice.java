/*
 * Gathers device identifiers, downloads an apk over HTTP and hands it to the system installer.
 * getUUID creates a random id once and keeps it in the private "device" preferences, so
 * getDeviceRSA encrypts the same value on every later call. getPhoneMd5 hashes the Android ID
 * joined with the model name. downloadApkFile streams the response body to a file while writing
 * percent progress into a dialog, and installAPK then opens that file.
 */
package com.galvivex.game.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.galvivex.game.GameApplication;
import com.galvivex.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * 设备信息、apk 下载与安装
 */
public class TDevice {

    private static final String PREFS = "device";
    private static final String KEY_UUID = "uuid";

    /**
     * 本机的随机 UUID，首次生成后保存在 SharedPreferences
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The method is synchronized, so two concurrent first calls cannot both see null and store
        // different ids.
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit() writes before returning, so the id is saved before any caller uses it.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static String getAndroId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * wifi 网卡 MAC
     */
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getPhoneMd5(Context context) {
        // The two parts are joined with no separator before hashing, so the result changes if
        // either the Android ID or the model changes.
        return Security.md5(getAndroId(context) + Build.MODEL);
    }

    /**
     * 当前网络是否 wifi
     */
    public static boolean isWifiOpen() {
        ConnectivityManager cm = (ConnectivityManager) GameApplication.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not wifi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * UUID 用公钥 (R.string.rsa_public_key, base64 X.509) RSA 加密后 base64，失败返回 ""
     */
    public static String getDeviceRSA(Context context) {
        try {
            // Any failure in decoding, building the key or encrypting falls into the catch below
            // and yields an empty string.
            byte[] keyBytes = Base64.decode(context.getString(R.string.rsa_public_key), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding allows at most the key size minus 11 bytes, and the 36-byte UUID
            // string fits for keys of 512 bits or more (64 - 11 = 53).
            byte[] encrypted = cipher.doFinal(getUUID(context).getBytes("UTF-8"));
            // NO_WRAP keeps the base64 output free of line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 下载 apk 到 path，进度写进 dialog（百分比）
     */
    public static File downloadApkFile(String url, String path, ProgressDialog dialog) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        File file = new File(path);
        // getParentFile is null for a bare file name, so path must include a directory.
        file.getParentFile().mkdirs();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            // getContentLength is -1 when the server sends no length; progress is then never
            // updated.
            int total = conn.getContentLength();
            byte[] buf = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // Multiplying before dividing keeps precision: 4096 of 8192 bytes gives 409600
                    // / 8192 = 50.
                    dialog.setProgress((int) (done * 100 / total));
                }
            }
        } finally {
            // The streams and the connection close even when a read or write throws; a partly
            // written file stays on disk.
            out.close();
            in.close();
            conn.disconnect();
        }
        return file;
    }

    /**
     * 交给系统安装器
     */
    public static void installAPK(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
