/*
 * Shows one shop's detail screen: name, address, phone, opening hours, brand logo and follower
 * count, a map that marks the shop, and buttons for navigation, sharing, calling and following.
 * onCreate reads a "Come" extra. For 1 and 3 the shop arrives as a serialized Storing and is shown
 * at once; for 2 only a shop id arrives, and ContentTask fetches the shop before the same
 * initShopDetailView and setListener calls run. The shared store field feeds the views, the click
 * listeners and the like tasks, so those steps must wait until it is set. initShopDetailView ends
 * with setMap, which geocodes the shop and draws a marker and popup. Follow taps run LikeTask or
 * UnLikeTask, which update the store's like id and count, and leaving the screen returns both to
 * the caller through setResult.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Storing;
import com.daldavo.client.android.fragmentactivity.BrandDetailsFragmentActivity;
import com.daldavo.client.android.gps.BaiduMapUtil;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CustomScrollView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 描述:门店详情页面
 */
public class ShopDetailActivity extends BaseFragmentActivity {

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	// 分享相关
	@ViewInject(R.id.store_share)
	private View storeShare;
	// 本人收藏
	@ViewInject(R.id.shop_like_view)
	private View shopLike;
	/**
	 * Shown instead of shopLike once the shop has a non-empty like id. Both views get the same
	 * handler body, which picks like or unlike from the like id, not from which view was tapped.
	 */
	@ViewInject(R.id.shop_unlike_view)
	private View shopunLike;
	// 路线导航
	@ViewInject(R.id.store_routenavigation)
	private View storeRoutenavigation;
	// 拨打电话
	@ViewInject(R.id.store_phone)
	private View storePhone;
	// 门店营业时间
	@ViewInject(R.id.store_detail_stunden)
	private TextView shopOpenTime;
	// 品牌名
	@ViewInject(R.id.store_detail_brandname)
	private TextView store_brandname;
	// 展示所有用户数量
	@ViewInject(R.id.store_detail_likecount)
	private TextView store_likecount;

	// 门店logo
	@ViewInject(R.id.store_detail_smalllogo)
	private ImageView smalllogo;
	/**
	 * Looked up with findViewById in onCreate rather than injected; address1 holds the shop name
	 * and address2 its street address.
	 */
	private TextView address1, address2, phonenumber;
	/**
	 * Wraps the map; the map's touch listener stops it from intercepting gestures while a finger
	 * is down on the map.
	 */
	private CustomScrollView scrollview;

	// 关注人数
	private int follow_count;

	/**
	 * The shop being shown. It is set from the intent in cases 1 and 3 or by ContentTask in case
	 * 2, and stays null until then, which the back handlers check before reading it.
	 */
	private Storing store;
	private String shopId;
	private BaseApplication myApplication;
	/**
	 * The launching intent, reused as the result intent that carries like_id and like_count back
	 * when the screen closes.
	 */
	private Intent intent;
	private int position;
	/**
	 * Shown at the start of onCreate and dismissed by setMap, by cases 2 and 3 of onCreate, and by
	 * each task's onPostExecute.
	 */
	private LoadingProcessDialog loading;

	/**
	 * Its static pop field and show flag are shared with createPaopao and with the touch listener
	 * set in setMap.
	 */
	@ViewInject(R.id.shop_detail_bmapView)
	BaiduLocationMapView mMapView;
	/**
	 * Created and bound to a listener in setMap; onGetAddrResult is the only callback of that
	 * listener with a body.
	 */
	MKSearch mSearch;

	LocationClient mLocClient;
	private MapController mMapController = null;

	/**
	 * Set in onGetAddrResult and read by the popup code, which anchors the bubble at this point.
	 */
	private GeoPoint mGeoPoint;// 地址经纬度
	/**
	 * Built by createPaopao and toggled by map taps; it stays null until the first address result,
	 * so earlier taps leave the popup alone.
	 */
	private PopupOverlay pop = null;// 弹出泡泡图层
	private TextView popupText = null;
	private View viewCache = null;

