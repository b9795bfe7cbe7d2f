/*
 * A horizontal row of a fixed-size dot image and a one-line, ellipsized label, laid over a picture
 * as a tag. The constructor builds both children in code with the dot first (left). showOtherSide
 * moves the dot to the end or back and keeps is_left in step. setText hides the label for empty
 * text, so a row can show the dot alone. Apart from toogle_width, the public position, size and
 * drag fields are plain data that this class does not use.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavo.client.android.R;

/**
 * 图片上的标签：一个40dp的圆点加一段文字（品牌、价格等）。
 * is_left为"0"时圆点在左、文字向右展开；showOtherSide()把圆点换到另一边，is_left随之变为"1"/"0"。
 * new BurningView(context, true)是点击位置的占位标签，只有圆点、没有文字。
 * 调用方直接读写位置、尺寸等字段来摆放和拖动标签、生成要上传的标签信息。
 */
public class BurningView extends LinearLayout {

	/** 圆点（标签图标）的宽高 dp */
	private static final int DOT_DP = 40;

	/** 标签左上角在父布局中的位置 */
	public int local_X;
	public int local_Y;
	/** 圆点中心在父布局中的位置 */
	public int center_X;
	public int center_Y;
	/** 标签宽高 */
	public int view_width;
	public int view_height;
	/** 圆点宽度 */
	public int toogle_width;
	/** 在父布局中的序号 */
	public int posi;
	/** 本次触摸拖动的距离，0表示没拖动 */
	public int dx;
	public int dy;
	/** "0"：圆点在左；"1"：圆点在右 */
	public String is_left = "0";
	/** 标签类型（品牌、价格等） */
	public String type;
	/** 标签文字 */
	public String name;
	/** 标签文字控件 */
	public TextView left_tv;

	private final ImageView dotView;
	private boolean dotOnRight = false;

	/**
	 * @param isAddView true：点击位置的占位标签，只显示圆点
	 */
	public BurningView(Context context, boolean isAddView) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// Dot side in pixels: 40 dp at density 2 gives 80 px, truncated toward zero.
		int dot = (int) (DOT_DP * density);
		toogle_width = dot;

		dotView = new ImageView(context);
		dotView.setImageResource(R.drawable.burningview_dot);
		dotView.setScaleType(ImageView.ScaleType.CENTER);
		addView(dotView, new LayoutParams(dot, dot));

		left_tv = new TextView(context);
		left_tv.setTextColor(Color.WHITE);
		left_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		left_tv.setSingleLine(true);
		left_tv.setEllipsize(TextUtils.TruncateAt.END);
		left_tv.setGravity(Gravity.CENTER_VERTICAL);
		left_tv.setBackgroundResource(R.drawable.burningview_label_bg);
		int padH = (int) (10 * density);
		left_tv.setPadding(padH, 0, padH, 0);
		LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (26 * density));
		// Weight 1 gives the label the width left over after the dot, so long text is cut with an
		// ellipsis instead of pushing the dot out.
		tvParams.weight = 1;
		addView(left_tv, tvParams);
		if (isAddView) {
			left_tv.setVisibility(GONE);
		}
	}

	/** 设置标签文字 */
	public void setText(CharSequence text) {
		left_tv.setText(text);
		left_tv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	/** 圆点换到另一边 */
	public void showOtherSide() {
		dotOnRight = !dotOnRight;
		// LinearLayout places children by index, so the dot is removed and re-added. Appending
		// puts it right of the label; index 0 puts it on the left.
		removeView(dotView);
		if (dotOnRight) {
			addView(dotView);
			is_left = "1";
		} else {
			addView(dotView, 0);
			is_left = "0";
		}
	}
}
