/*
 * Drives the user's sign-in screens end to end against the test server that the base test class
 * supplies. Each test starts on the main screen, reaches the login page by tapping view ids, types
 * into fields, and then checks three things: the latest toast, the records in the server's store,
 * and the app-wide AccessTokenManager. The first test signs a new user in with a phone code read
 * back from the store, then sets an avatar and a nickname. The second shows that Weibo and QQ
 * sign-in are refused, that sign-up rejects a mismatched password and can be retried after the
 * server was down, and that a phone login without a number fails. The third signs out and checks
 * that no signed-in token is left on either side.
 */
package com.daldavo.client.android.userself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.PhoneLoginEditActivity;
import com.daldavo.client.android.activity.SjbPhoneLoginActivity;
import com.daldavo.client.android.config.AccessTokenManager;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.google.gson.JsonObject;

import org.junit.Test;


public class SignInTest extends UserTestCase {

	private static final String PHONE = "13912345678";

	/**
	 * Read again on every call, so each assertion sees the token state the app holds at that
	 * moment.
	 */
	private AccessTokenManager account() {
		return BaseApplication.getInstance().myDaldaVo;
	}

	/**
	 * Sets the text straight on the view rather than sending key presses.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void newUserSignsInByPhoneCodeAndEditsTheProfile() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity login = tap(main, R.id.click_login_txt);
		Activity phone = tap(login, R.id.login_phone);
		assertEquals(SjbPhoneLoginActivity.class, phone.getClass());
		type(phone, R.id.phone_number, PHONE);
		tap(phone, R.id.get_verify);
		// Takes the code the server actually stored for this number, so the test does not depend
		// on how codes are made.
		String code = server.getStore().first("codes", "mobile", PHONE).get("code").getAsString();

		// Picks a code that surely differs from the real one: if the real code is "000000" it
		// types "111111", otherwise "000000".
		type(phone, R.id.verify, code.equals("000000") ? "111111" : "000000");
		// A wrong code must open no further screen, so the tap is expected to give null.
		assertEquals(null, tap(phone, R.id.login_));
		assertEquals("验证错误", toast());
		assertFalse(account().isAccessTokenExist());

		type(phone, R.id.verify, code);
		Activity edit = tap(phone, R.id.login_);
		assertEquals(PhoneLoginEditActivity.class, edit.getClass());
		JsonObject user = server.getStore().first("users", "mobile", PHONE);
		// The token the app now holds must belong to the user stored under this phone number.
		assertEquals(server.getStore().userOfToken(account().getAccessToken()), user);

		Activity avatar = tap(edit, R.id.linear_head);
		assertEquals("添加头像", ((TextView) avatar.findViewById(R.id.header_title_text)).getText().toString());
		// Kept so that the final assertion can show that the photo replaced the stored avatar.
		String before = user.get("avatar_img_small").getAsString();
		takePhoto(avatar);
		handBack(avatar, edit);
		assertEquals("添加头像成功", ((TextView) edit.findViewById(R.id.linear_text)).getText().toString());
		// An empty nickname is refused with a toast before anything is saved.
		type(edit, R.id.edit_name, "");
		tap(edit, R.id.find_tab1_likeall);
		assertEquals("昵称为空！", toast());
		type(edit, R.id.edit_name, "新人小花");
		tap(edit, R.id.find_tab1_likeall);
		assertEquals("新人小花", user.get("name").getAsString());
		assertEquals("新人小花", account().getName());
		// A successful save closes the edit screen.
		assertTrue(edit.isFinishing());
		assertNotEquals(before, user.get("avatar_img_small").getAsString());
	}

	@Test
	public void emptyNumberWeiboAndQqAreRefusedAndRegisterChecksThePassword() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity login = tap(main, R.id.click_login_txt);
		tap(login, R.id.login_sina);
		assertEquals("取消授权", toast());
		tap(login, R.id.login_qq);
		assertEquals("取消授权", toast());
		assertFalse(account().isAccessTokenExist());

		// Still on the same login screen, since the two refused logins opened nothing.
		Activity regist = tap(login, R.id.login_regist);
		assertEquals(RegistActivity.class, regist.getClass());
		type(regist, R.id.user_name, "hua@fashion-app.example");
		type(regist, R.id.user_nickname, "小花");
		type(regist, R.id.user_pwd, "secret");
		type(regist, R.id.user_pwd_confirm, "secreT");
		tap(regist, R.id.regist_btn);
		assertEquals("请重新确认密码", toast());
		type(regist, R.id.user_pwd_confirm, "secret");
		// a sign-up that gets no answer says so, and can be tried again
		server.stop();
		tap(regist, R.id.regist_btn);
		assertEquals("注册失败", toast());
		startServer();
		tap(regist, R.id.regist_btn);
		assertEquals("注册成功", toast());
		assertEquals("小花", server.getStore().first("users", "email", "hua@fashion-app.example").get("name")
				.getAsString());

		// The number field is left empty and only a code is typed, so the login fails on the
		// number check.
		Activity phone = tap(login, R.id.login_phone);
		type(phone, R.id.verify, "123456");
		assertEquals(null, tap(phone, R.id.login_));
		assertEquals("手机号码为空", toast());
		assertFalse(account().isAccessTokenExist());
	}

	@Test
	public void signOutClearsTheToken() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		assertEquals("小美", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// the sign-out request runs once the tap has been handled, as on a phone's busy thread pool
		for (Runnable request : heldRequests(() -> main.findViewById(R.id.loginout_btn).performClick())) {
			request.run();
		}
		Activity login = next(main);
		assertEquals(LoginActivity.class, login.getClass());
		// Passes if there is no token at all, or if the token left behind is an anonymous one.
		assertFalse(account().isAccessTokenExist() && !account().isAnon());
		// The server must no longer map the signed-in user's token to anyone.
		assertEquals(null, server.getStore().userOfToken(TOKEN));
	}
}
