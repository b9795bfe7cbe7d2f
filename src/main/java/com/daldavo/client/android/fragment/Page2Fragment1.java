/*
 * Builds a discovery page with an auto-advancing banner pager, six tag images, four theme posters
 * with titles, and two entry images. onCreateView inflates the layout, shows a loading dialog and
 * binds views into index-ordered lists. onActivityCreated then calls initTask, which starts two
 * concurrent tasks. DeployBannerTask fills the pager and starts a timer that turns its pages,
 * while Main2FoundTask dismisses the dialog and fills the tags and themes. Pull-to-refresh runs
 * initTask again, and the onrefresh flag, banner_Array and the timer are the state shared between
 * these paths.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonThemeDetailActivity;
import com.daldavo.client.android.activity.MoreThemeActivity;
import com.daldavo.client.android.activity.MovableWebViewActivity;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.MobclickAgentUtils;
import com.daldavo.client.android.widget.RecyclingPagerAdapter;
import com.daldavo.client.android.widget.ScaleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page2Fragment1 extends BaseFragment {
	
	private View mView;
	private ViewPager mPager;
	private BaseApplication myApplication;
	private Context mContext;
	private LoadingProcessDialog loading;
	private PullToRefreshScrollView pull_scrollview;
	/**
	 * Set by the pull listener and cleared only in DeployBannerTask.onPostExecute, so a second
	 * pull is ignored while a refresh is pending.
	 */
	private boolean onrefresh=false;
	/**
	 * Stays null until Main2FoundTask reads "url" from the response, and until then a click on the
	 * test image does nothing.
	 */
	private String found_url=null;
	private ScaleImageView sort1,sort2,sort3,sort4,sort5,sort6,list_item_dapei_poster1,
	list_item_dapei_poster2,list_item_dapei_poster3,list_item_dapei_poster4;
	/**
	 * These lists hold views in layout order, so JSON entry i from the response is shown in view
	 * i.
	 */
	private List<ScaleImageView> image_sort=new ArrayList<ScaleImageView>();
	private List<ScaleImageView> image_theme=new ArrayList<ScaleImageView>();
	private ImageView main_found_dapeiwenwen,main_found_test;
	private TextView list_item_dapei_text1,list_item_dapei_text2,list_item_dapei_text3,list_item_dapei_text4;
	private List<TextView> textTheme=new ArrayList<TextView>();
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The banner timer is created by DeployBannerTask only when there is more than one record, and
	 * initTask and onDestroyView shut it down.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private View dapei_findbaby;
	/**
	 * Holds the last banner records shown. DeployBannerTask.doInBackground returns it when a
	 * request fails, so a failed refresh shows the previous banners again, or nothing on first
	 * load.
	 */
	private JSONArray banner_Array=null;
	private int Swidth;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Without a container nothing is inflated, so no dialog is shown and no listeners are set.
		if(container==null){
			return null;
		}
		
		mView=inflater.inflate(R.layout.fragment21, null);
		myApplication=((BaseApplication)getActivity().getApplication());
		mContext=getActivity();
		Swidth=DeviceInfoUtil.getDensityWidth(getActivity());
		// The dialog is dismissed by Main2FoundTask.onPostExecute or by onDestroyView, whichever
		// comes first.
		loading=new LoadingProcessDialog(mContext);
		loading.show();
		// initView must run first because initListener sets listeners on the fields it assigns,
		// and reversing them would throw a NullPointerException.
		initView();
		initListener();
		return mView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tasks start only here, after onCreateView has created the views their onPostExecute
		// methods fill.
		initTask();
	}
	
	private void initTask(){
		// Stops the current timer so the pager does not auto-advance while data reloads, and the
		// banner task starts a fresh one.
		if (scheduledExecutorService != null) {
			if(!scheduledExecutorService.isShutdown()){
				scheduledExecutorService.shutdownNow();
				scheduledExecutorService = null;
			}
		}
		// Each task gets its own try block, so a failure to submit one does not prevent the other
		// from starting.
		try {
			AsyncTaskExecutor.executeConcurrently(new DeployBannerTask(String
					.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			AsyncTaskExecutor.executeConcurrently(new Main2FoundTask(String
					.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initListener(){
		main_found_dapeiwenwen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),UserFragmentActivity.class);
				intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIWENWEN);
				startActivity(intent);
			}
		});
		
		main_found_test.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(found_url!=null){
					DLogUtil.syso(found_url);
					Intent intent = new Intent(getActivity(),
							MovableWebViewActivity.class);
					intent.putExtra("web_url", found_url);
					intent.putExtra("web_text", "神秘测试");
					intent.putExtra("token", myApplication.myDaldaVo.getAccessToken());
					startActivity(intent);
				}
			}
		});
		
		pull_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Starts a reload only when no refresh is pending, so repeated pulls cannot stack
				// tasks.
				if (onrefresh == false) {
					onrefresh = true;
					initTask();
				}
			}
		});
		
		dapei_findbaby.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext,MoreThemeActivity.class));
			}
		});
	}
	
	private void initView(){
		mPager = (ViewPager) mView.findViewById(R.id.item_detail_pager);
		// The pager height is half the width, so banners fill a 2:1 area; a width of 720 gives a
		// height of 360.
		int ImageH = Swidth / 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, ImageH);
		mPager.setLayoutParams(layoutParams);
		
		main_found_dapeiwenwen=(ImageView) mView.findViewById(R.id.main_found_dapeiwenwen);
		main_found_test=(ImageView) mView.findViewById(R.id.main_found_test);
		RelativeLayout.LayoutParams lParams1=(RelativeLayout.LayoutParams) main_found_dapeiwenwen.getLayoutParams();
		// For example, with Swidth 1080 the height is 1080*106/640 = 178 and the width is
		// 1080*294/640 = 496 after integer division.
		lParams1.height=scaleToScreen(106);
		lParams1.width=scaleToScreen(294);
		main_found_dapeiwenwen.setLayoutParams(lParams1);
		
		RelativeLayout.LayoutParams lParams2=(RelativeLayout.LayoutParams) main_found_test.getLayoutParams();
		lParams2.height=scaleToScreen(106);
		lParams2.width=scaleToScreen(294);
		main_found_test.setLayoutParams(lParams2);
		
		pull_scrollview=(PullToRefreshScrollView) mView.findViewById(R.id.pull_scrollview);
		dapei_findbaby=mView.findViewById(R.id.dapei_findbaby);
		
		sort1=(ScaleImageView) mView.findViewById(R.id.sort1);
		sort2=(ScaleImageView) mView.findViewById(R.id.sort2);
		sort3=(ScaleImageView) mView.findViewById(R.id.sort3);
		sort4=(ScaleImageView) mView.findViewById(R.id.sort4);
		sort5=(ScaleImageView) mView.findViewById(R.id.sort5);
		sort6=(ScaleImageView) mView.findViewById(R.id.sort6);
		// Clearing first keeps the lists at six and four entries when the view is created again
		// for the same fragment instance.
		image_sort.clear();
		image_sort.add(sort1);
		image_sort.add(sort2);
		image_sort.add(sort3);
		image_sort.add(sort4);
		image_sort.add(sort5);
		image_sort.add(sort6);
		
		list_item_dapei_poster1=(ScaleImageView) mView.findViewById(R.id.list_item_dapei_poster1);
		list_item_dapei_poster2=(ScaleImageView) mView.findViewById(R.id.list_item_dapei_poster2);
		list_item_dapei_poster3=(ScaleImageView) mView.findViewById(R.id.list_item_dapei_poster3);
		list_item_dapei_poster4=(ScaleImageView) mView.findViewById(R.id.list_item_dapei_poster4);
		image_theme.clear();
		image_theme.add(list_item_dapei_poster1);
		image_theme.add(list_item_dapei_poster2);
		image_theme.add(list_item_dapei_poster3);
		image_theme.add(list_item_dapei_poster4);
		
		list_item_dapei_text1=(TextView) mView.findViewById(R.id.list_item_dapei_text1);
		list_item_dapei_text2=(TextView) mView.findViewById(R.id.list_item_dapei_text2);
		list_item_dapei_text3=(TextView) mView.findViewById(R.id.list_item_dapei_text3);
		list_item_dapei_text4=(TextView) mView.findViewById(R.id.list_item_dapei_text4);
		textTheme.clear();
		textTheme.add(list_item_dapei_text1);
		textTheme.add(list_item_dapei_text2);
		textTheme.add(list_item_dapei_text3);
		textTheme.add(list_item_dapei_text4);
	}
	
	@Override
	public void onDestroyView() {
		// Shuts the timer down so it stops posting page changes once the view is gone.
		if (scheduledExecutorService != null) {
			if(!scheduledExecutorService.isShutdown()){
				scheduledExecutorService.shutdownNow();
				scheduledExecutorService=null;
			}
		}
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroyView();
	}
	
	// Scales a size given for a 640 px wide design to the screen width.
	private int scaleToScreen(int designPx){
		// Multiplies before dividing so integer division drops only the final fraction: with
		// Swidth 720, a value of 320 gives 230400/640 = 360.
		return (Swidth * designPx) / 640;
	}
	
	/**
	 * 专题活动
	 *
	 */
	private class DeployBannerTask extends
			AsyncTask<String, Integer, JSONArray> {
		private String name;

		public DeployBannerTask(String name) {
			this.name = name;
		}

		@Override
		protected JSONArray doInBackground(String... arg0) {
			try {
				JSONObject jsonObject1 = null;
				String token = myApplication.myDaldaVo.getAccessToken();
				try {
					jsonObject1 = new JSONObject(
							HttpJSONParse
									.connectionForResult(AppUrl
											.getThemeBanner(token)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (jsonObject1 != null) {
					return jsonObject1.getJSONArray("records");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return banner_Array;
		}

		/**
		 * These fields are volatile because the timer thread and the UI thread both read and write
		 * them. They belong to each task instance, so every refresh starts again at page 0 with a
		 * wait count of 0.
		 */
		private volatile boolean is_touch;
		private volatile int selectedthemesVP;
		private volatile int wait_count;
		
		@Override
		@SuppressLint("HandlerLeak")
		protected void onPostExecute(final JSONArray result) {
			// A null activity means the fragment is detached, so no views are touched.
			if (getActivity() != null) {
				// Ends the pull spinner and reopens the refresh guard.
				if (onrefresh) {
					onrefresh = false;
					pull_scrollview.onRefreshComplete();
				}

				if (result != null && result.length() != 0) {

					try {
						// getJSONObject throws on any entry that is not an object, and in that
						// case banner_Array and the adapter stay as they were.
						List<JSONObject> list = new ArrayList<JSONObject>();
						for (int i = 0; i < result.length(); i++) {
							list.add(result.getJSONObject(i));
						}
						banner_Array = result;
						mPager.setAdapter(new DeployThemesAdapter());
					} catch (Exception e3) {
						e3.printStackTrace();
					}

					// A single record gets no timer, touch listener or page listener, so the pager
					// shows a static page.
					if (result.length() > 1) {
						mPager.setPageMargin(13);
						mPager.setCurrentItem(selectedthemesVP);
						mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								selectedthemesVP = position;
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
								// Runs on every scroll-state change and stores the current page's
								// "wait" value. A missing or non-numeric value falls back to 1,
								// which advances on the next tick; before any change the count is
								// 0 and also advances every tick.
								try {
									JSONObject jsonObject=new JSONObject(banner_Array.getString(selectedthemesVP));
									wait_count=Integer.parseInt(jsonObject.getString("wait"));
								} catch (Exception e) {
									wait_count=1;
									LogUtils.e(e.getMessage(), e);
								}
								
							}
						});

						// Created in onPostExecute, so handleMessage runs on the UI thread; the
						// timer thread only changes the index and posts a message, because it
						// cannot touch views.
						final Handler mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								mPager.setCurrentItem(selectedthemesVP);
							};
						};

						// Stops any timer left by an earlier task, so only one advances the pager.
						if (scheduledExecutorService != null) {
							scheduledExecutorService.shutdownNow();
						}
						scheduledExecutorService = Executors
								.newSingleThreadScheduledExecutor();

						// The single-thread scheduler first runs after 6000 ms and then every 6000
						// ms, and its runs never overlap.
						scheduledExecutorService.scheduleAtFixedRate(
								new Runnable() {
									@Override
									public void run() {
										// While a finger is down or moving, ticks are skipped, so
										// the pager does not turn under the user.
										if (!is_touch) {
											try {
												// Example: with wait 3, the first tick lowers the
												// count to 2 and the second lowers it to 1 and
												// advances, about 12 s in all. The count then stays
												// at 1, so later ticks advance every 6 s until a
												// scroll-state change reloads it.
												if(wait_count>1){
													wait_count-=1;
												}
												if(wait_count<=1){
													// The modulo wraps to the start; with three records,
													// index 2 becomes 0.
													selectedthemesVP = (selectedthemesVP + 1) % result.length();
													mHandler.sendEmptyMessage(0);
												}
												
											} catch (Exception e2) {

												// Advances even after an error, because an exception
												// escaping a scheduled run would cancel all later
												// runs.
												try {
													selectedthemesVP = (selectedthemesVP + 1) % result.length();
													mHandler.sendEmptyMessage(0);
												} catch (Exception e) {
													e.printStackTrace();
												}
												LogUtils.e(e2.getMessage(), e2);

											}
										}

									}
								}, 6000, 6000, TimeUnit.MILLISECONDS);

						mPager.setOnTouchListener(new View.OnTouchListener() {

							@SuppressLint("ClickableViewAccessibility")
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {

								case MotionEvent.ACTION_DOWN:
									is_touch = true;
									break;
								case MotionEvent.ACTION_UP:
									is_touch = false;
									break;
								case MotionEvent.ACTION_MOVE:
									is_touch = true;
									break;
								}
								// Returning false leaves the touch to the pager, so swiping still
								// works.
								return false;
							}
						});
					}

				} else {
					// With no records, the banner area is hidden rather than left empty.
					mPager.setVisibility(View.GONE);
				}
			}
		}
	}

	private class DeployThemesAdapter extends RecyclingPagerAdapter {

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View view, ViewGroup container) {
			// Builds a new ImageView on every call and does not reuse the view that is passed in.
			ImageView imageView = new ImageView(mContext);
			JSONObject jsonObject = null;
			// Pages read banner_Array rather than the task result. This is the same array, because
			// onPostExecute stores the result in the field before setting the adapter.
			try {
				// If parsing fails, jsonObject stays null and the image load below throws into its
				// catch, which leaves the page blank but clickable.
				jsonObject = new JSONObject(
						banner_Array.getString(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					// The analytics event is sent in its own try block, so a failure there does
					// not block navigation.
					try {
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("type", "activity");
						MobclickAgentUtils.onEvent(getActivity(), "banner", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String url = null;
					try {
						// The URL is read from banner_Array when clicked, so after a refresh the
						// click uses the new array at this position.
						url = new JSONObject(
								banner_Array
								.getString(position))
								.getString("click");
					} catch (JSONException e) {
						LogUtils.e(e.getMessage(), e);
					}
					if(url!=null){
						// Only signed-in users open the page; others see a toast and are sent to
						// LoginActivity.
						if (myApplication.myDaldaVo.isAccessTokenExist()) {
							Intent intent = new Intent(getActivity(),
									MovableWebViewActivity.class);
							intent.putExtra("web_url", url);
							intent.putExtra("web_text", "活动详情");
							intent.putExtra("token", myApplication.myDaldaVo.getAccessToken());
							startActivity(intent);
						} else {
							showShortToast("尚未登录");
							getActivity().startActivity(
									new Intent(getActivity(),
											LoginActivity.class));
						}
					}
				}
			});
			
			try {
				String img_url=jsonObject.getString("img_url");
				imageLoader.displayImage(img_url, imageView,
						options, animateFirstListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when notifyDataSetChanged is
			// called.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// banner_Array is not null here, because the adapter is set only after the field gets
			// a non-empty result.
			return banner_Array.length();
		}
	}
	
	private class Main2FoundTask extends
			AsyncTask<String, Integer, String> {
		private String name;

		public Main2FoundTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result=null;
			try {
				result=HttpJSONParse.connectionForResult(
								AppUrl.getFound());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() != null) {
				// The dialog shown in onCreateView is dismissed here or in onDestroyView, not by the banner task.
				if (loading != null) {
					loading.dismiss();
				}
				
				// A null or malformed response throws here, and the outer catch skips all filling,
				// which leaves the tags and themes as laid out.
				try {
					JSONObject foundObject = new JSONObject(
							result);

					if (foundObject != null) {
						// A missing "url" key throws too, so no tags or themes are filled in that
						// case.
						found_url=foundObject.getString("url");
						JSONArray meta_tags = null;
						try {
							meta_tags = foundObject.getJSONArray("meta_tags");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (meta_tags != null) {
							DLogUtil.syso(meta_tags.length());
							// There are six tag views, so at most six tags are filled and extra
							// tags are skipped.
							for (int i = 0; i < meta_tags.length() && i < image_sort.size(); i++) {
								
								// Both dimensions get Swidth, so every tag image is given equal
								// height and width values.
								image_sort.get(i).setImageHeight(Swidth);
								image_sort.get(i).setImageWidth(Swidth);
								try {
									imageLoader.displayImage(meta_tags.getJSONObject(i).getString("meta_image"),
											image_sort.get(i), options, animateFirstListener);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								
								// These reads are outside any inner try, so a missing "meta_tag"
								// or "id" ends the method, leaving later tags and every theme
								// unfilled.
								final String text_tag=meta_tags.getJSONObject(i).getString("meta_tag");
								@SuppressWarnings("unused")
								String id=meta_tags.getJSONObject(i).getString("id");
								
								image_sort.get(i).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										try {
											Intent intent=new Intent(getActivity(),UserFragmentActivity.class);
											intent.putExtra("type_name", text_tag);
											intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIDOUBLELIST);
											// The tag is URL-encoded as UTF-8, so spaces and
											// non-ASCII characters are percent-escaped in the
											// query string.
											String main_url="http://api.example/api/v4/home/tagged.json?limit=10&tag="+URLEncoder.encode(text_tag, "UTF-8");
											DLogUtil.syso(main_url);
											intent.putExtra("main_url", main_url);
											startActivity(intent);
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
									}
								});
								
							}
						}
						
						JSONArray themes = null;
						try {
							themes = foundObject.getJSONArray("themes");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (themes != null) {
							// There are four poster and text views, so at most four themes are
							// filled. Extra entries throw, and the outer catch ends the method.
							for (int i = 0; i < themes.length(); i++) {

								// Posters get design sizes of 320 by 640, a 1:2 ratio; with Swidth
								// 720 that is 360 by 720.
								image_theme.get(i).setImageHeight(
										scaleToScreen(320));
								image_theme.get(i).setImageWidth(
										scaleToScreen(640));
									
								imageLoader.displayImage(themes.getJSONObject(i).getString("img_url"),
										image_theme.get(i), options,
										animateFirstListener);
								
								// These are final copies that the click listener captures, so each
								// poster opens its own theme.
								final String id=themes.getJSONObject(i).getString("id");
								final String name=themes.getJSONObject(i).getString("name");
								
								textTheme.get(i).setText(name);
								
								image_theme.get(i).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										try {
											Intent intent = new Intent(
													getActivity(),
													CommonThemeDetailActivity.class);
											intent.putExtra("type_id", id);
											intent.putExtra("type_name", name);
											startActivity(intent);
											
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
								
									}
								});
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		}
	}
}
