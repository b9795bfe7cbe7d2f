/*
 * Covers the nearby shops and offers screens opened from the third main tab, a shop's page, and
 * the route screen with its map overlays. Distances and order come from the position held by the
 * application's location listener, which one test feeds a failed fix to show the last good one is
 * kept. Several tests change the test server's store before opening a screen, so the list loads
 * the changed data; another stops the server so the next page fails. Popups are found through the
 * application shadow's latest popup window.
 */
package com.daldavo.client.android.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.daldavo.client.android.AppRunner;
import com.daldavo.client.android.AppTestCase;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.NearbyBoutiquesActivity;
import com.daldavo.client.android.activity.NearbyInformationActivity;
import com.daldavo.client.android.activity.ShopNavigationActivity;
import com.daldavo.client.android.userself.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Shops and offers nearby, a shop's page, the route to a shop. */
public class NearbyTest extends AppTestCase {

	private Activity nearbyShops(Activity main) throws Exception {
		tap(main, R.id.main_tab3);
		return tap(main, R.id.nearby_boutiques_rl);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the streets of the listed shops in list order, separated by single spaces.
	 */
	private static String shops(Activity nearby) {
		ListView list = nearby.findViewById(R.id.nearby_boutiques_listview);
		StringBuilder streets = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) { // 末行为底栏
			// getView is called with no recycled view, so rows beyond the screen are built and
			// read too.
			streets.append(text(list.getAdapter().getView(i, null, list), R.id.list_item_store_tv1)).append(' ');
		}
		return streets.toString().trim();
	}

	@Test
	public void shopsByDistanceOpenTheShopAndItsRoute() throws Exception {
		Activity nearby = nearbyShops(mainScreen());
		ListView list = nearby.findViewById(R.id.nearby_boutiques_listview);
		// Shops are listed nearest first, the first two at 696m and 825m.
		assertEquals("淮海中路 南京东路 南京西路 中山东一路 衡山路 三里屯路", shops(nearby));
		assertEquals("696m", text(list.getChildAt(0), R.id.list_item_store_tv4));
		assertEquals("825m", text(list.getChildAt(1), R.id.list_item_store_tv4));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity shop = next(nearby);
		assertEquals("街角 淮海中路店", text(shop.getWindow().getDecorView(), R.id.shop_detail_address1));
		assertEquals("上海市黄浦区淮海中路222号", text(shop.getWindow().getDecorView(), R.id.shop_detail_address2));
		// The shop's marker is the first overlay on its map.
		assertTrue(((MapView) shop.findViewById(R.id.shop_detail_bmapView)).getOverlays().get(0) instanceof ItemizedOverlay);

		Activity route = tap(shop, R.id.store_routenavigation);
		// Choosing walking draws the route as the map's first overlay.
		tap(route, R.id.walk);
		RouteOverlay line = (RouteOverlay) ((MapView) route.findViewById(R.id.bmapView)).getOverlays().get(0);
		// 从定位点 (31.2304, 121.4737) 到门店 (31.225, 121.47)
		assertEquals(5400, line.getLatSpanE6(), 2);
		assertEquals(3700, line.getLonSpanE6(), 2);
	}

	@Test
	public void aShopWithNoPositionOpensButHasNoRoute() throws Exception {
		// With weidu emptied the shop has no position before the list loads.
		server.getStore().first("shops", "name", "街角 淮海中路店").addProperty("weidu", "");
		Activity nearby = nearbyShops(mainScreen());
		((ListView) nearby.findViewById(R.id.nearby_boutiques_listview)).performItemClick(null, 5, 0); // 没有位置的排在最后
		Activity shop = next(nearby);
		assertEquals("街角 淮海中路店", text(shop.getWindow().getDecorView(), R.id.shop_detail_address1));
		// Without a position the route button starts nothing, so tap gives null.
		assertNull(tap(shop, R.id.store_routenavigation));
	}

