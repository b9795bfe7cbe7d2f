/*
 * Lets the user crop an image, given by the "mUri" extra, to a square and save it. onCreate loads
 * a copy downscaled toward the screen width through getThumbnail, which decodes only the bounds
 * first and then decodes again with a power-of-two sample size. The OK button writes the crop as
 * JPEG at quality 80 to faceImage.jpg on external storage and returns RESULT_OK with the launching
 * intent. The rotate button turns the image by 90 degrees. Failures while loading or saving return
 * RESULT_CANCELED.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片剪切
 */
public class PubGetCropImageActivity extends BaseActivity {
	private Context mContext;
	private CropImageView cropImageView;
	private Button corp_ok;
	private Button corp_rotate;
	private Intent mIntent;
	private Uri uri;
	/**
	 * Screen width from DeviceInfoUtil, used as the target size when decoding the thumbnail.
	 */
	private int Swidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_getimage_crop_pop);
		mContext = this;
		Swidth = DeviceInfoUtil.getDensityWidth(mContext);
		mIntent = getIntent();
		uri = (Uri) mIntent.getExtras().getParcelable("mUri");
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		corp_ok = (Button) findViewById(R.id.corp_ok);
		corp_rotate = (Button) findViewById(R.id.corp_rotate);
		// 按屏幕宽度加载缩略图
		try {
			Bitmap thumbnail = getThumbnail();
			// A null thumbnail means the stream could not be decoded as an image.
			if (thumbnail == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			cropImageView.setImageBitmap(thumbnail);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropImageView.setFixedAspectRatio(true);
		// The fixed 10:10 ratio keeps the crop square.
		cropImageView.setAspectRatio(10, 10);
		cropImageView.setGuidelines(1);// 此处设置每个9宫格线
		corp_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLogUtil.syso("save");
				String picturePath = Environment.getExternalStorageDirectory()
						+ "/faceImage.jpg";
				File file = new File(picturePath);
				try {
					// Creates the storage directory if it is absent; each save overwrites the same
					// file.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						cropImageView
								.getCroppedImage()
								.compress(Bitmap.CompressFormat.JPEG, 80,
										out);
					} finally {
						out.close();
					}
					System.out.println("crop save");
					// The caller gets back its own intent rather than the image data.
					setResult(RESULT_OK, mIntent);
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		corp_rotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImageView.rotateImage(90);
			}
		});
	}

	//根据uri获取到bitmap
	public Bitmap getThumbnail() throws FileNotFoundException, IOException {
		Bitmap bitmap = null;
		InputStream input = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		// This first pass reads only the dimensions, so no pixel memory is allocated.
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		// Dimensions of -1 mean the decoder could not read the stream.
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1)) {
			return null;
		}

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;
		// originalSize / Swidth is integer division before widening: 3000 and 1080 give 2.0, not
		// about 2.78.
		double ratio = (originalSize > Swidth) ? (originalSize / Swidth) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional

		// The stream is reopened because the bounds pass consumed it.
		input = this.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}

	private int getPowerOfTwoForSampleRatio(double ratio) {
		// Rounds the ratio down to a power of two: 2.0 and 3.0 give 2, and 5.0 gives 4. A ratio
		// below 1 floors to 0, which maps to 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}
}
