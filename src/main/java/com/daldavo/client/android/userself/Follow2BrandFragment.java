/*
 * Shows the brands a user follows as a list that loads one page at a time and offers follow and
 * unfollow buttons on each row. After the view is made, onActivityCreated adds a footer, attaches
 * an empty adapter, reads the token and the user id from the host activity, and starts a
 * ContentTask for page 1. Each ContentTask appends its brands and decides whether paging may go
 * on. Scrolling to the end then requests the next page. The footerState flag lets only one page
 * request be armed at a time. The count and totalCount fields compare the rows loaded so far with
 * the total the server reports.
 */
package com.daldavo.client.android.userself;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog4;
import com.daldavo.client.android.entity.Brand;
import com.daldavo.client.android.fragmentactivity.BrandDetailsFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Follow2BrandFragment extends BaseFragment implements
		AbsListView.OnScrollListener {
	private MyBrandListViewAdapter adapter;
	private ListView listView;
	private LoadingProcessDialog4 loading;
	/**
	 * This is the page number sent with the next request. It starts at 1 and goes up by one just
	 * before each further request.
	 */
	private int page = 1;
	/**
	 * This is true while another page may be requested. It is cleared while a request is in flight
	 * and once the last page has arrived.
	 */
	private boolean footerState;
	private ListViewFooterLinearLayout1 mFooterView;

	private BaseApplication myApplication;
	private String token;
	private String uId;

	private View mView;
	private final static String KEY_CONTENT = "";
	private String mContent = KEY_CONTENT;

	/**
	 * totalCount holds the total reported with the latest page. count holds the running number of
	 * brands received from all pages.
	 */
	private int totalCount = 0;
	private int count = 0;

	public Follow2BrandFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& (savedInstanceState.containsKey(KEY_CONTENT))) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.common_listview, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplication = (BaseApplication) getActivity().getApplication();
		try {
			// The footer is added before the adapter is set, which older ListView versions
			// require. Any exception in these steps is only printed, which leaves the list empty
			// with no listeners.
			findView();
			initAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			init();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		mFooterView = new ListViewFooterLinearLayout1(getActivity());
		listView = (ListView) mView.findViewById(R.id.common_listview);
		// The footer is not selectable and there are no header views, so a clicked position
		// indexes straight into the adapter's list.
		this.listView.addFooterView(mFooterView, null, false);
		this.footerState = true;
	}

	private void initAdapter() {
		ArrayList<Brand> items = new ArrayList<Brand>();
		adapter = new MyBrandListViewAdapter(getActivity(), items);
	}

	private void init() {
		this.loading = new LoadingProcessDialog4(getActivity());
		this.loading.show();
		this.token = myApplication.myDaldaVo.getAccessToken();
		// Only a FollowFragmentActivity host supplies the user id. Its getUserId_2 returns the
		// "UserId" intent extra.
		if (this.getActivity() instanceof FollowFragmentActivity) {
			FollowFragmentActivity ff = (FollowFragmentActivity) getActivity();
			uId = ff.getUserId_2();
		}

		// The page number and the access token go in as query parameters. onScrollStateChanged
		// builds the same URL again with the page number increased.
		String url = "http://www.shopping-app.example:8080" + "/users/" + uId + "/favorite_brands.json?"
				+ "page=" + page + "&" + "token=" + token;
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String
					.valueOf(System.currentTimeMillis())), new String[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						BrandDetailsFragmentActivity.class);
				// The brand id of the tapped row is passed as the "BrandId" extra to the brand
				// details screen.
				intent.putExtra("BrandId",
						((Brand) adapter.getItem(position)).getBrand_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches one page of brands off the main thread, then merges the page into the adapter and
	 * updates the paging state on the main thread.
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Brand>> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			ArrayList<Brand> list;
			// Tasks run through executeConcurrently, so the lock keeps one task's getBrands call,
			// its getTotalCount read and its count update from interleaving with another
			// ContentTask.
			synchronized (Follow2BrandFragment.this) {
				list = HttpJSONParse.getBrands(params[0], 2);
				totalCount = HttpJSONParse.getTotalCount();
				if (list != null) {
					count += list.size();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			// Re-arms paging after every page, so the next scroll to the end can fetch more.
			footerState = true;
			// Paging stops once the loaded rows reach the reported total or a fetch fails. For
			// example, with a total of 25 and pages of 10, 10 and 5, count reaches 25 after the
			// third page, so the footer goes to state 0 and no further request fires.
			if ((count == totalCount) || result == null) {
				mFooterView.setState(0);
				footerState = false;
			}
		}
	}

	/**
	 * onScroll sets this flag when the end of the list is visible, and onScrollStateChanged
	 * consumes it.
	 */
	private boolean isLastRow = false;

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so the check needs more than 1 to see at least one
		// brand row. For example, first 12 + visible 8 = total 20 marks the last row.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& (totalItemCount > 1)) {
			isLastRow = true;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The request fires once the user is no longer dragging by touch, so during a fling or at
		// rest. Because footerState is false while a page is loading, repeated scroll events
		// cannot queue duplicate requests.
		if ((isLastRow) && (scrollState != SCROLL_STATE_TOUCH_SCROLL) && (this.footerState)) {
			this.mFooterView.setState(2);
			this.footerState = false;
			page += 1;
			String url = "http://www.shopping-app.example:8080" + "/users/" + uId + "/favorite_brands.json?"
					+ "page=" + page + "&" + "token=" + token;
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String
						.valueOf(System.currentTimeMillis())), new String[] { url });
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is cleared so that the next request again needs the end of the list to be
			// reached.
			isLastRow = false;
		}
	}

	/**
	 * Binds the shared brand list to row views. Follow and unfollow clicks are sent to the server,
	 * and the like_id of each brand is kept in step with the replies.
	 */
	private class MyBrandListViewAdapter extends BaseAdapter {
		private List<Brand> items;
		private LayoutInflater inflater;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public MyBrandListViewAdapter(Context context, List<Brand> items) {
			this.items = items;
			this.inflater = ((LayoutInflater) context
					.getSystemService("layout_inflater"));
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int position) {
			return this.items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// When a view is recycled, its stored ViewHolder is reused, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = this.inflater.inflate(
						R.layout.listview_item_brand, null);
				vh.image = ((ImageView) convertView
						.findViewById(R.id.listview_brand_image));
				vh.name = ((TextView) convertView
						.findViewById(R.id.listview_brand_name));
				vh.is_v = ((ImageView) convertView
						.findViewById(R.id.listview_brand_isv));
				vh.itemCount = ((TextView) convertView
						.findViewById(R.id.listview_brand_item_count));

				vh.mBrandFollow = convertView
						.findViewById(R.id.brand_btn_follow);
				vh.mBrandUnFollow = convertView
						.findViewById(R.id.brand_btn_unfollow);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(
					this.items.get(position).getWide_avatar_url(),
					vh.image, options, animateFirstListener);
			vh.name.setText(this.items.get(position).getName());
			try {
				// Anything other than "1" hides the badge with INVISIBLE, so the row layout keeps
				// its space. A missing value throws, which is caught and printed.
				if (this.items.get(position).getIs_v().equals("1")) {
					vh.is_v.setVisibility(View.VISIBLE);
				} else {
					vh.is_v.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			vh.itemCount.setText(this.items.get(position)
					.getSkus_count());

			try {
				// A like_id of "0" means the brand is not yet liked. The follow and unfollow
				// buttons are only set when a token exists.
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					if (!items.get(position).getLike_id().equals("0")) {
						vh.mBrandUnFollow.setVisibility(View.VISIBLE);
						vh.mBrandFollow.setVisibility(View.GONE);
					} else {
						vh.mBrandUnFollow.setVisibility(View.GONE);
						vh.mBrandFollow.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
			}
			// New listeners are made on every bind. Each captures the current position and the
			// opposite button, so a recycled row acts on the brand it now shows.
			vh.mBrandFollow.setOnClickListener(new BrandLikeListener(position,
					vh.mBrandUnFollow));

			vh.mBrandUnFollow.setOnClickListener(new BrandUnLikeListener(
					position, vh.mBrandFollow));
			return convertView;
		}

		/**
		 * Appends to the same list that was given to the constructor, which the fragment created
		 * empty.
		 */
		public void addItems(List<Brand> items) {
			this.items.addAll(items);
		}

		/**
		 * Swaps the two buttons at once, before the server answers. It then sends either a like
		 * POST or a DELETE of the existing like, chosen by the brand's like_id and not by which
		 * button was tapped. Without a token, it opens the login screen instead.
		 */
		class BrandLikeListener implements View.OnClickListener {
			private View mBrandUnFollow;

			int position;

			public BrandLikeListener(int position, View mBrandUnFollow) {
				this.mBrandUnFollow = mBrandUnFollow;
				this.position = position;
			}

			public void onClick(View v) {
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						v.setVisibility(View.GONE);
						mBrandUnFollow.setVisibility(View.VISIBLE);
						String token = myApplication.myDaldaVo
								.getAccessToken();
						// 尚未收藏，发起收藏
						if (items.get(position).getLike_id().equals("0")) {
							String url = "http://www.shopping-app.example:8080" + "/social/likes.json?"
									+ "token=" + token;
							String jr = generateJsonRequest(items.get(
									position).getBrand_id());

							try {
								AsyncTaskExecutor.executeConcurrently(
										new LikeTask(String
												.valueOf(System
														.currentTimeMillis()),
												this.position), new String[] { url, jr });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// 已收藏，取消收藏
						else {
							String url = "http://www.shopping-app.example:8080"
									+ "/social/likes/"
									+ items.get(position).getLike_id()
									+ ".json?" + "token=" + token;

							try {
								AsyncTaskExecutor.executeConcurrently(
										new UnLikeTask(
												String.valueOf(System
														.currentTimeMillis()),
												this.position), new String[] { url });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent().setClass(getActivity(),
								LoginActivity.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}

		/**
		 * Uses the same rule as BrandLikeListener: the request is chosen from like_id, and the
		 * opposite button is shown at once.
		 */
		class BrandUnLikeListener implements View.OnClickListener {
			private View mBrandFollow;

			int position;

			public BrandUnLikeListener(int position, View mBrandFollow) {
				this.mBrandFollow = mBrandFollow;
				this.position = position;
			}

			public void onClick(View v) {
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						v.setVisibility(View.GONE);
						mBrandFollow.setVisibility(View.VISIBLE);
						String token = myApplication.myDaldaVo
								.getAccessToken();
						// 尚未收藏，发起收藏
						if (items.get(position).getLike_id().equals("0")) {
							String url = "http://www.shopping-app.example:8080" + "/social/likes.json?"
									+ "token=" + token;
							String jr = generateJsonRequest(items.get(
									position).getBrand_id());

							try {
								AsyncTaskExecutor.executeConcurrently(
										new LikeTask(String
												.valueOf(System
														.currentTimeMillis()),
												this.position), new String[] { url, jr });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// 已收藏，取消收藏
						else {
							String url = "http://www.shopping-app.example:8080"
									+ "/social/likes/"
									+ items.get(position).getLike_id()
									+ ".json?" + "token=" + token;

							try {
								AsyncTaskExecutor.executeConcurrently(
										new UnLikeTask(
												String.valueOf(System
														.currentTimeMillis()),
												this.position), new String[] { url });
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent().setClass(getActivity(),
								LoginActivity.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}

		/**
		 * Deletes a like. A result of 0 resets like_id to "0", so the next tap sends a POST. A
		 * result of 1, or no response at all, calls notifyDataSetChanged so the row is redrawn
		 * from its unchanged like_id. A JSON parse error is only printed.
		 */
		private class UnLikeTask extends AsyncTask<String, Integer, String> {

			private String name;
			int position;

			public UnLikeTask(String name, int position) {
				this.name = name;
				this.position = position;
			}

			protected String doInBackground(String... params) {
				return HttpJSONParse.connectionForDeleteResult(params[0]);
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					int resultInt;
					try {
						resultInt = new JSONObject(result).getInt("result");
						if (resultInt == 0) {
							items.get(this.position).setLike_id("0");
							showShortToast("收藏已取消");
						} else if (resultInt == 1) {
							notifyDataSetChanged();
							new JSONObject(result).getString("error");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Posts the JSON body in params[1] to the URL in params[0]. On result 0 it stores the
		 * returned like.id as the brand's like_id, so a later tap can DELETE that like. A failure
		 * redraws the rows from the old data.
		 */
		private class LikeTask extends AsyncTask<String, Integer, String> {
			private String name;
			int position;

			public LikeTask(String name, int position) {
				this.name = name;
				this.position = position;
			}

			protected String doInBackground(String... params) {
				return HttpJSONParse.connectionForPostResult(
						params[0], params[1]);
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					int resultInt;
					try {
						resultInt = new JSONObject(result).getInt("result");
						if (resultInt == 0) {
							String id = new JSONObject(result)
									.getJSONObject("like").getString("id");
							items.get(this.position).setLike_id(id);
							showShortToast("已加入收藏");
						} else if (resultInt == 1) {
							notifyDataSetChanged();
							new JSONObject(result).getString("error");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * Caches the child views of one row layout. It is stored as the row view's tag.
		 */
		private final class ViewHolder {
			ImageView image;
			TextView name;
			ImageView is_v;
			TextView itemCount;
			View mBrandFollow, mBrandUnFollow;
		}
	}
	
	// 生成收藏请求的JSON
		private String generateJsonRequest(String brandId) {
			// Builds {"like":{"target_type":"Brand","target_id":brandId}}, the body that LikeTask
			// posts. If a JSONException occurs, it is printed and the stringer's current text is
			// returned.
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
				e.printStackTrace();
			}
			return js.toString();
		}
}
