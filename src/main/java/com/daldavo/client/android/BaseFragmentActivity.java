/*
 * Base support-library activity that gives subclasses lifecycle logging, two analytics hooks,
 * StrictMode, an image display configuration, one replaceable toast and slide transitions.
 * onCreate keeps a fixed order: StrictMode, super.onCreate, analytics, entry slide, a fresh
 * network check, image options, then an offline toast. Subclasses change behaviour through
 * isSlideIn and isShowNetworkState, both true by default; finish cancels the toast and plays the
 * exit slide, while defaultFinish does neither.
 */
package com.daldavo.client.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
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

public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Static and separate from BaseFragment.aCache; getACache creates it once from the first
     * activity that asks, and every subclass shares it afterwards.
     */
    public static ACache aCache;// 缓存
    protected final Handler mHandler = ThreadUtils.getMainThreadHandler();
    protected Toast mCurrentToast;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(getClass().getSimpleName() + " onCreate() invoked!!");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            initStrictMode();
        }
        super.onCreate(savedInstanceState);
        MobclickAgentUtils.onError(this);
        // Debug output of the StatService library is switched on at every activity creation, and
        // each creation is reported as an "onCreate" custom event with an empty argument.
        StatConfig.setDebugEnable(true);
        StatService.trackCustomEvent(this, "onCreate", "");  
        // Slides this activity in from the right and the previous one out to the left; a subclass
        // returning false from isSlideIn keeps the system transition.
        if (isSlideIn()) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        SjbConstants.IS_ONLINE=NetworkHttpUtils.isOpenNetwork(this);
        //universalimageloader内存存储方式
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.white)//uri为空是显示
        .showImageOnFail(R.drawable.white)//加载错误显示
        .resetViewBeforeLoading(true)//加载前是否重置
        .cacheInMemory()//cacheInMemory in your DisplayImageOptions while create[ImageLoader]
        .cacheOnDisc()//cacheOnDisc in your DisplayImageOptions while create[ImageLoader]
        .cacheInMemory(true)//内存缓存
        .cacheOnDisc(true)//sd卡缓存
        .considerExifParams(true)//default=false 是否考虑EXIF信息
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer())//效果
        .build();
        // Depends on IS_ONLINE having been refreshed above: with no connection and the default
        // hook, network_not_connected is shown through NetworkToast.
        if (!SjbConstants.IS_ONLINE&&isShowNetworkState()) {
            showNetworkToast(R.string.network_not_connected);
        }
    }
    //缓存
    public ACache getACache(){
        // Not synchronised; the first activity's context is the one the cache is built from.
        if(aCache == null)
            aCache = ACache.get(this);
        return aCache;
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
        // A failure is only logged, since pausing has already completed in super.onPause; if the
        // first call throws, StatService.onPause is skipped.
        try {
            MobclickAgentUtils.onPause(this);
            StatService.onPause(this);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
    }

    @Override
    protected void onStop() {
        LogUtils.d(getClass().getSimpleName() + " onStop() invoked!!");
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        LogUtils.d(getClass().getSimpleName() + " onDestroy() invoked!!");
        super.onDestroy();
    }
    /**
     * Calls the superclass directly, bypassing this class's finish, so the toast is not cancelled
     * and no exit slide is played.
     */
    public void defaultFinish() {
        super.finish();    
    }
    protected void showLongToast(int pResId) {
        showLongToast(getString(pResId));
    }
    protected void showShortToast(int pResId) {
        showShortToast(getString(pResId));
    }
    /**
     * If CustomToast throws, the error is logged and mCurrentToast keeps the old, cancelled toast.
     */
    protected void showLongToast(String pMsg) {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        try {
        	mCurrentToast= CustomToast.makeText(this, pMsg, Toast.LENGTH_LONG);
            mCurrentToast.show();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(),e);
        }
    }
    protected void showShortToast(String pMsg) {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        try {
        	mCurrentToast= CustomToast.makeText(this, pMsg, Toast.LENGTH_SHORT);
            mCurrentToast.show();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(),e);
        }
    }
    protected void showNetworkToast(int pResId) {
        showNetworkToast(getString(pResId));
    }
    protected void showNetworkToast(String pMsg) {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        try {
        	mCurrentToast= NetworkToast.makeText(this, pMsg, Toast.LENGTH_LONG);
            mCurrentToast.show();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(),e);
        }
    }
    @Override
    public void finish() {
        try {
            if (mCurrentToast != null) {
                mCurrentToast.cancel();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(),e);
        }
        // The exit transition is set after super.finish because overridePendingTransition applies
        // to the transition just requested; 0 means no enter animation for the activity
        // underneath.
        super.finish();
        if (isSlideIn()) {
            overridePendingTransition(0, R.anim.out_to_right);
        }
    }

    /**
     * Returning false disables both the entry slide in onCreate and the exit slide in finish.
     */
    protected boolean isSlideIn() {
        return true;
    }
    /**
     * Returning false suppresses the offline toast at the end of onCreate.
     */
    protected boolean isShowNetworkState() {
        return true;
    }
    
    @SuppressLint("NewApi")
    private void initStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                    .detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                    .penaltyLog().penaltyDeath().build());
        }
    }
}
