/*
 * Shows a paged, pull-to-refresh list of orders awaiting payment, fetched as JSON from an order
 * service using the user's access token, eight orders per page. A ContentTask downloads one page
 * in the background, and its onPostExecute either replaces the list (refresh) or appends to it
 * (load more). The fields page, onrefresh and footerState are shared between the listeners and the
 * tasks: they choose which page is requested, whether a result replaces or extends the list, and
 * whether another page may be requested. Each row shows its line items in a nested list and offers
 * pay, detail and delete actions, and delete runs removeOrderTask.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.order.OrderCenterList;
import com.daldavo.client.android.entity.order.SjbOrderPay;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.NestedListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views, adapter and URL are built in onActivityCreated, so every listener and outRefresh
 * depend on that method having run first.
 */
public class OrderPayUnFragment extends BaseFragment {
	public String orderTotal;

	private View mView;
	private BaseApplication myApplication;
	private String token;

	private PullToRefreshListView refreshListView;
	private ListViewLodingView mFooterView;
	/**
	 * Gate for load-more: true means the next page may be requested. It is cleared while a page
	 * request is in flight and after an empty or failed page, and reset in
	 * ContentTask.onPostExecute.
	 */
	private boolean footerState;
	/**
	 * When true, the next ContentTask result replaces the list instead of being appended;
	 * onPostExecute clears it once consumed.
	 */
	private boolean onrefresh;
	// 网络请求参数
	private String order_url;
	/**
	 * 1-based page number appended to order_url; each ContentTask copies it when constructed.
	 */
	private int page = 1;

	private ListView mListView;
	private Context mContext;
	/**
	 * The same list object is handed to OrderPayAdaper, so adapter changes are visible here too.
	 */
	public ArrayList<OrderCenterList.Orders> odList = null;
	private OrderPayAdaper mAdapter;
	private LoadingProcessDialog loading;

	/**
	 * One instance is reused for every pay click and refilled from the clicked order before it is
	 * put in the Intent.
	 */
	private SjbOrderPay sjbOrderPay;

	public OrderPayUnFragment() {
		order_url = "";
		onrefresh = false;
	}

