/*
 * Builds a screen with three data paths. A header pager shows category pages, each with a grid of
 * at most nine subcategory images. Below it, a list of posts is fetched one page at a time
 * whenever the outer scroll view reaches its bottom. A full-screen search popup has its own paged
 * result list with per-row like and unlike toggles. Each path runs one AsyncTask kind whose
 * onPostExecute writes shared fields on the main thread: page, footerState and jsonList for the
 * post list, and search_page, count, totalCount, footer_State and adapter for search. onCreate
 * must call initPop before setListener because the listeners are registered on views that initPop
 * creates.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.DapeiClassBabyCategory;
import com.daldavo.client.android.fragmentactivity.DapeiFragmentActivity;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.MobclickAgentUtils;
import com.daldavo.client.android.widget.CircleImageView;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;
import com.daldavo.client.android.widget.LastScrollView;
import com.daldavo.client.android.widget.ListViewFooterLinearLayout;
import com.daldavo.client.android.widget.RecyclingPagerAdapter;
import com.daldavo.client.android.widget.ScaleImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @ClassName: DapeiClassActivity
 * @Description: 搭配班
 */
public class DapeiClassActivity extends BaseActivity {
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.header_left_search)
	private ImageButton header_left_search;// 搜索按钮

	/**
	 * Shows jsonList rows below the category pager, which is attached as its header view;
	 * scrolling and bottom detection belong to mScrollView.
	 */
	@ViewInject(R.id.dapei_class_listview)
	private InnerListView mListView;
	/**
	 * Its bottom-reached callback, set in setListener, is the only trigger for loading further
	 * pages of the post list.
	 */
	@ViewInject(R.id.conflictscroll)
	private LastScrollView mScrollView;

	private Context mContext;
	private BaseApplication myApplication;

	/**
	 * Reads jsonList directly, so rows appear by appending to that list and calling
	 * notifyDataSetChanged.
	 */
	private DapeiClassActivity.DapeiDownAdapter class_down_adapter;
	private View mHeaderView;
	private ViewPager mViewpager;
	private CirclePageIndicator mIndicator;
	private ListViewFooterLinearLayout mFooterView;
	/**
	 * Screen width in pixels; it sets the pager height and the side of each square grid cell
	 * (width / 3).
	 */
	private int windows_width;
	private DisplayMetrics dm;
	boolean isLastRow = false;
	/**
	 * Next page of the post list to request; it is raised before each request and lowered again
	 * when the fetch returns null, so a failed page is retried.
	 */
	private int page = 1;
	private String url;
	/**
	 * Static so the selected category outlives this adapter call; it is set right before
	 * DapeiClassMoreActivity is started and exposed through getDapei_bcg.
	 */
	public static DapeiClassBabyCategory.Categories Dapei_bcg;
	/**
	 * Ends with "&" so callers can append "page=N&token=..." directly; each page asks for 5 posts.
	 */
	private String dapei_downurl = AppUrl.URL + "posts/new_index.json?per_page=5&";
	/**
	 * Posts from every loaded page in arrival order; this code only appends to it.
	 */
	private List<JSONObject> jsonList = new ArrayList<JSONObject>();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Paging gate for the post list: true lets the next bottom-scroll start a request, and it
	 * stays false while a request is running or after an empty page.
	 */
	private boolean footerState;
	private PopupWindow mPopupWindow;// 搜索框
	private EditText edit;// 搜索编辑框
	private TextView cancle;// 取消按钮
	private Button clear_text;// 删除按钮
	private View search_view;// 搜索时背景
	private View searchNoResult; // 搜索无结果显示

	private int search_page = 1;
	/**
	 * Running number of search results loaded so far; it resets when page 1 is fetched and is
	 * compared with totalCount to stop paging.
	 */
	private int count = 0;
	// 获取搜索关键字
	private String search_string;
	/**
	 * Total hit count taken from HttpJSONParse right after each search fetch.
	 */
	private int totalCount;
	/**
	 * One dialog shared by onCreate and every search; only ContentTask and GetSearchTask dismiss
	 * it, so the initial dialog waits on the category fetch and not on the post list.
	 */
	private LoadingProcessDialog loading;
	// 搜索扩展

	private InnerListView search_ListView = null; // 搜索页面搜索结果Listview
	private ListViewFooterLinearLayout m_FooterView; // 搜索页面listview的footer
	/**
	 * Same role as footerState, but for the search result list and its scroll view.
	 */
	private boolean footer_State; // 用于判断是否还有数据
	private LastScrollView m_ScrollView; // 搜索功能中的scrollview

	/**
	 * 默认的搜索为空的adapter
	 */
	private DapeiListViewAdapter adapter = null;

	/**
	 * Search row last opened in the detail screen, kept so onActivityResult knows which item to
	 * update.
	 */
	private int DapeiSelectedPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sjb_class);
		ViewUtils.inject(this); // 找view初始化
		mContext = this;
		myApplication = (BaseApplication) getApplication();

		// 获取设备宽度
		windows_width = DeviceInfoUtil.getDensityWidthPixels(mContext);
		// 获取屏幕基本属性
		dm = mContext.getResources().getDisplayMetrics();

		// The inner list defers to the outer scroll view, so the pager header and the post rows
		// scroll as one page.
		mListView.setParentScrollView(mScrollView);
		mListView.setMaxHeight(90000);
		// Header and footer are attached before setAdapter below, and both are passed as not
		// selectable.
		mFooterView = new ListViewFooterLinearLayout(this);
		mHeaderView = getLayoutInflater().inflate(R.layout.main_type_viewpager, null);
		ViewUtils.inject(mHeaderView); // 容易遗漏
		mListView.addHeaderView(mHeaderView, null, false);
		mListView.addFooterView(mFooterView, null, false);
		// Opens the gate so the first bottom-scroll may load page 2 once page 1 is requested
		// below.
		footerState = true;

		// 下方listView的adapter
		class_down_adapter = new DapeiClassActivity.DapeiDownAdapter();
		this.mListView.setAdapter(class_down_adapter);

		loading = new LoadingProcessDialog(mContext);
		loading.show();
		// setView must run before ContentTask finishes, because that task's onPostExecute sets an
		// adapter on mViewpager.
		setView();
		// initPop creates edit, cancle, clear_text and the popup that setListener uses, so it has
		// to come first.
		initPop();
		setListener();
		// 上方重新获取分类数据
		try {
			// ContentTask ignores its string argument and fetches the categories through
			// NetworkService; the timestamp name is only stored.
			AsyncTaskExecutor.executeConcurrently(new DapeiClassActivity.ContentTask(String.valueOf(System.currentTimeMillis())),
					"");
		} catch (Exception e1) {
			LogUtils.e(e1.getMessage(), e1);
		}
		// 下方重新获取latestList数据
		try {
			// Page 1 is requested explicitly while the page field is already 1, so the first
			// bottom-scroll increments it to 2.
			AsyncTaskExecutor.executeConcurrently(new DapeiClassActivity.GetDapeiDownTask(String.valueOf(System.currentTimeMillis())),
					dapei_downurl + "page=" + 1 + "&token=" + myApplication.myDaldaVo.getAccessToken());
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Percent-encodes a query value as UTF-8, for example "a&b" becomes "a%26b" so it cannot split
	 * the query string. A null value is returned as is, and the catch branch returns the raw text,
	 * though every Java platform is required to support UTF-8.
	 */
	private String encodeQueryValue(String value) {
		if (value == null) {
			return value;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Wires paging of the post list, the search button that opens the popup, keyboard and button
	 * triggered searches, live cancel or search switching while typing, and the clear-text button.
	 */
	private void setListener() {

		mScrollView.setScrollBottomListener(new LastScrollView.ScrollBottomListener() {

			@Override
			public void scrollBottom() {
				// Closing the gate before launching keeps repeated bottom events from starting
				// duplicate requests for the same page; GetDapeiDownTask opens it again when the
				// response arrives.
				if (footerState) {
					mFooterView.setState(2);
					footerState = false;
					page++;
					try {
						AsyncTaskExecutor.executeConcurrently(
								new DapeiClassActivity.GetDapeiDownTask(String.valueOf(System.currentTimeMillis())), dapei_downurl + "page=" + page
										+ "&token=" + myApplication.myDaldaVo.getAccessToken());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}

		});

		// 搜索按钮点击事件
		header_left_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 统计友盟
				try {
					MobclickAgentUtils.onEvent(DapeiClassActivity.this, "classroom_search");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				// 获取偏移量
				int offy = DisplayUtil.dpToPx(-32);
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				} else {
					mPopupWindow.showAsDropDown(header_left_search, 0, offy);
					edit.setFocusable(true);
					edit.setFocusableInTouchMode(true);
					edit.requestFocus();
					// 弹出输入框
					InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

					// Every opening gets a new empty adapter, so results from an earlier search
					// are gone; the field is replaced, so later GetSearchTask results go to this
					// new adapter.
					ArrayList<Dapei> items = new ArrayList<Dapei>();

					adapter = new DapeiListViewAdapter(items);

					adapter.clean();
					search_ListView.setAdapter(adapter);
					edit.setText("");

					// Translucent black dims the screen behind the popup until a search runs, when
					// the background turns opaque white.
					search_view.setBackgroundColor(0x77000000);
					searchNoResult.setVisibility(View.GONE);

				}
			}
		});

		// 软键盘事件监听
		this.edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 点击搜索时显示清除文本图标
				loading.show();

				clear_text.setVisibility(View.VISIBLE);
				cancle.setText("搜索");
				// Every space is removed, not just outer ones, so " red dress " is sent as
				// "reddress".
				search_string = edit.getText().toString().trim().replace(" ", "");
				search_page = 1;
				search_view.setBackgroundColor(0xffffffff);
				loading.show();
				// 检索关键字
				String local_Url = "http://www.styleshop.example:8080/info/search.json?index=dapei&q=" + encodeQueryValue(search_string) + "&page=" + search_page + "&token="
						+ myApplication.myDaldaVo.getAccessToken();
				// Clearing before the request makes page-1 results replace the old ones instead of
				// being appended.
				adapter.clean();
				try {
					AsyncTaskExecutor.executeConcurrently(new DapeiClassActivity.GetSearchTask(String.valueOf(System.currentTimeMillis())),
							local_Url);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				return true;
			}
		});
		this.edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The cancel label and its listener are swapped on each change: with text it
				// becomes a search button using the current search_string, and when empty it goes
				// back to a cancel button that clears and closes the popup.
				if (s.length() != 0) {
					clear_text.setVisibility(View.VISIBLE);

					cancle.setText("搜索");
					search_string = edit.getText().toString().trim().replace(" ", "");
					cancle.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View arg0) {
							search_view.setBackgroundColor(0xffffffff);
							loading.show();
							search_page = 1;
							String local_Url = "http://www.styleshop.example:8080/info/search.json?index=dapei&q=" + encodeQueryValue(search_string) + "&page=" + search_page + "&token="
									+ myApplication.myDaldaVo.getAccessToken();
							adapter.clean();
							try {
								AsyncTaskExecutor.executeConcurrently(
										new DapeiClassActivity.GetSearchTask(String.valueOf(System.currentTimeMillis())), local_Url);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					});
				} else {
					cancle.setText("取消");
					clear_text.setVisibility(View.GONE);

					cancle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Clearing the text fires onTextChanged with empty text, which hides
							// the clear button and restores the cancel listener before the popup
							// is dismissed.
							edit.setText("");
							mPopupWindow.dismiss();

						}
					});

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 清空edittext中的值
		clear_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Setting empty text also runs the empty branch of onTextChanged, which resets the
				// cancel button.
				edit.setText("");
				clear_text.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Inflates the search popup, keeps its child views in fields for setListener and the search
	 * tasks, and sets up paging of the result list inside its own scroll view.
	 */
	private void initPop() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dapei_class_pop, null);
		edit = (EditText) view.findViewById(R.id.dapei_class_search);
		cancle = (TextView) view.findViewById(R.id.search_cancle);
		clear_text = (Button) view.findViewById(R.id.btn_clear_text);
		search_view = view.findViewById(R.id.search_view);
		searchNoResult = view.findViewById(R.id.more_search_no_result);
		search_ListView = (InnerListView) view.findViewById(R.id.dapei_pop_list);

		// 初始化底部布局
		m_ScrollView = (LastScrollView) view.findViewById(R.id.discovery_people_scrollView);
		search_ListView.setParentScrollView(m_ScrollView);
		search_ListView.setMaxHeight(90000);
		m_FooterView = new ListViewFooterLinearLayout(this);
		search_ListView.addFooterView(m_FooterView, null, false);
		footer_State = true;

		m_ScrollView.setScrollBottomListener(new LastScrollView.ScrollBottomListener() {

			@Override
			public void scrollBottom() {
				// Next page of the same search_string; footer_State stays false until
				// GetSearchTask finishes, so one request runs at a time.
				if (footer_State) {
					m_FooterView.setState(2);
					footer_State = false;
					search_page++;
					loading.show();
					String local_Url = "http://www.styleshop.example:8080/info/search.json?index=dapei&q=" + encodeQueryValue(search_string) + "&page=" + search_page + "&token="
							+ myApplication.myDaldaVo.getAccessToken();
					try {
						AsyncTaskExecutor.executeConcurrently(
								new DapeiClassActivity.GetSearchTask(String.valueOf(System.currentTimeMillis())), local_Url);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}

		});
		// 创建弹出框
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置点击外部关闭
		mPopupWindow.setOutsideTouchable(true);
		// 设置动画
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview1);
	}

	private void setView() {
		// Pager height is the screen width plus 40 dp, for example 1080 px at density 3 gives 1080
		// + 120 = 1200 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windows_width + DisplayUtil.dip2px(40, dm.density));
		mViewpager = (ViewPager) mHeaderView.findViewById(R.id.item_detail_pager);
		mIndicator = (CirclePageIndicator) mHeaderView.findViewById(R.id.item_detail_indicator);
		mViewpager.setLayoutParams(params);
		// Pixel gap between neighbouring category pages.
		mViewpager.setPageMargin(13);
		mViewpager.setCurrentItem(0);
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	// 返回按钮
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	// 第一个viewpager适配器
	private class PagerFristAdapter extends RecyclingPagerAdapter {
		DapeiClassBabyCategory bcg;

		PagerFristAdapter(DapeiClassBabyCategory result) {
			this.bcg = result;
		}

		@Override
		public int getCount() {
			return bcg.getCategories().length;
		}

		final class ViewHolder {
			RelativeLayout layview;
			TextView textView1;
			TextView textView2;
			InnerGridView gridView;
			View view;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.dapei_class_pageitem, null);
				holder.layview = (RelativeLayout) convertView.findViewById(R.id.dapei_class_view);
				holder.textView1 = (TextView) convertView.findViewById(R.id.dapei_class_title);
				holder.textView2 = (TextView) convertView.findViewById(R.id.dapei_class_count);
				holder.gridView = (InnerGridView) convertView.findViewById(R.id.dapei_class_gridview);
				holder.view = convertView.findViewById(R.id.class_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.layview.setPadding(30, 0, 30, 0);
			holder.textView1.setText(bcg.getCategories()[position].getName());
			// Shows the full number of subcategories even though the grid shows at most nine, for
			// example 12 gives "(12种分类)".
			holder.textView2.setText("(" + bcg.getCategories()[position].getSubCategories().length + "种分类)");
			holder.gridView.setPadding(30, 0, 30, 0);
			holder.gridView.setAdapter(new DapeiClassActivity.DapeiClassItemAdapter(bcg.getCategories()[position].getSubCategories()));
			// Above nine subcategories the grid is cut off, so a marker is shown and the whole
			// page opens the full list; otherwise the listener is cleared so a recycled view does
			// not keep a click from another category.
			if (bcg.getCategories()[position].getSubCategories().length > 9) {
				holder.view.setVisibility(View.VISIBLE);
				holder.layview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The category is passed through the static field rather than the Intent,
						// which only carries the title.
						Dapei_bcg = bcg.getCategories()[position];
						Intent intent = new Intent(mContext, DapeiClassMoreActivity.class);
						intent.putExtra("title", bcg.getCategories()[position].getName());
						startActivity(intent);
					}
				});

			} else {
				holder.view.setVisibility(View.GONE);
				holder.layview.setOnClickListener(null);
			}
			return convertView;
		}

	}

	// 第一个viewpager中的item适配器
	private class DapeiClassItemAdapter extends BaseAdapter {
		private DapeiClassBabyCategory.Categories.SubCategories[] tags1;

		DapeiClassItemAdapter(DapeiClassBabyCategory.Categories.SubCategories[] subCategories) {
			this.tags1 = subCategories;
		}

		@Override
		public int getCount() {
			final int count;
			// Caps the grid at nine cells, for example 4 subcategories give 4 and 12 give 9.
			if (tags1.length < 9) {
				count = tags1.length;
			} else {
				count = 9;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return tags1[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		final class ViewHolder {
			ScaleImageView mImageView;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			DapeiClassActivity.DapeiClassItemAdapter.ViewHolder holder;
			if (view == null) {
				holder = new DapeiClassActivity.DapeiClassItemAdapter.ViewHolder();
				view = getLayoutInflater().inflate(R.layout.dapei_class_griditem, null);
				holder.mImageView = (ScaleImageView) view.findViewById(R.id.list_item_dapei_poster);
				view.setTag(holder);
			} else {
				holder = (DapeiClassActivity.DapeiClassItemAdapter.ViewHolder) view.getTag();
			}
			// Square cells a third of the screen wide, for example 1080 px gives 360 px, so three
			// fill a row.
			holder.mImageView.setImageHeight(windows_width / 3);
			holder.mImageView.setImageWidth(windows_width / 3);
			imageLoader.displayImage(tags1[position].getImg_url(), holder.mImageView, options, animateFirstListener);
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds two parallel arrays so pageTitle[i] and pageid[i] describe the same
					// tag, and passes both to DapeiFragmentActivity together with the subcategory
					// id and name.
					String[] pageTitle = new String[tags1[position].tags.length];
					String[] pageid = new String[tags1[position].tags.length];
					String sub_id = tags1[position].getId();
					for (int i = 0; i < tags1[position].tags.length; i++) {
						pageTitle[i] = tags1[position].tags[i].name;
						pageid[i] = tags1[position].tags[i].id;
					}
					Intent intent = new Intent(mContext, DapeiFragmentActivity.class);
					intent.putExtra("item_id", pageid);
					intent.putExtra("page_title", pageTitle);
					intent.putExtra("sub_id", sub_id);
					intent.putExtra("title", tags1[position].getName());
					startActivity(intent);
				}
			});
			return view;
		}
	}

	// 加载搜索数据
	private class GetSearchTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {

		private String name;

		public GetSearchTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			params[0].replace(" ", "");
			ArrayList<Dapei> list = HttpJSONParse.getDapei(params[0], 1);
			// Read right after the fetch; count restarts at page 1 and then grows by each page's
			// size.
			totalCount = HttpJSONParse.getTotalCount();
			if (search_page == 1) {
				count = 0;
			}
			if (list != null) {
				count += list.size();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			if (loading != null) {
				loading.dismiss();
			}
			// The list is shown by default, and only an empty or missing first page swaps it for
			// the no-result view; empty later pages keep the rows already loaded.
			searchNoResult.setVisibility(View.GONE);
			search_ListView.setVisibility(View.VISIBLE);
			if (search_page == 1) {
				if ((result == null || result.size() == 0) && search_ListView != null && searchNoResult != null) {
					search_ListView.setVisibility(View.GONE);
					searchNoResult.setVisibility(View.VISIBLE);
				}
			}

			// Paging is opened for any non-null page and then closed if the last check matches,
			// for example pages of 10, 10 and 5 against a total of 25 stop after the third.
			if (result != null) {
				footer_State = true;
				adapter.addItems(result);
				adapter.notifyDataSetChanged();
			}
			if (count == totalCount || result == null || result.size() == 0) {
				footer_State = false;
				m_FooterView.setState(0);
			}
		}

	}

	/**
	 * Search result rows backed by the list handed to the constructor, which addItems, clean,
	 * setLikeId and UpdatePosition change in place.
	 */
	class DapeiListViewAdapter extends BaseAdapter {

		private ArrayList<Dapei> items;

		public DapeiListViewAdapter(ArrayList<Dapei> items) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// The whole bind is guarded, so a malformed item such as a missing image or a
			// non-numeric size is logged and its row is left partly filled.
			try {
				ListViewHolder listviewItem = null;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.listview_item_dapei5, null);
					listviewItem = new ListViewHolder();

					listviewItem.listItemDapeiImg = (ScaleImageView) convertView.findViewById(R.id.list_item_dapei_img);
					listviewItem.listItemDapeiUserAvatar = (CircleImageView) convertView.findViewById(R.id.list_item_dapei_userAvatar);
					listviewItem.listItemDapeiUsername = (TextView) convertView.findViewById(R.id.list_item_dapei_username);
					listviewItem.listItemDapeiLike = (TextView) convertView.findViewById(R.id.list_item_dapei_like);
					listviewItem.listItemDapeiLikeImg = (ImageButton) convertView.findViewById(R.id.list_item_dapei_like_img);

					convertView.setTag(listviewItem);
				} else {
					listviewItem = (ListViewHolder) convertView.getTag();
				}

				final Dapei dp = items.get(position);

				// Only the first large image is shown, and its width and height strings are parsed
				// to integers to size the ScaleImageView.
				imageLoader.displayImage(dp.getImg_urls_large().get(0).getImg_url(), listviewItem.listItemDapeiImg, options,
						animateFirstListener);
				listviewItem.listItemDapeiImg.setImageWidth(Integer.parseInt(dp.getImg_urls_large().get(0).getWidth()));
				listviewItem.listItemDapeiImg.setImageHeight(Integer.parseInt(dp.getImg_urls_large().get(0).getHeight()));

				listviewItem.listItemDapeiImg.setOnClickListener(new DapeiListListener(position));
				listviewItem.listItemDapeiLike.setText(dp.getLikes_count());
				listviewItem.listItemDapeiUsername.setText(dp.getUser().getDisplay_name());

				listviewItem.listItemDapeiUserAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, OthersHomepageActivity.class);
						intent.putExtra("UserName", dp.getUser().getName());// 昵称
						intent.putExtra("UserId", dp.getUser().getUser_id());
						startActivity(intent);
					}
				});

				// A like id of "0" means the current user has not liked the item; any other value
				// is the id that LikeListener uses to delete the like.
				if (!items.get(position).getLike_id().equals("0")) {
					listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_like_btn);
				} else {
					listviewItem.listItemDapeiLikeImg.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
				}

				// The listener keeps the count parsed at bind time, so a row rebound after a like
				// starts from the updated likes_count.
				listviewItem.listItemDapeiLikeImg.setOnClickListener(new LikeListener(position, listviewItem.listItemDapeiLikeImg,
						listviewItem.listItemDapeiLike, dp.getLikes_count()));
				imageLoader.displayImage(dp.getUser().getAvatar_img_small(), listviewItem.listItemDapeiUserAvatar, options, animateFirstListener);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		/**
		 * Called from onActivityResult to copy the like state returned by the detail screen into
		 * the item.
		 */
		public void setLikeId(int position, String LikeId, String LikesCount) {
			items.get(position).setLike_id(LikeId);
			items.get(position).setLikes_count(LikesCount);
		}

		private final class ListViewHolder {
			ScaleImageView listItemDapeiImg;
			CircleImageView listItemDapeiUserAvatar;
			TextView listItemDapeiUsername;
			TextView listItemDapeiLike;
			ImageButton listItemDapeiLikeImg;
		}

		public void addItem(Dapei item) {
			items.add(item);
		}

		public void addItems(ArrayList<Dapei> items) {
			this.items.addAll(items);
		}

		public void clean() {
			if (!items.isEmpty()) {
				items.clear();
			}
		}

		public String getItemsId(int position) {
			return items.get(position).getDapei_id();
		}

		/**
		 * Replaces one item and redraws the list; an out-of-range position is logged instead of
		 * thrown.
		 */
		public void UpdatePosition(int position, Dapei i) {
			try {
				items.set(position, i);
				notifyDataSetChanged();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Per-row like toggle: the button is disabled, the new state is shown at once, and the
		 * request is sent; the task then confirms it, or reverts the drawable, and enables the
		 * button again.
		 */
		class LikeListener implements View.OnClickListener {

			int position;
			ImageButton btnLike;
			TextView dapeiLikeCount;
			int count;

			public LikeListener(int position, ImageButton btnLike, TextView dapeiLikeCount, String likeCount) {
				this.position = position;
				this.btnLike = btnLike;
				this.dapeiLikeCount = dapeiLikeCount;
				// The count text is trimmed before parsing, so " 12" gives 12; a non-numeric value
				// throws inside getView's guarded bind.
				this.count = Integer.parseInt(likeCount.trim());
			}

			@Override
			public void onClick(View v) {
				// Every exit path below, including the task's onPostExecute, enables the button
				// again.
				btnLike.setEnabled(false);// 防止快速点击
				try {
					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						String token = myApplication.myDaldaVo.getAccessToken();
						// Not liked yet means a POST that creates a like; otherwise a DELETE on
						// the stored like id.
						if (items.get(position).getLike_id().equals("0")) {
							String url = "http://www.styleshop.example:8080/social/likes.json?token=" + token;
							String jr = generateJsonRequest(items.get(position).getDapei_id());

							// The liked look is shown before the server replies; LikeTask puts the
							// unliked look back if the request fails.
							btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);

							// likebeatanimation
							final Animation heartbeatLike = AnimationUtils.loadAnimation(mContext, R.anim.heartbeat_like);
							heartbeatLike.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									btnLike.setBackgroundResource(R.drawable.dapei_list_like_btn);
								}

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});
							btnLike.startAnimation(heartbeatLike);
							try {
								AsyncTaskExecutor.executeConcurrently(new LikeTask(String.valueOf(System
										.currentTimeMillis()), position, btnLike), url, jr);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							String url = "http://www.styleshop.example:8080/social/likes/" + items.get(position).getLike_id() + ".json?token=" + token;

							btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);

							// likebeatanimation
							final Animation heartbeatLike = AnimationUtils.loadAnimation(mContext, R.anim.heartbeat_like);
							heartbeatLike.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									btnLike.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
								}

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});
							btnLike.startAnimation(heartbeatLike);
							try {
								AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String.valueOf(System
										.currentTimeMillis()), position, btnLike), url);
							} catch (Exception e) {
								btnLike.setEnabled(true);
								LogUtils.e(e.getMessage(), e);
							}
						}
					} else {
						// Without a token nothing is sent; the button is enabled and the login
						// screen is opened.
						showShortToast("尚未登录");
						btnLike.setEnabled(true);
						startActivity(new Intent(mContext, LoginActivity.class));
					}
				} catch (Exception e) {
					btnLike.setEnabled(true);
					LogUtils.e(e.getMessage(), e);
				}
			}

			// 收藏请求
			private class LikeTask extends AsyncTask<String, Integer, String> {

				private String name;
				int position;
				private View view;

				public LikeTask(String name, int position, View view) {
					this.name = name;
					this.position = position;
					this.view = view;
				}

				@SuppressWarnings("deprecation")
				@Override
				protected String doInBackground(String... params) {
					return HttpJSONParse.connectionForPostResult(params[0], params[1]);
				}

				@Override
				protected void onPostExecute(String result) {
					view.setEnabled(true);
					if (result != null) {
						try {
							// On result 0 the new like id is stored and the count goes up, for
							// example a response with like id "57" turns a count of 3 into 4; any
							// other result, a null reply or a parse error falls through to the
							// unliked look.
							int resultInt = new JSONObject(result).getInt("result");
							if (resultInt == 0) {
								String id = new JSONObject(result).getJSONObject("like").getString("id");
								items.get(position).setLike_id(id);
								count++;
								dapeiLikeCount.setText(count + "");
								items.get(position).setLikes_count(count + "");
								view.setEnabled(true);
								return;
							} else if (resultInt == 1) {
								String str = new JSONObject(result).getString("error");
							}
						} catch (JSONException e) {
							view.setEnabled(true);
							LogUtils.e(e.getMessage(), e);
						}
					}
					view.clearAnimation();
					view.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
				}
			}

			// 取消收藏请求
			private class UnLikeTask extends AsyncTask<String, Integer, String> {

				private String name;
				int position;
				private View view;

				public UnLikeTask(String name, int position, View view) {
					this.name = name;
					this.position = position;
					this.view = view;
				}

				@SuppressWarnings("deprecation")
				@Override
				protected String doInBackground(String... params) {
					return HttpJSONParse.connectionForDeleteResult(params[0]);
				}

				@Override
				protected void onPostExecute(String result) {
					view.setEnabled(true);
					if (result != null) {
						try {
							int resultInt = new JSONObject(result).getInt("result");
							if (resultInt == 0) {
								items.get(position).setLike_id("0");
								count--;
								dapeiLikeCount.setText(count + "");
								items.get(position).setLikes_count(count + "");
								view.setEnabled(true);
								return;
							} else if (resultInt == 1) {
								String str = new JSONObject(result).getString("error");
							}
						} catch (JSONException e) {
							view.setEnabled(true);
							LogUtils.e(e.getMessage(), e);
						}
					}
					view.clearAnimation();
					view.setBackgroundResource(R.drawable.dapei_list_like_btn);
				}
			}
		}

		/**
		 * Builds the POST body {"like":{"target_type":"Item","target_id":itemId}}; a JSONException
		 * is logged and whatever was written so far is returned.
		 */
		private String generateJsonRequest(String itemId) {
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("like");
				js.object();
				js.key("target_type").value("Item");
				js.key("target_id").value(itemId);
				js.endObject();
				js.endObject();
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return js.toString();
		}

		/**
		 * Opens the detail screen for one search row with its position and serialized item;
		 * DapeiSelectedPosition is recorded so onActivityResult can write back the like state.
		 */
		class DapeiListListener implements View.OnClickListener {
			private int position;

			public DapeiListListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DeployDetailFragmentActivity.class);
				intent.putExtra("Position", position);
				DapeiSelectedPosition = position;
				Bundle bundle = new Bundle();
				bundle.putSerializable("Dapei", items.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		}
	}

	// 加载分类数据
	private class ContentTask extends AsyncTask<String, Integer, DapeiClassBabyCategory> {

		public ContentTask(String name) {
			this.name = name;
		}

		private String name;

		@Override
		protected DapeiClassBabyCategory doInBackground(String... params) {
			DapeiClassBabyCategory bcg = null;
			try {
				bcg = BaseApplication.getObjectMapper().readValue(NetworkService.getBabyCategory1(), DapeiClassBabyCategory.class);
			} catch (JsonParseException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (JsonMappingException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

			return bcg;
		}

		@Override
		protected void onPostExecute(DapeiClassBabyCategory result) {
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				PagerFristAdapter themesAdapter = new PagerFristAdapter(result);
				mViewpager.setAdapter(themesAdapter);
				// The indicator is bound after the adapter is set, so it counts the loaded pages.
				mIndicator.setViewPager(mViewpager);
			}
		}
	}

	/**
	 * Returns the category stored at the last tap on a category page, or null if none has been
	 * tapped yet.
	 */
	public static DapeiClassBabyCategory.Categories getDapei_bcg() {
		return Dapei_bcg;
	}

	// 获取下方listView数据
	private class GetDapeiDownTask extends AsyncTask<String, Integer, String> {

		private String name;

		public GetDapeiDownTask(String name) {
			this.name = name;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForResult(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				JSONArray jsonArray = null;
				try {
					// Posts are read from the "posts" array; if an element fails to parse, the
					// elements added before it stay in jsonList.
					jsonArray = new JSONObject(result).getJSONArray("posts");
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
				if (jsonArray != null) {
					try {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonList.add(new JSONObject(jsonArray.getString(i)));
						}
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}
					class_down_adapter.notifyDataSetChanged();
				}
				// A page that arrived reopens paging unless it was missing or empty, which marks
				// the end and sets footer state 0.
				footerState = true;
				if (jsonArray == null || jsonArray.length() == 0) {
					mFooterView.setState(0);
					footerState = false;
				}
			} else {
				// A failed fetch rolls the page back so the next bottom-scroll requests it again,
				// for example page 3 failing sets page to 2 and the retry asks for 3.
				page--;
				footerState = true;
			}
		}
	}

	/**
	 * Post rows built straight from jsonList: a relative time, a thumbnail and a click that opens
	 * the post's web page; getItem returns the position, not the post.
	 */
	private class DapeiDownAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jsonList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			DapeiClassActivity.DapeiDownAdapter.ViewHolder holder;
			if (view == null) {
				holder = new DapeiClassActivity.DapeiDownAdapter.ViewHolder();
				view = getLayoutInflater().inflate(R.layout.dapei_class_downitem, null);
				holder.class_down_time = (TextView) view.findViewById(R.id.class_down_time);
				holder.class_down_image = (ScaleImageView) view.findViewById(R.id.class_down_image);
				view.setTag(holder);
			} else {
				holder = (DapeiClassActivity.DapeiDownAdapter.ViewHolder) view.getTag();
			}
			try {
				// Each row gets the same fixed image size whatever the thumbnail's own size.
				holder.class_down_image.setImageWidth(2720);
				holder.class_down_image.setImageHeight(1800);
			} catch (Exception e2) {
				LogUtils.e(e2.getMessage(), e2);
			}
			String time = null;
			try {
				// created_at is shown as a time relative to now through DateUtils; if that
				// conversion throws, the raw string is shown instead.
				time = jsonList.get(position).getString("created_at");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (time != null) {
				try {
					holder.class_down_time.setText(DateUtils.compareCurrentTime(time));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
					holder.class_down_time.setText(time);
				}
			}
			try {
				String image_url = jsonList.get(position).getString("thumb_url");
				imageLoader.displayImage(image_url, holder.class_down_image, options, animateFirstListener);
			} catch (Exception e1) {
				LogUtils.e(e1.getMessage(), e1);
			}
			holder.class_down_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Link, title and thumbnail are read from jsonList at click time and
						// passed to DapeiClassNewsWebViewActivity.
						String page_url = jsonList.get(position).getString("link_url");
						String page_title = jsonList.get(position).getString("title");
						String image_url = jsonList.get(position).getString("thumb_url");
						Intent intent = new Intent(mContext, DapeiClassNewsWebViewActivity.class);
						intent.putExtra("web_url", page_url);
						intent.putExtra("title", page_title);
						intent.putExtra("image_url", image_url);
						startActivity(intent);
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
			return view;
		}

		class ViewHolder {
			ScaleImageView class_down_image;
			TextView class_down_time;
		}
	}

	// 得到详情页带回的收藏数
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 300 is handled, whatever the request code; it copies the LikeId and
		// LikesCount extras into the search row recorded by DapeiSelectedPosition, and errors such
		// as missing data are logged.
		switch (resultCode) {
		case 300:
			try {
				String LikeId = data.getStringExtra("LikeId");
				String LikesCount = data.getStringExtra("LikesCount");
				adapter.setLikeId(DapeiSelectedPosition, LikeId, LikesCount);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				try {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e1) {
					LogUtils.e(e1.getMessage(), e1);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
