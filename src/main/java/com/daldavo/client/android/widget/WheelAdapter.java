package com.daldavo.client.android.widget;

/**
 * WheelView的数据适配器。
 */
public interface WheelAdapter {

	/** 条目数 */
	int getItemsCount();

	/** 第index条的文字 */
	String getItem(int index);

	/** 条目文字的最大长度（字符数），用于估算滚轮宽度 */
	int getMaximumLength();
}
