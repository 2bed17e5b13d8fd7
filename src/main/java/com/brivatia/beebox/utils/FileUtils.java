/*
 * Creates files under the app's external files directory, falling back to internal storage, for
 * sounds, camera images and saved bitmaps.
 */
package com.brivatia.beebox.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 本地文件：语音、拍照、截图 */
public class FileUtils {

	private static File getDir(String name) {
		File base = ConstVar.appContext.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// files directory is used instead.
		if (base == null)
			base = ConstVar.appContext.getFilesDir();
		File dir = new File(base, name);
		dir.mkdirs();
		return dir;
	}

	/** 语音文件目录，以分隔符结尾 */
	public static String getSoundsDir() {
		return getDir("sounds").getPath() + File.separator;
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		// A zero-length file counts as missing.
		return file.exists() && file.length() > 0;
	}

	public static File createFile(String path) {
		File file = new File(path);
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			DebugLog.e(e.getLocalizedMessage());
		}
		return file;
	}

	/** 拍照保存的文件 */
	public static File createImageFile(String fileName) {
		return new File(getDir("images"), fileName);
	}

	/** 保存图片为jpg，失败返回null */
	public static File saveBitmap(Bitmap bmp) {
		// The name is the current time in milliseconds plus ".jpg", so each save normally gets a
		// new file.
		File file = createImageFile(System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			DebugLog.e(e.getLocalizedMessage());
			return null;
		}
	}
}
