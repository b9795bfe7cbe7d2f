/*
 * Shows a two-column grid of product items that match either a category id or a text query, and
 * loads them one page of 50 at a time. ContentTask fetches each page in the background, refreshes
 * the filter option lists and totalCount, and appends the items to the adapter. Scrolling to the
 * end requests the next page until count reaches totalCount or a page comes back empty. The filter
 * screen is opened for a result, and its criteria replace the shared request object and restart
 * paging from page 1. Tapping an item either returns it to the caller or opens MatrixActivity, and
 * each cell has a like button that creates or deletes a server-side like.
 */
package com.daldavo.client.android.studio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.dialog.UTDialogAddAnimation;
import com.daldavo.client.android.entity.Singleproduct;
import com.daldavo.client.android.entity.Singleproduct.Result.Items;
import com.daldavo.client.android.entity.SreachRequestNT;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.ProcessImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MatrixPairItemActivity extends BaseFragmentActivity implements
		PLA_AbsListView.OnScrollListener {
	/**
	 * Request code passed to startActivityForResult in jumptoFilter; onActivityResult only handles
	 * results that carry this code together with RESULT_OK.
	 */
	static final int FILTER_REQUEST_CODE = 28;

	/**
	 * One-based page number written into sreachRnt. It grows by one per scroll-triggered load and
	 * is reset to 1 whenever a new search starts.
	 */
	private int page = 1;
	/**
	 * Running number of items received since the last reset, summed across pages in ContentTask.
	 * onPostExecute compares it with totalCount to decide when paging stops, and treats 0 as the
	 * empty-result case.
	 */
	private int count = 0;
	/**
	 * Set by onScroll when the last row is visible and consumed by onScrollStateChanged, which
	 * clears it after firing one load.
	 */
	boolean isLastRow = false;

	private MultiColumnListView multiColumnlistView = null;
	private SingleproductAdapter singleAdapter = null;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * True while more pages may exist. Set false once everything is loaded or a page is empty,
	 * which blocks further loads until a new search sets it back to true.
	 */
	private boolean footerState;

	/**
	 * Filter choices taken from the latest response and handed to the filter screen. Each
	 * ContentTask clears and refills them, so they always reflect the most recent page.
	 */
	private ArrayList<String> colorList = new ArrayList<String>();
	private ArrayList<Singleproduct.Result.Filters.Brand.Items> brandList = new ArrayList<Singleproduct.Result.Filters.Brand.Items>();
	private ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> categoryList = new ArrayList<Singleproduct.Result.Filters.Category.Groups.Items>();
	/**
	 * Name of the first category group in the latest response, passed to the filter screen with
	 * categoryList.
	 */
	private String categoryName = "";
	private TextView mTextView;
	/**
	 * Single request object that is reused for every page and mutated in place. onActivityResult
	 * replaces it, and finish and onDestroy set it to null.
	 */
	private SreachRequestNT sreachRnt = new SreachRequestNT();
	private String token;

	private AppsjbUser msjbUser;
	private LoadingProcessDialog loading;
	private String category_id;
	private BaseApplication myApplication;
	private View searchNoResult;
	// 记录所有查询出来的数据的总数
	private int totalCount;

	private TextView search_text;
	private LinearLayout search_view;
	private ImageButton search_chahao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.matrix_creation2);
		myApplication = (BaseApplication) getApplication();

		// Token read once here and used by every ContentTask. LikeListener reads a fresh token on
		// each tap instead.
		token = myApplication.myDaldaVo.getAccessToken();

		// 初始化用户配置
		try {
			// If reading the user config fails, the error is only logged and msjbUser may stay
			// null. sjbFirstDapei then fails inside its own try block.
			msjbUser = AppsjbUser.getInstance(this);
			msjbUser.readLocalProperties(this);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		try {
			// 跳转到上一个界面
			View mNavBackBtn = findViewById(R.id.sjb_left_corner);
			if (mNavBackBtn != null) {
				mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
			}
			mTextView = (TextView) findViewById(R.id.matrix_creation2_title_name);
			searchNoResult = findViewById(R.id.more_search_no_result);
			try {
				// The LABEL extra becomes the title. chooseItem reads it again to decide whether
				// to return the item or open MatrixActivity.
				mTextView.setText(getIntent().getStringExtra("LABEL"));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// The adapter keeps this list as its backing store, and later pages are appended to it
			// through addItems.
			ArrayList<Singleproduct.Result.Items> ilist = new ArrayList<Singleproduct.Result.Items>();

			// Shown before the first request. ContentTask.onPostExecute dismisses it.
			loading = new LoadingProcessDialog(this);
			loading.show();
			findViewById(R.id.matrix_creation2_right).setOnClickListener(
					FilterOnClickListener);

			// add footerview
			try {
				multiColumnlistView = (MultiColumnListView) findViewById(R.id.matrix_creation2_list);
				// Add footer to the list
				mFooterView = new ListViewFooterLinearLayout(this);

				// The footer counts as one item in the list's totalItemCount, which is why
				// onScroll requires more than one item.
				multiColumnlistView.addFooterView(mFooterView, null, false);
				footerState = true;

				singleAdapter = new SingleproductAdapter(ilist);
				multiColumnlistView.setAdapter(singleAdapter);
				multiColumnlistView.setOnScrollListener(this);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			try {
				category_id = getIntent().getStringExtra("CATEGORY_ID");
				// Without a REQUEST extra the grid browses by CATEGORY_ID. Otherwise the extra is
				// sent as a text query. Both modes ask for 50 items per page.
				if(getIntent().getStringExtra("REQUEST") == null) {
					if (!(category_id == null && category_id.equals(""))) {
						sreachRnt.setCategory_id(category_id);
						sreachRnt.setPage(String.valueOf(page));
						sreachRnt.setLength(50);
						AsyncTaskExecutor.executeConcurrently(new ContentTask(
										String.valueOf(System.currentTimeMillis())), sreachRnt);
					}
				}else{
					try {
						sreachRnt.setQuery(getIntent().getStringExtra("REQUEST"));
						sreachRnt.setPage(String.valueOf(page));
						sreachRnt.setLength(50);
						AsyncTaskExecutor.executeConcurrently(new ContentTask(
								String.valueOf(System.currentTimeMillis())), sreachRnt);
					} catch (Exception ee) {
						LogUtils.e(ee.getMessage(), ee);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				// If the category branch throws, the same request is retried as a text query taken
				// from REQUEST.
				try {
					sreachRnt.setQuery(getIntent().getStringExtra("REQUEST"));
					sreachRnt.setPage(String.valueOf(page));
					sreachRnt.setLength(50);
					AsyncTaskExecutor.executeConcurrently(new ContentTask(
							String.valueOf(System.currentTimeMillis())), sreachRnt);
				} catch (Exception ee) {
					LogUtils.e(ee.getMessage(), ee);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		try {
			search_view = (LinearLayout) findViewById(R.id.search_view1);
			search_text = (TextView) findViewById(R.id.search_text1);
			search_chahao = (ImageButton) findViewById(R.id.search_chahao1);
			// Close button of the search bar. It drops every filter, restores the launch category
			// id and reloads from page 1 into a fresh adapter, so the items already shown are
			// discarded. The query field is left as it was.
			search_chahao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					search_view.setVisibility(View.GONE);
					ArrayList<Singleproduct.Result.Items> ilist = new ArrayList<Singleproduct.Result.Items>();
					singleAdapter = new SingleproductAdapter(ilist);
					multiColumnlistView.setAdapter(singleAdapter);
					multiColumnlistView.setOnScrollListener(MatrixPairItemActivity.this);
					loading = new LoadingProcessDialog(MatrixPairItemActivity.this);

					loading.show();
					// 去掉筛选，从第一页重新找
					sreachRnt.setBrand_id(null);
					sreachRnt.setColor(null);
					sreachRnt.setPrice_int(null);
					sreachRnt.setCategory_id(category_id);
					sreachRnt.setPage("1");
					page = 1;
					// Resetting count and footerState before the request keeps the new first page
					// from being added to the old total and enables paging again.
					count = 0;
					footerState = true;

					AsyncTaskExecutor.executeConcurrently(new ContentTask(
							String.valueOf(System.currentTimeMillis())), sreachRnt);
				}
			});
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Shows a one-time hint dialog 2000 ms after the call, but only while firstFilter is empty. It
	 * then stores "YES" and saves the config, so later calls from onScrollStateChanged do nothing.
	 */
	private void sjbFirstDapei() {
		try {
			if (StringUtils.isEmpty(msjbUser.firstFilter)) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							new UTDialogAddAnimation(MatrixPairItemActivity.this,
									R.style.Dialog).showDialog(
									R.layout.alert_dialog_first_filter, 0, 0, Gravity.TOP | Gravity.RIGHT);
							msjbUser.firstFilter = "YES";
							msjbUser.saveInstance(MatrixPairItemActivity.this);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				}, 2000);
			}

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Back button in the title bar; closes the screen.
	 */
	final OnClickListener BACK_CLICK_LISTENER = new OnClickListener() {
		@Override
		public void onClick(View paramView) {
			finish();
		}
	};

	/**
	 * Opens the filter screen. The lists are created with the activity and are only cleared and
	 * refilled afterwards, so with the shown code the direct call in the else branch is the one
	 * taken.
	 */
	final OnClickListener FilterOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View paramView) {
			if (colorList == null || brandList == null || categoryList == null) {
				try {
					Thread.sleep(600);
					jumptoFilter();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				jumptoFilter();
			}
		}
	};

	/**
	 * Background page load. It takes one SreachRequestNT, parses the server JSON into
	 * Singleproduct with the shared ObjectMapper, and returns that page's items. As side effects
	 * it refreshes totalCount and the filter lists.
	 */
	private class ContentTask extends
			AsyncTask<SreachRequestNT, Integer, ArrayList<Items>> {
		private String name;

		public ContentTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected ArrayList<Items> doInBackground(SreachRequestNT... Params) {
			// Starts empty and is returned as it stands if anything fails, so onPostExecute
			// receives an empty list rather than null, and the footer gets hidden.
			ArrayList<Items> ilist = new ArrayList<Items>();
			try {
				Singleproduct singleproduct = BaseApplication.getObjectMapper()
						.readValue(NetworkService.getPairsListitem(
								MatrixPairItemActivity.this, Params[0], token),
								Singleproduct.class);

				totalCount = singleproduct.getResult().total_results;


				// Items, colors, brands and categories each sit in their own try block, so a
				// missing section is logged and the remaining sections are still read.
				try {
					for (int j = 0; j < singleproduct.getResult().getItems().length; j++) {
						ilist.add(singleproduct.getResult().getItems()[j]);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				try {
					// The list is cleared before the loop, so a response without color filters
					// leaves colorList empty rather than stale.
					colorList.clear();
					for (int j = 0; j < singleproduct.getResult().getFilters()
							.getColor().getItems().length; j++) {
						colorList.add(singleproduct.getResult().getFilters()
								.getColor().getItems()[j].getValue());
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				try {
					brandList.clear();
					for (int j = 0; j < singleproduct.getResult().getFilters()
							.getBrand().getItems().length; j++) {
						brandList.add(singleproduct.getResult().getFilters()
								.getBrand().getItems()[j]);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				try {
					// Only the first category group is used. If that group is absent, the
					// exception is thrown before clear, so categoryName and categoryList keep
					// their previous values.
					categoryName = singleproduct.getResult().getFilters()
							.getCategory().getGroups()[0].getName();
					categoryList.clear();
					for (int j = 0; j < singleproduct.getResult().getFilters()
							.getCategory().getGroups()[0].getItems().length; j++) {
						categoryList.add(singleproduct.getResult().getFilters()
								.getCategory().getGroups()[0].getItems()[j]);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			if(ilist != null){
				try{
					// Example with totalCount 120 and length 50: pages return 50, 50 and 20 items,
					// count goes 50, 100, 120, and at 120 it equals totalCount, so onPostExecute
					// stops paging.
					count += ilist.size();
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}
			return ilist;
		}

		@Override
		protected void onPostExecute(ArrayList<Items> result) {
			// A count of 0 means nothing has arrived since the last reset, so the grid is swapped
			// for the no-result view. Any later non-empty page swaps them back.
			if(count == 0){
				try {
					if(multiColumnlistView != null && searchNoResult != null) {
						multiColumnlistView.setVisibility(View.GONE);
						searchNoResult.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}else{
				try {
					if(multiColumnlistView != null && searchNoResult != null) {
						multiColumnlistView.setVisibility(View.VISIBLE);
						searchNoResult.setVisibility(View.GONE);
					}
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}

			if(loading != null) {
				loading.dismiss();
			}

			// Appends to the list the adapter already holds, then redraws.
			if (result != null) {
				singleAdapter.addItems(result);
				singleAdapter.notifyDataSetChanged();
			}

			// 全部加载完毕或本页没有结果时隐藏页脚，不再加载
			if(count == totalCount || result == null || result.isEmpty()){
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	/**
	 * Grid adapter over the list passed in, which it uses directly without a copy. Positions index
	 * that list, and item ids are simply the positions.
	 */
	class SingleproductAdapter extends BaseAdapter {
		private ArrayList<Singleproduct.Result.Items> singleitems;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public SingleproductAdapter(ArrayList<Singleproduct.Result.Items> item) {
			super();
			singleitems = item;
		}

		@Override
		public int getCount() {
			return singleitems.size();
		}

		@Override
		public Object getItem(int position) {
			return singleitems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView carries its holder in the tag, so the child views are looked
			// up only once per inflated cell.
			ListViewHolder listviewItem = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_image, null);
				listviewItem = new ListViewHolder();
				/**得到各个控件的对象*/
				listviewItem.image = (ProcessImageView) convertView
						.findViewById(R.id.image);
				listviewItem.like = (ImageButton) convertView.findViewById(R.id.item_grid_like_img);
				convertView.setTag(listviewItem);
			} else {
				/**取出holder*/
				listviewItem = (ListViewHolder) convertView.getTag();
			}

			try {
				// The image size is fixed at 102 by 120 before the small JPG URL is handed to
				// imageLoader with the fade-in listener.
				listviewItem.image.setImageWidth(102);
				listviewItem.image.setImageHeight(120);

				if(singleitems != null){
					imageLoader.displayImage(singleitems.get(position).getSmallJpg(),
							listviewItem.image, options, animateFirstListener);
				}
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
			/**显示喜欢图标（更改背景图）*/
			if(!singleitems.get(position).getLike_id().equals("0")){
				listviewItem.like.setBackgroundResource(R.drawable.dapei_new_choose_like_selected);
			}else{
				listviewItem.like.setBackgroundResource(R.drawable.dapei_new_choose_like_unselected);
			}

			// New listeners are attached on every bind, so a recycled cell always acts on its
			// current position.
			listviewItem.image.setOnClickListener(new PicOnClickListener(position));

			listviewItem.like.setOnClickListener(new LikeListener(position,listviewItem.like));

			return convertView;
		}

		public void addItems(ArrayList<Singleproduct.Result.Items> item) {
			singleitems.addAll(item);
		}

		public void addItem(Singleproduct.Result.Items item) {
			singleitems.add(item);
		}

		/**
		 * 生成喜欢请求的JSON
		 * @param item_id
		 * @return
		 */
		private String generateJsonRequest(String item_id) {
			// Builds a body of the form {"like":{"target_type":"Matter","target_id":item_id}} for
			// the like POST.
			String jsonStr = "";
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("like");
				js.object();
				js.key("target_type").value("Matter");
				js.key("target_id").value(item_id);
				js.endObject();
				js.endObject();
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}
			jsonStr = js.toString();
			return jsonStr;
		}

		/**
		 * 添加喜欢事件和动画
		 */
		class LikeListener implements OnClickListener{
			int position;
			ImageButton btnLike;

			public LikeListener(int pos, ImageButton btnLike){
				this.position = pos;
				this.btnLike = btnLike;
			}
			@Override
			public void onClick(View v) {
				try{
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						final String token = myApplication.myDaldaVo.getAccessToken();

						// Not yet liked: sends a POST with the token in the query string and the
						// JSON body. The heartbeat animation starts from the unselected icon and
						// ends on the selected one, before the server has answered.
						if (singleitems.get(position).getLike_id().equals("0")) {
							String URIString = "http://www.shop.example:8080" + "/social/likes.json" + "?token=" + token;

							String jr = generateJsonRequest(singleitems.get(position).getId());


							v.setBackgroundResource(R.drawable.dapei_new_choose_like_unselected);

							Animation heartbeatLike = AnimationUtils.loadAnimation(MatrixPairItemActivity.this, R.anim.heartbeat_like);
							heartbeatLike.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									btnLike.setBackgroundResource(R.drawable.dapei_new_choose_like_selected);
								}
								@Override
								public void onAnimationRepeat(Animation animation) {}
							});
							btnLike.startAnimation(heartbeatLike);

							try{
								AsyncTaskExecutor.executeConcurrently(
										new LikeTask(String.valueOf(System.currentTimeMillis()),position),
										URIString,jr);
							}catch(Exception e){
								LogUtils.e(e.getMessage(),e);
							}
						} else {
							// Already liked: sends a DELETE to the like record named by like_id.
							// The animation runs from the selected icon to the unselected one.
							final String URIString = "http://www.shop.example:8080"
									+ "/social/likes/"
									+ singleitems.get(position).getLike_id()
									+ ".json?token=" + token;
							btnLike.setBackgroundResource(R.drawable.dapei_new_choose_like_selected);
							Animation heartbeatLike = AnimationUtils.loadAnimation(MatrixPairItemActivity.this, R.anim.heartbeat_like);
							heartbeatLike.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									btnLike.setBackgroundResource(R.drawable.dapei_new_choose_like_unselected);
								}
								@Override
								public void onAnimationRepeat(Animation animation) {}
							});
							btnLike.startAnimation(heartbeatLike);
							try{
								AsyncTaskExecutor.executeConcurrently(
										new UnLikeTask(String.valueOf(System.currentTimeMillis()),position),
										URIString);
							}catch(Exception e){
								LogUtils.e(e.getMessage(),e);
							}
						}
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(MatrixPairItemActivity.this,LoginActivity.class));
					}
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

		/**
		 * Sends the like POST, where the first parameter is the URL and the second is the JSON
		 * body. On a result of 0 it stores the returned like id, so the next tap on this item
		 * sends a delete.
		 */
		private class LikeTask extends AsyncTask<String, Integer, String> {
			int position;

			public LikeTask(String name, int position) {
				super();
				this.position = position;
			}

			@Override
			protected String doInBackground(String... arg0) {
				String result;
				result = HttpJSONParse.connectionForPostResult(arg0[0],
						arg0[1]);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					int resultInt;
					try {
						// A result of 1 only reads the error field. In that case, or on a null or
						// unparsable response, like_id stays "0" and the redraw below shows the
						// icon as unselected again.
						resultInt = new JSONObject(result).getInt("result");
						if (resultInt == 0) {
							String id = new JSONObject(result).getJSONObject(
									"like").getString("id");
							singleitems.get(position).setLike_id(id);
							showShortToast("已加入收藏");
						} else if (resultInt == 1) {
							new JSONObject(result).getString("error");
						}
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}

				}
				// Redraws every cell so each like icon is set from the stored like_id, replacing
				// whatever state the animation left.
				notifyDataSetChanged();
			}
		}

		/**
		 * Sends the DELETE request. On a result of 0 it resets like_id to "0"; otherwise the
		 * stored id and the selected icon remain after the redraw.
		 */
		private class UnLikeTask extends AsyncTask<String, Integer, String> {
			int position;

			public UnLikeTask(String name, int position) {
				super();
				this.position = position;
			}

			@Override
			protected String doInBackground(String... arg0) {
				String result;
				result = HttpJSONParse.connectionForDeleteResult(arg0[0]);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					int resultInt;
					try {
						resultInt = new JSONObject(result).getInt("result");
						if (resultInt == 0) {
							singleitems.get(position).setLike_id("0");
							showShortToast("收藏已取消");
						} else if (resultInt == 1) {
							new JSONObject(result).getString("error");
						}
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
				notifyDataSetChanged();
			}

		}

		/**
		 * Child views cached per cell through setTag and getTag.
		 */
		private final class ListViewHolder {
			ProcessImageView image;
			ImageButton like;
		}

		/** 图片的点击事件 */
		class PicOnClickListener implements OnClickListener {

			private int position;

			public PicOnClickListener(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				try {
					chooseItem(position);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}

		}
	}

	/** 选中单品：返回给调用者，或打开搭配界面 */
	private void chooseItem(int position) {
		try {
			if("相似单品".equals(getIntent().getStringExtra("LABEL"))){
				Intent intent = new Intent();
				Bundle extras = new Bundle();

				extras.putString("PICTHING", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getBigPng());
				extras.putString("PICTHINGID", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getThing_id());
				extras.putString("PICTHINGIDW", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getW());
				extras.putString("PICTHINGIDH", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getH());

				extras.putString("PICOBJECTID", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getObject_id());

				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Intent intent = new Intent(this, MatrixActivity.class);
				Bundle extras = new Bundle();
				// With CLEAR_TOP, an instance of MatrixActivity already in the task has the
				// activities above it removed and receives this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				extras.putString("PICTHING", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getBigPng());
				extras.putString("PICTHINGID", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getThing_id());
				extras.putString("PICTHINGIDW", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getW());
				extras.putString("PICTHINGIDH", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getH());

				extras.putString("PICOBJECTID", ((Singleproduct.Result.Items) singleAdapter.getItem(position)).getObject_id());

				intent.putExtras(extras);

				startActivity(intent);


				finish();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A filter result rebuilds the adapter and a brand-new request object. Empty or null
		// brand, color and price become null, an empty category falls back to the launch category
		// id, and the launch query is applied again.
		if (requestCode == FILTER_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<Items> ilist = new ArrayList<Items>();
			singleAdapter = new SingleproductAdapter(ilist);
			multiColumnlistView.setAdapter(singleAdapter);
			multiColumnlistView.setOnScrollListener(this);

			sreachRnt = new SreachRequestNT();
			try {
				// If the extra is missing, sR is null and the exception is logged before any
				// filter is copied, so the request is sent with only length, page and query.
				SreachRequestNT sR = intent
						.getParcelableExtra("FILTER_RESULT_DATA");
				sreachRnt.setLength(50);
				sreachRnt.setPage("1");
				sreachRnt.setQuery(getIntent().getStringExtra("REQUEST"));
				if (sR.getBrand_id() != null && !sR.getBrand_id().equals("")) {
					sreachRnt.setBrand_id(sR.getBrand_id());
				} else {
					sreachRnt.setBrand_id(null);
				}
				if (sR.getCategory_id() != null
						&& !sR.getCategory_id().equals("")) {
					sreachRnt.setCategory_id(sR.getCategory_id());
				} else {
					sreachRnt.setCategory_id(category_id);
				}
				if (sR.getColor() != null && !sR.getColor().equals("")) {
					sreachRnt.setColor(sR.getColor());
				} else {
					sreachRnt.setColor(null);
				}
				if (sR.getPrice_int() != null && !sR.getPrice_int().equals("")) {
					sreachRnt.setPrice_int(sR.getPrice_int());
				} else {
					sreachRnt.setPrice_int(null);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			/**调用对话框*/
			loading = new LoadingProcessDialog(this);

			loading.show();

			// Paging restarts from page 1 with a zero count so that the stop check in ContentTask
			// works on the new results only.
			count = 0;
			page = 1;
			footerState = true;

			try{
				// When the filter screen sends search text, the search bar is shown with that
				// text, and its close button later clears the filters.
				String search_string = intent.getStringExtra("search_data");
				if(!StringUtils.isEmpty(search_string)){
					search_view.setVisibility(View.VISIBLE);
					search_text.setText(search_string);
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String
						.valueOf(System.currentTimeMillis())), sreachRnt);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Passes the filter lists exactly as the latest ContentTask left them.
	 */
	private void jumptoFilter() {
		Intent intent = new Intent(this, MatrixFilterActivity.class);
		intent.putStringArrayListExtra("FILTER_COLOR", colorList);
		intent.putParcelableArrayListExtra("FILTER_BRAND", brandList);
		intent.putParcelableArrayListExtra("FILTER_CATEGOTY", categoryList);
		intent.putExtra("CategoryName", categoryName);
		startActivityForResult(intent, FILTER_REQUEST_CODE);
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Marks that the last row is visible. Requiring more than one item keeps a list that holds
		// only the footer from triggering a load.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 1) {// totalitemcount因为加了页脚将其定为1），处理过程放后面了
			isLastRow = true;
		}
	}

	/**
	 * 滚动事件结束后，会执行onScrollStateChanged方法来判断当前的状态
	 */
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		try{
		// Loads the next page once the last row is visible, the finger is no longer dragging and
		// footerState allows it. Example: after page 1 the page moves to 2 and the footer switches
		// to state 2. Clearing isLastRow means each scroll stop fires at most one request.
		if (isLastRow
				&& scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState) {//一个像素要向上滑动才会出现最后一行可见，而不滑动仍然能看到最后一行了，说明已到底部，所以才会加载数据
			try{
				mFooterView.setState(2);
				page += 1;
				sreachRnt.setPage(String.valueOf(page));
				if (category_id == null || !category_id.equals("")) {
					try{
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String
								.valueOf(System.currentTimeMillis())), sreachRnt);
					}catch(Exception e){
						LogUtils.e(e.getMessage(), e);
					}
				}
				isLastRow = false;
				// Called after every scroll-triggered load, but the hint is shown only on the
				// first one.
				sjbFirstDapei();
			}catch(Exception e){
				LogUtils.e(e.getMessage(),e);
			}
		}
		}catch(Exception e){
			LogUtils.e(e.getMessage(),e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// finish clears the request object too, so it becomes null as soon as the activity starts
		// finishing.
		sreachRnt = null;
	}

	@Override
	public void finish() {
		super.finish();
		sreachRnt = null;
	}

}
