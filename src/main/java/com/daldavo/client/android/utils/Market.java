package com.daldavo.client.android.utils;

import android.content.Context;
import android.net.Uri;

/**
 * 应用市场：给出本应用在市场里的详情页地址，调用处用 ACTION_VIEW 打开
 */
public abstract class Market {

	/** 本应用在该市场的详情页地址 */
	public abstract Uri getMarketURI(Context context);
}
