/*
 * Shows the signed-in user's shopping cart as a two-level list of store groups (Res), each holding
 * line items (Res.Datas), fetched once in onCreate by getOrderCartTask into the shared orderres
 * list. Three tiers of check boxes (select-all, one per store section, one per item) store their
 * state in the out_se and in_se flags of those objects, and each tier's listeners push changes up
 * or down to the other tiers. setPrice totals the selected items. Checkout forwards either the
 * whole list or a filtered copy to OrderConfirmActivity, and a long press on an item removes it
 * locally before sending a delete request.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog1;
import com.daldavo.client.android.entity.order.OrderCartJson;
import com.daldavo.client.android.entity.order.OrderCartJson.Res;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.ConversionHelper;
import com.daldavo.client.android.widget.NestedListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 * 
 * 
 */
public class OrderCartActivity extends BaseActivity {
	/**
	 * Points at the most recently created cart screen; assigned in onCreate.
	 */
	public static OrderCartActivity instance = null;
	private BaseApplication myApplication;
	private LoadingProcessDialog1 loading = null;
	private OrderCartJson ocjs = null;
	/**
	 * Store groups read by both adapters; replaced by the fetched list in doInBackground, and
	 * every check box writes its selection flags directly into these objects.
	 */
	public ArrayList<Res> orderres = null;
	/**
	 * Stays null until a fetch returns a non-empty cart.
	 */
	public OrderCartListAdapter adapter = null;
	private String token = "";
	/**
	 * While false, the select-all listener ignores a change, so unchecking the select-all box
	 * because one store or item was unchecked does not also clear every other selection; callers
	 * set it false, uncheck, then set it back to true.
	 */
	private boolean mallCheckBoxClick = true;
	// 各种布局
	@ViewInject(value = R.id.common_ListView)
	private ListView commonListView;
	@ViewInject(value = R.id.cart_nothing_img)
	private View cartsNoResult;
	@ViewInject(value = R.id.all_check_box)
	private CheckBox mallCheckBox;
	@ViewInject(value = R.id.total_price)
	private TextView mTotalPrice;
	@ViewInject(value = R.id.pay_accounts)
	private Button mPay;
	@ViewInject(value = R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(value = R.id.cart_bottom_lay)
	private View cartBottomLay;
	@ViewInject(value = R.id.total_price_lay)
	private LinearLayout totalPriceLay;
	@ViewInject(value = R.id.order_cartsnothing_btn)
	private View orderCartsnothingBtn;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_shoppingcart);
		ViewUtils.inject(this);
		instance = this;
		myApplication = (BaseApplication) getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		loading = new LoadingProcessDialog1(this);
		// Stays on screen until getOrderCartTask.onPostExecute dismisses it.
		loading.show();
		// Both views stay hidden until the fetch result decides between the empty view and the
		// list.
		cartsNoResult.setVisibility(View.GONE);
		commonListView.setVisibility(View.GONE);
		// An empty list lets the adapters and handlers read orderres before the fetch finishes.
		orderres = new ArrayList<Res>();
		// The footer is added here, before onPostExecute sets the adapter.
		commonListView.addFooterView(getLayoutInflater().inflate(
				R.layout.list_footer_textview, null));
		try {
			String ordercarturl = "http://www.cart-shop.example:8080/"
					+ "carts.json?token=" + token;
			// The current time in milliseconds serves as the task's name.
			String taskName = String.valueOf(System.currentTimeMillis());
			AsyncTaskExecutor.executeConcurrently(
					new getOrderCartTask(taskName), ordercarturl);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		mTotalPrice.setText("0.0元");
		mallCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						try {
							// Skips the change when a store or item handler unchecked this box
							// with the flag cleared.
							if (mallCheckBoxClick) {
								if (isChecked) {
									// allOutCheck rebinds the rows, and each section box's checked
									// listener then selects that store's items.
									adapter.allOutCheck();
									// Sums price times quantity over every item, e.g. "12.5" x 2
									// plus "3" x 1 gives 28.0.
									double tPrice = 0.0;
									for (int i = 0; i < orderres.size(); i++) {
										for (int j = 0; j < orderres.get(i).datas
												.size(); j++) {
											tPrice = tPrice
													+ Double.parseDouble(orderres
															.get(i).datas
															.get(j).price)
													* Integer.parseInt(orderres
															.get(i).datas
															.get(j).quantity);
										}
									}
									mTotalPrice.setText(ConversionHelper
											.saveTwoDecimals(tPrice) + "元");
								} else {
									adapter.noneOutCheck();
									mTotalPrice.setText("0.0元");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				});

	 orderCartsnothingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{				
				try {
					// Stays empty if reading the extra throws; a null extra skips the check below.
					String isMainIntent = "";
					try {
						 isMainIntent = getIntent().getStringExtra("from");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				
					if (isMainIntent!=null) {
			     		if (isMainIntent.equals("main")) {
			     			// Only a screen opened with the extra "from" equal to "main" sets this
			     			// static flag before closing.
			     			SjbMainFragmentActivity.back_from_car = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				OrderCartActivity.this.finish();			
			}
		});	

	}

	@OnClick(R.id.cancel_btn)
	public void cancelButtonClick(View v) {
		finish();
	}

	@OnClick(R.id.pay_accounts)
	@SuppressLint("NewApi")
	public void goOrderConfirmClick(View v) {
		// With select-all checked, the full list goes to checkout unchanged.
		if (mallCheckBox.isChecked() && orderres.size() != 0) {
			// 全部选中决济
			Intent intent = new Intent(OrderCartActivity.this,
					OrderConfirmActivity.class);
			intent.putParcelableArrayListExtra("SJBORDERCONFIRM", orderres);
			startActivity(intent);
		} else {
			// 部分选中决济
			ArrayList<Res> orderresConfirm = new ArrayList<Res>();
			for (int i = 0; i < orderres.size(); i++) {
				Res res = new Res();
				// An unselected store is copied with only its selected items, so the caller's
				// objects keep their full item lists.
				if (!orderres.get(i).out_se) {
					ArrayList<Res.Datas> datas = new ArrayList<Res.Datas>();
					for (int j = 0; j < orderres.get(i).datas.size(); j++) {
						if (orderres.get(i).datas.get(j).in_se) {
							datas.add(orderres.get(i).datas.get(j));
						}
					}
					res.brand = orderres.get(i).brand;
					res.brand_id = orderres.get(i).brand_id;
					res.is_foreign = orderres.get(i).is_foreign;
					res.out_se = orderres.get(i).out_se;
					res.mark = orderres.get(i).mark;
					res.ship_fee = orderres.get(i).ship_fee;
					res.datas = datas;
				} else {
					if (orderres.get(i).datas.size() != 0) {
						// A selected store is passed as the same object, with all of its items.
						res = orderres.get(i);
					}
				}
				// Stores left with no chosen items are not sent to checkout.
				if (res.datas.size() != 0) {
					orderresConfirm.add(res);
				}
			}
			if (orderresConfirm.size() == 0) {
				// Shown when no item in any store is selected.
				this.showLongToast("还没选择商品");
			} else {
				Intent intent = new Intent(OrderCartActivity.this,
						OrderConfirmActivity.class);
				intent.putParcelableArrayListExtra("SJBORDERCONFIRM",
						orderresConfirm);
				startActivity(intent);
			}
		}
	}

	@Override
	protected boolean isSlideIn() {

		return false;
	}

	private class getOrderCartTask extends
			AsyncTask<String, Integer, ArrayList<Res>> {
		private String name;

		public getOrderCartTask(String name) {
			this.name = name;
		}

		protected ArrayList<Res> doInBackground(String... params) {
			try {
				// Downloads the cart JSON and maps it onto OrderCartJson through the application's
				// shared object mapper.
				ocjs = BaseApplication
						.getObjectMapper()
						.readValue(CNHttpHelper.getHttp(params[0]),
								OrderCartJson.class);
				// Written on the background thread; a missing res field leaves null, which
				// onPostExecute treats as a failure.
				orderres = ocjs.res;
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				// A null result makes onPostExecute show the load-failure toast.
				return null;
			}
			return orderres;

		}

		protected void onPostExecute(ArrayList<Res> result) {
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				// An empty cart shows the empty view and hides the list and checkout bar.
				if (result.size() == 0 ) {
					cartsNoResult.setVisibility(View.VISIBLE);
					commonListView.setVisibility(View.GONE);
					cartBottomLay.setVisibility(View.GONE);
				} else {
					cartsNoResult.setVisibility(View.GONE);
					commonListView.setVisibility(View.VISIBLE);
					cartBottomLay.setVisibility(View.VISIBLE);
					// The adapter is only created here, once data is present.
					adapter = new OrderCartListAdapter();
					commonListView.setAdapter(adapter);
				}
			} else {
				showLongToast("购物车加载失败,请检查网络连接");
				cartsNoResult.setVisibility(View.VISIBLE);
				commonListView.setVisibility(View.GONE);
				cartBottomLay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 购物车适配器布局
	 * 
	 */
	class OrderCartListAdapter extends ArrayAdapter<Res> {
		
		public OrderCartListAdapter() {
			// No list is passed to the base class; the count, item and remove methods below read
			// orderres directly.
			super(OrderCartActivity.this, R.layout.goodsshow_listitem);
		}

		private final class ListViewHolder {
			@ViewInject(value = R.id.goodsshow_nestedlist)
			private NestedListView goodsshowNestedlist;
			@ViewInject(value = R.id.goods_section_check_box)
			private CheckBox goodsSectionCheckBox;
			@ViewInject(value = R.id.goods_brand_section_text)
			private TextView goodsBrandSectionText;
			@ViewInject(value = R.id.goods_section_pay_sum)
			private TextView goodsSectionPaySum;
			
		}

		public int getCount() {
			return orderres.size();
		}

		public Res getItem(int position) {
			return orderres.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void remove(int position) {
			orderres.remove(position);
		}

		public void removeItem(final Object item) {
			orderres.remove(item);
		}

		@SuppressLint({ "InflateParams", "ViewTag" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.goodsshow_listitem, null);
				holder = new ListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
				// The check box is also stored under its own id as a second tag.
				convertView.setTag(R.id.goods_section_check_box,
						holder.goodsSectionCheckBox);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the listeners read the current position from this tag, not
			// from the captured argument.
			holder.goodsSectionCheckBox.setTag(Integer.valueOf(position));
			try {
				
				final Res or = orderres.get(position);
				holder.goodsBrandSectionText.setText(or.brand);
				holder.goodsSectionPaySum.setText("￥ 0.00元");
				// The subtotal counts every item in the store, selected or not, e.g. "10" x 2 plus
				// "5.5" x 1 shows 25.5.
				double stPrice = 0.0;
				for (int i = 0; i < or.datas.size(); i++) {
					Res.Datas ord = or.datas.get(i);
					stPrice = stPrice + Double.parseDouble(ord.price)
							* Integer.parseInt(ord.quantity);
				}
				holder.goodsSectionPaySum.setText("￥ "
						+ ConversionHelper.saveTwoDecimals(stPrice) + "元");
		
				// A new nested adapter is built on every bind, so its group index matches the row
				// even after groups are removed.
				final OrderCartNestedListAdapter ocListAdapter = new OrderCartNestedListAdapter(
						holder.goodsSectionCheckBox, holder.goodsSectionPaySum,
						position, or.brand);
				holder.goodsshowNestedlist.setAdapter(ocListAdapter);

				// A CompoundButton toggles before calling its click listener, so by the time this
				// runs the checked listener below has already updated the flags setPrice reads.
				holder.goodsSectionCheckBox
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setPrice();
								CheckBox cb = (CheckBox) v;
								if (cb.isChecked()) {
									if (isAllOutChecked()) {
										mallCheckBox.setChecked(true);
									}
								} else {
									// Unchecks select-all without letting its listener clear every
									// store.
									mallCheckBoxClick = false;
									mallCheckBox.setChecked(false);
									mallCheckBoxClick = true;
								}
							}
						});
				// Copies the section box state into out_se and cascades it to the items.
				holder.goodsSectionCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								int getPosition = (Integer) buttonView.getTag();
								orderres.get(getPosition).out_se = isChecked;
								if (isChecked) {
									if (isAllOutChecked()) {
										mallCheckBox.setChecked(true);
									}
									if (!ocListAdapter.isAllInChecked()) {
										// Checking a store selects all of its items.
										ocListAdapter.allInCheck();

									}
								} else {
									// Items are cleared only if all were selected; when one item's
									// uncheck clears this box, the other items keep their
									// selection.
									if (ocListAdapter.isAllInChecked()) {
										ocListAdapter.noneInCheck();
									}
								}
							}
						});
				// Set after the listeners, so restoring a recycled box to a different state runs
				// the listener and resyncs the items.
				holder.goodsSectionCheckBox
						.setChecked(orderres.get(position).out_se);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		/**
		 * 设置所有全部选中
		 */
		public void allOutCheck() {
			// notifyDataSetChanged rebinds the rows, and the section listeners then cascade the
			// new flags to the items.
			for (int i = 0; i < orderres.size(); i++) {
				orderres.get(i).out_se = true;
			}
			this.notifyDataSetChanged();
		}

		/**
		 * 设置所有全部不选中
		 */
		public void noneOutCheck() {
			for (int i = 0; i < orderres.size(); i++) {
				orderres.get(i).out_se = false;
			}
			this.notifyDataSetChanged();
		}

		/**
		 * 判断父列表是否所有的checkbox都选中
		 * 
		 * @return
		 */
		protected boolean isAllOutChecked() {
			// Returns true for an empty cart.
			for (int i = 0; i < orderres.size(); i++) {
				if (!orderres.get(i).out_se) {
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * 购物车NestedListView适配器
	 * 
	 */
	class OrderCartNestedListAdapter extends ArrayAdapter<Res.Datas> {
		/**
		 * The same list object as orderres.get(groupIds).datas, so removals here also change the
		 * shared data.
		 */
		private ArrayList<Res.Datas> orderods;
		public CheckBox goodsSectionCheckBox;
		public TextView goodsSectionPaySum;
		public int groupIds;
		private String brandText;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


		public OrderCartNestedListAdapter(CheckBox goodsSectionCheckBox,
				TextView goodsSectionPaySum, int groupIds, String brandText) {
			super(OrderCartActivity.this, R.layout.goodsshow_nestedlistitem);
			this.goodsSectionCheckBox = goodsSectionCheckBox;
			this.goodsSectionPaySum = goodsSectionPaySum;
			this.groupIds = groupIds;
			// The group index must be valid in orderres when the adapter is built.
			this.orderods = orderres.get(groupIds).datas;
			this.brandText = brandText;
		}

		private final class NestedListViewHolder {
			@ViewInject(value = R.id.goodsitemlay)
			LinearLayout goodsitemlay;
			@ViewInject(value = R.id.goods_pic_itm_img)
			ImageView goodsPicItmImg;
			@ViewInject(value = R.id.goods_brand_itm_txt)
			TextView goodsBrandItmTxt;
			@ViewInject(value = R.id.goods_color_itm_txt)
			TextView goodsColorItmTxt;
			@ViewInject(value = R.id.goods_size_itm_txt)
			TextView goodsSizeItmTxt;
			@ViewInject(value = R.id.goods_price_itm_txt)
			TextView goodsPriceItmTxt;
			@ViewInject(value = R.id.goods_nums_itm_txt)
			TextView goodsNumsItmTxt;
			@ViewInject(value = R.id.cart_itm_check_box)
			CheckBox cartItmCheckBox;
		}

		public int getCount() {
			return orderods.size();
		}

		public Res.Datas getItem(int position) {
			return orderods.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void remove(int position) {
			orderods.remove(position);
		}

		public void removeItem(final Object item) {
			orderods.remove(item);
		}

		@SuppressLint({ "DefaultLocale", "InflateParams", "ViewTag" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NestedListViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.goodsshow_nestedlistitem, null);
				holder = new NestedListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
				convertView.setTag(R.id.cart_itm_check_box,
						holder.cartItmCheckBox);
			} else {
				holder = (NestedListViewHolder) convertView.getTag();
			}
			// Lets the shared listener find the item after this view is recycled.
			holder.cartItmCheckBox.setTag(Integer.valueOf(position));
			

			final Res.Datas ord = orderods.get(position);
			// imageLoader and options come from outside this class; the listener animates each
			// image's first display.
			imageLoader.displayImage(ord.image,holder.goodsPicItmImg, options, animateFirstListener);
			holder.goodsBrandItmTxt.setText(brandText.toUpperCase());
			holder.goodsColorItmTxt.setText("颜色:" + ord.color);
			holder.goodsSizeItmTxt.setText("尺码: " + ord.size);
			holder.goodsPriceItmTxt.setText("￥ " + ord.price);
			holder.goodsNumsItmTxt.setText("x " + ord.quantity);
			final double d = Double.parseDouble(ord.price)
					* Integer.parseInt(ord.quantity);
		
			// Runs after the checked listener has stored in_se, so setPrice counts this change.
			holder.cartItmCheckBox
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setPrice();
							CheckBox cb = (CheckBox) v;
							
							if (cb.isChecked()) {
								// Selecting the last unselected item checks the section box, whose
								// listener marks the store and may check select-all.
								if (isAllInChecked()) {
									goodsSectionCheckBox.setChecked(true);
								}
							} else {
								// Unchecks select-all without clearing the other stores.
								mallCheckBoxClick = false;
								mallCheckBox.setChecked(false);
								mallCheckBoxClick = true;
								// After this uncheck not every item is selected, so the section
								// box is cleared; its listener then leaves the other items
								// selected.
								if (!isAllInChecked()) {
									goodsSectionCheckBox.setChecked(false);
								}
							}
						}
					});
			

			
			holder.cartItmCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							try {
								int getPosition = (Integer) buttonView.getTag();
								// Writes through the group index to the shared data rather than to
								// the row's captured item.
								orderres.get(groupIds).datas.get(getPosition).in_se = isChecked;
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						}
					});
			holder.cartItmCheckBox
					.setChecked(ord.in_se);
		

			holder.goodsitemlay
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
									OrderCartActivity.this);
							builer.setTitle("删除订单");
							builer.setMessage("确定要删除订单?");
							builer.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (SjbConstants.IS_ONLINE) {
												try {
													// The item is removed locally and the totals are
													// redrawn before the server is asked to delete it; a
													// failed request does not put it back.
													remove(position);
													notifyDataSetChanged();
													// A store left with no items is removed from the
													// outer list as well.
													if (orderods.size() == 0) {
														adapter.remove(groupIds);
														adapter.notifyDataSetChanged();
													}
													setPrice();

													// The removed item's id from the captured row goes
													// in the delete URL.
													String orderCartRemoveUrl = "http://www.cart-shop.example:8080/"
															+ "line_items/"
															+ ord.id
															+ "?token="
															+ token;
													String taskName = String
															.valueOf(System
																	.currentTimeMillis());
													AsyncTaskExecutor
															.executeConcurrently(
																	new orderCartRemoveTask(
																			taskName),
																	orderCartRemoveUrl);
												} catch (Exception e) {
													LogUtils.e(e.getMessage(), e);
												}
											} else {
												OrderCartActivity.this
														.showLongToast("删除失败,请检查网络连接");
											}
										}
									});

							builer.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							CustomThemeDialog dialog = builer.create();
							dialog.show();
							// Returning false leaves the long press unconsumed.
							return false;
						}

					});

			return convertView;
		}

		/**
		 * 设置子列表所有全部选中
		 */
		public void allInCheck() {
			// Works on the store at groupIds in orderres, the same list as orderods.
			for (int i = 0; i < orderres.get(groupIds).datas.size(); i++) {
				orderres.get(groupIds).datas.get(i).in_se = true;
			}
			this.notifyDataSetChanged();
		}

		/**
		 * 设置子列表所有全部不选中
		 */
		public void noneInCheck() {
			for (int i = 0; i < orderres.get(groupIds).datas.size(); i++) {
				orderres.get(groupIds).datas.get(i).in_se = false;
			}
			this.notifyDataSetChanged();
		}

		/**
		 * 判断子列表是否所有的checkbox都选中
		 * 
		 * @return
		 */
		protected boolean isAllInChecked() {
			// Returns true when the store has no items.
			for (int i = 0; i < orderres.get(groupIds).datas.size(); i++) {
				if (!orderres.get(groupIds).datas.get(i).in_se) {
					return false;
				}
			}
			return true;
		}

	}

	private class orderCartRemoveTask extends
			AsyncTask<String, Integer, String> {
		private String name;

		public orderCartRemoveTask(String name) {
			this.name = name;
		}

		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = CNHttpHelper.deleteHttp(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		/**
		 * Only a JSON body whose "result" equals "0" counts as success; a null body or any other
		 * value shows the failure toast.
		 */
		protected void onPostExecute(String result) {
			try {
				if (result != null
						&& new JSONObject(result).has("result")
						&& new JSONObject(result).getString("result").equals(
								"0")) {
					OrderCartActivity.this.showLongToast("订单删除成功");
				} else {
					OrderCartActivity.this.showLongToast("删除失败,请检查网络连接");
				}
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Sums price times quantity over selected items only, e.g. a selected "10.00" x 2 plus "5.5" x
	 * 1 gives 25.5, shown with two decimals and the yuan sign.
	 */
	private void setPrice() {
		double tPrice = 0.0;
		for (int i = 0; i < orderres.size(); i++) {
			for (int j = 0; j < orderres.get(i).datas.size(); j++) {
				if (orderres.get(i).datas.get(j).in_se) {
					tPrice = tPrice + Double.parseDouble(orderres.get(i).datas.get(j).price)
							* Integer.parseInt(orderres.get(i).datas.get(j).quantity);
				}
			}
		}
		mTotalPrice.setText(ConversionHelper.saveTwoDecimals(tPrice) + "元");
	}
}
