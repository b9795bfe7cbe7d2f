/*
 * Shows a four-corner frame on the inherited drawing bitmap and lets the user resize it by
 * dragging a corner or an edge. The bounds left, top, right and bottom are the source of truth:
 * reset rebuilds the four corner points and eight hit boxes from them, and drawLine repaints the
 * closed outline from the points. On touch-down, the box under the finger picks which bounds
 * setFrame will change. Each ACTION_MOVE then runs setFrame, reset and drawLine in that order.
 */
package com.daldavo.client.android.studio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.daldavo.client.android.multitouch.MyDraw;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;

import java.util.ArrayList;

public class CustomRectangle extends MyDraw {

	private ArrayList<Point> pointArray;
	/**
	 * Eight hit boxes. Indices 0 to 3 surround the corners in pointArray order (top-left,
	 * top-right, bottom-right, bottom-left), and 4 to 7 cover the top, right, bottom and left
	 * edges between the corner boxes.
	 */
	private ArrayList<Rect> rectArray;

	/**
	 * Frame bounds in view pixels; width and height are the limits setFrame clamps to.
	 */
	private int left;
	private int right;
	private int top;
	private int bottom;
	private int width;
	private int height;

	private int pointWidth = 8;
	private int lineWidth = 2;
	private int inWidth = 20;

	private float density;

	public CustomRectangle(Context context, int width, int height, int left, int right, int top, int bottom) {
		super(context, width, height);
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.width = width;
		this.height = height;

		density = DeviceInfoUtil.getInfoDensity(context);
		pointWidth = DisplayUtil.dip2px(pointWidth, density);
		lineWidth = DisplayUtil.dip2px(lineWidth, density);
		inWidth = DisplayUtil.dip2px(inWidth, density);

		pointArray = new ArrayList<Point>();
		rectArray = new ArrayList<Rect>();

		// Makes four points and eight empty rects; the order they are added in doesn't matter
		// because reset assigns every index.
		for (int i = 0; i < 4; i++) {
			Point point = new Point();
			Rect pointRect = new Rect();
			Rect lineRect = new Rect();
			pointArray.add(point);
			rectArray.add(pointRect);
			rectArray.add(lineRect);
		}

		reset();
		drawLine();
	}

	/**
	 * Each corner box is a 2*inWidth square centred on its corner, and each edge box spans between
	 * two corner boxes. For example, with left 100, right 500, top 50 and inWidth 40, box 4 is
	 * (140, 10, 460, 90).
	 */
	private void reset() {
		pointArray.get(0).set(left, top);
		pointArray.get(1).set(right, top);
		pointArray.get(2).set(right, bottom);
		pointArray.get(3).set(left, bottom);

		rectArray.get(0).set(left - inWidth, top - inWidth, left + inWidth, top + inWidth);
		rectArray.get(1).set(right - inWidth, top - inWidth, right + inWidth, top + inWidth);
		rectArray.get(2).set(right - inWidth, bottom - inWidth, right + inWidth, bottom + inWidth);
		rectArray.get(3).set(left - inWidth, bottom - inWidth, left + inWidth, bottom + inWidth);

		rectArray.get(4).set(left + inWidth, top - inWidth, right - inWidth, top + inWidth);
		rectArray.get(5).set(right - inWidth, top + inWidth, right + inWidth, bottom - inWidth);
		rectArray.get(6).set(left + inWidth, bottom - inWidth, right - inWidth, bottom + inWidth);
		rectArray.get(7).set(left - inWidth, top + inWidth, left + inWidth, bottom - inWidth);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set((int) event.getX(), (int) event.getY());
			boolean isIn = false;
			// If several boxes contain the touch, the highest index wins.
			for (int i = 0; i < rectArray.size(); i++) {
				if (rectArray.get(i).contains(downPoint.x, downPoint.y)) {
					downState = i;
					isIn = true;
				}
			}
			if (!isIn) {
				downState = -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (downState != -1) {
				movePoint.set((int) event.getX(), (int) event.getY());
				setFrame();
				reset();
				drawLine();
			}
			moveState = downState;
			break;
		case MotionEvent.ACTION_UP:
			// Only the bounds change here; points and hit boxes are rebuilt by reset on the next
			// ACTION_MOVE.
			if (moveState != -1) {
				movePoint.set((int) event.getX(), (int) event.getY());
				setFrame();
			}
			moveState = -1;
			break;
		}
		return true;
	}

	/**
	 * Corners 0 to 3 change one x and one y bound; edges 4 to 7 change one bound each. Each new
	 * value is first clamped to 0..width or 0..height, then kept at least 2*inWidth from the
	 * opposite bound. For example, with right 500 and inWidth 40, dragging corner 0 to x 480 gives
	 * left 420.
	 */
	private void setFrame() {
		switch (downState) {
		case 0:
			left = Math.min(movePoint.x > 0 ? movePoint.x : 0, right - 2 * inWidth);
			top = Math.min(movePoint.y > 0 ? movePoint.y : 0, bottom - 2 * inWidth);
			break;
		case 1:
			right = Math.max(movePoint.x < width ? movePoint.x : width, left + 2 * inWidth);
			top = Math.min(movePoint.y > 0 ? movePoint.y : 0, bottom - 2 * inWidth);
			break;
		case 2:
			right = Math.max(movePoint.x < width ? movePoint.x : width, left + 2 * inWidth);
			bottom = Math.max(movePoint.y < height ? movePoint.y : height, top + 2 * inWidth);
			break;
		case 3:
			left = Math.min(movePoint.x > 0 ? movePoint.x : 0, right - 2 * inWidth);
			bottom = Math.max(movePoint.y < height ? movePoint.y : height, top + 2 * inWidth);
			break;

		case 4:
			top = Math.min(movePoint.y > 0 ? movePoint.y : 0, bottom - 2 * inWidth);
			break;
		case 5:
			right = Math.max(movePoint.x < width ? movePoint.x : width, left + 2 * inWidth);
			break;
		case 6:
			bottom = Math.max(movePoint.y < height ? movePoint.y : height, top + 2 * inWidth);
			break;
		case 7:
			left = Math.min(movePoint.x > 0 ? movePoint.x : 0, right - 2 * inWidth);
			break;
		}
	}

	public int getSize() {
		return pointArray.size();
	}

	public ArrayList<Point> getPointArray() {
		return pointArray;
	}

	public void setPointSelected() {
		paint.setStrokeWidth(pointWidth);
		paint.setColor(Color.RED);
	}

	public void setPointUnSelected() { // when a point unselected, set this point black style
		paint.setStrokeWidth(pointWidth);
		paint.setColor(Color.BLACK);
	}

	public void setLine() {
		paint.setStrokeWidth(lineWidth);
		paint.setColor(Color.BLACK);
	}

	/**
	 * Repaints from scratch: each corner as a black dot, then the edge to the next corner,
	 * wrapping from the last corner back to the first.
	 */
	public void drawLine() {
		bitmap.eraseColor(Color.TRANSPARENT);
		for (int i = 0; i < pointArray.size(); i++) {
			setPointUnSelected();
			canvas.drawPoint(pointArray.get(i).x, pointArray.get(i).y, paint);
			setLine();
			if (i == pointArray.size() - 1) {
				canvas.drawLine(pointArray.get(i).x, pointArray.get(i).y, pointArray.get(0).x, pointArray.get(0).y, paint);
			} else {
				canvas.drawLine(pointArray.get(i).x, pointArray.get(i).y, pointArray.get(i + 1).x, pointArray.get(i + 1).y, paint);
			}
		}
		invalidate();
	}
}
