/*
 * Runs the outfit canvas: a square FrameLayout, one screen wide, holds one ImageView per item. The
 * items and itemViews lists stay index-aligned and in stacking order, with the topmost item last.
 * Items arrive one at a time by Intent, or as a whole set from MatrixMineActivity. Each item
 * stores its pose in canvas-relative units, which layoutItem turns into view size, translation,
 * scale and rotation. A touch selects the topmost item under the finger; one finger moves it, two
 * fingers scale and rotate it. The set can be saved as a draft, handed to PublishActivity, or, in
 * ask mode, drawn to a bitmap and returned.
 */
package com.daldavo.client.android.studio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.ItemsGetFromDapei;
import com.daldavo.client.android.entity.PublishPairs;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 搭配画布：把单品摆到方形画布上，单指拖动、两指缩放旋转，可裁剪、删除，存草稿或发布。
 * <p>
 * 单品来自 MatrixPairItemActivity（PICTHING 图片、PICTHINGID 单品ID、PICTHINGIDW/H 图片宽高、
 * PICOBJECTID 图片对象ID，带 CLEAR_TOP 回到本页，清单里应把本页设为 singleTop，由 onNewIntent 接收），
 * 或来自私橱 MatrixMineActivity 返回的 "GetDapeiItems"。
 * dapei_type 为 "ask_for_dapei" 时是回答问问：完成时把画布画成图片，以结果码 204 返回
 * （extras "intent" 里的 Intent 带 "data" 位图）。
 * <p>
 * 坐标约定（与 PublishPairs.Items 相同）：x、y 是单品中心在画布宽高上的比例，angle 是角度；
 * scale 为 1 时图片按原像素画在 640 宽的画布上。
 */
public class MatrixActivity extends BaseActivity {

	public static final String DAPEI_TYPE_ASK = "ask_for_dapei";
	/** 回答问问时返回的结果码，DapeiCommunityReqActivity 按它取图 */
	public static final int RESULT_ASK_DAPEI = 204;

	/**
	 * Request codes that onActivityResult matches on.
	 */
	static final int MINE_REQUEST_CODE = 11;
	static final int CROP_REQUEST_CODE = 12;
	static final int PUBLISH_REQUEST_CODE = 13;

	/** 画布的参照宽度（像素），scale 以它为准 */
	private static final float BASE_CANVAS_WIDTH = 640f;
	/** 新加入的单品长边约占画布宽的比例 */
	private static final float NEW_ITEM_SIZE = 0.45f;
	/** 回答问问时返回的图片边长 */
	private static final int ASK_IMAGE_SIZE = 480;

	@ViewInject(R.id.matrix_canvas)
	private FrameLayout canvasView;

	@ViewInject(R.id.matrix_canvas_hint)
	private TextView canvasHint;

	@ViewInject(R.id.matrix_right_save_button)
	private TextView publishButton;

	@ViewInject(R.id.matrix_save_draft)
	private TextView draftButton;

	@ViewInject(R.id.matrix_mine_button)
	private TextView mineButton;

	private BaseApplication myApplication;
	private LoadingProcessDialog loading;
	/**
	 * Canvas side in pixels, equal to the screen width; item x and y are fractions of it.
	 */
	private int canvasSize;
	private boolean askMode = false;

	/** 画布上的单品，顺序即叠放顺序（后面的在上） */
	private ArrayList<PublishPairs.Items> items = new ArrayList<PublishPairs.Items>();
	private ArrayList<ImageView> itemViews = new ArrayList<ImageView>();
	/**
	 * Index of the highlighted item, or -1. After select it is always the last index, because
	 * select moves the item to the top.
	 */
	private int selected = -1;

