/*
 * Collects an application form and posts it as JSON with the stored token. onCreate prefills the
 * applicant name and QQ from stored user data. submitClick checks login and the required fields,
 * builds the body with generateApplyJson, and passes the URL and body to ApplyTask. On a "0"
 * result the task stores the returned level and closes the page; otherwise it shows the server's
 * message.
 */
package com.daldavo.client.android.userself;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 达人申请：填写姓名、手机、QQ、擅长风格和理由，POST 到 /users/info/apply_daren.json。
 * 提交成功后用户等级为 1（审核中），"我的"页显示"达人特权(审核中)"，再进入时打开 DarenActivity。
 */
public class UserApplyActivity extends BaseActivity {

	private static final String HOST = "http://www.fashion-app.example:8080";

	@ViewInject(R.id.user_apply_status)
	private TextView statusText;
	@ViewInject(R.id.user_apply_name)
	private EditText nameEdit;
	@ViewInject(R.id.user_apply_phone)
	private EditText phoneEdit;
	@ViewInject(R.id.user_apply_qq)
	private EditText qqEdit;
	@ViewInject(R.id.user_apply_style)
	private EditText styleEdit;
	@ViewInject(R.id.user_apply_reason)
	private EditText reasonEdit;
	@ViewInject(R.id.user_apply_submit)
	private Button submitButton;

	private BaseApplication myApplication;
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_apply);
		ViewUtils.inject(this);
		myApplication = (BaseApplication) getApplication();
		loading = new LoadingProcessDialog(this);
		if (StringUtils.isNotEmpty(myApplication.myDaldaVo.getName())) {
			statusText.setText("申请人：" + myApplication.myDaldaVo.getName());
		}
		// QQ is prefilled but stays editable, and null becomes an empty string.
		qqEdit.setText(myApplication.myDaldaVo.getQQ() == null ? "" : myApplication.myDaldaVo.getQQ());
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.user_apply_submit)
	public void submitClick(View v) {
		// An anonymous session counts as not logged in, even when a token exists.
		if (!myApplication.myDaldaVo.isAccessTokenExist() || myApplication.myDaldaVo.isAnon()) {
			showShortToast("尚未登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String reason = reasonEdit.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showShortToast("请填写真实姓名");
			return;
		}
		// Only the length is checked, so any 11 or more characters pass.
		if (phone.length() < 11) {
			showShortToast("请填写正确的手机号");
			return;
		}
		// QQ and style are optional; name, phone and reason are required.
		if (StringUtils.isEmpty(reason)) {
			showShortToast("请填写申请理由");
			return;
		}
		String jr = generateApplyJson(name, phone, qqEdit.getText().toString().trim(),
				styleEdit.getText().toString().trim(), reason);
		try {
			// The URL and the body go in as two params, read as params[0] and params[1].
			AsyncTaskExecutor.executeConcurrently(new ApplyTask(), HOST
					+ "/users/info/apply_daren.json?token=" + myApplication.myDaldaVo.getAccessToken(), jr);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/** {"apply":{"name":..,"phone":..,"qq":..,"style":..,"reason":..}} */
	private String generateApplyJson(String name, String phone, String qq, String style, String reason) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("apply");
			js.object();
			js.key("name").value(name);
			js.key("phone").value(phone);
			js.key("qq").value(qq);
			js.key("style").value(style);
			// An empty QQ or style is sent as an empty string rather than left out.
			js.key("reason").value(reason);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	/** 返回 {"result":"0","level":"1"} */
	private class ApplyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			loading.show();
			// The button stays disabled while the request runs and is re-enabled when the task
			// finishes, whether it succeeded or failed.
			submitButton.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPostResult(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			submitButton.setEnabled(true);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if ("0".equals(jsonObject.getString("result"))) {
					// Falls back to "1" when the reply has no level.
					myApplication.myDaldaVo.setUserLevel(jsonObject.optString("level", "1"));
					showShortToast("申请已提交，请等待审核");
					finish();
				} else {
					// Shows the server's message when present, and a generic text otherwise.
					showShortToast(jsonObject.optString("message", "申请提交失败"));
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				showShortToast("申请提交失败");
			}
		}
	}
}
