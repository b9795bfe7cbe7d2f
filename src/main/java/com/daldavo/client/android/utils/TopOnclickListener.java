/*
 * Sends server requests for likes, follows, push registration, anonymous login and avatar upload
 * without waiting for them. Each public method builds a URL on HOST with the token as a query
 * parameter and passes the request to run, which executes it on AsyncTaskExecutor. Responses are
 * ignored except in initAnonUser, which stores the returned token and profile in BaseApplication.
 * No result is reported back to the caller.
 */
package com.daldavo.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.entity.MasterUser;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.io.File;

/**
 * 列表里的喜欢、关注按钮和账户操作：请求在后台发出，界面已经先改好了
 */
public class TopOnclickListener {

	/**
	 * Every URL in this class is built on this plain-http base on port 8080.
	 */
	private static final String HOST = "http://www.fashion-app.example:8080";

	private TopOnclickListener() {
	}

	/**
	 * 喜欢一个搭配（Item）、单品（Sku）或品牌（Brand）
	 */
	public static void itemsLike(String targetType, String targetId, String token) {
		// The body is {"like":{"target_type":…,"target_id":…}}. If building it fails, the error is
		// logged and whatever text was produced is still posted.
		JSONStringer js = new JSONStringer();
		try {
			js.object().key("like").object().key("target_type").value(targetType)
					.key("target_id").value(targetId).endObject().endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		post(HOST + "/social/likes.json?token=" + token, js.toString());
	}

	public static void itemsUnLike(String targetType, String targetId, String token) {
		get(HOST + "/social/dislike.json?target_type=" + targetType + "&target_id=" + targetId
				+ "&token=" + token);
	}

	/**
	 * 关注一个用户
	 */
	public static void userLike(String userId, String token) {
		// Follow is a POST with an empty body; unfollow below is a DELETE on the same path.
		post(HOST + "/users/" + userId + "/follows.json?token=" + token, "");
	}

	public static void userUnLike(String userId, String token) {
		delete(HOST + "/users/" + userId + "/follows.json?token=" + token);
	}

	/**
	 * 把推送通道绑定到当前用户
	 */
	public static void baiduPushRegister(final String token, final String userId,
			final String channelId, final String devicesId) {
		run(new Runnable() {
			@Override
			public void run() {
				// Runs inside run, so the call happens off the calling thread.
				NetworkService.postPushRegister(token, userId, channelId, devicesId);
			}
		});
	}

	/**
	 * 未登录时生成一个匿名用户，只保存在内存里
	 */
	public static void initAnonUser() {
		final BaseApplication app = BaseApplication.getInstance();
		// The device id is read on the calling thread, before the background work starts.
		final String deviceId = AppInfoUtils.getDevicesId(app);
		run(new Runnable() {
			@Override
			public void run() {
				String result = HttpJSONParse.connectionForPostResult(HOST
						+ "/users/anonymous.json?device_id=" + deviceId, "");
				try {
					// Expects {"result":0,"token":…,"user":{…}}. Any other result is skipped, and
					// a failed request, a parse error or a missing key lands in the catch and is
					// only logged.
					JSONObject object = new JSONObject(result);
					if (object.getInt("result") == 0) {
						JSONObject user = object.getJSONObject("user");
						// optString gives "" for missing user fields, and the last five arguments
						// are passed as null.
						app.myDaldaVo.storeAnonUser(object.getString("token"),
								user.optString("name"), user.optString("avatar_img_small"),
								user.optString("user_id"), null, null, null, null, null);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 裁剪好的头像：PubImageGetImageActivity 裁剪后存在这里
	 */
	public static Bitmap getFileBitmap() {
		// A fixed file, faceImage.jpg, at the root of external storage. decodeFile returns null
		// when it is missing.
		File file = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 上传新头像，资料的其它部分不变
	 */
	public static void updateHeadImage() {
		final BaseApplication app = BaseApplication.getInstance();
		// The file is decoded on the calling thread, so a missing avatar returns before any
		// request is queued.
		final Bitmap head = getFileBitmap();
		if (head == null) {
			return;
		}
		run(new Runnable() {
			@Override
			public void run() {
				try {
					// The profile is rebuilt from the current values in myDaldaVo so the PUT sends
					// them back unchanged. The avatar goes as JPEG bytes at quality 90 from
					// bitmapToBytes.
					MasterUser mas = new MasterUser(new MasterUser.UpdateUser(app.myDaldaVo.getName(),
							app.myDaldaVo.getIs_girl(), app.myDaldaVo.getQQ(), app.myDaldaVo
									.getUserCity(), app.myDaldaVo.getDesc()), null, BitmapTools
							.bitmapToBytes(head), "jpg", "jpg");
					// Jackson writes the byte array inside MasterUser as Base64 text in the JSON
					// body by default.
					HttpJSONParse.connectionForPutResult(HOST + "/accounts/info.json?token="
							+ app.myDaldaVo.getAccessToken(), JacksonJsonUtil.beanToJson(mas));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
	}

	private static void post(final String url, final String json) {
		run(new Runnable() {
			@Override
			public void run() {
				HttpJSONParse.connectionForPostResult(url, json);
			}
		});
	}

	private static void get(final String url) {
		run(new Runnable() {
			@Override
			public void run() {
				HttpJSONParse.connectionForResult(url);
			}
		});
	}

	private static void delete(final String url) {
		run(new Runnable() {
			@Override
			public void run() {
				HttpJSONParse.connectionForDeleteResult(url);
			}
		});
	}

	/**
	 * Every request runs in doInBackground, so the calling thread is never blocked. There is no
	 * onPostExecute, so nothing runs when a request finishes.
	 */
	private static void run(final Runnable work) {
		AsyncTaskExecutor.executeConcurrently(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				work.run();
				return null;
			}
		});
	}
}
