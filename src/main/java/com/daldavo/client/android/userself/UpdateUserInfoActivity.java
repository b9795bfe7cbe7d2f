/*
 * Edits the signed-in user's avatar, nickname, gender, QQ, city and bio. onCreate fills the form
 * from locally stored data and snapshots it, then fetches the server's copy with GetUserTask.
 * GetUserTask overwrites the form only if the user has not touched it. A new avatar comes back
 * from UpdateBgActivity as a bitmap kept in newHead. Saving serialises a MasterUser bean with
 * Jackson and sends it through SaveTask. On a "0" result, SaveTask updates the stored user data
 * before returning RESULT_OK.
 */
package com.daldavo.client.android.userself;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.MasterUser;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ClearEditText;
import com.daldavo.client.android.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改个人资料：头像、昵称、性别、QQ、城市、个人简介，PUT 到 /accounts/info.json。
 * 保存成功后更新本地的用户信息并以 RESULT_OK 返回（个人主页据此刷新昵称和简介）。
 */
public class UpdateUserInfoActivity extends BaseActivity {

	private static final String HOST = "http://www.fashion-app.example:8080";
	/**
	 * This cap drives both the input filter and the counter text.
	 */
	private static final int DESC_MAX = 70;
	private static final int REQUEST_HEAD = 2;

	@ViewInject(R.id.update_info_head)
	private RoundImageView headView;
	@ViewInject(R.id.update_info_name)
	private ClearEditText nameEdit;
	@ViewInject(R.id.update_info_female)
	private RadioButton femaleButton;
	@ViewInject(R.id.update_info_male)
	private RadioButton maleButton;
	@ViewInject(R.id.update_info_qq)
	private ClearEditText qqEdit;
	@ViewInject(R.id.update_info_city)
	private ClearEditText cityEdit;
	@ViewInject(R.id.update_info_desc)
	private EditText descEdit;
	@ViewInject(R.id.update_info_count)
	private TextView countText;

