/*
 * Collects a phone-login user's profile (nickname, optional avatar, sex, birthday with its derived
 * zodiac sign, region and signature) and uploads it as JSON. The launching intent's "user" JSON
 * supplies the token that goes into the upload URL. Click listeners fill shared fields: the avatar
 * comes back from UpdateBgActivity through onActivityResult, the date dialog sets the birthday and
 * starString, and the region dialog's cascading wheels set city and district. Saving serialises
 * everything with JacksonJsonUtil and sends it on a background ContentTask. On a "0" result the
 * returned user fields are stored in the application and the screen closes.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dataStructure.Area;
import com.daldavo.client.android.dataStructure.City;
import com.daldavo.client.android.dataStructure.State;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.PhoneLoginUser;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.UpdateBgActivity;
import com.daldavo.client.android.utils.AndroidVersionCheckUtils;
import com.daldavo.client.android.utils.AreaXMLParser;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ClearEditText;
import com.daldavo.client.android.widget.OnWheelChangedListener;
import com.daldavo.client.android.widget.WheelAdapter;
import com.daldavo.client.android.widget.WheelView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 手机登录的时候完善个人信息
 */

public class PhoneLoginEditActivity extends BaseActivity {
	private Context mContext;
	@ViewInject(R.id.sjb_left_corner)
	private View sjb_left_corner;// 左上角布局
	@ViewInject(R.id.find_tab1_likeall)
	private Button find_tab1_likeall;// 保存按钮
	@ViewInject(R.id.linear_head)
	private LinearLayout linear_head;
	@ViewInject(R.id.linear_image)
	private ImageView linear_image;
	@ViewInject(R.id.linear_text)
	private TextView linear_text;// 添加头像显示
	@ViewInject(R.id.edit_name)
	private ClearEditText edit_name;
	@ViewInject(R.id.image_sex_nan)
	private ImageView image_sex_nan;// 性别选择男
	@ViewInject(R.id.image_sex_nv)
	private ImageView image_sex_nv;// 性别选择 女
	@ViewInject(R.id.text_birthday)
	private TextView text_birthday;// 出生日期
	@ViewInject(R.id.text_address)
	private TextView text_address;// 城市
	@ViewInject(R.id.edit_desc)
	private ClearEditText edit_desc;// 个性签名
	@ViewInject(R.id.text_constellation)
	private TextView text_constellation;// 星座签名
	/**
	 * Avatar chosen in UpdateBgActivity. While it is null the upload carries no image bytes and
	 * the next picker launch gets "hasData" false.
	 */
	private Bitmap bitmap_head = null;// 头像背景
	/**
	 * false means male, sent as sex "0"; true means female, sent as "1". The two sex listeners
	 * only swap the icons when the state actually changes.
	 */
	private boolean is_se = false;// 性别判断
	/**
	 * Both stay empty, and are sent that way, until the region dialog is confirmed. city then
	 * takes the first wheel's text and district the second's.
	 */
	private String city = "";
	private String district = "";
	/**
	 * Stays null until a date is picked.
	 */
	private String starString;// 星座
	/**
	 * Parsed from the "user" extra. Only its "token" is read, to build the upload URL and to store
	 * after a successful save.
	 */
	private JSONObject userobject;
	/**
	 * Parsed from the area XML the first time the region dialog opens, then reused.
	 */
	private ArrayList<State> stateList;
	private WheelView stateItem;
	private WheelView cityItem;
	private WheelView areaItem;
	private LoadingProcessDialog loading;
	private BaseApplication myApplication;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneloginedit);
		ViewUtils.inject(this);
		mContext = this;
		myApplication = (BaseApplication) getApplication();
		try {
			// A malformed extra is only printed, which leaves userobject null.
			userobject = new JSONObject(getIntent().getStringExtra("user"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loading = new LoadingProcessDialog(mContext);
		setListener();
	}

	private void setListener() {
		linear_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhoneLoginEditActivity.this,
						UpdateBgActivity.class);
				// hasData is true only when an avatar is already held. Request code 200 is never
				// checked: onActivityResult branches on the result code instead.
				intent.putExtra("set", UpdateBgActivity.SET_REGIST_HEAD);
				intent.putExtra("hasData", false);
				if (bitmap_head != null) {
					intent.putExtra("hasData", true);
				}
				PhoneLoginEditActivity.this.startActivityForResult(intent, 200);
			}
		});
		image_sex_nan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (is_se) {
					is_se = false;
					image_sex_nan.setImageResource(R.drawable.view_360_se);
					image_sex_nv.setImageResource(R.drawable.view_360_unse);
				}
			}
		});
		image_sex_nv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!is_se) {
					is_se = true;
					image_sex_nan.setImageResource(R.drawable.view_360_unse);
					image_sex_nv.setImageResource(R.drawable.view_360_se);
				}
			}
		});
		text_birthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		text_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addressChoose();
			}
		});
		sjb_left_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		find_tab1_likeall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nickname is the only required field. Birthday text, signature, city,
				// district and starString may be empty or null.
				String nameString = edit_name.getText().toString().trim();
				// 性别保存
				String sexString = "0";
				if (is_se) {
					sexString = "1";// 1 女
				}
				String birthString = text_birthday.getText().toString().trim();
				String signsString = edit_desc.getText().toString().trim();
				if (StringUtils.isEmpty(nameString)) {
					showShortToast("昵称为空！");
				} else {
					// The bytes stay null without an avatar, but the image type is given as "jpg"
					// either way.
					byte[] bg_Bytes = null;
					if (bitmap_head != null) {
						bg_Bytes = BitmapTools.bitmapToBytes(bitmap_head);
					}
					PhoneLoginUser user = new PhoneLoginUser(
							new PhoneLoginUser.UpdateUser(nameString,
									sexString, birthString, city,
									signsString, starString, district), bg_Bytes,
							"jpg");
					String jr;
					try {
						jr = JacksonJsonUtil.beanToJson(user);
						// The task name is the current time in milliseconds. Serialisation or
						// launch errors are logged, and nothing is sent.
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[] { jr });
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// SET_REGIST_HEAD delivers the bitmap nested inside an Intent stored under "intent".
			// 201 restores the placeholder and recycles the bitmap. Any exception, such as missing
			// extras, is only logged.
			switch (resultCode) {
			case UpdateBgActivity.SET_REGIST_HEAD:
				Intent intent = (Intent) data.getExtras().getParcelable(
						"intent");
				bitmap_head = (Bitmap) intent.getExtras()
						.getParcelable("data");
				linear_image.setImageBitmap(bitmap_head);
				linear_text.setText("添加头像成功");
				break;

			case 201:
				linear_image.setImageResource(R.drawable.phonelogin_edit_headbg);
				linear_text.setText("重新添加头像");
				bitmap_head.recycle();
				bitmap_head = null;
				break;
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, so one is added: year 1990, month 6, day 5 shows
			// "1990.7.5" and the sign for month 7, day 5.
			text_birthday.setText(year + "." + (monthOfYear + 1) + "."
					+ dayOfMonth);
			text_constellation.setText(getAstro(monthOfYear + 1, dayOfMonth));
			starString = getAstro(monthOfYear + 1, dayOfMonth);
		}
	};

	private void showDatePicker() {
		// The month argument is zero-based, like the one delivered to onDateSet.
		DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
				listener, 1992, 3, 1);
		datePickerDialog.show();
	}

	DialogInterface.OnClickListener ackOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the first two wheels are read; the third wheel's selection is not stored.
			city = stateItem.getCurrentTextItem();
			district = cityItem.getCurrentTextItem();
			text_address.setText(stateItem.getCurrentTextItem() + " "
					+ cityItem.getCurrentTextItem());
		}
	};

	@SuppressLint({ "InlinedApi", "NewApi" })
	public void addressChoose() {
		try {
			LayoutInflater factory = getLayoutInflater();
			View layout = factory.inflate(R.layout.area_layout,
					(ViewGroup) findViewById(R.id.area_layout));

			// Honeycomb and later use the built-in Holo light dialog theme. Older versions wrap
			// the context in the app's dialog style instead.
			if (AndroidVersionCheckUtils.hasHoneycomb()) {
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
						.setView(layout)
						.setPositiveButton(R.string.define, ackOnClickListener)
						.setNegativeButton(R.string.cancel, null).show();
			} else {
				new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.SjbAppTheme_Dialog)).setView(layout)
						.setPositiveButton(R.string.define, ackOnClickListener)
						.setNegativeButton(R.string.cancel, null).show();
			}
			// 初始化三级联动
			stateItem = (WheelView) layout.findViewById(R.id.state);
			cityItem = (WheelView) layout.findViewById(R.id.city);
			areaItem = (WheelView) layout.findViewById(R.id.area);
			// Parse failures are only logged and leave stateList null. The adapter built from it
			// below then throws, and the outer catch logs that.
			if (stateList == null) {
				try {
					stateList = AreaXMLParser.doParse(this);
				} catch (XmlPullParserException e) {
					LogUtils.e(e.getMessage(), e);
					Log.i("In Settings", "XmlPullParserException");
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
					Log.i("In Settings", "IOException");
				}
			}

			stateItem.setVisibleItems(5);
			// All three wheels show five rows, wrap around and share the same overshoot animation.
			stateItem.setCyclic(true);
			stateItem.setInterpolator(new AnticipateOvershootInterpolator());
			stateItem.setAdapter(new ListWheelAdapter<State>(stateList));

			cityItem.setVisibleItems(5);
			cityItem.setCyclic(true);
			cityItem.setInterpolator(new AnticipateOvershootInterpolator());

			areaItem.setVisibleItems(5);
			areaItem.setCyclic(true);
			areaItem.setInterpolator(new AnticipateOvershootInterpolator());

			// Changing the first wheel rebuilds the second from that entry's City list and selects
			// its first item. It then rebuilds the third from that city's Area list. An empty list
			// sets the wheel's adapter to null.
			stateItem
					.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(WheelView wheel, int oldValue,
								int newValue) {
							ArrayList<City> tmpList = stateList.get(newValue)
									.getAreaList();
							if (tmpList.size() > 0) {
								cityItem.setAdapter(new ListWheelAdapter<City>(
										tmpList));
								cityItem.setCurrentItem(0, true);
								ArrayList<Area> tmpAreas = tmpList.get(0)
										.getAreaList();
								if (tmpAreas.size() > 0) {
									areaItem.setAdapter(new ListWheelAdapter<Area>(
											tmpAreas));
									areaItem.setCurrentItem(0, true);
								} else {
									areaItem.setAdapter(null);
								}
							} else {
								cityItem.setAdapter(null);
							}
						}
					});
			cityItem
					.addChangingListener(new OnWheelChangedListener() {

						public void onChanged(WheelView wheel, int oldValue,
								int newValue) {
							// Reads the first wheel's current entry so the newly selected city's
							// Area list can be taken from it.
							int stateIndex = stateItem.getCurrentItem();
							ArrayList<City> tmpCities = stateList
									.get(stateIndex).getAreaList();
							ArrayList<Area> tmpAreas = tmpCities.get(newValue)
									.getAreaList();
							if (tmpAreas.size() > 0) {
								areaItem.setAdapter(new ListWheelAdapter<Area>(
										tmpAreas));
								areaItem.setCurrentItem(0, true);
							} else {
								areaItem.setAdapter(null);
							}
						}
					});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	/**
	 * 计算星座
	 * 
	 * @param month
	 *            月份
	 * @param day
	 *            日期(日)
	 */
	private String getAstro(int month, int day) {
		// There are thirteen names, with 摩羯座 at both ends: index 0 covers early January and index
		// 12 covers late December.
		String[] astro = new String[] { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
				"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		// arr[m-1] is the first day of month m that belongs to the later of the month's two signs.
		int[] arr = new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };// 两个星座分割日
		int index = month;// 所查询日期在分割日之前，索引-1，否则不变
		// Month 3, day 15: arr[2] is 21, so index drops from 3 to 2, giving 双鱼座. Day 25 keeps
		// index 3, giving 白羊座. Month 12, day 25 is not below 22, so index 12 gives 摩羯座.
		if (day < arr[month - 1]) {
			index = index - 1;
		}
		return astro[index];
	}

	/**
	 * Sends the profile JSON with PUT and shows the loading dialog until the reply is handled.
	 */
	private class ContentTask extends AsyncTask<String, Integer, String> {
		private String name;

		@Override
		protected void onPreExecute() {
			loading.show();
		}

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String origString = null;
			try {
				// Any exception, including a null userobject or a network error, is printed and
				// yields null, which onPostExecute reports as failure.
				origString = HttpJSONParse.connectionForPutResult("http://www.app-backend.example:8080/accounts/info.json?token=" + userobject.getString("token"), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return origString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			if (result == null) {
				showShortToast("资料修改失败");
				return;
			}
			try {
				if (result != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonObject != null) {
						// A "result" of "0" means success. Any other value, or unparsable JSON,
						// leaves the screen open.
						if (jsonObject.getString("result").equals("0")) {
							showShortToast("资料修改成功");
							try {
								JSONObject object = jsonObject.getJSONObject("user");
								String headUrl = object.getString("avatar_img_medium");
								String name = object.getString("display_name");
								String token = userobject.getString("token");
								String id = object.getString("user_id");
								String desc = object.getString("desc");
								String bg_img = object.getString("bg_img");
								String city = object.getString("city");
								String is_girl = object.getString("is_girl");
								String qq = "";
								// Only the token comes from the launch data; the rest are the
								// server's returned user fields. If a field is missing, storage is
								// skipped but the screen still closes.
								myApplication.myDaldaVo.storeAccessToken(token,
										name, headUrl, id, qq, desc, bg_img,
										city, is_girl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							finish();
						} else {
							showShortToast("资料修改失败");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Feeds a list to a WheelView, showing each item's toString text.
	 */
	public class ListWheelAdapter<T> implements WheelAdapter {

		ArrayList<T> itemList;
		/**
		 * The longest toString length among the items, or -1 for an empty list.
		 */
		int length = -1;

		public ListWheelAdapter(ArrayList<T> itemList) {
			this.itemList = itemList;
			for (T item : itemList) {
				length = Math.max(length, item.toString().length());
			}
		}

		@Override
		public String getItem(int index) {
			return itemList.get(index).toString();
		}

		@Override
		public int getItemsCount() {
			return itemList.size();
		}

		@Override
		public int getMaximumLength() {
			return length;
		}

	}
}
