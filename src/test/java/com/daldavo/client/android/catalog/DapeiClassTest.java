/*
 * Drives the class screen under Robolectric and checks what it shows against the store of the
 * `server` field. It covers the lessons list, the pages for the first two sub-categories and the
 * first page's colour filter, a lesson's web page and its share, paging of a tab and of the
 * lessons list, and the more-sub-categories screen. Every route into the screen goes through
 * `classScreen`. Expected counts are read from the store, so the checks follow the seeded data.
 */
package com.daldavo.client.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.fragment.DapeiClassVPFragment;
import com.daldavo.client.android.fragment.Tabbar3Fragment;
import com.daldavo.client.android.fragmentactivity.DapeiFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The outfit class, its lessons, more sub categories, a class page and a lesson's page. */
public class DapeiClassTest extends AppTestCase {

	/**
	 * Switches the main screen to tab 3 and taps the class entry inside `Tabbar3Fragment`'s view.
	 * The result is the activity that `tap` reports as started.
	 */
	private Activity classScreen() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab3);
		return tap(main, CategoryThemeTest.page(main, Tabbar3Fragment.class).getView().findViewById(R.id.dapei_class));
	}

	@Test
	public void classListsLessonsAndOpensAClassPageAndALesson() throws Exception {
		Activity lessons = classScreen();
		ListView list = (ListView) lessons.findViewById(R.id.dapei_class_listview);
		// The expected count is the whole `class_posts` table, so every seeded post must come back
		// in the first load.
		assertEquals(server.getStore().table("class_posts").size(), CategoryThemeTest.rows(list));

		// 第一个分类“风格”的第一个子类“通勤”：每个标签一页，页上是带这个标签的搭配和它们的颜色
		AdapterView<?> subs = (AdapterView<?>) lessons.findViewById(R.id.dapei_class_gridview);
		// The first tile of the sub-category grid opens the 通勤 pages. The `settle` that follows
		// lets the pager's first tab load its outfits before the title and list are read.
		FragmentActivity pages = (FragmentActivity) tap(lessons, subs.getChildAt(0).findViewById(R.id.list_item_dapei_poster));
		settle();
		assertEquals("通勤", ((TextView) pages.findViewById(R.id.header_title_text)).getText());
		ListView outfits = (ListView) pages.findViewById(R.id.class_listView);
		assertEquals(CategoryThemeTest.tagged(server.getStore(), "通勤"), CategoryThemeTest.rows(outfits));
		assertEquals("风格 · 通勤", ((TextView) pages.findViewById(R.id.dapei_class_pagehead_desc)).getText());
		GridView colors = (GridView) pages.findViewById(R.id.class_head_gridView);
		int colorCount = colors.getAdapter().getCount();
		colors.performItemClick(colors.getChildAt(0), 0, 0);
		settle();
		// The filter colour is taken from outfit 1007, so that outfit's colour must be the one on
		// the first colour tile.
		String color = server.getStore().find("dapeis", "1007").get("color").getAsString();
		int inColor = 0;
		for (JsonObject d : server.getStore().table("dapeis")) {
			// The filter narrows on both colour and tag. The tag test is a substring check on the
			// JSON text of the `tags` array.
			inColor += d.get("color").getAsString().equals(color) && d.get("tags").toString().contains("通勤") ? 1 : 0;
		}
		assertEquals(inColor, CategoryThemeTest.rows(outfits));
		// 再点同一颜色取消筛选
		colors.performItemClick(colors.getChildAt(0), 0, 0);
		settle();
		assertEquals(CategoryThemeTest.tagged(server.getStore(), "通勤"), CategoryThemeTest.rows(outfits));
		assertEquals(colorCount, colors.getAdapter().getCount());

		// 第二个子类“街头”：页上是它自己的搭配
		pages = (FragmentActivity) tap(lessons, subs.getChildAt(1).findViewById(R.id.list_item_dapei_poster));
		assertEquals("街头", ((TextView) pages.findViewById(R.id.header_title_text)).getText());
		assertEquals(CategoryThemeTest.tagged(server.getStore(), "街头"),
				CategoryThemeTest.rows((ListView) pages.findViewById(R.id.class_listView)));

		// 课堂文章：在网页里打开服务器给的地址，分享这个地址
		View lesson = list.getChildAt(1).findViewById(R.id.class_down_image);
		Activity news = tap(lessons, lesson);
		JsonObject newest = server.getStore().find("class_posts", "3");
		assertEquals(newest.get("title").getAsString(), ((TextView) news.findViewById(R.id.header_title_text)).getText());
		WebView web = (WebView) news.findViewById(R.id.sjb_webview);
		// No one is signed in here, so the address carries `?token=null`. The share further down
		// gets the bare link.
		assertEquals(newest.get("link_url").getAsString() + "?token=null", shadowOf(web).getLastLoadedUrl());
		// Progress of 100 marks the page as loaded before the share button is pressed.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		news.findViewById(R.id.sjb_right_button).performClick();
		Intent share = nextIntent(news);
		assertEquals(newest.get("link_url").getAsString(), share.getStringExtra("SHAREURL"));
	}

	/** A class page's tab shown again after a next page loads from its first page. */
	@Test
	public void aTabShownAgainLoadsFromItsFirstPage() throws Exception {
		// Ten copies of outfit 1001 push the 通勤 tab past one page, so a scroll to the end has a
		// next page to fetch.
		addCopies("dapeis", server.getStore().find("dapeis", "1001"), 10);
		// Starts the pages activity directly, with the extras the class screen passes: three tab
		// ids and titles, the sub id and the header title.
		FragmentActivity pages = (FragmentActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(),
				DapeiFragmentActivity.class).putExtra("item_id", new String[] { "1", "2", "3" })
				.putExtra("page_title", new String[] { "通勤", "街头", "复古" }).putExtra("sub_id", "1").putExtra("title", "风格"));
		settle();
		DapeiClassVPFragment tab = (DapeiClassVPFragment) CategoryThemeTest.page(pages, DapeiClassVPFragment.class);
		ListView list = (ListView) tab.getView().findViewById(R.id.class_listView);
		// A scroll report with every row visible, then scroll state 0 (idle), asks the tab for its
		// next page. After `settle` the list holds every 通勤 outfit.
		tab.onScroll(list, 0, list.getCount(), list.getCount());
		tab.onScrollStateChanged(list, 0);
		settle();
		assertEquals(CategoryThemeTest.tagged(server.getStore(), "通勤"), CategoryThemeTest.rows(list));

		// 划到两个外再点回来：从第 1 页重新取
		ViewGroup tabs = (ViewGroup) ((ViewGroup) pages.findViewById(R.id.deploytheme_indicator)).getChildAt(0);
		tap(pages, tabs.getChildAt(1));
		tap(pages, tabs.getChildAt(2));
		tap(pages, tabs.getChildAt(0));
		assertEquals(10, CategoryThemeTest.rows((ListView) tab.getView().findViewById(R.id.class_listView)));
	}

	@Test
	public void moreLessonsPageOnAndMoreSubCategoriesOpenTheirScreen() throws Exception {
		// Four copies of post 1 are added to the lessons. The list then shows 5 rows at first and
		// 7 once the `ScrollView` reaches its bottom and the next page loads.
		for (int i = 0; i < 4; i++) {
			server.getStore().insert("class_posts", server.getStore().find("class_posts", "1").deepCopy());
		}
		// Five extra tags under the 风格 category, with the id removed so the store assigns one. The
		// more screen then lists 10 sub-categories.
		for (int i = 0; i < 5; i++) {
			JsonObject tag = server.getStore().find("dapei_tags", "1").deepCopy();
			tag.remove("id");
			tag.addProperty("name", "风格" + i);
			server.getStore().insert("dapei_tags", tag);
		}
		Activity lessons = classScreen();
		ListView list = (ListView) lessons.findViewById(R.id.dapei_class_listview);
		assertEquals(5, CategoryThemeTest.rows(list));
		ScrollView scroll = (ScrollView) lessons.findViewById(R.id.conflictscroll);
		scroll.scrollTo(0, 100000);
		settle();
		assertEquals(7, CategoryThemeTest.rows(list));

		// With the extra tags, the more arrow is visible, and tapping `dapei_class_view` opens the
		// more screen titled 风格.
		assertEquals(View.VISIBLE, lessons.findViewById(R.id.class_right).getVisibility());
		Activity more = tap(lessons, R.id.dapei_class_view);
		assertEquals("风格", ((TextView) more.findViewById(R.id.header_title_text)).getText());
		assertEquals(10, ((AdapterView<?>) more.findViewById(R.id.dapei_more_gridview)).getCount());
	}
}
