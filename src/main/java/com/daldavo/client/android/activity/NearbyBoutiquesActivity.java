/*
 * Shows a paged list of shops near a location and lets the user narrow it by city, business
 * district, street or recommended street through a drop-down popup. initData and
 * onScrollStateChanged build a search URL from locateCode, cityId, page, coordinates and token and
 * run a ContentTask, which appends the rows to mShopadapter and closes the footer once the server
 * total is reached. refreshListViewData resets paging and installs a fresh adapter before
 * reloading, and ContentTask drops any response whose adapter has since been replaced. The inner
 * LocatePopwindow loads city, district, street and recommendation lists with its own tasks, and
 * its click handlers set locateCode and the matching field before calling refreshListViewData.
 * Tapping a shop opens the detail screen, and the like data it returns is written back into the
 * same row.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.AreaCity;
import com.daldavo.client.android.entity.Image;
import com.daldavo.client.android.entity.RecommendedStreets;
import com.daldavo.client.android.entity.SAreaCities;
import com.daldavo.client.android.entity.Storing;
import com.daldavo.client.android.gps.LocationUtils;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.UrlEncoder;
import com.daldavo.client.android.widget.LetterListView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 周边精品列表页
 * 
 */
public class NearbyBoutiquesActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Application object that holds the shared city name, city id, location result, location
	 * client and access token; the popup keeps its own reference to the same object.
	 */
	private BaseApplication myApplication;
	/**
	 * Read again from the application before each start, including right after initbaiduLoc, so it
	 * refers to whatever client the application holds at that moment.
	 */
	private LocationClient mLocClient;

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.sjb_right_corner_locate)
	private View mRightLocateBtn; 
	@ViewInject(R.id.nearby_boutiques_listview)
	private ListView nearbyBoutiquesListview;
	@ViewInject(R.id.more_search_no_result)
	private View searchNoResult;
	@ViewInject(R.id.header_center_locatecity)
	private TextView headerCenterLocatecity;

	/**
	 * Footer row of the list; set to state 2 while a further page loads and to state 0 once
	 * ContentTask decides no more pages remain.
	 */
	private ListViewFooterLinearLayout mFooterView;

	private LoadingProcessDialog loading;
	/**
	 * Current shop adapter; refreshListViewData replaces it, and ContentTask compares its captured
	 * adapter with this field to discard old responses.
	 */
	private NearbyBoutiquesAdapter mShopadapter;
	// 是否到了列表底部
	private boolean isLastRow = false;

	private float yLast;
	private float yCurrent;// 上下滑动监听
	/**
	 * Page number sent with the next request; reset to 1 on refresh and incremented before each
	 * further page is requested.
	 */
	private int page = 1; // 加载页数
	/**
	 * Rows received since the last refresh; compared with totalCount in ContentTask to stop
	 * paging.
	 */
	private int count = 0; // 当前总记录
	/**
	 * Total row count reported by the server for the current query, updated by each accepted
	 * ContentTask.
	 */
	private int totalCount; // 总记录数
	/**
	 * Overwritten from the application at each initData call, so the default only matters before
	 * the first request.
	 */
	private int cityId = 1;// 默认1是上海
	/**
	 * Selects the query form in initData and onScrollStateChanged: 0 searches the whole city, 1
	 * adds dp_id from dist, 2 adds the encoded street, 3 sends the encoded recommend value as the
	 * street parameter.
	 */
	private int locateCode = 0;
	/**
	 * Name of the district last tapped in the popup; shown in the header when the user chooses the
	 * whole district (locateCode 1).
	 */
	private String dp_name;
	/**
	 * Street name sent when locateCode is 2; set inside the street click runnable just before the
	 * refresh.
	 */
	private String street;
	/**
	 * Recommended street name sent when locateCode is 3.
	 */
	private String recommend;
	/**
	 * dp_id of the district last tapped, sent as dp_id when locateCode is 1.
	 */
	private String dist;
	private String token;// 用户令牌ID。如果已登录用户，则提交。
	/**
	 * Replaced from the application's location in initData before any URL is built.
	 */
	private double longitude = 121.27; // 经度
	private double latitude = 31.13;// 纬度

	// 启动定位尝试计数
	private int gpsError;

	/**
	 * Created with the activity, but its views and window exist only after findLocatPopWindow has
	 * run.
	 */
	private LocatePopwindow locatePopwindow = new LocatePopwindow();
	/**
	 * True while further pages may be requested; onScrollStateChanged loads only when it is set,
	 * and ContentTask clears it when the result set is exhausted.
	 */
	private boolean footerState; // 底部状态

	/**
	 * Row index of the shop last opened, read in onActivityResult to update that row.
	 */
	private int BoutiqueSelectedPosition = 0; // 用户选定的列表位置

	/**
	 * Sets up an empty adapter and footer, starts the location client and asks for a fix, then
	 * starts the first page request in both branches below; initData reads the location the
	 * application holds when it runs, right after requestLocation returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_boutiques);
		ViewUtils.inject(this);
		try {
			// 全局变量
			myApplication = (BaseApplication) this.getApplication();
			headerCenterLocatecity.setText(myApplication.getCity());

			// 在程序初始化的时候就先实例化这个控件
			mFooterView = new ListViewFooterLinearLayout(this);
			// 将其添加到listview中
			nearbyBoutiquesListview.addFooterView(mFooterView, null, false);

			// 加载进度条
			loading = new LoadingProcessDialog(this);
			// Set so that reaching the bottom after the first page can request page 2.
			footerState = true;

			ArrayList<Storing> items = new ArrayList<Storing>();
			mShopadapter = new NearbyBoutiquesAdapter(items);
			nearbyBoutiquesListview.setAdapter(mShopadapter);
			nearbyBoutiquesListview.setOnScrollListener(this);

			// 地图定位功能
			mLocClient = myApplication.getLocationClient();
			mLocClient.start();

			// If the request throws it is retried once, and only when the client reports it has
			// started; a second failure escapes to the outer catch and skips the listener setup
			// further down.
			try {
				mLocClient.requestLocation();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				if (mLocClient != null && mLocClient.isStarted()) {
					mLocClient.requestLocation();
				}
			}

			// 定位成功，直接开始数据请求
			if (myApplication.getmLocation().isLocationSuccess()) {
				try {
					initData();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				// 定位失败，二次定位尝试
				mLocClient = myApplication.getLocationClient();
				mLocClient.start();
				try {
					mLocClient.requestLocation(); // 发送一次定位请求
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					if (mLocClient != null && mLocClient.isStarted()) {
						mLocClient.requestLocation();
					}
				}
				// 开始数据请求
				try {
					initData();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}

			nearbyBoutiquesListview.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						yLast = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:

						yCurrent = event.getY();
						if (yCurrent < yLast - 25) {
							// up slide
						} else {
							// down slide
						}
						break;
					case MotionEvent.ACTION_UP:

						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					}
					// Returning false leaves the event unconsumed, so the list still scrolls and
					// delivers item clicks.
					return false;
				}
			});

			nearbyBoutiquesListview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// The position indexes the adapter directly; the footer sits after the
							// data rows and is not clickable, so it never reaches this handler.
							try {
								Intent intent = new Intent(
										NearbyBoutiquesActivity.this,
										ShopDetailActivity.class);
								Bundle bundle = new Bundle();
								Storing store = (Storing) mShopadapter
										.getItem(position);
								bundle.putSerializable("Store", store);
								intent.putExtra("Come", 1);
								intent.putExtras(bundle);
								// Remembered so onActivityResult knows which row to update; the
								// same index also travels to the detail screen as the Position
								// extra.
								BoutiqueSelectedPosition = position;
								intent.putExtra("Position", position);
								// Request code 1001 is the value onActivityResult checks before
								// reading the returned like data.
								startActivityForResult(intent, 1001);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Builds the search URL for the current page and starts a ContentTask with it, reading city
	 * id, token and coordinates fresh from the application on each call. Example: locateCode 0,
	 * city id 2 and page 3 give city_id=2&page=3, followed by the lng, lat and token that addUrl
	 * appends.
	 */
	private void initData() {
		// Shown here and dismissed in ContentTask.onPostExecute for the request that matches the
		// current adapter.
		loading.show();
		cityId = myApplication.getCityId();
		token = myApplication.myDaldaVo.getAccessToken(); // 用户令牌ID。如果已登录用户，则提交。
		longitude = myApplication.getmLocation().getLongitude();
		latitude = myApplication.getmLocation().getLatitude();
		String url = "";
		// 请求url
		switch (locateCode) {
		case 0:// city_id=2&page=2
			url = "http://api.shopfinder.example:8080/shop/info/search.json?city_id="
					+ cityId + "&page=" + page;
			url = addUrl(url);
			break;
		case 1:// city_id=2&dp_id=171
			url = "http://api.shopfinder.example:8080/shop/info/search.json?city_id="
					+ cityId + "&dp_id=" + dist + "&page=" + page;
			url = addUrl(url);
			break;
		case 2:// city_id=2&street=龙兰路
			url = "http://api.shopfinder.example:8080/shop/info/search.json?city_id="
					+ cityId + "&street=" + UrlEncoder.encode(street) + "&page=" + page;
			url = addUrl(url);
			break;
		case 3:// 推荐:
			url = "http://api.shopfinder.example:8080/shop/info/search.json?city_id="
					+ cityId + "&street=" + UrlEncoder.encode(recommend) + "&page=" + page;
			url = addUrl(url);
			break;
		}
		try {
			// The task name is the current time in milliseconds and is only stored by the task.
			AsyncTaskExecutor.executeConcurrently(
					new ContentTask(String.valueOf(System.currentTimeMillis())),
					url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/** 定位 */
	private void locateGPSReceiveLocation() {

		// Retries location while gpsError is below 5: each pass that ends without a fix while GPS
		// is on increments it and calls this method again, and a pass whose client did not start
		// adds one more. After five such increments the else branch falls back to Shanghai with
		// city id 1 and reloads the list.
		if (gpsError < 5) {
			// 已经初始化

			if (myApplication.getLocationClient() != null) {
				try {
					headerCenterLocatecity.setText("正在定位...");
					// Any district or street filter is dropped so the reload searches the whole
					// located city.
					locateCode = 0;
					myApplication.clearCityId();
					try {
						mLocClient = myApplication.getLocationClient();
						mLocClient.start();
						// Runs after mLocClient is reassigned because it configures whatever
						// client that field holds.
						setLocationOptions();

						// 定位服务未启动
						if (mLocClient == null || !mLocClient.isStarted()) {
							gpsError++;
							// 定位失败，二次定位尝试
							try {
								myApplication.initbaiduLoc();
								mLocClient = myApplication.getLocationClient();
								mLocClient.start();

								// 定位失败，再次定位失败，提示打开gps
								if (!LocationUtils.isOPen(this)) {
									showOpenGPSDialog();
								}
							} catch (Exception e1) {
								LogUtils.e(e1.getMessage(), e1);
							}
						}
						try {
							mLocClient.requestLocation(); // 发送一次定位请求
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
							if (mLocClient != null && mLocClient.isStarted()) {
								mLocClient.requestLocation();
							}
						}
						// Replaces the locating text with the city currently stored in the
						// application.
						headerCenterLocatecity.setText(myApplication.getCity());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// 定位失败，显示上海
					if (!myApplication.getmLocation().isLocationSuccess()) {
						if (LocationUtils.isOPen(this)) {
							gpsError++;
							locateGPSReceiveLocation();
						} else {
							myApplication.setCity("上海");
							myApplication.setCityId(1);
							headerCenterLocatecity.setText("上海");
							refreshListViewData();
						}
					} else {
						// 定位成功
						refreshListViewData();
						try {
							longitude = myApplication.getmLocation()
									.getLongitude();
							latitude = myApplication.getmLocation()
									.getLatitude();
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
							// Without readable coordinates the city lookup is skipped, while the
							// list reload above has already started.
							return;
						}
						try {
							AsyncTaskExecutor
									.executeConcurrently(
											new GPSLocateTask(
													String.valueOf(System
															.currentTimeMillis())),
											"");
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				// 没有初始化
				if (mLocClient == null || !mLocClient.isStarted()) {
					try {
						// 定位失败，二次定位尝试
						myApplication.initbaiduLoc();

						// 定位失败，再次定位失败，提示打开gps
						if (!LocationUtils.isOPen(this)) {
							showOpenGPSDialog();
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		} else {
			// 跳过定位，显示上海
			myApplication.setCity("上海");
			myApplication.setCityId(1);
			headerCenterLocatecity.setText("上海");
			refreshListViewData();
		}
	}

	/**
	 * Configures the client in mLocClient, so callers must assign that field first; besides the
	 * options noted inline, a request times out after 3000 ms.
	 */
	private void setLocationOptions() {
		try {
			LocationClientOption options = new LocationClientOption();
			options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			options.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
			options.setScanSpan(10000); // 设置发起定位请求的间隔时间为10000ms
			options.setTimeOut(3000);
			mLocClient.setLocOption(options);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Appends the longitude and latitude fields and the token to a query URL; a null token is
	 * concatenated as the text null. Example: longitude 121.27, latitude 31.13, token abc add
	 * &lng=121.27&lat=31.13&token=abc.
	 */
	private String addUrl(String url) {
		if (myApplication.getmLocation().isLocationSuccess()) {
			url += "&lng=" + longitude + "&lat=" + latitude;
		} else {
			url += "&lng=" + longitude + "&lat=" + latitude;
		}
		url += "&token=" + token;
		return url;
	}

	/**
	 * Clears the retry counter so a later screen starts with the full five location attempts.
	 */
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		gpsError = 0;
		finish();
	}

	/**
	 * Builds the popup only on first use, because findLocatPopWindow inflates views, adds the
	 * overlay window and starts the city download; later taps only show it again.
	 */
	@OnClick(R.id.sjb_right_corner_locate)
	public void rightLocateClick(View v) {
		try {
			// 弹出城市选择框
			if (!locatePopwindow.isPopWindiwowExist()) {
				locatePopwindow.findLocatPopWindow(this, myApplication);
			}
			locatePopwindow.showLocatPopWindow(v, this);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Called by the popup after a city is chosen.
	 */
	public void setLocatecity(String city) {
		headerCenterLocatecity.setText(city);
	}

	/**
	 * Resets paging and installs a new empty adapter before initData, so the ContentTask started
	 * next captures the new adapter and any task still running for the old one is ignored when it
	 * finishes.
	 */
	private void refreshListViewData() {
		page = 1;
		count = 0;
		footerState = true;
		// 请求当前所在地周边精品
		ArrayList<Storing> items = new ArrayList<Storing>();
		mShopadapter = new NearbyBoutiquesAdapter(items);
		nearbyBoutiquesListview.setAdapter(mShopadapter);
		mShopadapter.notifyDataSetChanged();
		initData();
	}

	/**
	 * totalItemCount includes the footer row, so requiring more than 1 means at least one shop row
	 * is present. Example: first 5, visible 6, total 11 marks the bottom as reached.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	/**
	 * Loads the next page once the bottom was reached and the finger is no longer dragging, that
	 * is when the list is idle or flinging. isLastRow is cleared only after a request is sent, so
	 * it stays set while footerState is false.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (footerState) {
				mFooterView.setState(2);
				// Incremented before the URL is built, so after the first page the next request
				// asks for page 2.
				page++;
				String url = "";
				// 请求url
				switch (locateCode) {
				case 0:// city_id=2&page=2
					url = "http://api.shopfinder.example:8080/shop/info/search.json?city_id="
							+ cityId + "&page=" + page;
					url = addUrl(url);
					break;
				case 1:// city_id=2&dp_id=171
					url = "http://api.shopfinder.example:8080/shop/info/search.json?city_id="
							+ cityId + "&dp_id=" + dist + "&page=" + page;
					url = addUrl(url);
					break;
				case 2:// city_id=2&street=龙兰路
					url = "http://api.shopfinder.example:8080/shop/info/search.json?city_id="
							+ cityId + "&street=" + UrlEncoder.encode(street) + "&page=" + page;
					url = addUrl(url);
					break;
				case 3:// 推荐:
					url = "http://api.shopfinder.example:8080/shop/info/search.json?city_id="
							+ cityId + "&street=" + UrlEncoder.encode(recommend) + "&page=" + page;
					url = addUrl(url);
					break;
				}
				// The same dialog is dismissed by the ContentTask started below.
				loading.show();
				try {
					AsyncTaskExecutor
							.executeConcurrently(
									new ContentTask(String.valueOf(System
											.currentTimeMillis())), url);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				isLastRow = false;
			}
		}
	}

	/**
	 * The overlay was added directly to the WindowManager, so it is removed here to keep the
	 * window from outliving the activity; the location client is stopped as well.
	 */
	@Override
	public void finish() {

		if (locatePopwindow.isOverLayExist()) {
			locatePopwindow.removeOverLay();
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.finish();
	}

	/**
	 * Can run after finish has already removed the overlay; isOverLayExist only checks that the
	 * view exists, and removeOverLay catches the exception removeView throws for a view no longer
	 * attached.
	 */
	@Override
	public void onDestroy() {
		gpsError = 0;
		if (locatePopwindow.isOverLayExist()) {
			locatePopwindow.removeOverLay();
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Stops the client and then calls finish, which stops it again and removes the overlay.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (mLocClient != null) {
				try {
					mLocClient.stop();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			finish();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Asks the user to enable location: the positive button opens the location settings, the
	 * negative button falls back to Shanghai and reloads the list.
	 */
	protected void showOpenGPSDialog() {

		CustomThemeDialog.Builder builer;
		try {
			builer = new CustomThemeDialog.Builder(this);
			builer.setTitle(R.string.gps_text1);
			builer.setMessage(R.string.gps_text2);
			builer.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LocationUtils
							.enableLocationSettings(NearbyBoutiquesActivity.this);
				}
			});
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears any district or street filter before the fallback reload.
					locateCode = 0;
					myApplication.setCity("上海");
					myApplication.setCityId(1);
					headerCenterLocatecity.setText("上海");
					refreshListViewData();
				}
			});
			CustomThemeDialog dialog = builer.create();
			dialog.show();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Drop-down popup for choosing the search area. Its cityId and myApplication fields are
	 * separate from the activity's; the activity reads the chosen city from the application in
	 * initData. It writes the activity's locateCode, dist, dp_name, street and recommend before
	 * calling refreshListViewData.
	 */
	class LocatePopwindow {
		private View locatPopView;
		private PopupWindow locatePopWindow;

		private Button btnStreet;
		private Button btnCity;

		private RelativeLayout cityLayout;
		private LinearLayout streetLayout;

		private Context mContext;
		private ListView cityList;
		private ListView streetList;
		private ListView distList;

		private String city;
		/**
		 * Backing list of cityAdapter; LetterListViewListener relies on alphaIndexer and sections
		 * built from it.
		 */
		private ArrayList<SAreaCities.Areas> cityLists = new ArrayList<SAreaCities.Areas>();

		private ArrayList<SAreaCities.Areas> distLists = new ArrayList<SAreaCities.Areas>();
		private ArrayList<SAreaCities.Areas> streetLists = new ArrayList<SAreaCities.Areas>();
		private ArrayList<String> recommendLists = new ArrayList<String>();

		private AreaAdapter cityAdapter;
		private AreaAdapter distAdapter;
		private AreaAdapter streetAdapter;
		private RecommendAdapter recommendAdapter;

		private LetterListView letterListView; // A-Z listview
		private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
		private String[] sections;// 存放存在的汉语拼音首字母
		private OverlayThread overlayThread; // 显示首字母对话框
		private TextView overlay; // 对话框首字母textview
		/**
		 * City id used for district and recommendation requests, taken from the application when
		 * the street tab opens or from the tapped city row.
		 */
		private int cityId;

		private BaseApplication myApplication;

		/**
		 * Must run before showLocatPopWindow. If any step throws, locatePopWindow can stay null,
		 * isPopWindiwowExist then returns false, and the next tap on the locate button tries
		 * again.
		 */
		public PopupWindow findLocatPopWindow(Context context,
				BaseApplication mApplication) {
			try {

				mContext = context;
				myApplication = mApplication;
				LayoutInflater mLayoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				locatPopView = mLayoutInflater.inflate(
						R.layout.sjb_locat_pop_location, null);
				// Lets the popup view take focus in touch mode.
				locatPopView.setFocusableInTouchMode(true);

				findPopSubView();

				// 创建PopupWindow
				locatePopWindow = new PopupWindow(locatPopView,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return locatePopWindow;
		}

		/**
		 * Focusable and outside-touchable with a background drawable let a tap outside or the back
		 * key dismiss the popup. Each show resets the selection state and attaches the click
		 * listeners again.
		 */
		public void showLocatPopWindow(View view, Context context) {
			try {
				mContext = context;
				locatePopWindow.setFocusable(true);
				locatePopWindow.setOutsideTouchable(true);
				locatePopWindow.setBackgroundDrawable(new BitmapDrawable());
				locatePopWindow.showAsDropDown(view);
				locatePopWindow.setAnimationStyle(R.style.PopupFadeAnimation);
				locatePopWindow.update();

				updatePopSubView();

				setListener();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/** 是否已经加载定位pop */
		public boolean isPopWindiwowExist() {
			// True once the PopupWindow object exists, whether or not it is showing.
			if (locatePopWindow == null) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Binds the popup's views and creates four adapters: cities (tag 0), districts (tag 1),
		 * streets (tag 2) and recommendations. The right-hand list starts with the recommendation
		 * adapter and switches to the street adapter only when a district row other than the first
		 * is tapped.
		 */
		private void findPopSubView() {
			try {
				btnCity = (Button) locatPopView
						.findViewById(R.id.popupwindow_location_radio_city_btn);
				btnStreet = (Button) locatPopView
						.findViewById(R.id.popupwindow_location_radio_street_btn);
				cityLayout = (RelativeLayout) locatPopView
						.findViewById(R.id.popupwindow_location_radio_city_layout);
				streetLayout = (LinearLayout) locatPopView
						.findViewById(R.id.popupwindow_location_radio_street_layout);

				/** 城市 */
				cityAdapter = new AreaAdapter(cityLists, mContext, 0);

				cityList = (ListView) locatPopView
						.findViewById(R.id.popupwindow_location_radio_city_list);

				cityList.setAdapter(cityAdapter);

				/** 添加首字母提示框 */
				initOverlay();

				/** 右侧字母 */
				letterListView = (LetterListView) locatPopView
						.findViewById(R.id.popupwindow_location_radio_city_letter_listview);
				overlayThread = new OverlayThread();

				/** 商圈 */
				distAdapter = new AreaAdapter(distLists, mContext, 1);
				distList = (ListView) locatPopView
						.findViewById(R.id.popupwindow_location_radio_street_list1);
				distList.setAdapter(distAdapter);

				/** 街道 */
				streetAdapter = new AreaAdapter(streetLists, mContext, 2);
				/** 推荐 */
				recommendAdapter = new RecommendAdapter(recommendLists);
				streetList = (ListView) locatPopView
						.findViewById(R.id.popupwindow_location_radio_street_list2);
				streetList.setAdapter(recommendAdapter);

				/** 获取城市数据 */
				try {
					// City data is requested once, when the popup is first built.
					AsyncTaskExecutor
							.executeConcurrently(
									new CityTask(String.valueOf(System
											.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				// Toggles the city panel and always hides the street panel, animating the city
				// panel in or out.
				btnCity.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						// When Cities selected
						btnCity.setBackgroundColor(getResources().getColor(
								R.color.white));
						btnCity.setTextColor(getResources().getColor(
								R.color.black));
						btnStreet
								.setBackgroundResource(R.drawable.locat_btn_bg_white);
						btnStreet.setTextColor(getResources().getColor(
								R.color.white));

						// 显示 隐藏动画
						if (cityLayout.getVisibility() == View.GONE) {

							cityLayout.setVisibility(View.VISIBLE);
							cityLayout.startAnimation(AnimationUtils
									.loadAnimation(mContext, R.anim.pull_down));
							streetLayout.setVisibility(View.GONE);

						} else if (cityLayout.getVisibility() == View.VISIBLE) {
							cityLayout.setVisibility(View.GONE);
							cityLayout.startAnimation(AnimationUtils
									.loadAnimation(mContext, R.anim.pull_up));
							streetLayout.setVisibility(View.GONE);

						}
					}
				});

				btnStreet.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						// When Streets selected
						btnCity.setBackgroundResource(R.drawable.locat_btn_bg_white);
						btnCity.setTextColor(getResources().getColor(
								R.color.white));
						btnStreet.setBackgroundColor(getResources().getColor(
								R.color.white));
						btnStreet.setTextColor(getResources().getColor(
								R.color.black));

						// Opening the street panel reloads districts and recommendations for the
						// city id the application holds; tapping again while it is open closes it.
						if (streetLayout.getVisibility() == View.GONE) {
							cityId = myApplication.getCityId();
							// 商圈
							distAdapter.clear();
							/** 获取商圈数据 */
							try {
								AsyncTaskExecutor
										.executeConcurrently(
												new DistTask(
														String.valueOf(System
																.currentTimeMillis())),
												String.valueOf(cityId));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
							// 推荐
							recommendAdapter.clear();
							// Switches back to recommendations in case the street adapter was left
							// in place from an earlier district tap.
							if (streetList.getAdapter() instanceof AreaAdapter)
								streetList.setAdapter(recommendAdapter);
							/** 获取推荐街道 */
							try {
								AsyncTaskExecutor
										.executeConcurrently(
												new RecommendTask(String
														.valueOf(System
																.currentTimeMillis())),
												String.valueOf(cityId));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
							// 显示 隐藏动画
							streetLayout.setVisibility(View.VISIBLE);
							streetLayout.startAnimation(AnimationUtils
									.loadAnimation(mContext, R.anim.pull_down));
							cityLayout.setVisibility(View.GONE);
						} else if (streetLayout.getVisibility() == View.VISIBLE) {
							streetLayout.setVisibility(View.GONE);

							streetLayout.startAnimation(AnimationUtils
									.loadAnimation(mContext, R.anim.pull_up));

							cityLayout.setVisibility(View.GONE);
						}

					}
				});

				// Row 0 is the fixed row that shows recommendations; any other row maps to
				// district item position - 1, so tapping row 3 loads the streets of the third
				// district.
				distList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						if (position == 0) {// 热门街区
							if (streetList.getAdapter() instanceof AreaAdapter)
								streetList.setAdapter(recommendAdapter);
						} else {
							streetAdapter.clear();
							streetList.setAdapter(streetAdapter);
							/** 获取街道数据 */
							final String dpId = ((SAreaCities.Areas) (distAdapter
									.getItem(position - 1))).getDp_id();
							// Stored so that choosing the fixed row of the street list later can
							// search by this dp_id.
							dist = dpId;
							try {
								AsyncTaskExecutor.executeConcurrently(
										new StreetTask(String.valueOf(System
												.currentTimeMillis())), dpId);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
							dp_name = ((SAreaCities.Areas) (distAdapter
									.getItem(position - 1))).getName();
						}
						// Moves the marker to the tapped row, including row 0.
						distAdapter.setThumbPosition(position);
						distAdapter.notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Resets the panels to hidden, the district marker to the fixed row and the street and
		 * recommendation highlights to none, so each show starts from the same state.
		 */
		private void updatePopSubView() {
			try {
				city = myApplication.getCity();
				btnCity.setText(city);
				cityLayout.setVisibility(View.GONE);
				streetLayout.setVisibility(View.GONE);
				distAdapter.setThumbPosition(0);

				streetAdapter.setSelectPosition(-1);
				streetAdapter.notifyDataSetChanged();
				recommendAdapter.setSelectPosition(-1);
				recommendAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Wires the locate button, the city list and the street list; it runs on every show and
		 * replaces the previous listeners.
		 */
		private void setListener() {
			ImageButton locat = (ImageButton) locatPopView
					.findViewById(R.id.popupwindow_location_locat);
			// Starts a new location pass with the full retry allowance and a whole-city query.
			locat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					locatePopWindow.dismiss();
					locateCode = 0;
					gpsError = 0;
					try {
						locateGPSReceiveLocation();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});

			// Stores the chosen city in the application and reloads the list for the whole city. A
			// city_id that is not a number throws inside parseInt before the application is
			// updated, and the exception is only logged.
			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					try {
						city = ((SAreaCities.Areas) (cityAdapter
								.getItem(position))).getName();
						cityId = Integer
								.parseInt(((SAreaCities.Areas) (cityAdapter
										.getItem(position))).getCity_id());

						myApplication.setCity(city);
						myApplication.setCityId(cityId);
						setLocatecity(city);

						locateCode = 0;
						locatePopWindow.dismiss();
						refreshListViewData();

						// 切换默认城市
						headerCenterLocatecity.setText(myApplication.getCity());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});

			// The branch depends on which adapter the right-hand list holds: streets for a chosen
			// district, or recommendations for the city.
			streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						final int position, long arg3) {
					if (streetList.getAdapter() instanceof AreaAdapter) {
						streetAdapter.setSelectPosition(position);
						streetAdapter.notifyDataSetChanged();
						// Row 0 of the street adapter is the fixed row for the whole district, so
						// the search uses the dp_id stored in dist and the header shows the
						// district name.
						if (position == 0) {
							// 按商圈代码刷新
							locateCode = 1;
							runOnUiThread(new Runnable() {
								public void run() {
									locatePopWindow.dismiss();
									refreshListViewData();
									headerCenterLocatecity
											.setText(dp_name);
								}
							});

						} else {
							// 精准搜索
							locateCode = 2;
							runOnUiThread(new Runnable() {
								public void run() {
									locatePopWindow.dismiss();
									// Street rows are offset by the fixed first row, so row 2 is
									// the second street; street must be set before
									// refreshListViewData builds the URL.
									street = ((SAreaCities.Areas) (streetAdapter
											.getItem(position - 1))).getName();
									refreshListViewData();
									headerCenterLocatecity
											.setText(street);
								}
							});

						}
					} else if (streetList.getAdapter() instanceof RecommendAdapter) {
						// Recommendation rows have no fixed row, so the position indexes the list
						// directly.
						recommendAdapter.setSelectPosition(position);
						recommendAdapter.notifyDataSetChanged();
						locateCode = 3;
						recommend = (String) (recommendAdapter
								.getItem(position));
						runOnUiThread(new Runnable() {
							public void run() {
								locatePopWindow.dismiss();
								refreshListViewData();
								headerCenterLocatecity
										.setText(recommend);
							}
						});

					}
				}

			});
		}

		/** 右侧字母定位 */
		private class LetterListViewListener implements
				LetterListView.OnTouchingLetterChangedListener {
			/**
			 * Jumps the city list to the first city whose pinyin starts with the touched letter.
			 * Example: if the first S city is at index 12, the list selects 12 and the overlay
			 * shows sections[12]; removing the pending hide first restarts the one-second delay on
			 * each new letter.
			 */
			@Override
			public void onTouchingLetterChanged(final String s) {
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					cityList.setSelection(position);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(overlayThread);
					// 延迟一秒后执行，让overlay为不可见
					mHandler.postDelayed(overlayThread, 1000);
				}
			}
		}

		/** 添加overlay */
		private void initOverlay() {
			// Adds the letter bubble as its own window, hidden at first; it neither takes focus
			// nor receives touches, so input reaches the popup beneath, and it sits centred 100 px
			// below the top.
			overlay = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.sjb_center_textview, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);

			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp.y = 100;
			WindowManager windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		}

		/** 获取首字母 */
		private String getAlpha(String str) {
			// Returns the upper-case first character when it is an ASCII letter and # otherwise.
			// Example: shanghai gives S, null or blank gives #, and text starting with a digit or
			// a Chinese character gives #.
			String sortStr;
			if (str == null) {
				sortStr = "#";
			} else if (str.trim().length() == 0) {
				sortStr = "#";
			} else {
				sortStr = str.trim().substring(0, 1);
				char c = sortStr.charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(c + "").matches()) {
					sortStr = (c + "").toUpperCase();
				} else {
					sortStr = "#";
				}
			}
			return sortStr;
		}

		/** 是否已添加overlay */
		public Boolean isOverLayExist() {
			// True once initOverlay has created the view, whether or not it is still attached.
			return overlay == null ? false : true;
		}

		/** 移除overlay */
		public void removeOverLay() {
			// Any exception from removeView is logged, so a second call after the view is gone has
			// no further effect.
			try {
				WindowManager windowManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(overlay);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/** 获取城市数据task */
		private class CityTask extends
				AsyncTask<String, Integer, ArrayList<SAreaCities.Areas>> {
			private String name;

			public CityTask(String name) {
				this.name = name;
			}

			/**
			 * Returns the cities collected so far, which is an empty list when the download or
			 * parsing fails; the return value is never null.
			 */
			@SuppressWarnings("rawtypes")
			@Override
			protected ArrayList<SAreaCities.Areas> doInBackground(
					String... params) {
				ArrayList<SAreaCities.Areas> list = new ArrayList<SAreaCities.Areas>();
				try {

					// 获取全国城市
					SAreaCities sts = BaseApplication.getObjectMapper()
							.readValue(NetworkService.getSAreaCities(),
									SAreaCities.class);
					for (int i = 0; i < sts.getAreas().length; i++) {
						list.add(sts.getAreas()[i]);
					}
					return list;
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<SAreaCities.Areas> result) {
				// The letter listener is attached only after addItems, because the listener reads
				// alphaIndexer and sections, which addItems creates.
				if (result != null) {
					cityAdapter.addItems(result);
					cityAdapter.notifyDataSetChanged();
					letterListView
							.setOnTouchingLetterChangedListener(new LetterListViewListener());
				}
			}
		}

		/** 区域列表适配器 */
		private class AreaAdapter extends BaseAdapter {
			/**
			 * Adapter whose tag selects the row form: 0 for city rows with letter headings, 1 for
			 * district rows with a fixed first row and a thumb marker, 2 for street rows with a
			 * fixed first row and a highlighted selection.
			 */
			ArrayList<SAreaCities.Areas> lists;
			Context context;
			int tag = 1;

			public void setThumbPosition(int thumbPosition) {
				this.thumbPosition = thumbPosition;
			}

			/**
			 * Row index including the fixed row, so 0 marks the fixed row itself.
			 */
			int thumbPosition = 0;

			public void setSelectPosition(int selectPosition) {
				this.selectPosition = selectPosition;
			}

			/**
			 * -1 means no row is highlighted.
			 */
			int selectPosition = -1;

			public AreaAdapter(ArrayList<SAreaCities.Areas> lists,
					Context context, int tag) {
				this.lists = lists;
				this.context = context;
				this.tag = tag;
			}

			/**
			 * Tags 1 and 2 add one for the fixed first row. Example: five districts give six rows.
			 */
			@Override
			public int getCount() {
				// 区域和街道列表首行为固定项
				return tag == 0 ? lists.size() : lists.size() + 1;
			}

			/**
			 * The position is not offset for the fixed row, so callers of tags 1 and 2 pass
			 * position - 1.
			 */
			@Override
			public Object getItem(int position) {
				return lists.get(position);
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				if (tag == 0) {
					LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if (convertView == null) {
						convertView = layoutInflater.inflate(
								R.layout.listview_item_locat_city, null);
					}

					TextView tvName = (TextView) convertView
							.findViewById(R.id.list_item_locat_city_text);
					tvName.setText(lists.get(position).getName());
					tvName.setTextColor(getResources().getColor(R.color.black));
					tvName.setPadding(14, 10, 10, 10);
					TextView tvLetter = (TextView) convertView
							.findViewById(R.id.listview_locat_alpha);
					// Rows are assumed to be sorted by pinyin, so a heading is shown only where
					// the first letter changes from the previous row.
					String catalog = getAlpha(lists.get(position).getPinyin());
					// 上一项的首字母
					String lastCatalog = "";
					if (position - 1 >= 0) {
						lastCatalog = getAlpha(lists.get(position - 1)
								.getPinyin());
					} else {
						// A single space never equals a getAlpha result, so the first row always
						// shows its heading.
						lastCatalog = " ";
					}
					// 如果当前首字母等于上一项的首字母，则隐藏字母栏
					if (!lastCatalog.equals(catalog)) {
						tvLetter.setVisibility(View.VISIBLE);
						// All rows whose pinyin does not start with a letter share one fixed
						// heading with its own colours and size.
						if (catalog.equals("#")) {
							tvLetter.setText("热门城市");
							tvLetter.setTextColor(Color.parseColor("#9F9FA0"));
							tvLetter.setTextSize(14f);
							tvLetter.setBackgroundColor(Color
									.parseColor("#E5E5E5"));
							tvLetter.setPadding(8, 8, 8, 8);
						} else {
							tvLetter.setText(catalog);
						}
					} else {
						tvLetter.setVisibility(View.GONE);
					}
					return convertView;
				} else if (tag == 1) {
					LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if (convertView == null) {
						convertView = layoutInflater.inflate(
								R.layout.listview_item_locat_dist, null);
					}

					ImageView img = (ImageView) convertView
							.findViewById(R.id.list_item_locat_dist_thumb);
					TextView tvName = (TextView) convertView
							.findViewById(R.id.list_item_locat_dist_text);
					if (position == 0) {
						tvName.setText("热门街区");
					} else {
						tvName.setText(lists.get(position - 1).getName());
					}
					// The thumb and white background mark the chosen district; other rows get the
					// grey background.
					if (position == thumbPosition) {
						img.setVisibility(View.VISIBLE);
						convertView
								.setBackgroundColor(getResources().getColor(
										R.color.white));
					} else {
						img.setVisibility(View.INVISIBLE);
						convertView.setBackgroundColor(Color
								.parseColor("#E5E5E5"));
					}

					return convertView;
				} else if (tag == 2) {
					LayoutInflater layoutInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if (convertView == null) {
						convertView = layoutInflater.inflate(
								R.layout.listview_item_locat_dist, null);
					}

					ImageView img = (ImageView) convertView
							.findViewById(R.id.list_item_locat_dist_thumb);
					TextView tvName = (TextView) convertView
							.findViewById(R.id.list_item_locat_dist_text);
					if (position == 0) {
						tvName.setText("全部");
					} else {
						tvName.setText(lists.get(position - 1).getName());
					}
					img.setVisibility(View.INVISIBLE);
					if (position == selectPosition) {
						convertView.setBackgroundColor(Color
								.parseColor("#E74471"));
					} else {
						convertView
								.setBackgroundColor(getResources().getColor(
										R.color.white));
					}

					return convertView;
				}

				// Only tags 0, 1 and 2 produce a row.
				return null;

			}

			/**
			 * For the city list it also maps each first letter to the index where it first appears
			 * and stores that letter at the same index of sections, leaving other entries null.
			 * Example: beijing, baoding, chengdu give B to 0 and C to 2, and sections [B, null,
			 * C]. The indexes come from the list passed in, which lines up with the adapter only
			 * while it was empty before the call.
			 */
			public void addItems(ArrayList<SAreaCities.Areas> lists) {
				this.lists.addAll(lists);
				if (tag == 0) {
					alphaIndexer = new HashMap<String, Integer>();
					sections = new String[lists.size()];
					for (int i = 0; i < lists.size(); i++) {
						// 当前汉语拼音首字母
						String currentStr = getAlpha(lists.get(i).getPinyin());
						// 上一个汉语拼音首字母，如果不存在为“ ”
						String previewStr = (i - 1) >= 0 ? getAlpha(lists.get(
								i - 1).getPinyin()) : " ";
						if (!previewStr.equals(currentStr)) {
							String name = getAlpha(lists.get(i).getPinyin());
							alphaIndexer.put(name, i);
							sections[i] = name;
						}
					}
				}
			}

			/**
			 * Empties the backing list without notifying the view; the list updates when the next
			 * load calls notifyDataSetChanged.
			 */
			public void clear() {
				lists.clear();
			}

		}

		/** 隐藏首字母提示框 */
		private class OverlayThread implements Runnable {
			/**
			 * Hides the letter bubble; posted with a one-second delay by the letter listener.
			 */
			@Override
			public void run() {
				overlay.setVisibility(View.GONE);
			}
		}

		/** 定位获取商圈数据task */
		private class DistTask extends
				AsyncTask<String, Integer, ArrayList<SAreaCities.Areas>> {
			private String name;

			public DistTask(String name) {
				this.name = name;
			}

			/**
			 * Downloads the districts of the city id passed as the first parameter; on failure it
			 * returns what was collected so far, often an empty list.
			 */
			@SuppressWarnings("rawtypes")
			@Override
			protected ArrayList<SAreaCities.Areas> doInBackground(
					String... params) {
				ArrayList<SAreaCities.Areas> list = new ArrayList<SAreaCities.Areas>();
				try {

					// 获取城市商圈
					SAreaCities sts = BaseApplication.getObjectMapper()
							.readValue(NetworkService.getCitiesDist(params[0]),
									SAreaCities.class);
					for (int i = 0; i < sts.getAreas().length; i++) {
						list.add(sts.getAreas()[i]);
					}
					return list;
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<SAreaCities.Areas> result) {
				if (result != null) {
					distAdapter.addItems(result);
					distAdapter.notifyDataSetChanged();
				}
			}
		}

		/** 获取街道数据task */
		private class StreetTask extends
				AsyncTask<String, Integer, ArrayList<SAreaCities.Areas>> {
			private String name;

			public StreetTask(String name) {
				this.name = name;
			}

			/**
			 * Downloads the streets of the dp_id passed as the first parameter; the result goes to
			 * streetAdapter, which the district click has already cleared and attached.
			 */
			@SuppressWarnings("rawtypes")
			@Override
			protected ArrayList<SAreaCities.Areas> doInBackground(
					String... params) {
				ArrayList<SAreaCities.Areas> list = new ArrayList<SAreaCities.Areas>();
				try {

					// 获取商圈街道
					SAreaCities sts = BaseApplication
							.getObjectMapper()
							.readValue(
									NetworkService.getDistStreets(params[0]),
									SAreaCities.class);
					for (int i = 0; i < sts.getAreas().length; i++) {
						list.add(sts.getAreas()[i]);
					}
					return list;
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<SAreaCities.Areas> result) {
				if (result != null) {
					streetAdapter.addItems(result);
					streetAdapter.notifyDataSetChanged();
				}
			}
		}

		/** 推荐街道列表适配器 */
		private class RecommendAdapter extends BaseAdapter {
			/**
			 * Adapter for recommended street names; unlike AreaAdapter it has no fixed first row.
			 */
			ArrayList<String> lists;

			public void setSelectPosition(int selectPosition) {
				this.selectPosition = selectPosition;
			}

			int selectPosition = -1;

			public RecommendAdapter(ArrayList<String> lists) {
				this.lists = lists;
			}

			@Override
			public int getCount() {
				return lists.size();
			}

			@Override
			public Object getItem(int position) {
				return lists.get(position);
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {

				// Uses the activity's inflater and the same row layout as the district list, with
				// the thumb hidden.
				LayoutInflater layoutInflater = getLayoutInflater();
				if (convertView == null) {
					convertView = layoutInflater.inflate(
							R.layout.listview_item_locat_dist, null);
				}

				ImageView img = (ImageView) convertView
						.findViewById(R.id.list_item_locat_dist_thumb);
				TextView tvName = (TextView) convertView
						.findViewById(R.id.list_item_locat_dist_text);
				tvName.setText(lists.get(position));

				img.setVisibility(View.INVISIBLE);
				if (position == selectPosition) {
					convertView.setBackgroundColor(Color.parseColor("#E74471"));
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
				return convertView;
			}

			public void addItems(ArrayList<String> lists) {
				this.lists.addAll(lists);
			}

			public void clear() {
				lists.clear();
			}

		}

		/** 获取推荐街道数据task */
		private class RecommendTask extends
				AsyncTask<String, Integer, ArrayList<String>> {
			private String name;

			public RecommendTask(String name) {
				this.name = name;
			}

			/**
			 * Keeps only the names of the recommendations for the city id passed in; an empty list
			 * is returned on failure.
			 */
			@SuppressWarnings("rawtypes")
			@Override
			protected ArrayList<String> doInBackground(String... params) {
				ArrayList<String> list = new ArrayList<String>();
				try {

					// 获取城市推荐
					RecommendedStreets rts = BaseApplication
							.getObjectMapper()
							.readValue(
									NetworkService.getCitiesStreets(params[0]),
									RecommendedStreets.class);
					for (int i = 0; i < rts.getRecommends().length; i++) {
						list.add(rts.getRecommends()[i].getName());
					}
					return list;
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				if (result != null) {
					recommendAdapter.addItems(result);
					recommendAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 根据经纬度获取所在城市
	 */
	private class GPSLocateTask extends
			AsyncTask<String, Integer, AreaCity> {
		private String name;

		public GPSLocateTask(String name) {
			this.name = name;
		}

		/**
		 * Looks up the city for the activity's longitude and latitude fields as they are when the
		 * background thread reads them; returns null if the request or parsing fails.
		 */
		@Override
		protected AreaCity doInBackground(String... params) {
			AreaCity ac = null;
			try {
				ac = BaseApplication.getObjectMapper().readValue(
						NetworkService.getAreaCity(longitude, latitude),
						AreaCity.class);
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return ac;
		}

		@Override
		protected void onPostExecute(AreaCity result) {
			// A null result throws inside this try and is logged, leaving the stored city and the
			// header unchanged.
			try {
				myApplication.setCity(result.getArea().getName());
				myApplication.setCityId(result.getArea().getCity_id());
				headerCenterLocatecity.setText(result.getArea().getName());
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 请求商店数据 ShopList
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<Storing>> {
		// 任务识别符
		private String name;
		// 发起请求时的列表适配器
		private NearbyBoutiquesAdapter adapter = mShopadapter;
		/**
		 * Total count read on the background thread and copied to totalCount only when the
		 * response is accepted.
		 */
		private int total;

		// 构造任务
		public ContentTask(String name) {
			this.name = name;
		}

		// 后台执行，比较耗时的操作都可以放在这里。
		@Override
		protected ArrayList<Storing> doInBackground(String... params) {
			// The total is read right after the shop list is fetched, so it belongs to this
			// response.
			ArrayList<Storing> list = HttpJSONParse.getShop(params[0], 1);
			total = HttpJSONParse.getTotalCount();
			return list;
		}

		// 这里的result就是上面doInBackground执行后的返回值
		@Override
		protected void onPostExecute(ArrayList<Storing> result) {
			// A refresh replaced the adapter after this task started, so the response belongs to
			// an old query and is dropped without touching paging or the dialog.
			if (adapter != mShopadapter) {
				return;
			}
			if (loading != null) {
				loading.dismiss();
			}
			totalCount = total;
			if (result != null) {
				count += result.size();
				mShopadapter.addItems(result);
				mShopadapter.notifyDataSetChanged();
			}

			// Paging stops when every row has arrived or a page is empty or missing. Example: with
			// a total of 25 and 10 rows per page, count goes 10, 20, 25 and the third page closes
			// the footer.
			if (count == totalCount || result == null || result.isEmpty()) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	/**
	 * ListView加载列表项
	 * 
	 */
	class NearbyBoutiquesAdapter extends BaseAdapter {
		/**
		 * Rows are appended by ContentTask and read by the item click and onActivityResult through
		 * the same positions.
		 */
		private ArrayList<Storing> items;
		/**
		 * Image listener shared by every image request this adapter makes.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public NearbyBoutiquesAdapter(ArrayList<Storing> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ListViewHolder listviewItem;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.nearbyboutiques_listview_item, null);
					listviewItem = new ListViewHolder();
					listviewItem.listItemStoreIv1 = (ImageView) convertView
							.findViewById(R.id.list_item_store_iv1);
					listviewItem.listItemStoreIv2 = (ImageView) convertView
							.findViewById(R.id.list_item_store_iv2);
					listviewItem.listItemStoreIv3 = (ImageView) convertView
							.findViewById(R.id.list_item_store_iv3);
					listviewItem.listItemStoreIv4 = (ImageView) convertView
							.findViewById(R.id.list_item_store_iv4);
					listviewItem.listItemStoreTv1 = (TextView) convertView
							.findViewById(R.id.list_item_store_tv1);
					listviewItem.listItemStoreTv4 = (TextView) convertView
							.findViewById(R.id.list_item_store_tv4);
					listviewItem.container = (RelativeLayout) convertView
							.findViewById(R.id.listview_item_store_container);
					convertView.setTag(listviewItem);
				} else {
					listviewItem = (ListViewHolder) convertView.getTag();
				}
				// 适应各个分辨率
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DeviceInfoUtil
								.getDensityWidth(NearbyBoutiquesActivity.this)
								/ 9 * 4);
				// The height is width / 9 * 4 in integer steps: 1080 px gives 120 * 4 = 480 px,
				// and 720 px gives 320 px.
				listviewItem.container.setLayoutParams(lp);

				if (items.get(position) != null) {
					ArrayList<Image> images = items.get(position)
							.getShowing_img_urls();
					// img1
					imageLoader.displayImage(imageUrl(images, 0),
							listviewItem.listItemStoreIv1, options,
							animateFirstListener);
					// img2
					imageLoader.displayImage(imageUrl(images, 1),
							listviewItem.listItemStoreIv2, options,
							animateFirstListener);
					// img3
					imageLoader.displayImage(imageUrl(images, 2),
							listviewItem.listItemStoreIv3, options,
							animateFirstListener);
					// 醒目图标
					imageLoader.displayImage(items.get(position)
							.getWide_avatar_url(), listviewItem.listItemStoreIv4,
							options, animateFirstListener);

					listviewItem.listItemStoreTv1.setText(items.get(position)
							.getStreet());
					// A distance of -1 or 0m is replaced by an empty string in the stored item
					// itself, so the row shows no distance.
					if (items.get(position).getDistance() != null) {
						if (items.get(position).getDistance().equals("-1")
								|| items.get(position).getDistance().equals("0m"))
							items.get(position).setDistance("");
						listviewItem.listItemStoreTv4.setText(items.get(
								position).getDistance());
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		/**
		 * Returns the URL at the given index, or null when the list is null or too short. Example:
		 * with two images, index 2 gives null.
		 */
		private String imageUrl(ArrayList<Image> images, int index) {
			return images != null && images.size() > index ? images.get(index)
					.getImg_url() : null;
		}

		/**
		 * Writes the like id and like count into the row's item; a position out of range throws
		 * inside the try and is only logged.
		 */
		public void setSomeData(int position, String like_id, String like_count) {
			try {
				items.get(position).setLike_id(like_id);
				items.get(position).setLikes_count(like_count);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Appends without notifying; ContentTask calls notifyDataSetChanged after this.
		 */
		public void addItems(ArrayList<Storing> item) {
			items.addAll(item);
		}

		public void addItem(Storing item) {
			items.add(item);
		}

		/**
		 * 列表项ViewHolder
		 */
		private final class ListViewHolder {
			/**
			 * Views found once per inflated row and kept with setTag, so recycled rows skip the
			 * lookups.
			 */
			ImageView listItemStoreIv1;
			ImageView listItemStoreIv2;
			ImageView listItemStoreIv3;
			ImageView listItemStoreIv4;
			TextView listItemStoreTv1;
			TextView listItemStoreTv4;
			RelativeLayout container;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the detail screen returns no Intent, reading the extras throws inside the try and
		// the row stays unchanged.
		if (requestCode == 1001) {
			try {
				String like_id = data.getStringExtra("like_id");
				String like_count = data.getStringExtra("like_count");

				mShopadapter.setSomeData(BoutiqueSelectedPosition, like_id,
						like_count);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
