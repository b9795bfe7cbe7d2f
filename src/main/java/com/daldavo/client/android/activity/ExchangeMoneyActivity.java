/*
 * Shows the user's cash-back balance and lets them bind a phone account to it. onCreate shows the
 * shared loading dialog, sizes the header image from the screen width, seeds the balance from
 * MainFragmentPage5.cafeUser and starts GetMoneyInfoTask. That task's reply decides the bind
 * image: either a static bound state that shows the server's coin count, or a clickable entry that
 * opens a phone/password dialog whose confirm button runs PostDataTask. If the reply cannot be
 * parsed or lacks "result", tapping the image shows loading again and repeats the request.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.ExchangeDialogAnimation;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.fragment.MainFragmentPage5;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.ValidateUtil;
import com.daldavo.client.android.widget.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 返现金额的绑定
 */
public class ExchangeMoneyActivity extends BaseActivity {
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.exchange_top_pic)
	private ImageView exchange_top_pic;
	@ViewInject(R.id.exchange_boundview)
	private ImageView exchange_boundview; // 绑定现金
	@ViewInject(R.id.exchange_money_count)
	private TextView exchange_money_count;
	private Context mContext;
	/**
	 * Screen width in pixels, used by scaleToScreen as the real width of the 640-unit design.
	 */
	private int Swidth;

	private BaseApplication myApplication;
	/**
	 * One dialog shared by both tasks: shown in onCreate, on a retry tap and in
	 * PostDataTask.onPreExecute, and dismissed in each onPostExecute.
	 */
	private LoadingProcessDialog loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.exchange_money);
		// Must run before setView, which calls methods on the injected views and would fail on
		// null fields.
		ViewUtils.inject(this);
		mContext = this;
		// Must be set before setView, because scaleToScreen returns 0 for any size while Swidth is
		// still 0.
		Swidth = DeviceInfoUtil.getDensityWidth(this);
		myApplication = (BaseApplication) getApplication();
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		setView();
		initTask();
	}

	// 对界面之内的控件进行自适应设置
	private void setView() {
		// 设置界面图片像素
		LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
				scaleToScreen(640), scaleToScreen(462));
		exchange_top_pic.setLayoutParams(picParams);
		// Shows the locally cached balance until GetMoneyInfoTask replaces it with the server's
		// coin count.
		exchange_money_count.setText(MainFragmentPage5.cafeUser.user.money);
	}

	private void initTask() {
		try {
			// The timestamp only goes to the task's constructor; no execute arguments are passed,
			// because the task reads the id and token from the application itself.
			AsyncTaskExecutor.executeConcurrently(new GetMoneyInfoTask(
					String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 取消按钮的实现
	 * 
	 * @param v
	 */
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	/**
	 * Loads the binding state and balance for the current user and switches the bind image between
	 * bound and unbound behaviour.
	 */
	private class GetMoneyInfoTask extends AsyncTask<String, Integer, String> {

		private String name;

		public GetMoneyInfoTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// On an exception the result stays null, so onPostExecute fails to parse it and
				// falls into the retry branch.
				result = CNHttpHelper.getHttp(AppUrl.getMoney_Url(
						myApplication.myDaldaVo.getId(),
						myApplication.myDaldaVo.getAccessToken()));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (loading != null) {
					loading.dismiss();
				}
				JSONObject rObject = null;
				try {
					// A null or malformed body throws here, leaving rObject null, which selects
					// the retry branch below.
					rObject = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (rObject != null && rObject.has("result")) {
					switch (rObject.getInt("result")) {
					// Removing the listener makes the bound image inert, so the bind dialog cannot
					// open again.
					case 0:// 已经绑定账户
						exchange_boundview
								.setImageResource(R.drawable.exchange_boundse);
						exchange_boundview.setOnClickListener(null);
						try {
							JSONObject rObject1 = rObject.getJSONObject("user");
							// The coin count sits inside the "user" object; if it is missing, the
							// exception is swallowed and the cached balance stays on screen.
							exchange_money_count.setText(rObject1
									.getInt("coin") + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// Any result other than 0 is treated as not bound.
					default:
						exchange_boundview
								.setImageResource(R.drawable.exchange_bound);
						exchange_boundview
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										final ExchangeDialogAnimation dialog = new ExchangeDialogAnimation(
												mContext, R.style.Dialog,
												R.style.Animation_money);
										// The dialog is placed at the top centre, offset by 120
										// design units scaled to this screen.
										dialog.showDialog(
												R.layout.excheang_money_pop,
												0, scaleToScreen(120),
												Gravity.TOP | Gravity.CENTER_HORIZONTAL);
										final ClearEditText edit1 = (ClearEditText) dialog
												.findViewById(R.id.editText_username);
										final ClearEditText edit2 = (ClearEditText) dialog
												.findViewById(R.id.editText_password);
										final TextView text1 = (TextView) dialog
												.findViewById(R.id.cancle_cancle);
										final TextView text2 = (TextView) dialog
												.findViewById(R.id.cancle_bound);
										// One-shot timer: after 300 ms it cancels itself and
										// toggles the soft keyboard, which gives the dialog time
										// to appear; it runs on the timer's thread, not the UI
										// thread.
										final Timer timer = new Timer();
										timer.schedule(new TimerTask() {
											@Override
											public void run() { // 弹出软键盘
												timer.cancel();
												InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
												if (imm.isActive()) {
													imm.toggleSoftInput(
															InputMethodManager.SHOW_IMPLICIT,
															InputMethodManager.SHOW_FORCED);
												}
											}
										}, 300);
										text1.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
										text2.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String phone = edit1.getText()
														.toString().trim();
												String password = edit2
														.getText().toString()
														.trim();
												// Checks run in order (empty phone, empty password,
												// phone format); the first failure shows a toast and
												// sends nothing.
												if (StringUtils
														.isEmpty(phone)) {
													showShortToast("手机号码为空");
													return;
												}
												if (StringUtils
														.isEmpty(password)) {
													showShortToast("密码为空");
													return;
												}
												if (!ValidateUtil
														.isPhoneNumber(phone)) {
													showShortToast("请填写正确的手机号码");
													return;
												}
												try {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("mobile",
															phone);
													jsonObject.put("password",
															password);
													jsonObject.put(
															"token",
															myApplication.myDaldaVo
																	.getAccessToken());
													// The dialog closes only after the task has started;
													// if building the JSON throws, it stays open.
													PostDataTask task = new PostDataTask();
													task.execute(new String[] { jsonObject
															.toString() });
													dialog.dismiss();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								});
						break;
					}
				} else {
					// Replaces any earlier listener with one that shows loading and reruns
					// initTask, so the user can retry by tapping the image.
					showShortToast("获取数据失败");
					exchange_boundview
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loading.show();
									initTask();
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the phone, password and token as JSON to bind the account, then reports the outcome.
	 */
	private class PostDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			loading.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForPostResult(
						"http://api.example:8080/shangou/users.json", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}

			try {
				JSONObject mObject = new JSONObject(result);
				// Only codes 0, 1 and 2 produce a message; any other code shows nothing, while a
				// null or unparseable body, or a missing key, ends in the catch and shows a
				// failure toast.
				switch (mObject.getInt("result")) {
				case 0:
					showShortToast("绑定成功");
					// Here "coin" is read from the top level of the reply, not from a nested
					// "user" object.
					exchange_money_count.setText(mObject.getInt("coin") + "");
					break;
				case 1:
					showShortToast("绑定失败");
					break;
				case 2:
					showShortToast("该手机号码尚未注册闪购");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast("绑定失败");
			}
		};
	}

	/**
	 * Multiplies before dividing so integer division keeps precision, truncating the result: with
	 * Swidth 1080 and designPx 462, 1080 * 462 / 640 = 498960 / 640 = 779.
	 */
	private int scaleToScreen(int designPx) {
		return Swidth * designPx / 640;
	}
}
