/*
 * Lets the user tap out a polygon point by point on the inherited drawing bitmap, then close it
 * and adjust its vertices. Each vertex in pointArray has a square hit box at the same index in
 * pointRectArray, and both lists are updated together on every add, remove and move. Before
 * isDone, taps append points, and a tap inside point 0's box with at least three points calls
 * setDone. After that, a touch selects a vertex, drags preview it through drawTheCurrentPoint, and
 * ACTION_UP commits it. recall, setDone and moveTheCurrentPoint also let callers step the
 * selection and nudge a vertex one pixel, and each redraw erases the bitmap and repaints the whole
 * shape.
 */
package com.daldavo.client.android.studio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.multitouch.MyDraw;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.widget.CustomToast;

import java.util.ArrayList;

public class CustomPolygon extends MyDraw {
	
	private ArrayList<Point> pointArray;
	/**
	 * Hit boxes, one per point at the same index, each a 2*inWidth square centred on its point.
	 * onTouchEvent and moveTheCurrentPoint index both lists with one index, so the lists must stay
	 * the same length.
	 */
	private ArrayList<Rect> pointRectArray;
	
	/**
	 * Set once the polygon is closed; no shown code turns it back to false.
	 */
	private boolean isDone = false;
	
	private int pointSelected = -1; //selected point  -1 is none point selected
	/**
	 * These three sizes start in dp and are converted to pixels in the constructor. pointWidth and
	 * lineWidth are stroke widths, and inWidth is half the side of each hit box.
	 */
	private int pointWidth = 8; 
	private int lineWidth = 2;
	private int inWidth = 20; 
	
	private float density;
	
	private Context context;

