/*
 * Lets the user pick a photo from the gallery or take one with the camera, sends it to
 * CropUserImageActivity, and then shows the cropped file on a GLSurfaceView whose GLLayer renderer
 * applies one of eleven selectable shaders and adjustable colour parameters. Control runs through
 * onActivityResult: the getImage_tag extra chooses the source, each PHOTO or CAMERA result starts
 * the crop, and only a successful CROP result builds the editing layout with initView and
 * initListener, so the view fields stay null until then. In tag mode, a tap on rela_touchView
 * places a placeholder marker and opens a brand or price popup. The chooser's GETTAG result
 * becomes a draggable BurningView label at the tapped point. Pressing next runs ContentTesk, which
 * flags the renderer to save and then, depending on getImage_From, returns the labels as JSON
 * strings, opens PubImageSendActivity, or just finishes.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.AddImageAnimationDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.SendInfo;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.WidgetController;
import com.daldavo.client.android.widget.BurningView;
import com.daldavo.client.android.widget.GLLayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 选取或拍摄照片，裁剪后进行OPENGL滤镜处理，并可添加品牌或价格标签<br>
 */
public class PubImageGetImageActivity extends BaseActivity implements OnClickListener {
	private Context mContext;
	/**
	 * Request codes for startActivityForResult; PHOTO and CAMERA also double as the catchImageTag
	 * values that choose the image source.
	 */
	private static final int PHOTO = 1;
	private static final int CAMERA = 2;
	private static final int CROP = 3;
	private static final int GETTAG = 5;
	// 标签图标的宽高(dp)
	private static final int DEF_TAG_WH = 40;
	private int Sheight;
	/**
	 * The launching intent; when getImage_From is 100 it is also used as the result intent
	 * carrying tagList.
	 */
	Intent mIntent;
	private int Swidth;
	private TextView lv_text,  tag_text, buttom_text;;
	private LinearLayout mLinearLayout;
	private LoadingProcessDialog loading;
	/**
	 * Source image location, reassigned at each stage; initView decodes it, so by then it must
	 * point at the cropped file.
	 */
	Uri uri = null;
	private int catchImageTag = -1;// 0为关闭，1为从相册选取，2为拍照
	private GLSurfaceView mGLSurfaceView;
	private GLLayer mGlLayer = null;
	/**
	 * Thumbnails for the filter strip, parallel to textArr: index i in both arrays is the value
	 * written to GLLayer.shader_selection when that entry is tapped, so both must keep the same
	 * order and the 11 entries the loop in initView expects.
	 */
	private int[] imageArr = { R.drawable.make_lvjing,//原
			R.drawable.make_lvjing3, R.drawable.make_lvjing5, R.drawable.make_lvjing7,
			R.drawable.make_lvjing10, R.drawable.make_lvjing4, R.drawable.make_lvjing2,
			R.drawable.make_lvjing1, R.drawable.make_lvjing8, R.drawable.make_lvjing9,
			R.drawable.make_lvjing6 };

