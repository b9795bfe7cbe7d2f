package com.daldavo.client.android.utils;

import android.content.Context;
import android.net.Uri;

/**
 * market:// 协议的应用市场（Google Play 及国内各市场都认）
 */
public class GoogleMarket extends Market {

	@Override
	public Uri getMarketURI(Context context) {
		return Uri.parse("market://details?id=" + context.getPackageName());
	}
}
