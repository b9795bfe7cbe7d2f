/*
 * Moves images between the network, external storage and byte form. getBitmapFromUrl and
 * loadImageFromUrl decode on top of getBytesFromUrl. The save, find and read helpers all add
 * PHOTO_SUFFIX, so callers pass only a directory and a bare name to reach the same file. The
 * compressors encode JPEG at fixed qualities: 100 for saved files, 90 for uploads and 85 for share
 * thumbnails. Failures are logged and show up as null, false or no file rather than as exceptions.
 */
package com.daldavo.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;

import com.daldavo.client.android.config.AppUrl;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：下载、存取 SD 卡、压缩成字节/Base64、缩略图
 */
public class BitmapTools {

	/** 存到 SD 卡的图片的后缀，调用处只给名字 */
	private static final String PHOTO_SUFFIX = ".jpg";
	/**
	 * Both values are in milliseconds: 15 s to connect, then 30 s for each read while the body
	 * streams.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private BitmapTools() {
	}

	/** SD 卡是否可写 */
	public static boolean checkSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 目录下名为 photoName 的图片是否已存在 */
	public static boolean findPhotoFromSDCard(String path, String photoName) {
		if (path == null || photoName == null) {
			return false;
		}
		File photo = new File(path, photoName + PHOTO_SUFFIX);
		// A zero-byte file counts as absent, so getPhotoFromSDCard never tries to decode an empty
		// file. A directory with that name also fails isFile.
		return photo.isFile() && photo.length() > 0;
	}

	/** 读目录下名为 photoName 的图片，没有时返回 null */
	public static Bitmap getPhotoFromSDCard(String path, String photoName) {
		// A missing or empty file returns null here. decodeFile can still return null for data
		// that is not an image.
		if (!findPhotoFromSDCard(path, photoName)) {
			return null;
		}
		return BitmapFactory.decodeFile(new File(path, photoName + PHOTO_SUFFIX).getAbsolutePath());
	}

	/** 把图片以 JPEG 存到 path 目录，名为 photoName */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		if (photoBitmap == null || path == null || photoName == null) {
			return;
		}
		File dir = new File(path);
		// mkdirs also creates missing parents. Its result is not checked, so a directory that
		// cannot be created surfaces as the IOException from FileOutputStream below.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photoFile = new File(dir, photoName + PHOTO_SUFFIX);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// When encoding fails, the stream is closed and the partial file deleted, so
			// findPhotoFromSDCard will not report it. out is then set to null so the finally block
			// does not close it a second time.
			if (!photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.close();
				out = null;
				photoFile.delete();
			} else {
				out.flush();
			}
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
			photoFile.delete();
		} finally {
			closeQuietly(out);
		}
	}

	/** 删除目录下的所有文件（目录本身保留） */
	public static void deleteAllPhoto(String path) {
		if (path == null) {
			return;
		}
		// listFiles returns null when path is not a readable directory. Only plain files are
		// deleted; subdirectories and their contents stay.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	/** 删除一个文件 */
	public static boolean deleteFileAtPath(String filePath) {
		if (filePath == null) {
			return false;
		}
		File f = new File(filePath);
		// Because of the short-circuit, delete runs only on an existing regular file, so a
		// directory path returns false.
		return f.isFile() && f.delete();
	}

	/** 下载图片，失败时返回 null */
	public static Bitmap getBitmapFromUrl(String url) {
		byte[] data = getBytesFromUrl(url);
		// A failed download (null) and an empty body both return null before decoding.
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 下载图片并包成 Drawable，失败时返回 null */
	public static Drawable loadImageFromUrl(String url) {
		Bitmap bitmap = getBitmapFromUrl(url);
		return bitmap == null ? null : new BitmapDrawable(null, bitmap);
	}

	/** GET 一个地址，返回响应体的字节；失败或非 2xx 时返回 null */
	public static byte[] getBytesFromUrl(String url) {
		// A blank url returns null without opening a connection. The trimmed url is used to
		// connect, the original only in the log line.
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// getResponseCode sends the request. Any status outside 200–299, such as 304 or 404,
			// is logged and returns null without reading a body.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				LogUtils.i("GET " + url + " -> HTTP " + code);
				return null;
			}
			in = conn.getInputStream();
			// The whole body is buffered in memory, copied in chunks of 8 KB.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		} finally {
			// finally also runs on the early non-2xx return, so the stream is closed and the
			// connection disconnected on every path.
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 补全图片地址：完整的 http 地址原样返回，“//host/…” 补上协议，相对路径接在服务器地址后；
	 * 空地址返回 null
	 */
	public static String StringConcatenation(String url) {
		if (url == null) {
			return null;
		}
		String u = url.trim();
		// The literal text null is treated the same as a blank value.
		if (u.length() == 0 || "null".equals(u)) {
			return null;
		}
		if (u.startsWith("http://") || u.startsWith("https://")) {
			return u;
		}
		if (u.startsWith("//")) {
			return "http:" + u;
		}
		// A trailing slash is stripped from AppUrl.URL and a leading slash is ensured on the path,
		// so exactly one slash joins them. A base ending in / with img/a.jpg or /img/a.jpg both
		// give base/img/a.jpg.
		String base = AppUrl.URL;
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + (u.startsWith("/") ? u : "/" + u);
	}

	/** 上传用：JPEG 压缩成字节，图片为空时返回 null */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** 上传用：JPEG 压缩后转成 Base64 文本（不换行） */
	public static String bitmapToBase64(Bitmap bitmap) {
		byte[] data = bitmapToBytes(bitmap);
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 分享缩略图的字节（JPEG）
	 * 
	 * @param needRecycle
	 *            压缩后回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		// The bitmap is recycled only after compress has written every byte; after that the caller
		// must not draw or reuse bmp.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * 等比缩放成长边为 maxSide 像素的新图（调用处随后会回收原图，所以总是返回新的 Bitmap）
	 */
	public static Bitmap createBitmapThumbnail(Bitmap bitmap, int maxSide) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The scale is capped at 1 so small images are never enlarged. Example: 1200×800 with
		// maxSide 300 gives scale 0.25 and a 300×200 result.
		float scale = Math.min(1f, (float) maxSide / Math.max(w, h));
		// The minimum of 1 keeps an extreme aspect ratio from rounding a side to 0. Example:
		// 3000×2 with maxSide 100 gives a height of round(0.067) = 0, which is raised to 1.
		int newW = Math.max(1, Math.round(w * scale));
		int newH = Math.max(1, Math.round(h * scale));
		// createScaledBitmap returns the source itself when the size is unchanged, so an immutable
		// copy is made instead to keep the result a separate object. getConfig can be null, in
		// which case ARGB_8888 is used.
		if (newW == w && newH == h) {
			return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
	}

	/**
	 * Ignores null, and logs an IOException from close instead of rethrowing it, so it can sit in
	 * a finally block without hiding an earlier exception.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
