/*
 * Stand-in for Baidu's search service (the SDK and its servers are not to be had).
 * A driving, walking or transit search answers with one plan holding one straight MKRoute from
 * the start node's point to the end node's point (distance computed from the coordinates); the
 * city names are not needed for that. reverseGeocode answers with the point it is given;
 * geocode (address to point) has no data to look in and answers that nothing was found.
 * Every answer reaches the listener given to init on the main thread, after the call returns.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	/** 检索无结果时回调的错误号 */
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	/**
	 * Needs the map manager made first; without it (or without a listener) the search is not
	 * ready and every search call returns -1.
	 */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		if (manager == null || listener == null) {
			this.listener = null;
			return false;
		}
		this.listener = listener;
		return true;
	}

	/** 驾车路线搜索，返回 0 表示已发起 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (listener == null) {
			return -1;
		}
		final MKPlanNode startNode = start;
		final MKRoute route = straightRoute(start, end);
		post(new Answer() {
			@Override
			void deliver(MKSearchListener l) {
				if (route == null) {
					l.onGetDrivingRouteResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					l.onGetDrivingRouteResult(new MKDrivingRouteResult(startNode,
							new MKRoutePlan(route)), 0);
				}
			}
		});
		return 0;
	}

	/** 步行路线搜索，返回 0 表示已发起 */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (listener == null) {
			return -1;
		}
		final MKPlanNode startNode = start;
		final MKRoute route = straightRoute(start, end);
		post(new Answer() {
			@Override
			void deliver(MKSearchListener l) {
				if (route == null) {
					l.onGetWalkingRouteResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					l.onGetWalkingRouteResult(new MKWalkingRouteResult(startNode,
							new MKRoutePlan(route)), 0);
				}
			}
		});
		return 0;
	}

	/** 公交路线搜索，返回 0 表示已发起 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		if (listener == null) {
			return -1;
		}
		final MKPlanNode startNode = start;
		final MKRoute route = straightRoute(start, end);
		post(new Answer() {
			@Override
			void deliver(MKSearchListener l) {
				if (route == null) {
					l.onGetTransitRouteResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					l.onGetTransitRouteResult(new MKTransitRouteResult(startNode,
							new MKTransitRoutePlan(route)), 0);
				}
			}
		});
		return 0;
	}

	/** 反地理编码：答复所给的点 */
	public int reverseGeocode(GeoPoint point) {
		if (listener == null) {
			return -1;
		}
		final GeoPoint pt = point;
		post(new Answer() {
			@Override
			void deliver(MKSearchListener l) {
				if (pt == null) {
					l.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					l.onGetAddrResult(new MKAddrInfo(pt), 0);
				}
			}
		});
		return 0;
	}

	/** 地理编码：没有地址数据可查，答复未找到 */
	public int geocode(String address, String city) {
		if (listener == null) {
			return -1;
		}
		post(new Answer() {
			@Override
			void deliver(MKSearchListener l) {
				l.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
			}
		});
		return 0;
	}

	/** 释放：丢弃尚未送达的答复，此后不再回调 */
	public void destory() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static MKRoute straightRoute(MKPlanNode start, MKPlanNode end) {
		if (start == null || end == null || start.pt == null || end.pt == null) {
			return null;
		}
		return new MKRoute(start.pt, end.pt);
	}

	private void post(final Answer answer) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				MKSearchListener l = listener;
				if (l != null) {
					answer.deliver(l);
				}
			}
		});
	}

	private abstract static class Answer {
		abstract void deliver(MKSearchListener l);
	}
}
