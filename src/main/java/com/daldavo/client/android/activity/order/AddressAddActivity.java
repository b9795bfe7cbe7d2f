/*
 * Form to create a shipping address with name, phone, region and street detail. The region comes
 * from a dialog of three linked wheels: province, city, district. They are fed from stateList,
 * which AreaXMLParser fills on the thread pool at start, or on the UI thread when the dialog opens
 * first. Confirming the dialog writes the three wheel texts into the region label. Submit checks
 * the fields in a fixed order, serialises them to JSON and posts them with the access token. A
 * response with result 0 and an address returns that address to the caller under
 * RESULT_ADDRESS_SET.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dataStructure.Area;
import com.daldavo.client.android.dataStructure.City;
import com.daldavo.client.android.dataStructure.State;
import com.daldavo.client.android.dialog.LoadingProcessDialog1;
import com.daldavo.client.android.entity.order.ShipAddressesAdd;
import com.daldavo.client.android.entity.order.ShipAddressesParam;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AndroidVersionCheckUtils;
import com.daldavo.client.android.utils.AreaXMLParser;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.ValidateUtil;
import com.daldavo.client.android.widget.OnWheelChangedListener;
import com.daldavo.client.android.widget.WheelAdapter;
import com.daldavo.client.android.widget.WheelView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 添加收货地址：与编辑地址同样的表单和地区滚轮，POST 到服务器，
 * 成功后把新地址（ShipAddresses.Ship_address）以 RESULT_ADDRESS 回传
 */
public class AddressAddActivity extends BaseActivity {

