/*
 * Keeps small user settings and two images as a process-wide singleton backed by private app
 * files. getInstance loads the properties file once; callers then read or change the public fields
 * and call saveInstance to write all of them back. The images are separate PNG files that are read
 * or written on every call and are not cached in the object.
 */
package com.daldavo.client.android.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 本地保存的用户设置：引导页是否看过、推送绑定、各页面提示次数，以及头像和背景图片。
 * 保存在应用私有目录的 properties 文件里。
 */
public class AppsjbUser {

	private static final String PROPERTIES_FILE = "sjb_user.properties";
	private static final String USER_ICON_FILE = "sjb_user_icon.png";
	private static final String USER_BG_FILE = "sjb_user_bg.png";

	private static AppsjbUser instance;

	/** 引导页已看过时非空 **/
	public String isGuide;
	/** 百度推送的用户和通道 **/
	public String userId;
	public String channelId;
	/** 分享提示的概率 **/
	public String like_prob;
	/** 搭配工作室第一次筛选的提示 **/
	public String firstFilter;
	/** 各列表提示剩余的次数，0 表示还没有保存 **/
	public int tag_selection;
	public int tag_dapei1;
	public int tag_dapei2;
	public int tag_dapei3;
	public int tag_dapei4;

	private AppsjbUser() {
	}

	public static synchronized AppsjbUser getInstance(Context context) {
		// Only the first call reads the file; later calls return the same object whichever context
		// they pass.
		if (instance == null) {
			instance = new AppsjbUser();
			instance.readLocalProperties(context);
		}
		return instance;
	}

	public void readLocalProperties(Context context) {
		Properties props = new Properties();
		File file = new File(context.getFilesDir(), PROPERTIES_FILE);
		// A missing or unreadable file leaves props empty, so every string field becomes null and
		// every count 0.
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				props.load(in);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} finally {
				close(in);
			}
		}
		isGuide = props.getProperty("isGuide");
		userId = props.getProperty("userId");
		channelId = props.getProperty("channelId");
		like_prob = props.getProperty("like_prob");
		firstFilter = props.getProperty("firstFilter");
		tag_selection = readInt(props, "tag_selection");
		tag_dapei1 = readInt(props, "tag_dapei1");
		tag_dapei2 = readInt(props, "tag_dapei2");
		tag_dapei3 = readInt(props, "tag_dapei3");
		tag_dapei4 = readInt(props, "tag_dapei4");
	}

	public void saveInstance(Context context) {
		Properties props = new Properties();
		// Null strings are left out of the file, so they read back as null and not as text.
		writeString(props, "isGuide", isGuide);
		writeString(props, "userId", userId);
		writeString(props, "channelId", channelId);
		writeString(props, "like_prob", like_prob);
		writeString(props, "firstFilter", firstFilter);
		// Counts are always written, so a stored 0 reads back as 0, the same as a missing key.
		props.setProperty("tag_selection", String.valueOf(tag_selection));
		props.setProperty("tag_dapei1", String.valueOf(tag_dapei1));
		props.setProperty("tag_dapei2", String.valueOf(tag_dapei2));
		props.setProperty("tag_dapei3", String.valueOf(tag_dapei3));
		props.setProperty("tag_dapei4", String.valueOf(tag_dapei4));
		OutputStream out = null;
		try {
			// The whole file is replaced, so any key not written above is dropped.
			out = new FileOutputStream(new File(context.getFilesDir(), PROPERTIES_FILE));
			props.store(out, null);
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			close(out);
		}
	}

	public Bitmap getCurrentUserIcon(Context context) {
		return readBitmap(context, USER_ICON_FILE);
	}

	public void saveUserIcon(Context context, Bitmap icon) {
		writeBitmap(context, USER_ICON_FILE, icon);
	}

	public Bitmap getCurrentUserBG(Context context) {
		return readBitmap(context, USER_BG_FILE);
	}

	public void saveUserBG(Context context, Bitmap bg) {
		writeBitmap(context, USER_BG_FILE, bg);
	}

	private static int readInt(Properties props, String key) {
		try {
			// A missing key defaults to 0, and a non-numeric value such as abc also gives 0.
			return Integer.parseInt(props.getProperty(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void writeString(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}

	private static Bitmap readBitmap(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		// Returns null when the file does not exist; decodeFile also returns null for data it
		// cannot decode.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	private static void writeBitmap(Context context, String name, Bitmap bitmap) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(context.getFilesDir(), name));
			// PNG is lossless, so the quality value 100 has no effect for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			close(out);
		}
	}

	/**
	 * Closes quietly and logs failures, so cleanup in the finally blocks above never throws.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
