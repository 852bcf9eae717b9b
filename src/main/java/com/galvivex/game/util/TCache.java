/*
 * Reports and clears the app's cached storage. getSize adds up the bytes under the files
 * directory, the WebView cache subdirectory of the cache directory and the external cache
 * directory, then turns the total into a readable string with formatFileSize. clearAppCache
 * deletes the WebView databases and the direct entries of those same three directories. getDirSize
 * walks subdirectories recursively, while deleteFilesByDirectory works only one level deep.
 */
package com.galvivex.game.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

public class TCache {

	/**
	 * 当前缓存大小
	 * 
	 * @return B/KB/MB/G
	 */
	public static String getSize(Context context) {
		// Returned unchanged when the summed size is zero, for example when all three directories
		// are empty or missing.
		String cacheSize = "0KB";
		long fileSize = getDirSize(context.getFilesDir());
		File file = new File(context.getCacheDir(), "org.chromium.android_webview");
		fileSize += getDirSize(file);
		File sdcardFile;
		// getExternalCacheDir can return null when external storage is unavailable, which
		// getDirSize turns into 0; the try keeps any storage exception from losing the sizes
		// already added.
		try {
			sdcardFile = context.getExternalCacheDir();
			fileSize += getDirSize(sdcardFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileSize > 0) {
			cacheSize = formatFileSize(fileSize);
		}
		return cacheSize;
	}

	/**
	 * 清除缓存
	 * 
	 * @param context
	 */
	public static void clearAppCache(Context context) {
		try {
			// deleteDatabase removes each named database by its file name; the -shm and -wal names
			// are SQLite's shared-memory and write-ahead log companion files.
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webview.db-shm");
			context.deleteDatabase("webview.db-wal");
			context.deleteDatabase("webviewCache.db");
			context.deleteDatabase("webviewCache.db-shm");
			context.deleteDatabase("webviewCache.db-wal");
			File file = new File(context.getCacheDir(), "org.chromium.android_webview");
			deleteFilesByDirectory(file);
			deleteFilesByDirectory(context.getFilesDir());
			deleteFilesByDirectory(context.getExternalCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除方法 这里只会删除某个文件夹下的文件 如果传入的directory是个文件，将不做处理
	 * 
	 * @param directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Null, missing or non-directory arguments are skipped. File.delete returns false for a
		// non-empty directory, so such subdirectories and their contents stay.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	private static long getDirSize(File dir) {
		if (dir == null) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return 0;
		}
		long dirSize = 0;
		File[] files = dir.listFiles();
		// Recursion sums nested content, so a folder holding a 100-byte file plus a subfolder with
		// a 50-byte file counts 150 bytes plus the subfolder's own length.
		for (File file : files) {
			if (file.isFile()) {
				dirSize += file.length();
			} else if (file.isDirectory()) {
				// A directory entry adds its own File.length on top of its contents.
				dirSize += file.length();
				dirSize += getDirSize(file);
			}
		}
		return dirSize;
	}

	private static String formatFileSize(long fileS) {
		// The pattern always prints two decimals, so 1536 bytes becomes 1536/1024 = 1.5 and is
		// shown as "1.50KB", and 500 bytes is shown as "500.00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// The thresholds are 1024, 1024² and 1024³, so each unit is a power of 1024.
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
