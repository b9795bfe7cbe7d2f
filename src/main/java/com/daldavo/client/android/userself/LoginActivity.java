/*
 * A sign-in screen offering QQ, Sina Weibo and WeChat logins, a button that hands off to a
 * phone-login screen, and a link to registration. Each third-party path gathers provider, uid,
 * name, description and image_url into shared fields. callSjb then posts them as an "auth" JSON
 * object to the app server, and parseData stores the returned session through
 * myApplication.myDaldaVo and closes the screen. QQ runs through initSNSLogin and then getQQReturn
 * or QQLoginNomral; Weibo runs through AuthDialogListener, fetchToken and SinaWeiboTask; WeChat
 * comes back through the static weixinResult read in onResume. The loading dialog is shown when a
 * request starts and dismissed on cancel, on error, or when results are parsed.
 */
package com.daldavo.client.android.userself;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.SjbPhoneLoginActivity;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginActivity extends BaseActivity {
	/**
	 * Weibo token parsed in fetchToken's response handler; ExpiresTime holds its expiry time as a
	 * string.
	 */
	public Oauth2AccessToken oauthtoken;
	/**
	 * Starts as the stored app session token read in onCreate, then is overwritten with the Weibo
	 * token in fetchToken to build the users/show URL.
	 */
	private String token;
	public String ExpiresTime;
	private QQAuth mQQAuth;
	private Tencent mTencent;
	private BaseApplication myApplication;
	private UserInfo mInfo;
	private LoadingProcessDialog loading;
	private Context mContext;
	private WeiboAuth weibo;
	/**
	 * Profile fields written by whichever sign-in path runs and read by callSjb. A path that
	 * throws before setting one leaves the value from any earlier attempt in place.
	 */
	private String uid, name, image_url, description;
	public static Oauth2AccessToken accessToken;
	/**
	 * Set to "qq_connect", "weibo" or "weixin_connect" by the matching path and sent as
	 * auth.provider.
	 */
	private String provider;

	private View tecentLogin;
	private View weiboLogin, weixinLogin, phonLogin;
	final OnClickListener BACK_CLICK_LISTENER = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();

		}
	};
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login_new);
		View mNavBackBtn = findViewById(R.id.sjb_left_corner);
		mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		myApplication = ((BaseApplication) this.getApplication());
		token = myApplication.myDaldaVo.getAccessToken();
		mContext = this;
		// Must be assigned before setView, because scaleToScreen multiplies by it; while it is
		// still zero every scaled size would be zero.
		Swidth = DeviceInfoUtil.getDensityWidth(LoginActivity.this);
		setView();
		setListener();
	}

	private int Swidth;

	private void setView() {
		loading = new LoadingProcessDialog(this);
		tecentLogin = findViewById(R.id.login_qq);
		weiboLogin = findViewById(R.id.login_sina);
		weixinLogin = findViewById(R.id.login_weixin);
		phonLogin = findViewById(R.id.login_phone);
		// Both buttons are 232 by 80 in 640-wide design units, so on a 1080-wide screen they
		// become 1080*232/640 = 391 by 1080*80/640 = 135 pixels.
		RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(
				scaleToScreen(232), scaleToScreen(80));
		RelativeLayout.LayoutParams weixinParams = new RelativeLayout.LayoutParams(
				scaleToScreen(232), scaleToScreen(80));
		phonLogin.setLayoutParams(phoneParams);
		weixinLogin.setLayoutParams(weixinParams);
	}

	private void setListener() {
		try {
			phonLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishing here replaces this screen with the phone login, so going back from
					// there does not return to it.
					startActivity(new Intent(mContext,
							SjbPhoneLoginActivity.class));
					finish();
				}
			});
			weixinLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// sendReq only dispatches the request; the profile reply arrives later in
					// weixinResult, which onResume reads.
					api = WXAPIFactory.createWXAPI(LoginActivity.this,
							"WEIXIN_APP_ID");
					api.registerApp("WEIXIN_APP_ID");
					if (api.isWXAppInstalled()) {
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_cafe";
						api.sendReq(req);
					} else {
						showShortToast("未安装微信客户端");
					}
				}
			});
			tecentLogin.setOnClickListener(tecentOnClickListener);
			findViewById(R.id.login_regist).setOnClickListener(registOnClickListener);
			// Built once with the app key, redirect URL and scope list; each Weibo tap calls
			// authorize with a fresh AuthDialogListener.
			weibo = new WeiboAuth(this, SjbConstants.app_key,
					SjbConstants.Redirec_tUrl,
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			weiboLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					weibo.authorize(new AuthDialogListener(), 0);
				}
			});

		} catch (Exception e) {
			// An exception while wiring is only logged, so any listener after the failing
			// statement stays unset.
			LogUtils.e(e.getMessage(), e);
		}
	}

	final OnClickListener tecentOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Order matters: initSNSLogin creates the mQQAuth that getQQReturn reads and the
			// mTencent that QQLoginNomral uses. Fresh instances are made on every tap.
			initSNSLogin();
			getQQReturn();
		}

	};

	final OnClickListener registOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this, RegistActivity.class));
		}
	};

	/**
	 * Asks QQ for user info with the current token. ret 0 plus a known open id counts as an
	 * existing authorization, and the user then picks between logging in directly or switching
	 * account; any other outcome falls back to QQLoginNomral.
	 */
	private void getQQReturn() {
		loading.show();
		IUiListener listener = new IUiListener() {
			@Override
			public void onCancel() {
				showShortToast("授权取消");
				if (loading != null)
					loading.dismiss();
			}

			@Override
			public void onComplete(Object arg0) {
				JSONObject response;
				try {
					response = (JSONObject) arg0;
					int ret = response.getInt("ret");
					if (ret == 0) {
						if (mTencent.getOpenId() != null) {
							if (loading != null)
								loading.dismiss();
							provider = "qq_connect";
							uid = mTencent.getOpenId();
							name = response.getString("nickname");
							// The response's "msg" value is what gets sent as the description.
							description = response.getString("msg");
							image_url = response.getString("figureurl_qq_2");
							CustomThemeDialog.Builder customBuilder = new CustomThemeDialog.Builder(
									LoginActivity.this);
							// Not cancellable by touching outside. The positive button runs the
							// full QQ login again; the negative one posts the fields already
							// filled.
							customBuilder
									.setMessage("检测到已经授权！")
									.setPositiveButton(
											"换个帐号",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													QQLoginNomral();
												}
											})
									.setNegativeButton(
											"直接登录",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													loading.show();
													callSjb();
												}
											});
							CustomThemeDialog modelDaiLog = customBuilder
									.create();
							modelDaiLog.setCanceledOnTouchOutside(false);
							modelDaiLog.show();

						} else {
							QQLoginNomral();
						}
					} else {
						QQLoginNomral();
					}
				} catch (JSONException e) {
					// A JSON error is only logged; the loading dialog stays as it is and no login
					// path follows.
					LogUtils.e(e.getMessage(), e);
				}
			}

			@Override
			public void onError(UiError arg0) {
				showShortToast("授权异常");
				if (loading != null)
					loading.dismiss();
			}

		};
		mInfo = new UserInfo(this, mQQAuth.getQQToken());
		mInfo.getUserInfo(listener);
	}

	/**
	 * Full QQ login with scope "all". The open id comes from the login response, then a second
	 * getUserInfo call fills name, description and image before callSjb sends them.
	 */
	private void QQLoginNomral() {
		loading.show();
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				try {
					provider = "qq_connect";
					uid = values.getString("openid");
				} catch (JSONException e1) {
					// If openid is missing, uid keeps its previous value, yet the user-info
					// request below still runs.
					LogUtils.e(e1.getMessage(), e1);
				}
				IUiListener listener = new IUiListener() {
					@Override
					public void onCancel() {
						showShortToast("授权取消");
						if (loading != null)
							loading.dismiss();
					}

					@Override
					public void onComplete(Object arg0) {
						JSONObject response;
						try {
							response = (JSONObject) arg0;
							name = response.getString("nickname");
							description = response.getString("msg");
							image_url = response.getString("figureurl_qq_2");
							callSjb();
						} catch (JSONException e) {
							LogUtils.e(e.getMessage(), e);
						}
					}

					@Override
					public void onError(UiError arg0) {
						showShortToast("授权异常");
						if (loading != null)
							loading.dismiss();
					}

				};
				mInfo = new UserInfo(LoginActivity.this,
						mQQAuth.getQQToken());
				mInfo.getUserInfo(listener);

			}
		};
		mTencent.login(this, "all", listener);
	}

	private void initSNSLogin() {
		mQQAuth = QQAuth.createInstance("QQ_APP_ID", this);
		mTencent = Tencent.createInstance("QQ_APP_ID", this);
	}

	/**
	 * Casts each completion response to JSONObject and passes it to doComplete, which subclasses
	 * override. Errors and cancels show a toast and dismiss the loading dialog.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			showShortToast("授权异常");
			if (loading != null)
				loading.dismiss();
		}

		@Override
		public void onCancel() {
			showShortToast("取消授权");
			if (loading != null)
				loading.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes explicitly, then still hands the key to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches the Weibo profile JSON for the URL in params[0] off the main thread. Its own name
	 * field only labels the task and shadows the activity's, hence LoginActivity.this.name below.
	 */
	private class SinaWeiboTask extends AsyncTask<String, Integer, String> {
		private String name;

		public SinaWeiboTask(String taskName) {
			this.name = taskName;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionSinaForResult(params[0]);
			} catch (Exception e) {
				// Any failure returns null, which onPostExecute treats as "do nothing": it
				// dismisses loading without contacting the server.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null)
				loading.dismiss();
			if (result != null) {
				try {
					JSONObject objectJson = new JSONObject(result);
					LoginActivity.this.name = objectJson.getString("screen_name");
					description = objectJson.getString("description");
					image_url = objectJson.getString("avatar_large");

				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
				// Runs even when a field was missing from the profile JSON; the fields not yet
				// reached keep their earlier values.
				callSjb();
			}
		}
	}

	private class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			showShortToast("授权成功");
			loading.show();
			// Weibo hands back an authorization code here, and fetchToken exchanges it for an
			// access token.
			String code = values.getString("code");
			fetchToken(code, SjbConstants.app_secret);
		}

		@Override
		public void onCancel() {
			showShortToast("取消授权");
			if (loading != null)
				loading.dismiss();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showShortToast("授权异常");
			if (loading != null)
				loading.dismiss();
		}
	}

	/**
	 * Tries three shapes of the server's "session" object in turn: all nine fields (desc and qq
	 * optional, defaulting to empty), then the four core fields, then only token and user_id with
	 * empty name and avatar. The first shape that parses is stored and the screen finishes; if
	 * none parses, an error toast is shown.
	 */
	private void parseData(String result) {
		if (loading != null)
			loading.dismiss();
		try {
			JSONObject objectJson = new JSONObject(result);
			JSONObject obJson = objectJson.getJSONObject("session");
			String headUrl = obJson.getString("avatar_img_medium");
			String myname = obJson.getString("display_name");
			String token = obJson.getString("token");
			String id = obJson.getString("user_id");
			String desc = "";
			try {
				desc = obJson.getString("desc");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String bg_img = obJson.getString("bg_img");
			String city = obJson.getString("city");
			String is_girl = obJson.getString("is_girl");
			String qq = "";
			try {
				qq = obJson.getString("qq");
			} catch (Exception e) {
				e.printStackTrace();
			}
			myApplication.myDaldaVo.storeAccessToken(token, myname, headUrl,
					id, qq, desc, bg_img, city, is_girl);
			finish();
		} catch (JSONException e) {
			// Reached when a required field such as bg_img, city or is_girl is absent; the
			// response is parsed again from scratch for the smaller shape.
			LogUtils.e(e.getMessage(), e);
			try {
				JSONObject objectJson = new JSONObject(result);
				JSONObject obJson = objectJson.getJSONObject("session");

				String headUrl = obJson.getString("avatar_img_medium");
				String myname = obJson.getString("display_name");
				String token = obJson.getString("token");
				String id = obJson.getString("user_id");
				myApplication.myDaldaVo.storeAccessToken(token, myname,
						headUrl, id);
				finish();
			} catch (Exception e2) {
				e2.printStackTrace();
				try {
					JSONObject objectJson = new JSONObject(result);
					JSONObject obJson = objectJson.getJSONObject("session");
					String token = obJson.getString("token");
					String id = obJson.getString("user_id");
					myApplication.myDaldaVo.storeAccessToken(token, "", "",
							id);
					finish();
				} catch (Exception e1) {
					LogUtils.e(e.getMessage(), e);
					showShortToast("账号或密码错误,请重试");
				}
			}
		} catch (Exception e) {
			// Exceptions other than JSONException skip the fallbacks and go straight to the toast.
			LogUtils.e(e.getMessage(), e);
			showShortToast("账号或密码错误,请重试");
		}

	}

	/**
	 * Posts an authorization_code grant with the app key, secret, code and redirect URI. On
	 * success it records the uid and token, then fetches the user's profile through SinaWeiboTask.
	 */
	public void fetchToken(String code, String app_secrect) {
		WeiboParameters requestParams = new WeiboParameters();
		requestParams.put("client_id", SjbConstants.app_key);
		requestParams.put("client_secret", SjbConstants.app_secret);
		requestParams.put("grant_type", "authorization_code");
		requestParams.put("code", code);
		requestParams.put("redirect_uri", SjbConstants.Redirec_tUrl);
		AsyncWeiboRunner.requestAsync("https://open.weibo.cn/oauth2/access_token", requestParams, "POST", new RequestListener() {
					public void onIOException(IOException arg0) {
					}

					public void onError(WeiboException arg0) {
					}

					public void onComplete4binary(ByteArrayOutputStream arg0) {
					}

					@Override
					public void onComplete(String response) {
						oauthtoken =  Oauth2AccessToken.parseAccessToken(response);
						String uId = oauthtoken.getUid();
						LoginActivity.this.token = oauthtoken.getToken();
						// The expiry time is kept as text via String.valueOf.
						ExpiresTime = String.valueOf(oauthtoken.getExpiresTime());
						provider = "weibo";
						uid = uId;
						String url = "https://api.weibo.com/2/users/show.json?uid="
								+ uId
								+ "&access_token="
								+ LoginActivity.this.token;
						try {
							// The task name is just the current time in milliseconds; the only
							// parameter is the users/show URL.
							AsyncTaskExecutor
									.executeConcurrently(
											new SinaWeiboTask(String.valueOf(System
													.currentTimeMillis())),
											new String[] { url });
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onWeiboException(WeiboException arg0) {
						showShortToast("授权异常");
						if (loading != null)
							loading.dismiss();
					}
				});
	}

	/**
	 * Builds the auth JSON from the shared fields, posts it synchronously, and passes the raw
	 * response to parseData. Callers show the loading dialog first because parseData dismisses it.
	 */
	private void callSjb() {
		String url = "http://api.example:8080/auth/info/auth_login.json";
		String jr = generateTecentJsonRequest(provider, uid, name,
				description, image_url);
		String result = HttpJSONParse.connectionForPostResult(url, jr);
		parseData(result);
	}

	/**
	 * For example, provider "weibo", uid "12" and name "a" produce
	 * {"auth":{"provider":"weibo","uid":"12","name":"a","description":...,"image_url":...}}.
	 */
	private String generateTecentJsonRequest(String provider, String uid,
			String name, String description, String image_url) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("auth");
			js.object();
			js.key("provider").value(provider);
			js.key("uid").value(uid);
			js.key("name").value(name);
			js.key("description").value(description);
			js.key("image_url").value(image_url);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		// If a JSONException interrupts building, the partial text built so far is still returned.
		return js.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request code 111 and RESULT_OK carries the user's session as a JSON string
		// extra "user". It is stored with empty desc and qq, then the screen finishes.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			try {
				JSONObject objectJson = new JSONObject(
						data.getStringExtra("user"));
				try {
					String headUrl = objectJson.getString("avatar_img_medium");
					String myname = objectJson.getString("display_name");
					String token = objectJson.getString("token");
					String id = objectJson.getString("user_id");
					String desc = "";
					String bg_img = objectJson.getString("bg_img");
					String city = objectJson.getString("city");
					String is_girl = objectJson.getString("is_girl");
					String qq = "";
					myApplication.myDaldaVo.storeAccessToken(token, myname,
							headUrl, id, qq, desc, bg_img, city, is_girl);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hand-off slot for the WeChat profile JSON. onResume consumes it and then clears it so each
	 * payload is processed once.
	 */
	public static String weixinResult = null;

	@Override
	protected void onResume() {
		super.onResume();
		// A payload such as {"openid":"o1","nickname":"n","headimgurl":"h"} sets provider
		// "weixin_connect" with an empty description and then calls the server.
		if (StringUtils.isNotEmpty(weixinResult)) {
			JSONObject object = null;
			try {
				object = new JSONObject(weixinResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (object != null) {
				try {
					provider = "weixin_connect";
					uid = object.getString("openid");
					name = object.getString("nickname");
					description = "";
					image_url = object.getString("headimgurl");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				loading.show();
				callSjb();
			}
			// Cleared even when parsing failed, so a bad payload is dropped rather than retried on
			// every resume.
			weixinResult = null;
		}
	}

	// Scales a size given for a 640px-wide layout to the screen width
	private int scaleToScreen(int designPx) {
		// The multiplication happens before the division, and the division truncates: on a
		// 720-wide screen, 232 becomes 720*232/640 = 261.
		return Swidth * designPx / 640;
	}
}
