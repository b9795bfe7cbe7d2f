/*
 * Shows a paged, pull-to-refresh list of orders fetched as JSON, each row holding a nested list of
 * its line items. Every load runs a ContentTask that captures the current page when it is built,
 * fetches order_url plus that page, and parses the body into OrderCenterList. Its onPostExecute
 * merges the result into the shared adapter list and sets footerState, which decides whether
 * reaching the last row may start another page load. The page, onrefresh and footerState fields
 * are shared between the listeners and finished tasks. onActivityCreated must run before
 * outRefresh or either listener, because it creates the dialog, footer, adapter and URL they use.
 */
package com.daldavo.client.android.activity.order;

import android.annotation.SuppressLint;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.order.OrderCenterList;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewLodingView;
import com.daldavo.client.android.widget.NestedListView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayAfterFragment extends BaseFragment {

	/**
	 * Wraps the same list object as odList, so clearing or adding through the adapter changes
	 * odList too.
	 */
	private OrderPayAdaper mAdapter;

	private ListView mListView;
	private View mView;
	private ListViewLodingView mFooterView;
	private LoadingProcessDialog loading;
	private PullToRefreshListView refreshListView;
	/**
	 * True when a next-page load may start; it is set false while a page load is in flight, after
	 * an empty page, or after a failed first page.
	 */
	private boolean footerState;
	private BaseApplication myApplication;
	private String token;
	public String orderTotal;

	/**
	 * 1-based number of the most recently requested page; it is changed before a task is built,
	 * because the task copies it at construction.
	 */
	private int page = 1;
	/**
	 * Ends in "page=" so that ContentTask can append its page number.
	 */
	private String order_url = "";
	/**
	 * Tells the next finished task to replace the rows instead of appending to them.
	 */
	private boolean onrefresh = false;
	
	/**
	 * Reloads from page 1. The offline check only shows a toast, and the task is still started.
	 * Rows are cleared at once so the list empties immediately, and onrefresh makes the finished
	 * task clear again before adding.
	 */
	public void outRefresh(){
		loading.show();
		mFooterView.showNoView();
		if (!SjbConstants.IS_ONLINE) {
			showShortToast(("网络有异常，连接网络重新刷新！"));
		}
		try {
			mAdapter.removeAllItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		onrefresh = true;
		footerState = true;
		// Must be reset before the ContentTask is constructed, since taskPage is copied from page
		// in the constructor.
		page = 1;
		try {
			AsyncTaskExecutor.executeConcurrently(
					new ContentTask(String.valueOf(System.currentTimeMillis())),
					new String[] { "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, hence the lint suppression; the token read here is later put
		// into order_url.
		mView = inflater.inflate(R.layout.common_paging_listview, null);
		myApplication = (BaseApplication) getActivity().getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loading = new LoadingProcessDialog(getActivity());
		loading.show();
		refreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.common_listview);
		mFooterView = new ListViewLodingView(getActivity());
		mListView = refreshListView.getRefreshableView();
		// The footer is not selectable and is added before the adapter is set on the list.
		mListView.addFooterView(mFooterView, null, false);
		footerState = true;
		// Asks for 8 orders per page.
		order_url = "http://www.shop.example:8080/orders?token="+token+"&per_page=8&page=";
		// The adapter receives this list by reference, not a copy.
		odList = new ArrayList<OrderCenterList.Orders>();
		mAdapter = new OrderPayAdaper(odList);
		refreshListView.setAdapter(mAdapter);
		setListener();
		try {
			// First load of page 1; onrefresh is false, so its rows are appended to the empty
			// list.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),new String[] { "" });
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void setListener() {
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!SjbConstants.IS_ONLINE) {// 网络异常了，刷新失败
					showShortToast(("网络有异常，连接网络重新刷新！"));
					// When offline, this ends the pull spinner at once, because no task will run
					// to end it.
					refreshListView.onRefreshComplete();
				} else {// 网络正常，刷新开始
					// Page is reset before the task is built so that the task fetches page 1.
					page = 1;
					onrefresh = true;
					mFooterView.showNoView();
					try {
						AsyncTaskExecutor
								.executeConcurrently(
										new ContentTask(String
												.valueOf(System
														.currentTimeMillis())),
										new String[] { "" });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!SjbConstants.IS_ONLINE) {// 网络异常了，刷新失败
					showShortToast(("网络有异常，连接网络重新刷新！"));
					mFooterView.showMyText("网络异常，请连接后重新刷新！");
				} else {// 网络正常，刷新开始
					// footerState acts as a lock, so repeated last-item callbacks do not start
					// several loads. Example: after page 1 loads, footerState is true; reaching
					// the bottom sets page to 2 and footerState to false, and the task fetches
					// page 2.
					if (footerState) {
						page++;
						mFooterView.showProgress();
						footerState = false;
						try {
							AsyncTaskExecutor
									.executeConcurrently(
											new ContentTask(String
													.valueOf(System
															.currentTimeMillis())),
											new String[] { "" });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	public ArrayList<OrderCenterList.Orders> odList = null;

	private class ContentTask extends
			AsyncTask<String, Integer, ArrayList<OrderCenterList.Orders>> {

		private String name;
		/**
		 * Field initializers run during construction, so this keeps the page as it was when the
		 * task was created, even if a later refresh changes page.
		 */
		private final int taskPage = page;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<OrderCenterList.Orders> doInBackground(
				String... params) {
			// Shadows the outer odList. A null return means the request or parse failed; an empty
			// list means the response held no orders.
			ArrayList<OrderCenterList.Orders> odList = null;
			OrderCenterList ol;
			try {
				ol = BaseApplication.getObjectMapper().readValue(
						CNHttpHelper.getHttp(order_url + taskPage), OrderCenterList.class);
				// Reached only after readValue succeeds, so a failure leaves the result null.
				odList = new ArrayList<OrderCenterList.Orders>();
				if (ol != null) {
					if (ol.orders != null) {
						odList = ol.orders;
					}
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
				if (loading != null)
					loading.dismiss();
				// Old rows are cleared only when the new result is non-null, so a failed refresh
				// keeps the rows already shown.
				if (onrefresh == true) {
					onrefresh = false;
					if(mAdapter.items!=null && result != null){
						mAdapter.items.clear();
						refreshListView.onRefreshComplete();
						footerState = true;
						mFooterView.showNoView();
					}
				}
				if (result != null) {
					mAdapter.addItems(result);
					// Required because addItems does not notify the list by itself.
					mAdapter.notifyDataSetChanged();
				}
				// By default this ends the spinner and reopens paging; the cases below may
				// override that.
				refreshListView.onRefreshComplete();
				footerState = true;
				mFooterView.showNoView();
				if (result == null) {
					// Rolls back only when no newer request has changed page. Example: page 3
					// fails while page is still 3, so page becomes 2 and footerState stays true,
					// and the next scroll retries page 3. A failed page 1 sets footerState false,
					// so only a refresh reopens paging.
					if (taskPage > 1 && page == taskPage)
						page--;
					footerState = taskPage > 1;
					mFooterView.showMyText("网络异常，请连接后重新刷新！");
				} else if (result.size() == 0) {
					// An empty page marks the end; paging stays closed until a refresh sets
					// footerState back to true.
					mFooterView.showText();
					footerState = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Binds orders from the shared list; its add methods leave notifying to the caller.
	 */
	class OrderPayAdaper extends BaseAdapter {

		private ArrayList<OrderCenterList.Orders> items;

		public OrderPayAdaper(ArrayList<OrderCenterList.Orders> items) {
			this.items = items;
		}

		/**
		 * Private, but still callable from the enclosing fragment, as outRefresh does.
		 */
		private void removeAllItems(){
			items.clear();
			notifyDataSetChanged();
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

		// 根据position删除
		public void remove(int position) {
			items.remove(position);
			notifyDataSetChanged();

		}

		// 根据内容删除
		public void removeItem(Object item) {
			items.remove(item);
			notifyDataSetChanged();
		}

		// 追加多条
		public void addItems(ArrayList<OrderCenterList.Orders> item) {
			this.items.addAll(item);
		}

		// 追加一条
		public void addItem(OrderCenterList.Orders item) {
			this.items.add(item);
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// The inflated row is injected once through its ViewInject fields and cached in the
			// tag, so recycled rows skip inflation.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.order_payafter_listitem, null);
				ViewUtils.inject(mHolder, convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final OrderCenterList.Orders item = getItem(position);
			ArrayList<OrderCenterList.Orders.Line_items> lineItems = item.line_items;
			// A missing line_items array becomes an empty list, so getCount on the nested adapter
			// returns 0.
			if(lineItems == null){
				lineItems = new ArrayList<OrderCenterList.Orders.Line_items>();
			}
			// A new nested adapter is built on every bind, so a recycled row never shows another
			// order's items.
			final OrderPayAfterNestedListAdapter adapter = new OrderPayAfterNestedListAdapter(lineItems);
			mHolder.goodsshowNestedlist.setAdapter(adapter);
			mHolder.order_tv.setText("订单号："+item.number);
			mHolder.order_out_tv2_11.setText(item.shipment_total+" 元");
			mHolder.order_out_tv2_21.setText(item.total+" 元");
			// This and the next two detail listeners open OrderSuccessActivity with the order id,
			// number and payment method id; payment is read only when the click happens.
			mHolder.orderview_payafter_lay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),OrderSuccessActivity.class).putExtra("ORDERSUCCESSID", item.id).putExtra("ORDERSUCCESSORDERSNUMS", item.number).putExtra("PAYMENTMETHODID", item.payment.payment_method_id));
				}
			});
			mHolder.order_payafter_flview.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),OrderSuccessActivity.class).putExtra("ORDERSUCCESSID", item.id).putExtra("ORDERSUCCESSORDERSNUMS", item.number).putExtra("PAYMENTMETHODID", item.payment.payment_method_id));
				}
			});
			// When the status equals this text, the tracking icon is shown and opens
			// OrderSearchUPSActivity with the order id; otherwise the waiting icon opens the order
			// detail. Both branches set both visibilities because recycled rows keep their old
			// state.
			if(item.cn_status.equals("已发货")){
				mHolder.order_view_ups.setVisibility(View.VISIBLE);
				mHolder.order_view_waitups.setVisibility(View.GONE);
				mHolder.order_view_ups.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),OrderSearchUPSActivity.class).putExtra("ORDER_ID", item.id));
					}
				});
			}else{
				mHolder.order_view_ups.setVisibility(View.GONE);
				mHolder.order_view_waitups.setVisibility(View.VISIBLE);
				mHolder.order_view_waitups.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),OrderSuccessActivity.class).putExtra("ORDERSUCCESSID", item.id).putExtra("ORDERSUCCESSORDERSNUMS", item.number).putExtra("PAYMENTMETHODID", item.payment.payment_method_id));
					}
				});
			}
			return convertView;
		}

		/**
		 * Its fields are filled by ViewUtils.inject from the ViewInject ids.
		 */
		private final class ViewHolder {
			@ViewInject(value = R.id.orderview_nestedlist)
			NestedListView goodsshowNestedlist;
			@ViewInject(value = R.id.order_out_tv)
			TextView order_tv;
			@ViewInject(value = R.id.order_out_tv2_11)
			TextView order_out_tv2_11;
			@ViewInject(value = R.id.order_out_tv2_21)
			TextView order_out_tv2_21;
			@ViewInject(value = R.id.order_view_ups)
			ImageView order_view_ups;
			@ViewInject(value = R.id.order_view_waitups)
			ImageView order_view_waitups;
			@ViewInject(value = R.id.orderview_payafter_lay)
			LinearLayout orderview_payafter_lay;
			@ViewInject(value = R.id.order_payafter_flview)
			View order_payafter_flview;
		}

	}
	
	class OrderPayAfterNestedListAdapter extends BaseAdapter {

		private ArrayList<OrderCenterList.Orders.Line_items> nestedItems;

		public OrderPayAfterNestedListAdapter(ArrayList<OrderCenterList.Orders.Line_items> nestedItems) {
			this.nestedItems = nestedItems;
		}
		
		/**
		 * One display listener per nested adapter, shared by all of its item views.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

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

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NestedViewHolder mNestedHolder;
			// The child views are looked up once per inflated item and then cached in the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.order_payafter_nestedlistitem, null);
				mNestedHolder = new NestedViewHolder();
				mNestedHolder.order_inside_view_imageview = (ImageView)convertView.findViewById(R.id.order_inside_view_imageview);
				mNestedHolder.order_inside_view_textview1 = (TextView)convertView.findViewById(R.id.order_inside_view_textview1);
				mNestedHolder.order_inside_view_textview2 = (TextView)convertView.findViewById(R.id.order_inside_view_textview2);
				mNestedHolder.order_inside_view_textview3 = (TextView)convertView.findViewById(R.id.order_inside_view_textview3);
				mNestedHolder.order_inside_view_textview4 = (TextView)convertView.findViewById(R.id.order_inside_view_textview4);
				mNestedHolder.order_inside_view_textview5 = (TextView)convertView.findViewById(R.id.order_inside_view_textview5);
				mNestedHolder.order_inside_view_textview6 = (TextView)convertView.findViewById(R.id.order_inside_view_textview6);
				ViewUtils.inject(mNestedHolder,convertView);
				convertView.setTag(mNestedHolder);
			} else {
				mNestedHolder = (NestedViewHolder) convertView.getTag();
			}
			OrderCenterList.Orders.Line_items ool = nestedItems.get(position);
			imageLoader.displayImage(ool.image, mNestedHolder.order_inside_view_imageview, options,animateFirstListener);
			mNestedHolder.order_inside_view_textview1.setText(ool.name);
			mNestedHolder.order_inside_view_textview2.setText("颜色："+ool.color);
			mNestedHolder.order_inside_view_textview3.setText("品牌："+ool.brand_name);
			// Example: price 199 and quantity 2 show as "￥199" and "x2"; the size gets a prefix
			// and a suffix.
			mNestedHolder.order_inside_view_textview4.setText("￥"+ool.price);
			mNestedHolder.order_inside_view_textview5.setText("x"+ool.quantity);
			mNestedHolder.order_inside_view_textview6.setText("尺码："+ool.size+"码");
			return convertView;
		}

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
	
	/**
	 * Sends an HTTP DELETE to the URL passed as the first argument and shows a toast only when the
	 * reply is JSON whose "result" is the string "0".
	 */
	private class removeOrderTask extends AsyncTask<String, Integer, String>{
		private String name;	
		public removeOrderTask(String name){
			this.name = name;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// On any exception the result stays null, and onPostExecute then does nothing.
				result = CNHttpHelper.deleteHttp(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if(result!=null){
					if(new JSONObject(result).has("result")){
						// The JSON is parsed twice, once to check for the key and once to read it;
						// other values produce no message.
						if(new JSONObject(result).getString("result").equals("0")){
							showLongToast("订单删除成功");
						}
					}
				}
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
		
	}
}
