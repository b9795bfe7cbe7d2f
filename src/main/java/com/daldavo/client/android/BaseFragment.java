/*
 * Base support-library fragment that gives subclasses lifecycle logging, analytics calls,
 * StrictMode, one image display configuration and a single replaceable toast. onCreate sets up
 * StrictMode before the superclass call, refreshes the global SjbConstants.IS_ONLINE flag and
 * rebuilds options. Every show*Toast method writes to mCurrentToast after cancelling whatever it
 * held, and onDestroy and onDetach cancel it so no toast outlives the fragment.
 */
package com.daldavo.client.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    /**
     * Static, so every BaseFragment instance shares one cache, created lazily by getACache; it is
     * a separate field from BaseFragmentActivity.aCache.
     */
    public static ACache aCache;// 缓存
    protected final Handler  mHandler = ThreadUtils.getMainThreadHandler();
    /**
     * Holds the last toast any show*Toast method created, so a new message replaces the previous
     * one instead of queueing behind it; null until the first toast.
     */
    protected Toast mCurrentToast;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options;
    @Override
    public  void onCreate(Bundle savedInstanceState)  {
        // The two version checks differ: on API 10 this branch is taken, but initStrictMode's own
        // HONEYCOMB check then skips both policies.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            initStrictMode();
        }
        super.onCreate(savedInstanceState);
    	MobclickAgentUtils.onError(getActivity());
        LogUtils.d(getActivity().getClass().getSimpleName()+"onCreate() invoked!!");
        // Overwrites the shared static flag on each fragment creation, so it holds the result of
        // the last check made by any screen.
        SjbConstants.IS_ONLINE=NetworkHttpUtils.isOpenNetwork(getActivity());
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
    }
    //缓存
    public ACache getACache(){
    	// Built once from the first caller's activity; later calls from other fragments get that
    	// same instance even though their activity differs.
    	if(aCache == null)
    		aCache = ACache.get(getActivity());
    	
    	return aCache;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {
    	// The superclass returns null, so subclasses must override this to show any view; this
    	// body only adds the error hook and a log line.
    	MobclickAgentUtils.onError(getActivity());
    	 LogUtils.d(getActivity().getClass().getSimpleName()+"onCreateView invoked!!");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onPause()  {
    	 LogUtils.d(getActivity().getClass().getSimpleName()+"onPause() invoked!!");
        super.onPause();
        MobclickAgentUtils.onPause(getActivity());
    }
    @Override
    public void onResume()  {
    	LogUtils.d(getActivity().getClass().getSimpleName()+"onResume() invoked!!");
        super.onResume();
        MobclickAgentUtils.onResume(getActivity());
    }
    @Override
    public void onDestroy()  {
        // Cancels a still-visible toast so it does not keep showing after the fragment is
        // destroyed.
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        LogUtils.d(getActivity().getClass().getSimpleName()+" onDestroy() invoked!!");
        super.onDestroy();
    }
    protected void showLongToast(int pResId) {
        showLongToast(getString(pResId));
    }
    protected void showShortToast(int pResId) {
        showShortToast(getString(pResId));
    }
    /**
     * If CustomToast.makeText or show throws, the error is only logged and mCurrentToast keeps
     * pointing at the old, already cancelled toast.
     */
    protected void showLongToast(String pMsg) {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        try {
        	mCurrentToast= CustomToast.makeText(getActivity(), pMsg, Toast.LENGTH_LONG);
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
        	mCurrentToast= CustomToast.makeText(getActivity(), pMsg, Toast.LENGTH_SHORT);
            mCurrentToast.show();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(),e);
        }
    }

    protected void showNetworkToast(int pResId) {
        showNetworkToast(getString(pResId));
    }
    /**
     * Same cancel-then-show pattern, but built by NetworkToast and always with the long duration.
     */
    protected void showNetworkToast(String pMsg) {
        if (mCurrentToast != null) {
            mCurrentToast.cancel();
        }
        try {
        	mCurrentToast= NetworkToast.makeText(getActivity(), pMsg, Toast.LENGTH_LONG);
            mCurrentToast.show();
        } catch (Exception e) {
            LogUtils.e(e.getMessage(),e);
        }
    }
    @Override
    public void onDetach()  {
        // The cancel is guarded twice, so any failure is logged and super.onDetach is still
        // reached.
        try {
            if (mCurrentToast != null) {
                try {
                    mCurrentToast.cancel();
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(),e);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(),e);
        }
        super.onDetach();
        LogUtils.d(getActivity().getClass().getSimpleName()+"onDetach() invoked!!");
        try {
			// Resets the support Fragment's private mChildFragmentManager by reflection so a later
			// reattach builds a new child manager instead of keeping one tied to the old host; if
			// no field has that name, the exception is only logged.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			LogUtils.e(e.getMessage(),e);
		} catch (IllegalAccessException e) {
			LogUtils.e(e.getMessage(),e);
		}
    }
    @SuppressLint("NewApi")
    private void initStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The thread policy only logs disk and network access on this thread, while the VM
            // policy ends the process on a leaked SQLite object because penaltyDeath is added.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                    .detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                    .penaltyLog().penaltyDeath().build());
        }
    }
}