	/**
	 * Reloads page 1 from outside the fragment. It must only be called after onActivityCreated,
	 * because loading, mFooterView and mAdapter are created there.
	 */
	public void outRefresh() {
		loading.show();
		mFooterView.showNoView();
		if (!SjbConstants.IS_ONLINE) {
			showShortToast("网络有异常，连接网络重新刷新！");
		}

		try {
			// Rows are cleared at once, so stale orders disappear while the new page loads.
			mAdapter.removeAllItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Marks the coming result as a replacement and re-enables load-more for the fresh first
		// page.
		onrefresh = true;
		footerState = true;
		page = 1;
		try {
			// The string argument is not read by doInBackground, which builds its URL from
			// order_url and the page it captured.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String
					.valueOf(System.currentTimeMillis())), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view.
		mView = inflater.inflate(R.layout.common_paging_listview, null);
		myApplication = (BaseApplication) getActivity().getApplication();
		// The token is read here and later embedded in order_url in onActivityCreated, which the
		// lifecycle runs after this method.
		token = myApplication.myDaldaVo.getAccessToken();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sjbOrderPay = new SjbOrderPay();
		mContext = getActivity();
		refreshListView = (PullToRefreshListView) this.mView
				.findViewById(R.id.common_listview);
		mFooterView = new ListViewLodingView(mContext);
		mListView = refreshListView.getRefreshableView();
		// The footer is added before the adapter is set, which ListView requires on older platform
		// versions; false makes the footer unselectable.
		mListView.addFooterView(mFooterView, null, false);
		footerState = true;
		// The URL ends in "page=" so that a number can be appended, e.g. page 3 gives
		// "...&per_page=8&page=3".
		order_url = "http://www.store-service.example:8080/orders?status=waiting&token="
				+ token
				+ "&per_page=8&page=";
		odList = new ArrayList<OrderCenterList.Orders>();

		mAdapter = new OrderPayAdaper(odList);
		refreshListView.setAdapter(mAdapter);
		setListener();
		loading = new LoadingProcessDialog(getActivity());
		loading.show();
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String
					.valueOf(System.currentTimeMillis())), "");

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void setListener() {
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (!SjbConstants.IS_ONLINE) {
							showShortToast("网络有异常，连接网络重新刷新！");
							// Offline, the refresh spinner is stopped immediately because no task
							// will stop it.
							refreshListView.onRefreshComplete();
						} else {
							page = 1;
							onrefresh = true;
							// Load-more stays blocked while the refresh runs; onPostExecute sets
							// footerState back to true.
							footerState = false;
							mFooterView.showNoView();
							try {
								AsyncTaskExecutor.executeConcurrently(
										new ContentTask(String
												.valueOf(System
														.currentTimeMillis())),
										"");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		refreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!SjbConstants.IS_ONLINE) {
							showShortToast("网络有异常，连接网络重新刷新！");
							// Offline, page is not advanced, so the same page is requested next
							// time.
							mFooterView.showMyText("网络异常，请连接后重新刷新！");
						} else {
							// The check keeps one load-more in flight: page goes from 1 to 2 once,
							// the task captures 2, and footerState stays false until that task
							// finishes.
							if (footerState) {
								page += 1;
								mFooterView.showProgress();
								footerState = false;
								try {
									AsyncTaskExecutor.executeConcurrently(
											new ContentTask(String
													.valueOf(System
															.currentTimeMillis())),
											"");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * Downloads one page of orders off the UI thread and merges it into the adapter on the UI
	 * thread.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<OrderCenterList.Orders>> {

		private String name;
		/**
		 * Copied on the UI thread at construction, so later changes to page (e.g. a refresh
		 * resetting it to 1) don't alter this task's URL.
		 */
		private final int taskPage = page;

		public ContentTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected ArrayList<OrderCenterList.Orders> doInBackground(
				String... params) {
			// Stays null on any network or parse failure; onPostExecute treats null as a failed
			// load.
			ArrayList<OrderCenterList.Orders> odList = null;
			try {
				String getResult = CNHttpHelper
						.getHttp(OrderPayUnFragment.this.order_url + taskPage);
				OrderCenterList ol = BaseApplication.getObjectMapper()
						.readValue(getResult, OrderCenterList.class);
				// A response without an orders array is treated the same as a failure and returns
				// null.
				if (ol != null && ol.orders != null) {
					odList = ol.orders;
				}
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return odList;
		}

		@Override
		protected void onPostExecute(ArrayList<OrderCenterList.Orders> result) {
			try {
				if (loading != null) {
					loading.dismiss();
				}
				if (onrefresh) {
					onrefresh = false;
					// mAdapter.items is private to the inner adapter, but Java lets the enclosing
					// class reach it.
					if (result != null && result.size() != 0 && mAdapter.items != null) {
						mAdapter.items.clear();
						mAdapter.addItems(result);
						mAdapter.notifyDataSetChanged();
						refreshListView.onRefreshComplete();
						footerState = true;
						mFooterView.showNoView();
						return;
					}
					if (result != null) {
						mAdapter.items.clear();
					}
				}
				if (result != null) {
					mAdapter.addItems(result);
					mAdapter.notifyDataSetChanged();
				}
				refreshListView.onRefreshComplete();
				footerState = true;
				mFooterView.showNoView();
				// Both the empty and the failed case clear footerState, so scrolling to the end
				// requests nothing more until a refresh.
				if (result == null) {
					mFooterView.showMyText("加载失败，请重新刷新！");
					footerState = false;
				} else if (result.size() == 0) {
					mFooterView.showText();
					footerState = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adapter over the fragment's order list. addItems and addItem do not notify, so the caller
	 * must call notifyDataSetChanged, while remove, removeItem and removeAllItems do notify.
	 */
	class OrderPayAdaper extends BaseAdapter {

		private ArrayList<OrderCenterList.Orders> items;

		public OrderPayAdaper(ArrayList<OrderCenterList.Orders> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public OrderCenterList.Orders getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void remove(int position) {
			items.remove(position);
			notifyDataSetChanged();
		}

		/**
		 * List.remove(Object) removes only the first element equal to the argument.
		 */
		public void removeItem(Object item) {
			items.remove(item);
			notifyDataSetChanged();
		}

		public void addItems(ArrayList<OrderCenterList.Orders> item) {
			items.addAll(item);
		}

		public void addItem(OrderCenterList.Orders item) {
			items.add(item);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mHolder;
			// ViewHolder pattern: views are looked up once per inflated row and reused when the
			// row is recycled.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = OrderPayUnFragment.this.getActivity()
						.getLayoutInflater()
						.inflate(R.layout.order_payun_listitem, null);
				mHolder.goodsshowNestedlist = (NestedListView) convertView
						.findViewById(R.id.orderview_nestedlist);
				mHolder.orderview_payun_lay = (LinearLayout) convertView
						.findViewById(R.id.orderview_payun_lay);
				mHolder.order_tv = (TextView) convertView
						.findViewById(R.id.order_out_tv);
				mHolder.order_out_delete = (ImageView) convertView
						.findViewById(R.id.order_out_delete);
				mHolder.order_out_tv2_11 = (TextView) convertView
						.findViewById(R.id.order_out_tv2_11);
				mHolder.order_out_tv2_21 = (TextView) convertView
						.findViewById(R.id.order_out_tv2_21);
				mHolder.order_view_topay = (ImageView) convertView
						.findViewById(R.id.order_view_topay);
				mHolder.order_payun_flview = convertView
						.findViewById(R.id.order_payun_flview);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final OrderCenterList.Orders item = getItem(position);
			if (item.line_items != null) {
				// A new nested adapter is built on each bind, so the nested list always shows this
				// position's line items.
				OrderPayUnNestedListAdapter adapter = new OrderPayUnNestedListAdapter(item.line_items);
				mHolder.goodsshowNestedlist.setAdapter(adapter);
				mHolder.order_tv.setText("订单号：" + item.number);
				mHolder.order_out_tv2_11.setText(item.shipment_total + " 元");
				mHolder.order_out_tv2_21.setText(item.total + " 元");
				mHolder.order_view_topay
						.setBackgroundResource(R.drawable.order_tobuy_button);

				mHolder.order_view_topay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									sjbOrderPay.orderId = item.id;
									sjbOrderPay.orderNumber = item.number;
									// The first line item's brand is used as the order name. An
									// empty line_items list throws here, the catch below logs it,
									// and nothing is launched.
									sjbOrderPay.orderName = item.line_items.get(0).brand_name;
									sjbOrderPay.orderDesc = "示例商城购物";
									sjbOrderPay.orderSum = item.total;
									// Method id 1 maps to alipay, 2 to weixin, and any other id
									// falls back to alipay.
									if (item.payment.payment_method_id == 1) {
										sjbOrderPay.orderPayment = "alipay";
									} else if (item.payment.payment_method_id == 2) {
										sjbOrderPay.orderPayment = "weixin";
									} else {
										sjbOrderPay.orderPayment = "alipay";
									}

									// The fields are checked in order; the first empty one shows
									// its toast and stops the launch.
									if (StringUtils.isEmpty(sjbOrderPay.orderName)) {
										showShortToast("订单名称不能为空");
									} else if (StringUtils.isEmpty(sjbOrderPay.orderDesc)) {
										showShortToast("订单描述不能为空");
									} else if (StringUtils.isEmpty(sjbOrderPay.orderSum)) {
										showShortToast("订单金额不能为空");
									} else if (StringUtils.isEmpty(sjbOrderPay.orderPayment)) {
										showShortToast("支付方式不能为空");
									} else {
										// The putExtra overload used here requires SjbOrderPay to
										// be Serializable or Parcelable.
										OrderPayUnFragment.this
												.startActivity(new Intent(
														getActivity(),
														OrderCartPayActivity.class)
														.putExtra("SJBORDERPAY",
																sjbOrderPay));
									}
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}
							}
						});
				// Tapping the row body or order_payun_flview opens the same detail screen with the
				// same three extras.
				mHolder.orderview_payun_lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderPayUnFragment.this.startActivity(new Intent(
								getActivity(), OrderPayUnActivity.class)
								.putExtra("ORDERSUCCESSID", item.id)
								.putExtra("ORDERSUCCESSORDERSNUMS", item.number)
								.putExtra("PAYMENTMETHODID", item.payment.payment_method_id));
					}
				});

				mHolder.order_payun_flview
						.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderPayUnFragment.this.startActivity(new Intent(
								getActivity(), OrderPayUnActivity.class)
								.putExtra("ORDERSUCCESSID", item.id)
								.putExtra("ORDERSUCCESSORDERSNUMS", item.number)
								.putExtra("PAYMENTMETHODID",
										item.payment.payment_method_id));
					}
				});

				// Delete asks for confirmation first; only the positive button sends the DELETE
				// request.
				mHolder.order_out_delete
						.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(getActivity());
						builer.setTitle("删除订单");
						builer.setMessage("确定要删除订单?");
						builer.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (SjbConstants.IS_ONLINE) {
											try {
												removeOrderTask task = new removeOrderTask(
														String.valueOf(System.currentTimeMillis()));
												// The order is stored on the task so onPostExecute
												// can remove that exact item from the adapter once
												// the server confirms.
												task.order = item;
												// The full URL, built from the order id and the
												// token, is passed as params[0].
												AsyncTaskExecutor
														.executeConcurrently(
																task,
																"http://www.store-service.example:8080/orders/"
																		+ item.id
																		+ ".json?token="
																		+ token);
											} catch (Exception e) {
												LogUtils.e(e.getMessage(), e);
											}
										} else {
											showLongToast("删除失败,请检查网络连接");
										}
									}
								});
						builer.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						CustomThemeDialog dialog = builer.create();
						dialog.show();
					}
				});

			}
			return convertView;
		}

		/**
		 * In getView these fields are filled by explicit findViewById calls.
		 */
		private final class ViewHolder {
			@ViewInject(R.id.orderview_nestedlist)
			NestedListView goodsshowNestedlist;
			@ViewInject(R.id.orderview_payun_lay)
			LinearLayout orderview_payun_lay;
			@ViewInject(R.id.order_view_topay)
			ImageView order_view_topay;
			@ViewInject(R.id.order_out_tv)
			TextView order_tv;
			@ViewInject(R.id.order_out_delete)
			ImageView order_out_delete;
			@ViewInject(R.id.order_out_tv2_11)
			TextView order_out_tv2_11;
			@ViewInject(R.id.order_out_tv2_21)
			TextView order_out_tv2_21;
			@ViewInject(R.id.order_payun_flview)
			View order_payun_flview;
		}

		/**
		 * This method is private, but the enclosing fragment can call it because it is a nested
		 * class.
		 */
		private void removeAllItems() {
			items.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Sends a DELETE for one order and removes it from the list only when the server confirms.
	 */
	private class removeOrderTask extends AsyncTask<String, Integer, String> {
		private String name;
		private OrderCenterList.Orders order;

		public removeOrderTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Returns null when the request throws, which onPostExecute reports as a failed
				// delete.
				result = CNHttpHelper.deleteHttp(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success requires a JSON body whose "result" is "0". A null response, malformed JSON,
			// a missing key or any other value such as "1" leaves removed false and shows the
			// failure toast.
			boolean removed = false;
			try {
				if (result != null) {
					if (new JSONObject(result).has("result")) {
						if (new JSONObject(result).getString("result").equals(
								"0")) {
							removed = true;
							mAdapter.removeItem(order);
							showLongToast("订单删除成功");
						}
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (!removed) {
				showLongToast("订单删除失败");
			}
		}
	}

	/**
	 * Adapter for one order's line items, shown inside the order row's NestedListView.
	 */
	class OrderPayUnNestedListAdapter extends BaseAdapter {

		private ArrayList<OrderCenterList.Orders.Line_items> nestedItems;
		/**
		 * One listener instance is created per adapter and passed to every image load in this
		 * list.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public OrderPayUnNestedListAdapter(
				ArrayList<OrderCenterList.Orders.Line_items> nestedItems) {
			this.nestedItems = nestedItems;
		}

		@Override
		public int getCount() {
			return nestedItems.size();
		}

		@Override
		public Object getItem(int position) {
			return nestedItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NestedViewHolder mNestedHolder;
			if (convertView == null) {
				convertView = OrderPayUnFragment.this.getActivity()
						.getLayoutInflater()
						.inflate(R.layout.order_payun_nestedlistitem, null);
				mNestedHolder = new NestedViewHolder();
				mNestedHolder.order_inside_view_imageview = (ImageView) convertView
						.findViewById(R.id.order_inside_view_imageview);
				mNestedHolder.order_inside_view_textview1 = (TextView) convertView
						.findViewById(R.id.order_inside_view_textview1);
				mNestedHolder.order_inside_view_textview2 = (TextView) convertView
						.findViewById(R.id.order_inside_view_textview2);
				mNestedHolder.order_inside_view_textview3 = (TextView) convertView
						.findViewById(R.id.order_inside_view_textview3);
				mNestedHolder.order_inside_view_textview4 = (TextView) convertView
						.findViewById(R.id.order_inside_view_textview4);
				mNestedHolder.order_inside_view_textview5 = (TextView) convertView
						.findViewById(R.id.order_inside_view_textview5);
				mNestedHolder.order_inside_view_textview6 = (TextView) convertView
						.findViewById(R.id.order_inside_view_textview6);
				convertView.setTag(mNestedHolder);
			} else {
				mNestedHolder = (NestedViewHolder) convertView.getTag();
			}
			OrderCenterList.Orders.Line_items ool = nestedItems.get(position);
			// imageLoader and options are fields of the fragment; loading is asynchronous, and the
			// image fills the row's ImageView when it arrives.
			imageLoader.displayImage(ool.image,
					mNestedHolder.order_inside_view_imageview, options,
					animateFirstListener);
			mNestedHolder.order_inside_view_textview1.setText(ool.name);
			mNestedHolder.order_inside_view_textview2.setText("颜色：" + ool.color);
			mNestedHolder.order_inside_view_textview3.setText("品牌："
					+ ool.brand_name);
			// The price is shown with a yuan sign, the quantity with an "x" prefix, and the size
			// with a unit suffix.
			mNestedHolder.order_inside_view_textview4.setText("￥" + ool.price);
			mNestedHolder.order_inside_view_textview5.setText("x"
					+ ool.quantity);
			mNestedHolder.order_inside_view_textview6.setText("尺码：" + ool.size
					+ "码");
			return convertView;
		}

		/**
		 * Caches the seven views of a nested row so recycled rows skip findViewById.
		 */
		private final class NestedViewHolder {
			ImageView order_inside_view_imageview;
			TextView order_inside_view_textview1;
			TextView order_inside_view_textview2;
			TextView order_inside_view_textview3;
			TextView order_inside_view_textview4;
			TextView order_inside_view_textview5;
			TextView order_inside_view_textview6;
		}

	}
}
