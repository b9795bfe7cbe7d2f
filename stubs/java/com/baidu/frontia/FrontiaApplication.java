/*
 * Stand-in for Baidu Frontia's application class (the SDK is not to be had): a plain Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
