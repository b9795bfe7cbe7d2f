/*
 * Shows a route on a map from the position held by the application to a destination passed in the
 * launching Intent. onCreate reads the destination and city from the extras and makes sure the
 * application has a map manager. It then wires the three route buttons and binds one search
 * listener that draws whichever result arrives. A button click builds start and end nodes and
 * starts a driving, transit or walking search, and the matching callback replaces every map
 * overlay with the new route. SearchProcess starts location updates and reverse-geocodes the
 * current position, and its callback marks that point on the map.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;

public class ShopNavigationActivity extends BaseActivity {
	Button mBtnDrive = null;
	Button mBtnTransit = null;
	Button mBtnWalk = null;
	/**
	 * Starts at -2, becomes -1 after a driving or walking result and 0 after a transit result.
	 */
	int nodeIndex = -2;
	/**
	 * Route of the latest driving or walking result; SearchButtonProcess resets it to null before
	 * each new search.
	 */
	MKRoute route = null;
	TransitOverlay transitOverlay = null;
	RouteOverlay routeOverlay = null;
	boolean useDefaultIcon = false;
	int searchType = -1; // 0驾车、1公交、2步行
	MyLocationMapView mMapView = null;
	MKSearch mSearch = null;
	private BaseApplication mApplication;

	/**
	 * Read from the intent extras with a default of 0; weidu is the first and jingdu the second
	 * argument of the destination GeoPoint.
	 */
	int jingdu;
	int weidu;
	String city = null;
	private LocationClient mClient;
	private LoadingProcessDialog loading;
	/**
	 * The application's location client, fetched in SearchProcess and stopped in onDestroy.
	 */
	private LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
		// Each setup step has its own try block, so a failing step is logged and the later steps
		// still run.
		try {
			loading = new LoadingProcessDialog(this);
			// The dialog stays up until SearchProcess dismisses it.
			loading.show();
			try {
				city = getIntent().getStringExtra("city");
				jingdu = getIntent().getIntExtra("jingdu", 0);
				weidu = getIntent().getIntExtra("weidu", 0);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			
			try {
				mApplication = (BaseApplication) this.getApplication();
				// The map manager is created and initialised once and kept on the application, so
				// later activity instances reuse it; MKSearch.init below needs it.
				if (mApplication.mBMapManager == null) {
					mApplication.mBMapManager = new BMapManager(
							getApplicationContext());
					mApplication.mBMapManager
							.init(new BaseApplication.BaiduGeneralListener());
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			try {
				setContentView(R.layout.shop_navigation);
				ViewUtils.inject(this);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			try {
				// 地图初始化
				mMapView = (MyLocationMapView) findViewById(R.id.bmapView);

				mMapView.setBuiltInZoomControls(false);
				mMapView.getController().setZoom(14);
				mMapView.getController().enableClick(true);
				mBtnDrive = (Button) findViewById(R.id.drive);
				mBtnTransit = (Button) findViewById(R.id.transit);
				mBtnWalk = (Button) findViewById(R.id.walk);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						SearchButtonProcess(v);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}

			};
			try {
				mBtnDrive.setOnClickListener(clickListener);
				mBtnTransit.setOnClickListener(clickListener);
				mBtnWalk.setOnClickListener(clickListener);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			try {
				mSearch = new MKSearch();

				mSearch.init(mApplication.mBMapManager, new MKSearchListener() {

					@Override
					public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
						// Error code 4 returns with no toast, unlike every other nonzero code.
						if (error == 4) {
							return;
						}
						if (error != 0 || res == null) {
								showShortToast("抱歉，未找到结果");
							return;
						}
						
						searchType = 0;
							routeOverlay = new RouteOverlay(ShopNavigationActivity.this, mMapView);
							// Only the first route of the first plan is drawn.
							routeOverlay.setData(res.getPlan(0).getRoute(0));
							// Clearing all overlays removes any earlier route or the address
							// marker before the new route is added.
							mMapView.getOverlays().clear();
							mMapView.getOverlays().add(routeOverlay);
							mMapView.refresh();

						// Zooms to fit the route's span first, then centres on the start point.
						mMapView.getController().zoomToSpan(
								routeOverlay.getLatSpanE6(),
								routeOverlay.getLonSpanE6());
						mMapView.getController().animateTo(res.getStart().pt);
						route = res.getPlan(0).getRoute(0);
						nodeIndex = -1;
					}

					@Override
					public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
						if (error == 4) {
							return;
						}
						if (error != 0 || res == null) {
							showShortToast("抱歉，未找到结果");
							return;
						}

						searchType = 1;
						transitOverlay = new TransitOverlay(ShopNavigationActivity.this, mMapView);

						transitOverlay.setData(res.getPlan(0));
						mMapView.getOverlays().clear();
						mMapView.getOverlays().add(transitOverlay);
						mMapView.refresh();

						mMapView.getController().zoomToSpan(
								transitOverlay.getLatSpanE6(),
								transitOverlay.getLonSpanE6());
						mMapView.getController().animateTo(res.getStart().pt);
						
						// Transit results set no route, so route stays null after
						// SearchButtonProcess cleared it.
						nodeIndex = 0;
					}

					@Override
					public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
						if (error == 4) {
							return;
						}
						if (error != 0 || res == null) {
							showShortToast("抱歉，未找到结果");
							return;
						}

						searchType = 2;						
						routeOverlay = new RouteOverlay(ShopNavigationActivity.this, mMapView);
						routeOverlay.setData(res.getPlan(0).getRoute(0));
						mMapView.getOverlays().clear();
						mMapView.getOverlays().add(routeOverlay);
						mMapView.refresh();

						
						mMapView.getController().zoomToSpan(
								routeOverlay.getLatSpanE6(),
								routeOverlay.getLonSpanE6());
						mMapView.getController().animateTo(res.getStart().pt);
						route = res.getPlan(0).getRoute(0);
						nodeIndex = -1;

					}

					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {
						// A nonzero error shows its number in a toast and leaves the map
						// unchanged.
						if (error != 0) {
							showShortToast("错误号：" + error);
							return;
						}
						// 地图移动到该点
						mMapView.getController().animateTo(res.geoPt);

						// 生成ItemizedOverlay图层用来标注结果点
						ItemizedOverlay<OverlayItem> itemOverlay = new ItemizedOverlay<OverlayItem>(null, mMapView);
						OverlayItem item = new OverlayItem(res.geoPt, "", null);
						// 生成自定义图标
						Drawable mark = getResources().getDrawable(R.drawable.icon_marka);
						// 为marker定义位置和边界
						mark.setBounds(0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight());
						item.setMarker(mark);
						// 添加一个标注
						itemOverlay.addItem(item);
						// The marker replaces every overlay, including any route already drawn.
						mMapView.getOverlays().clear();
						mMapView.getOverlays().add(itemOverlay);
						mMapView.refresh();

					}

					@Override
					public void onGetPoiResult(MKPoiResult res, int type, int error) {
					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {

					}

					@Override
					public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

					}

					@Override
					public void onGetPoiDetailSearchResult(int type, int iError) {

					}

					@Override
					public void onGetShareUrlResult(MKShareUrlResult result,
							int type, int error) {

					}

				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			try {
				// 定位
				View loca = findViewById(R.id.loca);
				// Runs once at start-up so the current address is looked up and the loading dialog
				// is closed; the loca view repeats it on each click.
				SearchProcess();
				loca.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SearchProcess();
					}
				});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 发起路线规划搜索
	 * 
	 * @param v
	 */
	private void SearchButtonProcess(View v) {
		// Clears the previous result's state so a failed search leaves no stale route behind.
		route = null;
		routeOverlay = null;
		transitOverlay = null;

		MKPlanNode stNode = new MKPlanNode();
		// Degrees are scaled by 1e6 and truncated to int, e.g. a latitude of 31.2304567 becomes
		// 31230456.
		stNode.pt = new GeoPoint(
				(int) (mApplication.getmLocation().getLatitude() * 1e6),
				(int) (mApplication.getmLocation().getLongitude() * 1e6));

		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = new GeoPoint(weidu, jingdu);

		// The clicked view is matched by identity; any other view starts no search, though the
		// fields above are still cleared.
		if (mBtnDrive.equals(v)) {
			mSearch.drivingSearch(city, stNode, city, enNode);
		} else if (mBtnTransit.equals(v)) {
			// The transit search takes the city once, while driving and walking take it for both
			// the start and the end.
			mSearch.transitSearch(city, stNode, enNode);
		} else if (mBtnWalk.equals(v)) {
			mSearch.walkingSearch(city, stNode, city, enNode);
		}
	}

	@Override
	protected void onDestroy() {
		// Each resource is released in its own try block, so one failure does not skip the others,
		// and super.onDestroy always runs afterwards.
		try {
			if (mMapView != null) {
				try {
					mMapView.destroy();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			if (mSearch != null) {
				try {
					mSearch.destory();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			}
			if (mLocClient != null) {
				mLocClient.stop();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		try {
			// Sets the closing animation pair after finish, mirroring the opening pair set in
			// onCreate.
			finish();
			overridePendingTransition(R.anim.activity_close_enter,
					R.anim.activity_close_exit);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		super.onBackPressed();
	}

	@Override
	protected boolean isSlideIn() {
		// Returns false for the base class's slide-in check; this screen sets its own transitions
		// with overridePendingTransition.
		return false;
	}

	@SuppressLint("NewApi")
	private void SearchProcess() {

		mLocClient = mApplication.getLocationClient();

		// The client is started before its options are set; a location request is only sent once
		// isStarted reports true.
		mLocClient.start();
		setLocationOptions();
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.requestLocation();

		if (loading != null) {

			loading.dismiss();
		}

		// 按当前位置反查地址
		GeoPoint ptCenter = new GeoPoint((int) (mApplication.getmLocation()
				.getLatitude() * 1e6), (int) (mApplication.getmLocation()
				.getLongitude() * 1e6));
		// The result arrives in onGetAddrResult, which places a marker at the returned point.
		mSearch.reverseGeocode(ptCenter);
	}

	/**
	 * 设置定位参数
	 */
	private void setLocationOptions() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 百度经纬度坐标
			// 10000 ms gives one location update every 10 seconds.
			option.setScanSpan(10000);// 定位请求间隔（毫秒）
			// Each location request gives up after 3000 ms.
			option.setTimeOut(3000);
			mLocClient.setLocOption(option);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}
}
