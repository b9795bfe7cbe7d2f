/*
 * Caches JSON objects and plain strings as single-line text files. The save methods hand a
 * background AsyncTask to AsyncTaskExecutor and return at once, while the retrieve methods read
 * the first line synchronously on the caller's thread. String entries live in the fixed
 * external-storage folder held in local_strString as name + ".mg", so a string is read back with
 * the same name it was saved under, and cleanCache empties that folder. JSON entries use a full
 * path chosen by the caller instead. Most failures are logged through LogUtils and show up as null
 * returns rather than thrown exceptions.
 */
package com.daldavo.client.android.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.json.JSONObject;

public class JSONFileIO {
	/**
	 * Resolved once when the class loads, so BaseApplication.getInstance() must already be set up
	 * by the time this class is first used.
	 */
	private static BaseApplication myApplication = (BaseApplication) BaseApplication
			.getInstance().getApplicationContext();
	/**
	 * Folder for string entries, fixed when the class loads, so a later change of the external
	 * storage location is not picked up.
	 */
	private static String local_strString = Environment.getExternalStorageDirectory() +
			"/sjb/cache/json/";

	// save JSON to file, it is an asyn call
	public void saveJSONObjectToFile(JSONObject object, String saveFilePath) {
		// Only errors while scheduling are caught here; write errors happen later inside
		// JsonCacheAsyncTask and are logged there. The file may not exist yet when this returns,
		// so a retrieve issued right after it can get null.
		try {
			AsyncTaskExecutor.executeConcurrently(new JsonCacheAsyncTask(
					String.valueOf(System.currentTimeMillis()), object),
					saveFilePath);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// retrieve JSON from file, it is a synchronous call.
	public static JSONObject retrieveJSONObjectFromFile(String loadFilePath) {
		JSONObject object = null;
		BufferedReader bReader = null;
		try {
			// A missing or unreadable file ends here with null before the reader exists, so the
			// finally block below always has a reader to close.
			bReader = new BufferedReader(new FileReader(loadFilePath));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}

		try {
			// Only the first line is read; the writers print the value without a line break and
			// JSONObject.toString adds none, so one line holds the whole object. An empty file or
			// bad JSON is logged and leaves object null.
			String strFromFile = bReader.readLine();
			object = new JSONObject(strFromFile);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			try {
				bReader.close();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		return object;
	}
	
	// save string to file, it is an asyn call
	public static void saveStringToFile(String object, String saveFilePath) {
		// Pass a bare name, not a path: StringCacheAsyncTask writes local_strString + name +
		// ".mg", which is exactly what retrieveStringFromFile reads.
		try {
			AsyncTaskExecutor.executeConcurrently(new StringCacheAsyncTask(
					String.valueOf(System.currentTimeMillis()), object),
					saveFilePath);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	// retrieve string from file, it is a synchronous call.
	public static String retrieveStringFromFile(String name) {
		String s = null;
		BufferedReader bReader;
		try {
			// For example, name "home" reads the file home.mg in the sjb/cache/json folder on
			// external storage; a missing file returns null.
			bReader = new BufferedReader(new FileReader(local_strString + name
					+ ".mg"));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return s;
		}

		try {
			// An empty file gives null here, because readLine finds no line.
			s = bReader.readLine();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			try {
				bReader.close();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		return s;
	}

	/**
	 * Prefers the cacheDir subfolder of the external cache and creates it if needed; for example,
	 * cacheDir "img" gives an img folder under the external cache. If the external cache throws,
	 * is null, is not a directory, or the subfolder cannot be made, it falls back to the same
	 * subfolder under the internal cache, which is returned without being created.
	 */
	public static File getBestCacheDir(Context mContext, String cacheDir) {
		if (mContext == null)
			throw new NullPointerException();
		File externalDir;
		try {
			externalDir = mContext.getExternalCacheDir();
		} catch (Exception e) {
			return new File(mContext.getCacheDir(), cacheDir);
		}
		File ret;
		if (externalDir != null) {
			if (externalDir.isDirectory()) {
				ret = new File(externalDir, cacheDir);
				if (ret.isDirectory() || ret.mkdirs())
					return ret;
			}
		}
		ret = new File(mContext.getCacheDir(), cacheDir);
		return ret;
	}

	/**
	 * 清除缓存文件
	 */
	public static void cleanCache() {
		// Deletes only plain files that sit directly in the string cache folder; subfolders are
		// kept, and JSON files saved to paths elsewhere are not touched.
		File file = new File(local_strString);
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			for (int i = 0; i < childFile.length; i++) {
				if (childFile[i].isFile()) {
					childFile[i].delete();
				}
			}
		}
	}

	/**
	 * A non-static inner task, so it can only be built from an instance, as saveJSONObjectToFile
	 * does. args[0] is the full target path, and its parent folder must already exist because this
	 * task creates none.
	 */
	public class JsonCacheAsyncTask extends AsyncTask<String, Void, Void> {
		private String name;
		private JSONObject object;

		public JsonCacheAsyncTask(String name, JSONObject object) {
			this.name = name;
			this.object = object;
		}

		protected Void doInBackground(String... args) {
			PrintWriter pWriter;
			try {
				pWriter = new PrintWriter(new BufferedWriter(new FileWriter(
						args[0])));
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
				return null;
			}
			// FileWriter truncates any existing file, so each save replaces the previous entry at
			// that path.
			pWriter.print(object.toString());
			pWriter.close();
			return null;
		}
	}

	public static class StringCacheAsyncTask extends AsyncTask<String, Void, Void> {
		private String name;
		private String object;
		public StringCacheAsyncTask(String name, String object) {
			this.name = name;
			this.object = object;
		}

		protected Void doInBackground(String... args) {
			 // The folder is created first because FileWriter fails when the parent directory is
			 // missing.
			 File fileFolder = new File(local_strString);
				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}
			PrintWriter pWriter;
			try {
				pWriter = new PrintWriter(new BufferedWriter(new FileWriter(local_strString
						+ args[0] + ".mg")));
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
				return null;
			}
			pWriter.print(object);
			pWriter.close();
			return null;
		}
	}

}
