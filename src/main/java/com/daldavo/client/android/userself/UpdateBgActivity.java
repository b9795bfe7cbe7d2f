/*
 * Lets the user take a photo or pick one from the gallery, crops it to a fixed output size and
 * returns it to the caller. The "set" extra selects 480x240 for a background or 200x200 for an
 * avatar, and these sizes drive both the system crop request and the in-app fallback. Gallery URIs
 * go to startCrop, which tries the system crop activity and otherwise runs CropTask. Camera
 * thumbnails go straight to CropTask. Every path ends in deliver, which wraps an Intent whose
 * "data" extra is the bitmap and finishes.
 */
package com.daldavo.client.android.userself;

import java.io.InputStream;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 更换个人主页背景 / 头像：拍照或从相册选图，裁剪后交回调用者。
 * <p>
 * 调用者传 "set"：1 背景（2:1），2 头像（1:1），200 注册后完善资料的头像（1:1，另传 "hasData"，
 * 有旧头像时可删除）。返回的 Intent 里 "intent" 是裁剪结果的 Intent，其中 "data" 是 Bitmap。
 * set 为 200 时结果码 200 表示新头像、201 表示删除头像；其余为 RESULT_OK。
 */
public class UpdateBgActivity extends BaseActivity {

	public static final int SET_BG = 1;
	public static final int SET_HEAD = 2;
	public static final int SET_REGIST_HEAD = 200;

	/**
	 * These request codes let onActivityResult tell which returned Intent it is handling.
	 */
	private static final int REQUEST_GALLERY = 11;
	private static final int REQUEST_CAMERA = 12;
	private static final int REQUEST_CROP = 13;

	@ViewInject(R.id.header_title_text)
	private TextView header_title_text;
	@ViewInject(R.id.update_bg_preview)
	private ImageView preview;
	@ViewInject(R.id.update_bg_delete)
	private View deleteView;

