/*
 * Application object that sets up process-wide services at startup and holds state the screens
 * share. onCreate publishes the static instance and reads display metrics. It then prepares the
 * HTTP helper, the location client with its listener, the map manager and the DaldaVo object, and
 * opens the city preferences. Finally it configures the image loader and registers for push, the
 * last only in the main process. The location listener replaces mLocation with a new LocationInfo
 * on each accepted fix. Lazily built static singletons supply the OkHttp client and the Jackson
 * mapper, and the city, city ID and first-time flag live in SharedPreferences.
 */
package com.daldavo.client.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.daldavo.client.android.config.DaldaVo;
import com.daldavo.client.android.gps.LocationInfo;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.ThreadPool;
import com.daldavo.client.android.utils.AppInfoUtils;
import com.squareup.okhttp.OkHttpClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends FrontiaApplication {

	public BMapManager mBMapManager = null;
	public DaldaVo myDaldaVo = null;
	public ThreadPool threadPool = new ThreadPool(2);

	/**
	 * Activities registered through addActivity; onTerminate finishes each of them.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 百度定位 **/
	private LocationClient mLocationClient;

	/** 手机显示参数 **/
	private DisplayMetrics mDisplayParams;

	/** 位置信息 **/
	private LocationInfo mLocation;

	/**
	 * Assigned at the start of onCreate, so getInstance returns null before the application has
	 * been created.
	 */
	public static BaseApplication instance;

	/**
	 * Cached version code as text, filled on the first getAppVersion call.
	 */
	private static String mAppVersion;

	public BaiduLocationListenner mBaiduLocationListener = new BaiduLocationListenner();

	public static ObjectMapper objectMapper;

	public DisplayMetrics getDisplayParams() {
		return mDisplayParams;
	}

	SharedPreferences sp;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();
		// Assigned first so that anything called from here on can already reach the application
		// through getInstance.
		instance = this;
		initDisplayParams();
		new CNHttpHelper(this);
		init();
		initEngineManager(this);
		myDaldaVo = new DaldaVo(this);
		// The city and first-time getters and setters use this field, so they need onCreate to
		// have run.
		sp = getSharedPreferences("CitySharedPreferences", Context.MODE_PRIVATE);

		// for universal-image-loader
		initImageLoader(getApplicationContext());

		// 小米推送
		try {
			// Push registration runs only in the main process. Any exception, whether from the
			// process check or the push calls, is printed and startup continues.
			if (shouldInit()) {
				MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID",
						"YOUR_MIPUSH_APP_KEY");
				MiPushClient.subscribe(this, "make", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回版本号
	 * 
	 * @return
	 */
	public String getAppVersion() {
		// Computed once: a version code of 12, for example, is stored and returned as "12" on
		// every later call.
		if (mAppVersion == null) {
			mAppVersion = String.valueOf(AppInfoUtils
					.getVersionCode(getInstance().getApplicationContext()));
		}
		return mAppVersion;
	}

	/**
	 * @describe 百度地图定位
	 */
	public void initbaiduLoc() {
		// Calling this again builds a fresh LocationInfo and a new LocationClient with the same
		// listener, replacing the ones held before.
		init();
	}

	/**
	 * okhttp单例
	 * 
	 * @return
	 */
	public static OkHttpClient getOkHttpClient() {
		// Shares the static client field with getOkHttpCacheClient, so both methods hand out the
		// same instance. If construction throws, the error is logged and IllegalStateException is
		// raised instead of returning null.
		if (client != null) {
			return client;
		} else {
			try {
				client = new OkHttpClient();
				return client;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			throw new IllegalStateException("client not initialized");
		}
	}

	public static OkHttpClient client;

	private void initDisplayParams() {
		// The new object is replaced at once by the resources' own metrics object, which is what
		// getDisplayParams returns.
		mDisplayParams = new DisplayMetrics();
		mDisplayParams = getResources().getDisplayMetrics();
	}

	/**
	 * @描述 初始化定位
	 */
	@SuppressWarnings("deprecation")
	public void init() {
		try {
			
			// Resets the shared location to a fresh LocationInfo with no fix until the listener
			// stores one. Failures are only logged, so mLocationClient may remain null or keep its
			// previous value.
			mLocation = new LocationInfo();
			((BaseApplication) getApplicationContext()).setmLocation(mLocation);
			mLocationClient = new LocationClient(getApplicationContext());
			setLocationOptions();
			mLocationClient.registerLocationListener(mBaiduLocationListener);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		
	}

	/**
	 * @describe 初始化地图
	 */
	public void initEngineManager(Context context) {
		try {
			// The manager is built only once, but init runs on every call. If construction failed,
			// the null manager makes init throw, and the inner catch logs it.
			if (mBMapManager == null) {
				try {
					mBMapManager = new BMapManager(context);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
				
			}
			try {
				mBMapManager.init(new BaiduGeneralListener());
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		
	}

	/**
	 * @方法说明:配置定位参数
	 */
	private void setLocationOptions() {
			try {
				LocationClientOption option = new LocationClientOption();
				option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
				option.setCoorType("bd09ll");// 百度经纬度坐标系 ，可选 gcj02
				// Asks for a location every 10000 ms, so while the client runs the listener can
				// replace mLocation roughly every ten seconds.
				option.setScanSpan(10000);
				option.setTimeOut(3000);// 3秒无反应就是超时了
				mLocationClient.setLocOption(option);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			
	}

	/**
	 * 创建位置监听器
	 */
	public class BaiduLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {

			// Null results are dropped and the last stored location stays.
			if (bdLocation == null) {
				return;
			}

			int type = bdLocation.getLocType();
			// Only fixes are stored: types below 162 other than 62, 63 and 67, which are failures.
			// Any other type keeps the previous location.
			if (type < 162 && type != 62 && type != 63 && type != 67) {
				// A new object replaces the shared one rather than updating it, so callers holding
				// the previous LocationInfo keep its old values.
				LocationInfo mLocInfo = new LocationInfo();
				mLocInfo.setLatitude(bdLocation.getLatitude());
				mLocInfo.setLongitude(bdLocation.getLongitude());
				mLocInfo.setProvince(bdLocation.getProvince());
				mLocInfo.setCity(bdLocation.getCity());
				mLocInfo.setAddr(bdLocation.getAddrStr());
				mLocInfo.setFormatDate(bdLocation.getTime());
				mLocInfo.setlLocType(bdLocation.getLocType());
				mLocInfo.setLocationSuccess(true);
				((BaseApplication) getApplicationContext())
						.setmLocation(mLocInfo);
			}
		}
	}

	/**
	 * Both callbacks are empty, so network and permission errors reported by the map manager are
	 * ignored.
	 */
	public static class BaiduGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {

		}

		@Override
		public void onGetPermissionState(int iError) {

		}
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		/*
		 * These methods are for use in emulated process environments. It will
		 * never be called on a production Android device, where processes are
		 * removed by simply killing them; no user code (including this
		 * callback) is executed when doing so.
		 */
		if (threadPool != null) {
			threadPool.destroy();
		}
		// Finishes every activity registered through addActivity, then ends the process with exit
		// code 0.
		for (Activity activity : activities) {
			activity.finish();
		}
		System.exit(0);

		super.onTerminate();
	}

	public LocationInfo getmLocation() {
		return mLocation;
	}

	public void setmLocation(LocationInfo mLocation) {
		this.mLocation = mLocation;
	}

	/**
	 * 获取城市
	 * 
	 * @return
	 */
	public String getCity() {
		// Falls back to 上海 when no city has been saved.
		return sp.getString("city", "上海");
	}

	/**
	 * 获取城市ID
	 * 
	 * @return
	 */
	public int getCityId() {
		// Returns 0 when no ID is stored, including after clearCityId removes the key.
		return sp.getInt("cityId", 0);
	}

	/**
	 * 首次登陆
	 * 
	 * @return
	 */
	public Boolean getFirstTime() {
		// True until setFirstTime stores another value.
		return sp.getBoolean("first_time", true);
	}

	/**
	 * 设置城市
	 * 
	 * @param city
	 */
	public void setCity(String city) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("city", city);
		// commit writes synchronously; its success result is ignored here and in the other
		// setters.
		editor.commit();
	}

	/**
	 * 设置城市ID
	 * 
	 * @param cityId
	 */
	public void setCityId(int cityId) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("cityId", cityId);
		editor.commit();
	}

	/**
	 * 首次登陆
	 * 
	 * @param firstTime
	 */
	public void setFirstTime(Boolean firstTime) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("first_time", firstTime);
		editor.commit();
	}
	
	/**
	 * 清除城市ID
	 */
	public void clearCityId() {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("cityId");
		editor.commit();
	}

	public static ObjectMapper getObjectMapper() {
		// Built once and shared. A single JSON value is accepted where an array is expected ("a"
		// read into a list gives ["a"]), and unknown properties are skipped instead of failing.
		if (objectMapper == null) {
			objectMapper = new ObjectMapper();
			objectMapper.configure(
					DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			objectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		return objectMapper;
	}

	public static OkHttpClient getOkHttpCacheClient() {
		if (client != null) {
			return client;
		} else {
			try {
				client = new OkHttpClient();
				return client;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			
			throw new IllegalStateException("client not initialized");
		}
	}

	public static void initImageLoader(Context context) {

		// Loader threads run one step below normal priority, and only one size of each image is
		// kept in memory. Disk files are named by the MD5 of the image URI, and the newest queued
		// task runs first. The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheSize(100 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
	}

	private boolean shouldInit() {
		// Returns true only when a running process has this pid and is named after the package,
		// that is, the app's default process; in any other process it returns false.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
