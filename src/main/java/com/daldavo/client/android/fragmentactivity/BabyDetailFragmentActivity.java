/*
 * Runs the detail screen for one item: an image pager, title and prices, like avatars, latest
 * comments, nearby stores, recommended outfits and buy or cart actions chosen by the item's buy
 * status. onCreate either takes the Item from the intent, when the "Position" extra is not -1, or
 * fetches it by ItemId and ShopId through ContentTask. Both paths then call findView, setAdapter,
 * init and setListener in that order. init starts FindDapeiTask, UpDataDown and
 * OrderPropertiesTask, whose results fill the adapter, the mUser/mComment/mStoring lists and ogp.
 * Cart, buy-now, help and SKU actions wait on a login token and on ogp.
 */
package com.daldavo.client.android.fragmentactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.DeleteCommentActivity;
import com.daldavo.client.android.activity.FindMoreDapeiActivity;
import com.daldavo.client.android.activity.FullScreenDetailActivity;
import com.daldavo.client.android.activity.MoreShopActivity;
import com.daldavo.client.android.activity.ShopDetailActivity;
import com.daldavo.client.android.activity.order.OrderCartActivity;
import com.daldavo.client.android.activity.order.OrderCartChooseActivity;
import com.daldavo.client.android.activity.order.OrderCartChooseFastActivity;
import com.daldavo.client.android.activity.order.OrderHelpActivity;
import com.daldavo.client.android.activity.order.OrderSkuDescActivity;
import com.daldavo.client.android.activity.order.VisitWebsiteActivity;
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.Image;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.entity.Storing;
import com.daldavo.client.android.entity.User;
import com.daldavo.client.android.entity.order.OrderProperties;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.DouTextUtils;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.daldavo.client.android.widget.ClearEditText;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.RecyclingPagerAdapter;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BabyDetailFragmentActivity extends BaseFragmentActivity {
	
	private Context mContext;
	private Intent intent;
	/**
	 * Fixed coordinates sent as lat/lng in the detail request built by init; nothing in this class
	 * reassigns them.
	 */
	private double lat = 31.13;// 纬度
	private double lng = 121.27;// 经度
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.item_detail_indicator)
	private PageIndicator mIndicator;
	@ViewInject(R.id.item_detail_pager)
	private ViewPager mPager;
	/**
	 * Index of the visible pager page, kept current by the page listener and by the full-screen
	 * viewer's result for request code 0, and handed back to that viewer on each image click.
	 */
	private int currentPosition;
	private BaseApplication myApplication;
	private TextView tvshopname,tvbrandname,tvName, origin_price, tvPrice, newCommentCount,comment_LikesCount;
	private Item mItem;
	/**
	 * The "Position" intent extra; -1 selects the fetch-by-id path in onCreate. It is also
	 * forwarded to ShopDetailActivity from the store rows.
	 */
	private int position;
	/**
	 * token is re-read from myDaldaVo in onCreate, init and the cart/buy listeners, so a login
	 * made after launch is picked up by later requests.
	 */
	private String itemId,shopId, token, detail_Url;
	/**
	 * Set by findView only when the item's buy URL is non-blank; read by
	 * gowebsiteLayOnClickListener.
	 */
	public String buyUrl;
	private LinearLayout user_down_linear, user_downlike_view,user_down_shop,user_down_shopll;
	private TextView user_down_commontext;
	/**
	 * Large image URLs shown by BabyDetailAdapter and passed whole to FullScreenDetailActivity;
	 * onCreate fills it from the intent item, skipping null image entries.
	 */
	private ArrayList<String> imageUrl = new ArrayList<String>();
	/**
	 * Stores, comments and likers parsed by UpDataDown and cleared by upDataDownView before each
	 * reload; mStoring is replaced as a whole by the Gson result rather than appended to.
	 */
	ArrayList<Storing> mStoring=new ArrayList<Storing>();
	ArrayList<Comment> mComment = new ArrayList<Comment>();
	ArrayList<User> mUser = new ArrayList<User>();

	/**
	 * Screen size from DeviceInfoUtil, used for the cart animation's travel, the like-row cell
	 * sizes and the comment header text size.
	 */
	private int mScreenW, mScreenH;
	private ClearEditText comment_edit;
	private View comment_send;
	/**
	 * Reply target: comment_Id holds a user id and comment_str the reply prefix. When comment_Id
	 * is null or equals the signed-in user's id, sending posts a plain comment; otherwise the
	 * prefix is prepended and the id is sent as "tuid".
	 */
	private String comment_Id, comment_str = "";

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@ViewInject(R.id.sku_baby_grid)
	private InnerGridView sku_baby_grid;
	@ViewInject(R.id.sku_findbaby)
	private RelativeLayout sku_findbaby;
	@ViewInject(R.id.find_dapei_view)
	private View find_dapei_view;
	/**
	 * Created empty by setAdapter and later filled by FindDapeiTask, so setAdapter must run before
	 * that task posts its result.
	 */
	private FindDapeiAdapter findDapeiAdapter;

	/**
	 * Same address as detail_Url, built in init; kept so loadOrderProperties can repeat the
	 * order-properties request.
	 */
	private String detail_order_Url;
	/**
	 * Request code for the cart chooser; onActivityResult plays cartAnim when that screen returns
	 * RESULT_OK with "RESULTORDERSAVECART" equal to "OK".
	 */
	public static final int ORDER_SAVECART_CODE = 28;
	
	@ViewInject(R.id.btn_save_cart)
	private View btnSaveCart;
	
	@ViewInject(R.id.btn_buy_now)
	private Button btnBuyNow;
	
	@ViewInject(R.id.orderbuy_shop_lay)
	private View orderbuy_shop_lay;
	@ViewInject(R.id.orderbuy_shop_top_line)
	private View orderbuy_shop_top_line;
	@ViewInject(R.id.orderbuy_shop_bottom_line)
	private View orderbuy_shop_bottom_line;
	@ViewInject(R.id.order_help_lay)
	private View orderHelpLay;
	@ViewInject(R.id.order_help_bottom_lay)
	private View order_help_bottom_lay;
	
	@ViewInject(R.id.order_skudesc_lay)
	private View order_skudesc_lay;
	@ViewInject(R.id.order_skudesc_bottom_lay)
	private View order_skudesc_bottom_lay;
	
	@ViewInject(R.id.order_gowebsite_lay)
	private View orderGowebsitLay;
	
	@ViewInject(R.id.buy_website_btn)
	private ImageButton buyWebsiteBtn;
	@ViewInject(R.id.buy_outstock_btn)
	private Button buyOutstockBtn;
	
	@ViewInject(R.id.header_right_shoppingcart)
	private View headerRightShoppingcart;
	@ViewInject(R.id.cart_anim_img)
	private ImageView cartAnimImg;
	
	/**
	 * Order data from OrderPropertiesTask. It stays null until a load succeeds, and a failed
	 * reload keeps the previous value. The four order listeners read it.
	 */
	public OrderProperties ogp;
	
	/**
	 * Opens VisitWebsiteActivity on buyUrl when it is non-blank; any exception is printed and the
	 * click does nothing more.
	 */
	private final View.OnClickListener gowebsiteLayOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (buyUrl.trim().length() != 0) {
					startActivity(new Intent(mContext,
							VisitWebsiteActivity.class).putExtra("KEY_URL", buyUrl));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Requires a token, then ogp; while ogp is missing the click only re-requests it and shows a
	 * wait toast, so the user must tap again once it arrives.
	 */
	private final View.OnClickListener goOrderHelpOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the SKU id from ogp.item.sku.id, not itemId, so the help screen uses the
			// server's order data.
			try {
				if(myApplication.myDaldaVo.isAccessTokenExist()){
					if (ogp == null) {
						loadOrderProperties();
					} else {
						startActivity(new Intent(mContext,
								OrderHelpActivity.class).putExtra("SKU_ID", ogp.item.sku.id));
					}
				}else{
					// Without a token the user gets a not-logged-in toast and the login screen.
					showShortToast("尚未登录");
					startActivity(new Intent(mContext,
							LoginActivity.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same login-then-ogp gate as the help listener, opening the SKU description screen with ogp's
	 * SKU id.
	 */
	private final View.OnClickListener goOrderSkuDescOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if(myApplication.myDaldaVo.isAccessTokenExist()){
					if (ogp == null) {
						loadOrderProperties();
					} else {
						startActivity(new Intent(mContext,
								OrderSkuDescActivity.class).putExtra("SKU_ID", ogp.item.sku.id));
					}
				}else{
					showShortToast("尚未登录");
					startActivity(new Intent(mContext,
							LoginActivity.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Adds to the cart through OrderCartChooseActivity, passing ogp as the extra.
	 */
	private final View.OnClickListener AddtoCartOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(myApplication.myDaldaVo.isAccessTokenExist()){
				token = myApplication.myDaldaVo.getAccessToken();
			}
			if(myApplication.myDaldaVo.isAccessTokenExist()){
				if (ogp == null) {
					loadOrderProperties();
				} else {
					try {
						// Started for result with ORDER_SAVECART_CODE so onActivityResult can play
						// the cart animation after a successful save.
						startActivityForResult(new Intent(mContext, OrderCartChooseActivity.class)
						.putExtra("EXTRAORDERSAVECART", ogp), ORDER_SAVECART_CODE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				showShortToast("尚未登录");
				startActivity(new Intent(mContext,
						LoginActivity.class));
			}
		}
	};
	
	/**
	 * Same gate as the cart listener, but hands ogp to the fast checkout screen with no result
	 * expected back.
	 */
	private final View.OnClickListener BuyNowOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(myApplication.myDaldaVo.isAccessTokenExist()){
				token = myApplication.myDaldaVo.getAccessToken();
			}
			if(myApplication.myDaldaVo.isAccessTokenExist()){
				if (ogp == null) {
					loadOrderProperties();
				} else {
					try {
						startActivity(new Intent(mContext, OrderCartChooseFastActivity.class)
								.putExtra("EXTRAORDERBUYNOW", ogp));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				showShortToast("尚未登录");
				startActivity(new Intent(mContext,
						LoginActivity.class));
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.baby_detail);
			// Must run after setContentView: the @ViewInject fields and @OnClick methods are
			// resolved against the inflated layout, and mPager and mIndicator are used just below.
			ViewUtils.inject(this);
			mContext = this;
			mScreenW = DeviceInfoUtil.getDensityWidth(mContext);
			mScreenH = DeviceInfoUtil.getDensityHeight(mContext);
			myApplication = (BaseApplication) getApplication();
			token = myApplication.myDaldaVo.getAccessToken();
			intent = this.getIntent();
			try {
				// If the extras or the key are missing, the exception is printed and position
				// keeps its default 0, which counts as not -1 and takes the intent-item branch.
				position = getIntent().getExtras().getInt("Position");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Intent-item path: the Item arrives serialized in the "Item" extra and the screen is
			// built at once, with no item fetch.
			if (position != -1) {
				try {
					mItem = (Item) intent.getSerializableExtra("Item");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copies each non-null large image's URL in order, so pager page i shows imageUrl
				// entry i.
				for (int i = 0; i < mItem.getImg_urls_large().size(); i++) {
					if (mItem.getImg_urls_large().get(i) != null) {
						imageUrl.add(mItem.getImg_urls_large().get(i).getImg_url());
					}
				}
				mPager.setAdapter(new BabyDetailAdapter());
				// currentPosition is still 0 here, so the pager opens on the first image.
				mPager.setCurrentItem(currentPosition);
				mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						currentPosition = position;
					}
				});
				// Bound after the adapter is set so the indicator reads the page count from it.
				mIndicator.setViewPager(mPager);
				
				// Order matters: findView binds views and fills them from mItem; setAdapter
				// installs the outfit adapter that init's FindDapeiTask fills; setListener uses
				// comment_send and tvbrandname found by findView.
				findView();
				setAdapter();
				init();
				setListener();
				// Returns so the fetch-by-id code below runs only when position is -1.
				return;
			}
			try {
				itemId = intent.getExtras().getString("ItemId");
				shopId = intent.getExtras().getString("ShopId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Builds the shop-scoped item JSON request from ShopId and ItemId, with the current
			// token appended as a query parameter.
			String url = "http://www.shop-api.example:8080/shops/"+shopId+"/items/"+itemId+".json?";
			url += "token=" + token;
			try {
				// The name is the current time in milliseconds; each task only stores it.
				// ContentTask then runs the same four setup calls as the branch above.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
						new String[]{url});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 门店列表的数据加载 */
	private void initDownStoringData() {
		// Rebuilds the store section from scratch and returns early when the view has not been
		// bound yet.
		if (mContext != null && user_down_shopll != null) {
			user_down_shopll.removeAllViews();
			// With no stores the whole store block is hidden.
			if (mStoring.size() == 0) {
				user_down_shop.setVisibility(View.GONE);
			}
			if (mStoring.size() > 0) {
				boolean has_more = false;
				// Up to three store rows are shown, and a "more" row is added once there are three
				// or more. Example: 5 stores give 3 rows plus "more"; exactly 3 also give 3 rows
				// plus "more"; 2 give 2 rows and no "more".
				if (mStoring.size() >= 3) {
					has_more = true;
				} else {
					has_more = false;
				}

				int size = 3;
				if (has_more) {
					size = 3;
				} else {
					size = mStoring.size();
				}

				for (int i = 0; i < size; i++) {
					View view = getLayoutInflater().inflate(R.layout.branddetails_new_item,
							null);
					RoundImageView list_item_brand_detail_head = (RoundImageView) view
							.findViewById(R.id.list_item_search_shop_logo);
					TextView list_item_brand_detail_name=(TextView)view.findViewById(R.id.list_item_search_shop_tv0);
					TextView list_item_brand_detail_address=(TextView)view.findViewById(R.id.list_item_search_shop_tv2);
					imageLoader.displayImage(mStoring.get(i).getImg_sqr_small(), list_item_brand_detail_head, options,
							animateFirstListener);
					list_item_brand_detail_name.setText(mStoring.get(i).getName());
					list_item_brand_detail_address.setText(mStoring.get(i).getAddress());
					String distance=mStoring.get(i).getDistance();
					TextView list_item_brand_detail_distance=(TextView)view.findViewById(R.id.list_item_search_shop_tv3);
					// A distance of "-1" or empty is hidden with INVISIBLE, which keeps its space
					// in the row layout.
					if (distance.equals("-1") || distance.equals("")) {
						list_item_brand_detail_distance.setVisibility(View.INVISIBLE);
					} else {
						list_item_brand_detail_distance.setText(distance);
					}
					// Final copy of this row's store so the click listener opens the right one
					// after the loop has moved on.
					final Storing sd=mStoring.get(i);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 try {
					                Intent intent = new Intent();
					                Bundle bundle = new Bundle();
					                bundle.putSerializable("Store",sd);
					                // ShopDetailActivity receives the store as "Store", plus
					                // Come=1 and this screen's position.
					                intent.putExtra("Come",1);
					                intent.setClass(mContext, ShopDetailActivity.class);
					                intent.putExtras(bundle);
					                intent.putExtra("Position", position);
					               startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}

								
							}
					});
					user_down_shopll.addView(view);
				}

				// The "more" row opens MoreShopActivity for the item's brand rather than for this
				// item.
				if (has_more) {
					View view = getLayoutInflater().inflate(R.layout.brand_detail_moreshop,
							null);
					TextView eva_tv_msg = (TextView) view
							.findViewById(R.id.list_item_search_shop_more);
					eva_tv_msg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, MoreShopActivity.class);
							intent.putExtra("brandId", mItem.getBrand_id());
							startActivity(intent);
						}
					});
					user_down_shopll.addView(view);
				}
			}
		}
	}

	/* 评论列表的数据加载 */
	@SuppressLint("InflateParams")
	private void initDownCommentData() {
		// Rebuilds the comment rows from mComment with the same cap-plus-"more" pattern as the
		// stores, using a cap of 20.
		if (mContext != null) {
			user_down_linear.removeAllViews();
			if (mComment.size() == 0) {
				// Empty list shows the prompt text; otherwise the header text stays as UpDataDown
				// set it.
				user_down_commontext.setText("还没有评论哦，赶紧来抢沙发吧~_~");
			}
			if (mComment.size() > 0) {
				boolean has_more = false;
				// Example: 25 comments give 20 rows plus a "more" row; 20 comments also give 20
				// rows plus "more"; 7 give 7 rows.
				if (mComment.size() >= 20) {
					has_more = true;
				} else {
					has_more = false;
				}

				int size = 20;
				if (has_more) {
					size = 20;
				} else {
					size = mComment.size();
				}

				for (int i = 0; i < size; i++) {
					View view = getLayoutInflater().inflate(R.layout.listview_item_comment2,
							null);
					ImageView list_item_comment_head = (ImageView) view
							.findViewById(R.id.list_item_comment_head);
					imageLoader.displayImage(mComment.get(i).getUser_img_small(), list_item_comment_head, options,
							animateFirstListener);
					// Shadows the position field; it captures this row's index for both click
					// listeners.
					final int position = i;
					list_item_comment_head.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, OthersHomepageActivity.class);
							intent.putExtra("UserId", mComment.get(position).getUser_id());
							intent.putExtra("UserName", mComment.get(position).getUser_name());
							startActivity(intent);
						}

					});

					// Tapping a row either deletes or replies: the user's own comment opens the
					// delete screen, and another user's comment makes it the reply target and
					// raises the keyboard.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (myApplication.myDaldaVo.isAccessTokenExist()) {
									if (mComment.get(position).getUser_id()
											.equals(myApplication.myDaldaVo.getId())) {
										// Resets the reply target to self, so the next send posts
										// a plain comment.
										comment_Id = myApplication.myDaldaVo.getId();
										comment_edit.setHint("添加回复……");
										try {
											Intent intent = new Intent(mContext, DeleteCommentActivity.class);
											// The delete screen gets a full URL with the comment
											// id and token; is_delete makes onResume reload the
											// lists on return.
											intent.putExtra("delete_url", "http://www.shop-api.example:8080/comments/" + mComment.get(position).getId()
													+ ".json?token=" + myApplication.myDaldaVo.getAccessToken());
											is_delete = true;
											startActivity(intent);
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
									} else {
										// Reply target: the commenter's id goes out as "tuid" and
										// the prefix is shown as the hint and prepended to the
										// text on send.
										comment_Id = mComment.get(position).getUser_id();
										comment_str = "回复\"" + mComment.get(position).getUser_name() + "\":";
										comment_edit.setHint(comment_str);

										if (myApplication.myDaldaVo.isAccessTokenExist()) {
											comment_edit.setFocusable(true);
											comment_edit.setFocusableInTouchMode(true);
											comment_edit.requestFocus();
											InputMethodManager inputManager = (InputMethodManager) mContext
													.getSystemService(Context.INPUT_METHOD_SERVICE);
											inputManager.showSoftInput(comment_send, 0);
										} else {
											showShortToast("尚未登录");
											startActivity(new Intent(mContext, LoginActivity.class));
										}
									}
								} else {
									showShortToast("尚未登录");
									startActivity(new Intent(mContext, LoginActivity.class));
								}
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					});

					TextView list_item_comment_name = (TextView) view
							.findViewById(R.id.list_item_comment_name);
					TextView list_item_comment_time = (TextView) view
							.findViewById(R.id.list_item_comment_time);
					TextView list_item_comment_content = (TextView) view
							.findViewById(R.id.list_item_comment_content);
					//设置发表时间
					try {
						// Shows relative time from created_at; if DateUtils throws, it falls back
						// to created_time as stored.
						String time=DateUtils.compareCurrentTime(mComment.get(i).getCreated_at());
						list_item_comment_time.setText(time);
					} catch (Exception e) {
						try {
							list_item_comment_time.setText(mComment.get(i).getCreated_time());
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					//设置昵称和内容
					try {
						list_item_comment_name.setText(mComment.get(i).getUser_name());
						list_item_comment_content.setText(mComment.get(i).getComment());			
					} catch (Exception e) {
						e.printStackTrace();
					}
					user_down_linear.addView(view);
				}

				// The "more" row opens the full comment list for this item and sets is_delete so
				// the counts and list reload on return.
				if (has_more) {
					View view = getLayoutInflater().inflate(R.layout.brand_detail_moreshop,
							null);
					TextView eva_tv_msg = (TextView) view
							.findViewById(R.id.list_item_search_shop_more);
					eva_tv_msg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, CommonCommentActivity.class);
							intent.putExtra("babyId", mItem.getItem_id());
							intent.putExtra("type", "baby");
							is_delete = true;
							startActivity(intent);
						}
					});
					user_down_linear.addView(view);
				}
			}

		}
	}

	private void findView() {
		tvshopname=(TextView)findViewById(R.id.item_detail_tvshopname);
		// Fills the header from mItem; the likes and comments counts pass through
		// Integer.parseInt, so they must be integer strings or a NumberFormatException is thrown.
		tvshopname.setText(mItem.getBuy_domain());
		tvbrandname=(TextView)findViewById(R.id.item_detail_tvbrandname);
		tvbrandname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvbrandname.setText(mItem.getBrand_name());
		comment_LikesCount = (TextView) findViewById(R.id.user_down_likecount);
		comment_LikesCount.setText(Integer.parseInt(mItem.getLikes_count()) + " 喜欢");
		newCommentCount = (TextView) findViewById(R.id.user_down_commoncount);
		newCommentCount.setText(Integer.parseInt(mItem.getComments_count()) + " 评论");
		tvName = (TextView) findViewById(R.id.item_detail_tvname);
		tvName.setText(mItem.getTitle());
		origin_price = (TextView) findViewById(R.id.item_detail_origin_price);
		origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		origin_price.setText(mItem.getOrigin_price());
		tvPrice = (TextView) findViewById(R.id.item_detail_tvprice);
		tvPrice.setText(mItem.getPrice());
		// Starts the reply target as the user's own id, so the first send is a plain comment.
		comment_Id = myApplication.myDaldaVo.getId();
		
		// Shows the go-website row only for a non-blank buy URL; the buy_status branches below can
		// override that visibility.
		if(mItem.getBuy_url().trim().length() != 0 && !StringUtils.isEmpty(mItem.getBuy_url().trim())){
			orderGowebsitLay.setVisibility(View.VISIBLE);
			buyUrl = mItem.getBuy_url();
		}else{
			orderGowebsitLay.setVisibility(View.GONE);
		}
		
		user_downlike_view = (LinearLayout) findViewById(R.id.user_downlike_view);
		user_down_linear = (LinearLayout) findViewById(R.id.user_down_linear);
		user_down_shopll=(LinearLayout) findViewById(R.id.user_down_shopll);
		user_down_shop=(LinearLayout) findViewById(R.id.user_down_shop);
		user_down_commontext = (TextView) findViewById(R.id.user_down_commontext);
	
		btnSaveCart.setOnClickListener(AddtoCartOnClickListener);
		btnBuyNow.setOnClickListener(BuyNowOnClickListener);
		orderHelpLay.setOnClickListener(goOrderHelpOnClickListener);
		
		comment_edit = (ClearEditText) findViewById(R.id.comment_edit);
		comment_send = findViewById(R.id.comment_send);
		
		// Sets the purchase controls from buy_status: "0" out of stock, "1" website button, "2"
		// shop and SKU rows, "3" adds help, "4" website link with shop and SKU rows, "5" adds help
		// to that, and any other value shows only the website row. A null or empty status leaves
		// the visibility set above.
		if(mItem != null && StringUtils.isNotEmpty(mItem.getBuy_status())){
			if(mItem.getBuy_status().equals("0")){
				buyWebsiteBtn.setVisibility(View.GONE);
				buyOutstockBtn.setVisibility(View.VISIBLE);
				orderGowebsitLay.setVisibility(View.VISIBLE);
				buyOutstockBtn.setBackgroundResource(R.drawable.btn_officialwebsite_gray_bg);
				buyOutstockBtn.setText(getString(R.string.temporarily_outstock_txt));
				orderbuy_shop_top_line.setVisibility(View.GONE);
				order_help_bottom_lay.setVisibility(View.GONE);
				orderbuy_shop_bottom_line.setVisibility(View.GONE);
				orderbuy_shop_lay.setVisibility(View.GONE);
				orderHelpLay.setVisibility(View.GONE);
				order_skudesc_lay.setVisibility(View.GONE);
				order_skudesc_bottom_lay.setVisibility(View.GONE);
			}else if(mItem.getBuy_status().equals("1")){
				buyWebsiteBtn.setVisibility(View.VISIBLE);
				buyOutstockBtn.setVisibility(View.GONE);
				orderGowebsitLay.setVisibility(View.VISIBLE);//显示去官网Lay
				orderbuy_shop_top_line.setVisibility(View.GONE);
				order_help_bottom_lay.setVisibility(View.GONE);
				orderbuy_shop_bottom_line.setVisibility(View.GONE);
				orderbuy_shop_lay.setVisibility(View.GONE);
				orderHelpLay.setVisibility(View.GONE);
				order_skudesc_lay.setVisibility(View.GONE);
				order_skudesc_bottom_lay.setVisibility(View.GONE);
				// Only status "1" wires the image button to the website listener; statuses "4" and
				// "5" wire the gray text button to it instead.
				buyWebsiteBtn.setOnClickListener(gowebsiteLayOnClickListener);
			}else if(mItem.getBuy_status().equals("2")){
				buyWebsiteBtn.setVisibility(View.GONE);
				buyOutstockBtn.setVisibility(View.GONE);
				orderGowebsitLay.setVisibility(View.GONE);
				orderbuy_shop_top_line.setVisibility(View.VISIBLE);
				order_help_bottom_lay.setVisibility(View.GONE);
				orderbuy_shop_bottom_line.setVisibility(View.VISIBLE);
				orderbuy_shop_lay.setVisibility(View.VISIBLE);
				orderHelpLay.setVisibility(View.GONE);
				order_skudesc_lay.setVisibility(View.VISIBLE);
				order_skudesc_bottom_lay.setVisibility(View.VISIBLE);
				// SKU description clicks are wired for statuses "2" to "5", the ones where that
				// row is visible.
				order_skudesc_lay.setOnClickListener(goOrderSkuDescOnClickListener);
			}else if(mItem.getBuy_status().equals("3")){
				buyWebsiteBtn.setVisibility(View.GONE);
				buyOutstockBtn.setVisibility(View.GONE);
				orderGowebsitLay.setVisibility(View.GONE);
				orderbuy_shop_top_line.setVisibility(View.VISIBLE);
				order_help_bottom_lay.setVisibility(View.VISIBLE);
				orderbuy_shop_bottom_line.setVisibility(View.VISIBLE);
				orderbuy_shop_lay.setVisibility(View.VISIBLE);
				orderHelpLay.setVisibility(View.VISIBLE);
				order_skudesc_lay.setVisibility(View.VISIBLE);
				order_skudesc_bottom_lay.setVisibility(View.VISIBLE);
				order_skudesc_lay.setOnClickListener(goOrderSkuDescOnClickListener);
			}else if(mItem.getBuy_status().equals("4")){
				buyWebsiteBtn.setVisibility(View.GONE);
				buyOutstockBtn.setVisibility(View.VISIBLE);
				orderGowebsitLay.setVisibility(View.VISIBLE);
				buyOutstockBtn.setBackgroundResource(R.drawable.btn_officialwebsite_gray_bg);
				buyOutstockBtn.setText(getString(R.string.officialwebsite_link_txt));
				orderbuy_shop_top_line.setVisibility(View.VISIBLE);
				order_help_bottom_lay.setVisibility(View.GONE);
				orderbuy_shop_bottom_line.setVisibility(View.VISIBLE);
				orderbuy_shop_lay.setVisibility(View.VISIBLE);
				orderHelpLay.setVisibility(View.GONE);
				buyOutstockBtn.setOnClickListener(gowebsiteLayOnClickListener);
				order_skudesc_lay.setVisibility(View.VISIBLE);
				order_skudesc_bottom_lay.setVisibility(View.VISIBLE);
				order_skudesc_lay.setOnClickListener(goOrderSkuDescOnClickListener);
			}else if(mItem.getBuy_status().equals("5")){
				buyWebsiteBtn.setVisibility(View.GONE);
				buyOutstockBtn.setVisibility(View.VISIBLE);
				orderGowebsitLay.setVisibility(View.VISIBLE);//显示去官网Lay
				buyOutstockBtn.setBackgroundResource(R.drawable.btn_officialwebsite_gray_bg);
				buyOutstockBtn.setText(getString(R.string.officialwebsite_link_txt));
				orderbuy_shop_top_line.setVisibility(View.VISIBLE);
				order_help_bottom_lay.setVisibility(View.VISIBLE);
				orderbuy_shop_bottom_line.setVisibility(View.VISIBLE);
				orderbuy_shop_lay.setVisibility(View.VISIBLE);
				orderHelpLay.setVisibility(View.VISIBLE);
				buyOutstockBtn.setOnClickListener(gowebsiteLayOnClickListener);
				order_skudesc_lay.setVisibility(View.VISIBLE);
				order_skudesc_bottom_lay.setVisibility(View.VISIBLE);
				order_skudesc_lay.setOnClickListener(goOrderSkuDescOnClickListener);
			}else{
				buyWebsiteBtn.setVisibility(View.GONE);
				buyOutstockBtn.setVisibility(View.GONE);
				orderGowebsitLay.setVisibility(View.VISIBLE);
				orderbuy_shop_top_line.setVisibility(View.GONE);
				order_help_bottom_lay.setVisibility(View.GONE);
				orderbuy_shop_bottom_line.setVisibility(View.GONE);
				orderbuy_shop_lay.setVisibility(View.GONE);
				orderHelpLay.setVisibility(View.GONE);
				order_skudesc_lay.setVisibility(View.GONE);
				order_skudesc_bottom_lay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the request URLs from mItem and starts three concurrent loads whose results may post
	 * in any order; nothing starts when the item id is empty.
	 */
	private void init() {
		int cityId = myApplication.getCityId();

		if(myApplication.myDaldaVo.isAccessTokenExist()){
			token = myApplication.myDaldaVo.getAccessToken();
		}
		// Overwrites itemId from mItem so both entry paths use the item's own id, which the "find
		// more" outfit link also reads later.
		itemId = mItem.getItem_id();
		if (StringUtils.isNotEmpty(itemId)) {
			// Requests the first page of up to 10 recommended outfits; FindDapeiAdapter shows at
			// most 3 of them.
			String findDapeiUrl = "http://www.shop-api.example:8080/dapeis/recommend.json?sku_id=" + itemId
					+ "&page=1&limit=10&token=" + token;
			// The item detail request also carries the city id and the fixed lat/lng; UpDataDown
			// reads likes, comments and shops from its response.
			detail_Url = "http://www.shop-api.example:8080/items/" + itemId + "/get_item_detail.json?city_id="
					+ cityId + "&lng=" + lng + "&lat=" + lat + "&token=" +token;
			try {
				AsyncTaskExecutor.executeConcurrently(new FindDapeiTask(String.valueOf(System.currentTimeMillis())),
						new String[]{findDapeiUrl});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Starts the likes/comments/shops load between the two other requests; detail_Url must
			// be set before this call.
			upDataDownView();
			
			// Same address as detail_Url, but OrderPropertiesTask maps the response into
			// OrderProperties with Jackson rather than parsing raw JSON.
			detail_order_Url = "http://www.shop-api.example:8080/items/" + itemId + "/get_item_detail.json?city_id="
					+ cityId + "&lng=" + lng + "&lat=" + lat + "&token=" +token;
			try {
				AsyncTaskExecutor.executeConcurrently(new OrderPropertiesTask(String.valueOf(System.currentTimeMillis())),
						new String[]{detail_order_Url});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the three lists before refetching, because UpDataDown appends likers and comments;
	 * without the clear a refresh would duplicate rows. The lists stay empty until the task posts.
	 */
	private void upDataDownView() {
		if (mUser != null && mUser.size() != 0) {
			mUser.clear();
		}
		if (mComment != null && mComment.size() != 0) {
			mComment.clear();
		}
		if (mStoring  != null && mStoring.size() != 0) {
			mStoring.clear();
		}
		try {
			AsyncTaskExecutor.executeConcurrently(new UpDataDown(String.valueOf(System.currentTimeMillis())),
					new String[]{detail_Url});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Request code 101 reloads the likes, comments and stores.
			if (requestCode == 101) {
				upDataDownView();
			} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				// Result from the full-screen viewer; if the extra is missing, the current page is
				// kept.
				currentPosition = data.getIntExtra("currentPosition", currentPosition);
				mPager.setCurrentItem(currentPosition);
			} else if (requestCode == ORDER_SAVECART_CODE && resultCode == Activity.RESULT_OK) {
				try{
					// Only an explicit "OK" plays the animation; a missing extra throws inside
					// this inner try and is printed.
					if(data.getStringExtra("RESULTORDERSAVECART").equals("OK")){
						cartAnim();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the possibly changed like state, counts and the whole item to the caller with result
	 * code 1, reusing the launch intent; if the item never loaded, it simply finishes.
	 */
	@OnClick({R.id.sjb_left_corner})
	public void cancelButtonClick(View v) {
		if (mItem == null) {
			finish();
			return;
		}
		intent.putExtra("LikeId", mItem.getLike_id());
		intent.putExtra("LikesCount", mItem.getLikes_count());
		intent.putExtra("CommentCount", mItem.getComments_count());
		intent.putExtra("Items", mItem);
		setResult(1, intent);
		finish();
	}
	
	@OnClick({R.id.header_right_shoppingcart})
	public void rightshoppingcartButtonClick(View v) {
		startActivity(new Intent(mContext, OrderCartActivity.class));
	}

	/**
	 * Installs an empty outfit adapter that FindDapeiTask fills later; the transparent selector
	 * removes the grid's press highlight.
	 */
	private void setAdapter() {
		try {
			ArrayList<Dapei> items = new ArrayList<Dapei>();
			findDapeiAdapter = new FindDapeiAdapter(items);
			sku_baby_grid.setAdapter(findDapeiAdapter);
			sku_baby_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		// Send flow: empty input shows a toast, no token opens login, and otherwise the input is
		// cleared, the keyboard is hidden and the comment JSON is posted by CommentTask.
		comment_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Captured before the field is cleared below, so clearing does not lose the
					// text.
					String commentContent = comment_edit.getText().toString().trim();
					if (StringUtils.isEmpty(commentContent)) {
						showShortToast("输入为空！");
					} else if (!myApplication.myDaldaVo.isAccessTokenExist()) {
						showShortToast("尚未登录");
						startActivity(new Intent(mContext,LoginActivity.class));
					} else {
						comment_edit.setHint(R.string.bottom_comment_edit_ht);
						comment_edit.setText("");
						try {
							InputMethodManager im = (InputMethodManager) mContext
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(comment_send.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
							e.printStackTrace();
						}

						String jr = "";
						// Example: after tapping user U's comment, comment_Id is U's id, and
						// typing "hi" sends the reply prefix followed by "hi" with tuid set to U's
						// id. Without a reply target only the item id and the text are sent.
						if (comment_Id == null || comment_Id.equals(myApplication.myDaldaVo.getId())) {
							jr = generateCommentJsonRequest(mItem.getItem_id(), commentContent);							
						} else {
							commentContent = comment_str + commentContent;
							jr = generateCommentJsonRequest(mItem.getItem_id(), commentContent, comment_Id);
							// Resets the target after a reply so the following comment is plain
							// again.
							comment_Id = myApplication.myDaldaVo.getId();
						}
						String url = "http://www.shop-api.example:8080/comments.json?token=" + myApplication.myDaldaVo.getAccessToken();
						try {
							AsyncTaskExecutor.executeConcurrently(new CommentTask(String.valueOf(System.currentTimeMillis())),
									new String[]{url, jr});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		// The underlined brand name opens the brand detail screen for the item's brand id.
		tvbrandname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent =new Intent(mContext,BrandDetailsFragmentActivity.class );
				 intent.putExtra("BrandId", mItem.getBrand_id());
				 startActivity(intent);
			}
		});
	}

	public void cartAnim(){
		// Fade-in and move run together on cartAnimImg. With shareInterpolator false, each keeps
		// its own interpolator. The image becomes visible when the 200 ms fade starts and is
		// hidden when the 800 ms move ends.
		AnimationSet set = new AnimationSet(false);
		Animation firstAlphaAnimation = new AlphaAnimation(0.0f,1.0f);
		firstAlphaAnimation.setRepeatCount(0);
		firstAlphaAnimation.setDuration(200);
		firstAlphaAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationEnd(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
				cartAnimImg.setVisibility(View.VISIBLE);
			}
		});
		set.addAnimation(firstAlphaAnimation);

		// Moves right by (W - w) / 2 and up by (H - h) / 2 minus 30, in int arithmetic. Example:
		// W=1080, H=1920 and an 80-pixel image give dx=500 and dy=-920+30=-890.
		Animation translateAnimation = new TranslateAnimation(
				0.0f,
				(mScreenW-cartAnimImg.getWidth())/2,
				0.0f,
				(-mScreenH+cartAnimImg.getHeight())/2 + 30);
				translateAnimation.setDuration(800);
				translateAnimation.setRepeatCount(0);
				translateAnimation.setAnimationListener(new Animation.AnimationListener(){
					public void onAnimationEnd(Animation animation) {
						cartAnimImg.setVisibility(View.GONE);
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {
					}
				});
		set.addAnimation(translateAnimation);

		cartAnimImg.startAnimation(set);
	}
	
	/**
	 * One full-size ImageView per entry of imageUrl, reusing convertView when the recycler
	 * supplies one.
	 */
	private class BabyDetailAdapter extends RecyclingPagerAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			} else {
				imageView = (ImageView) convertView;
			}
			// Each click opens the full-screen viewer on the selected page with the full URL list,
			// for request code 0, whose result moves the pager.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FullScreenDetailActivity.class);
					intent.putExtra("position", currentPosition);
					intent.putStringArrayListExtra("TestUrl", imageUrl);
					startActivityForResult(intent, 0);
				}
			});
			imageLoader.displayImage(imageUrl.get(position), imageView, options, animateFirstListener);
			return imageView;
		}

		@Override
		public int getCount() {
			return imageUrl.size();
		}
	}

	/**
	 * Fetches recommended outfits from the first URL argument and, on the UI thread, adds them to
	 * findDapeiAdapter.
	 */
	private class FindDapeiTask extends AsyncTask<String, Integer, ArrayList<Dapei>> {

		private String name;

		public FindDapeiTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Dapei> doInBackground(String... params) {
			return HttpJSONParse.getDapei(params[0], 1);
		}

		@Override
		protected void onPostExecute(ArrayList<Dapei> result) {
			try {
				// A null or empty result hides the whole outfit section; otherwise it is shown and
				// the adapter refreshed.
				if (result != null && result.size() > 0) {
					find_dapei_view.setVisibility(View.VISIBLE);
					findDapeiAdapter.addItems(result);
					findDapeiAdapter.notifyDataSetChanged();
				} else {
					find_dapei_view.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches the item for the fetch-by-id path; any exception in the background becomes a null
	 * result.
	 */
	private class ContentTask extends AsyncTask<String, Integer, Item> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Item doInBackground(String... params) {

			Item item = null;
			try {
				item = HttpJSONParse.getOneItem(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		protected void onPostExecute(Item result) {
			// On failure a load-failed toast is shown and the screen stays unfilled, since the
			// setup calls never run.
			if (result == null) {
				showShortToast("加载失败");
				return;
			}
			// mItem must be set before the setup calls, because each of them reads it.
			mItem = result;
			findView();
			setAdapter();
			init();
			setListener();
		}
	}

	/**
	 * Posts the comment: params[0] is the URL and params[1] the JSON body. The result is parsed on
	 * the UI thread.
	 */
	private class CommentTask extends AsyncTask<String, Integer, String> {

		private String name;

		public CommentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPostResult(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				DLogUtil.syso(result);
				try {
					JSONObject object = new JSONObject(result);
					int resultInt = object.getInt("result");
					// A "result" of 0 counts as success: the local count goes up by one and the
					// lists reload. Example: a count of "7" becomes "8". Any other value shows a
					// failure toast; a null response shows nothing.
					if (resultInt == 0) {
						mItem.setComments_count((Integer.parseInt(mItem.getComments_count()) + 1) + "");
						newCommentCount.setText(mItem.getComments_count() + " 评论");
						upDataDownView();
						showShortToast("评论成功");
					}else{
						showShortToast("评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the item detail JSON and rebuilds the like, comment and store sections from the nested
	 * "item" object.
	 */
	private class UpDataDown extends AsyncTask<String, Integer, String> {

		private String name;

		public UpDataDown(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForResult(params[0]);
				DLogUtil.syso(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					String detail = new JSONObject(result).getString("item");
					JSONObject myJSON = new JSONObject(detail);
					// Each part has its own try, so a broken likes array does not stop comments or
					// shops. Within this block, a missing like_id makes getString throw and skips
					// both count updates.
					try {
						mItem.setLike_id(myJSON.getString("like_id"));
						if (myJSON.has("likes_count")) {
							comment_LikesCount.setText(myJSON.getString("likes_count") + " 喜欢");
							mItem.setLikes_count(myJSON.getString("likes_count"));
						}
						if (myJSON.has("comments_count")) {
							mItem.setComments_count(myJSON.getString("comments_count"));
							newCommentCount.setText(myJSON.getString("comments_count") + " 评论");
							// The header text is sized from the screen width, mScreenW * 39 / 1080
							// (39 at a width of 1080), and uses two opaque gray ARGB colors.
							user_down_commontext.setText(
									DouTextUtils.setDouSpan("最新评论（共" + myJSON.getString("comments_count") + "条）", 4,
											mScreenW * 39 / 1080, mScreenW * 39 / 1080, 0xff333333, 0xff787878));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (myJSON.has("likes")) {
							JSONArray userArray = myJSON.getJSONArray("likes");

							// An element missing any of the three keys throws and ends the loop;
							// users added before it stay in mUser.
							for (int i = 0; i < userArray.length(); i++) {
								JSONObject jsonObject = new JSONObject(userArray.getString(i));
								User user = new User();
								user.setUser_id(jsonObject.getString("user_id"));
								user.setAvatar_img_small(jsonObject.getString("avatar_img_small"));
								user.setDisplay_name(jsonObject.getString("display_name"));
								mUser.add(user);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (myJSON.has("comments")) {
							JSONArray commentArray = myJSON.getJSONArray("comments");
							for (int i = 0; i < commentArray.length(); i++) {
								Comment comment = new Comment();
								JSONObject jsonObject = new JSONObject(commentArray.getString(i));
								comment.setUser_name(jsonObject.getString("user_name"));
								comment.setUser_img_small(jsonObject.getString("user_img_small"));
								comment.setUser_id(jsonObject.getString("user_id"));
								comment.setId(jsonObject.getString("id"));
								comment.setCreated_at(jsonObject.getString("created_at"));
								comment.setComment(jsonObject.getString("comment"));
								mComment.add(comment);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					 try {
					       if (myJSON.has("shops")) {
					        try {
					       Type listType = new TypeToken<ArrayList<Storing>>() {  
					        }.getType();
					       Gson gson = new Gson(); 
					       JSONArray storingArray = myJSON.getJSONArray("shops");
					       // Gson turns the "shops" array into a new list that replaces mStoring
					       // instead of appending to it.
					       mStoring=gson.fromJson(storingArray.toString(), listType);
					        } catch (Exception e) {
					        	e.printStackTrace();
					       }
					       }
					      } catch (Exception e) {
					    e.printStackTrace();
					      }
					// Draws all three sections only after parsing, even when some parts failed, so
					// each shows whatever its list holds.
					initDownLikeData();
					initDownCommentData();
					initDownStoringData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows at most three recommended outfits: getCount returns the capped count from addItems,
	 * not the size of items.
	 */
	private class FindDapeiAdapter extends BaseAdapter {
		private ArrayList<Dapei> items;
		private int count;

		public FindDapeiAdapter(ArrayList<Dapei> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			Dapei dapei = null;
			try {
				dapei = items.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dapei;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.skufind_dapei, null);
				}
				// The row at position 1 gets the rounded-bottom background.
				if (position == 1) {
					try {
						View find_dapei_container = view
								.findViewById(R.id.listview_item_dapei_container);
						find_dapei_container.setBackgroundResource(R.drawable.dapeibaby_corners_buttom1);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
				try {
					ScaleImageView imageView = (ScaleImageView) view.findViewById(R.id.list_item_dapei_poster);
					ArrayList<Image> igs = items.get(position).getImg_urls_large();
					// The first large image's width and height strings are parsed so
					// ScaleImageView can size the poster before it loads; any failure leaves the
					// row without an image or click.
					imageView.setImageWidth(Integer.parseInt(igs.get(0).getWidth()));
					imageView.setImageHeight(Integer.parseInt(igs.get(0).getHeight()));
					imageLoader.displayImage(igs.get(0).getImg_url(), imageView, options, animateFirstListener);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								intent.setClass(mContext, DeployDetailFragmentActivity.class);
								Bundle bundle = new Bundle();
								// Reads the outfit through the adapter at click time and opens its
								// detail screen.
								bundle.putSerializable("Dapei", (Dapei) findDapeiAdapter.getItem(position));
								intent.putExtras(bundle);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Appends the results and caps the visible count at three. Example: 10 outfits give count
		 * 3 and show the "find more" link; exactly 3 give count 3 with no link.
		 */
		public void addItems(ArrayList<Dapei> item) {
			this.items.addAll(item);
			count = Math.min(3, this.items.size());
			if (this.items.size() > 3) {
				sku_findbaby.setVisibility(View.VISIBLE);
				sku_findbaby.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FindMoreDapeiActivity.class);
						// Uses the itemId field, which init set from mItem before starting
						// FindDapeiTask.
						intent.putExtra("sku_id", itemId);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Builds {"comment":{"target_type":"Sku","target_id":id,"comment":text}}; a JSONException is
	 * printed and whatever the stringer holds is returned.
	 */
	private String generateCommentJsonRequest(String dapeiId, String comment) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();

			js.key("comment");
			js.object();
			js.key("target_type").value("Sku");
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	
	/**
	 * Same body plus "tuid", the replied-to user's id, used when the comment is a reply.
	 */
	private String generateCommentJsonRequest(String dapeiId, String comment, String id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();

			js.key("comment");
			js.object();
			js.key("target_type").value("Sku");
			js.key("target_id").value(dapeiId);
			js.key("comment").value(comment);
			js.key("tuid").value(id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	/* 初始化喜欢列表的数据加载 */
	private void initDownLikeData() {
		// Rebuilds the like row: up to six liker avatars, each followed by a square spacer, and
		// then a like/unlike button as the last cell.
		if (mContext != null) {
			user_downlike_view.removeAllViews();
			for (int i = 0; i < mUser.size(); i++) {
				// The break at index 6 limits the row to six avatars, indexes 0 to 5, whatever the
				// size of mUser.
				if (i != 6) {
					View view = getLayoutInflater().inflate(R.layout.commondapei_gridadapter,
							null);
					ImageView imagePoster = (ImageView) view
							.findViewById(R.id.dapei_detail_grid);
					View findDaren = view.findViewById(R.id.find_daren);

					imageLoader.displayImage(mUser.get(i).getAvatar_img_small(), imagePoster, options,
							animateFirstListener);
					final int Position = i;
					try {
						findDaren.setVisibility(View.GONE);
						// A level above 1 shows the find_daren badge; a missing or non-numeric
						// level throws, and the badge stays hidden.
						if (Integer.parseInt(mUser.get(i).getLevel()) > 1) {
							findDaren.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
					imagePoster.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, OthersHomepageActivity.class);
							intent.putExtra("UserId", mUser.get(Position).getUser_id());
							intent.putExtra("UserName", mUser.get(Position).getDisplay_name());
							startActivity(intent);
						}
					});
					view.setLayoutParams(new LinearLayout.LayoutParams(scaleToScreen(68), scaleToScreen(68)));
					View view2 = new View(mContext);
					// Spacer side is (W - 28dp - 7 cells) / 6, so seven cells and six gaps fill
					// the row. Example: W=1080 gives 114-pixel cells; if 28dp is 84 pixels, each
					// gap is (1080 - 84 - 798) / 6 = 33.
					view2.setLayoutParams(new LinearLayout.LayoutParams((mScreenW - DisplayUtil.dpToPx(28) - scaleToScreen(68) * 7) / 6,
							(mScreenW - DisplayUtil.dpToPx(28) - scaleToScreen(68) * 7) / 6));
					user_downlike_view.addView(view);
					user_downlike_view.addView(view2);
				} else {
					break;
				}
			}

			ImageView likeOrUnLike = new ImageView(mContext);
			// Toggles the like locally first, then calls the server. A like_id of "0" means not
			// liked: liking sets "1", adds one and inserts the user at the front; unliking sets
			// "0", subtracts one and removes the user's first entry.
			likeOrUnLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!myApplication.myDaldaVo.isAccessTokenExist()) {
						startActivity(new Intent(mContext,LoginActivity.class));
					} else {
						if (mItem.getLike_id().equals("0")) {
							mItem.setLike_id("1");
							mItem.setLikes_count((Integer.parseInt(mItem.getLikes_count()) + 1) + "");
							mItem.setLikes_count(mItem.getLikes_count());
							User user = new User();
							user.setUser_id(myApplication.myDaldaVo.getId());
							user.setDisplay_name(myApplication.myDaldaVo.getName());
							user.setAvatar_img_small(myApplication.myDaldaVo.getHeadUrl());
							try {
								// If the user already heads the list, the click returns here,
								// before redrawing, the server call and the count text update.
								if (mUser.size() >= 1 && mUser.get(0).getUser_id().equals(user.getUser_id())) {
									return;
								}
								mUser.add(0, user);
							} catch (Exception e) {
								e.printStackTrace();
							}
							initDownLikeData();
							TopOnclickListener.itemsLike("Sku", mItem.getItem_id(),
									myApplication.myDaldaVo.getAccessToken());
						} else {
							mItem.setLike_id("0");
							mItem.setLikes_count((Integer.parseInt(mItem.getLikes_count()) - 1) + "");
							mItem.setLikes_count(mItem.getLikes_count());
							try {
								for (int j = 0; j < mUser.size(); j++) {
									if (myApplication.myDaldaVo.getId().equals(mUser.get(j).getUser_id())) {
										mUser.remove(j);
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							initDownLikeData();
							TopOnclickListener.itemsUnLike("Sku", mItem.getItem_id(),
									myApplication.myDaldaVo.getAccessToken());
						}
						comment_LikesCount.setText(mItem.getLikes_count() + " 喜欢");
					}
				}
			});

			likeOrUnLike.setPadding(scaleToScreen(14), scaleToScreen(14), scaleToScreen(14), scaleToScreen(14));
			likeOrUnLike.setLayoutParams(new LinearLayout.LayoutParams(scaleToScreen(68) - DisplayUtil.dpToPx(3),
					scaleToScreen(68) - DisplayUtil.dpToPx(3)));
			likeOrUnLike.setImageResource(R.drawable.dapei_0930_unlikedapei);
			// Icon reflects like_id: "0" shows the unliked image and any other value the liked
			// one.
			if (!mItem.getLike_id().equals("0")) {
				likeOrUnLike.setImageResource(R.drawable.dapei_0930_likedapei);
			}
			user_downlike_view.addView(likeOrUnLike);
		}
	}

	/**
	 * Scales a size from a 640-wide design to this screen with integer division. Example: 68 on a
	 * 1080-wide screen gives 73440 / 640 = 114.
	 */
	private int scaleToScreen(int designPx) {
		return mScreenW * designPx / 640;
	}

	/**
	 * Set before opening the delete screen or the full comment list; onResume consumes it once and
	 * reloads the lists.
	 */
	private boolean is_delete = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (is_delete) {
			is_delete = false;
			upDataDownView();
		}
	}
	
	/** Asks again for the order properties that buying waits on, and tells the user to wait. */
	private void loadOrderProperties() {
		if (StringUtils.isNotEmpty(itemId)) {
			try {
				AsyncTaskExecutor.executeConcurrently(
						new OrderPropertiesTask(String.valueOf(System.currentTimeMillis())),
						new String[]{detail_order_Url});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The wait toast appears even when itemId is empty and no request is made.
		showShortToast("正在加载，请稍候");
	}

	/**
	 * Fetches the order data with CNHttpHelper and maps it with the shared ObjectMapper; every
	 * parse, I/O or other exception becomes a null result.
	 */
	private class OrderPropertiesTask extends AsyncTask<String, Integer, OrderProperties> {

		private String name;

		public OrderPropertiesTask(String name) {
			this.name = name;
		}

		@Override
		protected OrderProperties doInBackground(String... params) {
			OrderProperties result = null;
			try {
				result = BaseApplication.getObjectMapper().readValue( CNHttpHelper.getHttp(params[0]),
						OrderProperties.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(OrderProperties result) {
			// Only a non-null result replaces ogp, so a failed reload keeps the earlier data and
			// an unloaded ogp stays null.
			if (result != null) {
				ogp = result;
			}
		}
	}
}
