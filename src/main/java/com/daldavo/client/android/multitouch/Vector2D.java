/*
 * A PointF with a helper for the angle between two vectors.
 */
package com.daldavo.client.android.multitouch;

import android.graphics.PointF;

/**
 * 二维向量，两指之间的跨度
 */
public class Vector2D extends PointF {

	public Vector2D() {
		super();
	}

	public Vector2D(float x, float y) {
		super(x, y);
	}

	/**
	 * 从 vector1 转到 vector2 的角度，单位为度，逆时针为负
	 */
	public static float getAngle(Vector2D vector1, Vector2D vector2) {
		double from = Math.atan2(vector1.y, vector1.x);
		double to = Math.atan2(vector2.y, vector2.x);
		// The result is not wrapped: going from 170 degrees to -170 degrees gives -340, not 20.
		return (float) Math.toDegrees(to - from);
	}
}
