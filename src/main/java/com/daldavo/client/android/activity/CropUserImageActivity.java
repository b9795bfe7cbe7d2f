/*
 * Takes an image URI from the "mUri" extra and decodes it on a background task, sampled against
 * the screen width, into a crop view fixed to a square. OK runs a second background task that
 * JPEG-encodes the crop into a fixed file in external storage and finishes with RESULT_OK. The
 * loaded flag links the two stages: it is set only after a bitmap is shown, and rotate and OK do
 * nothing until then. A missing URI or an undecodable image finishes with RESULT_CANCELED, while a
 * failed save only shows a toast and keeps the screen open.
 */
package com.daldavo.client.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DeviceInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 发布照片前裁剪：把 "mUri"（相册或相机的照片）按屏宽读进来，裁成正方形，
 * 写到 &lt;外部存储&gt;/faceImage.jpg 后以 RESULT_OK 返回（调用方再从这个文件读）。
 * 取消或读不到图片时以 RESULT_CANCELED 返回。
 */
public class CropUserImageActivity extends BaseActivity {

	/** 裁剪结果写到这里，PubImageGetImageActivity 和 PubImageSendActivity 都读这个文件 */
	public static final String FACE_IMAGE_NAME = "faceImage.jpg";

	@ViewInject(R.id.crop_user_image_view)
	private CropImageView cropImageView;

	private Uri uri;
	private int sWidth;
	private LoadingProcessDialog loading;
	/**
	 * Set only in LoadTask.onPostExecute after a bitmap has been placed in the crop view. It is
	 * never reset.
	 */
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_user_image);
		ViewUtils.inject(this);
		sWidth = DeviceInfoUtil.getDensityWidthPixels(this);
		loading = new LoadingProcessDialog(this);
		try {
			// If there are no extras at all, this throws; the exception is logged and uri stays
			// null, which the check below turns into a cancelled result.
			uri = (Uri) getIntent().getExtras().getParcelable("mUri");
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (uri == null) {
			showShortToast(R.string.image_load_failed);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// 正方形裁剪框，触摸时显示九宫格线
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio(1, 1);
		cropImageView.setGuidelines(1);
		loading.show();
		try {
			// The URI is the task's only parameter and arrives as params[0] in doInBackground.
			AsyncTaskExecutor.executeConcurrently(new LoadTask(), uri);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick(R.id.crop_user_image_cancel)
	public void cancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.crop_user_image_rotate)
	public void rotateClick(View v) {
		if (loaded) {
			cropImageView.rotateImage(90);
		}
	}

	@OnClick(R.id.crop_user_image_ok)
	public void okClick(View v) {
		if (!loaded) {
			return;
		}
		Bitmap cropped = null;
		try {
			// A throw from the crop view is logged and treated the same as a null bitmap: a toast
			// is shown and the screen stays open for another try.
			cropped = cropImageView.getCroppedImage();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (cropped == null) {
			showShortToast(R.string.crop_failed);
			return;
		}
		loading.show();
		try {
			AsyncTaskExecutor.executeConcurrently(new SaveTask(), cropped);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/** 按屏宽取样读图，避免大照片占满内存 */
	private class LoadTask extends AsyncTask<Uri, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(Uri... params) {
			InputStream input = null;
			try {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				input = getContentResolver().openInputStream(params[0]);
				BitmapFactory.decodeStream(input, null, bounds);
				input.close();
				// The bounds-only pass fills outWidth and outHeight without allocating pixels. A
				// value of zero or less means the stream could not be read as an image, so the
				// task returns null.
				int longSide = Math.max(bounds.outWidth, bounds.outHeight);
				if (longSide <= 0) {
					return null;
				}
				int sample = 1;
				// Doubles the sample size while the next halving would still be at least the
				// screen width, so the decoded long side never drops below sWidth. Example with
				// sWidth 1080 and a 4000-pixel long side: 4000/2 = 2000 ≥ 1080 gives sample 2,
				// then 4000/4 = 1000 < 1080 stops, so the image decodes at about 2000 pixels.
				while (longSide / (sample * 2) >= sWidth) {
					sample *= 2;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// The first stream was consumed by the bounds pass, so it is opened a second time
				// for the real decode. The finally block closes this second stream.
				input = getContentResolver().openInputStream(params[0]);
				return BitmapFactory.decodeStream(input, null, opts);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (loading != null) {
				loading.dismiss();
			}
			if (bitmap == null) {
				showShortToast(R.string.image_load_failed);
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			cropImageView.setImageBitmap(bitmap);
			loaded = true;
		}
	}

	/** 把裁好的图写成 faceImage.jpg */
	private class SaveTask extends AsyncTask<Bitmap, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Bitmap... params) {
			FileOutputStream out = null;
			try {
				// Always writes to the same name in the external storage root, so each save
				// overwrites the previous crop.
				File file = new File(Environment.getExternalStorageDirectory(), FACE_IMAGE_NAME);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				out = new FileOutputStream(file);
				// compress returns false if encoding fails. That value, or the false returned
				// after an exception, makes onPostExecute show a toast and keep the screen open.
				return params[0].compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (loading != null) {
				loading.dismiss();
			}
			if (ok) {
				// Hands back the intent this screen was started with, including its mUri extra.
				// The caller finds the cropped image under FACE_IMAGE_NAME, not in the result.
				setResult(RESULT_OK, getIntent());
				finish();
			} else {
				showShortToast(R.string.crop_failed);
			}
		}
	}
}
