/*
 * Shows the user's orders on two swipeable pages, unpaid and paid, with a two-button radio group
 * acting as tabs. The radio group and the ViewPager drive each other: checking a button moves the
 * pager, and selecting a page checks the matching button. Each time the activity comes back to the
 * foreground, onRestart asks every attached page fragment to reload.
 */
package com.daldavo.client.android.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;

/**
 * 我的订单：待付款、已付款两页
 */
public class OrderCenterFragmentActivity extends BaseFragmentActivity {

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.order_center_rg)
	private RadioGroup orderCenterRg;
	@ViewInject(R.id.order_center_rb1)
	private RadioButton orderCenterRb1;
	@ViewInject(R.id.order_center_rb2)
	private RadioButton orderCenterRb2;
	@ViewInject(R.id.order_center_vp)
	private ViewPager orderCenterVp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_center);
		ViewUtils.inject(this);

		orderCenterVp.setAdapter(new OrderCenterVPAdapter(getSupportFragmentManager()));
		orderCenterRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checks the id against the two buttons; any other id is ignored.
				if (checkedId == orderCenterRb1.getId()) {
					orderCenterVp.setCurrentItem(0);
				} else if (checkedId == orderCenterRb2.getId()) {
					orderCenterVp.setCurrentItem(1);
				}
			}
		});
		orderCenterVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				if (page == 0) {
					// Checking a button here fires onCheckedChanged, which sets the pager to the
					// page it already shows, so the two listeners settle after one round.
					orderCenterRg.check(R.id.order_center_rb1);
				} else {
					orderCenterRg.check(R.id.order_center_rb2);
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

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	/**
	 * 从支付、订单详情等页回来时，两页订单重新加载（支付、删除后状态会变）
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// getFragments can return null before any fragment has been added, and then there is
			// nothing to refresh.
			if (getSupportFragmentManager().getFragments() == null) {
				return;
			}
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				// Skips empty, detached or view-less entries, because refreshing them would touch
				// views that do not exist yet.
				if (fragment == null || !fragment.isAdded() || fragment.getView() == null) {
					continue;
				}
				if (fragment instanceof OrderPayUnFragment) {
					((OrderPayUnFragment) fragment).outRefresh();
				} else if (fragment instanceof OrderPayAfterFragment) {
					((OrderPayAfterFragment) fragment).outRefresh();
				}
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private class OrderCenterVPAdapter extends FragmentPagerAdapter {

		public OrderCenterVPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Position 0 is unpaid and 1 is paid; this count has to agree with getItem and with
			// the two-way mapping in the listeners above.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				// FragmentPagerAdapter calls getItem only when it has no fragment for a position
				// yet, so each page is created once and then reused.
				return new OrderPayUnFragment();
			}
			return new OrderPayAfterFragment();
		}
	}
}