	/**
	 * The caller must read the returned address using this key.
	 */
	public static final String RESULT_ADDRESS_SET = "RESULT_ADDRESS";
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.edit_name)
	private EditText editName;
	@ViewInject(R.id.edit_phone)
	private EditText editPhone;
	@ViewInject(R.id.edit_addressdetail)
	private EditText editAddressdetail;
	@ViewInject(R.id.address_choose_text)
	private TextView mAddressChooseText;
	private BaseApplication myApplication;
	private String token;
	private LoadingProcessDialog1 loading = null;
	WheelView stateItem;
	WheelView cityItem;
	WheelView areaItem;
	private ArrayList<State> stateList;
	/**
	 * The label text saved when the dialog opens, so confirming an unchanged selection does not
	 * rewrite the label.
	 */
	String oldString;

	DialogInterface.OnClickListener ackOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Joins the three current wheel texts with single spaces; this joined text is what
			// gets posted as the area.
			final String newString = stateItem.getCurrentTextItem() + ' ' + cityItem.getCurrentTextItem() + ' ' + areaItem.getCurrentTextItem();
			if (!newString.equals(oldString))
				mAddressChooseText.setText(newString);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.address_add);
		ViewUtils.inject(this);

		myApplication = (BaseApplication) getApplication();
		// Read once here, then placed into the submit URL.
		token = myApplication.myDaldaVo.getAccessToken();
		loading = new LoadingProcessDialog1(this);
		// 地区数据在后台先读好
		try {
			myApplication.threadPool.addWork(new Runnable() {
				@Override
				public void run() {
					// Both the pool task and addressChoose only parse when stateList is still
					// null. If parsing fails, the list stays null and the wheels stay empty.
					if (stateList == null) {
						try {
							stateList = AreaXMLParser.doParse(AddressAddActivity.this);
						} catch (XmlPullParserException e) {
							LogUtils.e(e.getMessage(), e);
						} catch (IOException e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				}
			});
			myApplication.threadPool.execute();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@OnClick(R.id.address_choose_text)
	public void addressChoose(View v) {
		try {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can be null when nothing has focus. The exception is caught here
				// so the dialog still opens.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			oldString = mAddressChooseText.getText().toString();
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.area_layout, (ViewGroup) findViewById(R.id.area_layout));
			if (AndroidVersionCheckUtils.hasHoneycomb()) {
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
						.setView(layout)
						.setPositiveButton(R.string.define, ackOnClickListener)
						.setNegativeButton(R.string.cancel, null)
						.show();
			} else {
				new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.SjbAppTheme_Dialog))
						.setView(layout)
						.setPositiveButton(R.string.define, ackOnClickListener)
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
			stateItem = (WheelView) layout.findViewById(R.id.state);
			cityItem = (WheelView) layout.findViewById(R.id.city);
			areaItem = (WheelView) layout.findViewById(R.id.area);
			// Falls back to parsing on the UI thread if the pool task has not finished yet.
			if (stateList == null) {
				try {
					stateList = AreaXMLParser.doParse(AddressAddActivity.this);
				} catch (XmlPullParserException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}

			stateItem.setVisibleItems(5);
			// Cyclic wheels wrap from the last entry back to the first.
			stateItem.setCyclic(true);
			stateItem.setInterpolator(new AnticipateOvershootInterpolator());
			stateItem.setAdapter(new ListWheelAdapter<State>(stateList));
			cityItem.setVisibleItems(5);
			cityItem.setCyclic(true);
			cityItem.setInterpolator(new AnticipateOvershootInterpolator());
			areaItem.setVisibleItems(5);
			areaItem.setCyclic(true);
			areaItem.setInterpolator(new AnticipateOvershootInterpolator());
			// 打开时先填上第一个省的市、区
			showCities(stateItem.getCurrentItem());
			stateItem.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					showCities(newValue);
				}
			});
			cityItem.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// The city index only makes sense within the province currently selected, so
					// that province's list is fetched again on each change.
					ArrayList<City> tmpCities = stateList.get(stateItem.getCurrentItem()).getAreaList();
					showAreas(tmpCities.get(newValue).getAreaList());
				}
			});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void showCities(int stateIndex) {
		// Guards against a list that failed to parse or an index past the end. The city and
		// district wheels are then left unchanged.
		if (stateList == null || stateIndex >= stateList.size()) {
			return;
		}
		ArrayList<City> tmpList = stateList.get(stateIndex).getAreaList();
		if (tmpList.size() > 0) {
			cityItem.setAdapter(new ListWheelAdapter<City>(tmpList));
			// Resets to the first city and cascades to its districts, so the district wheel always
			// belongs to the shown city.
			cityItem.setCurrentItem(0, true);
			showAreas(tmpList.get(0).getAreaList());
		} else {
			// A province with no cities clears both lower wheels.
			cityItem.setAdapter(null);
			areaItem.setAdapter(null);
		}
	}

	private void showAreas(ArrayList<Area> tmpAreas) {
		if (tmpAreas.size() > 0) {
			areaItem.setAdapter(new ListWheelAdapter<Area>(tmpAreas));
			areaItem.setCurrentItem(0, true);
		} else {
			areaItem.setAdapter(null);
		}
	}

	public class ListWheelAdapter<T> implements WheelAdapter {
		ArrayList<T> itemList;
		/**
		 * Stays -1 for an empty list; otherwise it holds the longest item text. Example: items of
		 * 2 and 3 characters give 3.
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

	@OnClick(R.id.cancel_button)
	public void cancelButtonClick(View v) {
		finish();
	}

	@OnClick(R.id.save_button)
	public void addressSubmit(View v) {
		try {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try {
			// 校验
			if (StringUtils.isEmpty(editName.getText().toString().trim())) {
				showShortToast("收货人姓名不能为空");
				return;
			}
			if (StringUtils.isEmpty(editPhone.getText().toString().trim())) {
				showShortToast("手机号码不能为空");
				return;
			}
			if (!ValidateUtil.isPhoneNumber(editPhone.getText().toString().trim())) {
				showShortToast("请填写正确的手机号码");
				return;
			}
			// If the label still shows the placeholder string, no region has been confirmed.
			if (mAddressChooseText.getText().toString().trim().equals(getString(R.string.address_choose).trim())) {
				showShortToast("所在地区没有选择");
				return;
			}
			if (StringUtils.isEmpty(editAddressdetail.getText().toString().trim())) {
				showShortToast("详细地址不能为空");
				return;
			}
			ShipAddressesParam shipAddressesParam = new ShipAddressesParam();
			ShipAddressesParam.Ship_address shipAddress = new ShipAddressesParam.Ship_address();
			// Holds the space-joined province, city and district text from the dialog.
			shipAddress.area = mAddressChooseText.getText().toString().trim();
			shipAddress.name = editName.getText().toString().trim();
			shipAddress.phone = editPhone.getText().toString().trim();
			shipAddress.address = editAddressdetail.getText().toString().trim();
			shipAddressesParam.ship_address = shipAddress;
			loading.show();
			// 发送post请求
			AsyncTaskExecutor.executeConcurrently(
					new addAddressTask(String.valueOf(System.currentTimeMillis())),
					new String[] { "http://www.fashion-app.example:8080/ship_addresses.json?token=" + token,
							JacksonJsonUtil.beanToJson(shipAddressesParam) });
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	private class addAddressTask extends AsyncTask<String, Integer, ShipAddressesAdd> {

		private String name;

		public addAddressTask(String string) {
			this.name = string;
		}

		@Override
		protected ShipAddressesAdd doInBackground(String... params) {
			ShipAddressesAdd saa = null;
			try {
				String jsonString = CNHttpHelper.postHttp(params[0], params[1]);
				// Parsed with the application's shared ObjectMapper. A network or parse error
				// leaves saa null, which counts as a failure.
				saa = BaseApplication.getObjectMapper().readValue(jsonString, ShipAddressesAdd.class);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return saa;
		}

		@Override
		protected void onPostExecute(ShipAddressesAdd saa) {
			if (loading != null) {
				loading.dismiss();
			}
			// Success needs both result 0 and an address object. Otherwise a toast is shown and
			// the form stays filled in for a retry.
			if (saa != null && saa.result == 0 && saa.ship_address != null) {
				// 回传新地址
				setResult(RESULT_OK, new Intent().putExtra(RESULT_ADDRESS_SET, saa.ship_address));
				finish();
			} else {
				showShortToast("地址保存失败，请检查网络");
			}
		}
	}
}