	@Test
	public void aFailedLocationFixKeepsTheLastGoodOneForShopDistances() throws Exception {
		Activity main = mainScreen();
		tap(main, R.id.main_tab3);
		((BaseApplication) RuntimeEnvironment.getApplication()).mBaiduLocationListener.onReceiveLocation(
				new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null, null, null, 62)); // 定位失败
		// The nearest shop still reads 696m, the distance from the earlier good fix, so the failed
		// one was not used.
		Activity nearby = tap(main, R.id.nearby_boutiques_rl);
		ListView list = nearby.findViewById(R.id.nearby_boutiques_listview);
		assertEquals("696m", text(list.getChildAt(0), R.id.list_item_store_tv4));
	}

	@Test
	public void aCityOrADistrictChangesTheList() throws Exception {
		Activity nearby = nearbyShops(mainScreen());
		View pop = locatePopup(nearby);
		ListView cities = pop.findViewById(R.id.popupwindow_location_radio_city_list);
		cities.performItemClick(null, 1, 0); // 北京
		settle();
		// Only one shop lies in the second city.
		assertEquals("三里屯路", shops(nearby));

		cities.performItemClick(null, 0, 0); // 上海
		settle();
		// The popup is opened again after the city change; its street button switches it to the
		// district lists, still read through the first popup's view.
		locatePopup(nearby).findViewById(R.id.popupwindow_location_radio_street_btn).performClick();
		settle();
		ListView districts = pop.findViewById(R.id.popupwindow_location_radio_street_list1);
		assertEquals(4, districts.getAdapter().getCount()); // 热门街区 与三个区
		districts.performItemClick(null, 3, 0); // 徐汇区
		settle();
		((ListView) pop.findViewById(R.id.popupwindow_location_radio_street_list2)).performItemClick(null, 0, 0); // 全部
		settle();
		// The header takes the district's name, and the list narrows to that district's one shop.
		assertEquals("徐汇区", text(nearby.getWindow().getDecorView(), R.id.header_center_locatecity));
		assertEquals("衡山路", shops(nearby));
	}

	private View locatePopup(Activity nearby) throws Exception {
		tap(nearby, R.id.sjb_right_corner_locate);
		// Returns the content of the latest popup the app has shown, expected to be the one just
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void offersNearbyByDistance() throws Exception {
		Activity main = mainScreen();
		tap(main, R.id.main_tab3);
		Activity offers = tap(main, R.id.nearby_information_rl);
		ListView list = offers.findViewById(R.id.nearby_information_listview);
		assertEquals(4 + 1, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		// The first offer belongs to the nearest shop and shows the same 696m as the shop list.
		assertEquals("街角 淮海中路店", text(first, R.id.nearbyinfo_li_title));
		assertEquals("街角周年庆 全场八折", text(first, R.id.nearbyinfo_listitem_title));
		assertEquals("696m", text(first, R.id.nearbyinfo_listitem_distance));
		assertEquals("825m", text(list.getChildAt(1), R.id.nearbyinfo_listitem_distance));
	}

	@Test
	public void followingAShopNeedsSignInThenFollowsItsBrand() throws Exception {
		Activity nearby = nearbyShops(mainScreen());
		ListView list = nearby.findViewById(R.id.nearby_boutiques_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity shop = next(nearby);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_like_view).getVisibility());
		// Signed out, following the shop starts the login screen.
		assertTrue(tap(shop, R.id.shop_like_view) instanceof LoginActivity);

		signIn();
		tap(shop, R.id.shop_like_view);
		assertEquals("1人已关注", text(shop.getWindow().getDecorView(), R.id.store_detail_likecount));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_unlike_view).getVisibility());
		// Following a shop stores one like of type Brand with target 2, not a like on the shop
		// itself.
		assertEquals(1, server.getStore().where("likes", "target_id", "2").stream()
				.filter(l -> l.get("target_type").getAsString().equals("Brand")).count());
	}

	@Test
	public void aNextPageThatFailsEndsTheFooterOfShopsAndOffers() throws Exception {
		// five more shops and seven more offers make a second page of each; with the network down it fails
		addCopies("shops", server.getStore().find("shops", "101"), 5);
		addCopies("discounts", server.getStore().find("discounts", "1"), 7);
		Activity main = mainScreen();
		NearbyBoutiquesActivity shops = (NearbyBoutiquesActivity) nearbyShops(main);
		NearbyInformationActivity offers = (NearbyInformationActivity) tap(main, R.id.nearby_information_rl);
		ListView shopList = shops.findViewById(R.id.nearby_boutiques_listview);
		ListView offerList = offers.findViewById(R.id.nearby_information_listview);
		// Six shops plus five copies make 11, and four offers plus seven copies make 11, so each
		// first page shows 10 rows plus the footer and leaves one row for a second page.
		assertEquals(10 + 1, shopList.getAdapter().getCount());
		assertEquals(10 + 1, offerList.getAdapter().getCount());

		server.stop();
		// The same scroll-to-end calls as ItemsTest.scrollToEnd, here on platform list listeners.
		shops.onScroll(shopList, 0, shopList.getCount(), shopList.getCount());
		shops.onScrollStateChanged(shopList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		offers.onScroll(offerList, 0, offerList.getCount(), offerList.getCount());
		offers.onScrollStateChanged(offerList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		// The failed next page sets each footer to its no-more text.
		assertEquals("没有更多了", text(shops.getWindow().getDecorView(), R.id.listview_footer_text));
		assertEquals("没有更多了", text(offers.getWindow().getDecorView(), R.id.listview_footer_text));
	}

	/** MyLocationMapView: the route screen's map keeps "my position" above the route it shows. */
	@Test
	public void routeMapKeepsMyPositionOnTop() throws Exception {
		mainScreen();
		Activity route = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ShopNavigationActivity.class)
				.putExtra("city", "上海市黄浦区南京东路300号").putExtra("weidu", 31235500).putExtra("jingdu", 121480000));
		settle();
		List<Overlay> overlays = ((MapView) route.findViewById(R.id.bmapView)).getOverlays();
		assertEquals(2, overlays.size()); // 反查地址的标注，我的位置在上
		tap(route, R.id.drive);
		assertEquals(2, overlays.size());
		// After driving is chosen the route comes first and the position overlay stays last, above
		// it.
		assertTrue(overlays.get(0) instanceof RouteOverlay);
		assertTrue(overlays.get(1) instanceof ItemizedOverlay);
	}
}
