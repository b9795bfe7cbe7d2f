/*
 * Generated holder of the app's custom permission name strings, grouped in the nested permission
 * class.
 */
package com.daldavo.client.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * 验证开启百度定位权限
     */
    public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    public static final String MIPUSH_RECEIVE = "com.daldavo.client.android.permission.MIPUSH_RECEIVE";
  }
}
