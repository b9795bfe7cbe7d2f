/*
 * Shows one brand's detail screen. On creation it reads the brand id from the launching intent,
 * installs empty adapters, then starts four concurrent background requests: one fills the brand
 * header, one a grid of up to eight item images, one the latest discount card, and one a list of
 * nearby shops. The brand response also wires the follow and unfollow buttons. Each click updates
 * the follower count and buttons at once, then sends a like or unlike request, and a failed
 * request rolls the display back. Leaving the screen clears the collapsible-text widget's shared
 * state and returns any known like id as the result.
 */
package com.daldavo.client.android.fragmentactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.BrandDetailMovableActivity;
import com.daldavo.client.android.activity.MoreShopActivity;
import com.daldavo.client.android.activity.NewOnlineActivity;
import com.daldavo.client.android.activity.ShopDetailActivity;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Brand;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.entity.Movable;
import com.daldavo.client.android.entity.Storing;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CollapsibleTextViewLinearLayout;
import com.daldavo.client.android.widget.CustomScrollView;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Holds the state shared by the inner adapters and tasks. Each task delivers its result in
 * onPostExecute, which runs on the UI thread and writes straight into these fields and views.
 */
public class BrandDetailsFragmentActivity extends BaseFragmentActivity {

	// 基础变量
	private Intent intent;
	/**
	 * Supplies the city id, location fix and access token read by init and by the follow and
	 * unfollow click handlers.
	 */
	private BaseApplication myApplication;
	// 联网变量
	private int follow_count;
	/**
	 * Read from the "BrandId" extra. Used in every request URL and passed on to the more-shops,
	 * new-items and discount screens.
	 */
	private String brandId;
	/**
	 * Set by ContentTask and null until that request returns. A like id of "0" means the brand is
	 * not followed.
	 */
	private Brand brand;
	/**
	 * Shown in findView. Dismissed when the item grid request finishes, or in onDestroy.
	 */
	private LoadingProcessDialog loading;
	/**
	 * Set when unfollow is clicked while the like id is still "0". If LikeTask then succeeds, it
	 * deletes the new like at once. A follow click or undoLike clears the flag instead.
	 */
	private boolean unlikePending;

	// controls
	@ViewInject(R.id.brand_detail_more)
	private View more;
	/**
	 * Its click handlers record the selected position so onActivityResult can write back to that
	 * item.
	 */
	private BrandGridAdapter gridAdapter;
	private TextView brandname;
	private TextView likecount;
	private ImageView logo;
	/**
	 * Made visible only when the brand's is_v value equals "1".
	 */
	private View is_v;

	private ScaleImageView banner;
	private CollapsibleTextViewLinearLayout desc;

	@ViewInject(R.id.brand_follow)
	private View brandFollow;

	@ViewInject(R.id.brand_unfollow)
	private View brandUnFollow;

	@ViewInject(R.id.brand_latest_news)
	private View brandLatestNews;

	@ViewInject(R.id.brand_latest_news_img)
	private ScaleImageView brandLatestNewsImg;

	@ViewInject(R.id.brand_latest_news_title)
	private TextView brandLatestNewsTitle;

	@ViewInject(R.id.brand_latest_news_content)
	private TextView brandLatestNewsContent;

	@ViewInject(R.id.brand_latest_news_uptime)
	private TextView brandLatestNewsUptime;

	@ViewInject(R.id.brand_latest_news_go)
	private View brandLatestNewsGo;

	/**
	 * Taken from the brand's wide campaign image list at index 1, with discountImgUrl below at
	 * index 2. discountImgUrl is handed to the discount screen.
	 */
	private String productImgUrl;
	private String discountImgUrl;

	@ViewInject(R.id.header_title_text)
	private TextView BrandDetailName;

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;

	// 地图变量
	private double lng = 121.27;
	/**
	 * Fallback coordinates, together with lng above, sent in the shop query when the application's
	 * location fix did not succeed.
	 */
	private double lat = 31.13;
	/**
	 * Shop page number sent with the query. ContentTaskShop decrements it when a page comes back
	 * empty.
	 */
	private int page = 1;
	/**
	 * Replaced by the application's city id in init before any request is built.
	 */
	private int cityId = 1;