	private String[] textArr = { "原图", "玫瑰", "牡丹", "百合", "水仙", "蓝色妖姬",
			"雏菊", "薰衣草", "樱花", "古典", "郁金香" };
	private View back_view, dismiss_view, change_div, change_add, change_type1, change_type1_filter,change_type2,change_type2_filter,change_type3,change_type3_filter,change_type4,change_type4_filter,change_type5,change_type5_filter,change_type6,change_type6_filter,change_type7,change_type7_filter;
	private TextView change_text;
	private View next_view;
	private EditText change_size;
	private HorizontalScrollView scrollview;
	private RelativeLayout rela_touchView, rela_touchView1;
	private View tag_pop, cancle_brand, cancle_price;
	/**
	 * Filter captions in strip order, so textlis.get(i) is the caption of shader i; used to
	 * recolour the current selection.
	 */
	private ArrayList<TextView> textlis = new ArrayList<TextView>();
	private int intent_tag = 0;// 100为返回标签结果，200为直接进入发布，10111为裁剪后直接返回
	/**
	 * Placeholder marker shown while the brand/price popup is open, null when none is pending; its
	 * posi is its child index in rela_touchView, used to remove it.
	 */
	private BurningView addView;
	/**
	 * Raw screen coordinates of the latest touch on a label, used by childListener to measure each
	 * move's delta.
	 */
	private float currentY;
	private float currentX;
	/**
	 * Tap point recorded by parentListener, so the label created from the GETTAG result lands
	 * where the user tapped.
	 */
	private int tag_x, tag_y;
	/**
	 * True while the popup's slide animation runs; parentListener ignores taps during that time.
	 */
	private boolean anim_run = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIntent = getIntent();
		Swidth = DeviceInfoUtil.getDensityWidth(mContext);
		Sheight = DeviceInfoUtil.getDensityHeight(mContext);
		loading = new LoadingProcessDialog(mContext);
		// Both extras default to 0: getImage_tag 0 makes catchImage finish at once, and
		// getImage_From 0 matches neither 100 nor 200, so saving then just finishes without a
		// result.
		catchImageTag = mIntent.getIntExtra("getImage_tag", 0);
		intent_tag = mIntent.getIntExtra("getImage_From", 0);
		// No layout is set here; the editing screen is built only after a successful crop result.
		catchImage();
	}

	/**
	 * Starts the picker chosen by catchImageTag; its result comes back in onActivityResult under
	 * the same request code. back_view calls this again to choose a new image.
	 */
	private void catchImage() {
		switch (catchImageTag) {
		case 0:
			finish();//不想改了 就关掉
			break;
		case PHOTO:
			Intent picture = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, PHOTO);
			break;
		case CAMERA:
			// The camera writes the photo to faceImage.jpg at the external storage root;
			// onActivityResult reads that same fixed path back in both the CAMERA and CROP cases.
			Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
			// 拍照后照片的保存路径
			camera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), "/faceImage.jpg")));
			startActivityForResult(camera, CAMERA);
			break;
			
		default:

			break;
		}
	}

	
	/**
	 * Runs after each successful crop: binds the views, builds a new GLLayer from the image at
	 * uri, and defers building the filter strip until mLinearLayout has a height.
	 */
	private void initView() {
		lv_text = (TextView) findViewById(R.id.lv_text);
		
		tag_text = (TextView) findViewById(R.id.tag_text);
		
		buttom_text = (TextView) findViewById(R.id.buttom_text);

		mLinearLayout = (LinearLayout) findViewById(R.id.linear2);
		mGLSurfaceView = (GLSurfaceView) findViewById(R.id.squareLayout1);
		back_view = findViewById(R.id.back_view);
		dismiss_view = findViewById(R.id.dismiss_view);
		change_div = findViewById(R.id.change_div);
		change_add = findViewById(R.id.change_add);
		change_type1 = findViewById(R.id.change_type1);
		change_type2 = findViewById(R.id.change_type2);
		change_type3 = findViewById(R.id.change_type3);
		change_type4 = findViewById(R.id.change_type4);
		change_type5 = findViewById(R.id.change_type5);
		change_type6 = findViewById(R.id.change_type6);
		change_type7 = findViewById(R.id.change_type7);
		change_div.setOnClickListener(this);
		change_add.setOnClickListener(this);
		change_type1.setOnClickListener(this);
		change_type2.setOnClickListener(this);
		change_type3.setOnClickListener(this);
		change_type4.setOnClickListener(this);
		change_type5.setOnClickListener(this);
		change_type6.setOnClickListener(this);
		change_type7.setOnClickListener(this);
		change_type1_filter = findViewById(R.id.change_type1_filter);
		change_type2_filter = findViewById(R.id.change_type2_filter);
		change_type3_filter = findViewById(R.id.change_type3_filter);
		change_type4_filter = findViewById(R.id.change_type4_filter);
		change_type5_filter = findViewById(R.id.change_type5_filter);
		change_type6_filter = findViewById(R.id.change_type6_filter);
		change_type7_filter = findViewById(R.id.change_type7_filter);
		change_type1_filter.setOnClickListener(this);
		change_type2_filter.setOnClickListener(this);
		change_type3_filter.setOnClickListener(this);
		change_type4_filter.setOnClickListener(this);
		change_type5_filter.setOnClickListener(this);
		change_type6_filter.setOnClickListener(this);
		change_type7_filter.setOnClickListener(this);
		change_size = (EditText) findViewById(R.id.change_size);
		change_text = (TextView) findViewById(R.id.change_text);
		next_view = findViewById(R.id.next_view);

		scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
		rela_touchView = (RelativeLayout) findViewById(R.id.rela_touchView);
		rela_touchView1 = (RelativeLayout) findViewById(R.id.rela_touchView1);
		tag_pop = findViewById(R.id.tag_pop);
		cancle_brand = findViewById(R.id.cancle_brand);
		cancle_price = findViewById(R.id.cancle_price);
		// Create an OpenGL ES context
		mGLSurfaceView.setEGLContextClientVersion(2);
		// Create the GLES renderer
		mGlLayer = new GLLayer(this, decodeUriAsBitmap(), Swidth);
		// Set the renderer
		mGLSurfaceView.setRenderer(mGlLayer);
		// shader_selection is a static field on GLLayer, so it is reset to 0 (the original image)
		// or a selection from an earlier editor would carry over.
		GLLayer.shader_selection=0;
		ViewTreeObserver vto2 = mLinearLayout.getViewTreeObserver();
		mLinearLayout.setPadding(0, 0, 20, 0);
		// The strip is sized from mLinearLayout's height, which is only known after layout; the
		// listener removes itself first so the strip is built once.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				mLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
				// Each item is height/2 - 20 px wide and full height, preceded by a 20 px spacer;
				// a 300 px tall strip gives 130 px items with 130x130 thumbnails.
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						mLinearLayout.getHeight() / 2 - 20, mLinearLayout.getHeight());
				LinearLayout.LayoutParams lParams_view = new LinearLayout.LayoutParams(
						20, mLinearLayout.getHeight());
				for (int i = 0; i < 11; i++) {
					LinearLayout layout = new LinearLayout(mContext);
					layout.setGravity(Gravity.CENTER);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setLayoutParams(lParams);

					ImageView image = new ImageView(mContext);
					image.setLayoutParams(new RelativeLayout.LayoutParams(
							mLinearLayout.getHeight() / 2 - 20, mLinearLayout.getHeight() / 2 - 20));
					image.setImageResource(imageArr[i]);
					layout.addView(image);
					TextView tView = new TextView(mContext);
					tView.setText(textArr[i]);
					// Text size scales with screen width in integer math: Swidth 1080 gives 12,
					// Swidth 720 gives 8.
					tView.setTextSize(Swidth * 12 / 1080);
					tView.setTextColor(Color.WHITE);
					textlis.add(tView);
					tView.setGravity(Gravity.CENTER);
					// Copied into a final local so each click listener keeps its own index.
					final int ca = i;
					layout.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							// Choosing an entry switches the renderer's shader; dismiss_view is
							// shown only for index 1 and hidden for every other entry.
							GLLayer.shader_selection = ca;
							dismiss_view.setVisibility(View.GONE);
							if (ca == 1) {
								dismiss_view.setVisibility(View.VISIBLE);
							}
							try {
								// All captions go back to white before the chosen one turns
								// yellow, so only one stays highlighted.
								for (int j = 0; j < textlis.size(); j++) {
									textlis.get(j).setTextColor(Color.WHITE);
								}
								textlis.get(ca).setTextColor(0xFFFFEB3B);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					tView.setBackgroundColor(0xFF434343);
					layout.addView(tView);
					View view = new View(mContext);
					view.setLayoutParams(lParams_view);
					// The spacer is added before its item, so children alternate spacer, item for
					// all eleven entries.
					mLinearLayout.addView(view);
					mLinearLayout.addView(layout);
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// mGLSurfaceView is null until the first successful crop, so the surface is paused only
		// once it exists.
		try {
			if (mGLSurfaceView != null)
				mGLSurfaceView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same guard as onPause; before the crop result there is no surface to resume.
		try {
			if (mGLSurfaceView != null)
				mGLSurfaceView.onResume();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slides the popup in; it is also made visible right away so the animation can be seen, and
	 * anim_run blocks parentListener taps until the animation ends.
	 */
	private void showTag() {
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_top);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				anim_run = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				anim_run = false;
				tag_pop.setVisibility(View.VISIBLE);
			}
		});
		tag_pop.startAnimation(animation);
		tag_pop.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the popup out and hides it when the animation ends, but removes any pending
	 * placeholder immediately by its recorded child index.
	 */
	private void dismissTag() {
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_top);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					anim_run = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					anim_run = false;
					tag_pop.setVisibility(View.GONE);
				}
			});
			tag_pop.startAnimation(animation);
			if (addView != null) {
				rela_touchView.removeViewAt(addView.posi);
				addView = null;
			}
	}
	/**
	 * Wires the mode switches, navigation and tag controls; called once per crop result, after
	 * initView has bound the views.
	 */
	private void initListener() {
		rela_touchView1.setFocusable(true);
		rela_touchView1.setClickable(true);
		// Returns true, so this overlay consumes every touch it receives; it is visible only in
		// filter mode.
		rela_touchView1.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Filter mode: shows the strip and overlay, resumes GL rendering, and drops any pending
		// placeholder and popup without animation.
		lv_text.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				scrollview.setVisibility(View.VISIBLE);
				buttom_text.setVisibility(View.GONE);
				lv_text.setTextColor(0xFFFFEB3B);
				tag_text.setTextColor(0xFFA0A0A0);
				rela_touchView1.setVisibility(View.VISIBLE);
				mGLSurfaceView.onResume();
				
				if (tag_pop.getVisibility() == View.VISIBLE) {
					if (addView != null) {
						rela_touchView.removeViewAt(addView.posi);
						addView = null;
					}
					tag_pop.setVisibility(View.GONE);
				}
			
			}
		});
		// Tag mode: hides the strip and the touch-consuming overlay and pauses GL rendering, so
		// taps reach rela_touchView and create labels.
		tag_text.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				scrollview.setVisibility(View.GONE);
				buttom_text.setVisibility(View.VISIBLE);
				rela_touchView1.setVisibility(View.GONE);
				lv_text.setTextColor(0xFFA0A0A0);
				tag_text.setTextColor(0xFFFFEB3B);
				mGLSurfaceView.onPause();
			}
		});
		// Reopens the original source picker; a new crop result inflates the layout again and
		// rebuilds the whole editor.
		back_view.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				catchImage();
			}
		});
		next_view.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 完成：保存图片，带着标签返回或进入发布页
				AsyncTaskExecutor.executeConcurrently(new ContentTesk(System.currentTimeMillis() + ""), "");
			}
		});
		rela_touchView.setOnTouchListener(parentListener);
		// Opens the price chooser, whose result arrives as GETTAG. The placeholder and popup are
		// cleared at once, because the real label is created from that result at tag_x, tag_y.
		cancle_price.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PubImageGetPriceActivity.class);
				startActivityForResult(intent, GETTAG);

				if (tag_pop.getVisibility() == View.VISIBLE) {
					if (addView != null) {
						rela_touchView.removeViewAt(addView.posi);
						addView = null;
					}
					tag_pop.setVisibility(View.GONE);
				}
			}
		});
		// Same flow as cancle_price, using the brand chooser.
		cancle_brand.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PubImageGetBrandActivity.class);
				startActivityForResult(intent, GETTAG);

				if (tag_pop.getVisibility() == View.VISIBLE) {
					if (addView != null) {
						rela_touchView.removeViewAt(addView.posi);
						addView = null;
					}
					tag_pop.setVisibility(View.GONE);
				}
			}
		});
	}

	
	/**
	 * Acts only on ACTION_UP over the label area. With the popup hidden, a tap creates a
	 * placeholder at the touch point and opens the popup; with it shown, a tap closes it and drops
	 * the placeholder. Taps during the slide animation are ignored.
	 */
	private OnTouchListener parentListener = new OnTouchListener() {
		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (!anim_run) {
					if (tag_pop.getVisibility() == View.GONE) {// 增加标签
						addView = new BurningView(mContext,true);
						addView.local_X = (int) event.getX();
						addView.local_Y = (int) event.getY();
						tag_x = addView.local_X;
						tag_y = addView.local_Y;
						showTag();
						// Added hidden because its size is unknown until layout; it is shown below
						// once measured and clamped.
						addView.setVisibility(View.GONE);
						// posi is the child index it is about to receive, so removeViewAt(posi)
						// can find it later.
						addView.posi = rela_touchView.getChildCount();
						rela_touchView.addView(addView);
						ViewTreeObserver vto2 = addView.getViewTreeObserver();
						vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

							public void onGlobalLayout() {
								addView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								// Measuring with UNSPECIFIED specs yields the marker's natural
								// size, independent of the parent's bounds.
								int w = View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED);
								int h = View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED);
								addView.measure(w, h);
								addView.view_width = addView.getMeasuredWidth();
								addView.view_height = addView.getMeasuredHeight();
								addView.toogle_width = DisplayUtil.dpToPx(DEF_TAG_WH);
								addView.getMeasuredWidth();
								int left = addView.local_X;
								int right = addView.view_width
										+ addView.local_X;
								int top = addView.local_Y;
								int bottom = addView.view_height
										+ addView.local_Y;
								// Keeps the marker inside a Swidth by Swidth square, since the
								// bottom edge is also tested against Swidth. With Swidth 1080,
								// width 300 and a tap at x 900, right would be 1200, so right
								// becomes 1080 and left becomes 780.
								if (left <= 0) {
									left = 0;
									right = addView.view_width;
								}
								if (top <= 0) {
									top = 0;
									bottom = addView.view_height;
								}
								if (right >= Swidth) {
									right = Swidth;
									left = Swidth - addView.view_width;
								}
								if (bottom >= Swidth) {
									bottom = Swidth;
									top = Swidth - addView.view_height;
								}
								WidgetController.setLayout(addView, left, top);
								addView.setVisibility(View.VISIBLE);
							}
						});
					} else {
						dismissTag();
					}
				}
				break;
			}
			// Returning true keeps the gesture for this listener, so the later ACTION_UP is
			// delivered here.
			return true;
		}
	};
	/**
	 * Drags a placed label, moving it by the raw-coordinate delta of each event and keeping it
	 * inside the square area.
	 */
	private OnTouchListener childListener = new OnTouchListener() {

		@SuppressLint("NewApi")
		public boolean onTouch(final View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 当手指按下的时候，找到坐标点
				currentX = event.getRawX();
				currentY = event.getRawY();
			// ACTION_DOWN falls through to here with a zero delta, which resets dx and dy on every
			// press; the click and long-click listeners treat dx == 0 and dy == 0 as a tap rather
			// than a drag.
			case MotionEvent.ACTION_MOVE:
				// 当拖动轨迹的时候记录轨迹dX和dY
				BurningView burning = (BurningView) view;
				int dX = (int) (event.getRawX() - currentX);
				int dY = (int) (event.getRawY() - currentY);
				burning.dx = dX;
				burning.dy = dY;
				// 设置view拖动后具体的坐标和边界范围
				int left = view.getLeft() + dX;
				int right = view.getRight() + dX;
				int top = view.getTop() + dY;
				int bottom = view.getBottom() + dY;
				// Same square clamp as placement: with Swidth 1080 and a 300 px wide label whose
				// right edge would reach 1100, left becomes 780.
				if (left <= 0) {
					left = 0;
					right = view.getWidth();
				}
				if (top <= 0) {
					top = 0;
					bottom = view.getHeight();
				}
				if (right >= Swidth) {
					right = Swidth;
					left = Swidth - view.getWidth();
				}
				if (bottom >= Swidth) {
					bottom = Swidth;
					top = Swidth - view.getHeight();
				}
				burning.local_X = left;
				burning.local_Y = top;
				WidgetController.setLayout(view, left, top);
				// The reference point moves to this event, so the next delta is measured from here
				// and not from the press.
				currentX = event.getRawX();
				currentY = event.getRawY();

				// center_X/center_Y mark the centre of the 40dp icon: at the left end when is_left
				// is "0", otherwise at the right end. If dpToPx(40) returns 120, a label at left
				// 100 with width 400 gets center_X 160 or 440.
				if (burning.is_left.equals("0")) {
					burning.center_X = DisplayUtil.dpToPx(DEF_TAG_WH)/2+left;
					burning.center_Y = DisplayUtil.dpToPx(DEF_TAG_WH)/2+top;
				} else {
					burning.center_X = burning.view_width+left-DisplayUtil.dpToPx(DEF_TAG_WH)/2;
					burning.center_Y = DisplayUtil.dpToPx(DEF_TAG_WH)/2+top;
				}
				break;
			}
			// Returning false lets the view's own touch handling run, which fires the click and
			// long-click listeners set in onActivityResult.
			return false;
		}

	};
	
	/**
	 * Drives the flow: source result, then crop, then editor; GETTAG results become new labels. A
	 * non-OK result from the picker, camera or crop finishes the activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO: // 选择图片的
			if (resultCode == RESULT_OK) {
				// The picked content URI is handed to the crop screen; after cropping, uri is
				// repointed to faceImage.jpg.
				uri = data.getData();
				Intent mIntent = new Intent(mContext, CropUserImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("mUri", uri);
				mIntent.putExtras(bundle);
				startActivityForResult(mIntent, CROP);
			} else {
				finish();
			}
			break;
		case CAMERA: // 拍照的
			if (resultCode == RESULT_OK) {
				String picturePath = Environment.getExternalStorageDirectory() + "/faceImage.jpg";
				File tempFile = new File(picturePath);
				uri = Uri.fromFile(tempFile);
				Intent mIntent = new Intent(mContext, CropUserImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("mUri", uri);
				mIntent.putExtras(bundle);
				startActivityForResult(mIntent, CROP);
			} else {
				finish();
			}
			break;
		case CROP:// 裁减图片的
			if (resultCode == RESULT_OK) {
				// Whatever the source, the editor reads the cropped image from faceImage.jpg at
				// the external storage root.
				String picturePath = Environment.getExternalStorageDirectory() + "/faceImage.jpg";
				File tempFile = new File(picturePath);
				uri = Uri.fromFile(tempFile);
				// For getImage_From 10111 the activity returns result code 10111 and finishes
				// without opening the editor.
				if (intent_tag == 10111) {
					setResult(10111);
					finish();
				} else {
					// The layout is inflated only here, so initView and initListener must run
					// after setContentView.
					setContentView(R.layout.pubimage_getimage);
					initView();
					initListener();
				}
			} else {
				finish();
			}
			break;
		case GETTAG: //获取品牌或者价格
			if (resultCode == RESULT_OK) {
				// type and result_string come from the brand or price chooser and become the
				// label's type and shown name, which ContentTesk later serialises.
				final String type = data.getStringExtra("type");
				final String result_string = data.getStringExtra("result_string");
				final BurningView view = new BurningView(mContext,false);
				view.type=type;
				view.name = result_string;
				view.setText(view.name);
				view.setOnTouchListener(childListener);
				view.setOnLongClickListener(new OnLongClickListener() {

					public boolean onLongClick(View v) {
						// A long press flips the label's side only if there was no drag since the
						// last press.
						if (view.dx == 0&&view.dy==0) {
							view.showOtherSide();
						}
						return true;
					}
				});
				view.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// A plain tap opens a confirm dialog: take1 just closes it, take2 deletes
						// the label.
						if (view.dx == 0&&view.dy==0) {
							final AddImageAnimationDialog dialog = new AddImageAnimationDialog(mContext, R.style.Dialog,
									R.style.Animationsharepop);
							dialog.showDialog(R.layout.getpic_delete_dialog, 0, 0, Gravity.CENTER);
							TextView take1 = (TextView) dialog.findViewById(R.id.take1);
							TextView take2 = (TextView) dialog.findViewById(R.id.take2);
							take1.setOnClickListener(new OnClickListener() {
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
							take2.setOnClickListener(new OnClickListener() {
								public void onClick(View arg0) {
									// After removal the later children shift down, so every posi
									// is rewritten to its new index; the cast assumes each child
									// of rela_touchView is a BurningView.
									rela_touchView.removeViewAt(view.posi);
									for (int i = 0; i < rela_touchView.getChildCount(); i++) {
										BurningView image = (BurningView) rela_touchView.getChildAt(i);
										image.posi = i;
									}
									dialog.dismiss();
								}
							});
						
						}		
					}
				});
				// The new label starts at the last tap point, then is measured, clamped and shown
				// once laid out, as the placeholder was.
				view.local_X = tag_x;
				view.local_Y = tag_y;
				view.setVisibility(View.GONE);
				view.posi = rela_touchView.getChildCount();
				rela_touchView.addView(view);
				ViewTreeObserver vto2 = view.getViewTreeObserver();
				vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
						view.measure(w, h);
						view.view_width = view.getMeasuredWidth();
						view.view_height = view.getMeasuredHeight();
						// A label as wide as half the screen or wider is forced to half the screen
						// width, and view_width then records that width. For example, with
						// Swidth 1080 the layout width and view_width both become 540.
						if (view.view_width >= Swidth / 2) {
							view.setLayoutParams(new RelativeLayout.LayoutParams(Swidth / 2,
									RelativeLayout.LayoutParams.WRAP_CONTENT));
							view.view_width = Swidth / 2;
						}
						view.toogle_width = DisplayUtil.dpToPx(DEF_TAG_WH);
						view.getMeasuredWidth();
						// 设置view具体的坐标和边界范围
						int left = view.local_X;
						int right = view.view_width + view.local_X;
						int top = view.local_Y;
						int bottom = view.view_height + view.local_Y;
						// Same square clamp as for the placeholder, now using the possibly capped
						// view_width.
						if (left <= 0) {
							left = 0;
							right = view.view_width;
						}
						if (top <= 0) {
							top = 0;
							bottom = view.view_height;
						}

						if (right >= Swidth) {
							right = Swidth;
							left = Swidth - view.view_width;
						}
						if (bottom >= Swidth) {
							bottom = Swidth;
							top = Swidth - view.view_height;
						}
						WidgetController.setLayout(view, left, top);
						// The centre is set with the left-end formula here; childListener
						// recomputes it on each drag according to is_left.
						view.center_X = DisplayUtil.dpToPx(DEF_TAG_WH)/2+left;
						view.center_Y = DisplayUtil.dpToPx(DEF_TAG_WH)/2+top;
						view.setVisibility(View.VISIBLE);
					}
				});
			}
			break;
		default:
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * Requires uri to be set. The result is always 1000x1000, whatever the source aspect ratio,
	 * and it is null if the stream cannot be opened or decoded.
	 */
	private Bitmap decodeUriAsBitmap() {
		Bitmap bitmap = null;
		InputStream input = null;
		try {
			input = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on both the success path and the FileNotFoundException path.
			BitmapTools.closeQuietly(input);
		}
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, 1000, 1000, false);// 固定压缩成1000*1000

	}

	/**
	 * Starts the system crop intent for a square image, Swidth pixels on each side, written back
	 * over uri; the result arrives under CROP.
	 */
	public void startPhotoZoom() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", Swidth);
		intent.putExtra("outputY", Swidth);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP);
	}

	/**
	 * Decodes uri in two passes: the first reads only the dimensions, and the second decodes with
	 * a sample size so that the longer side is reduced toward 1000 px.
	 */
	private Bitmap compressImageFromFile() {

		InputStream input = null;
		Bitmap bitmap = null;
		float hh = 1000f;
		float ww = 1000f;
		int be = 1;
		try {
			input = getContentResolver().openInputStream(uri);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(input, null, newOpts);
			input.close();
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			DLogUtil.syso(w + ":" + h);
			// Sample size is the longer side divided by 1000, truncated: 3000x2000 gives 3,
			// 1800x1200 gives 1. A square image matches neither branch and keeps 1.
			if (w > h && w > ww) {
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {
				be = (int) (newOpts.outHeight / hh);
			}
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;
			newOpts.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			// The first stream was consumed and closed by the bounds pass, so a fresh one is
			// opened for the real decode.
			input = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input, null, newOpts);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			BitmapTools.closeQuietly(input);
		}
		// Null if opening or decoding fails.
		return bitmap;
	}

	/**
	 * Scales a length from a 640 px wide design to this screen: with Swidth 1080, 100 becomes 168
	 * after integer division.
	 */
	private int scaleToScreen(int designPx) {
		return Swidth * designPx / 640;
	}

	/**
	 * Selects which renderer parameter the step buttons change, change_tag 1-7 for image values
	 * and 8-14 for filter values, and shows its current value; change_div and change_add apply the
	 * step.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_div:
			changediv();
			break;
		case R.id.change_add:
			changeadd();
			break;
		case R.id.change_type1:
			change_tag = 1;
			change_text.setText("image当前值:"+mGlLayer.getBright()+":亮度");
			break;
		case R.id.change_type2:
			change_tag = 2;
			change_text.setText("image当前值:"+mGlLayer.getContrast()+":对比度");
			break;
		case R.id.change_type3:
			change_tag = 3;
			change_text.setText("image当前值:"+mGlLayer.getSaturation()+":饱和度");
			break;
		case R.id.change_type4:
			change_tag = 4;
			change_text.setText("image当前值:"+mGlLayer.getFilter_r()+":r");
			break;
		case R.id.change_type5:
			change_tag = 5;
			change_text.setText("image当前值:"+mGlLayer.getFilter_g()+":g");
			break;
		case R.id.change_type6:
			change_tag = 6;
			change_text.setText("image当前值:"+mGlLayer.getFilter_b()+":b");
			break;
		case R.id.change_type7:
			change_tag = 7;
			change_text.setText("image当前值:"+mGlLayer.getFilter_al()+":al");
			break;
		case R.id.change_type1_filter:
			change_tag = 8;
			change_text.setText("filter当前值:"+mGlLayer.getBright_filter()+":亮度");
			break;
		case R.id.change_type2_filter:
			change_tag = 9;
			change_text.setText("filter当前值:"+mGlLayer.getContrast_filter()+":对比度");
			break;
		case R.id.change_type3_filter:
			change_tag = 10;
			change_text.setText("filter当前值:"+mGlLayer.getSaturation_filter()+":饱和度");
			break;
		case R.id.change_type4_filter:
			change_tag = 11;
			change_text.setText("filter当前值:"+mGlLayer.getFilter_r_filter()+":r");
			break;
		case R.id.change_type5_filter:
			change_tag = 12;
			change_text.setText("filter当前值:"+mGlLayer.getFilter_g_filter()+":g");
			break;
		case R.id.change_type6_filter:
			change_tag = 13;
			change_text.setText("filter当前值:"+mGlLayer.getFilter_b_filter()+":b");
			break;
		case R.id.change_type7_filter:
			change_tag = 14;
			change_text.setText("filter当前值:"+mGlLayer.getFilter_al()+":al");
			break;
		default:
			break;
		}
	}
	/**
	 * Last step parsed from change_size; change_tag 0 means nothing is selected, so both step
	 * buttons do nothing.
	 */
	private float change_data = 0f;
	private int change_tag = 0;
	/**
	 * Subtracts the number typed in change_size from the selected parameter and shows the new
	 * value; an empty field is ignored. Brightness 1.0 minus 0.25 gives 0.75.
	 */
	private void changediv() {
		if (!StringUtils.isEmpty(change_size.getText())) {
			change_data = Float.parseFloat(change_size.getText().toString());
			switch (change_tag) {
			case 1:
				mGlLayer.setBright(mGlLayer.getBright()-change_data);
				change_text.setText("image当前值:"+mGlLayer.getBright()+":亮度");
				break;
			case 2:
				mGlLayer.setContrast(mGlLayer.getContrast()-change_data);
				change_text.setText("image当前值:"+mGlLayer.getContrast()+":对比度");
				break;
			case 3:
				mGlLayer.setSaturation(mGlLayer.getSaturation()-change_data);
				change_text.setText("image当前值:"+mGlLayer.getSaturation()+":饱和度");
				break;
			case 4:
				mGlLayer.setFilter_r(mGlLayer.getFilter_r()-change_data);
				change_text.setText("image当前值:"+mGlLayer.getFilter_r()+":r");
				break;
			case 5:
				mGlLayer.setFilter_g(mGlLayer.getFilter_g()-change_data);
				change_text.setText("image当前值:"+mGlLayer.getFilter_g()+":g");
				break;
			case 6:
				mGlLayer.setFilter_b(mGlLayer.getFilter_b()-change_data);
				change_text.setText("image当前值:"+mGlLayer.getFilter_b()+":b");
				break;
			case 7:
				mGlLayer.setFilter_al(mGlLayer.getFilter_al()-change_data);
				change_text.setText("image当前值:"+mGlLayer.getFilter_al()+":al");
				break;
			case 8:
				mGlLayer.setBright_filter(mGlLayer.getBright_filter()-change_data);
				change_text.setText("filter当前值:"+mGlLayer.getBright_filter()+":亮度");
				break;
			case 9:
				mGlLayer.setContrast_filter(mGlLayer.getContrast_filter()-change_data);
				change_text.setText("filter当前值:"+mGlLayer.getContrast_filter()+":对比度");
				break;
			case 10:
				mGlLayer.setSaturation_filter(mGlLayer.getSaturation_filter()-change_data);
				change_text.setText("filter当前值:"+mGlLayer.getSaturation_filter()+":饱和度");
				break;
			case 11:
				mGlLayer.setFilter_r_filter(mGlLayer.getFilter_r_filter()-change_data);
				change_text.setText("filter当前值:"+mGlLayer.getFilter_r_filter()+":r");
				break;
			case 12:
				mGlLayer.setFilter_g_filter(mGlLayer.getFilter_g_filter()-change_data);
				change_text.setText("filter当前值:"+mGlLayer.getFilter_g_filter()+":g");
				break;
			case 13:
				mGlLayer.setFilter_b_filter(mGlLayer.getFilter_b_filter()-change_data);
				change_text.setText("filter当前值:"+mGlLayer.getFilter_b_filter()+":b");
				break;
			case 14:
				mGlLayer.setFilter_al(mGlLayer.getFilter_al()-change_data);
				change_text.setText("filter当前值:"+mGlLayer.getFilter_al()+":al");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same as changediv but adds the step: contrast 1.0 plus 0.5 gives 1.5.
	 */
	private void changeadd() {
		if (!StringUtils.isEmpty(change_size.getText())) {
			change_data = Float.parseFloat(change_size.getText().toString());
			switch (change_tag) {
			case 1:
				mGlLayer.setBright(mGlLayer.getBright()+change_data);
				change_text.setText("image当前值:"+mGlLayer.getBright()+":亮度");
				break;
			case 2:
				mGlLayer.setContrast(mGlLayer.getContrast()+change_data);
				change_text.setText("image当前值:"+mGlLayer.getContrast()+":对比度");
				break;
			case 3:
				mGlLayer.setSaturation(mGlLayer.getSaturation()+change_data);
				change_text.setText("image当前值:"+mGlLayer.getSaturation()+":饱和度");
				break;
			case 4:
				mGlLayer.setFilter_r(mGlLayer.getFilter_r()+change_data);
				change_text.setText("image当前值:"+mGlLayer.getFilter_r()+":r");
				break;
			case 5:
				mGlLayer.setFilter_g(mGlLayer.getFilter_g()+change_data);
				change_text.setText("image当前值:"+mGlLayer.getFilter_g()+":g");
				break;
			case 6:
				mGlLayer.setFilter_b(mGlLayer.getFilter_b()+change_data);
				change_text.setText("image当前值:"+mGlLayer.getFilter_b()+":b");
				break;
			case 7:
				mGlLayer.setFilter_al(mGlLayer.getFilter_al()+change_data);
				change_text.setText("image当前值:"+mGlLayer.getFilter_al()+":al");
				break;
			case 8:
				mGlLayer.setBright_filter(mGlLayer.getBright_filter()+change_data);
				change_text.setText("filter当前值:"+mGlLayer.getBright_filter()+":亮度");
				break;
			case 9:
				mGlLayer.setContrast_filter(mGlLayer.getContrast_filter()+change_data);
				change_text.setText("filter当前值:"+mGlLayer.getContrast_filter()+":对比度");
				break;
			case 10:
				mGlLayer.setSaturation_filter(mGlLayer.getSaturation_filter()+change_data);
				change_text.setText("filter当前值:"+mGlLayer.getSaturation_filter()+":饱和度");
				break;
			case 11:
				mGlLayer.setFilter_r_filter(mGlLayer.getFilter_r_filter()+change_data);
				change_text.setText("filter当前值:"+mGlLayer.getFilter_r_filter()+":r");
				break;
			case 12:
				mGlLayer.setFilter_g_filter(mGlLayer.getFilter_g_filter()+change_data);
				change_text.setText("filter当前值:"+mGlLayer.getFilter_g_filter()+":g");
				break;
			case 13:
				mGlLayer.setFilter_b_filter(mGlLayer.getFilter_b_filter()+change_data);
				change_text.setText("filter当前值:"+mGlLayer.getFilter_b_filter()+":b");
				break;
			case 14:
				mGlLayer.setFilter_al(mGlLayer.getFilter_al()+change_data);
				change_text.setText("filter当前值:"+mGlLayer.getFilter_al()+":al");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Save step run from next_view. onPreExecute shows a toast, doInBackground only flags the
	 * renderer, and onPostExecute builds the result on the main thread.
	 */
	private class ContentTesk extends AsyncTask<String, Integer, String> {
		private String name;

		public ContentTesk(String name) {
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			showShortToast("正在保存");
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Sets the save flag and resumes the GL surface, which tag mode pauses, so the
				// renderer keeps drawing with the flag set; the returned string is always null.
				mGlLayer.setIs_save(true);
				mGLSurfaceView.onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// getImage_From 100: any pending placeholder is dropped so only real labels are sent,
			// each label becomes one JSON string in tagList, and the list goes back on the launch
			// intent with RESULT_OK.
			if (intent_tag==100) {
				if (tag_pop.getVisibility() == View.VISIBLE) {
					if (addView != null) {
						rela_touchView.removeViewAt(addView.posi);
						addView = null;
					}
					tag_pop.setVisibility(View.GONE);
				}
				ArrayList<String> tag = new ArrayList<String>();
				for (int i = 0; i < rela_touchView.getChildCount(); i++) {
					BurningView view = (BurningView) rela_touchView.getChildAt(i);
					try {
						tag.add(JacksonJsonUtil.beanToJson(new  SendInfo.PubImage.ImageInfo.Tag(view.name, view.type,new SendInfo.PubImage.ImageInfo.Tag.TagInfo(""+view.center_X,""+view.center_Y,view.is_left))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					mIntent.putStringArrayListExtra("tagList", tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK, mIntent);
			}else if (intent_tag==200) {
				if (tag_pop.getVisibility() == View.VISIBLE) {
					if (addView != null) {
						rela_touchView.removeViewAt(addView.posi);
						addView = null;
					}
					tag_pop.setVisibility(View.GONE);
				}
				Intent intent = new Intent(mContext, PubImageSendActivity.class);
				ArrayList<String> tag = new ArrayList<String>();
				for (int i = 0; i < rela_touchView.getChildCount(); i++) {
					BurningView view = (BurningView) rela_touchView.getChildAt(i);
					try {
						tag.add(JacksonJsonUtil.beanToJson(new  SendInfo.PubImage.ImageInfo.Tag(view.name, view.type,new SendInfo.PubImage.ImageInfo.Tag.TagInfo(""+view.center_X,""+view.center_Y,view.is_left))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					intent.putStringArrayListExtra("tagList", tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
			// Every path finishes here; for getImage_From values other than 100 no result is set.
			finish();
		}
	}
}
