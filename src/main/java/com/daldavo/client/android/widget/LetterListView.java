/*
 * Divides the padded height into 27 equal cells, one per letter, and uses them both for drawing
 * and for touch lookup, so a touch selects the letter drawn under the finger. Touch handling
 * updates choose and showBackground and then invalidates; onDraw reads both to highlight a cell
 * and darken the strip.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧的字母索引条（#、A～Z）。手指按下或滑过某个字母时回调OnTouchingLetterChangedListener，
 * 按住时背景变暗、当前字母高亮。
 */
public class LetterListView extends View {

	/** 触摸到的字母变化时回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into LETTERS of the highlighted letter; -1 while nothing is touched.
	 */
	private int choose = -1;
	private boolean showBackground = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint();

	public LetterListView(Context context) {
		super(context);
		init();
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		bgPaint.setColor(0x40000000);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (showBackground) {
			canvas.drawRect(0, 0, width, getHeight(), bgPaint);
		}
		// Height of each cell. The text size is the smaller of 80% of a cell and 14dp, so letters
		// don't overlap on a short strip.
		float cell = height / (float) LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		float textSize = Math.min(cell * 0.8f, 14 * density);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(0xFFFE9998);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(0xFF666666);
				paint.setTypeface(Typeface.DEFAULT);
			}
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// Centres the text vertically in cell i: the baseline is the cell's middle minus half
			// of (ascent + descent), since ascent is negative.
			float y = getPaddingTop() + cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Maps y to a cell by truncation. For example, with height 540 and y 100 past the top
		// padding, 100/540*27 = 5.0, which is "E". Touches above or below the strip are clamped to
		// "#" or "Z".
		int index = height > 0 ? (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length) : -1;
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the drag, so move events keep arriving
			// here; this is released on up or cancel.
			getParent().requestDisallowInterceptTouchEvent(true);
			showBackground = true;
			changeTo(index);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			changeTo(index);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			showBackground = false;
			choose = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private void changeTo(int index) {
		// The listener fires once per new letter, not on every move event within the same cell.
		if (index != choose) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
	}
}
