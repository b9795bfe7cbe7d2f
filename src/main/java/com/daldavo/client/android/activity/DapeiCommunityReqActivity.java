/*
 * Lets a signed-in user type a request, attach up to three photos or a chosen dapeiId, and post it
 * as JSON, returning RESULT_OK and finishing on success. Photos come from the camera, the system
 * picker or MatrixActivity. Camera and picker files are decoded on a worker thread and handed back
 * through mHandler into bitmapArr at the slot held in mPosition, and notifyData then refreshes the
 * three-cell grid and sets haspic. A global layout listener measures the soft keyboard and, the
 * first time it is open, sizes the insert area to its height and attaches the grid adapter, so the
 * grid appears only after the keyboard has opened once. The send handler picks a
 * generateJsonRequest overload from dapeiId and haspic and runs AskReqTask, which re-enables
 * sending on failure.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog2;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.studio.MatrixActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.AleartUtils;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.MMAlert;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**达人咨询界面，类似于问问界面
 */
@SuppressLint("NewApi")
public class DapeiCommunityReqActivity extends BaseActivity {

	private Context mContext;
	private BaseApplication mApplication;
	private LoadingProcessDialog2 loading;
	private ImageButton sjb_left_corner;
	private TextView sjb_right_corner;
	private TextView header_title_text;
	private EditText ask_edit;
	private RoundImageView ask_lodpic; // 显示的达人图片
	private ImageView wenwen_req_dapei, wenwen_req_change;
	private View insert_view;
	private InnerGridView insert_grid;
	private LinearLayout rootview;
	private int mScreenH;
	private int mScreenW;
	/**可变的键盘高度,已减去状态栏高度*/
	private int insert_height = 0;
	/**判断引出键盘之后，控件高度最开始调整一次*/
	private boolean once = true;
	private Bitmap pic1, pic2, pic3;
	/**
	 * Holds the three grid slots. The pic fields are still null when this initializer runs, so
	 * every slot starts empty. Slots are filled or cleared by index, never shifted.
	 */
	private Bitmap[] bitmapArr = { pic1, pic2, pic3 };
	/**
	 * Grid slot that the next camera, picker or MatrixActivity result is written into. It is set
	 * when a cell is tapped, before getDcim or the result arrives.
	 */
	private int mPosition;
	private String req_String = null;
	private String PICTHING; // 美搭图片的对象，结合PICTHINGID
	private String PICTHINGID; // 美搭图片的ID，结合PICTHING
	private String PICOBJECTID;
	private String request_id;

	/**
	 * Request codes for getDcim. Codes 1 and 2 are used literally for MatrixActivity and
	 * AskForPhotoActivity, so these must not collide with them.
	 */
	private final int CAMERA = 1000;
	private final int PICTURE = 1001;

