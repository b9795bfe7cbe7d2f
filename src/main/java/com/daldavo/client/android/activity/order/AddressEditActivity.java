/*
 * Edits an existing shipping address. onCreate fills the form from the parcelable "ADDRESS" extra
 * and queues a background parse of the region tree. addressChoose opens a dialog with three linked
 * wheels (state, city, area); its confirm button writes the chosen path into the region text.
 * addressSubmit validates the fields and sends the address as JSON in a PUT request through
 * editAddressTask. The stateList field is shared by the background parse and the dialog, which
 * parses it itself if it is still null.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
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
import com.daldavo.client.android.entity.order.ShipAddresses;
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

public class AddressEditActivity extends BaseActivity {
	
	/**
	 * Key under which the server's saved address is put into the result intent.
	 */
	public static final String RESULT_ADDRESS_SET = "RESULT_ADDRESS";
	@ViewInject(R.id.head_right_editbtn)
	private TextView headRightEditBtn;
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
	/**
	 * Access token read in onCreate and appended as a query parameter to the PUT URL.
	 */
	private String token;
	/**
	 * Last parsed server response, assigned on the background thread in doInBackground.
	 */
	public ShipAddressesAdd saa=null;
	/**
	 * The address being edited; its id selects the resource in the PUT URL.
	 */
	public ShipAddresses.Ship_address sas=null;
    /**
     * These wheels are rebound from the dialog layout each time addressChoose runs, and the
     * listeners read them through these fields.
     */
    WheelView stateItem;
    WheelView cityItem;
    WheelView areaItem;
    /**
     * Region tree from AreaXMLParser; it stays null until a parse succeeds.
     */
    private ArrayList<State> stateList;
	/**
	 * Region text captured when the dialog opens, so confirming an unchanged selection leaves the
	 * text untouched.
	 */
	String oldString;

	/**
	 * Joins the three wheels' current texts with single spaces, so state A, city B and area C give
	 * "A B C".
	 */
	DialogInterface.OnClickListener ackOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			final String newString = stateItem.getCurrentTextItem()+' '+cityItem.getCurrentTextItem()+' '+areaItem.getCurrentTextItem();
			if(!newString.equals(oldString))
				mAddressChooseText.setText(newString);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   super.setContentView(R.layout.address_edit);
		   ViewUtils.inject(this);
		   
			//初始化修改部分视图
			try {
				// If the extra is missing, sas is null and the first field access throws; the
				// exception is logged and the form keeps its empty fields.
				Intent intent = getIntent();
				sas = (ShipAddresses.Ship_address)intent.getParcelableExtra("ADDRESS");
				editName.setText(sas.name);
				editPhone.setText(sas.phone);
				mAddressChooseText.setText(sas.area);
				editAddressdetail.setText(sas.address);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			//在修改页面中加入thread pool
		   try {
			  
			myApplication = (BaseApplication)getApplication();
			token = myApplication.myDaldaVo.getAccessToken();
			// The parse is queued with addWork and started by execute, so the region tree is
			// usually ready before the dialog opens; the null check skips a second parse.
			myApplication.threadPool.addWork(new Runnable(){

				@Override
				public void run() {
					if (stateList == null) {
						try {
							stateList = AreaXMLParser.doParse(AddressEditActivity.this);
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
	public void addressChoose(View v){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the dialog appears.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			LogUtils.i("In settings: In settings on button click");
			oldString = mAddressChooseText.getText().toString();
			  LayoutInflater inflater = getLayoutInflater();
			  View layout = inflater.inflate(R.layout.area_layout,(ViewGroup) findViewById(R.id.area_layout)); 
			  // On Honeycomb and later the holo light theme is used; older versions wrap the
			  // context in the app's dialog style instead. A null negative listener just dismisses
			  // the dialog.
			  if(AndroidVersionCheckUtils.hasHoneycomb()){
				  new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
				  .setView(layout)
				  .setPositiveButton(R.string.define, ackOnClickListener) 
				  .setNegativeButton(R.string.cancel, null)
				  .show();
			  }else {
				  new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.SjbAppTheme_Dialog))
				  .setView(layout)
				  .setPositiveButton(R.string.define, ackOnClickListener) 
				  .setNegativeButton(R.string.cancel, null)
				  .show();
			}
			  // The wheels are looked up after show(); the dialog already holds this view, so
			  // configuring them now still changes what is displayed.
			  stateItem = (WheelView) layout.findViewById(R.id.state);
			  cityItem = (WheelView) layout.findViewById(R.id.city);
			  areaItem = (WheelView) layout.findViewById(R.id.area);
		      // Falls back to parsing on the UI thread if the background parse has not finished.
		      // If parsing fails, stateList stays null, the next call on it throws, and the outer
		      // catch logs that exception.
		      if (stateList == null) {
					try {
						stateList = AreaXMLParser.doParse(AddressEditActivity.this);
					} catch (XmlPullParserException e) {
						LogUtils.e(e.getMessage(), e);
						Log.i("In Settings", "XmlPullParserException");
					} catch (IOException e) {
						LogUtils.e(e.getMessage(), e);
						Log.i("In Settings", "IOException");
					}
			}
				
			  stateItem.setVisibleItems(5);
			  stateItem.setCyclic(true);
			  stateItem.setInterpolator(new AnticipateOvershootInterpolator());
			  stateItem.setAdapter(new ListWheelAdapter<State>(stateList));
			  // The initial fill uses the cities of the currently selected state and the areas of
			  // that state's first city. If either list is empty, that wheel gets no adapter.
			  if (!stateList.isEmpty()) {
				  ArrayList<City> initCities = stateList.get(stateItem.getCurrentItem()).getAreaList();
				  if (initCities.size() > 0) {
					  cityItem.setAdapter(new ListWheelAdapter<City>(initCities));
					  ArrayList<Area> initAreas = initCities.get(0).getAreaList();
					  if (initAreas.size() > 0) {
						  areaItem.setAdapter(new ListWheelAdapter<Area>(initAreas));
					  }
				  }
			  }
			  cityItem.setVisibleItems(5);
			  cityItem.setCyclic(true);
			  cityItem.setInterpolator(new AnticipateOvershootInterpolator());
			  areaItem.setVisibleItems(5);
			  areaItem.setCyclic(true);
			  areaItem.setInterpolator(new AnticipateOvershootInterpolator());
			  // A new state resets the city wheel to index 0 and loads the first city's areas. A
			  // state with no cities clears only the city adapter and leaves the area wheel as it
			  // was.
			  stateItem.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					ArrayList<City> tmpList = stateList.get(newValue).getAreaList();
					if(tmpList.size()>0){
						cityItem.setAdapter(new ListWheelAdapter<City>(tmpList));
						cityItem.setCurrentItem(0, true);
						ArrayList<Area> tmpAreas = tmpList.get(0).getAreaList();
						if(tmpAreas.size()>0){
							areaItem.setAdapter(new ListWheelAdapter<Area>(tmpAreas));
							areaItem.setCurrentItem(0, true);
						}else {
							areaItem.setAdapter(null);
						}
					}else{
						cityItem.setAdapter(null);
					}
				}
			});
			  // newValue indexes the cities of whichever state the state wheel currently shows, so
			  // the two wheels must stay in step.
			  cityItem.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int stateIndex = stateItem.getCurrentItem();
					ArrayList<City> tmpCities = stateList.get(stateIndex).getAreaList();
					ArrayList<Area> tmpAreas = tmpCities.get(newValue).getAreaList();
					if(tmpAreas.size()>0){
						areaItem.setAdapter(new ListWheelAdapter<Area>(tmpAreas));
						areaItem.setCurrentItem(0, true);
					}else {
						areaItem.setAdapter(null);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	/**
	 * Presents a list through each item's toString. The length field holds the longest such
	 * string, so "Xi'an" and "Beijing" give 7; an empty list leaves it at -1.
	 */
	public class ListWheelAdapter<T> implements WheelAdapter{
		ArrayList<T> itemList;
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
	
	/**
	 * Closes the screen without setting a result.
	 */
	@OnClick(R.id.cancel_button)
	public void cancelButtonClick(View v){
		finish();
		
	}
	
	@OnClick(R.id.save_button)
	public void addressSubmit(View v){
		try {
			//隐藏键盘部分
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null; the resulting exception is caught and logged, so
			// validation still runs.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try {
			//校验部分
			try {
				// The checks run in order, and the first one that fails shows a toast and returns
				// without sending anything. The phone number must be non-empty and also pass
				// ValidateUtil.isPhoneNumber.
				ShipAddressesParam shipAddressesParam = new ShipAddressesParam();
				if(StringUtils.isEmpty(editName.getText().toString().trim())){
					showShortToast("收货人姓名不能为空");
					return;
				}
				if(StringUtils.isEmpty(editPhone.getText().toString().trim())){
					showShortToast("手机号码不能为空");
					return;
				}
				if(!ValidateUtil.isPhoneNumber(editPhone.getText().toString().trim())){
					showShortToast("请填写正确的手机号码");
					return;
				}
				// The region counts as unchosen while its text still equals the address_choose
				// prompt string.
				if(mAddressChooseText.getText().toString().trim().equals(getString(R.string.address_choose).toString().trim())){
					showShortToast("所在地区没有选择");
					return;
				}
				if(StringUtils.isEmpty(editAddressdetail.getText().toString().trim())){
					showShortToast("详细地址不能为空");
					return;
				}
				//获得params
				ShipAddressesParam.Ship_address shipAddress = new ShipAddressesParam.Ship_address();
				// Every value is trimmed before it is put into the request body.
				shipAddress.area=mAddressChooseText.getText().toString().trim();
				shipAddress.name=editName.getText().toString().trim();
				shipAddress.phone=editPhone.getText().toString().trim();
				shipAddress.address=editAddressdetail.getText().toString().trim();
				shipAddressesParam.ship_address = shipAddress;
				//发送put请求
				try {
					// The timestamp only serves as the task's name. params[0] is the URL built
					// from sas.id and the token, and params[1] is the JSON body.
					AsyncTaskExecutor.executeConcurrently(
							new editAddressTask(String.valueOf(System.currentTimeMillis())),
							new String[]{"http://api.shop.example:8080/ship_addresses/"+sas.id+".json?token="+token,
							JacksonJsonUtil.beanToJson(shipAddressesParam)});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}	
	}
	
	
	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/**
	 * Sends the PUT request off the main thread and reports the outcome on the main thread.
	 */
	private class editAddressTask extends AsyncTask<String, Integer, ShipAddressesAdd> {

		private String name;
		public editAddressTask(String string) {
			this.name = string;
		}

		@Override
		protected ShipAddressesAdd doInBackground(String... params) {
			
			try {
				// Any exception from the request or from JSON parsing makes the task return null,
				// which onPostExecute treats as a failure.
				String jsonString = CNHttpHelper.put(params[0], params[1]);
				saa = BaseApplication.getObjectMapper().readValue(jsonString, ShipAddressesAdd.class);
				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				return null;
			}
			return saa;
		}
		
		@Override
		protected void onPostExecute(ShipAddressesAdd saa) {
			// Only a non-null response with result 0 counts as success; it hands back ship_address
			// under RESULT_ADDRESS_SET and closes the screen. Any other outcome keeps the form
			// open and shows a retry toast.
			if(saa != null&&saa.result==0){
				//在回调方法中回传saa对象
				setResult(RESULT_OK, new Intent().putExtra(RESULT_ADDRESS_SET, saa.ship_address));					
				finish();
			} else {
				showShortToast("保存失败，请重试");
			}
		}
	}
}
