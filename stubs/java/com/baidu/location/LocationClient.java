/*
 * Stand-in for Baidu's location client (the SDK and the device's position are not to be had).
 * It reads a fixed test position, People's Square in Shanghai (31.2304 N, 121.4737 E, bd09ll),
 * and hands it to the registered listeners on the main thread: once on start() and on each
 * requestLocation(), and again every scan span while started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	public static final double TEST_LATITUDE = 31.2304;
	public static final double TEST_LONGITUDE = 121.4737;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(TEST_LATITUDE, TEST_LONGITUDE, "上海市", "上海市",
					"上海市黄浦区人民大道", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
							.format(new Date()), BDLocation.TypeNetWorkLocation);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(deliver);
		handler.post(deliver);
		return 0;
	}
}
