/*
 * Collects a question text and up to three photos, then posts them as one JSON request. Tapping an
 * empty grid cell records the cell in mPosition and offers camera or gallery. onActivityResult
 * resolves the chosen file path, and DecodeTask, which is bound to that cell, samples the photo,
 * recompresses it under about 1 MB and stores it in bitmapArr. Send checks login and text,
 * base64-encodes the non-empty cells in order, builds the JSON and posts it with the access token.
 * A "0" result finishes with RESULT_OK. The bitmaps are recycled when replaced or deleted.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.AleartUtils;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.MMAlert;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 我要提问：写下搭配问题，可附最多三张照片，发到问问。
 * 由问问列表（DapeiCommunityActivity / DapeiWenwenFragment / MainFragmentPageUnuse4）以请求码 101 打开，
 * 发布成功返回 RESULT_OK，列表据此刷新。
 */
public class DapeiCommunityAskActivity extends BaseActivity {

	/**
	 * Request codes that let onActivityResult tell a camera capture from a gallery pick.
	 */
	private static final int CAMERA = 1000;
	private static final int PICTURE = 1001;
	/** 照片格子数 */
	private static final int PIC_COUNT = 3;

	@ViewInject(R.id.sjb_left_corner)
	private View sjb_left_corner;
	@ViewInject(R.id.sjb_right_corner)
	private TextView sjb_right_corner;
	@ViewInject(R.id.ask_edit)
	private EditText ask_edit;
	@ViewInject(R.id.ask_grid)
	private InnerGridView ask_grid;

