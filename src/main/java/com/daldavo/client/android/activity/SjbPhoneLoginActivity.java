/*
 * Runs phone-number sign-in in two network steps: a tapped code button posts the number to request
 * a verification code, then the login button posts the number and the typed code to fetch the user
 * record. A Handler ticking once a second drives a countdown on the code button, and a TextWatcher
 * on the number field decides whether that button looks tappable. The watcher is detached while
 * the countdown runs and reattached when it reaches zero. A code request that fails cuts the
 * countdown short; a successful one unlocks the login button and records whether the server
 * reports a new user. After login the user data is stored in the application, and new users are
 * also sent to an edit screen.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.ValidateUtil;
import com.daldavo.client.android.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 手机登录
 */
public class SjbPhoneLoginActivity extends BaseActivity {
	/**
	 * Holds both the request action and the countdown text, so its label, color, background and
	 * clickable state are rewritten by the click handler, the watcher and the Handler.
	 */
	private TextView get_verify;
	private EditText verify;
	/**
	 * Remaining countdown ticks; zero means no countdown is running and is the only state in which
	 * the code button starts a request.
	 */
	private int currentTime = 0;
	private TextView login_;
	private BaseApplication myApplication;
	private LoadingProcessDialog loading;
	ClearEditText phone_number;
	/**
	 * Set from the code-request reply and read after login to choose between the edit screen and
	 * simply finishing.
	 */
	private boolean is_new = false;

