/*
 * Lets the user outline part of a downloaded picture as a polygon, a rectangle or a draggable,
 * pinch-scalable template overlay, and returns the server-processed image to the calling screen.
 * onCreate reads the image key and id from the intent, starts background loads of the picture and
 * of the template thumbnails, and wires the mode radio buttons and the polygon editing buttons.
 * The code expects the picture at index 0 of frame and the current overlay at index 1, and every
 * mode switch removes index 1 and adds the new overlay. When the picture loads, AddCropperTask
 * sets the displayed picture bounds (left, top, realWidth, realHeight), which the save listener
 * later uses to turn overlay positions into picture-relative values. Saving sends those values
 * through NetworkService in a background task whose completion puts the result in the intent and
 * finishes.
 */
package com.daldavo.client.android.studio;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog2;
import com.daldavo.client.android.entity.PublishPairs;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.multitouch.ScaleGestureDetector;
import com.daldavo.client.android.multitouch.TouchView;
import com.daldavo.client.android.multitouch.Vector2D;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.MobclickAgentUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置裁剪界面
 */
@SuppressLint({ "NewApi", "UseValueOf" })
public class CropActivity extends BaseActivity implements View.OnTouchListener {

	public static final String EXTRA_CROPPER_SET_URL = "CROPPER_URL";// 从上一个界面传过来的

	// Result keys: both save paths put the returned image bytes under RESULT_CROPPER_IMAGE. The
	// polygon and rectangle path adds the point list under RESULT_CROPPER_IMAGE_PARAM, and the
	// template path adds a Template_spec under RESULT_CROPPER_IMAGE_TEMPLATE.
	public static final String RESULT_CROPPER_IMAGE = "RESULT_CROPPERIMAGE";// 裁剪图片后返回的参数
	public static final String RESULT_CROPPER_IMAGE_PARAM = "RESULT_CROPPERIMAGE_PARAM";//裁剪图片的坐标参数
	public static final String RESULT_CROPPER_IMAGE_TEMPLATE = "RESULT_CROPPER_IMAGE_TEMPLATE";//选择的模板参数
	// Key for the image id that both NetworkService calls receive as cropperId.
	public static final String EXTRA_CROPPER_SET = "CROPPER";
	static final String PHOTO_TAP_TOAST_STRING = "X: %.2f  Y:%.2f ";
	static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";
	private LoadingProcessDialog2	loading;				// 加载动画
	private BaseApplication myApplication;// 获得全局的accessToken
	private String token;// 用户的token号
	private int width;// 屏幕宽度
	private float density;// 屏幕密度
	private LinearLayout.LayoutParams lParams;
	private int screenHeight;// 屏幕高度
	private int statusBarHeight;// 状态栏高度
	private int bottomBarHeight;// 底栏高度
	private int titleBarHeight;// 标题栏高度
	// onCreate recomputes this as the screen height minus the status bar, a 44dp title bar and a
	// 100dp bottom bar. It is the height of the drawing area, not of the picture.
	private int height;// 图片描绘高度

	private FrameLayout parent;
	private FrameLayout frame;//图片模板的父控件
	private RelativeLayout outer;
	private RelativeLayout baseRelativeLayout;
	private ImageView mImageView;
	private String cropperurl;
	private String cropperId;
	// Stays null until a template thumbnail is tapped, and the template save path refuses to run
	// while it is null.
	private String templateSelectId = null;

	// The save listener fills this with one normalized point per polygon or rectangle corner, and
	// it is sent as-is to the server and back to the caller. Nothing here clears it between saves.
	private ArrayList<PublishPairs.Items.Mask_spec> listCropperParam = new ArrayList<PublishPairs.Items.Mask_spec>();// 裁剪图片参数

	// Template ids in the order the server listed them, so ids.get(i) belongs to the i-th
	// thumbnail in templateLayout.
	ArrayList<String> ids = new ArrayList<String>();
	
	// Template overlay, created once and reused, so its bitmap and its drag and scale transform
	// survive switching to another mode and back.
	private TouchView templateView;
	
	// On-screen size of the picture after it is fitted into the drawing area. Both values stay 0
	// until AddCropperTask has loaded the picture.
	float realWidth;
	float realHeight;

	private RadioGroup radioGroup;
	private RadioButton radioBtn1;
	private RadioButton radioBtn2;
	private RadioButton radioBtn3;
	private ImageButton done;
	private ImageButton previous;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private ImageButton upBtn;
	private ImageButton downBtn;
	private RelativeLayout polygonLayout;
	private RelativeLayout rectangleLayout;
	private HorizontalScrollView templateScroll;
	private LinearLayout templateLayout;

	// Current mode: 1 is polygon, 2 is rectangle and 3 is template. It starts at 3 because
	// onCreate puts templateView into the frame first.
	private int checkedNo = 3;