	private int cId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail);
		// Fills every @ViewInject field and binds @OnClick methods; it must run after
		// setContentView so the views already exist.
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		// For case 1 the dialog stays up until setMap dismisses it.
		loading.show();
		try {
			myApplication = (BaseApplication) getApplication();
			try {
				address1 = (TextView) findViewById(R.id.shop_detail_address1);
				address2 = (TextView) findViewById(R.id.shop_detail_address2);
				phonenumber = (TextView) findViewById(R.id.shop_detail_phonenumber);
				scrollview = (CustomScrollView) findViewById(R.id.shop_detail_scrollview);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try {
			intent = getIntent();
			// getExtras() returns null when the intent carries no extras; the outer catch then
			// logs, and the screen stays empty with the dialog showing.
			int come = intent.getExtras().getInt("Come");
			switch (come) {
			case 1:
				try {
					store = (Storing) intent.getSerializableExtra("Store");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				try {
					position = intent.getExtras().getInt("Position");
					// A CId of 0 counts as absent and keeps cId at -1.
					if (intent.getExtras().getInt("CId") != 0) {
						cId = intent.getExtras().getInt("CId");
					}
					try {
						// 门店详情页面中，门店信息的设置
						initShopDetailView();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					// 设置控件的监听
					try {
						setListener();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			// Only a shop id is passed. The dialog closes at once, and no view is filled until
			// ContentTask returns the shop.
			case 2:
				try {
					if (loading != null)
						loading.dismiss();
					shopId = intent.getExtras().getString("ShopId");
					position = intent.getExtras().getInt("Position");
					String token = myApplication.myDaldaVo.getAccessToken();
					// For shopId "42" and token "abc" the finished URL is
					// .../shops/42.json?token=abc.
					String url = "http://api.mall.example:8080/shops/";
					url += shopId;
					url += ".json?";
					url += "token=" + token;
					try {

						ContentTask contentTask = new ContentTask(String
								.valueOf(System.currentTimeMillis()));
						// Hands the task and URL to AsyncTaskExecutor; ContentTask.doInBackground
						// receives the URL as params[0].
						AsyncTaskExecutor.executeConcurrently(contentTask, url);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			// Takes the same extras as case 1, but closes the dialog first, and both setup calls
			// share one try, so a failure in initShopDetailView also skips setListener.
			case 3:

				try {
					if (loading != null)
						loading.dismiss();
					store = (Storing) intent.getSerializableExtra("Store");
					position = intent.getExtras().getInt("Position");
					if (intent.getExtras().getInt("CId") != 0) {
						cId = intent.getExtras().getInt("CId");
					}
					// 门店详情页面中，门店信息的设置
					initShopDetailView();
					// 设置控件的监听
					setListener();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				break;
			// Any other Come value leaves the screen empty with the dialog still showing.
			default:
				break;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Copies store fields into the views, then sets hours and like state and starts the map in a
	 * second try block. Because the first catch only logs, a failure there (a non-numeric likes
	 * count, for example) still lets the map load.
	 */
	@SuppressLint("NewApi")
	private void initShopDetailView() {
		try {
			address1.setText(store.getName());
			address2.setText(store.getAddress());

			// An empty number shows a placeholder; the phone button checks the same condition
			// before offering to dial.
			if (StringUtils.isEmpty(store.getPhone_number())) {
				phonenumber.setText("暂无电话");
			} else {
				phonenumber.setText(store.getPhone_number());
			}

			imageLoader.displayImage(store.getWide_avatar_url(), smalllogo);

			store_brandname.setText(store.getBrand_name());

			// trim lets a value such as " 12 " parse to 12. A null or non-numeric count throws, is
			// caught below, and leaves follow_count at its previous value.
			follow_count = Integer.parseInt(store.getLikes_count().trim());

			store_likecount.setText(follow_count + "人已关注");

		} catch (Exception e) {
			try {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
				return;
			}
		}
		try {
			try {
				if (StringUtils.isNotEmpty(store.getOpen_hours())) {
					shopOpenTime.setText(store.getOpen_hours());
				} else {
					shopOpenTime.setText("暂无营业信息");
				}
			} catch (Exception e) {
				shopOpenTime.setText("暂无营业信息");
			}
			try {
				// A non-empty like id means the user already follows, so the unlike view shows. A
				// null like id throws and is logged, leaving both views as the layout set them.
				if (!store.getLike_id().equals("")) {
					shopLike.setVisibility(View.GONE);
					shopunLike.setVisibility(View.VISIBLE);
				} else {
					shopLike.setVisibility(View.VISIBLE);
					shopunLike.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Called only after the views are filled; the map reads the store's coordinates and
			// address.
			setMap();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Every handler reads store when it is clicked, not when it is attached, so this must run
	 * after store is set.
	 */
	private void setListener() {
		try {
			storeRoutenavigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 没有经纬度时无从规划路线
					if (StringUtils.isEmpty(store.getWeidu())
							|| StringUtils.isEmpty(store.getJindu())) {
						return;
					}
					Intent intent = new Intent(ShopDetailActivity.this,
							ShopNavigationActivity.class);
					// The store address travels under the key "city".
					intent.putExtra("city", store.getAddress());
					// Coordinates travel as integers scaled by 1E6: "31.2" becomes (int)(31.2 *
					// 1E6) = 31200000.
					intent.putExtra("weidu", (int) (Float.valueOf(
							store.getWeidu()).floatValue() * 1E6));
					intent.putExtra("jingdu", (int) (Float.valueOf(
							store.getJindu()).floatValue() * 1E6));
					startActivity(intent);
				}
			});

			storeShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(ShopDetailActivity.this,
								ShareViewActivity.class);
						intent.putExtra("SHAREURL", store.getShare_url());
						intent.putExtra("SHARETITLE", store.getName());
						intent.putExtra("SHAREDESC", store.getIntro());
						// Uses the first showing image. An empty or null image list throws, the
						// catch logs it, and no share screen opens.
						intent.putExtra("SHAREIMAGEURL", store
								.getShowing_img_urls().get(0).getImg_url());
						intent.putExtra("EXTRA_THING", "shop");
						startActivity(intent);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});

			storePhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (StringUtils.isEmpty(store.getPhone_number())) {
							showShortToast("暂无电话信息");
						} else {
							callShopPhone();
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
			// With a token, an empty like id posts a new like and a non-empty one deletes that
			// like by id. Without a token the handler shows a toast and opens the login screen.
			shopLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo
								.getAccessToken();
						if (store.getLike_id().equals("")) {
							String url = "http://api.mall.example:8080/social/likes.json?";
							url += "token=" + token;
							// The body names the brand, not the shop: target_type is Brand and
							// target_id is the store's brand id.
							String likeJson = generateJsonRequest(store
									.getBrand_id());

							try {
								LikeTask likeTask = new LikeTask(String
										.valueOf(System.currentTimeMillis()));
								AsyncTaskExecutor.executeConcurrently(likeTask,
										url, likeJson);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							// For like id "9" and token "abc" this is
							// .../social/likes/9.json?token=abc, which UnLikeTask sends as a
							// delete request.
							String url = "http://api.mall.example:8080/social/likes/";
							url += store.getLike_id();
							url += ".json?token=" + token;
							try {
								UnLikeTask likeTask = new UnLikeTask(String
										.valueOf(System.currentTimeMillis()));
								AsyncTaskExecutor.executeConcurrently(likeTask,
										url);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(ShopDetailActivity.this,
								LoginActivity.class));
					}
				}
			});
			// Same body as the shopLike handler; only the like id decides which request is sent.
			shopunLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo
								.getAccessToken();
						if (store.getLike_id().equals("")) {
							String url = "http://api.mall.example:8080/social/likes.json?";
							url += "token=" + token;
							String likeJson = generateJsonRequest(store
									.getBrand_id());

							try {
								LikeTask likeTask = new LikeTask(String
										.valueOf(System.currentTimeMillis()));
								AsyncTaskExecutor.executeConcurrently(likeTask,
										url, likeJson);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							String url = "http://api.mall.example:8080/social/likes/";
							url += store.getLike_id();
							url += ".json?token=" + token;
							try {
								UnLikeTask likeTask = new UnLikeTask(String
										.valueOf(System.currentTimeMillis()));
								AsyncTaskExecutor.executeConcurrently(likeTask,
										url);

							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(ShopDetailActivity.this,
								LoginActivity.class));
					}
				}
			});
			// Opens the brand page for this shop's brand id.
			smalllogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ShopDetailActivity.this,
							BrandDetailsFragmentActivity.class);
					intent.putExtra("BrandId", store.getBrand_id());
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Asks for confirmation in a dialog before dialing. The positive button opens the dialer with
	 * the trimmed number through ACTION_DIAL, which fills in the number without placing the call.
	 */
	private void callShopPhone() {
		CustomThemeDialog.Builder builder = new CustomThemeDialog.Builder(this);
		builder.setTitle(R.string.text_tips_callphone);
		builder.setMessage(store.getPhone_number().toString().trim());
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.define,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							Uri uri = Uri.parse("tel:"
									+ store.getPhone_number().toString().trim());
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
		builder.show();
	}

	/**
	 * 点赞json串的生成
	 */
	private String generateJsonRequest(String brandId) {
		// 用JSONStringer生成json
		JSONStringer js = new JSONStringer();
		// For brandId "7" this builds {"like":{"target_type":"Brand","target_id":"7"}}; the inner
		// endObject has to close before the outer one.
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Brand");
			js.key("target_id").value(brandId);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	/**
	 * 顶部取消按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		// Without a store nothing goes back to the caller. Otherwise the like id and count return
		// with result code 1.
		if (store == null) {
			finish();
			return;
		}
		intent.putExtra("like_id", store.getLike_id());
		intent.putExtra("like_count", store.getLikes_count());
		setResult(1, intent);
		finish();
	}

	/**
	 * The back key does the same as cancelButtonClick and consumes the event; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (store == null) {
				finish();
				return true;
			}
			intent.putExtra("like_id", store.getLike_id());
			intent.putExtra("like_count", store.getLikes_count());
			setResult(1, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取门店id
	 */
	public String getShopId() {
		// Throws NullPointerException if called before store is set; the two getters below need
		// the same precondition.
		return store.getShop_id();
	}

	/**
	 * 获取品牌id
	 */
	public String getBrandId() {
		return store.getBrand_id();
	}

	/**
	 * 获取距离
	 */
	public String getDistance() {
		return store.getDistance();
	}

	/**
	 * 异步评论任务
	 */
	private class CommentTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;

		public CommentTask(String name) {
			this.name = name;
		}

		/**
		 * params[0] is the URL and params[1] the body posted to it.
		 */
		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPostResult(params[0],
					params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null)
				loading.dismiss();
			if (result != null) {
				try {
					final JSONObject jsonObject = new JSONObject(result);
					// A result of 0 means success. getInt throws when the key is missing, which is
					// logged and shows no toast.
					int resultInt = jsonObject.getInt("result");
					if (resultInt == 0) {
						showShortToast("评论成功");
					} else {
						showShortToast("评论失败");
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 异步加载门店信息
	 */
	private class ContentTask extends AsyncTask<String, Integer, Storing> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Storing doInBackground(String... params) {
			if (loading != null)
				loading.dismiss();
			// params[0] is the shop URL; HttpJSONParse.getOneShop turns the response into a
			// Storing.
			return HttpJSONParse.getOneShop(params[0]);
		}

		@Override
		protected void onPostExecute(Storing result) {
			if (loading != null)
				loading.dismiss();
			store = result;
			// Only a shop with an id fills the screen and gets listeners; otherwise the screen
			// stays blank.
			if (store.getShop_id() != null) {
				// 门店详情页面中，门店信息的设置，并设置控件的监听
				try {
					initShopDetailView();
					setListener();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 设置地图
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setMap() {
		// Closing the dialog here covers case 1 of onCreate, which never closes it itself.
		if (loading != null)
			loading.dismiss();
		// 使用地图sdk前需先初始化BMapManager
		if (myApplication.mBMapManager == null) {
			// Kept on the application object, so it is created here only when no earlier code has
			// set it.
			myApplication.mBMapManager = new BMapManager(
					getApplicationContext());
			myApplication.mBMapManager
					.init(new BaseApplication.BaiduGeneralListener());
		}
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// While a finger is on the map the scroll view may not take the gesture, so
					// the map can pan inside it.
					scrollview.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				// A tap toggles the popup by the view's show flag, then falls through to
				// ACTION_CANCEL to hand scrolling back to the scroll view.
				case MotionEvent.ACTION_UP:
					if (pop != null) {
						if (mMapView.isShowFlag()) {
							pop.hidePop();
							mMapView.setShowFlag(false);
						} else {
							pop.showPopup(
									BaiduMapUtil.getBitmapFromView(popupText),
									mGeoPoint, 68);
							mMapView.setShowFlag(true);
						}
					}
				case MotionEvent.ACTION_CANCEL:
					scrollview.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				// Returning false leaves the event to the map itself for panning and zooming.
				return false;
			}
		});
		// 设置是否触发点击事件，默认为 true
		mMapView.getController().enableClick(true);

		mMapView.getController().setZoom(13);
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController = mMapView.getController();
		// 设置旋转功能
		mMapController.setRotationGesturesEnabled(true);
		// 设置是否允许手势平地图的动作
		mMapController.setScrollGesturesEnabled(true);
		// 设置地图是否允许双击放大
		mMapView.setDoubleClickZooming(true);
		// 设置旋转功能
		mMapController.setRotationGesturesEnabled(true);
		// 初始化搜索模块，注册事件监听
		mSearch = new MKSearch();
		// The listener is attached before SearchProcess starts a query, so the result can reach
		// onGetAddrResult.
		mSearch.init(myApplication.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			// 地址或经纬度解析结果
			@Override
			public void onGetAddrResult(MKAddrInfo res, int iError) {
				// A non-zero error code is shown in a toast with its number, and no marker is
				// drawn.
				if (iError != 0) {
					showLongToast("错误号：" + String.valueOf(iError));
				} else {
					// 移动地图到指定点
					mMapView.getController().animateTo(res.geoPt);
					// Stored before the marker is built, because the LocationOverlayItem
					// constructor shows the popup at mGeoPoint.
					mGeoPoint = res.geoPt;
					/* 创建弹出框 */
					createPaopao();
					/* 标记位置 */
					Drawable marker = getResources().getDrawable(
							R.drawable.icon_marka);
					// Bounds must be set before the drawable can draw, here at its natural size.
					marker.setBounds(0, 0, marker.getIntrinsicWidth(),
							marker.getIntrinsicHeight());
					// 用OverlayItem准备Overlay数据
					ItemizedOverlay<LocationOverlayItem> itemOverlay = new ItemizedOverlay<LocationOverlayItem>(
							null, mMapView);
					// This constructor also sets the popup text to the shop name and shows the
					// popup, so the bubble appears as soon as the marker is made.
					LocationOverlayItem item = new LocationOverlayItem(
							ShopDetailActivity.this, res.geoPt, "", null);
					// 更换标注的Marker图标
					item.setMarker(marker);
					// 把OverlayItem添加到ItemOverlay中去
					itemOverlay.addItem(item);
					// Each address result adds one more overlay; refresh makes it visible.
					mMapView.getOverlays().add(itemOverlay);
					// 执行刷新使生效
					mMapView.refresh();
				}
			}
		});

		SearchProcess();
	}

	/**
	 * 正反向地址解析
	 */
	@SuppressLint("NewApi")
	private void SearchProcess() {
		// 没有经纬度时按地址搜索
		if (StringUtils.isEmpty(store.getWeidu())
				|| StringUtils.isEmpty(store.getJindu())) {
			// When either coordinate is missing, the address is geocoded forward, limited to the
			// application's current city.
			mSearch.geocode(store.getAddress(), myApplication.getCity());
			return;
		}
		// The first value fills GeoPoint's latitude slot and the second its longitude slot, each
		// scaled by 1E6: "31.2" gives 31200000. The reverse query still answers through
		// onGetAddrResult, which places the marker at its geoPt.
		GeoPoint ptCenter = new GeoPoint((int) (Float.valueOf(
				store.getWeidu()).floatValue() * 1E6), (int) (Float.valueOf(
				store.getJindu()).floatValue() * 1E6));
		// 反Geo搜索
		mSearch.reverseGeocode(ptCenter);
	}

	/**
	 * 创建弹出泡泡图
	 */
	public void createPaopao() {
		// Inflated without a parent; the view serves only as the source for the popup image and is
		// never added to the layout.
		viewCache = getLayoutInflater().inflate(R.layout.baidu_loc_paopao,
				null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		// 泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				showLongToast(store.getAddress());
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
		// Also stored in the map view's static field so that class reaches the same popup.
		BaiduLocationMapView.pop = pop;
	}

	/**
	 * 地图标注项，带Context的构造会显示门店名称的弹出泡泡
	 */
	public class LocationOverlayItem extends OverlayItem {

		/**
		 * Plain constructor; it does not touch the popup.
		 */
		public LocationOverlayItem(GeoPoint point, String title, String snippet) {
			super(point, title, snippet);
		}

		public LocationOverlayItem(Context context, GeoPoint point,
				String title, String snippet) {
			this(point, title, snippet);
			// Needs createPaopao to have run first, since popupText and pop are set there.
			popupText.setText(store.getName());
			pop.showPopup(BaiduMapUtil.getBitmapFromView(popupText),
					mGeoPoint, 68);
		}
	}

	@Override
	protected void onPause() {
		// The map view is paused and resumed along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map writes its state into the same bundle after the activity's own state.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The map and the search are released before the superclass teardown, each in its own try
		// so one failure does not skip the other.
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
		super.onDestroy();
	}

	/**
	 * 异步点赞任务
	 */
	private class LikeTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;

		public LikeTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL and params[1] the JSON body.
			return HttpJSONParse.connectionForPostResult(params[0],
					params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null)
				loading.dismiss();
			if (result != null) {
				try {
					final JSONObject jsonObject = new JSONObject(result);
					int resultInt = jsonObject.getInt("result");
					// On success the new id from like.id is kept so the next tap deletes it, the
					// views swap, and the count goes up by one: a count of "12" shows 13 and is
					// written back to store.
					if (resultInt == 0) {
						final JSONObject jsonObject1 = jsonObject
								.getJSONObject("like");
						String like_id = jsonObject1.getString("id");
						store.setLike_id(like_id);
						showShortToast("已加入收藏");
						store_likecount
								.setText(String.valueOf(Integer.parseInt(store
										.getLikes_count()) + 1) + "人已关注");
						shopLike.setVisibility(View.GONE);
						shopunLike.setVisibility(View.VISIBLE);
						follow_count = follow_count + 1;
						store.setLikes_count(String.valueOf(follow_count));
						store_likecount.setText(follow_count + "人已关注");
					} else if (resultInt == 1) {
						final JSONObject jsonObject1 = new JSONObject(result);
						jsonObject1.getString("error");
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 异步取消点赞任务
	 */
	private class UnLikeTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;

		public UnLikeTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// Only a URL is needed; the like id is already in its path.
			return HttpJSONParse.connectionForDeleteResult(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null)
				loading.dismiss();
			if (result != null) {
				try {
					final JSONObject jsonObject = new JSONObject(result);
					int resultInt = jsonObject.getInt("result");
					if (resultInt == 0) {
						// Clearing the like id makes the next tap post a new like; a count of "13"
						// drops to 12 and is written back to store.
						store.setLike_id("");
						showShortToast("收藏已取消");
						store_likecount
								.setText(String.valueOf(Integer.parseInt(store
										.getLikes_count()) - 1) + "人已关注");
						shopLike.setVisibility(View.VISIBLE);
						shopunLike.setVisibility(View.GONE);
						follow_count = follow_count - 1;
						store.setLikes_count(String.valueOf(follow_count));
						store_likecount.setText(follow_count + "人已关注");
					} else if (resultInt == 1) {
						final JSONObject jsonObject1 = new JSONObject(result);
						jsonObject1.getString("error");
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

}
