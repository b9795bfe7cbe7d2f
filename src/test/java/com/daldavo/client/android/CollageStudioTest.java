package com.daldavo.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.PairsItems;
import com.daldavo.client.android.entity.Singleproduct;
import com.daldavo.client.android.items.ItemsTest;
import com.daldavo.client.android.studio.MatrixActivity;
import com.daldavo.client.android.studio.MatrixMineActivity;
import com.daldavo.client.android.studio.MatrixPairItemActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The collage studio from the outfit tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageStudioTest extends ResultFlowTestCase {

	@Test
	public void findFilterArrangeDraftTemplateAndPublish() throws Exception {
		signIn();
		Activity main = mainScreen();
		Activity matrix = tap(main, main.findViewById(R.id.tab1_dapei_create));
		assertTrue(matrix instanceof MatrixActivity);
		matrix.findViewById(R.id.matrix_right_save_button).performClick();
		assertEquals("画布上还没有单品", toast());
		// 按词找 "衫"，再按品牌、分类、颜色筛
		Activity search = tap(matrix, R.id.matrix_add_item);
		((EditText) search.findViewById(R.id.et_search_keyword)).setText("衫");
		Activity pair = tap(search, R.id.btnCancel);
		settle();
		assertEquals(2, found(pair).getAdapter().getCount());
		Activity filter = tapForResult(pair, R.id.matrix_creation2_right);
		assertEquals("[素白]", choose(filter, R.id.brand_button, "素白"));
		assertEquals("[上衣]", choose(filter, R.id.category_button, "上衣"));
		assertEquals("[#1f3a60, #ffffff]", choose(filter, R.id.color_button, "#ffffff"));
		back(pair, tapDone(filter, R.id.define_button));
		assertEquals("501", ((Singleproduct.Result.Items) found(pair).getAdapter().getItem(0)).getThing_id());
		assertEquals(1, found(pair).getAdapter().getCount());
		pickItem(pair, matrix);
		// 按分类再加一件：裤装
		search = tap(matrix, R.id.matrix_add_item);
		((ListView) search.findViewById(R.id.lv_choice_dialog)).performItemClick(null, 1, 1);
		pickItem(next(search), matrix);
		ViewGroup canvas = (ViewGroup) matrix.findViewById(R.id.matrix_canvas);
		assertEquals(2, canvas.getChildCount());
		// 拖动、两指放大、裁剪上面那件，存草稿
		View top = canvas.getChildAt(1);
		float x = top.getTranslationX() + top.getWidth() / 2f, y = top.getTranslationY() + top.getHeight() / 2f;
		float scale = top.getScaleX();
		gesture(canvas, MotionEvent.ACTION_DOWN, x, y);
		gesture(canvas, MotionEvent.ACTION_MOVE, x + 40, y);
		gesture(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 50, y);
		gesture(canvas, MotionEvent.ACTION_MOVE, x, y, x + 100, y);
		assertEquals(2 * scale, top.getScaleX(), 0.01);
		Activity crop = tapForResult(matrix, R.id.matrix_crop_item);
		((RadioButton) crop.findViewById(R.id.matrix_creation10_radiobtn2)).setChecked(true);
		back(matrix, tapDone(crop, R.id.matrix_right_save_button));
		tapDone(matrix, R.id.matrix_save_draft);
		assertEquals("已存为草稿", toast());
		JsonObject draft = server.getStore().where("sets", "state", "draft").get(1);
		JsonObject moved = draft.getAsJsonArray("items").get(1).getAsJsonObject();
		assertEquals("502", moved.get("thing_id").getAsString());
		assertEquals(0.54 + 40 / (float) canvas.getWidth(), moved.get("x").getAsDouble(), 0.01);
		assertEquals(4, moved.getAsJsonArray("mask_spec").size());
		// 私橱：打开模板替换画布，发布（没标题不发）
		Activity mine = tapForResult(matrix, R.id.matrix_mine_button);
		list(mine, 0).performItemClick(null, 0, 0);
		settle();
		back(matrix, mine);
		assertEquals(2, canvas.getChildCount());
		Activity publish = tapForResult(matrix, R.id.matrix_right_save_button);
		publish.findViewById(R.id.matrix_right_save_button).performClick();
		assertEquals("请填写搭配标题", toast());
		((EditText) publish.findViewById(R.id.publish_dapei_title)).setText("北欧周末");
		ListView groups = (ListView) publish.findViewById(R.id.listview);
		// tags chosen by a tap on their cell: 街头, and 复古 tapped again to take it back
		ViewGroup grid = (ViewGroup) groups.getChildAt(0).findViewById(R.id.publish_grid);
		grid.getChildAt(1).findViewById(R.id.tags_button).performClick();
		grid.getChildAt(2).findViewById(R.id.tags_button).performClick();
		grid.getChildAt(2).findViewById(R.id.tags_button).performClick();
		back(matrix, tapDone(publish, R.id.matrix_right_save_button));
		assertTrue(matrix.isFinishing());
		JsonObject set = server.getStore().first("sets", "title", "北欧周末");
		assertEquals("[{\"name\":\"街头\"}]", set.get("tags").toString());
		assertEquals("[\"505\",\"506\"]", thingIds(set));
		assertEquals("set", server.getStore().find("dapeis", set.get("dapei_id").getAsString()).get("type").getAsString());
		// 再进工作室：模板、草稿、已搭配各两套
		mine = tapForResult(tap(main, main.findViewById(R.id.tab1_dapei_create)), R.id.matrix_mine_button);
		for (int i = 0; i < 3; i++) {
			assertEquals(2, list(mine, i).getAdapter().getCount());
		}
		assertEquals(set.get("id").getAsString(), ((PairsItems) list(mine, 2).getAdapter().getItem(0)).getId());
	}

	/** Back on 私橱 with its lists loaded: the lists stay as they were and no loading dialog is left over them. */
	@Test
	public void mineComesBackWithoutALoadingDialog() throws Exception {
		signIn();
		ActivityController<MatrixMineActivity> controller = Robolectric.buildActivity(MatrixMineActivity.class).setup();
		Activity mine = controller.get();
		settle();
		assertEquals(2, list(mine, 0).getAdapter().getCount());
		controller.pause().stop().restart().start().resume();
		settle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof LoadingProcessDialog && dialog.isShowing());
		}
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 0 ? 2 : 1, list(mine, i).getAdapter().getCount());
		}
	}

	/** A draft deleted in 私橱's edit mode with no answer from the network stays listed. */
	@Test
	public void draftDeleteWithNoAnswerKeepsTheDraft() throws Exception {
		signIn();
		Activity main = mainScreen();
		Activity mine = tapForResult(tap(main, main.findViewById(R.id.tab1_dapei_create)), R.id.matrix_mine_button);
		assertEquals(1, list(mine, 1).getAdapter().getCount());
		mine.findViewById(R.id.matrix_mine_right).performClick();
		server.stop();
		// the delete request is held and run here, so that what it throws reaches the test
		List<Runnable> requests = heldRequests(() -> list(mine, 1).performItemClick(null, 0, 0));
		assertEquals(1, requests.size());
		requests.get(0).run();
		settle();
		assertEquals(1, list(mine, 1).getAdapter().getCount());
	}

	/** A like and an unlike of the tops with no answer from the network: the hearts show what the server has. */
	@Test
	public void aLikeOrUnlikeWithNoAnswerIsNotShown() throws Exception {
		signIn();
		JsonObject like = new JsonObject();
		like.addProperty("user_id", USER_ID);
		like.addProperty("target_type", "Matter");
		like.addProperty("target_id", server.getStore().first("items", "thing_id", "508").get("id").getAsString());
		server.getStore().insert("likes", like);
		Activity pair = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MatrixPairItemActivity.class)
				.putExtra("CATEGORY_ID", "1").putExtra("LABEL", "上衣"));
		settle();
		ViewGroup items = (ViewGroup) found(pair).getChildAt(0); // the list's item views, then its footer
		server.stop();
		// each heart tapped on its own, its request held until the heart has beaten, then run: no answer
		for (int i = 0; i < found(pair).getAdapter().getCount(); i++) {
			View heart = items.getChildAt(i).findViewById(R.id.item_grid_like_img);
			List<Runnable> requests = heldRequests(heart::performClick);
			settle();
			for (Runnable request : requests) {
				request.run();
			}
			settle();
			String thing = ((Singleproduct.Result.Items) found(pair).getAdapter().getItem(i)).getThing_id();
			assertEquals(thing, thing.equals("508") ? R.drawable.dapei_new_choose_like_selected
					: R.drawable.dapei_new_choose_like_unselected, shadowOf(heart.getBackground()).getCreatedFromResId());
		}
	}

	/** More than a page of finds: a keyword's, a colour filter's and, after its ✕, the unfiltered ones again page on in turn. */
	@Test
	public void eachListOfFindsPagesOnToItsEnd() throws Exception {
		addCopies("items", server.getStore().first("items", "thing_id", "509"), 50); // 珍珠项链, 饰品, #f0ebdc
		Activity pair = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MatrixPairItemActivity.class)
				.putExtra("REQUEST", "珍珠").putExtra("LABEL", "珍珠"));
		settle();
		assertEquals(50, scrollToEnd(pair));
		assertEquals(52, found(pair).getAdapter().getCount());

		pair = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MatrixPairItemActivity.class)
				.putExtra("CATEGORY_ID", "6").putExtra("LABEL", "饰品"));
		settle();
		scrollToEnd(pair);
		Activity filter = tapForResult(pair, R.id.matrix_creation2_right);
		choose(filter, R.id.color_button, "#f0ebdc");
		back(pair, tapDone(filter, R.id.define_button));
		settle();
		assertEquals(50, scrollToEnd(pair));
		assertEquals(Collections.nCopies(51, "509"), finds(pair));

		pair.findViewById(R.id.search_chahao1).performClick();
		settle();
		assertEquals(50, scrollToEnd(pair));
		assertEquals(58, found(pair).getAdapter().getCount());
	}

	/** Scrolls the finds to their end, as a finger that stops there does; returns how many there were before. */
	private int scrollToEnd(Activity pair) throws Exception {
		int shown = found(pair).getAdapter().getCount();
		ItemsTest.scrollToEnd((PLA_AbsListView.OnScrollListener) pair, (PLA_AbsListView) found(pair));
		settle();
		return shown;
	}

	/** The brand chooser as the filter opens it while browsing tops or a keyword's finds: those of the brand picked. */
	@Test
	public void brandChooserNarrowsTheTops() throws Exception {
		assertEquals("[505]", narrowTops(R.id.brand_button, "北欧森林", 5));
		// 按词 "珍珠" 找到的再按品牌筛：仍只是珍珠的，不是这个品牌的全部
		assertEquals("[507, 509]", narrow(new Intent(RuntimeEnvironment.getApplication(), MatrixPairItemActivity.class)
				.putExtra("REQUEST", "珍珠").putExtra("LABEL", "珍珠"), R.id.brand_button, "金匠", 1));
	}

	@Test
	public void categoryChooserSwitchesTheCategory() throws Exception {
		assertEquals("[503]", narrowTops(R.id.category_button, "裙装", 6));
	}

	@Test
	public void colorCardNarrowsTheTops() throws Exception {
		assertEquals("[501]", narrowTops(R.id.color_button, "#ffffff", 14));
	}

	/**
	 * Browses the tops (category 上衣) as the studio's category list opens them, picks the choice in
	 * the chooser that the filter's button opens (of the count given), and returns the things found.
	 */
	private String narrowTops(int button, String choice, int choices) throws Exception {
		return narrow(new Intent(RuntimeEnvironment.getApplication(), MatrixPairItemActivity.class)
				.putExtra("CATEGORY_ID", "1").putExtra("LABEL", "上衣"), button, choice, choices);
	}

	/** The things found on the pair-item screen that the intent opens, narrowed as narrowTops does. */
	private String narrow(Intent open, int button, String choice, int choices) throws Exception {
		Activity pair = AppRunner.start(open);
		settle();
		Activity filter = tapForResult(pair, R.id.matrix_creation2_right);
		assertEquals(choices, choose(filter, button, choice).split(",").length);
		back(pair, tapDone(filter, R.id.define_button));
		return finds(pair).toString();
	}

	/** The things found on the pair-item screen, sorted. */
	private static List<String> finds(Activity pair) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < found(pair).getAdapter().getCount(); i++) {
			ids.add(((Singleproduct.Result.Items) found(pair).getAdapter().getItem(i)).getThing_id());
		}
		Collections.sort(ids);
		return ids;
	}

	private static String thingIds(JsonObject set) {
		JsonArray ids = new JsonArray();
		for (JsonElement item : set.getAsJsonArray("items")) {
			ids.add(item.getAsJsonObject().get("thing_id"));
		}
		return ids.toString();
	}

	/** A touch on the canvas with one or two fingers at the given points. */
	private static void gesture(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The list of the studio's page (0 templates, 1 drafts, 2 published). */
	private static PLA_AdapterView<?> list(Activity mine, int page) {
		ViewPager pager = (ViewPager) mine.findViewById(R.id.matrix_mine_pager);
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
		return (PLA_AdapterView<?>) f.getView().findViewById(R.id.pinterest_list);
	}

	private static PLA_AdapterView<?> found(Activity pair) {
		return (PLA_AdapterView<?>) pair.findViewById(R.id.matrix_creation2_list);
	}

	/** Opens the filter's chooser, picks the choice with the label, returns all labels shown. */
	private String choose(Activity filter, int button, String label) throws Exception {
		Activity chooser = tapForResult(filter, button);
		AdapterView<?> grid = (AdapterView<?>) chooser.findViewById(R.id.filter_choice_grid);
		List<String> labels = new ArrayList<String>();
		int at = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			TextView text = (TextView) cell.findViewById(R.id.filter_choice_text);
			labels.add(text.getText().length() > 0 ? text.getText().toString() : (String) grid.getAdapter().getItem(i));
			at = labels.get(i).equals(label) ? i : at;
		}
		grid.performItemClick(null, at, at);
		back(filter, chooser);
		Collections.sort(labels);
		return labels.toString();
	}

	/** Taps the first item found: the canvas (singleTop) gets it as a new intent. */
	private void pickItem(Activity pair, Activity matrix) throws Exception {
		PLA_AdapterView<?> list = (PLA_AdapterView<?>) pair.findViewById(R.id.matrix_creation2_list);
		View item = list.getAdapter().getView(0, null, list);
		item.findViewById(R.id.image).performClick();
		Intent intent = shadowOf(pair).getNextStartedActivity();
		assertEquals(MatrixActivity.class.getName(), intent.getComponent().getClassName());
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(matrix, intent);
		settle();
	}
}
