/*
 * Base activity that screens can extend. On creation it turns on StrictMode, reports the screen to
 * two analytics helpers, refreshes the global online flag and builds image display options. When
 * the device is offline it also shows a network toast. Lifecycle callbacks log their names, and
 * resume and pause are forwarded to the same analytics helpers. At most one toast is tracked in
 * mCurrentToast: every show method cancels it first, and destroy and finish cancel it too.
 * Subclasses override isSlideIn and isShowNetworkState to turn off the slide animations or the
 * offline warning.
 */
package com.daldavo.client.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.daldavo.client.android.cache.ACache;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.https.network.NetworkHttpUtils;
import com.daldavo.client.android.multithread.ThreadUtils;
import com.daldavo.client.android.utils.MobclickAgentUtils;
import com.daldavo.client.android.widget.CustomToast;
import com.daldavo.client.android.widget.NetworkToast;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

public class BaseActivity extends Activity {
	protected final Handler mHandler = ThreadUtils.getMainThreadHandler();
	/**
	 * The single toast this activity tracks; each new message replaces it instead of queuing
	 * behind it.
	 */
	protected Toast mCurrentToast;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	
	
	
	public static ACache aCache;// 全局缓存
	/**
	 * Lazily creates the static cache on the first call, from whichever activity calls first.
	 * Later calls from any activity return the same object. Code that reads the public field
	 * directly sees null until this has run once.
	 */
	public ACache getACache(){
		if (aCache==null) {
			aCache=ACache.get(BaseActivity.this);
		}
		return aCache;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d(getClass().getSimpleName() + " onCreate() invoked!!");
		// StrictMode is set before super.onCreate so that main-thread disk and network access
		// during the rest of creation is already logged.
		initStrictMode();
		super.onCreate(savedInstanceState);

		MobclickAgentUtils.onError(this);

		// 开启统计调试模式
		StatConfig.setDebugEnable(true);
		// 自定义统计事件
		StatService.trackCustomEvent(this, "onCreate",
				"");

		// Slides in from the right; subclasses that return false from isSlideIn open with the
		// default transition.
		if (isSlideIn()) {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		
		// IS_ONLINE is a static flag shared across the app, and every activity creation refreshes
		// it from the current network state.
		SjbConstants.IS_ONLINE = NetworkHttpUtils
				.isOpenNetwork(BaseActivity.this);
		
		// An empty URI or a failed load shows the white drawable, and views are cleared before
		// loading. Images are cached in memory and on disk, scaled exactly to the target and
		// decoded as RGB_565, which uses two bytes per pixel instead of four.
		options=new DisplayImageOptions.Builder()
	    .showImageForEmptyUri(R.drawable.white)
	    .showImageOnFail(R.drawable.white)
				.resetViewBeforeLoading(true)
				.cacheInMemory()    
				.cacheOnDisc()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)// 指定加载bitmap的类型
				.bitmapConfig(Bitmap.Config.RGB_565)  
				.displayer(new SimpleBitmapDisplayer())
				.build();	
		
		// The warning appears only when offline and only if the subclass has not disabled it
		// through isShowNetworkState.
		if (!SjbConstants.IS_ONLINE&&isShowNetworkState()) {
			showNetworkToast(R.string.network_not_connected);
		} 
	}

	@Override
	protected void onStart() {
		LogUtils.d(getClass().getSimpleName() + " onStart() invoked!!");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		LogUtils.d(getClass().getSimpleName() + " onRestart() invoked!!");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LogUtils.d(getClass().getSimpleName() + " onResume() invoked!!");
		super.onResume();

		MobclickAgentUtils.onResume(this);

		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		LogUtils.d(getClass().getSimpleName() + " onPause() invoked!!");
		super.onPause();

		// Wrapped so that a failure in this helper still lets StatService.onPause run below.
		try {
			
			MobclickAgentUtils.onPause(this);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}

		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		LogUtils.d(getClass().getSimpleName() + " onStop() invoked!!");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtils.d(getClass().getSimpleName() + " onDestroy() invoked!!");
		// Cancelled so the toast does not stay on screen after the activity is gone.
		if (mCurrentToast != null) {
			mCurrentToast.cancel();
		}
		super.onDestroy();
	}



	/**
	 * Finishes like finish() but never plays the slide-out animation, even when isSlideIn is true.
	 */
	public void defaultFinish() {
		try {
			if (mCurrentToast != null) {
				try {
					mCurrentToast.cancel();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
		} catch (final Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		super.finish();
	}

	@Override
	public void finish() {
		try {
			if (mCurrentToast != null) {
				try {
					mCurrentToast.cancel();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
		} catch (final Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		super.finish();
		// The exit transition is set after super.finish so it applies to this closing activity; 0
		// means no enter animation for the screen revealed beneath.
		if (isSlideIn()) {
			overridePendingTransition(0, R.anim.out_to_right);
		}
	}

	protected void showLongToast(final int pResId) {
		this.showLongToast(getString(pResId));
	}

	protected void showShortToast(final int pResId) {
		this.showShortToast(getString(pResId));
	}

	/**
	 * Cancels the previous toast before building a new one; if creating or showing fails, the
	 * error is only logged and no toast appears.
	 */
	protected void showLongToast(final String pMsg) {
		if (mCurrentToast != null) {
			mCurrentToast.cancel();
		}
		try {
			
			mCurrentToast = CustomToast.makeText(this, pMsg, Toast.LENGTH_LONG);
			mCurrentToast.show();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
	}

	protected void showShortToast(final String pMsg) {
		if (mCurrentToast != null) {
			mCurrentToast.cancel();
		}
		try {
			mCurrentToast = CustomToast.makeText(this, pMsg, Toast.LENGTH_SHORT);
			mCurrentToast.show();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		
	}
	
	protected void showNetworkToast(final int pResId) {
		this.showNetworkToast(getString(pResId));
	}
	
	/**
	 * Same pattern as the other show methods, but it uses NetworkToast with the long duration.
	 */
	protected void showNetworkToast(final String pMsg) {
		if (mCurrentToast != null) {
			mCurrentToast.cancel();
		}
		try {
			mCurrentToast = NetworkToast.makeText(this, pMsg, Toast.LENGTH_LONG);
			mCurrentToast.show();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		
	}
	

	protected boolean isSlideIn() {
		return true;
	}
	
	protected boolean isShowNetworkState() {
		return true;
	}

	@SuppressLint("NewApi")
	private void initStrictMode() {
		// The thread policy logs main-thread disk reads, disk writes and network calls. The VM
		// policy logs a leaked SQLite object and then kills the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog()
					.penaltyDeath().build());
		}
	}
}
