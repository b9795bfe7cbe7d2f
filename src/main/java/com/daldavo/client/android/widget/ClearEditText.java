/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text. A tap released on that icon empties the field. It registers itself as its own focus
 * listener and stores any listener set later, calling it after its own handling, so the icon logic
 * is never displaced. Focus changes and text changes both recompute visibility through
 * setClearIconVisible.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右边显示清除图标，点图标清空内容。
 * 图标用布局里的drawableRight，没有给时用系统的删除图标。
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

	private Drawable clearDrawable;
	private boolean focused;
	private View.OnFocusChangeListener outerFocusListener;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// The icon keeps its intrinsic size unless that size is missing or taller than twice the
		// fallback. The fallback is 1.2 times the text size, for example 36 px for 30 px text.
		int size = (int) (getTextSize() * 1.2f);
		if (clearDrawable.getIntrinsicWidth() > 0 && clearDrawable.getIntrinsicHeight() > 0
				&& clearDrawable.getIntrinsicHeight() <= size * 2) {
			clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		} else {
			clearDrawable.setBounds(0, 0, size, size);
		}
		super.setOnFocusChangeListener(this);
		setClearIconVisible(false);
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		// 保留自己的焦点处理，再转给外部监听
		outerFocusListener = l;
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] ds = getCompoundDrawables();
		Drawable right = visible ? clearDrawable : null;
		// Drawables are replaced only when the right one actually changes, not on every keystroke.
		if (ds[2] != right) {
			setCompoundDrawables(ds[0], ds[1], right, ds[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon area is the strip between the total right padding, which includes the
			// drawable, and the plain right padding. Only an ACTION_UP inside it clears the text,
			// so down and move events still reach the EditText.
			int iconLeft = getWidth() - getTotalPaddingRight();
			int iconRight = getWidth() - getPaddingRight();
			if (event.getX() >= iconLeft && event.getX() <= iconRight) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		focused = hasFocus;
		setClearIconVisible(hasFocus && length() > 0);
		if (outerFocusListener != null) {
			outerFocusListener.onFocusChange(v, hasFocus);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 构造过程中也会调用，此时clearDrawable还没准备好
		if (clearDrawable != null) {
			setClearIconVisible(focused && text.length() > 0);
		}
	}
}