	public CustomPolygon(Context context, int width, int height) {
		super(context, width, height);
		this.context = context;

		pointArray = new ArrayList<Point>(); 
		pointRectArray = new ArrayList<Rect>(); 
		
		density = DeviceInfoUtil.getInfoDensity(context);
		// Converted in place, so these fields hold pixels from here on.
		pointWidth = DisplayUtil.dip2px(pointWidth, density);
		lineWidth = DisplayUtil.dip2px(lineWidth, density);
		inWidth = DisplayUtil.dip2px(inWidth, density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set((int) event.getX(), (int) event.getY());
			if (isDone) { // if isDone ,you can move the point to move the shape
				boolean isIn = false;
				// Scans every box; if several contain the touch, the highest index wins because
				// later matches overwrite downState.
				for (int i = 0; i < pointArray.size(); i++) {
					if (pointRectArray.get(i).contains(downPoint.x, downPoint.y)) {
						downState = i;
						pointSelected = downState;
						isIn = true;
					}
				}
				// A miss clears both the drag target and the selection, so a following recall or
				// setDone step starts from "none".
				if (!isIn) {
					downState = -1;
					pointSelected = downState;
				}
			} else { // has not done, you can set and add points
				// Closing needs at least three points already placed; with fewer, a tap near point
				// 0 just adds another point.
				if (pointArray.size() > 2 && pointRectArray.get(0).contains(downPoint.x, downPoint.y)) { // if the touch point in the rect of the point0, then set isDone = true, ending 
					setDone(true);
				} else { // or set and add points
					Point point = new Point();
					Rect pointRect = new Rect();
					pointArray.add(point);
					pointRectArray.add(pointRect);
					// The new point's box is centred on the tap. For example, with inWidth 40 px,
					// a tap at (100, 200) gives box (60, 160, 140, 240).
					if (pointArray.size() == 1) { 
						pointArray.get(0).set(downPoint.x, downPoint.y);
						pointRectArray.get(0).set(
								pointArray.get(0).x - inWidth, pointArray.get(0).y - inWidth, 
								pointArray.get(0).x + inWidth, pointArray.get(0).y + inWidth); 
						drawTheCurrentPoint();
						invalidate();
					} else {
						pointArray.get(pointArray.size() - 1).set(downPoint.x, downPoint.y);
						pointRectArray.get(pointArray.size() - 1).set(
								pointArray.get(pointArray.size() - 1).x - inWidth, pointArray.get(pointArray.size() - 1).y - inWidth, 
								pointArray.get(pointArray.size() - 1).x + inWidth, pointArray.get(pointArray.size() - 1).y + inWidth); 
						drawTheCurrentPoint();
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only redraws a preview with the selected vertex at movePoint; pointArray itself
			// changes on ACTION_UP, not here.
			if (downState != -1) {
				movePoint.set((int) event.getX(), (int) event.getY());
				drawTheCurrentPoint();
				moveState = downState;
			} else {
				moveState = downState;
			}
			break;
		case MotionEvent.ACTION_UP:
			// moveState holds a hit index only when an ACTION_MOVE copied it from downState, so a
			// tap with no drag leaves the vertex where it was.
			if (moveState != -1) {
				upPoint.set((int) event.getX(), (int) event.getY());
				pointArray.get(moveState).set(upPoint.x, upPoint.y);
				pointRectArray.get(moveState).set(
						pointArray.get(moveState).x - inWidth, pointArray.get(moveState).y - inWidth, 
						pointArray.get(moveState).x + inWidth, pointArray.get(moveState).y + inWidth);
				Log.i("ACTION_UP", "point:" + String.valueOf(pointArray.get(moveState)));
			}
			moveState = -1;
			break;
		}
		return true;
	}
	
	public boolean isDone() {
		return isDone;
	}
	
	public int getSize() {
		return pointArray.size();
	}

	/**
	 * Before closing, this drops the newest point. After closing, it steps the selection back one
	 * vertex, wrapping from 0 or -1 to the last index, and redraws through moveTheCurrentPoint(0).
	 * With one point or none it does nothing.
	 */
	public void recall() {
		if (pointArray.size() > 1) {
			if (isDone) {
				if (pointSelected <= 0) {
					pointSelected = pointArray.size() - 1; 
				} else {
					pointSelected -= 1;
				}
				moveTheCurrentPoint(0);
			} else {
				pointArray.remove(pointArray.size() - 1);
				pointRectArray.remove(pointRectArray.size() - 1);
				drawTheCurrentPoint();
				invalidate();
			}
		}
	}
	
	/**
	 * Requires at least three points; otherwise it only makes a toast. The first call closes the
	 * shape: it selects point 0, shows the done button (context must be a CropActivity or the cast
	 * throws), and paints point 0 red, the other points black and every edge including
	 * last-to-first. Later calls step the selection forward, wrapping from the last index to 0,
	 * and redraw.
	 */
	public void setDone(boolean done) {
		if (pointArray.size() < 3) {
			CustomToast.makeText(BaseApplication.getInstance().getApplicationContext(), "至少需要三个点", Toast.LENGTH_SHORT);
		} else {
			if (!isDone) {
				// The flag takes the argument only on this first, closing call.
				isDone = done;
				pointSelected = 0;
				((CropActivity) context).getDoneBtn().setVisibility(View.VISIBLE);
				bitmap.eraseColor(Color.TRANSPARENT);
				setPointSelected();
				canvas.drawPoint(pointArray.get(0).x, pointArray.get(0).y, paint);
				for (int i = 1; i < pointArray.size(); i++) {
					setLine();
					canvas.drawLine(pointArray.get(i - 1).x, pointArray.get(i - 1).y, 
							pointArray.get(i).x, pointArray.get(i).y, paint);
					setPointUnSelected();
					canvas.drawPoint(pointArray.get(i).x, pointArray.get(i).y, paint);
				}
				setLine();
				canvas.drawLine(pointArray.get(pointArray.size() - 1).x, pointArray.get(pointArray.size() - 1).y, 
						pointArray.get(0).x, pointArray.get(0).y, paint);
				invalidate();
			} else {
				if (pointSelected == (pointArray.size() - 1)) {
					pointSelected = 0;
				} else {
					pointSelected += 1;
				}
				moveTheCurrentPoint(0);
			}
		}
	}

	public ArrayList<Point> getPointArray() {
		return pointArray;
	}
	
	/**
	 * All drawing shares one paint, so callers set a style like this immediately before each draw
	 * call.
	 */
	public void setPointSelected() { 
		paint.setStrokeWidth(pointWidth);
		paint.setColor(Color.RED);
	}
	
	public void setPointUnSelected() { //when a point unselected, set this point black style
		paint.setStrokeWidth(pointWidth);
		paint.setColor(Color.BLACK);
	}
	public void setLine() { 
		paint.setStrokeWidth(lineWidth);
		paint.setColor(Color.BLACK);
	}
	
	/**
	 * Repaints from scratch. After closing, it draws the selected vertex at movePoint rather than
	 * its stored position, then walks the other vertices in order from the next one, so both edges
	 * touching the dragged vertex follow the finger. Before closing, it draws the open chain with
	 * the newest point red.
	 */
	public void drawTheCurrentPoint() {
		bitmap.eraseColor(Color.TRANSPARENT);
		if (isDone) {
			// points listed twice so indices starting at pointSelected wrap around the polygon
			ArrayList<Point> doubledArray = new ArrayList<Point>();
			doubledArray.addAll(pointArray);
			doubledArray.addAll(pointArray);
			setPointSelected();
			canvas.drawPoint(movePoint.x, movePoint.y, paint);
			setLine();
			canvas.drawLine(movePoint.x, movePoint.y, 
					doubledArray.get(pointSelected + 1).x, doubledArray.get(pointSelected +1).y, paint);
			setPointUnSelected();
			canvas.drawPoint(doubledArray.get(pointSelected + 1).x, doubledArray.get(pointSelected + 1).y, paint);
			// Example with 4 points and pointSelected 3: index 4 is point 0, the loop reaches
			// indices 5 and 6 (points 1 and 2), and the closing line runs from index 6 back to
			// movePoint.
			for (int i = 2; i < pointArray.size(); i++) {
				setLine();
				canvas.drawLine(doubledArray.get(pointSelected + i - 1).x, doubledArray.get(pointSelected + i - 1).y, 
						doubledArray.get(pointSelected + i).x, doubledArray.get(pointSelected + i).y, paint);
				setPointUnSelected();
				canvas.drawPoint(doubledArray.get(pointSelected + i).x, doubledArray.get(pointSelected + i).y, paint);
			}
			setLine();
			canvas.drawLine(doubledArray.get(pointSelected + pointArray.size() - 1).x, doubledArray.get(pointSelected + pointArray.size() - 1).y, 
					movePoint.x, movePoint.y, paint);
		} else {
			// A lone point is also the newest one, so it is drawn red.
			if (pointArray.size() == 1) {
				setPointSelected();
			} else {
				setPointUnSelected();
			}
			canvas.drawPoint(pointArray.get(0).x, pointArray.get(0).y, paint);
			for (int i = 1; i < pointArray.size(); i ++) {
				setLine();
				canvas.drawLine(pointArray.get(i - 1).x, pointArray.get(i - 1).y, 
						pointArray.get(i).x, pointArray.get(i).y, paint);
				if (i == pointArray.size() - 1) {
					setPointSelected();
				} else {
					setPointUnSelected();
				}
				canvas.drawPoint(pointArray.get(i).x, pointArray.get(i).y, paint);
			}
		}
		invalidate();
	}
	
	
	/**
	 * move the current point 
	 * @param direction 
	 * 1 -> move left
	 * 2 -> move right
	 * 3 -> move up
	 * 4 -> move down
	 * anything else -> keep the point in place and redraw
	 */
	public void moveTheCurrentPoint(int direction) { 
		// recall and setDone pass 0 to redraw after changing pointSelected. Any exception while
		// indexing or drawing is caught here and logged, not rethrown.
		try {
			// After closing with no vertex selected, there is nothing to move or highlight.
			if (isDone && pointSelected < 0) {
				return;
			}
			bitmap.eraseColor(Color.TRANSPARENT);
			if (isDone) { //if done, move the selected point
				int x = 0;
				int y = 0;
				switch (direction) {
				default:
					x = pointArray.get(pointSelected).x;
					y = pointArray.get(pointSelected).y;
					break;
				case 1:
					x = pointArray.get(pointSelected).x - 1;
					y = pointArray.get(pointSelected).y;
					break;
				case 2:
					x = pointArray.get(pointSelected).x + 1;
					y = pointArray.get(pointSelected).y;
					break;
				case 3:
					x = pointArray.get(pointSelected).x;
					y = pointArray.get(pointSelected).y - 1;
					break;
				case 4:
					x = pointArray.get(pointSelected).x;
					y = pointArray.get(pointSelected).y + 1;
					break;
				}
				// Point and hit box are moved together so later touches find the nudged vertex.
				pointArray.get(pointSelected).set(x, y);
				pointRectArray.get(pointSelected).set(x - inWidth, y - inWidth, x + inWidth, y + inWidth);
				// points listed twice so indices starting at pointSelected wrap around the polygon
				ArrayList<Point> doubledArray = new ArrayList<Point>();
				doubledArray.addAll(pointArray);
				doubledArray.addAll(pointArray);
				setPointSelected();
				// Drawing starts at the selected vertex, so it alone is red; the rest follow in
				// polygon order, ending with the edge back to it.
				canvas.drawPoint(doubledArray.get(pointSelected).x, doubledArray.get(pointSelected).y, paint);
				for (int i = 1; i < pointArray.size(); i++) {
					setLine();
					canvas.drawLine(doubledArray.get(pointSelected + i - 1).x, doubledArray.get(pointSelected + i - 1).y, 
							doubledArray.get(pointSelected + i).x, doubledArray.get(pointSelected + i).y, paint);
					setPointUnSelected();
					canvas.drawPoint(doubledArray.get(pointSelected + i).x, doubledArray.get(pointSelected + i).y, paint);
				}
				setLine();
				canvas.drawLine(doubledArray.get(pointSelected + pointArray.size() - 1).x, doubledArray.get(pointSelected + pointArray.size() - 1).y, 
						doubledArray.get(pointSelected).x, doubledArray.get(pointSelected).y, paint);
			} else if (pointArray.size() > 0) {
				int x = 0;
				int y = 0;
				switch (direction) {
				default:
					x = pointArray.get(pointArray.size() - 1).x;
					y = pointArray.get(pointArray.size() - 1).y;
					break;
				case 1:
					x = pointArray.get(pointArray.size() - 1).x - 1;
					y = pointArray.get(pointArray.size() - 1).y;
					break;
				case 2:
					x = pointArray.get(pointArray.size() - 1).x + 1;
					y = pointArray.get(pointArray.size() - 1).y;
					break;
				case 3:
					x = pointArray.get(pointArray.size() - 1).x;
					y = pointArray.get(pointArray.size() - 1).y - 1;
					break;
				case 4:
					x = pointArray.get(pointArray.size() - 1).x;
					y = pointArray.get(pointArray.size() - 1).y + 1;
					break;
				}
				pointArray.get(pointArray.size() - 1).set(x, y);
				pointRectArray.get(pointArray.size() - 1).set(x - inWidth, y - inWidth, x + inWidth, y + inWidth);
				if (pointArray.size() == 1) {
					setPointSelected();
				} else {
					setPointUnSelected();
				}
				canvas.drawPoint(pointArray.get(0).x, pointArray.get(0).y, paint);
				for (int i = 1; i < pointArray.size(); i++) {
					setLine();
					canvas.drawLine(pointArray.get(i - 1).x, pointArray.get(i - 1).y, 
							pointArray.get(i).x, pointArray.get(i).y, paint);
					if (i == pointArray.size() - 1) {
						setPointSelected();
					} else {
						setPointUnSelected();
					}
					canvas.drawPoint(pointArray.get(i).x, pointArray.get(i).y, paint);
				}
			} else {
				// No points yet, so only a toast is made; invalidate below still runs.
				CustomToast.makeText(BaseApplication.getInstance().getApplicationContext(), "您还未开始画点", Toast.LENGTH_SHORT);
			}
			invalidate();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

}
