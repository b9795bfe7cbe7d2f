/*
 * Shows the favorited outfit entries (Dapei) of a user in a multi-column staggered list, loading
 * them page by page from the server as the user scrolls. onActivityCreated wires the list, adapter
 * and scroll listener, then starts ContentTask for page 1. Later pages are requested when onScroll
 * has flagged the last row and onScrollStateChanged sees scrolling leave the touch state. The
 * adapter binds each entry's image, like count, author and like button, and applies likes and
 * unlikes optimistically before posting them. After a detail or profile screen returns,
 * onActivityResult refetches the tapped entry and replaces it in place.
 */
package com.daldavo.client.android.userself;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog4;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.Image;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout1;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class Collect1DeployFragment extends BaseFragment implements
		PLA_AbsListView.OnScrollListener {
	private SearchDapeiPinterestViewAdapter adapter;
	private String token;
	private BaseApplication myApplication;
	/**
	 * Page number of the last requested page; it starts at 1 and is incremented before each
	 * further request.
	 */
	private int page = 1;
	private LoadingProcessDialog4 loading;
	/**
	 * Running total of entries received across all pages. It is compared with totalCount to detect
	 * the last page.
	 */
	private int count = 0;
	private ListViewFooterLinearLayout1 mFooterView;
	private MultiColumnListView mAdapterView = null;
	/**
	 * Set by onScroll when the last row becomes visible, and consumed and cleared by
	 * onScrollStateChanged.
	 */
	private boolean isLastRow = false;
	/**
	 * True while more pages may exist. It becomes false once a page is empty, null or brings count
	 * up to totalCount, and no further loads start after that.
	 */
	private boolean footerState;
	private int totalCount;
	/**
	 * 0 by default and 1 when the host is CollectFragmentActivity; it is passed through to
	 * HttpJSONParse.getDapei.
	 */
	private int come = 0;
	/** 是否正在加载 */
	private boolean isLoading = false;
	private String uId;
	private View mView;
	/**
	 * Position of the entry whose image or avatar was last tapped, so onActivityResult knows which
	 * entry to refresh.
	 */
	private int DapeiSelectedPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mView = inflater.inflate(R.layout.common_multicolumnlistview, null);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return mView;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try{
		super.onActivityCreated(savedInstanceState);
		myApplication = (BaseApplication) getActivity().getApplication();
		token = myApplication.myDaldaVo.getAccessToken();
		findView();
		initAdapter();
		mAdapterView.setAdapter(adapter);
		mAdapterView.setOnScrollListener(this);
		init();
		loading = new LoadingProcessDialog4(getActivity());
		loading.show();
		page = 1;
		
		String url = "http://www.styleapp.example:8080/users/"+uId + "/favorite_dapeis.json?page=" + page + "&token=" + token;
		// Set before dispatch, so a scroll event during the first load cannot start a second
		// request for the next page.
		isLoading = true;
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTask(
					String.valueOf(System.currentTimeMillis())), url);
		} catch (Exception e) {
			isLoading = false;
			  LogUtils.e(e.getMessage(), e);
		}
		}
		catch(Exception e)
		{
			  LogUtils.e(e.getMessage(), e);
		}
	};

	private void findView() {
		try {
			mFooterView = new ListViewFooterLinearLayout1(getActivity());
			mAdapterView = (MultiColumnListView) mView
					.findViewById(R.id.pinterest_list);
			// The footer is added here, before onActivityCreated attaches the adapter. It is
			// marked non-selectable and carries no data.
			mAdapterView.addFooterView(mFooterView, null, false);
			footerState = true;
		} catch (Exception e) {
			  LogUtils.e(e.getMessage(), e);
		}

	}

	private void initAdapter() {
		try {
			ArrayList<Dapei> items = new ArrayList<Dapei>();
			adapter = new SearchDapeiPinterestViewAdapter(items);
		} catch (Exception e) {
			  LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Chooses whose favorites to load. It defaults to the logged-in user's id and switches to the
	 * host's getUserId_2 value when the host is CollectFragmentActivity and that value is not
	 * "-1". For example, a host returning "42" loads user 42's favorites and sets come to 1.
	 */
	private void init() {
		try {
			uId = myApplication.myDaldaVo.getId();
			if (getActivity() instanceof CollectFragmentActivity) {
				come = 1;
				if (!(((CollectFragmentActivity) getActivity()).getUserId_2()
						.equals("-1"))) {
					uId = ((CollectFragmentActivity) getActivity())
							.getUserId_2();
				}
				String url = "http://www.styleapp.example:8080/users/" + uId
						+ "/favorite_dapeis.json?page=" + page + "&token=" + token;

			}
		} catch (Exception e) {
			  LogUtils.e(e.getMessage(), e);
		}

	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Detects that the last row is on screen. For example, firstVisibleItem 4 plus
		// visibleItemCount 6 equals totalItemCount 10, so the flag is set. A list of at most one
		// row never sets it.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			if (totalItemCount > 1) {
				try {
					isLastRow = true;
				} catch (Exception e) {
					  LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		try {
			// Load the next page once the end of the list has been reached
			if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL && footerState && !isLoading) {
				mFooterView.setState(2);
				isLoading = true;
				page++;
				String url = "http://www.styleapp.example:8080/users/" + uId
						+ "/favorite_dapeis.json?page=" + page + "&token="
						+ token;
				try {
					AsyncTaskExecutor.executeConcurrently(new ContentTask(
							String.valueOf(System.currentTimeMillis())), url);
				} catch (Exception e) {
					isLoading = false;
					  LogUtils.e(e.getMessage(), e);
				}
				// Cleared so that another load needs onScroll to see the end of the list again.
				isLastRow = false;
			}
		} catch (Exception e) {
			  LogUtils.e(e.getMessage(), e);
		}

	}

	/**
	 * Fetches one page of entries in the background and appends them on the UI thread. It also
	 * decides whether the list has reached its end.
	 */
	private class ContentTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {

		@SuppressWarnings("unused")
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			ArrayList<Dapei> list = null;
			try {
				// Locking on the fragment keeps getDapei and the getTotalCount read that follows
				// it paired per request. It also serializes the count update when page tasks run
				// concurrently.
				synchronized (Collect1DeployFragment.this) {
					list = HttpJSONParse.getDapei(params[0],come);
					totalCount = HttpJSONParse.getTotalCount();
					// For example, with totalCount 25 and pages of 10, 10 and 5 entries, count
					// goes 10, 20, 25. The third page then matches totalCount and ends paging.
					if (list != null)
						count = count + list.size();
				}
			} catch (Exception e) {
				  LogUtils.e(e.getMessage(), e);
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(final ArrayList<Dapei> result) {
			// Cleared first, so a later scroll can request again even if the code below throws.
			isLoading = false;
			if (loading != null) {
				loading.dismiss();
			}
			try {
				if (!(result == null) && !(result.size() == 0)) {
					adapter.addItems(result);
					adapter.notifyDataSetChanged();
				}
				// Paging stops for good when all entries have arrived or a page comes back null or
				// empty. The footer switches state and footerState blocks further loads.
				if (count == totalCount || result == null
						|| result.size() == 0) {
					mFooterView.setState(0);
					footerState = false;
				}
			} catch (Exception e) {
				  LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Binds Dapei entries to grid cells and owns the like and unlike flow. That flow uses
	 * optimistic UI updates that are reverted when the server rejects or fails.
	 */
	class SearchDapeiPinterestViewAdapter extends android.widget.BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList<Dapei> items;

		public SearchDapeiPinterestViewAdapter(ArrayList<Dapei> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				// Reuses a recycled cell when the list supplies one and inflates a new one
				// otherwise.
				if (view == null) {
					view = getActivity().getLayoutInflater().inflate(
							R.layout.collect1_deploy, null);
				}
				ScaleImageView imageView = (ScaleImageView) view
						.findViewById(R.id.list_item_dapei_img);
				ArrayList<Image> images = items.get(position)
						.getImg_urls_large();
				Iterator<Image> iterator = images.iterator();
				// Only the first large image is shown. Its width and height strings are parsed so
				// that ScaleImageView can size the cell before the bitmap loads.
				Image image = iterator.next();
				imageView.setImageWidth(Integer.parseInt(image.getWidth()));
				imageView.setImageHeight(Integer.parseInt(image.getHeight()));
				imageLoader.displayImage(image.getImg_url(), imageView,
						options, animateFirstListener);

				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Records the tapped position before leaving, because the refresh in
						// onActivityResult reads it.
						DapeiSelectedPosition = position;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("Dapei", (Dapei) adapter.getItem(position));
						intent.setClass(getActivity(),
								DeployDetailFragmentActivity.class);
						intent.putExtras(bundle);
						intent.putExtra("Position", position);
						// Request code 1 is the one onActivityResult handles. The profile tap
						// below uses the same code, so both screens trigger a refresh.
						startActivityForResult(intent, 1);
					}
				});

				TextView likeText = (TextView) view
						.findViewById(R.id.list_item_dapei_like);
				likeText.setText((items.get(position).getLikes_count()));
				TextView dapeiUsernameText = (TextView) view
						.findViewById(R.id.list_item_dapei_username);
				dapeiUsernameText.setText(items.get(position).getUser()
						.getDisplay_name());
				ImageButton like = (ImageButton) view
						.findViewById(R.id.list_item_dapei_like_img);
				// A like_id of "0" means the entry is not liked by the user. Any other value is
				// the id of the existing like, which the unlike request needs.
				if (!items.get(position).getLike_id().equals("0")) {
					like.setBackgroundResource(R.drawable.dapei_list_like_btn);
				} else {
					like.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
				}
				CircleImageView userAvatarCircleImageView = (CircleImageView) view
						.findViewById(R.id.list_item_dapei_userAvatar);
				userAvatarCircleImageView
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								DapeiSelectedPosition = position;
								Intent intent = new Intent(getActivity(),
										OthersHomepageActivity.class);
								intent.putExtra("UserId",
										items.get(position).getUser()
												.getUser_id());
								intent.putExtra("UserName",
										items.get(position).getUser().getName());
								startActivityForResult(intent, 1);
							}
						});

				// A fresh listener on every bind captures this position and the entry's current
				// likes count.
				like.setOnClickListener(new LikeListener(position, like,
						likeText, items.get(position).getLikes_count()));
				imageLoader.displayImage(items.get(position).getUser()
						.getAvatar_img_small(), userAvatarCircleImageView,
						options, animateFirstListener);
			} catch (Exception e) {
				  LogUtils.e(e.getMessage(), e);
			}
			return view;
		}

		public void addItems(ArrayList<Dapei> item) {
			items.addAll(item);
		}

		public void addItem(Dapei item) {
			items.add(item);
		}

		public String getItemsId(int position) {
			return items.get(position).getDapei_id();
		}

		public void UpdatePosition(int position, Dapei dapei) {
			items.set(position, dapei);
			notifyDataSetChanged();
		}

		/**
		 * Undoes an optimistic change by subtracting delta from the stored count. LikeTask passes
		 * 1 to undo a +1, and UnLikeTask passes -1, so "5" becomes "6". It restores the
		 * background, re-enables the button and redraws.
		 */
		private void revertLike(int position, View view, int delta, int background) {
			Dapei dapei = items.get(position);
			dapei.setLikes_count((Integer.parseInt(dapei.getLikes_count().trim()) - delta) + "");
			view.setBackgroundResource(background);
			view.setEnabled(true);
			notifyDataSetChanged();
		}

		/**
		 * Builds a body shaped as {"like":{"target_type":"Item","target_id":itemId}} for the like
		 * POST.
		 */
		private String generateJsonRequest(String itemId) {
			JSONStringer jsonStringer = new JSONStringer();
			try {
				jsonStringer.object();
				jsonStringer.key("like");

				jsonStringer.object();
				jsonStringer.key("target_type").value("Item");
				jsonStringer.key("target_id").value(itemId);
				jsonStringer.endObject();

				jsonStringer.endObject();
			} catch (JSONException e) {
				  LogUtils.e(e.getMessage(), e);
			}
			return jsonStringer.toString();
		}

		/**
		 * Handles a tap on the like button. It toggles between liking and unliking based on
		 * like_id, updates the count and icon immediately, and then sends the request.
		 */
		class LikeListener implements View.OnClickListener {
			int position;
			ImageButton btnLike;
			TextView dapeiLikeCount;
			int count;

			public LikeListener(final int position, ImageButton like,
					TextView dapeiLikeCount, String count) {
				this.position = position;
				this.btnLike = like;
				this.dapeiLikeCount = dapeiLikeCount;
				// The count is parsed once at bind time after trimming whitespace. Later taps keep
				// adjusting this copy alongside the entry's stored value.
				this.count = Integer.parseInt(count.trim());
			}

			@Override
			public void onClick(View v) {
				// The button stays disabled until the request finishes or fails, which prevents a
				// second toggle from being sent meanwhile.
				btnLike.setEnabled(false);
				try {
					// Without an access token, the button is re-enabled, a toast is shown, and the
					// login screen is opened.
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo
								.getAccessToken();
						if (items.get(position).getLike_id().equals("0")) {
							String url = "http://www.styleapp.example:8080/social/likes.json?token="
									+ token;
							String jsonRequest = generateJsonRequest(items.get(
									position).getDapei_id());
							// The count is incremented before the server answers. LikeTask rolls
							// it back through revertLike if the server reports failure.
							count = count + 1;
							dapeiLikeCount.setText(count + "");
							items.get(position).setLikes_count(count + "");
							btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
							Animation heartbeatLike = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.heartbeat_like);
							heartbeatLike
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											// Reapplies the liked background once the heartbeat
											// animation finishes.
											btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);

										}
									});
							btnLike.startAnimation(heartbeatLike);
							try {
								// LikeTask receives the URL as params[0] and the JSON body as
								// params[1].
								AsyncTaskExecutor.executeConcurrently(
										new LikeTask(String.valueOf(System
												.currentTimeMillis()), position,
												btnLike), url, jsonRequest);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								  LogUtils.e(e.getMessage(), e);
							}

						} else {
							// The DELETE URL targets the existing like by the like_id stored on
							// the entry.
							String url = "http://www.styleapp.example:8080/social/likes/"
									+ items.get(position).getLike_id()
									+ ".json?token=" + token;
							count = count - 1;
							dapeiLikeCount.setText(count + "");
							items.get(position).setLikes_count(count + "");
							btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
							Animation heartbeatLike = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.heartbeat_like);
							heartbeatLike
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);

										}
									});
							btnLike.startAnimation(heartbeatLike);
							try {
								AsyncTaskExecutor.executeConcurrently(
										new UnLikeTask(String.valueOf(System
												.currentTimeMillis()), position,
												btnLike), url);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								  LogUtils.e(e.getMessage(), e);
							}
						}

					} else {
						btnLike.setEnabled(true);
						showShortToast("尚未登录");
						getActivity().startActivity(
								new Intent(getActivity(), LoginActivity.class));
					}
				} catch (Exception e) {
					btnLike.setEnabled(true);
					  LogUtils.e(e.getMessage(), e);
				}
			}

		}

		/**
		 * Posts a like. On result 0 it stores the returned like id, so the next tap unlikes. On
		 * result 1 or a null response it reverts the optimistic +1.
		 */
		private class LikeTask extends AsyncTask<String, Integer, String> {
			@SuppressWarnings("unused")
			private String name;
			int position;
			private View view;

			public LikeTask(String name, int position, View view) {
				this.name = name;
				this.position = position;
				this.view = view;
			}

			@Override
			protected String doInBackground(String... params) {
				return HttpJSONParse.connectionForPostResult(
						params[0], params[1]);
			}

			@Override
			protected void onPostExecute(final String result) {
				if (!(result == null)) {
					try {

						int resultInt = new JSONObject(result).getInt("result");
						if (resultInt == 0) {
							String id = new JSONObject(result)
									.getJSONObject("like").getString("id");
							items.get(position).setLike_id(id);
							showShortToast("已加入收藏");
							view.setEnabled(true);
						} else if (resultInt == 1) {
							revertLike(position, view, 1, R.drawable.dapei_list_unlike_btn);
							showShortToast(new JSONObject(result).getString("error"));

						}

					} catch (JSONException e) {
						// Malformed JSON only re-enables the button. The optimistic count and icon
						// stay as they are.
						view.setEnabled(true);
						  LogUtils.e(e.getMessage(), e);
					}
				} else {
					revertLike(position, view, 1, R.drawable.dapei_list_unlike_btn);
				}
			}
		}

		/**
		 * Deletes a like. On result 0 it resets like_id to "0". On result 1 or a null response it
		 * restores the decremented count and the liked icon.
		 */
		private class UnLikeTask extends AsyncTask<String, Integer, String> {
			@SuppressWarnings("unused")
			private String name;
			int position;
			private View view;

			public UnLikeTask(String name, int position, View view) {
				this.name = name;
				this.position = position;
				this.view = view;
			}

			@Override
			protected String doInBackground(String... params) {
				return HttpJSONParse.connectionForDeleteResult(params[0]);
			}

			@Override
			protected void onPostExecute(final String result) {
				if (!(result == null)) {
					try {

						int resultInt = new JSONObject(result).getInt("result");
						if (resultInt == 0) {
							items.get(position).setLike_id("0");
							showShortToast("收藏已取消");
							view.setEnabled(true);
						} else if (resultInt == 1) {
							revertLike(position, view, -1, R.drawable.dapei_list_like_btn);
							showShortToast(new JSONObject(result).getString("error"));
						}

					} catch (JSONException e) {
						view.setEnabled(true);
						  LogUtils.e(e.getMessage(), e);
					}
				} else {
					revertLike(position, view, -1, R.drawable.dapei_list_like_btn);
				}
			}
		}

	}

	/**
	 * Runs after a screen started with request code 1 returns, whatever its result code. It
	 * refetches the selected entry so that changes made elsewhere, such as likes, show in the
	 * list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			System.out.println(requestCode);
			switch (requestCode) {
			case 1:
				// Relies on DapeiSelectedPosition, which the click handlers set before starting
				// the screen.
				String DapeiId = adapter.getItemsId(DapeiSelectedPosition);
				String token = myApplication.myDaldaVo
						.getAccessToken();
				String url = "http://www.styleapp.example:8080/dapeis/view/"
						+ DapeiId + ".json?token=" + token;
				try {
					AsyncTaskExecutor.executeConcurrently(new DapeiTask(String
							.valueOf(System.currentTimeMillis())), url);
				} catch (Exception e) {
					  LogUtils.e(e.getMessage(), e);
				}
				break;
			}
		} catch (Exception e) {
			  LogUtils.e(e.getMessage(), e);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches one entry by URL and swaps it into the adapter at the remembered position.
	 */
	private class DapeiTask extends AsyncTask<String, Integer, Dapei> {
		@SuppressWarnings("unused")
		private String name;

		public DapeiTask(String name) {
			this.name = name;
		}

		@Override
		protected Dapei doInBackground(String... params) {
			return HttpJSONParse.getOneDapei(params[0]);
		}

		@Override
		protected void onPostExecute(final Dapei result) {
			// A result without a dapei id is treated as a failed fetch and leaves the list
			// unchanged.
			if (!(result == null) && result.getDapei_id() != null) {
				adapter.UpdatePosition(DapeiSelectedPosition, result);
			}
		}
	}

}