	private InnerGridView grid;
	private InnerListView shoplist;
	private BrandDetailsListViewAdapter shopListAdapter;
	private TextView moreShopText;

	/**
	 * Cleared once the shop footer is hidden because every shop is showing.
	 */
	private boolean pageChange = true;

	/**
	 * Every shop fetched so far. The shop adapter's own list is the visible subset, filled from
	 * here by add3Items.
	 */
	private ArrayList<Storing> storing_Items = new ArrayList<Storing>();

	/**
	 * Passed to every image load in this screen.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@ViewInject(R.id.brand_detail_scrollview)
	private CustomScrollView scrollView;

	/**
	 * Grid position of the item last opened for a result, so its returned counts go back to the
	 * same item.
	 */
	private int DapeiSelectedPosition = 0;

	/**
	 * Layout inflation, view injection and reading the brand id share one guard. A missing extras
	 * bundle is therefore logged rather than crashing, and init still runs in its own guard.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.brand_detail);
			desc = new CollapsibleTextViewLinearLayout(this);
			// Fills the @ViewInject fields and binds the @OnClick method from the layout set just
			// above, so it must follow setContentView and precede findView, which uses the
			// injected scrollView.
			ViewUtils.inject(this);
			myApplication = (BaseApplication) getApplication();
			intent = getIntent();
			Bundle msg = intent.getExtras();
			brandId = msg.getString("BrandId");
			findView();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try {
			init();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Shows the loading dialog first, then looks up the views that are not injected. shoplist is
	 * linked to the injected scroll view so the inner list can work inside it.
	 */
	private void findView() {
		try {
			loading = new LoadingProcessDialog(this);
			loading.show();
			grid = (InnerGridView) findViewById(R.id.brand_detail_grid);
			brandname = (TextView) findViewById(R.id.brand_detail_brandname);
			is_v = findViewById(R.id.is_v);
			likecount = (TextView) findViewById(R.id.brand_detail_likecount);
			banner = (ScaleImageView) findViewById(R.id.brand_detail_banner);
			logo = (ImageView) findViewById(R.id.brand_detail_logo);
			desc = (CollapsibleTextViewLinearLayout) findViewById(R.id.brand_detail_desc);
			shoplist = (InnerListView) findViewById(R.id.brand_detail_shoplist);
			shoplist.setParentScrollView(scrollView);
			shoplist.setMaxHeight(9000);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		try {
			// Any non-empty like id, including "0", is returned with result code 1001 before
			// finishing. With no brand loaded yet, the screen just finishes.
			if (brand != null && StringUtils.isNotEmpty(brand.getLike_id())) {
				Intent intent = new Intent();
				intent.putExtra("brand_likeid", brand.getLike_id());
				setResult(1001, intent);
				// myStatus is a static collection on the widget class. It is cleared before
				// finishing so its entries do not carry over to the next screen that uses the
				// widget.
				CollapsibleTextViewLinearLayout.myStatus.clear();
				this.finish();
			} else {
				try {
					CollapsibleTextViewLinearLayout.myStatus.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.finish();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Does not call super. It finishes directly after setting the same result as the header
	 * button.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (brand != null && StringUtils.isNotEmpty(brand.getLike_id())) {
				try {
					Intent intent = new Intent();
					intent.putExtra("brand_likeid", brand.getLike_id());
					setResult(1001, intent);
					CollapsibleTextViewLinearLayout.myStatus.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.finish();
			} else {
				try {
					CollapsibleTextViewLinearLayout.myStatus.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.finish();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * setAdapter runs first so that every result task finds an adapter to fill. The same token is
	 * appended to all four URLs.
	 */
	private void init() {
		setAdapter();
		cityId = myApplication.getCityId();
		String brandinfor = null;
		String shop = null;
		String brandintor = null;
		String discount = null;
		try {
			String token = myApplication.myDaldaVo.getAccessToken();
			brandinfor = "http://api.brandstreet.example:8080/brand_admin/brands/" + brandId + ".json?" + "token=" + token;
			// The device coordinates are used only when the location fix succeeded. Otherwise the
			// default lng and lat fields are sent.
			if (myApplication.getmLocation().isLocationSuccess()) {
				shop = "http://api.brandstreet.example:8080/brand_admin/brands/" + brandId + "/brand_shops.json?city_id=" + cityId + "&lng=" + myApplication.getmLocation().getLongitude()
						+ "&lat=" + myApplication.getmLocation().getLatitude() + "&page=" + page + "&token=" + token;
			} else {
				shop = "http://api.brandstreet.example:8080/brand_admin/brands/" + brandId + "/brand_shops.json?city_id=" + cityId + "&lng=" + lng + "&lat=" + lat
						+ "&page=" + page + "&token=" + token;
			}
			brandintor = "http://api.brandstreet.example:8080/brand_admin/brands/" + brandId + "/brand_items.json?page=1&token=" + token;
			discount = "http://api.brandstreet.example:8080/brand_admin/brands/" + brandId + "/brand_discounts.json?page=1&token=" + token;
		} catch (Exception e2) {
			LogUtils.e(e2.getMessage(), e2);
			return;
		}

		// Each task is started in its own guard, so one failing to start does not block the rest.
		// They run concurrently, so the order of their onPostExecute calls is not fixed.
		try {
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTaskNew(String.valueOf(System.currentTimeMillis())), brandintor);
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
			try {
				AsyncTaskExecutor.executeConcurrently(new LatestNewsTask(String.valueOf(System.currentTimeMillis())), discount);
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), brandinfor);
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTaskShop(String.valueOf(System.currentTimeMillis())), shop);
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
		} catch (Exception e1) {
			LogUtils.e(e1.getMessage(), e1);
		}
	}

	/**
	 * Both adapters start empty. The grid count stays 0 until its addItems sets it, and the shop
	 * list shows only its footer row until shops arrive.
	 */
	private void setAdapter() {
		try {
			ArrayList<Storing> emptyItems = new ArrayList<Storing>();
			shopListAdapter = new BrandDetailsListViewAdapter(emptyItems);
			shoplist.setAdapter(shopListAdapter);
			ArrayList<Item> items = new ArrayList<Item>();
			gridAdapter = new BrandGridAdapter(items);
			grid.setAdapter(gridAdapter);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Called from ContentTask.onPostExecute, once brand is set. The unfollow button shows whenever
	 * the like id is anything but "0". A null like id makes equals throw; that is logged, and the
	 * visibility stays as laid out.
	 */
	private void setListener() {
		try {
			if (!brand.getLike_id().equals("0")) {
				brandUnFollow.setVisibility(View.VISIBLE);
				brandFollow.setVisibility(View.GONE);
			} else {
				brandUnFollow.setVisibility(View.GONE);
				brandFollow.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		brandUnFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a token the user is sent to the login screen and nothing changes.
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					String token = myApplication.myDaldaVo.getAccessToken();
					// With no like record id to delete, only the display is reverted and the flag
					// is set. Example: count 10, follow shows 11, then unfollow before the like
					// reply shows 10 and sets unlikePending for LikeTask.
					if (brand.getLike_id().equals("0")) {
						unlikePending = true;
						follow_count--;
						likecount.setText(String.valueOf(follow_count) + "人已关注");
						brandUnFollow.setVisibility(View.GONE);
						brandFollow.setVisibility(View.VISIBLE);
					} else {
						// With a known like id the count drops and the buttons swap before the
						// DELETE is sent. UnLikeTask restores both if the request fails.
						String url = "http://api.brandstreet.example:8080/social/likes/" + brand.getLike_id() + ".json?" + "token=" + token;
						follow_count--;
						likecount.setText(String.valueOf(follow_count) + "人已关注");
						brandUnFollow.setVisibility(View.GONE);
						brandFollow.setVisibility(View.VISIBLE);
						try {
							AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis())), url);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				} else {
					showShortToast("尚未登录");
					startActivity(new Intent(BrandDetailsFragmentActivity.this, LoginActivity.class));
				}
			}
		});
		brandFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same login requirement as the unfollow handler.
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					String token = myApplication.myDaldaVo.getAccessToken();
					// An empty or "0" like id counts as not followed, so a new like is posted with
					// a body built by generateJsonRequest.
					if (StringUtils.isEmpty(brand.getLike_id()) || brand.getLike_id().equals("0")) {
						String url = "http://api.brandstreet.example:8080/social/likes.json?" + "token=" + token;
						String body = generateJsonRequest(brand.getBrand_id());
						brandUnFollow.setVisibility(View.VISIBLE);
						brandFollow.setVisibility(View.GONE);
						follow_count = follow_count + 1;
						likecount.setText(String.valueOf(follow_count) + "人已关注");
						// A pending unfollow cancels against this follow. The flag is cleared and
						// no new like request is sent, because the display is back to followed.
						if (unlikePending) {
							unlikePending = false;
							return;
						}
						try {
							AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System.currentTimeMillis())), url, body);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						// With a non-zero like id, the follow button sends a delete for that like
						// and leaves the count and buttons as they are. UnLikeTask handles the
						// reply.
						String url = "http://api.brandstreet.example:8080/social/likes/" + brand.getLike_id() + ".json?" + "token=" + token;
						try {
							AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis())), url);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				} else {
					showShortToast("尚未登录");
					startActivity(new Intent(BrandDetailsFragmentActivity.this, LoginActivity.class));
				}
			}
		});
	}

	/**
	 * Lists the visible shops followed by one footer row that opens the full shop list.
	 */
	class BrandDetailsListViewAdapter extends BaseAdapter {
		private ArrayList<Storing> items;
		/**
		 * 1 while some fetched shops are still hidden. Set to 0 by add3Items once all are shown,
		 * which hides the footer.
		 */
		private int addCount = 1;

		public BrandDetailsListViewAdapter(ArrayList<Storing> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// The extra row is the footer.
			return items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh view for every row, ignoring the recycled one.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// The position just past the last shop is the footer row.
			if (position == items.size()) {
				view = View.inflate(BrandDetailsFragmentActivity.this,
						R.layout.brand_detail_moreshop2, null);
				moreShopText = (TextView) view
						.findViewById(R.id.list_item_search_shop_more);
				moreShopText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								BrandDetailsFragmentActivity.this,
								MoreShopActivity.class);
						intent.putExtra("brandId", brandId);
						startActivity(intent);

					}
				});
				// Once every shop is visible the footer row is hidden.
				if (addCount == 0) {
					view.setVisibility(View.GONE);
					pageChange = false;
				}

			} else {
				view = getLayoutInflater().inflate(
						R.layout.branddetails_new_item, null);
				RoundImageView logo = (RoundImageView) view
						.findViewById(R.id.list_item_search_shop_logo);

				TextView tv1 = (TextView) view
						.findViewById(R.id.list_item_search_shop_tv0);

				TextView tv2 = (TextView) view
						.findViewById(R.id.list_item_search_shop_tv2);
				imageLoader.displayImage(items.get(position).getImg_sqr_small(),
						logo, options, animateFirstListener);
				tv1.setText(items.get(position).getName());
				tv2.setText(items.get(position).getAddress());
				String distance = items.get(position).getDistance();
				TextView tv3 = (TextView) view
						.findViewById(R.id.list_item_search_shop_tv3);
				// A distance of "-1" or "" hides the distance text but keeps its space.
				if (distance.equals("-1") || distance.equals("")) {
					tv3.setVisibility(View.INVISIBLE);
				} else {
					tv3.setText(distance);
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Re-reads the shop by the position captured when the row was bound,
							// and passes that position along too.
							bundle.putSerializable("Store",
									(Storing) shopListAdapter.getItem(position));
							intent.putExtra("Come", 1);
							intent.setClass(BrandDetailsFragmentActivity.this,
									ShopDetailActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("Position", position);
							startActivity(intent);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}

					}
				});

			}

			return view;
		}

		/**
		 * Appends to the full list, not to the visible one; add3Items moves shops into view.
		 */
		public void addItems(ArrayList<Storing> item) {
			storing_Items.addAll(item);
		}

		// Shows three more shops; once few remain, shows all and hides the footer
		public void add3Items() {
			// Example with 4 fetched: 0 < 1, so indexes 0 to 2 are shown. The next call finds 3 <
			// 1 false, shows all 4 and sets addCount to 0. With 3 or fewer fetched, the first call
			// shows them all.
			if (items.size() < storing_Items.size() - 3) {
				for (int i = 0; i < 3; i++) {
					items.add(storing_Items.get(items.size()));
				}
			} else {
				addCount = 0;
				if (items != null) {
					// The visible list is cleared before the full list is copied in, so shops
					// already shown are not added twice.
					items.clear();
				}
				items.addAll(storing_Items);
			}
		}
	}

	/**
	 * Shows a capped number of item images. Its count is kept apart from the list size, so
	 * getCount returns the cap rather than items.size().
	 */
	private class BrandGridAdapter extends BaseAdapter {
		private int count;

		public void setCount(int count) {
			this.count = count;
		}

		BrandGridAdapter(ArrayList<Item> items) {
			this.items = items;
		}

		private ArrayList<Item> items;

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, and both branches below reset the click listener on each
			// bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.brand_imageview, null);
			}
			ScaleImageView iv = (ScaleImageView) convertView
					.findViewById(R.id.brand_stagger2_iv);
			iv.setImageWidth(6000);
			iv.setImageHeight(8000);
			// Position 7, the eighth cell, becomes a button that opens the new-items screen. Every
			// other cell shows its item's image. With fewer than eight items, no cell reaches
			// position 7.
			switch (position) {
			case 7:
				try {
					iv.setBackgroundResource(R.drawable.chakangengduo_button);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(BrandDetailsFragmentActivity.this, NewOnlineActivity.class);
								intent.putExtra("BrandId", brandId);
								startActivity(intent);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				break;
			default:
				try {
					imageLoader.displayImage(items.get(position).getImg_normal_medium(), iv, options, animateFirstListener);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("Item", gridAdapter.items.get(position));
								// Recorded before launching with request code 1001, so
								// onActivityResult updates the item that was opened.
								DapeiSelectedPosition = position;
								intent.setClass(BrandDetailsFragmentActivity.this, BabyDetailFragmentActivity.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, 1001);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}

						}
					});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				break;
			}
			return convertView;
		}

		/**
		 * Writes back the like id and the like and comment counts from the detail screen. An index
		 * out of range is logged.
		 */
		public void setSomeData(int position, String like_id, String like_count, String comment_count) {
			try {
				items.get(position).setLike_id(like_id);
				items.get(position).setLikes_count(like_count);
				items.get(position).setComments_count(comment_count);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Sets the count from this batch's size, capped at 8. For example, 12 items give 8 and 5
		 * give 5; the whole batch is still appended.
		 */
		public void addItems(ArrayList<Item> items) {
			if (items.size() <= 8) {
				setCount(items.size());
			} else {
				setCount(8);
			}

			this.items.addAll(items);
		}
	}

	/**
	 * Fetches the brand's first page of items for the grid.
	 */
	private class ContentTaskNew extends AsyncTask<String, Integer, ArrayList<Item>> {
		private String name;

		public ContentTaskNew(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			ArrayList<Item> list = null;
			try {
				list = HttpJSONParse.getItems(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			// The loading dialog ends when this request finishes, whether or not the other three
			// are done.
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null && result.size() != 0) {
				gridAdapter.addItems(result);
				gridAdapter.notifyDataSetChanged();
			} else {
				// A failed or empty result hides the "more" view.
				more.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Fetches the brand record and fills the header, the follower count and the follow buttons
	 * from it.
	 */
	private class ContentTask extends AsyncTask<String, Integer, Brand> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Brand doInBackground(String... params) {
			Brand mBrand = null;
			try {
				mBrand = HttpJSONParse.getBrand(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Stored in the field from the background thread before onPostExecute runs. It stays
			// null if the fetch failed.
			brand = mBrand;
			return mBrand;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Brand result) {
			// A null result throws on the first line and lands in the catch. In that case nothing
			// is shown and setListener never runs.
			try {
				BrandDetailName.setText(result.getName());
				banner.setImageWidth(500);
				banner.setImageHeight(250);
				try {
					imageLoader.displayImage(result.getBanner_url(), banner, options, animateFirstListener);
					imageLoader.displayImage(result.getAvatar_url(), logo, options, animateFirstListener);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

				brandname.setText(result.getE_name());
				try {
					if (result.getIs_v().equals("1")) {
						is_v.setVisibility(View.VISIBLE);
					} else {
						is_v.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				// An empty likes count becomes "0" before parsing. A count that does not parse as
				// an integer jumps to the catch and skips every step below.
				if (StringUtils.isEmpty(result.getLikes_count()) || result.getLikes_count() == null) {
					result.setLikes_count("0");
				}
				follow_count = Integer.parseInt(result.getLikes_count().trim());
				likecount.setText(follow_count + "人已关注");
				desc.setDesc(result.getBrand_intro(), TextView.BufferType.NORMAL, 0);
				if (StringUtils.isEmpty(result.getBrand_intro())) {
					desc.setVisibility(View.GONE);
				}
				// Runs before the campaign images are read, so a campaign list with fewer than
				// three entries still leaves the buttons wired.
				setListener();
				productImgUrl = result.getWide_campaign_imgs().get(1);
				discountImgUrl = result.getWide_campaign_imgs().get(2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches the brand's first discount page as raw JSON and fills the latest-news card from its
	 * first discount.
	 */
	private class LatestNewsTask extends AsyncTask<String, Integer, String> {
		private String name;

		public LatestNewsTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = NetworkService.getUrlResult(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					// A null response or a total of 0 hides the card.
					if (result != null && new JSONObject(result).getInt("total") != 0) {
						ArrayList<Movable> discountList = new ArrayList<Movable>();
						try {
							int resultInt = new JSONObject(result).getInt("result");
							int totalCount = new JSONObject(result).getInt("total");
							// The "discounts" array is parsed with Gson only when result is 0 and
							// total is non-zero.
							if (resultInt == 0 && totalCount != 0) {
								Type listType = new TypeToken<ArrayList<Movable>>() {
								}.getType();
								Gson gson = new Gson();
								String discounts = new JSONObject(result).getJSONArray("discounts").toString();
								discountList = gson.fromJson(discounts, listType);
							}
							brandLatestNews.setVisibility(View.VISIBLE);
							try {
								// Shows the creation time relative to now. If that conversion
								// throws, the raw created_at string is shown instead.
								brandLatestNewsUptime.setText(DateUtils.compareCurrentTime(discountList.get(0).getCreated_at()));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
								brandLatestNewsUptime.setText(discountList.get(0).getCreated_at());
							}
							// The card uses the first image of the first discount and sizes itself
							// from that image's width.
							imageLoader.displayImage(discountList.get(0).getDiscount_img_urls().get(0).getImg_url(), brandLatestNewsImg, options, animateFirstListener);
							brandLatestNewsImg.setImageWidth(Integer.parseInt(discountList.get(0).getDiscount_img_urls().get(0).getWidth()));
							// A missing or empty height falls back to 350.
							if (discountList.get(0).getDiscount_img_urls().get(0).getHeight() == null || discountList.get(0).getDiscount_img_urls().get(0).getHeight().equals("")) {
								brandLatestNewsImg.setImageHeight(350);
							} else {
								brandLatestNewsImg.setImageHeight(Integer.parseInt(discountList.get(0).getDiscount_img_urls().get(0).getHeight()));
							}
							brandLatestNewsTitle.setText(discountList.get(0).getTitle());
							brandLatestNewsContent.setText(discountList.get(0).getDescription());
							brandLatestNewsGo.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(BrandDetailsFragmentActivity.this, BrandDetailMovableActivity.class);
									intent.putExtra("BrandId", brandId);
									intent.putExtra("DiscountImgUrl", discountImgUrl);
									startActivity(intent);
								}
							});
						} catch (JSONException e) {
							LogUtils.e(e.getMessage(), e);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						brandLatestNews.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			} else {
				brandLatestNews.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a body such as {"like":{"target_type":"Brand","target_id":"42"}} for brand id 42. A
	 * JSONException is logged, and whatever had been written is returned.
	 */
	private String generateJsonRequest(String brandId) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value("Brand");
			js.key("target_id").value(brandId);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}

	/**
	 * Reverses the optimistic +1 from a follow click after a failed like.
	 */
	private void undoLike() {
		// A pending unfollow has already reverted the display, so only the flag is cleared.
		if (unlikePending) {
			unlikePending = false;
			return;
		}
		follow_count--;
		likecount.setText(String.valueOf(follow_count) + "人已关注");
		brandUnFollow.setVisibility(View.GONE);
		brandFollow.setVisibility(View.VISIBLE);
		showShortToast("关注失败");
	}

	/**
	 * Reverses the optimistic -1 from an unfollow click after a failed delete.
	 */
	private void undoUnlike() {
		follow_count++;
		likecount.setText(String.valueOf(follow_count) + "人已关注");
		brandUnFollow.setVisibility(View.VISIBLE);
		brandFollow.setVisibility(View.GONE);
		showShortToast("取消关注失败");
	}

	/**
	 * Posts the like body given as the second parameter to the URL given as the first.
	 */
	private class LikeTask extends AsyncTask<String, Integer, String> {
		private String name;

		public LikeTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForPostResult(params[0], params[1]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						// The new like id is stored on brand, so a later unfollow can delete it.
						String id = new JSONObject(result).getJSONObject("like").getString("id");
						brand.setLike_id(id);
						// An unfollow was clicked while this request was out, so the new like is
						// deleted at once. If that delete cannot be started, the display is
						// restored to followed.
						if (unlikePending) {
							unlikePending = false;
							try {
								AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System.currentTimeMillis())),
										"http://api.brandstreet.example:8080/social/likes/" + id + ".json?" + "token=" + myApplication.myDaldaVo.getAccessToken());
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
								undoUnlike();
							}
						} else {
							showShortToast("已加入收藏");
						}
					} else {
						// getString throws when the "error" key is absent. That lands in the
						// JSONException catch, which also calls undoLike.
						new JSONObject(result).getString("error");
						undoLike();
					}

				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
					undoLike();
				}
			} else {
				undoLike();
			}
		}
	}

	/**
	 * Sends a DELETE for the like URL given as the only parameter.
	 */
	private class UnLikeTask extends AsyncTask<String, Integer, String> {
		private String name;

		public UnLikeTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForDeleteResult(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					int resultInt = new JSONObject(result).getInt("result");
					if (resultInt == 0) {
						// Resetting to "0" marks the brand as not followed for the next click.
						brand.setLike_id("0");
						showShortToast("收藏已取消");
					} else {
						new JSONObject(result).getString("error");
						undoUnlike();
					}
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
					undoUnlike();
				}
			} else {
				undoUnlike();
			}
		}
	}

	/**
	 * Fetches the first shop page near the chosen coordinates.
	 */
	private class ContentTaskShop extends AsyncTask<String, Integer, ArrayList<Storing>> {
		private String name;

		public ContentTaskShop(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Storing> doInBackground(String... params) {
			ArrayList<Storing> list = null;
			try {
				list = HttpJSONParse.getShop(params[0], 4);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Storing> result) {
			if (result != null) {
				try {
					// The whole batch goes to the backing list, then add3Items reveals the first
					// shops from it.
					shopListAdapter.addItems(result);
					shopListAdapter.add3Items();
					shopListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				try {
					// An empty batch on page 1 hides the whole shop section, and page is
					// decremented either way.
					if (result.size() == 0) {
						if (page == 1) {
							findViewById(R.id.brand_detail_moreshopll).setVisibility(View.GONE);
						}
						page--;
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Handles request code 1001 from the grid item screen. Null data throws and is logged, and the
	 * grid item is left unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001: {
			try {
				String likeId = data.getStringExtra("LikeId");
				String likeCount = data.getStringExtra("LikesCount");
				String commentCount = data.getStringExtra("CommentCount");
				gridAdapter.setSomeData(DapeiSelectedPosition, likeId, likeCount, commentCount);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog in case the screen closes before the item request finishes.
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroy();
	}
}