	private BaseApplication myApplication;
	private LoadingProcessDialog loading;
	/** 新选的头像，没有换头像时为 null */
	private Bitmap newHead;
	/** 显示本地资料后各输入框的内容，用来判断用户是否已开始编辑 */
	private String shownFields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_info);
		ViewUtils.inject(this);
		myApplication = (BaseApplication) getApplication();
		loading = new LoadingProcessDialog(this);
		// The length filter stops input past 70 characters, so the counter never goes beyond
		// "70/70".
		descEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(DESC_MAX) });
		descEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The watcher is added before showUser runs, so filling the bio from stored data
				// also sets the initial count.
				countText.setText(s.length() + "/" + DESC_MAX);
			}
		});
		// 先显示本地保存的资料，再从服务器取最新的
		showUser(myApplication.myDaldaVo.getName(), myApplication.myDaldaVo.getIs_girl(),
				myApplication.myDaldaVo.getQQ(), myApplication.myDaldaVo.getUserCity(),
				myApplication.myDaldaVo.getDesc());
		// The snapshot is taken right after local data is shown. GetUserTask compares against it
		// to tell whether the user has edited anything.
		shownFields = currentFields();
		imageLoader.displayImage(myApplication.myDaldaVo.getHeadUrl(), headView, options,
				new AnimateFirstDisplayListener());
		// The server refresh runs only when a token is stored; otherwise the form keeps the local
		// values.
		if (myApplication.myDaldaVo.isAccessTokenExist()) {
			String url = HOST + "/users/" + myApplication.myDaldaVo.getId() + ".json?token="
					+ myApplication.myDaldaVo.getAccessToken();
			try {
				AsyncTaskExecutor.executeConcurrently(new GetUserTask(), url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private String currentFields() {
		// Joins the fields with newlines into one string for a single equality check. Gender
		// enters as the male button's state, "true" or "false".
		return nameEdit.getText() + "\n" + maleButton.isChecked() + "\n" + qqEdit.getText() + "\n"
				+ cityEdit.getText() + "\n" + descEdit.getText();
	}

	private void showUser(String name, String isGirl, String qq, String city, String desc) {
		nameEdit.setText(name == null ? "" : name);
		// is_girl："1" 女，"0" 男
		if ("0".equals(isGirl)) {
			maleButton.setChecked(true);
		} else {
			femaleButton.setChecked(true);
		}
		qqEdit.setText(qq == null ? "" : qq);
		cityEdit.setText(city == null ? "" : city);
		descEdit.setText(desc == null ? "" : desc);
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.update_info_head_lay)
	public void headClick(View v) {
		Intent intent = new Intent(this, UpdateBgActivity.class);
		intent.putExtra("set", UpdateBgActivity.SET_HEAD);
		startActivityForResult(intent, REQUEST_HEAD);
	}

	@OnClick(R.id.update_info_save)
	public void saveClick(View v) {
		String name = nameEdit.getText().toString().trim();
		// Only the nickname is required; the other fields may be empty.
		if (StringUtils.isEmpty(name)) {
			showShortToast("昵称为空！");
			return;
		}
		if (!myApplication.myDaldaVo.isAccessTokenExist()) {
			showShortToast("尚未登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// Gender is read from the male button alone, matching showUser's use of "0" for male.
		String isGirl = maleButton.isChecked() ? "0" : "1";
		MasterUser.UpdateUser upuser = new MasterUser.UpdateUser(name, isGirl,
				qqEdit.getText().toString().trim(), cityEdit.getText().toString().trim(),
				descEdit.getText().toString().trim());
		MasterUser mas;
		// Avatar bytes are sent only when a new avatar was picked; otherwise the bean carries just
		// the text fields.
		if (newHead != null) {
			mas = new MasterUser(upuser, null, BitmapTools.bitmapToBytes(newHead), "jpg", "jpg");
		} else {
			mas = new MasterUser(upuser);
		}
		// A serialisation error is only logged, and no request is sent.
		try {
			String jr = JacksonJsonUtil.beanToJson(mas);
			AsyncTaskExecutor.executeConcurrently(new SaveTask(upuser), jr);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick comes back with no Intent and is skipped. If the extras are missing,
		// the exception is logged and the current avatar stays.
		if (requestCode == REQUEST_HEAD && data != null) {
			try {
				Intent intent = data.getExtras().getParcelable("intent");
				newHead = (Bitmap) intent.getExtras().getParcelable("data");
				headView.setImageBitmap(newHead);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/** 取服务器上的用户资料 */
	private class GetUserTask extends AsyncTask<String, Integer, User> {
		@Override
		protected User doInBackground(String... params) {
			try {
				return HttpJSONParse.getOneUser(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(User user) {
			// 用户在等待时已开始编辑就不覆盖
			if (user == null || user.getUser_id() == null || newHead != null
					|| !currentFields().equals(shownFields)) {
				return;
			}
			// Falls back to display_name when name is empty.
			String name = StringUtils.isNotEmpty(user.getName()) ? user.getName() : user.getDisplay_name();
			showUser(name, user.getIs_girl(), user.getQq(), user.getCity(), user.getDesc());
			imageLoader.displayImage(user.getAvatar_img_small(), headView, options,
					new AnimateFirstDisplayListener());
		}
	}

	/** PUT /accounts/info.json，返回 {"result":"0","user":{...}} */
	private class SaveTask extends AsyncTask<String, Integer, String> {
		private final MasterUser.UpdateUser upuser;

		public SaveTask(MasterUser.UpdateUser upuser) {
			this.upuser = upuser;
		}

		@Override
		protected void onPreExecute() {
			loading.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The URL is built here, and params[0] is the JSON body.
			return HttpJSONParse.connectionForPutResult(HOST + "/accounts/info.json?token="
					+ myApplication.myDaldaVo.getAccessToken(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			try {
				// A null or malformed reply throws and ends in the failure toast.
				JSONObject jsonObject = new JSONObject(result);
				if (!"0".equals(jsonObject.getString("result"))) {
					showShortToast("资料修改失败");
					return;
				}
				// These local fields take the submitted values, not the values in the reply.
				myApplication.myDaldaVo.setName(upuser.getName());
				myApplication.myDaldaVo.setIs_girl(upuser.getIs_girl());
				myApplication.myDaldaVo.setQQ(upuser.getQq());
				myApplication.myDaldaVo.setUserCity(upuser.getCity());
				myApplication.myDaldaVo.setDesc(upuser.getDesc());
				JSONObject user = jsonObject.optJSONObject("user");
				// optString defaults keep the current value when a key is missing; for example, a
				// reply without "avatar_img_small" keeps the old avatar URL. The token and id are
				// passed back unchanged.
				if (user != null) {
					// 服务器给的头像地址、背景和名字为准，并存到本地
					myApplication.myDaldaVo.storeAccessToken(myApplication.myDaldaVo.getAccessToken(),
							user.optString("display_name", upuser.getName()),
							user.optString("avatar_img_small", myApplication.myDaldaVo.getHeadUrl()),
							myApplication.myDaldaVo.getId(), upuser.getQq(), upuser.getDesc(),
							user.optString("bg_img", myApplication.myDaldaVo.getBg_img()),
							upuser.getCity(), upuser.getIs_girl());
				}
				showShortToast("资料修改成功");
				// RESULT_OK tells the caller to refresh.
				setResult(RESULT_OK);
				finish();
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
				showShortToast("资料修改失败");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				showShortToast("资料修改失败");
			}
		}
	}
}
