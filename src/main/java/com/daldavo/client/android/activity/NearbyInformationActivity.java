/*
 * Shows a paged list of nearby discount items from a search endpoint, filtered by GPS position,
 * city, district, street or recommended street. onCreate starts the location client and calls
 * initData, which builds a search URL from locateCode and runs a ContentTask; its onPostExecute
 * appends rows and turns paging off once the server total is reached. Scrolling to the last row
 * asks for the next page with the same URL shape. The LocatePopwindow popup sets locateCode and
 * the matching filter field, then calls refreshListViewData, which resets paging and swaps in a
 * fresh adapter so that results still in flight for the old filter are dropped.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import com.daldavo.client.android.entity.Movable;
import com.daldavo.client.android.entity.RecommendedStreets;
import com.daldavo.client.android.entity.SAreaCities;
import com.daldavo.client.android.gps.LocationUtils;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.UrlEncoder;
import com.daldavo.client.android.widget.LetterListView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 附近优惠
 */
public class NearbyInformationActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;// 取消按钮

	@ViewInject(R.id.header_center_locatecity)
	private TextView headerCenterLocatecity;// 地址栏

	@ViewInject(R.id.more_search_no_result)
	private View searchNoResult;// 无结果时显示

	@ViewInject(R.id.sjb_right_corner_locate)
	private View mRightLocateBtn;// 右上角定位按钮，单击时开启定位列表

	@ViewInject(R.id.nearby_information_listview)
	private ListView nearbyInformationListview;// 附近信息数据列表

	private LoadingProcessDialog loading;// 自定义的界面风格提示对话框

	private BaseApplication myApplication;// 要获取定位信息

	private String token;// 用户访问令牌

	/**
	 * Fallback coordinates, used until initData reads the application's location; they reach the
	 * URL only when that location reports success.
	 */
	private double longitude = 121.27;// 经度

	private double latitude = 31.13;// 纬度

	/**
	 * Read from the application at the start of each initData, so a city picked in the popup
	 * applies to the next request.
	 */
	private int cityId = 1;// 城市Id

	/**
	 * One-based page number sent to the server. refreshListViewData resets it to 1, and each
	 * end-of-list load in onScrollStateChanged raises it by one before building its URL.
	 */
	private int page = 1;

	private ListViewFooterLinearLayout mFooterView;// ListView脚注

	private MovableListViewAdapter mMovableadapter;// Movable数据列表适配器

	/**
	 * True while more pages may exist. Set true when a list is started, and false by ContentTask
	 * once the local count reaches the server total or a page comes back empty.
	 */
	private boolean footerState;

	/**
	 * Set by onScroll when the last row is visible; read and cleared by onScrollStateChanged, so
	 * reaching the end starts one page load.
	 */
	private boolean isLastRow = false;

	/**
	 * Y position of the first move event in the current gesture; 0 means none has been recorded
	 * since the last ACTION_UP.
	 */
	private float yLast;

	private float yCurrent;

	/**
	 * Running total of items received for the current filter. It is compared with totalCount to
	 * stop paging, and refreshListViewData sets it back to 0.
	 */
	private int count = 0;// 临时记录本地获取的数据数目

	private int totalCount;// 临时记录服务器端返回数据总数目

	private int locateCode = 0;// 0 表示根据定位请求，1表示依据行政区号请求，2，表示根据街道名称请求，3表示根据热门街道name请求

	/**
	 * District id sent as dp_id when locateCode is 1; set when a district row is tapped in the
	 * popup.
	 */
	private String dist;

	/**
	 * Street name sent when locateCode is 2; set from the tapped street row just before the list
	 * reloads.
	 */
	private String street;

	private String recommend;// 热门街道名称

	/**
	 * Header text shown after the "all" row of a district's street list is chosen.
	 */
	private String dp_name;// 标识区域名称

	/**
	 * Bounds the retries in locateGPSReceiveLocation: once it reaches 5 that method falls back to
	 * the fixed default city. The cancel button, onDestroy and the popup's locate button reset it
	 * to 0.
	 */
	private int gpsError = 0;// 记录GPS出错次数

	/**
	 * Created with the activity, but its PopupWindow and subviews are only built on the first tap
	 * of the right-corner button.
	 */
	private LocatePopwindow locatePopwindow = new LocatePopwindow();// 实例化定位选择框

	private LocationClient mLocClient;// 百度定位

	/**
	 * Builds the list, then starts the location client and loads the first page. Both branches of
	 * the location check end in initData; the failing branch fetches and restarts the client
	 * first. initData reads whatever location the application holds at that moment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_information);
		ViewUtils.inject(this);
		try {
			// 获取Application上下文
			myApplication = (BaseApplication) NearbyInformationActivity.this
					.getApplication();
			// Shows the application's stored city in the header before any new location arrives.
			headerCenterLocatecity.setText(myApplication.getCity());
			mFooterView = new ListViewFooterLinearLayout(this);
			// The footer is added as a non-selectable row, so it counts in the totalItemCount that
			// onScroll compares against.
			nearbyInformationListview.addFooterView(mFooterView, null, false);
			loading = new LoadingProcessDialog(this);
			footerState = true;
			ArrayList<Movable> items = new ArrayList<Movable>();
			// Starts with an empty backing list; ContentTask appends to whichever adapter is
			// current when its result arrives.
			mMovableadapter = new MovableListViewAdapter(items);
			nearbyInformationListview.setAdapter(mMovableadapter);
			nearbyInformationListview.setOnScrollListener(this);

			mLocClient = myApplication.getLocationClient();

			// The client is started before requestLocation is called.
			mLocClient.start();

			try {
				mLocClient.requestLocation();

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				if (mLocClient != null && mLocClient.isStarted()) {
					mLocClient.requestLocation();
				}
			}

			if (myApplication.getmLocation().isLocationSuccess()) {
				try {
					initData();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				mLocClient = myApplication.getLocationClient();

				mLocClient.start();

				try {
					mLocClient.requestLocation();

				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					if (mLocClient != null && mLocClient.isStarted()) {
						mLocClient.requestLocation();
					}
				}

				try {
					initData();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			}

			/*******************************************************
			 * args: 记录列表触摸滑动时的纵坐标
			 ********************************************************/
			nearbyInformationListview.setOnTouchListener(new View.OnTouchListener() {
				// Returns false so the ListView still handles the touch and scrolls. yLast is set
				// by the first move of a gesture and cleared on release.
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						if (yLast == 0) {
							yLast = event.getY();
						} else {
							yCurrent = event.getY();
							if (yCurrent < (yLast - 25)) {
							} else {
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						yLast = 0;
						break;
					}

					return false;
				}
			});

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Shows the loading dialog, refreshes cityId, token and coordinates from the application, and
	 * builds the search URL for the current locateCode. For example, with locateCode 2, cityId 1
	 * and page 1 the query is city_id=1&street=<encoded street>&page=1, and addUrl then adds
	 * lng/lat when located, plus the token. ContentTask dismisses the dialog when the response
	 * arrives.
	 */
	private void initData() {
		try {
			loading.show();
			cityId = myApplication.getCityId();

			token = myApplication.myDaldaVo.getAccessToken();

			longitude = myApplication.getmLocation().getLongitude();
			latitude = myApplication.getmLocation().getLatitude();

			String url = "";

			// A locateCode outside 0 to 3 leaves url empty, and the task is still started with it.
			switch (locateCode) {
			case 0:
				url = "http://api.nearby-deals.example:8080/discount/info/search.json"
						+ "?city_id=" + cityId + "&page=" + page;
				url = addUrl(url);
				break;
			case 1:
				url = "http://api.nearby-deals.example:8080/discount/info/search.json"
						+ "?city_id=" + cityId + "&dp_id=" + dist + "&page="
						+ page;
				url = addUrl(url);
				break;
			case 2:
				url = "http://api.nearby-deals.example:8080/discount/info/search.json"
						+ "?city_id=" + cityId + "&street="
						+ UrlEncoder.encode(street) + "&page=" + page;
				url = addUrl(url);
				break;
			case 3:
				url = "http://api.nearby-deals.example:8080/discount/info/search.json"
						+ "?city_id=" + cityId + "&street=" + UrlEncoder.encode(recommend)
						+ "&page=" + page;
				url = addUrl(url);
				break;
			}

			try {
				// The task is created here on the UI thread, so it captures the adapter that is
				// current now.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(
						String.valueOf(System.currentTimeMillis())), url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Starts the current filter over from page 1. A new adapter replaces the old one, rather than
	 * the old one being cleared, so any ContentTask started for the old adapter fails its identity
	 * check and discards its rows. footerState is turned back on so paging works again.
	 */
	private void refreshListViewData() {
		try {
			page = 1;
			count = 0;
			footerState = true;
			ArrayList<Movable> items = new ArrayList<Movable>();
			mMovableadapter = new MovableListViewAdapter(items);
			nearbyInformationListview.setAdapter(mMovableadapter);
			mMovableadapter.notifyDataSetChanged();
			initData();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Appends the coordinate pair only when the application's last location succeeded; otherwise
	 * the server sees only the city and filter parameters. The token is always appended last.
	 */
	private String addUrl(String url) {
		if (myApplication.getmLocation().isLocationSuccess()) {
			url += "&lng=" + longitude + "&lat=" + latitude;
		}
		url += "&token=" + token;
		return url;
	}

	/**
	 * 定位GPS
	 */
	private void locateGPSReceiveLocation() {
		// Attempts a fresh fix while gpsError is below 5. A successful fix reloads the list and
		// starts a reverse lookup of the city. With no fix and the provider open, it raises
		// gpsError and calls itself again, so the recursion ends once the counter reaches 5. With
		// the provider closed, or past the limit, it falls back to the fixed city with id 1.
		if (gpsError < 5) {
			if (myApplication.getLocationClient() != null) {
				try {
					headerCenterLocatecity.setText("正在定位...");
					locateCode = 0;
					// The application's stored city id is cleared before locating, so the reload
					// does not reuse the previously chosen city.
					myApplication.clearCityId();

					try {
						mLocClient = myApplication.getLocationClient();

						mLocClient.start();
						setLocationOptions();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// If the client still is not running, the application rebuilds it and a fresh
					// client is fetched. When the location provider is off, the user is also asked
					// to turn it on.
					if (mLocClient == null || !(mLocClient.isStarted())) {
						gpsError++;
						try {
							myApplication.initbaiduLoc();
							mLocClient = myApplication.getLocationClient();
							mLocClient.start();
							if (!LocationUtils.isOPen(this)) {
								showOpenGPSDialog();
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}

					try {
						mLocClient.requestLocation();
						if (mLocClient != null && mLocClient.isStarted()) {
							mLocClient.requestLocation();
							headerCenterLocatecity.setText(myApplication
									.getCity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// refreshListViewData runs before longitude and latitude are copied because
					// initData reads them from the application itself; GPSLocateTask uses the
					// copied fields when it runs.
					if (myApplication.getmLocation().isLocationSuccess()) {

						refreshListViewData();
						try {
							longitude = myApplication.getmLocation()
									.getLongitude();
							latitude = myApplication.getmLocation().getLatitude();
							AsyncTaskExecutor.executeConcurrently(
									new GPSLocateTask(String.valueOf(System
											.currentTimeMillis())), "");
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						if (LocationUtils.isOPen(this)) {
							gpsError++;
							locateGPSReceiveLocation();
						} else {
							locateCode = 0;
							myApplication.setCity("上海");
							myApplication.setCityId(1);
							headerCenterLocatecity.setText("上海");
							refreshListViewData();
						}
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {

				// Reached when the application has no client at all. The client is rebuilt and the
				// GPS prompt shown when needed, but no list reload happens on this path.
				if (mLocClient == null || !(mLocClient.isStarted())) {
					try {
						myApplication.initbaiduLoc();
						if (!LocationUtils.isOPen(this)) {
							showOpenGPSDialog();
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		} else {
			myApplication.setCity("上海");
			myApplication.setCityId(1);
			headerCenterLocatecity.setText("上海");
			refreshListViewData();
		}
	}

	/**
	 * 设置自定义位置选项
	 */
	private void setLocationOptions() {
		// Must run after mLocClient has been assigned, because the options are applied to that
		// instance. A scan span of 10000 ms asks the client to repeat location requests every ten
		// seconds; 3000 is passed as the request timeout.
		try {
			LocationClientOption option = new LocationClientOption();

			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度

			option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms

			option.setTimeOut(3000);

			mLocClient.setLocOption(option);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 设置定位框标题
	 * 
	 * @param locatecity
	 *            标题
	 */
	public void setLocatecity(String locatecity) {
		// Only updates the header text; it does not change the stored city or reload the list.
		this.headerCenterLocatecity.setText(locatecity);
	}

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		gpsError = 0;
		finish();
	}

	/**
	 * The popup is built once and reused on later taps, so its city list is fetched only on the
	 * first open. Each show resets the panels and rebinds the listeners.
	 */
	@OnClick(R.id.sjb_right_corner_locate)
	public void rightLocateClick(View v) {
		try {
			if (!locatePopwindow.isPopWindiwowExist()) {
				locatePopwindow.findLocatPopWindow(
						NearbyInformationActivity.this, myApplication);
			}
			locatePopwindow.showLocatPopWindow(v, this);// 设置定位弹出框的位置
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 结束定位服务
	 */
	@Override
	public void finish() {
		// Removes the index overlay, which was added straight to the WindowManager and so does not
		// go away with the activity's own window. It also stops location updates before the
		// activity closes. Any exception from the removal is logged, not rethrown.
		if (locatePopwindow.isOverLayExist()) {
			try {
				locatePopwindow.removeOverLay();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		if (mLocClient != null)
			mLocClient.stop();
		super.finish();
	}

	@Override
	public void onDestroy() {
		// Runs the same cleanup as finish; a removal that throws is caught and logged.
		gpsError = 0;
		if (locatePopwindow.isOverLayExist()) {
			try {
				locatePopwindow.removeOverLay();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as a row, so totalItemCount > 1 keeps an empty list (footer only) from
		// triggering a load. Example: 10 items plus the footer make 11 rows; with the first
		// visible row at 6 and 5 rows on screen, 6 + 5 = 11 marks the last row.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {
			isLastRow = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling settles into idle or a fling while the last row is showing, but not
		// while a finger is dragging. page is raised before the URL is built, so page 1 loaded
		// means page 2 is requested next.
		if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL
				&& footerState) {// 最后一屏时触发向上滑动
			mFooterView.setState(2);
			page++;
			String url = "";
			switch (locateCode) {// 0 表示根据定位请求，1表示依据行政区号请求，2，表示根据街道名称请求，3表示根据热门街道请求
			case 0:
				url = "http://api.nearby-deals.example:8080/discount/info/search.json"
						+ "?city_id=" + cityId + "&page=" + page;
				url = addUrl(url);
				break;
			case 1:
				url = "http://api.nearby-deals.example:8080/discount/info/search.json"
						+ "?city_id=" + cityId + "&dp_id=" + dist + "&page="
						+ page;
				url = addUrl(url);
				break;
			case 2:
				url = "http://api.nearby-deals.example:8080/discount/info/search.json"
						+ "?city_id=" + cityId + "&street="
						+ UrlEncoder.encode(street) + "&page=" + page;
				url = addUrl(url);
				break;
			case 3:
				url = "http://api.nearby-deals.example:8080/discount/info/search.json"
						+ "?city_id=" + cityId + "&street=" + UrlEncoder.encode(recommend)
						+ "&page=" + page;
				url = addUrl(url);
				break;
			}

			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(
						String.valueOf(System.currentTimeMillis())), url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Cleared so the next load needs the last row to be reached again.
			isLastRow = false;
		}
	}

	/**
	 * Binds discount items to list rows. Rows reuse their views through a holder stored in the
	 * view tag, and items are only ever appended: a new filter gets a new adapter instead.
	 */
	class MovableListViewAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call, so it only refers to the row currently being bound.
		 */
		ListViewHolder viewHolder = null;// 每个单元列表的视图对象

		private ArrayList<Movable> items;// 保存优惠信息项目

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public MovableListViewAdapter(ArrayList<Movable> items) {
			this.items = items;
		}

		public void addItems(ArrayList<Movable> item) {
			items.addAll(item);
		}

		public void addItem(Movable item) {
			items.add(item);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and caches its child views in a ListViewHolder the first time, then
		 * reuses them through the tag. Each field is bound in its own try block, so a bad image,
		 * date or distance only skips that part of the row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.nearbyinfo_listitem, null);
					viewHolder = new ListViewHolder();

					viewHolder.nearbyinfoListitemImg = (ScaleImageView) convertView
							.findViewById(R.id.nearbyinfo_listitem_img);

					viewHolder.nearbyinfoLiTitle = (TextView) convertView
							.findViewById(R.id.nearbyinfo_li_title);

					viewHolder.nearbyinfoLiUptime = (TextView) convertView
							.findViewById(R.id.nearbyinfo_li_uptime);

					viewHolder.nearbyinfoListitemDistance = (TextView) convertView
							.findViewById(R.id.nearbyinfo_listitem_distance);
					viewHolder.nearbyinfoListitemTitle = (TextView) convertView
							.findViewById(R.id.nearbyinfo_listitem_title);

					viewHolder.nearbyinfoListitemContent = (TextView) convertView
							.findViewById(R.id.nearbyinfo_listitem_content);
					viewHolder.dis_icon = (ImageView) convertView
							.findViewById(R.id.dis_icon);

					viewHolder.show_pop = (ImageView) convertView
							.findViewById(R.id.show_pop);

					viewHolder.commentBar = (LinearLayout) convertView
							.findViewById(R.id.fashioncircles_likeandcomment);
					viewHolder.item_likecount = (TextView) convertView
							.findViewById(R.id.dapei_detail_comment_LikesCount);
					viewHolder.item_commentcount = (TextView) convertView
							.findViewById(R.id.dapei_detail_comment_newCount);
					viewHolder.more_comment = (TextView) convertView
							.findViewById(R.id.fashion_more_comment);
					viewHolder.comment_tv1 = (TextView) convertView
							.findViewById(R.id.comment_tv1);
					viewHolder.comment_tv2 = (TextView) convertView
							.findViewById(R.id.comment_tv2);
					viewHolder.comment_tv3 = (TextView) convertView
							.findViewById(R.id.comment_tv3);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ListViewHolder) convertView.getTag();
				}
				/*
				 * args：参数1< Uri > 、 参数2<ImageView>
				 * 参数1是优惠的第一张图片，参数2用来将请求到的图片显示到指定的imageview当中
				 */

				try {
					// Shows the item's first image. An item without images throws here; the
					// pending load is then cancelled and the drawable cleared so a recycled row
					// does not keep the previous item's picture.
					imageLoader.displayImage(items.get(position)
							.getDiscount_img_urls().get(0).getImg_url(),
							viewHolder.nearbyinfoListitemImg, options,
							animateFirstListener);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					imageLoader.cancelDisplayTask(viewHolder.nearbyinfoListitemImg);
					viewHolder.nearbyinfoListitemImg.setImageDrawable(null);
				}

				try {
					// The width and height arrive as strings and are parsed to size the image
					// view; values that fail to parse are logged and the previous size stays.
					viewHolder.nearbyinfoListitemImg.setImageWidth(Integer
							.parseInt(items.get(position).getDiscount_img_urls()
									.get(0).getWidth()));
					viewHolder.nearbyinfoListitemImg.setImageHeight(Integer
							.parseInt(items.get(position).getDiscount_img_urls()
									.get(0).getHeight()));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				viewHolder.nearbyinfoLiTitle.setText(items.get(position)
						.getShop_name());

				// The raw creation time is set first, so the row shows it even if the
				// relative-time conversion below fails.
				viewHolder.nearbyinfoLiUptime.setText(items.get(position)
						.getCreated_at());

				try {
					viewHolder.nearbyinfoLiUptime.setText(DateUtils
							.compareCurrentTime(items.get(position)
									.getCreated_at()));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					viewHolder.nearbyinfoLiUptime.setText(items.get(position)
							.getCreated_at());
				}

				try {
					// A distance of "-1" hides the icon and text; INVISIBLE keeps their space so
					// the row layout does not shift.
					if (items.get(position).getDistance().equals("-1")) {
						viewHolder.dis_icon.setVisibility(View.INVISIBLE);
						viewHolder.nearbyinfoListitemDistance
								.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.dis_icon.setVisibility(View.VISIBLE);
						viewHolder.nearbyinfoListitemDistance
								.setVisibility(View.VISIBLE);
						viewHolder.nearbyinfoListitemDistance.setText(items
								.get(position).getDistance());
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				viewHolder.nearbyinfoListitemTitle.setText(items.get(position)
						.getTitle());

				viewHolder.nearbyinfoListitemContent.setText(items
						.get(position).getDescription());

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return convertView;
		}

		/**
		 * Holds the looked-up child views of one row so findViewById runs only when a row is first
		 * inflated.
		 */
		private final class ListViewHolder {
			com.daldavo.client.android.widget.ScaleImageView nearbyinfoListitemImg;
			TextView nearbyinfoLiTitle;
			TextView nearbyinfoLiUptime;
			TextView nearbyinfoListitemDistance;

			TextView nearbyinfoListitemTitle, nearbyinfoListitemContent;

			LinearLayout commentBar;
			TextView item_likecount, item_commentcount, more_comment;
			TextView comment_tv1, comment_tv2, comment_tv3;
			ImageView dis_icon, show_pop;

		}

	}

	/**
	 * Turns the activity's current longitude and latitude into an area through the network service
	 * and stores its name and id in the application.
	 */
	private class GPSLocateTask extends AsyncTask<String, Integer, AreaCity> {
		private String name;

		public GPSLocateTask(String name) {
			this.name = name;
		}

		/**
		 * Returns null if the request or JSON mapping fails.
		 */
		protected AreaCity doInBackground(String... params) {
			AreaCity ac = null;
			try {
				ac = BaseApplication.getObjectMapper().readValue(
						NetworkService.getAreaCity(longitude, latitude),
						AreaCity.class);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return ac;
		}

		protected void onPostExecute(AreaCity result) {

			try {
				// A null result throws here and is caught, so the stored city and the header stay
				// as they were.
				myApplication.setCity(result.getArea().getName());
				myApplication.setCityId(result.getArea().getCity_id());
				headerCenterLocatecity.setText(result.getArea().getName());
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Fetches one page of discount items for the given URL and appends it to the list. The adapter
	 * captured at construction lets stale results be recognised.
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Movable>> {
		private String name;

		/**
		 * Captured on the UI thread when the task is built; onPostExecute compares it with the
		 * current adapter.
		 */
		private MovableListViewAdapter adapter = mMovableadapter;

		private int total;

		public ContentTask(String name) {
			this.name = name;
		}

		protected ArrayList<Movable> doInBackground(String... params) {
			// The server's total count is read from HttpJSONParse right after the page request, in
			// this order.
			ArrayList<Movable> list = HttpJSONParse.getDiscount(params[0], 1);
			total = HttpJSONParse.getTotalCount();

			return list;
		}

		protected void onPostExecute(ArrayList<Movable> result) {
			// The list was refreshed since this task started, so its rows belong to an earlier
			// filter or page sequence and are dropped without touching any state.
			if (adapter != mMovableadapter) {
				return;
			}
			totalCount = total;
			if (result != null) {
				count = count + result.size();
			}
			if (loading != null) {
				loading.dismiss();
			}
			searchNoResult.setVisibility(View.GONE);
			nearbyInformationListview.setVisibility(View.VISIBLE);
			// Only the first page can show the no-result view; an empty later page just ends
			// paging.
			if (page == 1) {
				if (result == null || result.size() == 0) {
					if (nearbyInformationListview != null
							&& searchNoResult != null) {
						nearbyInformationListview.setVisibility(View.GONE);
						searchNoResult.setVisibility(View.VISIBLE);
					}
				}
			}

			if (result != null) {
				mMovableadapter.addItems(result);
				mMovableadapter.notifyDataSetChanged();
			}

			// 本地数据数目已达到服务器端返回总数或没有结果时，不再加载更多
			if (count == totalCount || result == null || result.isEmpty()) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	/**
	 * Builds and drives the full-screen location picker. It offers a letter-indexed city list, and
	 * a district list whose selection loads that district's streets into a second list that
	 * otherwise shows the city's recommended streets. Its city and cityId fields are its own;
	 * choices reach the activity through the application and the activity's locateCode, dist,
	 * street, recommend and dp_name fields.
	 */
	class LocatePopwindow {

		private PopupWindow locatePopWindow;
		private View locatPopView;
		private Button btnCity;
		private Button btnStreet;
		private String city;
		private int cityId;

		// 定义城市列表
		private RelativeLayout cityLayout;
		private ListView cityList;

		/**
		 * Maps an index letter to the city-list position of the first city under it; built by the
		 * city adapter's addItems.
		 */
		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;
		private LetterListView letterListView;
		private TextView overlay;
		private Context mContext;
		private OverlayThread overlayThread;
		private ArrayList<SAreaCities.Areas> cityLists = new ArrayList<SAreaCities.Areas>();
		private AreaAdapter cityAdapter;

		// 定义街道
		private LinearLayout streetLayout;
		private ListView distList;
		private ArrayList<SAreaCities.Areas> distLists = new ArrayList<SAreaCities.Areas>();
		private AreaAdapter distAdapter;
		private ListView streetList;
		private ArrayList<SAreaCities.Areas> streetLists = new ArrayList<SAreaCities.Areas>();
		private AreaAdapter streetAdapter;
		private ArrayList<String> recommendLists = new ArrayList<String>();
		private RecommendAdapter recommendAdapter;
		private BaseApplication myApplication;

		/**
		 * mContext has to be set before findPopSubView, since the adapters and the overlay window
		 * are created from it. The popup is sized to fill the screen below its anchor.
		 */
		public PopupWindow findLocatPopWindow(Context context,
				BaseApplication mApplication) {
			try {
				this.mContext = context;
				this.myApplication = mApplication;
				LayoutInflater infl = (LayoutInflater) context
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				locatPopView = infl.inflate(R.layout.sjb_locat_pop_location,
						null);
				locatPopView.setFocusableInTouchMode(true);
				findPopSubView();
				// PopupWindow width and height
				locatePopWindow = new PopupWindow(locatPopView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return locatePopWindow;
		}

		/**
		 * A background drawable is set so that outside touches and the back key can dismiss the
		 * popup. After showing, the panels are reset and the listeners bound against the current
		 * views.
		 */
		public void showLocatPopWindow(View view, Context context) {

			try {
				this.mContext = context;
				locatePopWindow.setFocusable(true);
				locatePopWindow.setOutsideTouchable(true);

				locatePopWindow.setBackgroundDrawable(new BitmapDrawable());

				locatePopWindow.showAsDropDown(view);// 设置定位弹出框的位置

				locatePopWindow.setAnimationStyle(R.style.PopupFadeAnimation);

				// Layout update
				locatePopWindow.update();
				updatePopSubView();
				setListener();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		public boolean isPopWindiwowExist() {
			return (locatePopWindow == null) ? false : true;
		}

		/**
		 * Wires the category buttons, lists and adapters. The three AreaAdapter instances use tag
		 * 0 for cities, 1 for districts and 2 for streets. The street list starts with the
		 * recommended-street adapter and switches to the street adapter once a real district is
		 * picked. The city list is requested only here.
		 */
		private void findPopSubView() {
			try {
				// Locat Category
				btnCity = (Button) locatPopView
						.findViewById(R.id.popupwindow_location_radio_city_btn);
				btnStreet = (Button) locatPopView
						.findViewById(R.id.popupwindow_location_radio_street_btn);
				cityLayout = (RelativeLayout) locatPopView
						.findViewById(R.id.popupwindow_location_radio_city_layout);
				streetLayout = (LinearLayout) locatPopView
						.findViewById(R.id.popupwindow_location_radio_street_layout);

				cityAdapter = new AreaAdapter(cityLists, mContext, 0);
				cityList = (ListView) locatPopView
						.findViewById(R.id.popupwindow_location_radio_city_list);
				cityList.setAdapter(cityAdapter);
				initOverlay();
				letterListView = (LetterListView) locatPopView
						.findViewById(R.id.popupwindow_location_radio_city_letter_listview);
				// 定时隐藏
				overlayThread = new OverlayThread();

				distAdapter = new AreaAdapter(distLists, mContext, 1);
				distList = (ListView) locatPopView
						.findViewById(R.id.popupwindow_location_radio_street_list1);
				distList.setAdapter(distAdapter);

				streetAdapter = new AreaAdapter(streetLists, mContext, 2);

				recommendAdapter = new RecommendAdapter(recommendLists);
				streetList = (ListView) locatPopView
						.findViewById(R.id.popupwindow_location_radio_street_list2);
				streetList.setAdapter(recommendAdapter);

				try {
					AsyncTaskExecutor.executeConcurrently(new CityTask(
							String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				// Toggles the city panel and always hides the street panel; the button colours
				// mark city as the active tab.
				btnCity.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnCity.setBackgroundColor(getResources().getColor(
								R.color.white));
						btnCity.setTextColor(getResources().getColor(
								R.color.black));
						btnStreet
								.setBackgroundResource(R.drawable.locat_btn_bg_white);
						btnStreet.setTextColor(getResources().getColor(
								R.color.white));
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
					@Override
					public void onClick(View v) {
						btnCity.setBackgroundResource(R.drawable.locat_btn_bg_white);
						btnCity.setTextColor(getResources().getColor(
								R.color.white));
						btnStreet.setBackgroundColor(getResources().getColor(
								R.color.white));
						btnStreet.setTextColor(getResources().getColor(
								R.color.black));
						// On opening, district and recommended-street data are cleared and
						// requested again for the city id stored in the application at that
						// moment, so a newly chosen city gets its own districts.
						if (streetLayout.getVisibility() == View.GONE) {
							cityId = myApplication.getCityId();
							distAdapter.clear();
							try {
								AsyncTaskExecutor.executeConcurrently(
										new DistTask(String.valueOf(System
												.currentTimeMillis())),
										String.valueOf(cityId));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
							recommendAdapter.clear();
							if (streetList.getAdapter() instanceof AreaAdapter) {
								streetList.setAdapter(recommendAdapter);
							}

							try {
								AsyncTaskExecutor.executeConcurrently(
										new RecommendTask(String
												.valueOf(System
														.currentTimeMillis())),
										String.valueOf(cityId));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}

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

				// Row 0 of the district list is a fixed row for recommended streets, so real
				// districts sit at position - 1 in the adapter's data. Picking one clears the
				// street list, attaches it and loads that district's streets, and stores dist and
				// dp_name for a later "all" choice.
				distList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0) {// 热门街道
							if (streetList.getAdapter() instanceof AreaAdapter) {
								streetList.setAdapter(recommendAdapter);
							}
						} else {
							streetAdapter.clear();
							streetList.setAdapter(streetAdapter);
							String dpId = ((SAreaCities.Areas) distAdapter
									.getItem(position - 1)).getDp_id();
							dist = dpId;
							try {
								AsyncTaskExecutor.executeConcurrently(
										new StreetTask(String.valueOf(System
												.currentTimeMillis())), dpId);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
							dp_name = ((SAreaCities.Areas) distAdapter
									.getItem(position - 1)).getName();
						}
						distAdapter.setThumbPosition(position);
						distAdapter.notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Resets the picker for each show: header button shows the stored city, both panels
		 * hidden, district highlight back to the fixed first row, and no street or recommended
		 * street highlighted.
		 */
		private void updatePopSubView() {
			try {
				// 赋值显示重置popwindow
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

		private void setListener() {
			ImageButton locat = (ImageButton) locatPopView
					.findViewById(R.id.popupwindow_location_locat);
			// Resetting gpsError gives a tap on the locate button a fresh set of five attempts.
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

			// Stores the chosen city and its id in the application, then reloads in plain city
			// mode. initData reads the id back from the application.
			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					city = ((SAreaCities.Areas) cityAdapter.getItem(position))
							.getName();
					cityId = Integer.parseInt(((SAreaCities.Areas) cityAdapter
							.getItem(position)).getCity_id());
					myApplication.setCity(city);
					myApplication.setCityId(cityId);
					setLocatecity(city);
					locateCode = 0;
					locatePopWindow.dismiss();
					refreshListViewData();
					headerCenterLocatecity.setText(myApplication.getCity());
				}
			});

			streetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// Which data the tap means depends on the adapter currently attached: the
					// street adapter has a fixed "all" row at 0 that shifts the others by one,
					// while the recommended adapter maps positions directly.
					if (streetList.getAdapter() instanceof AreaAdapter) {
						streetAdapter.setSelectPosition(position);
						streetAdapter.notifyDataSetChanged();
						if (position == 0) {// 点击全部，显示区域名称
							// "All" filters by the district id saved when the district was tapped.
							locateCode = 1;

							runOnUiThread(new Runnable() {

								public void run() {
									locatePopWindow.dismiss();
									refreshListViewData();
									headerCenterLocatecity.setText(dp_name);
								}
							});
						} else {
							locateCode = 2;
							runOnUiThread(new Runnable() {

								public void run() {
									locatePopWindow.dismiss();
									// street is set before refreshListViewData, because initData
									// reads it when building the URL.
									street = ((SAreaCities.Areas) streetAdapter
											.getItem(position - 1)).getName();
									refreshListViewData();
									headerCenterLocatecity.setText(street);
								}
							});
						}
					} else if (streetList.getAdapter() instanceof RecommendAdapter) {
						recommendAdapter.setSelectPosition(position);
						recommendAdapter.notifyDataSetChanged();
						locateCode = 3;
						recommend = (String) recommendAdapter.getItem(position);
						runOnUiThread(new Runnable() {

							public void run() {
								locatePopWindow.dismiss();
								refreshListViewData();
								headerCenterLocatecity.setText(recommend);
							}
						});
					}
				}
			});

		}

		/**
		 * Adds the letter overlay as its own window, not touchable and not focusable so it never
		 * takes input from the list, centred at the top and offset 100 pixels down. It stays
		 * invisible until a letter is touched and has to be taken out with removeOverLay.
		 */
		private void initOverlay() {
			overlay = (TextView) getLayoutInflater().inflate(
					R.layout.sjb_center_textview, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp.y = 100;
			WindowManager windowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		}

		/**
		 * Returns the upper-case first character when it is an ASCII letter, and "#" otherwise.
		 * Examples: "beijing" gives "B", "  shanghai" gives "S" after trimming, "1abc" gives "#",
		 * and null or blank gives "#".
		 */
		private String getAlpha(String str) {
			String alpha = "#";
			if (str == null) {
				return alpha;
			}
			if (str.trim().length() == 0) {
				return alpha;
			}
			char c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				alpha = (c + "").toUpperCase();
			}
			return alpha;
		}

		public Boolean isOverLayExist() {
			return (overlay == null) ? false : true;
		}

		public void removeOverLay() {
			WindowManager windowManager = (WindowManager) NearbyInformationActivity.this
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
		}

		/**
		 * One adapter type for the three picker lists, chosen by tag. Tags 1 and 2 show an extra
		 * fixed first row, so their getCount is one higher than the data and callers read data at
		 * position - 1. getItem itself never shifts the index.
		 */
		private class AreaAdapter extends BaseAdapter {

			ArrayList<SAreaCities.Areas> lists;
			Context context;
			int tag;
			int thumbPosition = 0;
			int selectPosition = -1;

			public AreaAdapter(ArrayList<SAreaCities.Areas> lists,
					Context context, int tag) {
				this.lists = lists;
				this.context = context;
				this.tag = tag;
			}

			public void setThumbPosition(int position) {
				this.thumbPosition = position;
			}

			public void setSelectPosition(int position) {
				this.selectPosition = position;
			}

			/**
			 * Example: a district list with 4 districts reports 5 rows, the first being the fixed
			 * recommended-streets row.
			 */
			public int getCount() {
				// 区域和街道列表首行为固定项
				return tag == 0 ? lists.size() : lists.size() + 1;
			}

			public Object getItem(int position) {
				return lists.get(position);
			}

			public long getItemId(int position) {
				return 0;
			}

			/**
			 * For cities, a letter heading is shown on a row whose first letter differs from the
			 * previous row's. The "#" group is headed as popular cities in a grey style. For
			 * districts, the row at thumbPosition gets the marker and a white background. For
			 * streets, the row at selectPosition is highlighted. Any other tag returns null.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				if (tag == 0) {// 城市
					LayoutInflater factory = (LayoutInflater) context
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					if (convertView == null) {
						convertView = factory.inflate(
								R.layout.listview_item_locat_city, null);
					}
					TextView text = (TextView) convertView
							.findViewById(R.id.list_item_locat_city_text);
					text.setText(lists.get(position).getName());
					text.setTextColor(getResources().getColor(R.color.black));
					text.setPadding(14, 10, 10, 10);// 依次左、上、右、下

					TextView alpha = (TextView) convertView
							.findViewById(R.id.listview_locat_alpha);
					String currentStr = getAlpha(lists.get(position)
							.getPinyin());
					String previewStr = null;
					if ((position - 1) >= 0) {
						previewStr = getAlpha(lists.get(position - 1)
								.getPinyin());
					} else
						previewStr = " ";
					if (!previewStr.equals(currentStr)) {
						alpha.setVisibility(View.VISIBLE);
						if (currentStr.equals("#")) {
							alpha.setText("热门城市");
							alpha.setTextColor(Color.parseColor("#9F9FA0"));
							alpha.setTextSize(14);
							alpha.setBackgroundColor(Color
									.parseColor("#E5E5E5"));
							alpha.setPadding(8, 8, 8, 8);
						} else {
							alpha.setText(currentStr);
						}
					} else
						alpha.setVisibility(View.GONE);

				} else if (tag == 1) {// 区域
					LayoutInflater factory = (LayoutInflater) context
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					if (convertView == null) {
						convertView = factory.inflate(
								R.layout.listview_item_locat_dist, null);
					}
					ImageView thumb = (ImageView) convertView
							.findViewById(R.id.list_item_locat_dist_thumb);
					TextView text = (TextView) convertView
							.findViewById(R.id.list_item_locat_dist_text);
					if (position == 0) {
						text.setText("热门街区");
					} else {
						text.setText(lists.get(position - 1).getName());
					}
					if (position == thumbPosition) {
						thumb.setVisibility(View.VISIBLE);
						convertView.setBackgroundColor(getResources().getColor(
								R.color.white));
					} else {
						thumb.setVisibility(View.INVISIBLE);
						convertView.setBackgroundColor(Color
								.parseColor("#E5E5E5"));
					}
				} else if (tag == 2) {// 街道
					LayoutInflater factory = (LayoutInflater) context
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					if (convertView == null) {
						convertView = factory.inflate(
								R.layout.listview_item_locat_dist, null);
					}
					ImageView thumb = (ImageView) convertView
							.findViewById(R.id.list_item_locat_dist_thumb);
					TextView text = (TextView) convertView
							.findViewById(R.id.list_item_locat_dist_text);
					if (position == 0) {
						text.setText("全部");
					} else {
						text.setText(lists.get(position - 1).getName());
					}
					thumb.setVisibility(View.INVISIBLE);
					if (position == selectPosition) {
						convertView.setBackgroundColor(Color
								.parseColor("#E74471"));
					} else {
						convertView.setBackgroundColor(getResources().getColor(
								R.color.white));
					}
				} else {
					convertView = null;
				}
				return convertView;
			}

			/**
			 * For the city list, records where each letter group starts. Example: pinyin values
			 * "", "anqing", "aomen", "beijing" give letters #, A, A, B, so # maps to 0, A to 1 and
			 * B to 3. The indices count from the start of this batch, so they match list positions
			 * only when the list was empty before the call.
			 */
			public void addItems(ArrayList<SAreaCities.Areas> items) {
				this.lists.addAll(items);
				if (tag == 0) {
					alphaIndexer = new HashMap<String, Integer>();
					sections = new String[items.size()];
					for (int index = 0; index < items.size(); index++) {
						// 当前汉语拼音首字母
						String currentStr = getAlpha(items.get(index)
								.getPinyin());
						// 上一个汉语拼音首字母，如果不存在为" "
						String previewStr = (index - 1) >= 0 ? getAlpha(items
								.get(index - 1).getPinyin()) : " ";
						if (!previewStr.equals(currentStr)) {
							String name = getAlpha(items.get(index).getPinyin());
							alphaIndexer.put(name, index);
							sections[index] = name;
						}
					}
				}
			}

			public void clear() {
				this.lists.clear();
			}
		}

		/**
		 * Lists recommended street names with no fixed first row, so a tapped position indexes the
		 * data directly.
		 */
		private class RecommendAdapter extends BaseAdapter {

			ArrayList<String> lists;
			int selectPosition = -1;

			public RecommendAdapter(ArrayList<String> lists) {
				this.lists = lists;
			}

			public void setSelectPosition(int position) {
				this.selectPosition = position;
			}

			public int getCount() {
				return lists.size();
			}

			public Object getItem(int position) {
				return lists.get(position);
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.listview_item_locat_dist, null);
				}
				ImageView thumb = (ImageView) convertView
						.findViewById(R.id.list_item_locat_dist_thumb);
				TextView text = (TextView) convertView
						.findViewById(R.id.list_item_locat_dist_text);
				text.setText(lists.get(position));
				thumb.setVisibility(View.INVISIBLE);
				if (position == selectPosition) {
					convertView.setBackgroundColor(Color.parseColor("#E74471"));
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
				return convertView;
			}

			public void addItems(ArrayList<String> items) {
				this.lists.addAll(items);
			}

			public void clear() {
				this.lists.clear();
			}
		}

		private class LetterListViewListener implements
				LetterListView.OnTouchingLetterChangedListener {

			/**
			 * Letters not present in the city index are ignored. Otherwise the list jumps to the
			 * group, the overlay shows its letter, and any pending hide is cancelled before a new
			 * one is posted 1000 ms later, so quick successive touches keep the overlay visible.
			 */
			@Override
			public void onTouchingLetterChanged(String s) {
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

		// 设置覆盖层不显示
		private class OverlayThread implements Runnable {

			/**
			 * Posted with a delay by the letter listener to hide the overlay again.
			 */
			@Override
			public void run() {
				overlay.setVisibility(View.GONE);
			}
		}

		private class CityTask extends
				AsyncTask<String, Integer, ArrayList<SAreaCities.Areas>> {
			private String name;

			public CityTask(String name) {
				this.name = name;
			}

			/**
			 * Returns every area from the service response, or an empty list when the request or
			 * mapping fails, so onPostExecute always receives a list.
			 */
			protected ArrayList<SAreaCities.Areas> doInBackground(
					String... params) {
				ArrayList<SAreaCities.Areas> list = new ArrayList<SAreaCities.Areas>();
				try {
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

			/**
			 * The letter listener is attached only after the city data and alphaIndexer exist, so
			 * touches on the index cannot reach a missing map.
			 */
			protected void onPostExecute(ArrayList<SAreaCities.Areas> result) {
				if (result != null) {
					cityAdapter.addItems(result);
					cityAdapter.notifyDataSetChanged();
					letterListView
							.setOnTouchingLetterChangedListener(new LetterListViewListener());
				}
			}
		}

		private class DistTask extends
				AsyncTask<String, Integer, ArrayList<SAreaCities.Areas>> {
			private String name;

			public DistTask(String name) {
				this.name = name;
			}

			/**
			 * params[0] is the city id as text; failures yield an empty list.
			 */
			protected ArrayList<SAreaCities.Areas> doInBackground(
					String... params) {
				ArrayList<SAreaCities.Areas> list = new ArrayList<SAreaCities.Areas>();
				try {
					SAreaCities sts = BaseApplication.getObjectMapper()
							.readValue(NetworkService.getCitiesDist(params[0]),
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

			protected void onPostExecute(ArrayList<SAreaCities.Areas> result) {
				if (result != null) {
					distAdapter.addItems(result);
					distAdapter.notifyDataSetChanged();
				}
			}
		}

		private class StreetTask extends
				AsyncTask<String, Integer, ArrayList<SAreaCities.Areas>> {
			private String name;

			public StreetTask(String name) {
				this.name = name;
			}

			/**
			 * params[0] is the district id chosen in the district list; failures yield an empty
			 * list.
			 */
			protected ArrayList<SAreaCities.Areas> doInBackground(
					String... params) {
				ArrayList<SAreaCities.Areas> list = new ArrayList<SAreaCities.Areas>();
				try {
					SAreaCities sts = BaseApplication.getObjectMapper()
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

			protected void onPostExecute(ArrayList<SAreaCities.Areas> result) {
				if (result != null) {
					streetAdapter.addItems(result);
					streetAdapter.notifyDataSetChanged();
				}
			}
		}

		private class RecommendTask extends
				AsyncTask<String, Integer, ArrayList<String>> {
			private String name;

			public RecommendTask(String name) {
				this.name = name;
			}

			/**
			 * Keeps only the names of the recommended streets for the city id in params[0];
			 * failures yield an empty list.
			 */
			protected ArrayList<String> doInBackground(String... params) {
				ArrayList<String> list = new ArrayList<String>();
				try {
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

			protected void onPostExecute(ArrayList<String> result) {
				if (result != null) {
					recommendAdapter.addItems(result);
					recommendAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Stops location updates before leaving; finish also removes the index overlay.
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
	 * Offers to open the system location settings. Declining falls back to the fixed default city
	 * with id 1 and reloads the list, the same fallback locateGPSReceiveLocation uses.
	 */
	protected void showOpenGPSDialog() {
		try {
			CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
					this);
			builer.setTitle(R.string.gps_text1);
			builer.setMessage(R.string.gps_text2);
			builer.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LocationUtils.enableLocationSettings(NearbyInformationActivity.this);
				}
			});
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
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

}
