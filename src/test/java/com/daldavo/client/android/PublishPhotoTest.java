/*
 * Publishes a photo end to end: the main screen's publish entry, the photo picker, the crop
 * screen, tags placed on the photo, topics and the title, then sending. It then checks the stored
 * outfit and that it shows both in the refreshed feed and in the user's own list. Screens started
 * for a result are driven with the inherited tapForResult, tapDone and back helpers, and the
 * picker is answered directly with a generated JPEG. A second test runs the crop screen alone,
 * once with a readable photo and once with a missing file. Native graphics mode lets the bitmaps
 * be drawn, compressed and decoded for real.
 */
package com.daldavo.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.activity.CropUserImageActivity;
import com.daldavo.client.android.activity.MAKEViewActivity;
import com.daldavo.client.android.activity.PubImageGetImageActivity;
import com.daldavo.client.android.activity.PubImageSendActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Publish a photo from the main screen's publish entry. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishPhotoTest extends ResultFlowTestCase {

	@Test
	public void pickCropTagAndSendAPhoto() throws Exception {
		signIn();
		SjbMainFragmentActivity main = mainScreen();
		Activity make = tap(main, R.id.main_publish);
		assertTrue(make instanceof MAKEViewActivity);
		Activity editor = pickAndCrop(tap(make, R.id.getInage_glarry));
		// 标签：点图片加一个品牌、一个价格（空价格不收）
		editor.findViewById(R.id.tag_text).performClick();
		// The touch at (60, 80) sets where the brand tag goes on the photo.
		touch(editor.findViewById(R.id.rela_touchView), 60, 80);
		Activity brand = tapForResult(editor, R.id.cancle_brand);
		((EditText) brand.findViewById(R.id.get_brand_edit)).setText("小美自制");
		back(editor, tapDone(brand, R.id.get_brand_hindview));
		touch(editor.findViewById(R.id.rela_touchView), 200, 150);
		Activity price = tapForResult(editor, R.id.cancle_price);
		// Confirming with no price shows the format toast and keeps the price screen open.
		price.findViewById(R.id.sjb_right_corner).performClick();
		assertEquals("价格的格式有点不对哦", toast());
		assertFalse(price.isFinishing());
		Activity currency = tapForResult(price, R.id.getprice_variety);
		ListView list = (ListView) currency.findViewById(R.id.listview);
		// The second currency row is picked, so with 299 typed the price tag is stored as 299港币.
		list.performItemClick(list.getChildAt(1), 1, 1);
		back(price, currency);
		((EditText) price.findViewById(R.id.price_ed)).setText("299");
		back(editor, tapDone(price, R.id.sjb_right_corner));
		// Two tag views, brand and price, now sit on the photo area.
		assertEquals(2, ((ViewGroup) editor.findViewById(R.id.rela_touchView)).getChildCount());
		Activity send = tap(editor, R.id.next_view);
		assertTrue(send instanceof PubImageSendActivity);
		// 没标题不发；话题：空白的不收，输入一个、点一个热门
		send.findViewById(R.id.header_title_text).performClick();
		assertEquals("title 不能为空", toast());
		Activity more = tapForResult(send, R.id.pub_send_gettag);
		EditText tagEdit = (EditText) more.findViewById(R.id.pub_send_edit);
		// A blank topic adds nothing to the chosen list.
		tagEdit.setText("  ");
		touch(more.findViewById(R.id.gettag_add), 5, 5);
		assertEquals(0, ((ViewGroup) more.findViewById(R.id.show_linear)).getChildCount());
		// 比一行还宽的话题也收下，再加一次就去掉
		tagEdit.setText("周末去海边度假穿的白色棉麻连衣裙配草编帽和编织包还有平底凉鞋");
		touch(more.findViewById(R.id.gettag_add), 5, 5);
		assertEquals(1, ((ViewGroup) more.findViewById(R.id.show_linear)).getChildCount());
		tagEdit.setText("周末去海边度假穿的白色棉麻连衣裙配草编帽和编织包还有平底凉鞋");
		touch(more.findViewById(R.id.gettag_add), 5, 5);
		// The long topic was added and then taken off again, so the final text holds only this
		// topic and the hot one.
		tagEdit.setText("小美周末");
		touch(more.findViewById(R.id.gettag_add), 5, 5);
		((ViewGroup) ((ViewGroup) more.findViewById(R.id.down_linear)).getChildAt(0)).getChildAt(0).performClick();
		back(send, tapDone(more, R.id.header_right_text));
		// Each topic is followed by a comma in the view, while the stored tags array holds them
		// without commas.
		assertEquals("小美周末,通勤,", ((TextView) send.findViewById(R.id.getprice_tag_tx)).getText().toString());
		((EditText) send.findViewById(R.id.pub_send_edit)).setText("周末通勤穿搭");
		send.findViewById(R.id.header_title_text).performClick();
		settle();
		assertTrue(send.isFinishing());
		JsonObject dapei = server.getStore().first("dapeis", "desc", "周末通勤穿搭");
		// The stored outfit is of type selfie, and its first large image carries both tags in the
		// order they were placed.
		assertEquals("selfie", dapei.get("type").getAsString());
		assertEquals("[\"小美周末\",\"通勤\"]", dapei.get("tags").toString());
		JsonArray tags = dapei.getAsJsonArray("img_urls_large").get(0).getAsJsonObject().getAsJsonArray("tags");
		assertEquals("小美自制", tags.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("brand", tags.get(0).getAsJsonObject().get("type").getAsString());
		assertEquals("299港币", tags.get(1).getAsJsonObject().get("name").getAsString());
		// 搭配页下拉刷新后、我的发布里都有这条
		String id = dapei.get("id").getAsString();
		// Pulling the feed refreshes it so the new outfit appears; the fourth tab's first entry
		// opens the user's own list, which must show it too.
		pull(main.findViewById(R.id.collocation_listview));
		assertTrue(shows(main.findViewById(R.id.collocation_listview), id));
		tap(main, R.id.main_tab4);
		Activity mine = tap(main, R.id.sjb_tabbar_4_lay1);
		assertTrue(shows(mine.findViewById(R.id.pinterest_list), id));
	}

	/** The crop screen as the photo editor opens it: the cropped photo written, or cancelled without one. */
	@Test
	public void cropScreenWritesTheCroppedPhotoOrCancels() throws Exception {
		// With the generated 400 by 300 photo, the written face image keeps height 300 and a width
		// of at most 400.
		Activity crop = AppRunner.start(cropIntent(photo()));
		settle();
		tapDone(crop, R.id.crop_user_image_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap face = BitmapFactory.decodeStream(new FileInputStream(new File(
				Environment.getExternalStorageDirectory(), CropUserImageActivity.FACE_IMAGE_NAME)));
		assertTrue(face.getWidth() <= 400 && face.getHeight() == 300);
		// A file that does not exist makes the crop screen finish at once with RESULT_CANCELED.
		Activity missing = AppRunner.start(cropIntent(Uri.fromFile(new File("/no/photo.jpg"))));
		settle();
		assertTrue(missing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
	}

	private static Intent cropIntent(Uri uri) {
		Bundle bundle = new Bundle();
		// The crop screen reads the photo's Uri from the mUri extra.
		bundle.putParcelable("mUri", uri);
		return new Intent(RuntimeEnvironment.getApplication(), CropUserImageActivity.class).putExtras(bundle);
	}

	/** The photo editor past the picker (answered with a photo) and the crop screen. */
	private Activity pickAndCrop(Activity editor) throws Exception {
		assertTrue(editor instanceof PubImageGetImageActivity);
		// The editor asks for a photo with ACTION_PICK when it opens; answering with the generated
		// photo makes it open the crop screen.
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo()));
		Activity crop = open(editor);
		assertTrue(crop instanceof CropUserImageActivity);
		back(editor, tapDone(crop, R.id.crop_user_image_ok));
		return editor;
	}

	private static Uri photo() throws Exception {
		// A solid 400 by 300 JPEG in the app cache; the crop test's size checks depend on these
		// dimensions.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 80, 90));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(file);
	}
}