	/**
	 * Kept in step with bitmapArr by notifyData and read by the send handler to choose the
	 * image-carrying overload.
	 */
	private boolean haspic = false;
	/**
	 * Set only from onNewIntent and cleared by result code 302. A non-null value adds a dapei_id
	 * field to the request.
	 */
	private String dapeiId = null;

	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dapei_community_req_main);
		once = true;
		mContext = this;
		mApplication = (BaseApplication) getApplication();
		loading = new LoadingProcessDialog2(mContext);
		// Screen sizes are read once here. The width drives the grid and cell heights in setView,
		// the adapter and the layout listener.
		mScreenH = DeviceInfoUtil.getDensityHeight(mContext);
		mScreenW = DeviceInfoUtil.getDensityWidth(mContext);
		try {
			Intent intent = getIntent();
			PICTHING = intent.getStringExtra("PICTHING");
			PICTHINGID = intent.getStringExtra("PICTHINGID");
			PICOBJECTID = intent.getStringExtra("PICOBJECTID");
			req_String = intent.getStringExtra("req_String");
			// Any of these extras may be absent and stay null. The PIC values are only forwarded
			// to MatrixActivity, and request_id goes into every request body.
			request_id = intent.getStringExtra("request_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setView();
		setListener();
	}

	private void setView() {
		header_title_text = (TextView) findViewById(R.id.header_title_text);
		if (req_String != null) {
			header_title_text.setText(req_String);
		}
		sjb_left_corner = (ImageButton) findViewById(R.id.sjb_left_corner);
		sjb_right_corner = (TextView) findViewById(R.id.sjb_right_corner);
		sjb_right_corner.setClickable(false);
		ask_edit = (EditText) findViewById(R.id.ask_edit);
		ask_lodpic = (RoundImageView) findViewById(R.id.ask_lodpic);
		wenwen_req_dapei = (ImageView) findViewById(R.id.wenwen_req_dapei);
		wenwen_req_change = (ImageView) findViewById(R.id.wenwen_req_change);
		insert_view = findViewById(R.id.insert_view);
		insert_grid = (InnerGridView) findViewById(R.id.insert_grid);
		rootview = (LinearLayout) findViewById(R.id.rootview);
		// Grid height is one third of a 232:152 cell built on the screen width minus 70dp, plus
		// 16dp. With a 1080px screen where dpToPx(70)=210 and dpToPx(16)=48: 870*232=201840,
		// /152=1327, /3=442, +48=490px. The integer steps run left to right, so reordering them
		// changes the rounding.
		insert_grid.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (mScreenW - DisplayUtil.dpToPx(70))
						* 232 / 152 / 3 + DisplayUtil.dpToPx(16)));
		insert_grid.setPadding(DisplayUtil.dpToPx(16), 0,
				DisplayUtil.dpToPx(6), 0);
		// The listener stays attached for the activity's life and runs on every layout pass. The
		// once flag limits its one-time setup.
		rootview.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	private void setListener() {
		wenwen_req_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出或者收回系统键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Toggling means the same button both opens and hides the keyboard. The listener
	            // then swaps this button's icon to match the new state.
	            if (imm.isActive()) {
	                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
	            }
			}
		});
		wenwen_req_dapei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ask_lodpic becomes visible only after onNewIntent delivers a dapeiId. From then
				// on this button opens AskForPhotoActivity, whose codes 201/301/302 are handled
				// under request 2, instead of going straight to MatrixActivity.
				if (ask_lodpic.getVisibility() == View.VISIBLE) {
					// 跳入添加详细描述的达人咨询界面
					Intent intent = new Intent(mContext,
							AskForPhotoActivity.class);
					intent.putExtra("dapei_or_oic", 1); // 表示要选择达人
					startActivityForResult(intent, 2);
				} else {
					Intent intent = new Intent(mContext, MatrixActivity.class);
					intent.putExtra("dapei_type", "ask_for_dapei");
					intent.putExtra("PICTHING", PICTHING);
					intent.putExtra("PICTHINGID", PICTHINGID);
					intent.putExtra("PICOBJECTID", PICOBJECTID);
					startActivityForResult(intent, 1);
				}
			}
		});
		sjb_left_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sjb_right_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a token the user is sent to login and nothing is posted. The typed text
				// stays in the field for when they return.
				if (!mApplication.myDaldaVo.isAccessTokenExist()) {
					showShortToast("尚未登录");
					startActivity(new Intent(mContext, LoginActivity.class));
				}else {
					String askString = ask_edit.getText().toString().trim();
					if (StringUtils.isEmpty(askString)) {
						showShortToast("描述为空");
					} else {
						String jr = null;
						// The three branches are exhaustive. With pictures present, the list
						// overload also adds dapeiId when it is set, so the second overload is
						// used only when there is no picture.
						if (dapeiId == null && !haspic) {
							jr = generateJsonRequest(askString);
						} else if (dapeiId != null && !haspic) {
							jr = generateJsonRequest(askString, dapeiId);
						} else if (haspic) {
							List<String> list = new ArrayList<String>();
							// Only filled slots are encoded, so with slots 0 and 2 set the images
							// array has two entries and the slot positions are lost.
							for (int i = 0; i < bitmapArr.length; i++) {
								if (bitmapArr[i] != null) {
									list.add(BitmapTools
											.bitmapToBase64(bitmapArr[i]));
								}
							}
							jr = generateJsonRequest(askString, list);
						}
						if (jr != null) {
							try {
								// Disabling the button before the async post prevents a second
								// submission. onPostExecute turns it back on only on failure.
								sjb_right_corner.setClickable(false);
								loading.show();
								AsyncTaskExecutor.executeConcurrently(
										new AskReqTask(String
												.valueOf(System
														.currentTimeMillis())),
										new String[] { jr });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		// The button stays unclickable until the TextWatcher sees text. The click handler still
		// trims the text and rejects whitespace-only input.
		sjb_right_corner.setClickable(false);
		ask_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 0) {
					sjb_right_corner.setTextColor(0xff333333);
					sjb_right_corner.setClickable(true);
				} else {
					sjb_right_corner.setTextColor(0xffb4b4b4);
					sjb_right_corner.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * 生成一个带有dapei_id的请求
	 * 
	 * @param text
	 *            请求描述
	 * @param dapeiId
	 *            达人Id
	 * @return
	 */
	private String generateJsonRequest(String text, String dapeiId) {
		// Produces {"dapei_response":{"response_text":…,"dapei_id":…,"request_id":…}}. On
		// JSONException the error is logged and whatever the stringer holds so far is returned.
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("dapei_response");
			js.object();
			js.key("response_text").value(text);
			js.key("dapei_id").value(dapeiId);
			js.key("request_id").value(request_id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	/**
	 * 生成一个不要达人选择的请求
	 * 
	 * @param text
	 *            请求描述
	 * @return
	 */
	private String generateJsonRequest(String text) {
		// Same shape as the dapeiId overload without the dapei_id key. Used when no picture and no
		// dapeiId are set.
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("dapei_response");
			js.object();
			js.key("response_text").value(text);
			js.key("request_id").value(request_id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	/**
	 * 生成一个有图片附带的
	 * 
	 * @param text
	 *            描述 list 图片base64的数组
	 * @return 请求json
	 */
	private String generateJsonRequest(String text, List<String> list) {
		// Here images (base64 strings) and image_type sit at the top level beside dapei_response,
		// not inside it. Every entry is labelled jpg whatever its encoding.
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("dapei_response");
			js.object();
			js.key("response_text").value(text);
			js.key("request_id").value(request_id);
			if (dapeiId != null) {
				js.key("dapei_id").value(dapeiId);
			}
			js.endObject();
			JSONArray array = new JSONArray(list);
			js.key("images").value(array);
			js.key("image_type").value("jpg"); // 全部传jpg
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing receive_tag defaults to 100, so only intents that explicitly carry 101 change
		// the chosen dapeiId and picture.
		if (intent.getIntExtra("receive_tag", 100) == 101) {
			dapeiId = intent.getStringExtra("dapeiId");// 选择的达人id
			String dapeiImg = intent.getStringExtra("dapeiPhoto");// 选择的达人图片
			// dapeiImgbig is kept so result code 201 from AskForPhotoActivity can open it full
			// screen.
			dapeiImgbig = intent.getStringExtra("dapeiPhotobig");// 达人大图片
			imageLoader.displayImage(dapeiImg, ask_lodpic,
					options, animateFirstListener);
			ask_lodpic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If any slot is filled, the dapei button is disabled and haspic is true. Only when the loop
	 * reaches the last index with every slot empty is the button re-enabled and haspic cleared.
	 * For {null, bmp, null} the loop stops at index 1 with haspic true.
	 */
	private void notifyData() {
		for (int i = 0; i < bitmapArr.length; i++) {
			if (bitmapArr[i] != null) {
				wenwen_req_dapei.setImageResource(R.drawable.wenwen_req_help2);
				wenwen_req_dapei.setClickable(false);
				haspic = true;
				break;
			} else {
				if (i == bitmapArr.length - 1) {
					wenwen_req_dapei
							.setImageResource(R.drawable.wenwen_req_help1);
					wenwen_req_dapei.setClickable(true);
					haspic = false;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is ignored, so each cell's
			// listeners always capture the current position.
			convertView = View.inflate(mContext, R.layout.uplode_grid, null);
			ScaleImageView list_item_iv = (ScaleImageView) convertView
					.findViewById(R.id.list_item_dapei_poster);
			View delete = convertView
					.findViewById(R.id.list_item_dapei_delete);
			// The cell keeps the same 232:152 height-to-width ratio used for the grid height.
			list_item_iv.setImageHeight(mScreenW * 232 / 152);
			list_item_iv.setImageWidth(mScreenW);
			delete.setVisibility(View.GONE);
			if (bitmapArr[position] != null) {
				delete.setVisibility(View.VISIBLE);
				list_item_iv.setImageBitmap(bitmapArr[position]);
			}
			list_item_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPosition = position;
							// A filled cell opens a full-screen preview, and an empty cell starts
							// the photo chooser for that slot via mPosition.
							if (bitmapArr[position] != null) {
								AleartUtils.showFullScreen(mContext,bitmapArr[position]);
							} else {
								getDcim();
							}
						}
					});
			delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (bitmapArr[position] != null) {
								// The bitmap is recycled before the slot is cleared, so it must
								// not be used elsewhere after deletion.
								bitmapArr[position].recycle();
								bitmapArr[position] = null;
							}
							notifyData();
						}
					});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return 3;
		}
	};

	private class AskReqTask extends AsyncTask<String, Integer, String> {

		private String name;

		public AskReqTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The access token is read when the task runs and built into the URL. Any
				// exception yields a null result, which onPostExecute treats as failure.
				result = HttpJSONParse.connectionForPostResult(
						AppUrl.getComment_req(mApplication.myDaldaVo
								.getAccessToken()),
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			try {
				JSONObject jsonObject = null;
				if (result != null) {
					jsonObject = new JSONObject(result);
				}
				// Success is only a "result" string equal to "0". A missing key throws and lands
				// in the catch, which takes the same failure path.
				if (jsonObject != null
						&& jsonObject.getString("result").equals("0")) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					sjb_right_corner.setClickable(true);
					showShortToast("发布失败，请重试");
				}
			} catch (Exception e) {
				sjb_right_corner.setClickable(true);
				showShortToast("发布失败，请重试");
				e.printStackTrace();
			}
		}
	}
	
	private String dapeiImgbig = null;

	/**
	 * Created on the main thread, so the bitmap decoded by the worker threads is stored and shown
	 * there. It writes to whatever mPosition is when the message arrives.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			bitmapArr[mPosition] = comp((Bitmap) msg.obj);
			notifyData();
		};
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Any result other than RESULT_CANCELED is accepted. The file's existence decides
			// whether a photo was taken.
			if (requestCode == CAMERA && resultCode != RESULT_CANCELED) {
				final String picturePath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/"
						+ "faceImage" + ".jpg";
				// Only an existing file is decoded. Decoding runs on a new thread, and the loading
				// dialog stays up until mHandler dismisses it.
				if (new File(picturePath).exists()) {
					loading.show();
					new Thread(new Runnable() {
						public void run() {
							Bitmap bitmap = compressImageFromFile(picturePath);
							Message msg = new Message();
							msg.obj = bitmap;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			} else if (requestCode == PICTURE && resultCode == RESULT_OK
					&& data != null) {
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				// The picked content URI is turned into a file path through the MediaStore DATA
				// column, and that path is decoded like the camera file.
				Cursor c = mContext.getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				final String picturePath = c.getString(columnIndex);
				c.close();
				if (new File(picturePath).exists()) {
					loading.show();
					new Thread(new Runnable() {
						public void run() {
							Bitmap bitmap = compressImageFromFile(picturePath);
							Message msg = new Message();
							msg.obj = bitmap;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			} else {
				switch (requestCode) {
				case 1:
					// RESULT_ASK_DAPEI carries the edited bitmap in a nested intent's "data" extra. It
					// goes into the remembered slot.
					if (resultCode == MatrixActivity.RESULT_ASK_DAPEI) {
						Intent intent = (Intent) data.getExtras()
								.getParcelable("intent");
						// The edited bitmap is stored directly, without comp, into the slot in
						// mPosition.
						bitmapArr[mPosition] = (Bitmap) intent.getExtras()
								.getParcelable("data");
						notifyData();
					}
					break;
				case 2:
					switch (resultCode) {
					case 201:
						if (dapeiImgbig != null) {
							ArrayList<String> imageUrl = new ArrayList<String>();
							imageUrl.add(dapeiImgbig);
							Intent intent1 = new Intent(mContext, FullScreenDetailActivity.class);
							intent1.putExtra("position", 0);
							intent1.putStringArrayListExtra("TestUrl", imageUrl);
							startActivity(intent1);
						}
						break;
					case 301:
						// Code 301 follows the same MatrixActivity route as the dapei button when
						// no dapeiId is chosen, with request code 1.
						Intent intent = new Intent(mContext,MatrixActivity.class);
						intent.putExtra("dapei_type", "ask_for_dapei");
						intent.putExtra("PICTHING", PICTHING);
						intent.putExtra("PICTHINGID", PICTHINGID);
						intent.putExtra("PICOBJECTID", PICOBJECTID);
						startActivityForResult(intent, 1);
						break;
					case 302:
						// Code 302 hides the picture and clears both dapei fields, so the next
						// request again uses the overloads without dapei_id.
						ask_lodpic.setVisibility(View.GONE);
						dapeiId = null;
						dapeiImgbig = null;
						break;
					}
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 拍照或从系统相册获取图片 */
	private void getDcim() {
		// Button 0 takes a camera photo into a fixed external-storage file, and button 1 opens the
		// gallery picker. Both results are handled in onActivityResult under CAMERA and PICTURE.
		MMAlert.showAlert(mContext, "", getResources().getStringArray(
				R.array.dapei_my_collection),
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							Intent camera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory()
											.getAbsolutePath(),"/faceImage.jpg")));
							startActivityForResult(camera, CAMERA);
							break;
						case 1:
							Intent picture = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picture, PICTURE);
							break;
						}
					}
				});

	}

	private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			rootview.getWindowVisibleDisplayFrame(r);
			int screen = rootview.getRootView().getHeight();
			// Keyboard height is the root view height minus the visible frame. The status bar is
			// then subtracted, so with a 2340px root, a visible frame from 63 to 1400 and a 63px
			// status bar: 2340-1337=1003, minus 63 = 940.
			int keyboardHeight = screen - (r.bottom - r.top);
			insert_height = keyboardHeight
					- DeviceInfoUtil.getStatusBarHeight(mContext);
			// Values up to status bar plus 100px count as keyboard closed. Above that the keyboard
			// is treated as open and the icon switches to the camera one.
			if (insert_height <= DeviceInfoUtil.getStatusBarHeight(mContext) + 100) {
				wenwen_req_change
						.setImageResource(R.drawable.wenwen_req_keyboard);
			} else {
				wenwen_req_change
						.setImageResource(R.drawable.wenwen_req_camera);
				// The insert area takes the first measured keyboard height, so the photo grid
				// fills the space the keyboard used. Later keyboard size changes do not resize it.
				if (once) {
					insert_view.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, insert_height));
					insert_view.setPadding(0, DisplayUtil.dpToPx(24), 0, 0);
					insert_grid.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, (mScreenW - DisplayUtil
									.dpToPx(70))
									* 232
									/ 152
									/ 3
									+ DisplayUtil.dpToPx(16)));
					insert_grid.setPadding(DisplayUtil.dpToPx(16), 0,
							DisplayUtil.dpToPx(6), 0);
					insert_grid.setVisibility(View.VISIBLE);
					insert_grid.setAdapter(adapter);
					once = false;
				}
			}
		}
	};

	/** Bitmap质量压缩 */
	private Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 80;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Re-encodes at quality 70, 60 and so on while the JPEG output exceeds 1024 KB. It starts
		// from 80, not from the 100 used for the first measurement.
		while (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return image;
	}

	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds the first decode only fills outWidth and outHeight without
		// allocating pixels. The flag is cleared before the real decode.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		// For a 3264x2448 landscape photo, be = (int)(3264 / 480) = 6. For a 2448x3264 portrait
		// photo, be = (int)(3264 / 800) = 4. A square image takes the first branch.
		if (w >= h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// be stays at least 1 when the image is smaller than the 480x800 box or its bounds could
		// not be read.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}
}
