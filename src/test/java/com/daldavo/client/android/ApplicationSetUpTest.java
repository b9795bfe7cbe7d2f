package com.daldavo.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.location.LocationClient;
import com.daldavo.client.android.gps.LocationInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

/** BaseApplication's set-up, as the app starts: image loader, map manager, location. */
public class ApplicationSetUpTest extends AppTestCase {

	@Test
	public void setUpRunsAndTheLocationListenerKeepsTheStandInsFix() throws Exception {
		mainScreen();
		BaseApplication app = BaseApplication.getInstance();
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(app.mBMapManager);
		// the main screen starts the location client; the app's listener keeps the stand-in's fix
		LocationInfo fix = app.getmLocation();
		assertTrue(fix.isLocationSuccess());
		assertEquals(LocationClient.TEST_LATITUDE, fix.getLatitude(), 1e-6);
		assertEquals(LocationClient.TEST_LONGITUDE, fix.getLongitude(), 1e-6);
	}
}
