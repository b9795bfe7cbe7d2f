/*
 * Checks the web screens opened from the promotion banners, the game hall, a fashion-circles photo
 * post and the medals help. For each, it checks the address the `WebView` loads and, where there
 * is a share button, the URL and title handed to the share intent. `fetch` reads the loaded
 * address from the server. `pageLoaded` plays the page's part: it passes the page's share JSON to
 * the script object, then reports 100% progress. Share checks come after that call.
 */
package com.daldavo.client.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.MovableWebViewActivity;
import com.daldavo.client.android.fragment.Tabbar1Fragment;
import com.daldavo.client.android.fragment.Tabbar3Fragment;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.userself.LoginActivity;

import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Promotion and game web pages open their address, served by the stand-in. */
public class WebPagesTest extends AppTestCase {

	/** The page as the WebView would get it from the stand-in (an address with no path asks for "/"). */
	static String fetch(String url) throws Exception {
		URL page = new URL(url);
		InputStream in = new URL(page, page.getPath().isEmpty() ? "/?" + page.getQuery() : page.getFile()).openStream();
		try {
			// The `\A` delimiter makes the whole stream a single token, so `next` returns the full
			// body. On an empty body it throws `NoSuchElementException`.
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Loads the page into the screen as a host would: the page's share info handed to its script object, then 100%. */
	static void pageLoaded(Activity screen, String jsObject) throws Exception {
		WebView web = (WebView) screen.findViewById(R.id.sjb_webview);
		String html = fetch(shadowOf(web).getLastLoadedUrl());
		// The share JSON is the text between `JSON.stringify(`, whose 15 characters are skipped,
		// and `);}</script>`. A page missing either marker makes `indexOf` return -1 and
		// `substring` fail.
		String share = html.substring(html.indexOf("JSON.stringify(") + 15, html.indexOf(");}</script>"));
		Object js = shadowOf(web).getJavascriptInterface(jsObject);
		// `showSource` is found by reflection on the registered object's own class.
		// `setAccessible` lets it be called whatever its access.
		Method show = js.getClass().getDeclaredMethod("showSource", String.class);
		show.setAccessible(true);
		show.invoke(js, share);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
	}

	/**
	 * Clicks each banner page in turn and returns the first started intent that is not the theme
	 * screen. It returns null if none is found, and callers dereference the result directly.
	 */
	private Intent bannerTap(SjbMainFragmentActivity main) throws Exception {
		ViewPager banners = (ViewPager) CategoryThemeTest.page(main, Tabbar1Fragment.class).getView()
				.findViewById(R.id.item_themes_pager);
		for (int i = 0; i < banners.getChildCount(); i++) {
			banners.getChildAt(i).performClick();
			Intent started = nextIntent(main);
			if (started != null && !started.getComponent().getClassName().endsWith("DeployThemeVPFragmentActivity")) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void promotionOpensItsPageForASignedInUserWithShare() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		// Signed out, the promotion banner leads to sign-in instead of the web page.
		assertEquals(LoginActivity.class.getName(), bannerTap(main).getComponent().getClassName());

		signIn();
		Intent promotion = bannerTap(main);
		assertEquals(MovableWebViewActivity.class.getName(), promotion.getComponent().getClassName());
		Activity page = com.daldavo.client.android.AppRunner.start(promotion);
		String click = server.getStore().find("dapei_banners", "2").get("click").getAsString();
		// A signed-in user's address gets `?token=` plus `TOKEN`. The share URL stays the banner's
		// bare `click` value.
		assertEquals(click + "?token=" + TOKEN, shadowOf((WebView) page.findViewById(R.id.sjb_webview)).getLastLoadedUrl());
		pageLoaded(page, "local_obj");
		page.findViewById(R.id.sjb_right_button).performClick();
		Intent share = nextIntent(page);
		assertEquals(click, share.getStringExtra("SHAREURL"));
		// The share title can only come from the JSON that `pageLoaded` passed to `local_obj`.
		assertEquals("晒搭配赢好礼", share.getStringExtra("SHARETITLE"));
	}

	@Test
	public void gameHallOpensAndSharesTheGame() throws Exception {
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab3);
		Activity game = tap(main, CategoryThemeTest.page(main, Tabbar3Fragment.class).getView()
				.findViewById(R.id.wanhui_game));
		String hall = fetch(shadowOf((WebView) game.findViewById(R.id.sjb_webview)).getLastLoadedUrl());
		assertTrue(hall.contains(server.getStore().find("games", "2").get("title").getAsString()));
		pageLoaded(game, "local_obj");
		game.findViewById(R.id.sjb_right_button).performClick();
		// The game's share URL comes from the hall page's share JSON, not from the address the
		// screen loaded.
		assertEquals("http://www.gamestudio.example", nextIntent(game).getStringExtra("SHAREURL"));
	}
	@Test
	public void aPhotoPostInTheFashionCirclesOpensItsTShowPage() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab3);
		Activity circles = tap(main, CategoryThemeTest.page(main, Tabbar3Fragment.class).getView()
				.findViewById(R.id.fashion_circles_rl));
		android.widget.ListView list = circles.findViewById(R.id.fashion_circles_listview);
		String tshowPage = com.daldavo.client.android.activity.TShowWebViewActivity.class.getName();
		Intent tshow = null;
		// Skips the first and last adapter positions, which `DiscoverTest` counts as header and
		// footer. The loop stops at the first row whose photo opens `TShowWebViewActivity`. If no
		// row does, `tshow` stays null and the next line fails.
		for (int i = 1; i < list.getAdapter().getCount() - 1 && tshow == null; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.fashioncircles_listitem_img).performClick();
			Intent started = nextIntent(circles);
			tshow = started != null && started.getComponent().getClassName().equals(tshowPage) ? started : null;
		}
		assertEquals("复古港风", tshow.getStringExtra("title"));
		Activity page = com.daldavo.client.android.AppRunner.start(tshow);
		String url = shadowOf((WebView) page.findViewById(R.id.sjb_webview)).getLastLoadedUrl();
		// The T-show page loads the intent's `web_url` with the signed-in token appended.
		assertEquals(tshow.getStringExtra("web_url") + "?token=" + TOKEN, url);
		assertTrue(fetch(url).contains("复古港风"));
	}
	@Test
	public void theMedalsHelpOpensInTheNoSharePage() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		tap(main, R.id.main_tab4);
		Activity medals = tap(main, R.id.sjb_tabbar_4_medal);
		Activity help = tap(medals, R.id.medaldesc);
		assertEquals(com.daldavo.client.android.activity.CommonNoShareWebViewActivity.class, help.getClass());
		String url = shadowOf((WebView) help.findViewById(R.id.sjb_webview)).getLastLoadedUrl();
		// The help page loads a fixed address with no token, in the no-share web screen.
		assertEquals("http://www.fashion-app.example/help/level", url);
		assertTrue(fetch(url).length() > 0);
	}
}
