/*
 * Stand-in for WeChat's request base (the WeChat SDK is not to be had): the type IWXAPI.sendReq
 * takes, whichever request it is.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
