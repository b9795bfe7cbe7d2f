/*
 * Static logging helpers that forward to System.out or android.util.Log only while the private
 * switches flag is true; it starts false and nothing here changes it, so all calls print nothing.
 */
package com.daldavo.client.android.utils;

import android.util.Log;

public class DLogUtil {
	
	// 日志输出开关
    private static boolean switches = false;
	
	public static void syso( Object log ){
		if( switches ){
			System.out.println( log );
		}
	}
	
	public static void logi( String tag, String log ){
		if( switches ){
			Log.i( tag, log );
		}
	}
	
	public static void logw( String tag, String log ){
		if( switches ){
			Log.w( tag, log );
		}
	}
	
	/**
	 * Writes at error level through Log.e.
	 */
	public static void logr( String tag, String log ){
		if( switches ){
			Log.e( tag, log );
		}
	}
}