	private View sjb_left_corner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_login_register);
		myApplication = ((BaseApplication) getApplication());
		loading = new LoadingProcessDialog(this);

		setView();

		setListener();
	}

	private void setView() {
		sjb_left_corner = findViewById(R.id.sjb_left_corner);
		phone_number = (ClearEditText) findViewById(R.id.phone_number);
		verify = (EditText) findViewById(R.id.verify);

		get_verify = (TextView) findViewById(R.id.get_verify);
		login_ = (TextView) findViewById(R.id.login_);
		// Login stays unclickable until a code request succeeds.
		login_.setClickable(false);
	}

	private void setListener() {
		get_verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clickability is dropped at once so repeated taps cannot start a second request
				// before the countdown state is set.
				get_verify.setClickable(false);
				if (currentTime == 0) {
					// With 79 ticks and one message per 1000 ms, the button shows 79, 78, ... and
					// unlocks roughly 79 seconds later.
					currentTime = 79;
					get_verify
							.setText("重新获取(" + String.valueOf(currentTime) + ")");
					get_verify.setTextColor(Color.parseColor("#b4b4b4"));
					get_verify
							.setBackgroundResource(R.drawable.background_button_phonecorners2);
					// Message 1 is the only tick the Handler acts on; each tick posts the next one
					// until zero.
					handler.sendEmptyMessageDelayed(1, 1000);
					// 请求发送手机验证吗
					GetCodeTask getCode = new GetCodeTask();
					getCode.execute(phone_number.getText().toString().trim());
					try {
						// Detached so editing the number during the countdown cannot make the
						// button clickable again; the Handler reattaches it at zero.
						phone_number.removeTextChangedListener(textWatcher);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		});
		phone_number.addTextChangedListener(textWatcher);

		sjb_left_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// peekDecorView can return null before the window has a decor view, hence the
				// check before hiding the keyboard.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				finish();
			}
		});
		login_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phone = phone_number.getText().toString().trim();
				String phone_code = verify.getText().toString().trim();
				// Checks run empty number, empty code, then number format, so only the first
				// failing rule is reported.
				if (StringUtils.isEmpty(phone)) {
					showShortToast("手机号码为空");

				} else if (StringUtils.isEmpty(phone_code)) {
					showShortToast("验证码为空");
				} else if (!ValidateUtil.isPhoneNumber(phone)) {
					showShortToast("请填写正确的手机号码");
				} else {
					GetUserTask getUser = new GetUserTask();
					getUser.execute(phone, phone_code);
				}

			}
		});
		// setOnClickListener makes a view clickable, so this repeats the lock placed in setView
		// after the listener is attached.
		login_.setClickable(false);
	}

	/**
	 * Initialized as a field, so it exists before onCreate runs and setListener can attach it.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (ValidateUtil.isPhoneNumber(phone_number.getText().toString()
					.trim())) {
				get_verify.setClickable(true);
				get_verify.setEnabled(true);
				get_verify.setTextColor(Color.parseColor("#ffffff"));
				get_verify
						.setBackgroundResource(R.drawable.background_button_phonecorners1);

			} else {
				get_verify.setClickable(false);
				get_verify.setTextColor(Color.parseColor("#b4b4b4"));
				get_verify
						.setBackgroundResource(R.drawable.background_button_phonecorners2);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				currentTime--;

				get_verify.setText("重新获取(" + String.valueOf(currentTime) + ")");
				// At zero the button gets back its tappable look and text, and the number watcher
				// is reattached.
				if (currentTime == 0) {
					get_verify.setClickable(true);
					get_verify.setTextColor(Color.parseColor("#ffffff"));
					get_verify
							.setBackgroundResource(R.drawable.background_button_phonecorners1);
					get_verify.setText("点击重发验证码");
					phone_number.addTextChangedListener(textWatcher);
				} else {
					handler.sendEmptyMessageDelayed(1, 1000);

				}
			}
			// Returning false leaves the message unmarked as handled; nothing else receives it
			// here.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// Drops pending ticks so no countdown message touches the views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Setting 1 and sending a tick at once makes the Handler decrement to 0 and run its unlock
	 * branch immediately, for example after a failed code request at 75 remaining.
	 */
	private void resetCountdown() {
		handler.removeMessages(1);
		currentTime = 1;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Posts the number to the code endpoint off the main thread and, on the main thread, reads the
	 * reply's message field.
	 */
	private class GetCodeTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loading.show();

		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			try {

				JSONStringer js = new JSONStringer();
				try {
					js.object();
					js.key("mobile").value(params[0]);

					js.endObject();
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}

				// Any exception leaves result null, which onPostExecute treats as a failed
				// request.
				result = HttpJSONParse.connectionForPostResult(
						AppUrl.getPhoneCode(), js.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}

			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					String message = obj.getString("message");
					// On a non-Success message only a toast is shown; the countdown keeps running
					// and login stays locked.
					if (message.equals("Success")) {

						// is_new becomes true only when the field equals the string "1".
						is_new = new JSONObject(result).getString("is_new")
								.equals("1") ? true : false;
						showShortToast("验证码发送成功！");
						login_.setClickable(true);
					} else {
						showShortToast("验证码发送失败！");

					}
				} catch (Exception e) {
					e.printStackTrace();
					showShortToast("验证码发送失败！");
					resetCountdown();
				}
			} else {
				showShortToast("验证码发送失败！");
				resetCountdown();
			}

		}
	};

	/**
	 * Posts number and code to the user endpoint, then stores the returned user and closes this
	 * screen when error is "0".
	 */
	private class GetUserTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loading.show();

		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			try {

				JSONStringer js = new JSONStringer();

				try {
					js.object();
					js.key("mobile").value(params[0]);
					js.key("code").value(params[1]);

					js.endObject();
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}

				result = HttpJSONParse.connectionForPostResult(
						AppUrl.getUserInfo(), js.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}

			if (result != null) {
				JSONObject json = null;
				try {
					// A body that is not JSON leaves json null, which falls into the error toast
					// below.
					json = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (json != null
							&& json.getString("error").equals("0")) {

						// 跳第二步
						if (is_new) {
							Intent i = new Intent(SjbPhoneLoginActivity.this,
									PhoneLoginEditActivity.class);
							// The user object is passed on as its JSON text.
							i.putExtra("user",
									json.getString("user"));
							startActivity(i);
							// 保存用户数据
							try {
								JSONObject userObj = json
										.getJSONObject("user");
								String headPic = userObj
										.getString("avatar_img_medium");
								String name = userObj
										.getString("display_name");
								String token = userObj
										.getString("token");
								String shangid = userObj
										.getString("user_id");
								// Author name and signature are always stored as empty strings.
								String authorname = "";

								String signature = "";
								String bg_img = userObj.getString("bg_img"); // 用户背景图
								String city = userObj.getString("city"); // 用户所在城市
								String is_girl = userObj.getString("is_girl"); // 性别

								myApplication.myDaldaVo.storeAccessToken(
										token, name, headPic, shangid,
										authorname, signature, bg_img, city,
										is_girl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							finish();

						} else {
							// 保存用户数据
							try {
								JSONObject userObj = json
										.getJSONObject("user");
								String headPic = userObj
										.getString("avatar_img_medium");
								String name = userObj
										.getString("display_name");
								String token = userObj
										.getString("token");
								String shangid = userObj
										.getString("user_id");
								String authorname = "";

								String signature = "";
								String bg_img = userObj.getString("bg_img"); // 用户背景图
								String city = userObj.getString("city"); // 用户所在城市
								String is_girl = userObj.getString("is_girl"); // 性别

								myApplication.myDaldaVo.storeAccessToken(
										token, name, headPic, shangid,
										authorname, signature, bg_img, city,
										is_girl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							finish();
						}

					} else {
						showShortToast("验证错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showShortToast("验证错误");
			}

		}
	};
}
