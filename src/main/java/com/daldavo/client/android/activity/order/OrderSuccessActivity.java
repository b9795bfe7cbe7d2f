/*
 * Shows the confirmation screen for a placed order. onCreate reads the order id, payment method
 * and order numbers from the launching Intent, shows a loading dialog and starts OrderSuccessTask
 * to fetch the order JSON with the user's access token. The task parses the response into ocjs and
 * sums every sub-order's shipping fee and goods cost into orderCartSum. On the main thread it then
 * fills the sub-order list, the address, the total, the serial number and the creation time, and
 * ticks one payment option. Each sub-order row builds its own OrderSuccessNestedListAdapter for
 * its goods, and tapping a goods image runs getSkusInfoTask, which fetches the SKU and opens the
 * detail screen.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.daldavo.client.android.entity.order.OrderCartJson.Res;
import com.daldavo.client.android.entity.order.OrderCartJson.Res.Datas;
import com.daldavo.client.android.entity.order.OrderSuccessJson;
import com.daldavo.client.android.entity.order.ShipAddresses.Ship_address;
import com.daldavo.client.android.fragmentactivity.BabyDetailFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.ConversionHelper;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.NestedListView;
import com.daldavo.client.android.widget.StretchScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 下单成功页面
 * 
 */
public class OrderSuccessActivity extends BaseActivity{
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.order_innerlistview)
	private InnerListView orderInnerListView;				//自定义ListView
	@ViewInject(R.id.sjb_bouncescrollview)
	private StretchScrollView orderScrollView;              //自定义ScrollView
	//支付方式
	@ViewInject(R.id.pay_alipay_btn)
	private ImageButton payAlipayBtn;
	/**
	 * Checked state is set only in onPostExecute, from payment_method_id; this screen registers no
	 * click handling for it.
	 */
	@ViewInject(R.id.pay_alipay_check_box)
	private CheckBox payAlipayCheckBox;
	@ViewInject(R.id.pay_alipay_leftcorner_img)
	private ImageView payAlipayLeftcornerImg;
	@ViewInject(R.id.pay_weixin_btn)
	private ImageButton payWeixinBtn;
	@ViewInject(R.id.pay_weixin_check_box)
	private CheckBox payWeixinCheckBox;
	@ViewInject(R.id.pay_weixin_leftcorner_img)
	private ImageView payWeixinLeftcornerImg;

	/**
	 * Access token read from the application in onCreate and appended as a query parameter to both
	 * the order URL and the SKU URL.
	 */
	private String token;
	/**
	 * Shown in onCreate before the request starts, and dismissed in onPostExecute whether or not
	 * the load succeeded.
	 */
	private LoadingProcessDialog1 loading = null;
	private BaseApplication myApplication;
	/**
	 * Intent extra keys: the caller must put the id and the order numbers as Strings and the
	 * payment method as an int, matching the getStringExtra and getIntExtra reads in onCreate.
	 */
	public static final String EXTRA_ORDERSUCCESS_ID="ORDERSUCCESSID";
	public static final String EXTRA_ORDERSUCCESS_PID="PAYMENTMETHODID";
	public static final String EXTRA_ORDERSUCCESS_ORDERSNUMS="ORDERSUCCESSORDERSNUMS";
	public String orderid;
	public String ordernums;
	/**
	 * Grand total written by OrderSuccessTask on its worker thread and read in onPostExecute; it
	 * starts at 0 and is only added to, never reset.
	 */
	public double orderCartSum = 0;
	public OrderSuccessListAdapter adapter = null;
	/**
	 * Full parsed response, assigned in doInBackground; onPostExecute reads ship_address and
	 * created_at_bj from it.
	 */
	public OrderSuccessJson ocjs = null;
	/**
	 * 1 selects Alipay, 2 selects WeChat, and any other value falls back to Alipay in
	 * onPostExecute.
	 */
	public int payment_method_id=1; 
	//下单成功页面
	@ViewInject(R.id.order_ad_name_txt)
	private TextView orderAdNameTxt;          // 收货地址姓名
	@ViewInject(R.id.order_ad_phone_txt)
	private TextView orderAdPhoneTxt;		  // 收货地址电话						
	@ViewInject(R.id.order_address_txt)
	private TextView orderAddressTxt;		  // 收货地址
	@ViewInject(R.id.orderpay_sum_txt)
	private TextView orderpaySumTxt;
	@ViewInject(R.id.order_serialnum_text)
	private TextView orderSerialnumTxt;
	@ViewInject(R.id.order_createdtime_text)
	private TextView orderCreatedtimeText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_success);
		ViewUtils.inject(this);
		orderInnerListView.setParentScrollView(orderScrollView);
		orderInnerListView.setMaxHeight(166900);
		loading = new LoadingProcessDialog1(this);
		// The dialog covers the screen until OrderSuccessTask finishes.
		loading.show();
		
	    myApplication = (BaseApplication) getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		orderid = getIntent().getStringExtra(EXTRA_ORDERSUCCESS_ID);
		// Defaults to 1 (Alipay) when the caller did not supply the extra.
		payment_method_id = getIntent().getIntExtra(EXTRA_ORDERSUCCESS_PID,1);
		ordernums = getIntent().getStringExtra(EXTRA_ORDERSUCCESS_ORDERSNUMS);
		// orderid and token are concatenated as given, without URL encoding, into the path and the
		// query.
		String url = "http://www.shop.example:8080/orders/" +orderid + ".json"+"?token=" + token;
		// The URL becomes params[0] of doInBackground; the timestamp is only stored as the task
		// name.
		AsyncTaskExecutor.executeConcurrently(new OrderSuccessTask(String.valueOf(System.currentTimeMillis())), url);
	}
	
	/**
	 * Clears both check boxes and hides both corner images, so the caller can then turn on exactly
	 * one option.
	 */
	private void checkStateAlipayButtons(){
		payAlipayCheckBox.setChecked(false);
		payAlipayLeftcornerImg.setVisibility(View.GONE);
		payWeixinCheckBox.setChecked(false);
		payWeixinLeftcornerImg.setVisibility(View.GONE);
	}
	@Override
	protected boolean isSlideIn() {
		return false;
	}
	
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) { 
		finish();
	} 
	
	/*显示全部商品订单列表*/
	class OrderSuccessListAdapter extends BaseAdapter {

		/**
		 * One entry per sub-order; each becomes one row with its own nested goods list.
		 */
		private ArrayList<Res> orderSuccessList;
	
		public OrderSuccessListAdapter(ArrayList<Res> orderSuccessList) {
			this.orderSuccessList = orderSuccessList;
		}

		@Override
		public int getCount() {
			return orderSuccessList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderSuccessList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View holder pattern: a row is inflated and injected once, its holder kept in the
			// view tag, and recycled views reuse it.
			ItemViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.goodssuccess_listitem, null);
				holder = new ItemViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			//取出bean
			final Res or = orderSuccessList.get(position);
			// A fresh nested adapter is set on every bind, so a recycled row never shows the
			// previous sub-order's goods.
			OrderSuccessNestedListAdapter mNestedListAdapter = new OrderSuccessNestedListAdapter(or.brand, or.datas);
			holder.goodsconfirmNestedlist.setAdapter(mNestedListAdapter);
			holder.goodsconfirmListHeadBrandtxt.setText(or.brand);
			holder.goodsconfirmListHelplay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens help with the sku_id of the first goods in the sub-order, so datas
					// must hold at least one entry when tapped.
					startActivity(new Intent(OrderSuccessActivity.this,OrderHelpUPSActivity.class).putExtra("SKU_ID",or.datas.get(0).sku_id));
				}
			}); 
			// 大订单里的订单总额和累计运费
			double stPrice = 0.00000;
			// Row subtotal, for example price "10.5" with quantity "2" plus price "3" with
			// quantity "1" gives 24.0; a non-numeric string throws NumberFormatException here.
			for(int si=0;si<or.datas.size();si++){
				final Datas ord = or.datas.get(si);
				stPrice += Double.parseDouble(ord.price)*Integer.parseInt(ord.quantity);
			}
			holder.order_upspay_txt.setText("￥ "+or.ship_fee);
			// Row total is ship_fee plus subtotal, for example "6" + 24.0 = 30.0, then rounded to
			// two decimals by ConversionHelper.
			holder.order_spay_txt.setText("￥ "+ConversionHelper.saveTwoDecimals(Double.parseDouble(or.ship_fee)+stPrice));	
			// The remark panel is shown only for a non-empty mark.
			if(!StringUtils.isEmpty(or.mark)&& or.mark!=null){
				holder.goodsconfirm_mark_bottomlay.setVisibility(View.VISIBLE);
				holder.sjb_mark_txt.setText(or.mark);
			}else{
				// Hiding explicitly matters because a recycled row may still show the panel from
				// an earlier sub-order.
				holder.goodsconfirm_mark_bottomlay.setVisibility(View.GONE);
			}
			return convertView;
		}

		private final class ItemViewHolder {
			// 商城名称
			@ViewInject(R.id.goodsconfirm_list_headBrandtxt)
			TextView goodsconfirmListHeadBrandtxt;
			@ViewInject(R.id.goodsconfirm_list_help_lay)
			LinearLayout goodsconfirmListHelplay;
			@ViewInject(R.id.order_spay_txt)
			TextView order_spay_txt;
			@ViewInject(R.id.order_upspay_txt)
			TextView order_upspay_txt;
			@ViewInject(R.id.goodsconfirm_nestedlist)
			NestedListView goodsconfirmNestedlist;
			@ViewInject(R.id.goodsconfirm_mark_bottomlay)
			RelativeLayout goodsconfirm_mark_bottomlay;
			@ViewInject(R.id.sjb_mark_txt)
			TextView sjb_mark_txt;
		}

	}
	/*显示内部商品订单列表*/
	class OrderSuccessNestedListAdapter extends BaseAdapter {

		private ArrayList<Datas> orderNestedList;
		/**
		 * The sub-order's brand, repeated on every goods row of that sub-order.
		 */
		private String brandText;
		/**
		 * One fade-in listener is shared by all image loads in this nested list.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public OrderSuccessNestedListAdapter(String brandText, ArrayList<Datas> orderNestedList) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			NestedViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.goodssuccess_nestedlistitem, null);
				holder = new NestedViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (NestedViewHolder) convertView.getTag();
			}
			//取出bean
			final Datas ord = orderNestedList.get(position);
			//显示商品图片
			imageLoader.displayImage(ord.image, holder.goodsPicItmImg, options, animateFirstListener);
			holder.goodsBrandItmTxt.setText(brandText);
			holder.goodsColorItmTxt.setText("颜色:" + ord.color);
			holder.goodsSizeItmTxt.setText("尺码: " + ord.size);
			holder.goodsPriceItmTxt.setText("￥ " + ord.price);
			holder.goodsNumsItmTxt.setText("x " + ord.quantity);
			// The listener is replaced on every bind, so it captures the current position and
			// goods.
			holder.goodsPicItmImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// ord.sku_id becomes params[0] of getSkusInfoTask, and the row position is
						// passed on as a String for the detail screen.
						AsyncTaskExecutor.executeConcurrently(new getSkusInfoTask(String.valueOf(System.currentTimeMillis()),String.valueOf(position)), ord.sku_id);
					} catch (Exception e) {
						// 记录错误信息
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
			return convertView;
		}

		private final class NestedViewHolder {
			// 商品图
			@ViewInject(R.id.goods_pic_itm_img)
			ImageView goodsPicItmImg;
			// 商品品牌
			@ViewInject(R.id.goods_brand_itm_txt)
			TextView goodsBrandItmTxt;
			// 商品颜色
			@ViewInject(R.id.goods_color_itm_txt)
			TextView goodsColorItmTxt;
			// 商品尺码
			@ViewInject(R.id.goods_size_itm_txt)
			TextView goodsSizeItmTxt;
			// 商品价格
			@ViewInject(R.id.goods_price_itm_txt)
			TextView goodsPriceItmTxt;
			// 商品数量
			@ViewInject(R.id.goods_nums_itm_txt)
			TextView goodsNumsItmTxt;
		}
	}	

	/* 显示订单列表*/
	class OrderSuccessTask extends AsyncTask<String, Integer, ArrayList<Res>> {

		private String name;

		public OrderSuccessTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Res> doInBackground(String... params) {
			// Stays null when the request or parsing fails, or when the response or its res list
			// is null; onPostExecute treats null as failure.
			ArrayList<Res> orList = null;
			try {
				//从服务器取出json数据
				ocjs = BaseApplication.getObjectMapper().readValue(CNHttpHelper.getHttp(params[0]),OrderSuccessJson.class);
				if (ocjs!= null){
					orList = ocjs.res;
					if(orList != null){
					// Total over all sub-orders: each adds its ship_fee, then price times quantity
					// for each goods; ship 6 with goods 24.0 and ship 0 with goods 50.0 give 80.0.
					for(int i=0;i<orList.size();i++){
						final Res or = orList.get(i);
							
							// 大订单里的订单总额和累计运费
							orderCartSum += Double.parseDouble(or.ship_fee);
							for(int j=0;j<or.datas.size();j++){
								final Datas ord = orList.get(i).datas.get(j);
								orderCartSum += Double.parseDouble(ord.price)*Integer.parseInt(ord.quantity);
							}
						}
						return  orList;
					}	
				}
			} catch (Exception e) {
				// 记录错误信息
				LogUtils.e(e.getMessage(), e);
				// Any exception, whether from the network, the JSON or number parsing, is logged
				// and turned into a null result.
				orList = null;
			}
			return orList;
		}

		@Override
		protected void onPostExecute(ArrayList<Res> result) {
			// Dismissed first so the dialog closes on both outcomes.
			if (loading != null) {
				loading.dismiss();
			}
			if (result == null) {
				// On failure only this toast appears; none of the views are filled.
				Toast.makeText(OrderSuccessActivity.this, "订单信息加载失败", Toast.LENGTH_SHORT).show();
			}
			if (result != null) {
				
				adapter = new OrderSuccessListAdapter(result);
				orderInnerListView.setAdapter(adapter);
				//订单地址信息
				Ship_address ship_address = ocjs.ship_address;
				orderAdNameTxt.setText(ship_address.name);
				orderAdPhoneTxt.setText(ship_address.phone);
				orderAddressTxt.setText(ship_address.area+" "+ship_address.address);
				//实付款
				orderpaySumTxt.setText(String.valueOf(ConversionHelper.saveTwoDecimals(orderCartSum))+"元");
				// The serial number comes from the launching Intent, not from the response.
				orderSerialnumTxt.setText(ordernums);
				orderCreatedtimeText.setText(ocjs.created_at_bj);
				// Example: an Intent with 2 clears both options, then ticks WeChat and shows its
				// corner image.
				if(payment_method_id==1){
					checkStateAlipayButtons();
					payAlipayCheckBox.setChecked(true);
					payAlipayLeftcornerImg.setVisibility(View.VISIBLE);
				}else if(payment_method_id==2){
					checkStateAlipayButtons();
					payWeixinCheckBox.setChecked(true);
					payWeixinLeftcornerImg.setVisibility(View.VISIBLE);
				}else{
					checkStateAlipayButtons();
					payAlipayCheckBox.setChecked(true);
					payAlipayLeftcornerImg.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	/**
	 * 查询SKU商品详情并打开详情页
	 */
	private class getSkusInfoTask extends AsyncTask<String, Integer, Item> {
		
		private String name;
		/**
		 * Row position from the nested list, forwarded unchanged as the "Position" extra.
		 */
		private String position;

		public getSkusInfoTask(String name,String position) {
			this.name = name;
			this.position = position;
		}

		@Override
		protected Item doInBackground(String... params) {
			Item tm = null;
			try {
				 
				//请求SKU商品详情
				Gson gson = new Gson();
				// Fetches the SKU JSON and keeps only the value of its "item" field; a missing
				// field throws JSONException, which is logged, and null is returned.
				String json = new JSONObject(CNHttpHelper.getHttp("http://www.shop.example:8080/skus/" + params[0] + ".json"+"?token=" + token)).getString("item");	
				tm = gson.fromJson(json, Item.class);
			} catch (Exception e) {
				// 记录错误信息
				LogUtils.e(e.getMessage(), e);
			}
			return tm;
		}

		@Override
		protected void onPostExecute(Item tm) {
			// On failure nothing is shown and no screen opens.
			if(tm!=null){
				Intent intent = new Intent(OrderSuccessActivity.this, BabyDetailFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Item", tm);
				intent.putExtras(bundle);
				intent.putExtra("Position", position);
				// The Item travels as the serializable "Item" extra, and the detail screen is
				// started for a result with request code 1001.
				startActivityForResult(intent, 1001);
			}
		}

	}
}