	// 触摸状态
	private float lastX;
	private float lastY;
	private float lastSpan;
	private float lastAngle;
	/**
	 * Set when a second finger lands, and cleared only on the next ACTION_DOWN. Lifting one of two
	 * fingers therefore does not resume dragging.
	 */
	private boolean multiTouch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matrix_creation);
		ViewUtils.inject(this);
		myApplication = (BaseApplication) getApplication();
		loading = new LoadingProcessDialog(this);

		// 方形画布，边长等于屏幕宽
		canvasSize = DeviceInfoUtil.getDensityWidthPixels(this);
		canvasView.getLayoutParams().width = canvasSize;
		canvasView.getLayoutParams().height = canvasSize;
		canvasView.setOnTouchListener(canvasTouchListener);

		askMode = DAPEI_TYPE_ASK.equals(getIntent().getStringExtra("dapei_type"));
		if (askMode) {
			publishButton.setText(R.string.done);
			draftButton.setVisibility(View.GONE);
			mineButton.setVisibility(View.GONE);
		}
		addItemFromIntent(getIntent());
		refreshHint();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// MatrixPairItemActivity 选中单品后带 CLEAR_TOP 回到这里
		setIntent(intent);
		addItemFromIntent(intent);
		refreshHint();
	}

	/** 把 Intent 里带来的一件单品放到画布中央 */
	private void addItemFromIntent(Intent intent) {
		String img = intent.getStringExtra("PICTHING");
		if (StringUtils.isEmpty(img)) {
			return;
		}
		PublishPairs.Items item = new PublishPairs.Items();
		item.setImg(img);
		item.setThing_id(intent.getStringExtra("PICTHINGID"));
		item.setObject_id(intent.getStringExtra("PICOBJECTID"));
		item.setW(intent.getStringExtra("PICTHINGIDW"));
		item.setH(intent.getStringExtra("PICTHINGIDH"));
		// 每加一件略微错开，免得完全重叠
		float offset = 0.04f * (items.size() % 5);
		item.setX(0.5f + offset);
		item.setY(0.5f + offset);
		item.setAngle(0);
		item.setScale(fitScale(item));
		addItem(item, null);
		select(items.size() - 1);
	}

	/** 让单品长边约占画布宽的 NEW_ITEM_SIZE */
	private float fitScale(PublishPairs.Items item) {
		float w = parseSize(item.getW());
		float h = parseSize(item.getH());
		// Example: an 800x600 image gives 0.45 * 640 / 800 = 0.36, so its long side spans 288 of
		// the 640 reference pixels.
		return NEW_ITEM_SIZE * BASE_CANVAS_WIDTH / Math.max(w, h);
	}

	private float parseSize(String s) {
		try {
			// A null, unparsable, zero or negative size falls back to 320.
			float v = Float.parseFloat(s);
			if (v > 0) {
				return v;
			}
		} catch (Exception e) {
			// 没有宽高时按方形 320 像素先摆，图片到了再改
		}
		return 320f;
	}

	/** 加一件单品；bitmap 为 null 时从 img 下载 */
	private void addItem(final PublishPairs.Items item, Bitmap bitmap) {
		final ImageView view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// The item is appended to both lists and to the canvas at the same time, so it is drawn on
		// top and the indices stay aligned.
		items.add(item);
		itemViews.add(view);
		canvasView.addView(view);
		layoutItem(item, view);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			imageLoader.loadImage(item.getImg(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
					// If the item was deleted or the canvas cleared before the download finished,
					// its view is no longer in itemViews and the image is dropped.
					if (loadedImage == null || itemViews.indexOf(view) < 0) {
						return;
					}
					view.setImageBitmap(loadedImage);
					// 没带宽高的单品（如问问里的图片）按下载到的图片补上
					if (StringUtils.isEmpty(item.getW()) || StringUtils.isEmpty(item.getH())) {
						item.setW(String.valueOf(loadedImage.getWidth()));
						item.setH(String.valueOf(loadedImage.getHeight()));
						// This replaces any scale set earlier, including one restored from a saved
						// set, because the earlier value was based on the 320 fallback size.
						item.setScale(fitScale(item));
						layoutItem(item, view);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
					showShortToast(R.string.image_load_failed);
				}
			});
		}
	}

	/** 按单品的 w、h、x、y、scale、angle 摆放它的视图 */
	private void layoutItem(PublishPairs.Items item, ImageView view) {
		// The view is laid out at the item's native size times canvasSize/640, and scale is then
		// applied as a view transform. Example: on a 1080-pixel screen the ratio is 1.6875, so a
		// 400-wide image is 675 pixels wide before scaling.
		float ratio = canvasSize / BASE_CANVAS_WIDTH;
		int width = Math.max(1, (int) (parseSize(item.getW()) * ratio));
		int height = Math.max(1, (int) (parseSize(item.getH()) * ratio));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		view.setLayoutParams(lp);
		view.setPivotX(width / 2f);
		view.setPivotY(height / 2f);
		// Translation puts the view's centre at (x, y) on the canvas. Because the pivot is that
		// centre, scaling and rotation leave it in place.
		view.setTranslationX(item.getX() * canvasSize - width / 2f);
		view.setTranslationY(item.getY() * canvasSize - height / 2f);
		view.setScaleX(item.getScale());
		view.setScaleY(item.getScale());
		view.setRotation(item.getAngle());
	}

	private void clearCanvas() {
		// Views, both lists and the selection are cleared together, so no index can point at a
		// removed item.
		canvasView.removeAllViews();
		items.clear();
		itemViews.clear();
		selected = -1;
	}

	private void refreshHint() {
		canvasHint.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 选中一件单品并放到最上层 */
	private void select(int index) {
		// The old selection is unhighlighted only if its index is still in range.
		if (selected >= 0 && selected < itemViews.size()) {
			itemViews.get(selected).setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		selected = -1;
		if (index < 0 || index >= items.size()) {
			return;
		}
		// Moving the item to the end of both lists and calling bringToFront keeps list order equal
		// to drawing order. An index of -1, as from a miss in hitTest, just clears the selection.
		PublishPairs.Items item = items.remove(index);
		ImageView view = itemViews.remove(index);
		items.add(item);
		itemViews.add(view);
		view.bringToFront();
		selected = items.size() - 1;
		view.setBackgroundColor(getResources().getColor(R.color.selected_item));
	}

	/** 找到触点下最上层的单品 */
	private int hitTest(float x, float y) {
		// Walks from the topmost view down. Each touch point is mapped through the inverse of the
		// view's transform, offset by its left and top, into the view's own unscaled, unrotated
		// box. Rotated and scaled items are therefore hit on their drawn outline.
		for (int i = itemViews.size() - 1; i >= 0; i--) {
			View v = itemViews.get(i);
			Matrix inverse = new Matrix();
			if (!v.getMatrix().invert(inverse)) {
				continue;
			}
			float[] p = { x - v.getLeft(), y - v.getTop() };
			inverse.mapPoints(p);
			if (p[0] >= 0 && p[1] >= 0 && p[0] <= v.getWidth() && p[1] <= v.getHeight()) {
				return i;
			}
		}
		return -1;
	}

	private final View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch on empty canvas deselects, so the MOVE events that follow change
				// nothing.
				select(hitTest(event.getX(), event.getY()));
				lastX = event.getX();
				lastY = event.getY();
				multiTouch = false;
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Span and angle use only pointers 0 and 1; any further fingers are ignored.
				if (event.getPointerCount() >= 2) {
					multiTouch = true;
					lastSpan = span(event);
					lastAngle = angle(event);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (selected < 0) {
					return true;
				}
				PublishPairs.Items item = items.get(selected);
				if (multiTouch && event.getPointerCount() >= 2) {
					float nowSpan = span(event);
					float nowAngle = angle(event);
					// Scale follows the ratio of finger distances, clamped to 0.05–20. Example:
					// fingers moving from 200 to 300 pixels apart turn a scale of 0.5 into 0.75.
					// The change in angle is added, and the remainder keeps the angle within ±360.
					if (lastSpan > 0) {
						float scale = item.getScale() * nowSpan / lastSpan;
						item.setScale(Math.max(0.05f, Math.min(20f, scale)));
					}
					item.setAngle((item.getAngle() + nowAngle - lastAngle) % 360);
					lastSpan = nowSpan;
					lastAngle = nowAngle;
				} else if (!multiTouch) {
					// Drag deltas are divided by canvasSize to stay in canvas fractions; x and y
					// are not clamped to the canvas.
					item.setX(item.getX() + (event.getX() - lastX) / canvasSize);
					item.setY(item.getY() + (event.getY() - lastY) / canvasSize);
					lastX = event.getX();
					lastY = event.getY();
				}
				layoutItem(item, itemViews.get(selected));
				return true;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 两指松开一指后不接着拖，免得跳动
				return true;
			default:
				return true;
			}
		}
	};

	private float span(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private float angle(MotionEvent event) {
		// Angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}

	/** 画布上的单品，按叠放顺序 */
	private PublishPairs buildPairs() {
		PublishPairs pps = new PublishPairs();
		// The array follows list order, which is stacking order, so the saved set keeps its
		// bottom-to-top layering.
		pps.setItems(items.toArray(new PublishPairs.Items[items.size()]));
		return pps;
	}

	private boolean checkLogin() {
		if (myApplication.myDaldaVo.isAccessTokenExist()) {
			return true;
		}
		showShortToast("尚未登录");
		startActivity(new Intent(this, LoginActivity.class));
		return false;
	}

	@OnClick(R.id.sjb_left_corner)
	public void backClick(View v) {
		finish();
	}

	/** 找单品：类型列表，选中的单品经 MatrixPairItemActivity 回到本页 */
	@OnClick(R.id.matrix_add_item)
	public void addItemClick(View v) {
		startActivity(new Intent(this, MatrixSearchActivity.class));
	}

	/** 打开私橱（模板、草稿、已搭配），选中的一套替换当前画布 */
	@OnClick(R.id.matrix_mine_button)
	public void mineClick(View v) {
		if (checkLogin()) {
			// The chosen set replaces the canvas in onActivityResult, under MINE_REQUEST_CODE.
			startActivityForResult(new Intent(this, MatrixMineActivity.class), MINE_REQUEST_CODE);
		}
	}

	@OnClick(R.id.matrix_crop_item)
	public void cropClick(View v) {
		if (selected < 0) {
			showShortToast(R.string.select_item_first);
			return;
		}
		if (!checkLogin()) {
			return;
		}
		PublishPairs.Items item = items.get(selected);
		Intent intent = new Intent(this, CropActivity.class);
		// The crop result is applied to whichever item is selected when it returns.
		intent.putExtra(CropActivity.EXTRA_CROPPER_SET_URL, item.getImg());
		intent.putExtra(CropActivity.EXTRA_CROPPER_SET, item.getThing_id());
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	@OnClick(R.id.matrix_delete_item)
	public void deleteClick(View v) {
		if (selected < 0) {
			showShortToast(R.string.select_item_first);
			return;
		}
		// Removes the view from itemViews and the canvas, then removes the same index from items,
		// keeping both lists aligned.
		canvasView.removeView(itemViews.remove(selected));
		items.remove(selected);
		selected = -1;
		refreshHint();
	}

	@OnClick(R.id.matrix_save_draft)
	public void draftClick(View v) {
		if (items.isEmpty()) {
			showShortToast(R.string.canvas_empty);
			return;
		}
		if (!checkLogin()) {
			return;
		}
		loading.show();
		try {
			// The dialog is dismissed in DraftTask.onPostExecute, whether the save succeeds or
			// fails.
			AsyncTaskExecutor.executeConcurrently(new DraftTask(), buildPairs());
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/** 发布：交给 PublishActivity 填标题和标签；回答问问时直接把画布图片交回 */
	@OnClick(R.id.matrix_right_save_button)
	public void publishClick(View v) {
		if (items.isEmpty()) {
			showShortToast(R.string.canvas_empty);
			return;
		}
		// Ask mode skips the login check and PublishActivity.
		if (askMode) {
			returnCanvasImage();
			return;
		}
		if (!checkLogin()) {
			return;
		}
		Intent intent = new Intent(this, PublishActivity.class);
		intent.putExtra(PublishActivity.EXTRA_MATRIX_SET, buildPairs());
		startActivityForResult(intent, PUBLISH_REQUEST_CODE);
	}

	private void returnCanvasImage() {
		try {
			// Deselecting first removes the highlight background, so it does not appear in the
			// image.
			select(-1);
			Bitmap bitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(getResources().getColor(R.color.white));
			// The canvas is drawn at full size over white, scaled to 480x480, then copied to
			// RGB_565, which drops alpha.
			canvasView.draw(canvas);
			Bitmap small = Bitmap.createScaledBitmap(bitmap, ASK_IMAGE_SIZE, ASK_IMAGE_SIZE, true)
					.copy(Bitmap.Config.RGB_565, false);
			Intent inner = new Intent();
			inner.putExtra("data", small);
			Intent result = new Intent();
			result.putExtra("intent", inner);
			setResult(RESULT_ASK_DAPEI, result);
			finish();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For every request code, a cancelled result or missing data is ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == MINE_REQUEST_CODE) {
				ArrayList<ItemsGetFromDapei> list = (ArrayList<ItemsGetFromDapei>) data
						.getSerializableExtra("GetDapeiItems");
				if (list == null || list.isEmpty()) {
					showShortToast(R.string.set_empty);
					return;
				}
				clearCanvas();
				for (ItemsGetFromDapei g : list) {
					PublishPairs.Items item = new PublishPairs.Items();
					item.setThing_id(g.getThing_id());
					item.setObject_id(g.getObject_id());
					item.setImg(g.getImg());
					item.setW(g.getW());
					item.setH(g.getH());
					item.setX(g.getX());
					item.setY(g.getY());
					// A saved scale of zero or less is replaced by the fit scale.
					item.setScale(g.getScale() > 0 ? g.getScale() : fitScale(item));
					item.setAngle(g.getAngle());
					addItem(item, null);
				}
				refreshHint();
			} else if (requestCode == CROP_REQUEST_CODE && selected >= 0) {
				byte[] bytes = data.getByteArrayExtra(CropActivity.RESULT_CROPPER_IMAGE);
				if (bytes == null || bytes.length == 0) {
					showShortToast(R.string.crop_failed);
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap == null) {
					showShortToast(R.string.crop_failed);
					return;
				}
				PublishPairs.Items item = items.get(selected);
				ArrayList<PublishPairs.Items.Mask_spec> mask = data
						.getParcelableArrayListExtra(CropActivity.RESULT_CROPPER_IMAGE_PARAM);
				PublishPairs.Items.Template_spec template = data
						.getParcelableExtra(CropActivity.RESULT_CROPPER_IMAGE_TEMPLATE);
				item.setMask_spec(mask);
				item.setTemplate_spec(template);
				// 裁剪后的图片换了宽高，保持它在画布上的宽度不变
				float shownWidth = parseSize(item.getW()) * item.getScale();
				item.setW(String.valueOf(bitmap.getWidth()));
				item.setH(String.valueOf(bitmap.getHeight()));
				item.setScale(shownWidth / bitmap.getWidth());
				ImageView view = itemViews.get(selected);
				view.setImageBitmap(bitmap);
				layoutItem(item, view);
			} else if (requestCode == PUBLISH_REQUEST_CODE) {
				showShortToast(R.string.publish_ok);
				// The publish result is passed on unchanged to this screen's caller.
				setResult(RESULT_OK, data);
				finish();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/** 存草稿：set.draft.json，答复 status.ok 为 1 即成功 */
	private class DraftTask extends AsyncTask<PublishPairs, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(PublishPairs... params) {
			try {
				String result = NetworkService.postDraftData(params[0],
						myApplication.myDaldaVo.getAccessToken());
				// Any network or JSON error, or a status.ok value other than 1, counts as failure.
				return new JSONObject(result).getJSONObject("status").getInt("ok") == 1;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (loading != null) {
				loading.dismiss();
			}
			showShortToast(ok ? R.string.draft_saved : R.string.draft_failed);
		}
	}
}
