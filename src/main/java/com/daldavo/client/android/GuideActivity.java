/*
 * Shows a swipeable guide whose pages are centered text views built one per entry of a string
 * array resource. Both ways out, the start button and the back key, go through leaveGuide.
 * leaveGuide stores "1" in the user's guide flag, saves it, opens the main screen and finishes
 * this activity so it does not stay on the back stack.
 */
package com.daldavo.client.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;

/**
 * 第一次启动时的引导页
 * 离开时记下已经看过，下次启动直接进欢迎界面
 */
public class GuideActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjb_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new GuidePagerAdapter(getResources().getStringArray(R.array.guide_pages)));
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveGuide();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is handled the same way as the start button, so it also marks the guide as seen and
		// opens the main screen instead of just closing.
		leaveGuide();
	}

	/**
	 * 记下引导页已看过，进入主界面
	 */
	private void leaveGuide() {
		AppsjbUser msjbUser = AppsjbUser.getInstance(this);
		// The flag is saved before navigating, so the seen state is recorded even if the main
		// screen fails to open.
		msjbUser.isGuide = "1";
		msjbUser.saveInstance(this);
		startActivity(new Intent(this, SjbMainFragmentActivity.class));
		finish();
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/**
	 * Creates one page per array entry. instantiateItem returns the TextView itself as the page
	 * key, which is why isViewFromObject can compare by identity and destroyItem can cast the key
	 * back to a View.
	 */
	private static class GuidePagerAdapter extends PagerAdapter {
		private final String[] pages;

		GuidePagerAdapter(String[] pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(container.getContext());
			page.setGravity(Gravity.CENTER);
			// The size is in scale-independent pixels, the TextView default unit.
			page.setTextSize(24);
			page.setText(pages[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
