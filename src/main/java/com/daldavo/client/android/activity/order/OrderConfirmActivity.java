/*
 * Shows an order summary built from cart groups passed in the launching Intent and submits them as
 * one merged order. onCreate reads the groups and sums every group's ship fee and every item's
 * price times quantity into orderTotal. It then selects alipay as the payment method and starts a
 * background fetch of the default ship address. The user may replace that address through the add
 * or manage screens, whose results arrive in onActivityResult and update ship_address_id. On pay,
 * the click handler builds a MergeOrders body with every item id, per-brand messages and the
 * payment and address ids, and posts it through ContentTask. On success the cart screen is
 * finished and the pay screen opens with sjbOrderPay; the nested item adapter also opens a product
 * detail screen through getSkusInfoTask.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog1;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.entity.order.MergeOrders;
import com.daldavo.client.android.entity.order.OrderCartJson;
import com.daldavo.client.android.entity.order.OrderCreate;
import com.daldavo.client.android.entity.order.ShipAddresses;
import com.daldavo.client.android.entity.order.ShipAddressesList;
import com.daldavo.client.android.entity.order.SjbOrderPay;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.ConversionHelper;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.NestedListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity {

	@ViewInject(R.id.order_noaddress_lay)
	private View orderNoaddressLay;
	@ViewInject(R.id.order_addressedit_lay)
	private View orderAddressEditLay;
	@ViewInject(R.id.order_ad_name_txt)//收货人
	private TextView orderAdNameTxt;
	@ViewInject(R.id.order_ad_phone_txt)//收货人电话
	private TextView orderAdPhoneTxt;
	@ViewInject(R.id.order_address_txt)//收货人地址
	private TextView orderAddressTxt;
	/**
	 * Intent key for the parcelable list of OrderCartJson.Res groups; each group carries brand,
	 * brand_id, ship_fee and its datas items.
	 */
	public static final String EXTRA_SJB_ORDERCONFIRM =  "SJBORDERCONFIRM";
	/**
	 * Key under which the add-address result carries a Ship_address; the manage screen's result is
	 * read under "ADDRESS" instead.
	 */
	public static final String RESULT_ADDRESS_SET = "RESULT_ADDRESS";//返回地址
	public ArrayList<OrderCartJson.Res> orderres;
	private OrderConfirmListAdapter adapter;
	@ViewInject(R.id.order_innerlistview)
	private InnerListView orderInnerListView;
	/**
	 * Request codes that let onActivityResult tell the add screen's result from the manage
	 * screen's.
	 */
	static final int ADD_REQUEST_CODE =  1;    //添加地址请求code
	static final int MANAGE_REQUEST_CODE =  6; //管理地址
	/**
	 * Set by the default-address task or by an address screen result; the pay click refuses to
	 * submit while it is empty and parses it with Integer.parseInt.
	 */
	public String ship_address_id = null;//收货地址id
	@ViewInject(R.id.total_price_txt)
	private TextView totalPriceTxt;
	/**
	 * Accumulated once in onCreate and reused unchanged by the pay click as orderSum.
	 */
	private double orderTotal;
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	private LoadingProcessDialog1 loading = null;
	private String token;
	private BaseApplication myApplication;
	@ViewInject(R.id.sjb_bouncescrollview)
	private ScrollView orderScrollView;
	@ViewInject(R.id.orderpay_txt)
	private View payAccountsTxt;
	@ViewInject(R.id.pay_alipay_leftcorner_img)
	private ImageView payAlipayLeftcornerImg;
	@ViewInject(R.id.pay_alipay_btn)
	private ImageButton payAlipayBtn;
	@ViewInject(R.id.pay_weixin_btn)
	private ImageButton payWeixinBtn;
	@ViewInject(R.id.pay_weixin_check_box)
	private CheckBox payWeixinCheckBox;
	@ViewInject(R.id.pay_alipay_check_box)
	private CheckBox payAlipayCheckBox;
	@ViewInject(R.id.pay_weixin_leftcorner_img)
	private ImageView payWeixinLeftcornerImg;
	/**
	 * Holds the chosen payment string and, after the order is created, the order id and number
	 * handed to the pay screen.
	 */
	private SjbOrderPay sjbOrderPay;
	/**
	 * Passed to the manage screen as "DEFAULTADDRESSID", or an empty string while still null.
	 */
	public String defaultAddressId = null;
	/**
	 * Each message EditText the brand adapter has inflated, listed once; its tag holds the group
	 * position it currently shows.
	 */
	private ArrayList<EditText> editTextLists = new ArrayList<EditText>(); 

	/**
	 * Linear scan for the EditText whose tag equals this group index; returns null when no row for
	 * that group has been bound, and a null or non-Integer tag never matches.
	 */
	private EditText findMarkEditText(int position) {
		for (EditText et : editTextLists) {
			if (Integer.valueOf(position).equals(et.getTag())) {
				return et;
			}
		}
		return null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_confirm);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog1(OrderConfirmActivity.this);
		// Dismissed in addressDefaultTask.onPostExecute, whether or not an address was found.
		loading.show();
		orderInnerListView.setParentScrollView(orderScrollView);
		orderInnerListView.setMaxHeight(166900);
		sjbOrderPay = new SjbOrderPay();
		orderres = getIntent().getParcelableArrayListExtra(EXTRA_SJB_ORDERCONFIRM);
		// A bad ship_fee skips the rest of its group, a bad item is logged and skipped alone, and
		// a missing extra (null list) is caught by the outer try. Example: ship fee "10" with
		// items 99.5×2 and 20×1 gives 10 + 199 + 20 = 229.
		try{
			for (int i = 0; i < orderres.size(); i++) {
				try{
					OrderCartJson.Res or = orderres.get(i);
				    orderTotal += Double.parseDouble(or.ship_fee);
				    for (int j = 0; j < or.datas.size(); j++) {
				    	try{
				    		OrderCartJson.Res.Datas ord=or.datas.get(j);
				    		orderTotal += Double.parseDouble(ord.price)*Integer.parseInt(ord.quantity);
				    	}catch (Exception e) {
				    		LogUtils.e(i+"##"+j+e.getMessage(),e);
				    		LogUtils.i(e.getMessage(),e);
						}
				    }
				}catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		// Shown rounded to two decimals with the yuan suffix, e.g. 229.0 becomes "229.0元" or
		// similar per saveTwoDecimals.
		totalPriceTxt.setText(String.valueOf(ConversionHelper.saveTwoDecimals(orderTotal))+"元");
		
		myApplication = (BaseApplication) getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		// Clears both methods first, then preselects alipay exactly as orderAlipayBtnClick's
		// select branch does.
		checkStateAlipayButtons();
		payAlipayCheckBox.setChecked(true);
		payAlipayLeftcornerImg.setVisibility(View.VISIBLE);
		sjbOrderPay.orderPayment="alipay";
		
		try {
			// The timestamp is only stored as the task's name.
			AsyncTaskExecutor.executeConcurrently(new addressDefaultTask(String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		adapter = new OrderConfirmListAdapter(orderres);
		orderInnerListView.setAdapter(adapter);
		//支付
		payAccountsTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order name comes from the first group's brand, so the list must not be empty
				// here.
				sjbOrderPay.orderName = orderres.get(0).brand;
				sjbOrderPay.orderDesc = "上街吧购物";
				sjbOrderPay.orderSum = String.valueOf(ConversionHelper.saveTwoDecimals(orderTotal));
				// Checked in this order; the first empty field shows its toast and aborts.
				// orderPayment is null when the user has deselected both methods.
				if(StringUtils.isEmpty(sjbOrderPay.orderName)){
					showShortToast("订单名称不能为空");
					return;
				}
				if(StringUtils.isEmpty(sjbOrderPay.orderDesc)){
					showShortToast("订单描述不能为空");
					return;
				}
				if(StringUtils.isEmpty(sjbOrderPay.orderSum)){
					showShortToast("订单金额不能为空");
					return;
				}
				if(StringUtils.isEmpty(sjbOrderPay.orderPayment)){
					showShortToast("支付方式不能为空");	
					return;
				}
				MergeOrders mos = new MergeOrders();
				mos.ids = new ArrayList<>();
				mos.marks = new ArrayList<>();
				// One id is added per item, and one mark per item rather than per group, each
				// carrying the group's brand_id and the text of that group's EditText. Example: a
				// group of three items yields three marks with the same brand_id and message.
				// Items whose group has no bound EditText add an id but no mark; blank text
				// becomes a null mark.
				for (int i = 0; i < orderres.size(); i++) {
					for (int j = 0; j < orderres.get(i).datas.size(); j++) {
						MergeOrders.Marks mm = new MergeOrders.Marks();
						mos.ids.add(orderres.get(i).datas.get(j).id);
				        mm.brand_id = orderres.get(i).brand_id;
				        EditText markText = findMarkEditText(i);
				        if(markText!=null){
				        	if(markText.getText().toString().trim().length()!=0){
				        		mm.mark = markText.getText().toString().trim();
				        	}else{
				        		mm.mark = null;
				        	}
				        	mos.marks.add(mm);
				        } 
					}
				}
				// "alipay" maps to 1 and "weixin" to 2; any other value falls back to 1.
				if(sjbOrderPay.orderPayment.equals("alipay")){
					mos.payment_method_id = 1;
				}else if(sjbOrderPay.orderPayment.equals("weixin")){
					mos.payment_method_id = 2;
				}else{
					mos.payment_method_id = 1;
				}
				
				// A valid address is required to submit; shipping_method_id is always 2 when it is
				// present.
				if(StringUtils.isNotEmpty(ship_address_id)&&ship_address_id!=null){
					mos.ship_address_id = Integer.parseInt(ship_address_id);
					mos.shipping_method_id = 2;
				}else{
					if(loading!=null){	
						loading.dismiss();
					}
					showLongToast("请填写收货地址");
					return;
				}
				try {
					// The JSON body is handed to ContentTask as params[0].
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), JacksonJsonUtil.beanToJson(mos));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			
		});
		
	}
	
	//取消
	@OnClick(R.id.sjb_btn_cancel)
    public void cancelButtonClick(View v) {
		finish();
    }
	
	//添加地址
	@OnClick(R.id.order_noaddress_lay)
	public void orderNoaddressLayClick(View v){
		// Result comes back with ADD_REQUEST_CODE.
		startActivityForResult(new Intent(OrderConfirmActivity.this,AddressAddActivity.class), ADD_REQUEST_CODE);
	}
	//编辑地址
	@OnClick(R.id.order_addressedit_lay)
	public void orderAddressEditLayClick(View v){
		// The manage screen always receives the extra, with an empty string standing for no known
		// default.
		if(defaultAddressId==null){
			startActivityForResult(new Intent(OrderConfirmActivity.this,
					AddressManageActivity.class).putExtra("DEFAULTADDRESSID","")
					,MANAGE_REQUEST_CODE);
		}else{
			startActivityForResult(new Intent(OrderConfirmActivity.this,
					AddressManageActivity.class).putExtra("DEFAULTADDRESSID",defaultAddressId)
					,MANAGE_REQUEST_CODE);
		}
		
	}
	//添加和编辑地址回调返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches update the address views and ids the same way; only the extra key differs.
		// Any exception, such as a null data Intent, is logged and leaves the previous address in
		// place. Other request codes, including 1001, go to super.
		if (requestCode == ADD_REQUEST_CODE && (resultCode == RESULT_OK)) {
			try{
				ShipAddresses.Ship_address sds = (ShipAddresses.Ship_address) data.getParcelableExtra(RESULT_ADDRESS_SET);
				orderNoaddressLay.setVisibility(View.GONE);
				orderAddressEditLay.setVisibility(View.VISIBLE);
				orderAdNameTxt.setText(sds.name);
				orderAdPhoneTxt.setText(sds.phone);
				orderAddressTxt.setText(sds.area+"  "+sds.address);
				ship_address_id = sds.id;
				defaultAddressId = sds.id;	
			}catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}else if(requestCode == MANAGE_REQUEST_CODE && (resultCode == RESULT_OK)){
			try{
				ShipAddresses.Ship_address sds = (ShipAddresses.Ship_address) data.getParcelableExtra("ADDRESS");
				orderNoaddressLay.setVisibility(View.GONE);
				orderAddressEditLay.setVisibility(View.VISIBLE);
				orderAdNameTxt.setText(sds.name);
				orderAdPhoneTxt.setText(sds.phone);
				orderAddressTxt.setText(sds.area+"  "+sds.address);
				ship_address_id = sds.id;
				defaultAddressId = sds.id;	
			}catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	//重置支付宝和微信选中状态
	private void checkStateAlipayButtons() {
		// Unchecks both methods and hides both corner marks; callers then check at most one.
		payAlipayCheckBox.setChecked(false);
		payAlipayLeftcornerImg.setVisibility(View.GONE);
		payWeixinCheckBox.setChecked(false);
		payWeixinLeftcornerImg.setVisibility(View.GONE);
	}
	//支付宝方式
	@OnClick(R.id.pay_alipay_btn)
	public void orderAlipayBtnClick(View v){
		// Acts as a toggle: tapping the selected method deselects it and sets orderPayment to
		// null, which the pay click then rejects.
		if(!payAlipayCheckBox.isChecked()){
			checkStateAlipayButtons();
			payAlipayCheckBox.setChecked(true);
			payAlipayLeftcornerImg.setVisibility(View.VISIBLE);
			sjbOrderPay.orderPayment="alipay";
		}else{
			checkStateAlipayButtons();
			sjbOrderPay.orderPayment=null;
		}
	}
	//微信方式
	@OnClick(R.id.pay_weixin_btn)
	public void orderWeixinBtnClick(View v){
		// Same toggle as alipay, with "weixin" as the stored value.
		if(!payWeixinCheckBox.isChecked()){
			checkStateAlipayButtons();
			payWeixinCheckBox.setChecked(true);
			payWeixinLeftcornerImg.setVisibility(View.VISIBLE);
			sjbOrderPay.orderPayment="weixin";
		}else{
			checkStateAlipayButtons();
			sjbOrderPay.orderPayment=null;
		}
	}
	
	//获取默认地址异步类
	private class addressDefaultTask extends AsyncTask<Void, Integer, ShipAddresses.Ship_address> {
		 private String name;
		 public addressDefaultTask(String name){
		   this.name = name;
		 }
		 
		 @Override
		 protected ShipAddresses.Ship_address doInBackground(Void... params) {
			 //从网络获取数据
			 ShipAddresses.Ship_address ads = null;
			 try {
				 // Requests only the default address with the access token; the first entry of a
				 // non-empty list is used, otherwise null is returned, including on any network or
				 // parse error.
				 ShipAddressesList adsList = BaseApplication.getObjectMapper().readValue(CNHttpHelper.getHttp("http://www.shop-service.example:8080/ship_addresses.json?token="+token+"&&is_default=1"), ShipAddressesList.class);
				 if(adsList!=null&&adsList.ship_addresses!=null&&adsList.ship_addresses.size()!=0){
				    ads = adsList.ship_addresses.get(0);
				 }
			 } catch (Exception e) {
				 LogUtils.e(e.getMessage(), e);
			 }
			 return ads;
		 }
		 
		 @Override
		 protected void onPostExecute(ShipAddresses.Ship_address result) {
		  if(loading!=null){	
			  loading.dismiss();
		  }
		  // With no result the no-address layout stays visible, so the user must add one before
		  // paying.
		  if(result!=null){
			  // Scrolls back to the top so the newly filled address block is visible.
			  orderScrollView.fullScroll(ScrollView.FOCUS_UP);
			  ship_address_id = result.id;
			  defaultAddressId = result.id;	
			  orderNoaddressLay.setVisibility(View.GONE);
			  orderAddressEditLay.setVisibility(View.VISIBLE);
			  orderAdNameTxt.setText(result.name);
			  orderAdPhoneTxt.setText(result.phone);
			  orderAddressTxt.setText(result.area+"  "+result.address);
		  }	  
		 }
	 } 
	//设置订单异步类
	private class ContentTask extends AsyncTask<String, Integer, OrderCreate> {
		 private String name;
		 public ContentTask(String name){
		  this.name = name;
		 }
		 
		 @Override
		 protected OrderCreate doInBackground(String... params) {
			 //从网络获取数据
			 String content;
			 OrderCreate oct = null;
		  try {
		     // Posts the merged-order JSON with the access token and parses the reply into
		     // OrderCreate; any failure yields null.
		     content =    CNHttpHelper.postHttp("http://www.shop-service.example:8080/orders.json?token="+token, params[0]);
		     oct = BaseApplication.getObjectMapper().readValue(content, OrderCreate.class);
		  } catch (Exception e) {
			  LogUtils.e(e.getMessage(), e);
		  }
		  return oct;
		 }
		 
		 @Override
		 protected void onPostExecute(OrderCreate result) {
		  if(loading!=null){	
			  loading.dismiss();
		  }
		  try{
			  if(result!=null){
					// A result of "0" means the order was created: its id and number go into
					// sjbOrderPay, the cart screen is finished through its static instance (errors
					// there are only logged), the pay screen opens and this screen closes. Any
					// other result or a null reply shows the failure toast.
					if(result.result.equals("0")){
					  sjbOrderPay.orderId = result.order.id;
					  sjbOrderPay.orderNumber = result.order.number;
					  try{
						OrderCartActivity.instance.finish();
					  }catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					  }
					  startActivity(new Intent(OrderConfirmActivity.this,OrderCartPayActivity.class).putExtra("SJBORDERPAY", sjbOrderPay));
					  finish();
				    }else{
				      showLongToast("下单失败，请检查网络");
				    }
					}else{
						showLongToast("下单失败，请检查网络");
					}
		  }catch (Exception e) {
			  LogUtils.e(e.getMessage(), e);
		  }
		 
		 }
	 } 
	
	//list
	class OrderConfirmListAdapter extends BaseAdapter{
		/**
		 * Holds the same list the activity reads, so positions here match the group indexes used
		 * in the pay click.
		 */
		private ArrayList<OrderCartJson.Res> orderConfirmList;
		public OrderConfirmListAdapter(ArrayList<OrderCartJson.Res> orderConfirmList){
	    	this.orderConfirmList = orderConfirmList;
	    }
		@Override
		public int getCount() {
			return orderConfirmList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderConfirmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint({ "InflateParams", "ViewTag" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemViewHolder holder;
			// Standard holder reuse; the message EditText is also stored on the row under its view
			// id as a keyed tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.goodsconfirm_listitem,null);
				holder = new ItemViewHolder();
				ViewUtils.inject(holder,convertView); 
				convertView.setTag(holder);
				convertView.setTag(R.id.sjb_suggest_text, holder.sjb_suggest_text);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// Retagged on every bind, so a recycled EditText always reports the group it currently
			// shows to findMarkEditText.
			holder.sjb_suggest_text.setTag(position);
			final OrderCartJson.Res or = orderConfirmList.get(position);
			// A fresh nested adapter is built on each bind for this group's items.
			final OrderConfirmNestedListAdapter mNestedListAdapter = new OrderConfirmNestedListAdapter(or.brand,or.datas);
			holder.goodsconfirmNestedlist.setAdapter(mNestedListAdapter);
			holder.goodsconfirmListHeadBrandtxt.setText(or.brand);
			holder.goodsconfirmListHelplay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The help screen receives the sku_id of the group's first item.
					startActivity(new Intent(OrderConfirmActivity.this,OrderHelpUPSActivity.class).putExtra("SKU_ID", or.datas.get(0).sku_id));
				}
			});
			// Group subtotal: items plus one ship fee when the group has items. Example: 99.5×2
			// and 20×1 with ship_fee "10" gives 219 + 10 = 229.
			double stPrice = 0.00;
			for (int si = 0; si < or.datas.size(); si++) {
				OrderCartJson.Res.Datas ord=or.datas.get(si);
				stPrice +=  Double.parseDouble(ord.price)*Integer.parseInt(ord.quantity);
			}
			//运费每个品牌订单只计一次
			if(or.datas.size() > 0){
				stPrice += Double.parseDouble(or.ship_fee);
			}
			holder.order_upspay_txt.setText("￥ "+or.ship_fee);
			holder.order_spay_txt.setText("￥ "+ConversionHelper.saveTwoDecimals(stPrice));
			
			// List contains compares by identity, so each inflated EditText is added once even
			// though rows are bound many times.
			if(!editTextLists.contains(holder.sjb_suggest_text)){
				editTextLists.add(holder.sjb_suggest_text);
			}
			
			return convertView;
		}
		/**
		 * Fields are filled by ViewUtils.inject from the row layout.
		 */
		private final class ItemViewHolder {
			@ViewInject(R.id.goodsconfirm_nestedlist)// 详细订单
			NestedListView goodsconfirmNestedlist;
			@ViewInject(R.id.goodsconfirm_list_headBrandtxt)// 品牌
			TextView goodsconfirmListHeadBrandtxt;
			@ViewInject(R.id.goodsconfirm_list_help_lay)//ups帮助说明
			LinearLayout goodsconfirmListHelplay;
			@ViewInject(R.id.order_upspay_txt)//ups费用price
			TextView order_upspay_txt;
			@ViewInject(R.id.order_spay_txt)//各订单计算费用price
			TextView order_spay_txt;
			@ViewInject(R.id.sjb_suggest_text)//留言
			EditText sjb_suggest_text;
		}
	}
	//商品列表
	
	class OrderConfirmNestedListAdapter extends BaseAdapter{
		private String brandText;
		private ArrayList<OrderCartJson.Res.Datas> orderNestedList;
		public OrderConfirmNestedListAdapter(String brandText,ArrayList<OrderCartJson.Res.Datas> orderNestedList){
			this.brandText = brandText;
	    	this.orderNestedList = orderNestedList;
	    }
		@Override
		public int getCount() {
			return orderNestedList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderNestedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NestedViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.goodsconfirm_nestedlistitem,null);
				holder = new NestedViewHolder();
				ViewUtils.inject(holder,convertView); 
				convertView.setTag(holder);
			} else {
				holder = (NestedViewHolder) convertView.getTag();
			}
			// Each nested row shows the parent group's brand with this item's image, color, size,
			// price and quantity.
			final OrderCartJson.Res.Datas ord = orderNestedList.get(position);
			imageLoader.displayImage(ord.image, holder.goodsPicItmImg, options, animateFirstListener);		
			holder.goodsBrandItmTxt.setText(brandText);
			holder.goodsColorItmTxt.setText("颜色:"+ord.color);
			holder.goodsSizeItmTxt.setText("尺码: "+ord.size);
			holder.goodsPriceItmTxt.setText("￥ "+ord.price);
			holder.goodsNumsItmTxt.setText("x "+ord.quantity);
			holder.goodsPicItmImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Fetches the item behind this sku in the background; the row position is
						// passed along as a string.
						AsyncTaskExecutor.executeConcurrently(new getSkusInfoTask(String.valueOf(System.currentTimeMillis()),String.valueOf(position)), ord.sku_id);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
			return convertView;
		}
		private final class NestedViewHolder {
			@ViewInject(R.id.goods_pic_itm_img)
			ImageView goodsPicItmImg;
			@ViewInject(R.id.goods_brand_itm_txt)
			TextView goodsBrandItmTxt;
			@ViewInject(R.id.goods_color_itm_txt)
			TextView goodsColorItmTxt;
			@ViewInject(R.id.goods_size_itm_txt)
			TextView goodsSizeItmTxt;
			@ViewInject(R.id.goods_price_itm_txt)
			TextView goodsPriceItmTxt;
			@ViewInject(R.id.goods_nums_itm_txt)
			TextView goodsNumsItmTxt;
		}
		/**
		 * One listener instance is shared by every row of this adapter.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	}
	
	//获取商品信息SKUS
	private class getSkusInfoTask extends AsyncTask<String, Integer, Item> {
		 private String name,position;
		 public getSkusInfoTask(String name,String position){
		  this.name = name;
		  this.position = position;
		 }
		 @Override
		 protected Item doInBackground(String... params) {
			 Item tm = null;
			 try{
				 //从网络获取数据
				 String response;	  
				 Gson gson = new Gson();
				 String itemJson;
				 JSONObject jsonObject ;
				 // Loads the sku by id, takes its "item" field as a JSON string and maps it to
				 // Item with Gson; any failure returns null.
				 response = CNHttpHelper.getHttp("http://www.shop-service.example:8080/skus/"+params[0]+".json?token="+token);
				 jsonObject = new JSONObject(response);
				 itemJson = jsonObject.getString("item");
				 tm = gson.fromJson(itemJson, Item.class);
			 }catch (Exception e) {
				 LogUtils.e(e.getMessage(),e);
			 }
			 return tm;
		 }
		 @Override
		 protected void onPostExecute(Item tm) {
			 // A null item opens nothing.
			 if(tm!=null){
				    Intent intent = new Intent(OrderConfirmActivity.this,BabyDetailFragmentActivity.class);
				    Bundle bundle = new Bundle();
				    bundle.putSerializable("Item", tm);
				    intent.putExtras(bundle);
				    intent.putExtra("Position", position);
				    // Request code 1001 matches neither address branch, so its result falls
				    // through to super.onActivityResult.
				    startActivityForResult(intent, 1001);
					
			 }
		 }
	 } 

	@Override
	protected boolean isSlideIn() {
		return false;
	}
	
}