	/**
	 * Defaults to background mode when the caller sends no "set" extra.
	 */
	private int set = SET_BG;
	private int outputX;
	private int outputY;
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_bg);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		set = getIntent().getIntExtra("set", SET_BG);
		// Any value other than SET_BG, including unknown ones, takes the square avatar branch.
		if (set == SET_BG) {
			// 背景 2:1
			outputX = 480;
			outputY = 240;
			header_title_text.setText("更换背景");
		} else {
			// 头像 1:1
			outputX = 200;
			outputY = 200;
			header_title_text.setText(set == SET_REGIST_HEAD ? "添加头像" : "更换头像");
			preview.setImageResource(R.drawable.profile1);
		}
		// The delete button appears only in registration mode, and only when the caller reports
		// that an avatar already exists.
		if (set == SET_REGIST_HEAD && getIntent().getBooleanExtra("hasData", false)) {
			deleteView.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		cancel();
	}

	@OnClick(R.id.update_bg_cancel)
	public void cancelClick(View v) {
		cancel();
	}

	@OnClick(R.id.update_bg_camera)
	public void cameraClick(View v) {
		try {
			// 不给 EXTRA_OUTPUT，相机把照片放在结果的 "data" 里
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			LogUtils.e(e.getMessage(), e);
			showShortToast("没有找到相机");
		}
	}

	@OnClick(R.id.update_bg_gallery)
	public void galleryClick(View v) {
		try {
			// ACTION_PICK on the media store is tried first. If no app handles it,
			// ACTION_GET_CONTENT with an image type is tried, and a toast appears only when both
			// fail.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			LogUtils.e(e.getMessage(), e);
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_GALLERY);
			} catch (ActivityNotFoundException e1) {
				LogUtils.e(e1.getMessage(), e1);
				showShortToast("没有找到相册");
			}
		}
	}

	@OnClick(R.id.update_bg_delete)
	public void deleteClick(View v) {
		// 201 tells the registration caller to remove the avatar, and an empty Intent is sent
		// rather than null.
		setResult(201, new Intent());
		finish();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results, such as backing out of the camera, are dropped and the page
		// stays open.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			switch (requestCode) {
			case REQUEST_GALLERY:
				Uri uri = data.getData();
				if (uri != null) {
					startCrop(uri);
				}
				break;
			case REQUEST_CAMERA:
				// With no output file given, the camera returns only a small thumbnail under
				// "data". That thumbnail is cropped in-app. If it is missing, a URI in the result
				// is cropped instead.
				Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
				if (photo != null) {
					AsyncTaskExecutor.executeConcurrently(new CropTask(null, photo));
				} else if (data.getData() != null) {
					startCrop(data.getData());
				}
				break;
			case REQUEST_CROP:
				// Only a result that carries a bitmap is delivered; otherwise the page stays open.
				if (data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
					deliver(data);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			showShortToast("图片读取失败");
		}
	}

	/**
	 * 先交给系统裁剪；没有裁剪程序时在本页按比例居中裁剪
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The aspect values are the output size itself, so 480:240 gives 2:1 and 200:200 gives
		// 1:1.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// return-data asks the crop app to put the bitmap in the result's "data" extra, which the
		// REQUEST_CROP branch reads.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		// Both a missing handler and a failed start fall through to the in-app CropTask below.
		if (intent.resolveActivity(getPackageManager()) != null) {
			try {
				startActivityForResult(intent, REQUEST_CROP);
				return;
			} catch (ActivityNotFoundException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		AsyncTaskExecutor.executeConcurrently(new CropTask(uri, null));
	}

	/** 把裁剪结果交回调用者 */
	private void deliver(Intent cropData) {
		Bitmap bitmap = (Bitmap) cropData.getExtras().getParcelable("data");
		preview.setImageBitmap(bitmap);
		Intent result = new Intent();
		result.putExtra("intent", cropData);
		// Registration mode reports 200 instead of RESULT_OK, so the caller can tell a new avatar
		// from the 201 delete code.
		setResult(set == SET_REGIST_HEAD ? SET_REGIST_HEAD : RESULT_OK, result);
		finish();
	}

	/**
	 * 读图（相册 uri 或相机照片），按输出比例居中裁剪并缩放到输出大小
	 */
	private class CropTask extends AsyncTask<Void, Integer, Bitmap> {
		private final Uri uri;
		private final Bitmap source;

		public CropTask(Uri uri, Bitmap source) {
			this.uri = uri;
			this.source = source;
		}

		@Override
		protected void onPreExecute() {
			loading.show();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// A camera bitmap is used as is; otherwise the URI is decoded.
				Bitmap src = source != null ? source : decode(uri);
				if (src == null) {
					return null;
				}
				int w = src.getWidth();
				int h = src.getHeight();
				int cropW = w;
				// Cuts the widest centred region with the output ratio. For example, a 1000x800
				// photo in background mode gives cropH = 1000*240/480 = 500, which fits. The
				// 1000x500 region at (0,150) is cut and then scaled to 480x240. When cropH exceeds
				// the height, the full height is used and the width is derived from it, with
				// integer division rounding down.
				int cropH = w * outputY / outputX;
				if (cropH > h) {
					cropH = h;
					cropW = h * outputX / outputY;
				}
				Bitmap cropped = Bitmap.createBitmap(src, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
				return Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return null;
		}

		private Bitmap decode(Uri uri) throws Exception {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size without loading pixels, so the stream must
			// be reopened for the real decode.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
			int sample = 1;
			// Doubles the sample while the next halving still covers the output in both
			// dimensions. For example, a 3000x2000 image with a 200x200 output stops at sample 8,
			// which gives 375x250, because 16 would give 187x125.
			while (opts.outWidth / (sample * 2) >= outputX && opts.outHeight / (sample * 2) >= outputY) {
				sample *= 2;
			}
			BitmapFactory.Options real = new BitmapFactory.Options();
			real.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, real);
			} finally {
				in.close();
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (loading != null) {
				loading.dismiss();
			}
			// A null result covers unreadable images and any error caught in doInBackground.
			if (result == null) {
				showShortToast("图片读取失败");
				return;
			}
			Intent cropData = new Intent();
			// The bitmap goes under "data" just as in a system crop result, so deliver and the
			// callers handle both paths alike.
			cropData.putExtra("data", result);
			deliver(cropData);
		}
	}
}
