/*
 * Hosts the four bottom tabs and shows one fragment at a time in the content area, starting
 * location updates when created. Tab clicks and onResume both go through selectTab, which records
 * the previous tab and calls showPage. showPage hides every other existing fragment and either
 * adds the chosen one under the tag "tab"+index or shows it again. onResume reads the public
 * static flags to switch tabs, and both the registered receiver and onResume refresh the two red
 * dots from the application's state.
 */
package com.daldavo.client.android.fragmentactivity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.MAKEViewActivity;
import com.daldavo.client.android.fragment.Tabbar1Fragment;
import com.daldavo.client.android.fragment.Tabbar2Fragment;
import com.daldavo.client.android.fragment.Tabbar3Fragment;
import com.daldavo.client.android.fragment.Tabbar4Fragment;
import com.daldavo.client.android.receiver.SjbReceive;

/**
 * 主界面：底部四个标签（搭配、单品、发现、我的），发现和我的标签上有推送留下的红点
 */
public class SjbMainFragmentActivity extends BaseFragmentActivity {

	/** 发布搭配成功后置 0，搭配页回到关注页并刷新后置 -1 **/
	public static int follow_tag = -1;
	/** 从空购物车点“去逛逛”回来时为 true，回到单品标签 **/
	public static boolean back_from_car = false;
	/** 详情页改动后留给列表的关注、喜欢、评论数和喜欢 id **/
	public static String is_following;
	public static String like_count;
	public static String comment_count;
	public static String like_id;

	/** 第三个标签是点进来的，它的返回键回到之前的标签 **/
	public boolean click_tab3 = false;

	private static final int TAB_DAPEI = 0;
	private static final int TAB_BABY = 1;
	private static final int TAB_DISCOVER = 2;

	/**
	 * Each index in tabs and pages is a tab number. The loops in onCreate and showPage rely on
	 * both arrays having length 4, with 0 to 2 named by the constants and 3 falling to the default
	 * page.
	 */
	private final View[] tabs = new View[4];
	/** 各标签的页面，第一次选中时创建 **/
	private final Fragment[] pages = new Fragment[4];
	private View redDot2;
	private View redDot3;
	/**
	 * lastTab is the tab showView returns to. It changes only when selectTab actually switches, so
	 * clicking the tab already shown keeps it.
	 */
	private int currentTab = TAB_DAPEI;
	private int lastTab = TAB_DAPEI;

	private int dapeiLikePosition = -1;
	private String dapeiLikeId;
	private int itemLikePosition = -1;
	private String itemLikeId;
	/** 0 表示按城市定位请求 **/
	private int locateCode = 0;

	private BaseApplication myApplication;

	/**
	 * A broadcast only triggers a refresh: which dots show is read from the application object,
	 * not from the intent.
	 */
	private final SjbReceive sjbReceive = new SjbReceive() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showRedDots();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjb_main);
		myApplication = (BaseApplication) getApplication();
		// 开始定位：各标签和附近页的请求带上当前位置
		myApplication.getLocationClient().start();
		tabs[0] = findViewById(R.id.main_tab1);
		tabs[1] = findViewById(R.id.main_tab2);
		tabs[2] = findViewById(R.id.main_tab3);
		tabs[3] = findViewById(R.id.main_tab4);
		redDot2 = findViewById(R.id.main_red_dot2);
		redDot3 = findViewById(R.id.main_red_dot3);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			// After a recreate, the fragment manager may still hold fragments added earlier under
			// "tab"+i, so they are looked up first. Without this, showPage would add a second copy
			// of each.
			pages[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is set only when arriving at the third tab from another one;
					// clicking it again while it is shown leaves the flag unchanged.
					if (index == TAB_DISCOVER && currentTab != TAB_DISCOVER) {
						click_tab3 = true;
					}
					selectTab(index);
				}
			});
		}
		findViewById(R.id.main_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SjbMainFragmentActivity.this, MAKEViewActivity.class));
			}
		});
		// Shows the first tab directly, because currentTab already equals TAB_DAPEI and
		// selectTab(TAB_DAPEI) would do nothing here.
		showPage(TAB_DAPEI);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(sjbReceive, new IntentFilter(SjbReceive.ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back_from_car takes priority over follow_tag and is cleared at once, so its switch
		// happens on this resume only. follow_tag is not reset here, so while it stays 0 every
		// resume returns to the first tab.
		if (back_from_car) {
			back_from_car = false;
			selectTab(TAB_BABY);
		} else if (follow_tag == 0) {
			selectTab(TAB_DAPEI);
		}
		showRedDots();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(sjbReceive);
		super.onDestroy();
	}

	private void selectTab(int index) {
		// Selecting the tab already shown does nothing, which keeps lastTab pointing at a
		// different tab.
		if (index != currentTab) {
			lastTab = currentTab;
			currentTab = index;
			showPage(index);
		}
	}

	private void showPage(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			tabs[i].setSelected(i == index);
			if (i != index && pages[i] != null) {
				ft.hide(pages[i]);
			}
		}
		// Pages are created lazily: the first tap on tab 2 adds a new page tagged "tab2", and
		// later taps only show it.
		if (pages[index] == null) {
			pages[index] = newPage(index);
			ft.add(R.id.main_content, pages[index], "tab" + index);
		} else {
			ft.show(pages[index]);
		}
		// Commits even after the state has been saved, for example when onResume switches tabs; a
		// change made at that point can be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Any index other than 0, 1 or 2 yields the fourth tab's page.
	 */
	private static Fragment newPage(int index) {
		switch (index) {
		case TAB_DAPEI:
			return new Tabbar1Fragment();
		case TAB_BABY:
			return new Tabbar2Fragment();
		case TAB_DISCOVER:
			return new Tabbar3Fragment();
		default:
			return new Tabbar4Fragment();
		}
	}

	private void showRedDots() {
		// Each dot follows its flag. After hideRedDot2 or hideRedDot3, a dot reappears on the next
		// resume or broadcast if its flag is still set.
		redDot2.setVisibility(myApplication.myDaldaVo.isRedDot2() ? View.VISIBLE : View.GONE);
		redDot3.setVisibility(myApplication.myDaldaVo.isRedDot3() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 回到点第三个标签之前的标签
	 */
	public void showView() {
		// If no switch has happened yet, lastTab is still TAB_DAPEI.
		selectTab(lastTab);
	}

	public void hideRedDot2() {
		redDot2.setVisibility(View.GONE);
	}

	public void hideRedDot3() {
		redDot3.setVisibility(View.GONE);
	}

	public int getDapeiLikePosition() {
		return dapeiLikePosition;
	}

	public String getDapeiLikeId() {
		return dapeiLikeId;
	}

	public int getItemLikePosition() {
		return itemLikePosition;
	}

	public String getItemLikeId() {
		return itemLikeId;
	}

	public int getLocateCode() {
		return locateCode;
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}
}