	private CustomPolygon customPolygon;
	private ArrayList<Point> pointArray;
	private CustomRectangle customRectangle;
	// Edges of the displayed picture in frame coordinates. They start as a 10dp inset of the
	// drawing area and are narrowed on one axis once the picture's aspect ratio is known.
	private float left;
	private float top;
	private float right;
	private float bottom;
	private float margin;
	/** 点击后退按钮，返回上一个Activity **/
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/** 点击保存按钮，提交裁剪或模板参数 **/
	final View.OnClickListener SAVE_CLICK_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			try {
				
				// Template mode sends the overlay's placement, while the other two modes send
				// corner points.
				if (checkedNo == 3) {
					if (cropperId != null
							&& templateSelectId != null) {
						float[] vals = new float[9];
						// Child 1 is the overlay and child 0 is the picture. getMatrix includes
						// the translation set while dragging.
						Matrix m = frame.getChildAt(1).getMatrix();
						m.getValues(vals);
						// Source pixels per on-screen pixel: a 2000-pixel-wide bitmap shown 1000
						// pixels wide gives 2.
						float baseScale = ((BitmapDrawable)((ImageView)frame.getChildAt(0)).getDrawable()).getBitmap().getWidth()/realWidth;
						// The formula treats the overlay as centered over the displayed picture,
						// so its left edge starts (realWidth - overlayWidth)/2 in, the matrix
						// translation is added on top, and the sum is scaled to source pixels.
						// With realWidth 1000, overlay width 400, translation 50 and baseScale 2,
						// x = (300 + 50) * 2 = 700.
						float x = ((realWidth - frame.getChildAt(1).getWidth())/2+vals[Matrix.MTRANS_X])*baseScale;
						float y = ((realHeight - frame.getChildAt(1).getHeight())/2+vals[Matrix.MTRANS_Y])*baseScale;
						// Only scaleX is read because both move methods set X and Y scale to the
						// same value.
						float scale = frame.getChildAt(1).getScaleX()*baseScale;
						loading.show();
						try {
							AsyncTaskExecutor.executeConcurrently(
									new TemplateContentTask(
											String.valueOf(System
													.currentTimeMillis()),
											scale, x, y), "");
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						showShortToast("请先选择模板");
					}
				} else {
					if (checkedNo == 1) {
						pointArray = customPolygon.getPointArray();
					} else if (checkedNo == 2) {
						pointArray = customRectangle.getPointArray();
					}
					// A shape needs at least three corners. With fewer, a toast is shown and
					// nothing is sent.
					if (pointArray.size() >= 3) {
						for (int i = 0; i < pointArray.size(); i++) {
							PublishPairs.Items.Mask_spec cropperParam = new PublishPairs.Items.Mask_spec();
							// Each point becomes a fraction of the displayed picture: with left 30
							// and realWidth 1020, x 540 gives (540 - 30) / 1020 = 0.5.
							float x = (pointArray.get(i).x - left)/ realWidth;
							float y = (pointArray.get(i).y - top)/ realHeight;
							// Points outside the picture are clamped to the nearest edge, so a
							// point at x 10 with left 30 becomes 0.
							if(x < 0){
								x = 0;
							}else if(x > 1){
								x = 1;
							}
							if(y < 0){
								y = 0;
							}else if(y > 1){
								y = 1;
							}
							cropperParam.setX(x);
							cropperParam.setY(y);
							listCropperParam.add(cropperParam);
						}
						loading.show();
						// loading stays visible until ContentTask.onPostExecute dismisses it and
						// finishes the activity.
						AsyncTaskExecutor.executeConcurrently(
								new ContentTask(String.valueOf(System
										.currentTimeMillis())), "");
					} else {
						showShortToast("请先完成剪裁");
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	};

	// Builds the screen, reads the intent, starts the picture and template downloads and wires
	// every listener. The body runs inside one try, so an exception part-way through leaves the
	// listeners after that point unset.
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A first measurement, used only to size the parent FrameLayout so that it fills the
		// screen below the status bar.
		width = DeviceInfoUtil.getDensityWidthPixels(this);
		screenHeight = DeviceInfoUtil.getDensityHeightPixels(this);
		statusBarHeight = DeviceInfoUtil.getStatusHeight(this);
		height = screenHeight - statusBarHeight;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				height);

		outer = new RelativeLayout(this);
		outer.setBackgroundColor(getResources().getColor(R.color.white));

		// the layout on which you are working

		parent = new FrameLayout(this);
		parent.setBackgroundColor(getResources().getColor(R.color.transparent));
		// parent receives the drag and pinch handling in onTouch below.
		parent.setOnTouchListener(this);
		// Layout params related to frame
		parent.setLayoutParams(lp);
		// Adding parent view (Framelayout) to outer view(RelativeLayout)
		outer.addView(parent);

		// your regular layout
		baseRelativeLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.matrix_creation10, null);
		outer.addView(baseRelativeLayout);

		setContentView(outer);
		
		// This second call replaces outer as the content view, so all findViewById lookups below
		// resolve against this layout.
		setContentView(R.layout.matrix_creation10);

		width = DeviceInfoUtil.getDensityWidthPixels(this);
		density = DeviceInfoUtil.getInfoDensity(this);
		screenHeight = DeviceInfoUtil.getDensityHeightPixels(this);
		statusBarHeight = DeviceInfoUtil.getStatusHeight(this);
		// With density 3, the 44dp title bar is 132 pixels and the 100dp bottom bar is 300. On a
		// 1920-pixel screen with a 72-pixel status bar, the drawing height is 1920 - 72 - 132 -
		// 300 = 1416.
		titleBarHeight = DisplayUtil.dip2px(44, density);
		bottomBarHeight = DisplayUtil.dip2px(100, density);
		height = screenHeight - statusBarHeight - titleBarHeight
				- bottomBarHeight;
		lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The default bounds leave a 10dp margin on each side of the drawing area until the
		// picture's real size is known.
		margin = DisplayUtil.dip2px(10, density);
		left = margin;
		right = width - margin;
		top = margin;
		bottom = height - margin;

		mImageView = (ImageView) findViewById(R.id.iv_photo);
		frame = (FrameLayout) findViewById(R.id.matrix_creation10_frame);
		templateView = new TouchView(this);
		// 设置返回按钮
		try {

			final View mNavBackBtn = findViewById(R.id.sjb_left_corner);
			if (mNavBackBtn != null)
				mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
			myApplication = (BaseApplication) getApplication();
			// Read once here. ContentTask sends this token and separately checks that the
			// application still holds one.
			token = myApplication.myDaldaVo.getAccessToken();
			loading = new LoadingProcessDialog2(this);

			try {

				cropperurl = getIntent().getStringExtra(
						EXTRA_CROPPER_SET_URL);// 从另外的界面传过来的Key,
				cropperId = getIntent().getStringExtra(EXTRA_CROPPER_SET);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// 异步加载图片
			loading.show();

			// The loading dialog shown just before is dismissed by AddCropperTask.onPostExecute,
			// whether or not the picture loaded.
			try {
				AsyncTaskExecutor.executeConcurrently(new AddCropperTask(
						String.valueOf(System.currentTimeMillis()), cropperurl), "");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			findViewById(R.id.matrix_right_save_button).setOnClickListener(SAVE_CLICK_LISTENER);
			templateView.setClickable(true);
			templateView.setOnTouchListener(new MultiTouchListener());
			// Added after the picture view so it becomes child 1, the slot that every mode switch
			// and the save listener use.
			frame.addView(templateView);
			radioGroup = (RadioGroup)findViewById(R.id.matrix_creation10_radiogroup);
			radioBtn1 = (RadioButton)findViewById(R.id.matrix_creation10_radiobtn1);
			radioBtn2 = (RadioButton)findViewById(R.id.matrix_creation10_radiobtn2);
			radioBtn3 = (RadioButton)findViewById(R.id.matrix_creation10_radiobtn3);
			done = (ImageButton)findViewById(R.id.matrix_creation10_done);
			previous = (ImageButton)findViewById(R.id.matrix_creation10_previous);
			leftBtn = (ImageButton)findViewById(R.id.matrix_creation10_left);
			rightBtn = (ImageButton)findViewById(R.id.matrix_creation10_right);
			upBtn = (ImageButton)findViewById(R.id.matrix_creation10_up);
			downBtn = (ImageButton)findViewById(R.id.matrix_creation10_down);
			polygonLayout = (RelativeLayout)findViewById(R.id.matrix_creation10_bottom_bar_polygon);
			rectangleLayout = (RelativeLayout)findViewById(R.id.matrix_creation10_bottom_bar_rectangle);
			templateScroll = (HorizontalScrollView)findViewById(R.id.matrix_creation10_bottom_bar_template);
			templateLayout = (LinearLayout)findViewById(R.id.matrix_creation10_bottom_bar_template_ll);
			try {
				// Runs concurrently with the picture download and fills templateLayout and ids
				// when it completes.
				AsyncTaskExecutor.executeConcurrently(new TemplateTask(
						String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Each branch logs the chosen mode, sets checkedNo, swaps the overlay at frame index 1
			// and shows only that mode's bottom bar.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
				{
					if(checkedId == radioBtn1.getId())
					{
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "polygon");
							MobclickAgentUtils.onEvent(CropActivity.this, "clip_mode", map);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						checkedNo = 1;
						frame.removeViewAt(1);
						// A new polygon is built on every switch, so points drawn earlier are
						// discarded.
						customPolygon = new CustomPolygon(CropActivity.this,width,height);	
						frame.addView(customPolygon,lParams);
						polygonLayout.setVisibility(View.VISIBLE);
						rectangleLayout.setVisibility(View.GONE);
						templateScroll.setVisibility(View.GONE);
					}
					else if(checkedId == radioBtn2.getId())
					{
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "rectangle");
							MobclickAgentUtils.onEvent(CropActivity.this, "clip_mode", map);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						checkedNo = 2;
						frame.removeViewAt(1);
						// The rectangle starts at the picture bounds current at switch time.
						// Before the picture loads, these are the margin defaults.
						customRectangle = new CustomRectangle(CropActivity.this,width,height,(int)left,(int)right,(int)top,(int)bottom);
						frame.addView(customRectangle,lParams);
						polygonLayout.setVisibility(View.GONE);
						rectangleLayout.setVisibility(View.VISIBLE);
						templateScroll.setVisibility(View.GONE);
					}
					else if(checkedId == radioBtn3.getId())
					{
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "template");
							MobclickAgentUtils.onEvent(CropActivity.this, "clip_mode", map);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						checkedNo = 3;
						frame.removeViewAt(1);
						// The same templateView is put back, keeping its chosen template and
						// transform.
						frame.addView(templateView);
						polygonLayout.setVisibility(View.GONE);
						rectangleLayout.setVisibility(View.GONE);
						templateScroll.setVisibility(View.VISIBLE);
						
					}
				}
			});
			// done and previous only act on the polygon. In the other modes a click does nothing.
			done.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkedNo==1){
						customPolygon.setDone(true);
					}
				}
			});
			previous.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(checkedNo==1){
						customPolygon.recall();
					}
				}
			});
			// Only ACTION_MOVE calls moveTheCurrentPoint, once per move event while the finger
			// stays on the button, so a tap without movement does nothing. Returning false lets
			// the button keep its own touch handling. The four arrow buttons pass 1 to 4.
			leftBtn.setOnTouchListener(new View.OnTouchListener() {
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						if(checkedNo==1){
							customPolygon.moveTheCurrentPoint(1);
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
			rightBtn.setOnTouchListener(new View.OnTouchListener() {
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						if(checkedNo==1){
							customPolygon.moveTheCurrentPoint(2);
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
			upBtn.setOnTouchListener(new View.OnTouchListener() {
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						if(checkedNo==1){
							customPolygon.moveTheCurrentPoint(3);
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
			downBtn.setOnTouchListener(new View.OnTouchListener() {
				
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						if(checkedNo==1){
							customPolygon.moveTheCurrentPoint(4);
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
		}catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public ImageButton getDoneBtn(){
		return done;
	}

	// Appends one empty 80dp square thumbnail with 1-pixel margins. TemplateTask sets its bitmap
	// afterwards by index.
	private void addTemplate(){
		ImageView iv = new ImageView(this);
		int side = DisplayUtil.dip2px(80, density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side,side);
		lp.setMargins(1, 1, 1, 1);
		iv.setLayoutParams(lp);
		templateLayout.addView(iv);
	}
	

	/**
	 * 异步任务，执行裁剪图片算法
	 */
	private class ContentTask extends AsyncTask<String, Integer, byte[]> {
		private String name;

		public ContentTask(String name) {
			super();
			this.name = name;
		}

		/**
		 * Requests the cropped image for the collected points. bytes stays null if a precondition
		 * fails or the request throws.
		 */
		@Override
		protected byte[] doInBackground(String... params) {

			byte[] bytes = null;
			try {
				if (listCropperParam != null
						&& myApplication.myDaldaVo.isAccessTokenExist()
						&& cropperId != null) {
					bytes = NetworkService.getCropperImage(CropActivity.this,
							listCropperParam, cropperId,
							token);
				} else {
					showShortToast("请裁剪图片");
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return bytes;// 所以上面是异步加载数据，真正的数据在这里
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// A null result is still returned with RESULT_OK, so the caller then receives the
			// points without image bytes.
			try {
				Intent intent = new Intent();
				intent.putExtra(RESULT_CROPPER_IMAGE, result);// 返回已经剪切好了的图片
				intent.putParcelableArrayListExtra(RESULT_CROPPER_IMAGE_PARAM, listCropperParam);// 返回裁剪图片的参数
				setResult(RESULT_OK, intent);
				if (loading != null) {
					loading.dismiss();
				}
				finish();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}// 结束AsyncTask类

	// Downloads the picture named by the intent key and fits it into the drawing area.
	private class AddCropperTask extends AsyncTask<String, Integer, Drawable> {
		private String cropperurl;
		private String name;

		public AddCropperTask(String name, String cropperurl) {
			super();
			this.cropperurl = cropperurl;
			this.name = name;
		}

		@Override
		protected Drawable doInBackground(String... params) {

			Drawable drawable = null;
			// BitmapTools.StringConcatenation turns the key into a download URL. A null from it
			// skips the download and leaves the drawable null.
			if (BitmapTools.StringConcatenation(cropperurl) != null) {
				String drwurl = BitmapTools.StringConcatenation(cropperurl);
				drawable = BitmapTools
						.loadImageFromUrl(drwurl);
			}
			return drawable;// 所以上面是异步加载数据，真正的数据在这里
		}

		@Override
		protected void onPostExecute(Drawable drw) {
			if (drw != null) {
				mImageView.setImageDrawable(drw);
				Bitmap bmp = ((BitmapDrawable) drw).getBitmap();
				// Compares aspect ratios to decide which axis fills the area. With a 1080 by 1416
				// area and 30-pixel margins, the area ratio is 1020 / 1356, about 0.75, so a 2000
				// by 1000 bitmap (ratio 2) fills the width.
				if(bmp.getWidth()/((float)bmp.getHeight()) > (width-2*margin)/(height-2*margin)){
					realWidth = width - 2*margin;
					// Continuing the example, realWidth is 1020 and realHeight is 1000 * 1020 /
					// 2000 = 510.
					realHeight = bmp.getHeight()*(width - 2*margin)/bmp.getWidth();
					// Centers the picture vertically: top = 708 - 255 = 453 and bottom = 963,
					// while left and right keep their margin values.
					top = height/2-realHeight/2;
					bottom = height/2+realHeight/2;
				}else{
					// Taller pictures fill the height instead and are centered horizontally,
					// leaving top and bottom at their margin values.
					realWidth = bmp.getWidth()*(height - 2*margin)/bmp.getHeight();
					realHeight = height - 2*margin;
					left = width/2-realWidth/2;
					right = width/2+realWidth/2;
				}
			}
			if (loading != null) {
				loading.dismiss();
			}
		}
	}// 结束AsyncTask类
	
	
	// Intercepts Back so the user confirms leaving. Other keys go to the default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The positive button's listener does nothing. The negative one finishes the activity
			// without setting a result.
			CustomThemeDialog dialog = new CustomThemeDialog.Builder(
			this)
			.setMessage("您还未完成剪裁，确定退出吗？")
			.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// 由对话框决定是否退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Downloads the template list and each template bitmap in the background. Any exception,
	// including one from a single bad image, makes the task return null.
	private class TemplateTask extends AsyncTask<String, Integer,ArrayList<Bitmap>> {
		private String name;

		public TemplateTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected ArrayList<Bitmap> doInBackground(String... params) {

			try {
				
				String url = "http://www.template-server.example:8080/cgi/cut_templates.json";
				String result = HttpJSONParse.connectionForResult(url);
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<Bitmap> list = new ArrayList<Bitmap>();
				// Expects a JSON object with a "templates" array whose entries carry "img_url" and
				// "id".
				JSONArray templates = new JSONObject(result).getJSONArray("templates");
				for(int i = 0;i < templates.length();i++){
					urls.add(templates.getJSONObject(i).getString("img_url"));
					// ids is an activity field appended here from the background thread, in the
					// same order as list.
					ids.add(templates.getJSONObject(i).getString("id"));
					String drwurl = BitmapTools.StringConcatenation(urls.get(i));
					Drawable drw = BitmapTools
							.loadImageFromUrl(drwurl);
					Bitmap bmp = ((BitmapDrawable)drw).getBitmap();	
					bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
					list.add(bmp);
				}
				return list;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return null;// 所以上面是异步加载数据，真正的数据在这里
		}

		@Override
		protected void onPostExecute(ArrayList<Bitmap> bmps) {
			try {
				// First adds one empty thumbnail per bitmap, then fills them by index, which
				// assumes templateLayout held no other children.
				for(int i = 0;i < bmps.size();i++){
					addTemplate();
				}
				// Each thumbnail gets a listener carrying its bitmap and its index, and the index
				// links it to ids.
				for(int i = 0;i < bmps.size();i++){
					((ImageView)templateLayout.getChildAt(i)).setImageBitmap(bmps.get(i));
					templateLayout.getChildAt(i).setOnClickListener(new TemplateListener(bmps.get(i),i));
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}// 结束AsyncTask类
	
	// Handles a tap on a thumbnail by recording the template id and showing the template bitmap in
	// the overlay.
	class TemplateListener implements View.OnClickListener {
		
		Bitmap bmp;
		int select;

		public TemplateListener(Bitmap bmp,int select) {
			this.bmp = bmp;
			this.select = select;
		}

		@Override
		public void onClick(View v) {
			templateSelectId = ids.get(select);
			// The overlay is sized to the bitmap's pixel size and centered in frame. The save
			// listener's x and y formula relies on this centering.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());				
			lp.gravity = Gravity.CENTER;
			((TouchView)frame.getChildAt(1)).setImageBitmap(bmp);
			frame.getChildAt(1).setLayoutParams(lp);	
		}
	}
	
	// Requests the template-processed image for the chosen template, scale and offset, then
	// returns it together with a Template_spec describing them.
	private class TemplateContentTask extends AsyncTask<String, Integer, byte[]> {
		float scale;
		float y;
		float x;
		private String name;

		public TemplateContentTask(String name,float scale,float x,float y) {
			super();
			this.name = name;
			this.scale = scale;
			this.y = y;
			this.x = x;
		}

		@Override
		protected byte[] doInBackground(String... params) {

			byte[] bytes = null;
			try {
				// A zero scale skips the request. bytes then stays null, but onPostExecute still
				// returns RESULT_OK.
				if (cropperId != null
						&& templateSelectId != null
						&& scale != 0) {
					bytes = NetworkService.getTemplateImage(cropperId,
							templateSelectId,scale,x,y);
				} else {
					showShortToast("请选择模板");
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return bytes;// 所以上面是异步加载数据，真正的数据在这里
		}

		@Override
		protected void onPostExecute(byte[] result) {
			try {
				Intent intent = new Intent();
				intent.putExtra(RESULT_CROPPER_IMAGE, result);// 返回已经模板处理好了的图片
				PublishPairs.Items.Template_spec template_spec = new PublishPairs.Items.Template_spec();
				template_spec.setTemplate_id(templateSelectId);
				template_spec.setScale(scale);
				template_spec.setX(x);
				template_spec.setY(y);
				intent.putExtra(RESULT_CROPPER_IMAGE_TEMPLATE, template_spec);
				setResult(RESULT_OK, intent);
				if (loading != null) {
					loading.dismiss();
				}
				finish();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}// 结束AsyncTask类
	
	
	// Touch handler for parent, active only in template mode. It feeds the activity-level scale
	// detector with templateView and drags templateView by the first pointer's movement.
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(radioGroup.getCheckedRadioButtonId() == radioBtn3.getId()){
			if (templateView != null) {				
				// The detector runs first, so isInProgress below reflects the current event.
				mScaleGestureDetector.onTouchEvent(templateView,event);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
			
					case MotionEvent.ACTION_DOWN:{
						
						Log.d("测试", "这是down");
						
						// Save the coordinates of the first touch point
						firstX = event.getX();
						firstY = event.getY();
		
		
						currX = event.getX();
						currY = event.getY();
						// Saved so that the move branch can check the first pointer is still at
						// index 0.
						mActivePointerId = event.getPointerId(0);
						break;
					}
					case MotionEvent.ACTION_UP:{
						
						Log.d("测试", "这是up");
						
						// Save the coordinates of the last touch point
						lastX = event.getX();
						lastY = event.getY();
						
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						
						
						Log.d("测试", "这是move");
						
						
						// Each move computes its delta from the previous event's position, so the
						// drag is incremental: a move from 100 to 112 shifts the overlay 12 pixels
						// right.
						mPrevX = currX;
						mPrevY = currY;
		
						currX = event.getX();
						currY = event.getY();
		
						int pointerIndex = event.findPointerIndex(mActivePointerId);
						// Dragging is skipped while a pinch is in progress, so scaling does not
						// also shift the overlay.
						if(pointerIndex == 0 && !mScaleGestureDetector.isInProgress()) {
							adjustTranslation(templateView, currX - mPrevX, currY - mPrevY);
						}
						break;
					}
				}
			}	
		}	
		// Returning false leaves the event unconsumed.
		return false;
	}

	// Adds the delta straight to the translation, without mapping it through the view's matrix,
	// then redraws outer.
	private void adjustTranslation(View view, float deltaX, float deltaY) {
		float[] deltaVector = {deltaX, deltaY};
		view.setTranslationX(view.getTranslationX() + deltaVector[0]);
		view.setTranslationY(view.getTranslationY() + deltaVector[1]);
		outer.invalidate();
	}
	
	// Scale listener for the activity-level detector. It derives scale, rotation and focus
	// movement from successive detector readings and applies them through move.
	private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private float nowPivotX;
		private float nowPivotY;
		private float prePivotX;
		private float prePivotY;
		private float nowScale;
		private float preScale;
		
		private boolean isRotateEnabled = true;
		private boolean isTranslateEnabled = true;
		private boolean isScaleEnabled = true;
		private float minimumScale = 0.05f; // 缩放最小限制
		private float maximumScale = 1000.0f;

		private Vector2D mPrevSpanVector = new Vector2D();
		private Vector2D mNowSpanVector = new Vector2D();

		@Override
		public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
			nowPivotX = detector.getFocusX();
			nowPivotY = detector.getFocusY();
			mNowSpanVector.set(detector.getCurrentSpanVector());
			// Seeding nowScale with the previous span makes the first onScale ratio relative to
			// the span before the gesture began.
			nowScale = detector.getPreviousSpan();
			return true;
		}
		
		@Override
		public boolean onScale(View view, ScaleGestureDetector detector) {
		    	
			preScale = nowScale;
			nowScale = detector.getCurrentSpan();
			mPrevSpanVector.set(mNowSpanVector);
			mNowSpanVector.set(detector.getCurrentSpanVector());
			prePivotX = nowPivotX;
			nowPivotX = detector.getFocusX();
			prePivotY = nowPivotY;
			nowPivotY = detector.getFocusY();
			TransformInfo info = new TransformInfo();
			// The scale change is the ratio of consecutive spans: spans of 200 then 220 give 1.1.
			info.deltaScale = isScaleEnabled ? (nowScale/preScale) : 1.0f;
			// Rotation is the angle between the previous and current span vectors, as computed by
			// Vector2D.getAngle.
			info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, mNowSpanVector) : 0.0f;
			info.deltaX = isTranslateEnabled ? nowPivotX - prePivotX: 0.0f;
			info.deltaY = isTranslateEnabled ? nowPivotY - prePivotY: 0.0f;
			info.pivotX = nowPivotX;
			info.pivotY = nowPivotY;
			info.minimumScale = minimumScale;
			info.maximumScale = maximumScale;
			move(view, info);
			return false;
		}

		private void move(View view, TransformInfo info) {
			
			computeRenderOffset(view, info.pivotX, info.pivotY);
			adjustTranslation(view, info.deltaX, info.deltaY);

			// 计算要缩放的
			float scale = view.getScaleX() * info.deltaScale;
			// Clamped to the range 0.05 to 1000: a view at 0.06 shrunk by 0.5 ends at 0.05, not
			// 0.03.
			scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
			// 设置缩放（view）     图片宽度
			view.setScaleX(scale);		
			// 设置缩放（view）     图片高度
			view.setScaleY(scale);

			float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
			view.setRotation(rotation);
			
			
			float[] vals = new float[9];
  		    Matrix m = view.getMatrix();
  		    m.getValues(vals);
		    outer.invalidate();
		    
		}

		private float adjustAngle(float degrees) {
			return degrees;
		}
		//有关缩放的数据计算
		private void computeRenderOffset(View view, float pivotX, float pivotY) {
			// Returns early when the pivot already matches the focus point.
			if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
				return;
			}

			float[] prevPoint = { 0.0f, 0.0f };
			view.getMatrix().mapPoints(prevPoint);

			float[] currPoint = { 0.0f, 0.0f };
			view.getMatrix().mapPoints(currPoint);

			float offsetX = currPoint[0] - prevPoint[0];
			float offsetY = currPoint[1] - prevPoint[1];
			
			view.setTranslationX(view.getTranslationX() - offsetX);
			view.setTranslationY(view.getTranslationY() - offsetY);
			
			
			outer.invalidate();
		}

		private class TransformInfo {
			public float deltaX;
			public float deltaY;
			public float deltaScale;
			public float deltaAngle;
			public float pivotX;
			public float pivotY;
			public float minimumScale;
			public float maximumScale;
		}
		
	}
	
	// State for onTouch: the pointer id seen on ACTION_DOWN and the current and previous positions
	// used for incremental drag deltas. firstX/Y and lastX/Y record the down and up positions.
	private int mActivePointerId = -1;//多点触控判断
	private float firstX = 0,firstY = 0;//第一点的X、Y坐标
	private float lastX = 0,lastY = 0;//最后一点的X、Y坐标
	private float currX,currY;
	private float mPrevX;
	private float mPrevY;
	
	// Used only by the activity's onTouch. MultiTouchListener has its own detector and listener.
	private ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
	
	private float MathAdjustAngle(float degrees) {
		return degrees;
	}
	
	// Touch listener on templateView itself. It handles single-finger drag through its own
	// adjustTranslation and pinch scaling through its own detector, with rotation off by default.
	@SuppressLint("ClickableViewAccessibility")
	class MultiTouchListener implements View.OnTouchListener {
	
		private static final int INVALID_POINTER_ID = -1;
		/**
		 * Shadows the activity field of the same name and tracks the dragging pointer for
		 * templateView only.
		 */
		private int mActivePointerId = INVALID_POINTER_ID;//多点触控判断
	
		public boolean isRotateEnabled = false;
		public boolean isTranslateEnabled = true;
		public boolean isScaleEnabled = true;
		public float minimumScale = 0.05f; // 缩放最小限制
		public float maximumScale = 1000.0f;
	
		private float mPrevX;
		private float mPrevY;
		private float totalTranslateX = 0f;
		private float totalTranslateY = 0f;
		
		@SuppressLint("ClickableViewAccessibility")
		public MultiTouchListener(){
				
		}
		
		private ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
	
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean isHadled = true;
			
			// The detector sees every event first, even while translation is disabled.
			mScaleGestureDetector.onTouchEvent(view, event);
			
			if (!isTranslateEnabled) {
			    	return isHadled;
			    }
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
	
				case MotionEvent.ACTION_DOWN:{
					
					// Save the coordinates of the touch point
					mPrevX = event.getX();
					mPrevY = event.getY();
					totalTranslateX = 0;
					totalTranslateY = 0;
					mActivePointerId = event.getPointerId(0);
					break;
				}	
				case MotionEvent.ACTION_UP:
					mActivePointerId = INVALID_POINTER_ID;
					break;
				// The lifting pointer's index is packed into the action bits, and masking and
				// shifting extracts it.
				case MotionEvent.ACTION_POINTER_UP:{
					
					int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pointerId = event.getPointerId(pointerIndex);
					if(pointerId == mActivePointerId) {
						// If the dragging finger lifts, the other of the first two pointers takes
						// over and mPrevX/Y are reset to its position, so the next move does not
						// jump. With two fingers down and index 0 lifting, index 1 becomes active.
						int newPointerIndex = pointerIndex ==0 ? 1 : 0;
						mPrevX = event.getX(newPointerIndex);
						mPrevY = event.getY(newPointerIndex);
						mActivePointerId = event.getPointerId(newPointerIndex);
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					mActivePointerId = INVALID_POINTER_ID;
					break;
				case MotionEvent.ACTION_MOVE: {
					
					// 单指拖动，缩放过程中不移动图片
					int pointerIndex = event.findPointerIndex(mActivePointerId);
					// -1 means the active pointer is not in this event, for example after
					// ACTION_UP or ACTION_CANCEL reset the id.
					if(pointerIndex != -1) {
						
						float currX = event.getX(pointerIndex);
						float currY = event.getY(pointerIndex);
						if(!mScaleGestureDetector.isInProgress()) {
							totalTranslateX = totalTranslateX + currX - mPrevX;
							totalTranslateY = totalTranslateY + currY - mPrevY;
							// mPrevX/Y are not updated here. Event coordinates are local to the
							// view, so once the view is moved by the delta, the finger sits at
							// mPrevX/Y again in local space.
							adjustTranslation(view, currX - mPrevX, currY - mPrevY);
						}						
					}
					break;
					
				}
				
			}
			return false;
		}
		
		/**
		 * Applies one pinch step: it re-anchors the pivot, translates by the focus movement, then
		 * sets scale and rotation. Scale is clamped to the same 0.05 to 1000 range as in the
		 * activity-level listener.
		 */
		private void move(View view, TransformInfo info) {
			
			computeRenderOffset(view, info.pivotX, info.pivotY);
			adjustTranslation(view, info.deltaX, info.deltaY);
	
			// 计算要缩放的
			float scale = view.getScaleX() * info.deltaScale;
			scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
			// 设置缩放（view）     图片宽度
			view.setScaleX(scale);		
			// 设置缩放（view）     图片高度
			view.setScaleY(scale);
	
			float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
			view.setRotation(rotation);
			
			float[] vals = new float[9];
       		Matrix m = view.getMatrix();
       		m.getValues(vals);
       		frame.invalidate();
       		
		}
		
		private float adjustAngle(float degrees) {
			return degrees;
		}
		
		private void adjustTranslation(View view, float deltaX, float deltaY) {
			float[] deltaVector = {deltaX, deltaY};
			// The delta is in the view's own coordinates, so it is mapped through the view's
			// matrix into parent coordinates: at scale 2, a 10-pixel finger movement becomes a
			// 20-pixel translation.
			view.getMatrix().mapVectors(deltaVector);
			view.setTranslationX(view.getTranslationX() + deltaVector[0]);
			view.setTranslationY(view.getTranslationY() + deltaVector[1]);
			frame.invalidate();
		}
		
		 //Matrix move,compute picture offset value
		private void computeRenderOffset(View view, float pivotX, float pivotY) {
			//view.getPivotX()转为View 相对于本身的中轴坐标。
			if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
				return;
			}
			
			// Changing the pivot changes where the view's content lands. The local origin is
			// therefore mapped before and after the change, and the difference is taken back out
			// of the translation. If the origin moves from (100,100) to (80,90), the translation
			// grows by (20,10).
			float[] prevPoint = { 0.0f, 0.0f };
			view.getMatrix().mapPoints(prevPoint);
	
			view.setPivotX(pivotX);
			view.setPivotY(pivotY);
	
			float[] currPoint = { 0.0f, 0.0f };
			view.getMatrix().mapPoints(currPoint);
	
			float offsetX = currPoint[0] - prevPoint[0];
			float offsetY = currPoint[1] - prevPoint[1];
			
			view.setTranslationX(view.getTranslationX() - offsetX);
			view.setTranslationY(view.getTranslationY() - offsetY);
			frame.invalidate();
		}
	
		private class TransformInfo {
			public float deltaX;
			public float deltaY;
			public float deltaScale;
			public float deltaAngle;
			public float pivotX;
			public float pivotY;
			public float minimumScale;
			public float maximumScale;
		}
		
		/**
		 * Keeps the focus point and span vector from the start of the pinch. Every onScale
		 * measures focus movement and rotation against those starting values.
		 */
		private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
			private float mPivotX;
			private float mPivotY;
			private Vector2D mPrevSpanVector = new Vector2D();
			
			@Override
			public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
				
				Log.d("测试", "图片触摸监听！！");
		
				mPivotX = detector.getFocusX();								//触点x
				mPivotY = detector.getFocusY();								//触点y
				mPrevSpanVector.set(detector.getCurrentSpanVector());
				return true;
			}
			
			@Override
			public boolean onScale(View view, ScaleGestureDetector detector) {
				
				TransformInfo info = new TransformInfo();
				// The scale step comes straight from the detector's scale factor unless scaling is
				// disabled.
				info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
				info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;//检测此detector当前跨越之间的向量
	
				// Focus movement is measured from where the pinch began, not from the previous
				// event.
				info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
				info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
	
				// The pivot stays at the focus where the pinch began, so after the first onScale
				// of a pinch, computeRenderOffset returns early.
				info.pivotX = mPivotX;
				info.pivotY = mPivotY;
				info.minimumScale = minimumScale;
				info.maximumScale = maximumScale;
				move(view, info);
				
				return false;
			}
	
		}
		
	}	
	
}
