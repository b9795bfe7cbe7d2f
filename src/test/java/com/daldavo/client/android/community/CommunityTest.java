/*
 * Walks the community question-and-answer screens against the server's store. It covers asking
 * signed out and signed in, answering with a collage and a photo, commenting, a refused report, a
 * like that never reaches the server, tag lists and the my-questions/my-answers pager. The helpers
 * stand in for what the platform would do. `takePhoto` writes the JPEG the camera would and
 * delivers its result. `returnTo` passes a finished screen's result back to its caller.
 * `showKeyboard` fakes a keyboard by a layout pass. Each post is confirmed by reading the table it
 * should land in.
 */
package com.daldavo.client.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.DapeiCommunityActivity;
import com.daldavo.client.android.activity.DapeiCommunityAnswerActivity;
import com.daldavo.client.android.activity.DapeiCommunityAskActivity;
import com.daldavo.client.android.activity.DapeiCommunityReqActivity;
import com.daldavo.client.android.entity.AnswerDapeiList;
import com.daldavo.client.android.entity.AskDapeiList;
import com.daldavo.client.android.fragmentactivity.ReqAndAnsFragmentActivity;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CommunityTest extends AppTestCase {

	@Test
	public void askAnswerAndComment() throws Exception {
		DapeiCommunityActivity list = (DapeiCommunityActivity) tap(mainScreen(), R.id.header_right_create);
		ListView questions = (ListView) list.findViewById(R.id.community_list);
		// Questions arrive asynchronously, so the list is settled up to five times until it gets
		// an adapter. If none arrives, `rows` fails on the null adapter.
		for (int i = 0; i < 5 && questions.getAdapter() == null; i++) {
			settle();
		}
		assertEquals(2, rows(questions));
		assertEquals(LoginActivity.class, tap(list, R.id.common_send_req).getClass());

		signIn();
		DapeiCommunityAskActivity ask = (DapeiCommunityAskActivity) tap(list, R.id.common_send_req);
		tap(ask, R.id.sjb_right_corner);
		// An empty description only raises the toast; the table still holds its two seeded
		// questions.
		assertEquals("问题描述为空", toast());
		assertEquals(2, server.getStore().table("ask_for_dapeis").size());
		((EditText) ask.findViewById(R.id.ask_edit)).setText("白衬衫配什么裤子？");
		// The first grid cell takes a photo written as `askImage.jpg` in external storage, where
		// the ask screen looks for it.
		takePhoto(ask, ((ViewGroup) ask.findViewById(R.id.ask_grid)).getChildAt(0), "/askImage.jpg");
		tap(ask, R.id.sjb_right_corner);
		returnTo(list, ask);
		JsonObject asked = last("ask_for_dapeis");
		assertEquals("1", asked.get("user_id").getAsString());
		// `big_img` holds the name the upload was stored under, which contains `upload_`.
		assertTrue(asked.get("big_img").getAsString().contains("upload_"));
		assertEquals(3, rows(questions));
		assertEquals("白衬衫配什么裤子？", ((AskDapeiList.QList) questions.getItemAtPosition(1)).title);
		// Page 0 of my list holds the one question just asked.
		assertEquals(1, rows(myList(list, 0)));

		// Stores another account's token and name. The answer and comment that follow are posted
		// as 阿杰, who is not the asker.
		BaseApplication.getInstance().myDaldaVo.storeAccessToken("token-ajie", "阿杰", "", "2");
		questions.performItemClick(null, 1, 0);
		DapeiCommunityAnswerActivity detail = (DapeiCommunityAnswerActivity) next(list);
		ListView answers = (ListView) detail.findViewById(R.id.community_list);
		assertEquals(0, rows(answers));
		DapeiCommunityReqActivity req = (DapeiCommunityReqActivity) tap(detail, R.id.common_send_req);
		((EditText) req.findViewById(R.id.ask_edit)).setText("配阔腿牛仔裤");
		showKeyboard(req);
		// 用拼图回答：画布完成后，画好的图片回到第一格；再拍一张放进第二格
		req.findViewById(R.id.wenwen_req_dapei).performClick();
		// The collage screen was started for a result. Here it is started from that intent so its
		// save can be driven.
		Activity studio = AppRunner.start(shadowOf(req).getNextStartedActivityForResult().intent);
		settle();
		assertEquals(View.GONE, studio.findViewById(R.id.matrix_save_draft).getVisibility());
		tap(studio, R.id.matrix_right_save_button);
		// the picture goes back through the binder: it must stay well under its 512 KB for one-way calls
		Intent answer = shadowOf(studio).getResultIntent().getParcelableExtra("intent");
		// `getByteCount` is width × height × 4 for `ARGB_8888`. A 360×360 image is 518400 bytes,
		// over the 512000-byte bound.
		assertTrue(((Bitmap) answer.getParcelableExtra("data")).getByteCount() < 500 * 1024);
		returnTo(req, studio);
		// The collage fills cell 0, and the photo goes into cell 1. The saved response therefore
		// carries two photos.
		takePhoto(req, ((ViewGroup) req.findViewById(R.id.insert_grid)).getChildAt(1), "/faceImage.jpg");
		tap(req, R.id.sjb_right_corner);
		returnTo(detail, req);
		assertEquals(2, last("dapei_responses").getAsJsonArray("photos").size());
		assertEquals(1, rows(answers));
		assertEquals("配阔腿牛仔裤", ((TextView) row(answers, R.id.answer_aq)).getText().toString());
		assertEquals(View.VISIBLE, row(answers, R.id.answer_image_linear).getVisibility());

		row(answers, R.id.answer_comment).performClick();
		Activity comment = next(detail);
		((EditText) comment.findViewById(R.id.comment_bar_edit)).setText("好看");
		tap(comment, R.id.comment_bar_sendbutton);
		comment.findViewById(R.id.sjb_left_corner).performClick();
		returnTo(detail, comment);
		// The comment shows on the answer row as the commenter's name, a colon, then the text.
		assertEquals("阿杰:好看", ((TextView) row(answers, R.id.answer_answer_communt)).getText().toString());

		// After the account switch, page 1 lists answers. It shows two rows, the first being the
		// answer just posted.
		ListView mine = myList(list, 1);
		assertEquals(2, rows(mine));
		assertEquals("配阔腿牛仔裤", ((TextView) row(mine, R.id.answer_aq)).getText().toString());
	}

	/** A signed-out report of an answer, which the server refuses: not shown as reported. */
	@Test
	public void refusedReportStaysUnreported() throws Exception {
		ListView answers = firstQuestionsAnswers();
		assertEquals("举报", ((TextView) row(answers, R.id.community_report)).getText().toString());
		row(answers, R.id.community_report).performClick();
		// The report needs the confirm dialog's positive button; without it nothing is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		settle();
		assertEquals("举报失败，请重试", toast());
		assertEquals("举报", ((TextView) row(answers, R.id.community_report)).getText().toString());
		assertTrue(server.getStore().table("user_activities").isEmpty());
	}

	/** A like of an answer with the network down: taken back, not shown as liked. */
	@Test
	public void likeThatNeverReachedTheServerIsTakenBack() throws Exception {
		signIn();
		ListView answers = firstQuestionsAnswers();
		assertEquals(View.GONE, row(answers, R.id.answer_like_count).getVisibility());
		// The server is stopped before the tap, so the like request cannot connect. The count
		// stays hidden, and the item's `like_id` is back at `"0"`.
		server.stop();
		row(answers, R.id.answer_like_img).performClick();
		settle();
		assertEquals(View.GONE, row(answers, R.id.answer_like_count).getVisibility());
		assertEquals("0", ((AnswerDapeiList.AList) answers.getItemAtPosition(answers.getHeaderViewsCount())).like_id);
	}

	/** The answers of the first question, opened from the main screen's ask button. */
	private ListView firstQuestionsAnswers() throws Exception {
		// Opens the list with the same polling as the ask test, opens the question at position 1,
		// and returns the answer list of the screen that started.
		DapeiCommunityActivity list = (DapeiCommunityActivity) tap(mainScreen(), R.id.header_right_create);
		ListView questions = (ListView) list.findViewById(R.id.community_list);
		for (int i = 0; i < 5 && questions.getAdapter() == null; i++) {
			settle();
		}
		questions.performItemClick(null, 1, 0);
		return (ListView) next(list).findViewById(R.id.community_list);
	}

	/** The questions page with its tags, opened as the discover page's 搭配问问 button opens it. */
	@Test
	public void aTagListsItsQuestions() throws Exception {
		mainScreen();
		// Starts `UserFragmentActivity` with `TOACTION` set to `DAPEIWENWEN`, the extra that opens
		// the questions page.
		Activity wenwen = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), UserFragmentActivity.class)
				.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIWENWEN));
		settle();
		ListView questions = ((PullToRefreshListView) wenwen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(2, rows(questions));
		// The first tag is the first child of the first child of the hidden head view.
		TextView tag = (TextView) ((ViewGroup) ((ViewGroup) wenwen.findViewById(R.id.wenwen_head_hindview))
				.getChildAt(0)).getChildAt(0);
		assertEquals("通勤", tag.getText().toString());
		Activity tagged = tap(wenwen, tag);
		settle();
		ListView list = ((PullToRefreshListView) tagged.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Tag 通勤 lists exactly one question, the red-knit one.
		assertEquals(1, rows(list));
		assertEquals("这件红色针织衫怎么搭？", ((AskDapeiList.QList) list.getItemAtPosition(list.getHeaderViewsCount())).title);
	}

	/** The ask screen as the questions list opens it: a signed-out send opens sign-in, a text-only ask is posted. */
	@Test
	public void askScreenPostsTheQuestion() throws Exception {
		mainScreen();
		Activity ask = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), DapeiCommunityAskActivity.class));
		((EditText) ask.findViewById(R.id.ask_edit)).setText("小个子穿什么大衣？");
		// Signed out, the send button opens sign-in; the same screen then posts once signed in.
		assertEquals(LoginActivity.class, tap(ask, R.id.sjb_right_corner).getClass());
		signIn();
		tap(ask, R.id.sjb_right_corner);
		// A successful text-only ask finishes with `RESULT_OK` and adds a row holding the title.
		assertTrue(ask.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
		assertEquals("小个子穿什么大衣？", last("ask_for_dapeis").get("title").getAsString());
	}

	/** My questions (page 0) or my answers (page 1), opened from the list's corner button. */
	private ListView myList(Activity list, int page) throws Exception {
		// The fragment at index `page` in the fragment manager is taken as the pager's page of
		// that number. This relies on both sharing one order.
		ReqAndAnsFragmentActivity mine = (ReqAndAnsFragmentActivity) tap(list, R.id.sjb_right_corner);
		((ViewPager) mine.findViewById(R.id.my_indent_vp)).setCurrentItem(page);
		settle();
		View shown = mine.getSupportFragmentManager().getFragments().get(page).getView();
		return (ListView) shown.findViewById(R.id.common_listview);
	}

	private JsonObject last(String table) {
		// The last row is the most recent insert. An empty table throws
		// `IndexOutOfBoundsException`.
		List<JsonObject> rows = server.getStore().table(table);
		return rows.get(rows.size() - 1);
	}

	private void takePhoto(Activity activity, View cell, String path) throws Exception {
		// Tapping a cell's poster opens the picker dialog, and its first choice starts the camera.
		// The intent the activity started is then answered with `RESULT_OK` and no data, so the
		// screen must read the file itself.
		cell.findViewById(R.id.list_item_dapei_poster).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mmalert_list);
		choices.performItemClick(null, 0, 0);
		// A 60×80 image in a single colour is enough for the upload. It must be written before the
		// result is delivered.
		Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), path));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(nextIntent(activity),
				Activity.RESULT_OK, null);
		settle();
	}

	/** Lays the window out taller than its visible frame, as a soft keyboard shows to the screen. */
	private void showKeyboard(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Laying the decor view out at twice its height, then firing the global layout listeners,
		// makes the root taller than the visible frame, as when a keyboard shows.
		decor.layout(0, 0, decor.getWidth(), decor.getHeight() * 2);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		settle();
	}

	/** Hands the finished activity's result back to the one that started it. */
	private void returnTo(Activity caller, Activity callee) throws Exception {
		// The callee must already be finishing. Its original intent, result code and data are then
		// delivered to the caller, which receives the result under the request that started the
		// callee.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		settle();
	}

	/** The view of the given id in the list's first row, drawn as the list draws it. */
	private static View row(ListView list, int id) {
		// Builds a fresh view for the first data position, after any headers. The view reflects
		// the adapter's current data, not a child already on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(id);
	}

	private static String toast() {
		// Reads the text view inside the latest toast's custom layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static int rows(ListView list) {
		// Counts data rows only, leaving out header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
