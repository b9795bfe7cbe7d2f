/*
 * Builds a three-tab screen: three title buttons and two cursor views sit above a LazyViewPager
 * whose pages are DouFragment lists. Setup happens in order: onCreateView reads the screen width,
 * then findView sizes the cursors and highlights the first title, and setListener wires the
 * buttons and page changes. onActivityCreated then attaches the adapter. Tapping a button selects
 * its page, and selecting a page resizes cursor1 and re-highlights the matching title. The adapter
 * creates each page's fragment the first time it is asked for it and keeps it in a field, and
 * every page requests the same "new" feed URL built with the application's access token.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DouAdapter;
import com.daldavo.client.android.utils.DouFragment;
import com.daldavo.client.android.utils.DouViewHolder;
import com.daldavo.client.android.widget.LazyFragmentPagerAdapter;
import com.daldavo.client.android.widget.LazyViewPager;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainFragmentPage4clean extends BaseFragment {
	private View mView;
	private Context mContext;
	private View cursor1, cursor2;
	/**
	 * delay_x_1 is never assigned in this class, so it keeps its default of 0. delay_x_2 is the
	 * width of one title, the screen width divided by TITLE_COUNT.
	 */
	private int delay_x_1, delay_x_2;
	private LinearLayout lay_dapei;
	private ArrayList<Button> butlist; 
	/**
	 * Sets both the page count and the number of equal title widths the screen is divided into. It
	 * is static, so all instances share it.
	 */
	private static int TITLE_COUNT = 3;
	private int mScreenW;
	private BabyCategoryVPAdapter mPageAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (container != null) {
			mView = inflater.inflate(R.layout.maindapei_tab4old, null);
			// Must be read before findView, which divides it into title widths.
			mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
			// Kept so the adapter can fetch the access token when it builds each page.
			myApplication = (BaseApplication) getActivity().getApplication();
			mContext = getActivity();
			findView();
			setListener();
			view = mView;
		}
		return view;
	}
	
	private LazyViewPager mViewPager;
	private Button slide_bt1,slide_bt3,slide_bt4;
	DouFragment fragment3and4_1,fragment3and4_2,fragment3and4_3;
	private BaseApplication myApplication;
	
	private void findView(){

			mViewPager = (LazyViewPager)mView.findViewById(R.id.deploytheme_pager);
			cursor1 = mView.findViewById(R.id.slide_cursor1);
			cursor2 = mView.findViewById(R.id.slide_cursor2);
			slide_bt1 = (Button)mView.findViewById(R.id.slide_bt1);
			slide_bt3 = (Button)mView.findViewById(R.id.slide_bt3);
			slide_bt4 = (Button)mView.findViewById(R.id.slide_bt4);
			lay_dapei = (LinearLayout)mView.findViewById(R.id.lay_dapei);
			// The list order bt1, bt3, bt4 matches page indices 0, 1, 2, which onPageSelected
			// relies on to highlight the right title.
			butlist = new ArrayList<Button>();
			butlist.add(slide_bt1);
			butlist.add(slide_bt3);
			butlist.add(slide_bt4);
			for(int i=0;i< butlist.size();i++){
				butlist.get(i).setTextSize(13);
				butlist.get(i).setTextColor(0xFF000000);
			}
			// The first title starts highlighted because the pager opens on page 0.
			butlist.get(0).setTextSize(15);
			butlist.get(0).setTextColor(0xFFFE9998);
			
			// For example, a 1080px screen gives 360px per title.
			delay_x_2 = mScreenW / TITLE_COUNT;
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					delay_x_2, 4);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					delay_x_1, 4);
			cursor1.setLayoutParams(params1);
			cursor2.setLayoutParams(params2);
 
	}
	
	private void setListener(){
		slide_bt1.setOnClickListener(btnOnClickListener);
		slide_bt3.setOnClickListener(btnOnClickListener);
		slide_bt4.setOnClickListener(btnOnClickListener);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						 delay_x_1 + (delay_x_2 * position) , 4);
				cursor1.setLayoutParams(params1);
				for(int i=0;i< butlist.size();i++){
					butlist.get(i).setTextSize(13);
					butlist.get(i).setTextColor(0xFF000000);
					// The title at the selected page's index gets the highlight.
					if(i==position){
						butlist.get(i).setTextSize(15);
						butlist.get(i).setTextColor(0xFFFE9998);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Maps each title button to its page index, and the pager's onPageSelected then updates the
	 * highlight.
	 */
	private final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.slide_bt1:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.slide_bt3:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.slide_bt4:
				mViewPager.setCurrentItem(2);
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Attached here rather than in onCreateView, using the pager that findView located.
		mPageAdapter = new BabyCategoryVPAdapter(getChildFragmentManager());
		// Asks the pager to keep no neighbouring pages.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mPageAdapter);
	}

	class BabyCategoryVPAdapter extends LazyFragmentPagerAdapter {
		public BabyCategoryVPAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		protected Fragment getItem(ViewGroup container, int position) {
			switch (position) {
			case 0:
				if (fragment3and4_1  == null) {
                    // The access token is read at the moment this page is first requested.
                    fragment3and4_1 = new DouFragment().newInstance(AppUrl.getDapeiUrl("new", myApplication.myDaldaVo.getAccessToken()), "", new DouAdapter<JSONObject>(mContext, R.layout.tab1_listview_item){
						@Override
						public void convert(DouViewHolder helper, JSONObject item, int position) {
						    // 用户头像
							RoundImageView avatarView = (RoundImageView) helper.getView(R.id.userAvatar);

							// 用户名字
							TextView nameView = (TextView) helper.getView(R.id.user_name);
							TextView descView = (TextView) helper.getView(R.id.user_desc);
							ImageView findDarenView = (ImageView) helper.getView(R.id.find_daren);
							// 关注
							ImageView followView = (ImageView) helper.getView(R.id.dapei_user_follow);
							TextView gradeView = (TextView) helper.getView(R.id.grade_order);
							// 搭配图片
							ScaleImageView photoView = (ScaleImageView) helper.getView(R.id.list_item_dapei_img);
							TextView dapeiDescView = (TextView) helper.getView(R.id.dapei_desc);
							LinearLayout showLinearView = (LinearLayout) helper.getView(R.id.show_linear);
							// 文字：评论数
							TextView commentCountView = (TextView) helper.getView(R.id.comment_count);
							// 文字：点赞数
							TextView likeCountView = (TextView) helper.getView(R.id.like_count);
							
							helper.getView(R.id.dapei_share);
							helper.getView(R.id.dapei_0930_likeview);
							helper.getView(R.id.like_linear);
					}
					});
				}
				return fragment3and4_1;
			case 1:
				if (fragment3and4_2  == null) {
					fragment3and4_2  = new DouFragment().newInstance(AppUrl.getDapeiUrl("new", myApplication.myDaldaVo.getAccessToken()), "", new DouAdapter<JSONObject>(mContext, R.layout.tab1_listview_item){
						@Override
						public void convert(DouViewHolder helper, JSONObject item, int position) {
							
						}
				    });
				}
				return fragment3and4_2;
			case 2:
				if (fragment3and4_3  == null) {
					fragment3and4_3  = new DouFragment().newInstance(AppUrl.getDapeiUrl("new", myApplication.myDaldaVo.getAccessToken()), "", new DouAdapter<JSONObject>(mContext, R.layout.tab1_listview_item){
						@Override
						public void convert(DouViewHolder helper, JSONObject item, int position) {
							
						}
				    });
				}
				return fragment3and4_3;
			}
			return null;
		}
	
		@Override
		public int getCount() {
			// Must agree with the three cases in getItem and the three title buttons.
			return TITLE_COUNT;
		}
	}
}
