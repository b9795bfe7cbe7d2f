package com.daldavo.client.android;

/**
 * The app's BaseApplication as Robolectric runs it. Robolectric ends every test with
 * onTerminate, and BaseApplication's ends in System.exit, which would end the whole test run;
 * here it only destroys the pool.
 */
public class TestBaseApplication extends BaseApplication {
	@Override
	public void onTerminate() {
		threadPool.destroy();
	}
}
