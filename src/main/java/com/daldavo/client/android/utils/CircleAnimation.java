/*
 * Drives a spinner with RotateAnimation, pivoting on the view's own centre. startCWAnimation is
 * called again and again with successive angles, and each call holds its end angle.
 * startRotateAnimation replaces that with an endless constant-speed spin. stopRotateAnmiation
 * clears whichever animation is on the view. Starting a new animation on a view replaces the
 * current one.
 */
package com.daldavo.client.android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 下拉刷新的圆圈：下拉时跟手顺时针转，松手后不停旋转，加载完停止
 */
public class CircleAnimation {

	/** 转一圈的时间 */
	private static final int ROUND_MILLIS = 800;

	private CircleAnimation() {
	}

	/** 绕中心不停地顺时针旋转 */
	public static void startRotateAnimation(View view) {
		// With a linear interpolator, RESTART and INFINITE repeats, the spin keeps an even speed
		// with no easing at the seam between turns: one full turn every 800 ms.
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(ROUND_MILLIS);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.RESTART);
		view.startAnimation(rotate);
	}

	/**
	 * 从 fromDegrees 顺时针转到 toDegrees 并停在那里（下拉距离变化时调用）
	 */
	public static void startCWAnimation(View view, int fromDegrees, int toDegrees) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The short 100 ms duration lets rapid calls keep up. fillAfter holds the view at
		// toDegrees after the animation; without it the view snaps back. Angles are not
		// normalised, so a clockwise turn needs toDegrees greater than fromDegrees; 350 to 10, for
		// example, turns anticlockwise through 340 degrees.
		rotate.setDuration(100);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotate);
	}

	/** 停止旋转 */
	public static void stopRotateAnmiation(View view) {
		// Clearing also drops the held fillAfter angle, so the view goes back to unrotated.
		view.clearAnimation();
	}
}