	private Context mContext;
	private BaseApplication mApplication;
	private LoadingProcessDialog loading;
	private int mScreenW;
	/** 三个格子里的照片，空格为 null */
	private final Bitmap[] bitmapArr = new Bitmap[PIC_COUNT];
	/** 正在选照片的格子 */
	private int mPosition;
	/**
	 * The camera writes its full-size photo to this fixed file, so each new capture overwrites the
	 * previous one.
	 */
	private String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dapei_community_ask);
		ViewUtils.inject(this);
		mContext = this;
		mApplication = (BaseApplication) getApplication();
		loading = new LoadingProcessDialog(mContext);
		mScreenW = DeviceInfoUtil.getDensityWidth(mContext);
		cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/askImage.jpg";
		ask_grid.setAdapter(adapter);
		// Only the color changes; the button stays clickable, so sendClick repeats the empty-text
		// check itself.
		setSendEnabled(false);
		ask_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed first, so whitespace alone leaves the button grey.
				setSendEnabled(s.toString().trim().length() != 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** 发布按钮：有文字时变深色可点 */
	private void setSendEnabled(boolean enabled) {
		// ARGB values: opaque dark grey when enabled, opaque light grey when disabled.
		sjb_right_corner.setTextColor(enabled ? 0xff333333 : 0xffb4b4b4);
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	@OnClick(R.id.sjb_right_corner)
	public void sendClick(View v) {
		// Without a token, the user is sent to login. This screen stays underneath, with its text
		// and photos, for when they come back.
		if (!mApplication.myDaldaVo.isAccessTokenExist()) {
			showShortToast("尚未登录");
			startActivity(new Intent(mContext, LoginActivity.class));
			return;
		}
		String askString = ask_edit.getText().toString().trim();
		if (StringUtils.isEmpty(askString)) {
			showShortToast("问题描述为空");
			return;
		}
		List<String> images = new ArrayList<String>();
		// Empty cells are skipped but the order is kept. A photo only in the third cell sends a
		// one-element images array.
		for (int i = 0; i < bitmapArr.length; i++) {
			if (bitmapArr[i] != null) {
				images.add(BitmapTools.bitmapToBase64(bitmapArr[i]));
			}
		}
		String jr = generateJsonRequest(askString, images);
		if (jr == null) {
			showShortToast("发布失败，请重试");
			return;
		}
		// 请求进行中不可再点
		sjb_right_corner.setClickable(false);
		loading.show();
		// The button is made unclickable just above, and AskTask.onPostExecute enables it again,
		// so only one request runs at a time.
		AsyncTaskExecutor.executeConcurrently(new AskTask(), new String[] { jr });
	}

	/**
	 * 提问请求：{"ask_for_dapei":{"title":问句},"images":[base64...],"image_type":"jpg"}，
	 * 没有照片时不带 images / image_type
	 */
	private String generateJsonRequest(String text, List<String> images) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("ask_for_dapei");
			js.object();
			js.key("title").value(text);
			js.endObject();
			if (images != null && images.size() > 0) {
				// Each base64 string becomes a JSON string element. A JSONException from the
				// builder makes this method return null, which sendClick reports as a failed send.
				js.key("images").value(new JSONArray(images));
				js.key("image_type").value("jpg");
			}
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
		return js.toString();
	}

	private class AskTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// The token goes in the query string and the JSON goes in the POST body. Any
				// exception yields a null result, which onPostExecute treats as failure.
				return HttpJSONParse.connectionForPostResult(
						AppUrl.dapei_asq + "?token=" + mApplication.myDaldaVo.getAccessToken(), params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			// Enabled again on both success and failure, so the user can retry after an error.
			sjb_right_corner.setClickable(true);
			try {
				// 服务器回 {"result":"0"} 为成功
				if (result != null && "0".equals(new JSONObject(result).optString("result"))) {
					setResult(RESULT_OK, new Intent());
					finish();
					return;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			showShortToast("发布失败，请重试");
		}
	}

	/**
	 * The grid always has three cells; getItem returns null for an empty one.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return PIC_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return bitmapArr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are reused, but the image, the delete visibility and both listeners are set
			// again on every call, so they always match the current position.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.uplode_grid, null);
			}
			ScaleImageView poster = (ScaleImageView) convertView.findViewById(R.id.list_item_dapei_poster);
			View delete = convertView.findViewById(R.id.list_item_dapei_delete);
			// 三格一排，竖图比例 152:232
			int cellW = (mScreenW - DisplayUtil.dpToPx(44)) / PIC_COUNT;
			// Example: with mScreenW 1080 and 44dp equal to 132 pixels, each cell is (1080 − 132)
			// / 3 = 316 wide and 316 × 232 / 152 = 482 tall, using integer division.
			poster.setImageWidth(cellW);
			poster.setImageHeight(cellW * 232 / 152);
			if (bitmapArr[position] != null) {
				poster.setImageBitmap(bitmapArr[position]);
				delete.setVisibility(View.VISIBLE);
			} else {
				poster.setImageResource(android.R.drawable.ic_menu_add);
				delete.setVisibility(View.GONE);
			}
			poster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recorded before the picker opens so onActivityResult knows which cell the
					// photo is for. A filled cell shows the full-screen view instead of the
					// picker.
					mPosition = position;
					if (bitmapArr[position] != null) {
						AleartUtils.showFullScreen(mContext, bitmapArr[position]);
					} else {
						getDcim();
					}
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bitmapArr[position] != null) {
						// The pixels are freed and the slot is cleared, so the refresh below shows
						// the add icon again.
						bitmapArr[position].recycle();
						bitmapArr[position] = null;
					}
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	};

	/** 拍照或从系统相册取图 */
	private void getDcim() {
		// The choice index follows the string array: 0 opens the camera and 1 the gallery; any
		// other index does nothing.
		MMAlert.showAlert(mContext, "", getResources().getStringArray(R.array.dapei_my_collection), null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						try {
							switch (whichButton) {
							case 0:
								Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The file URI makes the camera save straight to cameraPath, so
								// the result intent carries no image data.
								camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
								startActivityForResult(camera, CAMERA);
								break;
							case 1:
								Intent picture = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(picture, PICTURE);
								break;
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
							showShortToast("无法打开相机或相册");
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves the grid unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		String picturePath = null;
		try {
			if (requestCode == CAMERA) {
				picturePath = cameraPath;
			} else if (requestCode == PICTURE && data != null && data.getData() != null) {
				// Reads the file path from the DATA column. If the provider returns no row or no
				// path, picturePath stays null and nothing is decoded.
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(data.getData(), filePathColumns, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						picturePath = c.getString(c.getColumnIndex(filePathColumns[0]));
					}
					c.close();
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// The existence check also covers a camera that reported success but wrote no file.
		if (picturePath != null && new File(picturePath).exists()) {
			loading.show();
			// mPosition is copied into the task now, so tapping another cell while decoding does
			// not change where the result goes.
			AsyncTaskExecutor.executeConcurrently(new DecodeTask(mPosition), new String[] { picturePath });
		}
	}

	/** 后台按尺寸采样解码并压缩照片，完成后放进对应格子 */
	private class DecodeTask extends AsyncTask<String, Integer, Bitmap> {
		private final int position;

		DecodeTask(int position) {
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				// Two stages: sampled decode from the file, then JPEG re-encode and decode. Either
				// stage can give null, and the background thread passes that on.
				return comp(compressImageFromFile(params[0]));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (loading != null) {
				loading.dismiss();
			}
			if (bitmap == null) {
				showShortToast("读取照片失败");
				return;
			}
			// Replacing a photo recycles the old bitmap before the new one takes the slot.
			if (bitmapArr[position] != null) {
				bitmapArr[position].recycle();
			}
			bitmapArr[position] = bitmap;
			adapter.notifyDataSetChanged();
		}
	}

	/** 按 480x800 采样读图 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		// Only the longer side is compared: width against 480, or height against 800. Example:
		// 3000×4000 gives (int)(4000/800) = 5, while 4000×3000 gives (int)(4000/480) = 8. If the
		// bounds pass failed, the sizes are not positive and the sample stays 1.
		if (w > h && w > ww) {
			be = (int) (w / ww);
		} else if (w <= h && h > hh) {
			be = (int) (h / hh);
		}
		// Keeps the sample size at least 1 so the decode never requests an upscale.
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/** JPEG 质量压缩到 1MB 以内 */
	private Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Lowers the quality by 10 while the output is over 1024 KB. Because of integer division,
		// stopping needs 1 048 575 bytes or less. The loop goes no lower than quality 10, even if
		// the output is still larger.
		while (baos.toByteArray().length / 1024 > 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] bytes = baos.toByteArray();
		// Returns a new bitmap decoded from the compressed bytes, so the stored image carries the
		// JPEG loss.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog is not left attached to a destroyed window if a task is
		// still running.
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroy();
	}
}
