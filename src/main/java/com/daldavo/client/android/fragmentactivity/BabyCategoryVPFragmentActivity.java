/*
 * Shows one page per subcategory of the category passed in the intent, with a tab strip above the
 * pager. onCreate turns the intent extras into parallel arrays indexed by page position: tab
 * titles, subcategory ids, and two filter strings that start empty. The page listener keeps
 * selectCurrentItem on the visible page. When the filter screen returns OK, its two results are
 * stored in that page's slots and every BabyVPFragment is told to show the filter. The adapter
 * reads those slots when it builds a page, and the public getters and setSearchData let other code
 * read or clear them.
 */
package com.daldavo.client.android.fragmentactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.BabyFilterActivity;
import com.daldavo.client.android.entity.BabyCategory;
import com.daldavo.client.android.fragment.BabyVPFragment;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.LazyViewPager;
import com.viewpagerindicator.TabPageIndicator;

public class BabyCategoryVPFragmentActivity extends BaseFragmentActivity {

	/**
	 * Intent keys callers use to pass the starting page, the header title and the parcelable
	 * category whose subcategories become the pages.
	 */
	public static final String EXTRA_BABYCATEGORY_POSITION = "BABYCATEGORYPOSITION";
	public static final String EXTRA_BABYCATEGORY_TITLE = "BABYCATEGORYTITLE";
	public static final String EXTRA_BABYCATEGORY_SET = "BABYCATEGORY";

	/**
	 * Parallel arrays with one entry per subcategory: page ids, tab titles, and the filter info
	 * and text set from the filter screen for that page.
	 */
	private String categoryStr[] ;
	private String TITLECONTENT[]  ;
	private String[] searchData;
	private String[] searchText;

	private static final int FILTER_REQUEST_CODE = 11;

	/**
	 * Page the pager shows; seeded from the intent, then kept current by the page listener so
	 * filter results land on the visible page.
	 */
	private int selectCurrentItem = 0;

	private String BabyCategoryVPFTitle = null;

	private BabyCategory.Categories cscg = null;

	/**
	 * Used only to call newInstance when the adapter builds a page.
	 */
	private BabyVPFragment bv = new BabyVPFragment();

	@ViewInject(R.id.header_title_text)
	private TextView headerTitleText;

	@ViewInject(R.id.babycategory_indicator)
	private TabPageIndicator mIndicator;

	@ViewInject(R.id.babycategory_pager)
	private LazyViewPager mViewPager;

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;

	@ViewInject(R.id.sjb_right_corner)
	private View searchBackBtn;

	private BabyCategoryVPAdapter mPageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babycategory_vpf);
		ViewUtils.inject(this);
		try {
			// A missing position extra falls back to page 0.
			selectCurrentItem = getIntent().getIntExtra(EXTRA_BABYCATEGORY_POSITION, 0);
			BabyCategoryVPFTitle = getIntent().getStringExtra(EXTRA_BABYCATEGORY_TITLE);

			headerTitleText.setText(BabyCategoryVPFTitle);
			cscg = getIntent().getParcelableExtra(EXTRA_BABYCATEGORY_SET);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		try {
			// If the category extra is absent, cscg stays null and the exception is logged,
			// leaving all four arrays null.
			TITLECONTENT = new String[cscg.getSubCategories().length];
			categoryStr = new String[cscg.getSubCategories().length];
			searchData = new String[cscg.getSubCategories().length];
			searchText = new String[cscg.getSubCategories().length];
			for (int i = 0; i < cscg.getSubCategories().length; i++) {
				TITLECONTENT[i] = cscg.getSubCategories()[i].getName();
				categoryStr[i] = cscg.getSubCategories()[i].getId();
				searchData[i] = "";
				// Empty strings mean no filter, which isSearch tests.
				searchText[i] = "";
			}
		} catch (Exception ee) {
			LogUtils.e(ee.getMessage(), ee);
		}

		try {
			mPageAdapter = new BabyCategoryVPAdapter(getSupportFragmentManager());
			mViewPager.setOffscreenPageLimit(0);
			mViewPager.setAdapter(mPageAdapter);
			mIndicator.setViewPager(mViewPager);

			// Tracks the selected page so onActivityResult knows which slots to fill.
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					selectCurrentItem = position;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// Runs after the listener is attached; the field already holds the intent's position,
			// so it stays right even if no selection event fires.
			mViewPager.setCurrentItem(selectCurrentItem);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	class BabyCategoryVPAdapter extends LazyFragmentPagerAdapter {

		public BabyCategoryVPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		protected Fragment getItem(ViewGroup container, int position) {
			// The last argument is true only when both filter strings for this page are non-empty;
			// every page gets the full id array and its own position.
			return bv.newInstance(categoryStr, position, !isSearch(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range: with 3 titles, position 5 reads title 2.
			return TITLECONTENT[position % TITLECONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// One page per subcategory.
			return TITLECONTENT.length;
		}

	}

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	@OnClick(R.id.sjb_right_corner)
	public void searchButtonClick(View v) {
		Intent i = new Intent(BabyCategoryVPFragmentActivity.this, BabyFilterActivity.class);
		startActivityForResult(i, FILTER_REQUEST_CODE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
				// Stores the two filter results under the page that was visible when the filter
				// screen opened, then has each BabyVPFragment held by the fragment manager show
				// the filter.
				searchData[selectCurrentItem] = data.getStringExtra("search_info");
				searchText[selectCurrentItem] = data.getStringExtra("search_text");
				for (Fragment page : getSupportFragmentManager().getFragments()) {
					if (page instanceof BabyVPFragment) {
						((BabyVPFragment) page).showFilter();
					}
				}
			} else {
				// Other request codes, or a result that is not OK, go to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// True when no filter is set for the page at this position
	private boolean isSearch(int position) {
		// Either string being empty counts as unfiltered, so info "x" with empty text still
		// returns true.
		if (searchData[position].equals("") || searchText[position].equals("")) {
			return true;
		} else {
			return false;
		}

	}
	public String[] getSearchData() {
		// Returns the field itself, so changes made through it change what isSearch and the
		// adapter see.
		return searchData;
	}
	public String[] getSearchText() {
		return searchText;
	}
	public void setSearchData(int position) {
		// Clears both filter slots for a page, so isSearch returns true for it again.
		searchData[position] = "";
		searchText[position] = "";
	}
	
}
