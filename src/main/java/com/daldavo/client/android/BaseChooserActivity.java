/*
 * Lightweight base activity that repeats BaseActivity's StrictMode setup, lifecycle logging and
 * analytics calls, without its toasts, cache, network check or transitions. It closes itself on a
 * cancel click or on any touch that no view consumes.
 */
package com.daldavo.client.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.utils.MobclickAgentUtils;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

public class BaseChooserActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d(getClass().getSimpleName() + " onCreate() invoked!!");
		// Set before super.onCreate so main-thread disk and network access is logged from the
		// start; a leaked SQLite object kills the process.
		initStrictMode();
		super.onCreate(savedInstanceState);

		MobclickAgentUtils.onError(this);

		// 开启统计调试模式
		StatConfig.setDebugEnable(true);
		// 自定义统计事件
		StatService.trackCustomEvent(this, "onCreate",
				"");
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

		// A failure in the helper is only printed, so StatService.onPause still runs.
		try {
			
			MobclickAgentUtils.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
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
		
		super.onDestroy();
	}

	
	@SuppressLint("NewApi")
	private void initStrictMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog()
					.penaltyDeath().build());
		}
	}

	/**
	 * Takes a View so it can be bound as a click handler; it simply finishes the activity.
	 */
	public void cancel(View paramView) {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		finish();
		return true;
	}
}
