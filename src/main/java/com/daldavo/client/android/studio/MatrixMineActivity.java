/*
 * Shows three tabs of fragments in a ViewPager with a TabPageIndicator for titles, plus a checkbox
 * that switches edit mode on the draft and publish fragments. The view fields are filled by xUtils
 * annotation injection after the layout is set. The adapter creates one instance of each fragment
 * and returns those instances from getItem, and the checkbox listener uses getItem to reach the
 * ones it edits.
 */
package com.daldavo.client.android.studio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.viewpagerindicator.TabPageIndicator;

public class MatrixMineActivity extends BaseFragmentActivity {

	private String CONTENT[] = new String[] { "模板", "草稿", "已搭配" };

	private FragmentPagerAdapter adapter;

	@ViewInject(R.id.matrix_mine_indicator)
	private TabPageIndicator mIndicator;

	@ViewInject(R.id.matrix_mine_pager)
	private ViewPager mViewPager;

	@ViewInject(R.id.matrix_mine_right)
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matrix_mine);
		// Must follow setContentView, because the annotated fields are looked up in that layout;
		// before this call they are null.
		ViewUtils.inject(this);

		adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		// With three pages, a limit of 2 on each side keeps every page attached while any one is
		// shown.
		mViewPager.setOffscreenPageLimit(2);

		mViewPager.setAdapter(adapter);

		mIndicator.setViewPager(mViewPager);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// getItem returns the adapter's held instances, so positions 1 and 2 always give
				// the same draft and publish objects, and the casts match them.
				if (isChecked) {
					((MatrixMineDraftFragment) adapter.getItem(1)).setEdit(true);
					((MatrixMinePublishFragment) adapter.getItem(2)).setEdit(true);
				} else {
					((MatrixMineDraftFragment) adapter.getItem(1)).setEdit(false);
					((MatrixMinePublishFragment) adapter.getItem(2)).setEdit(false);

				}
			}
		});
	}

	/**
	 * 关闭当前页面
	 */
	@OnClick(R.id.matrix_mine_cancel)
	public void cancelButtonClick(View v) {
		finish();
	}

	private class GoogleMusicAdapter extends FragmentPagerAdapter {
		private MatrixMineTemplateFragment matrixMineTemplateFragment = new MatrixMineTemplateFragment();
		private MatrixMineDraftFragment matrixMineDraftFragment = new MatrixMineDraftFragment();
		private MatrixMinePublishFragment matrixMinePublishFragment = new MatrixMinePublishFragment();

		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The publish fragment is the fallback for any position other than 0 and 1.
			Fragment fragment = matrixMinePublishFragment;
			if (position == 0) {
				fragment = matrixMineTemplateFragment;
			} else if (position == 1) {
				fragment = matrixMineDraftFragment;
			} else if (position == 2) {
				fragment = matrixMinePublishFragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT, and toUpperCase leaves these CJK titles
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// The page count follows the title array, which lists three entries, matching the
			// three positions getItem handles.
			return CONTENT.length;
		}
	}

}
