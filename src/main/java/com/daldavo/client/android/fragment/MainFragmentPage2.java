/*
 * Builds a screen with three tab buttons and a cursor bar over a LazyViewPager, plus a search box
 * that switches between a tappable display row (show_lay) and an edit row (edit_lay with
 * search_send). The tab buttons and both search toggles share btnOnClickListener. The pager's
 * page-change listener restyles the buttons and widens cursor1. When the keyboard's search action
 * is used with non-empty text, UserFragmentActivity opens with a search URL built from that text.
 * The adapter supplies a cached Page2Fragment1, a DouFragment brand list whose rows show up to
 * three images per brand, and a Page2Fragment3.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.SelectionDetailActivity;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DouAdapter;
import com.daldavo.client.android.utils.DouFragment;
import com.daldavo.client.android.utils.DouViewHolder;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.LazyViewPager;
import com.daldavo.client.android.widget.ScaleImageView;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainFragmentPage2 extends BaseFragment {

	private View mView;
	/** 发现pageer */
	private LazyViewPager mViewPager;
	/**发现Page2Fragment1*/
	private Page2Fragment1 page2Fragment1;
	/** 发现Adapter */
	private BabyCategoryVPAdapter mPageAdapter;
	/**
	 * Used both by getCount and as the divisor for the tab width. It is static but not final, and
	 * it must match the three buttons and the three getItem cases.
	 */
	private static int TITLE_COUNT = 3;
	private Context mContext;
	private ArrayList<Button> butlist;
	private Button slide_bt1, slide_bt3, slide_bt4;
	private View cursor1, cursor2;
	private EditText search_edit;
	private View search_send;
	private LinearLayout edit_lay, show_lay;
	private int mScreenW; // 窗口宽度
	private int delay_x_2; // 默认移动距离 mScreenW / TITLE_COUNT
	private int delay_x_1; // 默认移动距离 0
	/**
	 * Passed to every image load in the brand rows.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, nothing is inflated and null is returned, leaving every view field
		// unset.
		if (container != null) {
			mView = inflater.inflate(R.layout.maindapei_tab2, null);
			mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
			mContext = getActivity();
			findView();
			setListener();
			return mView;
		}
		return null;
	}

	private void findView() {
		mViewPager = (LazyViewPager) mView.findViewById(R.id.deploytheme_pager);
		cursor1 = mView.findViewById(R.id.slide_cursor1);
		cursor2 = mView.findViewById(R.id.slide_cursor2);
		slide_bt1 = (Button) mView.findViewById(R.id.slide_bt1);
		slide_bt3 = (Button) mView.findViewById(R.id.slide_bt3);
		slide_bt4 = (Button) mView.findViewById(R.id.slide_bt4);
		edit_lay = (LinearLayout) mView.findViewById(R.id.edit_lay);
		show_lay = (LinearLayout) mView.findViewById(R.id.show_lay);
		search_edit = (EditText) mView.findViewById(R.id.search_edit);
		search_send = mView.findViewById(R.id.search_send);
		butlist = new ArrayList<Button>();
		butlist.add(slide_bt1);
		butlist.add(slide_bt3);
		butlist.add(slide_bt4);
		for (int i = 0; i < butlist.size(); i++) {
			butlist.get(i).setTextSize(13);
			butlist.get(i).setTextColor(0xffa0a0a0);
		}
		butlist.get(0).setTextSize(15);
		butlist.get(0).setTextColor(0xff333333);
		// This is one tab's share of the width: a width of 720 gives 240, which becomes cursor2's
		// width.
		delay_x_2 = mScreenW / TITLE_COUNT;
		// 修改cursor的宽度
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(delay_x_2, 4);
		// Nothing in this class assigns delay_x_1, so it stays 0 and cursor1 starts with zero
		// width.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(delay_x_1, 4);
		cursor1.setLayoutParams(params1);
		cursor2.setLayoutParams(params2);
	}

	private void setListener() {
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled: it hides the keyboard and returns true, so
				// the action is consumed even for an empty query. Any other action returns false
				// and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputManager = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(edit_lay
							.getWindowToken(), 0);

					String search_text = search_edit.getText().toString().trim();
					// The text is trimmed first, so a box holding only spaces counts as empty; it
					// gets a toast and no activity starts.
					if (StringUtils.isEmpty(search_text)) {
						showShortToast("输入为空");
					} else {
						// URLEncoder.encode declares a checked encoding exception; any failure in
						// this block is logged, and the activity is not started.
						try {
							Intent intent = new Intent(getActivity(),
									UserFragmentActivity.class);
							intent.putExtra("type_name", search_text);
							// The trimmed text goes to UserFragmentActivity as type_name with
							// action 3, and the same text, URL-encoded, is appended to the search URL.
							intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEINOMALLIST);
							String main_url = "http://www.outfits.example:8080/info/search.json?index=dapei&q="
									+ URLEncoder.encode(search_text, "UTF-8");
							intent.putExtra("main_url", main_url);
							startActivity(intent);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
					return true;
				}
				return false;
			}
		});
		// All five views share one listener, which chooses its action by view id.
		slide_bt1.setOnClickListener(btnOnClickListener);
		slide_bt3.setOnClickListener(btnOnClickListener);
		slide_bt4.setOnClickListener(btnOnClickListener);
		search_send.setOnClickListener(btnOnClickListener);
		show_lay.setOnClickListener(btnOnClickListener);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// cursor1 widens by one tab width per page: with delay_x_2 = 240, page 1 gives 240
				// and page 2 gives 480.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(delay_x_1 + delay_x_2 * position, 4);
				cursor1.setLayoutParams(params1);
				// Every button is reset to the small grey style, and only the one at position gets
				// the larger, darker style.
				for (int i = 0; i < butlist.size(); i++) {
					butlist.get(i).setTextSize(13);
					butlist.get(i).setTextColor(0xffa0a0a0);
					if (i == position) {
						butlist.get(i).setTextSize(15);
						butlist.get(i).setTextColor(0xff333333);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.slide_bt1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.slide_bt3:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.slide_bt4:
				mViewPager.setCurrentItem(2);
				break;
			// Enters edit mode: clears the box, swaps show_lay for the edit row and search_send,
			// then focuses the field and forces the keyboard up. The field must be made focusable
			// before requestFocus can take effect.
			case R.id.show_lay:
				search_edit.setText("");
				show_lay.setVisibility(View.GONE);
				edit_lay.setVisibility(View.VISIBLE);
				search_send.setVisibility(View.VISIBLE);
				search_edit.setFocusable(true);
				search_edit.setFocusableInTouchMode(true);
				search_edit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(search_edit,
						InputMethodManager.SHOW_FORCED);
				break;
			// search_send works as cancel here: it clears the text, goes back to show_lay and
			// hides the keyboard. Searching happens only through the editor action.
			case R.id.search_send:
				search_edit.setText("");
				show_lay.setVisibility(View.VISIBLE);
				edit_lay.setVisibility(View.GONE);
				search_send.setVisibility(View.GONE);
				InputMethodManager inputManager1 = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager1.hideSoftInputFromWindow(edit_lay
						.getWindowToken(), 0);
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mViewPager is already found, and the child fragment
		// manager nests the pages inside this fragment.
		mPageAdapter = new BabyCategoryVPAdapter(getChildFragmentManager());
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mPageAdapter);
	}

	class BabyCategoryVPAdapter extends LazyFragmentPagerAdapter {

		public BabyCategoryVPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		protected Fragment getItem(ViewGroup container, int position) {
			Fragment f = null;
			switch (position) {
			case 0:
				DLogUtil.syso("page2Fragment1");
				// Only page 0 is cached; pages 1 and 2 get a new fragment on every getItem call.
				if (page2Fragment1 == null) {
					page2Fragment1 = new Page2Fragment1();
				}
				f = page2Fragment1;
				break;
			case 1:// 品牌
				// The brand list is given its URL, the key brands and a row adapter whose convert
				// fills one found_brand row from a brand JSONObject.
				f = new DouFragment().newInstance(
						"http://outfits.example/api/v4/brand/real_list?limit=10",
						"brands", new DouAdapter<JSONObject>(mContext,
								R.layout.found_brand) {

							@Override
							public void convert(DouViewHolder helper,
									final JSONObject item, int position) {
								View found_brand = helper
										.getView(R.id.found_brand);
								TextView found_brand_name = (TextView) helper
										.getView(R.id.found_brand_name);
								ScaleImageView brand_dapei1 = (ScaleImageView) helper
										.getView(R.id.brand_dapei1);
								ScaleImageView brand_dapei2 = (ScaleImageView) helper
										.getView(R.id.brand_dapei2);
								ScaleImageView brand_dapei3 = (ScaleImageView) helper
										.getView(R.id.brand_dapei3);
								brand_dapei1.setImageHeight(mScreenW);
								brand_dapei2.setImageHeight(mScreenW);
								brand_dapei3.setImageHeight(mScreenW);
								brand_dapei1.setImageWidth(mScreenW);
								brand_dapei2.setImageWidth(mScreenW);
								brand_dapei3.setImageWidth(mScreenW);
								try {
									// A null item leaves the row untouched. getString and
									// getJSONArray throw when a key is missing, and the catch
									// below then stops filling the row.
									if (item != null) {
										final String text_tag = item
												.getString("name");
										final String id_tag = item
												.getString("id");
										// The listener is set on every convert so it captures this
										// item's final text_tag and id_tag.
										found_brand
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														try {
															Intent intent = new Intent(
																	getActivity(),
																	UserFragmentActivity.class);
															intent.putExtra(
																	"type_name",
																	text_tag);
															intent.putExtra(
																	UserFragmentActivity.TOACTION,
																	UserFragmentActivity.HEADLIST);
															// id_tag is appended without encoding, unlike the
															// search query, and HEADLIST is passed as the
															// action.
															String main_url = "http://www.outfits.example:8080/api/v4/brand/info.json?limit=10&brand_id="
																	+ id_tag;
															intent.putExtra(
																	"main_url",
																	main_url);
															startActivity(intent);
														} catch (Exception e) {
															LogUtils.e(
																	e.getMessage(),
																	e);
														}
													}
												});
										found_brand_name.setText(text_tag);
										// The TypeToken is needed because the generic
										// ArrayList<Dapei> type is erased at runtime, and Gson
										// needs it to build Dapei elements.
										Type listType = new TypeToken<ArrayList<Dapei>>() {
										}.getType();
										Gson gson = new Gson();
										ArrayList<Dapei> mDapei = gson.fromJson(
												item.getJSONArray("items")
														.toString(), listType);

										// 每个品牌最多显示三张搭配图
										for (int i = 0; i < mDapei.size()
												&& i < 3; i++) {
											// Each image is the first entry of that Dapei's large
											// image list; an empty list throws and ends the row
											// there.
											switch (i) {
											case 0:
												imageLoader.displayImage(
														mDapei.get(i)
																.getImg_urls_large()
																.get(0)
																.getImg_url(),
														brand_dapei1, options,
														animateFirstListener);
												break;
											case 1:
												imageLoader.displayImage(
														mDapei.get(i)
																.getImg_urls_large()
																.get(0)
																.getImg_url(),
														brand_dapei2, options,
														animateFirstListener);
												break;
											case 2:
												imageLoader.displayImage(
														mDapei.get(i)
																.getImg_urls_large()
																.get(0)
																.getImg_url(),
														brand_dapei3, options,
														animateFirstListener);
												break;
											}
										}
										// Slots with no Dapei get a null URI so they do not keep
										// an earlier image. With one item, brand_dapei2 and
										// brand_dapei3 are cleared; with three or more, this loop
										// does not run.
										ScaleImageView[] brand_views = { brand_dapei1, brand_dapei2, brand_dapei3 };
										for (int i = mDapei.size(); i < 3; i++) {
											imageLoader.displayImage(null, brand_views[i], options);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				break;
			case 2:
				// A new Page2Fragment3 is built on each call.
				f = new Page2Fragment3();
				break;
			}

			return f;
		}

		@Override
		public int getCount() {
			return TITLE_COUNT;
		}
	}

	/**
	 * Click handler for one Dapei that routes by the type read once in the constructor.
	 */
	class DapeiListListener implements View.OnClickListener {
		private String type;
		private Dapei dp;

		public DapeiListListener(Dapei dp) {
			this.type = dp.getType();
			this.dp = dp;
		}

		@Override
		public void onClick(View arg0) {
			// Collection items open SelectionDetailActivity with the id and title only.
			if (type.equals("collection")) {
				try {
					Intent intent = new Intent(mContext,
							SelectionDetailActivity.class);
					intent.putExtra("sele_id", dp.getDapei_id());
					intent.putExtra("sele_title", dp.getTitle());
					startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				Intent intent = new Intent(mContext, UserFragmentActivity.class);
				DLogUtil.syso(type);
				// Dapei or dapei maps to DAPEIDETAIL and selfie to PHOTODETAIL. Any other type
				// starts UserFragmentActivity with no TOACTION extra. The whole Dapei and its id
				// are always passed as Serializable extras.
				if (type.equals("Dapei") || type.equals("dapei")) {
					intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.DAPEIDETAIL);
				} else if (type.equals("selfie")) {// 用户自己搭配图
					intent.putExtra(UserFragmentActivity.TOACTION, UserFragmentActivity.PHOTODETAIL);
				}

				Bundle bundle = new Bundle();
				bundle.putSerializable("Dapei", dp);
				bundle.putSerializable("DapeiId", dp.getDapei_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

}
