/*
 * Shows one product's detail page: an image pager, price and shop texts, like and comment
 * controls, suggested outfit cards, branch shops, and buy or cart buttons whose mix depends on the
 * item's buy status. The item either comes serialized in the launching intent or, when the caller
 * passes Position -1, is fetched by shop and item id. Both paths then run findView, setAdapter,
 * init and setListener in that order, because each step uses views or adapters the previous one
 * created. init starts three AsyncTasks whose onPostExecute callbacks fill the adapters, the like
 * and comment counts, and the OrderProperties object that the buy and cart buttons wait on. Like,
 * comment and order results change fields shared across callbacks (item, like_count,
 * comment_count, comment_Id, ogp), and both exit paths return the updated like and comment state
 * to the caller in the result intent.
 */
package com.daldavo.client.android.fragmentactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.daldavo.client.android.activity.DetailallLikesActivity;
import com.daldavo.client.android.activity.FindMoreDapeiActivity;
import com.daldavo.client.android.activity.FullScreenDetailActivity;
import com.daldavo.client.android.activity.MoreShopActivity;
import com.daldavo.client.android.activity.ShareViewActivity;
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
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;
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

/**
 * Every inner adapter and task reads and writes this activity's fields directly; outside
 * doInBackground they all run on the UI thread, so this shared state needs no locking there.
 */
public class BabyDetailFragmentActivity11 extends BaseFragmentActivity {
	/**
	 * Access token appended to request URLs; read at creation, then read again in init and in the
	 * cart and buy listeners when the user is logged in, so a login made after the page opened is
	 * picked up there.
	 */
	private String token;
	private RelativeLayout shopview;
	private InnerListView shopListView;
	private Intent intent;
	/**
	 * Index the caller gave this item in its own list, echoed back as LikePosition on exit; the
	 * value -1 selects the fetch-by-id branch in onCreate.
	 */
	private int position;
	private BaseApplication myApplication;
	private Item item;
	private TextView tvName;
	private TextView origin_price;
	private TextView tvPrice;
	private TextView tvshopname;
	private TextView tvbrandname;
	private TextView comment_LikesCount;
	private TextView newCommentCount;
	private ImageView disappear;
	@ViewInject(R.id.detail_share)
	private ImageButton share;
	private ImageButton comment;
	private ImageButton defaultLike;
	@ViewInject(R.id.detail_liked_rl)
	private RelativeLayout detailLikedRl;
	@ViewInject(R.id.detail_liked_core_bt)
	private ImageButton likedCoreBt;
	private ImageView commentDone;
	private EditText editText;
	private View commentBar;
	private GridAdapter gridAdapter;
	private FindDapeiAdapter findDapeiAdapter;
	private BrandDetailsListViewAdapter shopListAdapter;

	/**
	 * Fixed longitude and latitude sent with the detail request; nothing in this class changes
	 * them.
	 */
	private double lng = 121.27;
	private double lat = 31.13;

	private ScrollView scrollView;
	private InnerListView comment_ListView;
	@ViewInject(R.id.item_detail_like_gridview)
	private GridView like_phoGridView;
	private CommentListViewAdapter comment_adapter;
	private String detail_Url;
	/**
	 * like_count and comment_count feed the two count labels; they are seeded from the item in
	 * findView, overwritten by the detail response, and moved by one after each successful like,
	 * unlike or comment.
	 */
	private int like_count;
	private int comment_count;
	private String itemId;
	private String shopId;
	/**
	 * User id that the next comment replies to; null or the user's own id means a plain comment.
	 * findView sets it to the own id, tapping another user's comment row sets it to theirs, and
	 * sending or closing the bar clears it.
	 */
	private String comment_Id;


	private TextView moreShopText;

	/**
	 * Large-image URLs in item order; the pager shows one page per entry and the same list goes to
	 * the full-screen viewer.
	 */
	private ArrayList<String> imageUrl = new ArrayList<String>();

	/**
	 * Backing list shared with GridAdapter, which adds to and clears it in place.
	 */
	private ArrayList<User> gridItems = new ArrayList<User>();
	/**
	 * Backing list for CommentListViewAdapter; cleared and refilled on every detail refresh.
	 */
	ArrayList<Comment> comment_items = new ArrayList<Comment>();
	/**
	 * Reply prefix built from the tapped comment's user name; it becomes the edit box hint and is
	 * put in front of the sent text for replies.
	 */
	private String comment_str = "";

	/**
	 * Full shop list from the detail response; BrandDetailsListViewAdapter keeps its own shorter
	 * list and copies entries over from this one.
	 */
	private ArrayList<Storing> storing_Items = new ArrayList<Storing>();

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@ViewInject(R.id.item_detail_pager)
	private ViewPager mPager;
	@ViewInject(R.id.item_detail_indicator)
	private PageIndicator mIndicator;
	/**
	 * Pager page currently shown; updated by the page listener and by the full-screen viewer's
	 * result, and passed to that viewer when an image is tapped.
	 */
	private int currentPosition;

	@ViewInject(R.id.sku_findbaby)
	private RelativeLayout sku_findbaby;
	@ViewInject(R.id.find_dapei_view)
	private View find_dapei_view;
	@ViewInject(R.id.sku_baby_grid)
	private InnerGridView sku_baby_grid;
	/**
	 * Index of the outfit card last opened, so a result code 300 updates the like state of the
	 * right card.
	 */
	private int DapeiSelectedPosition = 0;
	/**
	 * Request code for the cart-choice screen; an OK result whose extra equals OK plays cartAnim.
	 */
	public static final int ORDER_SAVECART_CODE = 28;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Order data for this item, filled by OrderPropertiesTask; it stays null until a request
	 * succeeds, and the help, SKU description, cart and buy listeners open their screens only once
	 * it is set.
	 */
	public OrderProperties ogp;
	@ViewInject(R.id.orderbuy_shop_top_line)
    private View orderbuy_shop_top_line;
    @ViewInject(R.id.orderbuy_shop_lay)
    private View orderbuy_shop_lay;
    @ViewInject(R.id.orderbuy_shop_bottom_line)
    private View orderbuy_shop_bottom_line;
	@ViewInject(R.id.order_help_bottom_lay)
	private View order_help_bottom_lay;
	@ViewInject(R.id.order_help_lay)
	private View orderHelpLay;
    @ViewInject(R.id.order_skudesc_lay)
    private View order_skudesc_lay;
    @ViewInject(R.id.order_skudesc_bottom_lay)
    private View order_skudesc_bottom_lay;
    @ViewInject(R.id.order_gowebsite_lay)
    private View orderGowebsitLay;
    @ViewInject(R.id.header_right_shoppingcart)
    private View headerRightShoppingcart;
    @ViewInject(R.id.sjb_left_corner)
    private View mNavBackBtn;
    @ViewInject(R.id.btn_buy_now)
    private Button btnBuyNow;
    @ViewInject(R.id.btn_save_cart)
    private View btnSaveCart;
    @ViewInject(R.id.buy_website_btn)
    private ImageButton buyWebsiteBtn;
    @ViewInject(R.id.buy_outstock_btn)
    private Button buyOutstockBtn;
    @ViewInject(R.id.cart_anim_img)
    private ImageView cartAnimImg;
    /**
     * Purchase link, set in findView only when the item's buy URL is non-blank, and opened by
     * gowebsiteLayOnClickListener.
     */
    public String buyUrl;
    /**
     * Same request URL as detail_Url, kept so loadOrderProperties can retry OrderPropertiesTask.
     */
    private String detail_order_Url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.baby_detail11);
			// Fills every @ViewInject field from the layout just set; those fields stay null until
			// this call, so it must come after setContentView and before any of them is used.
			ViewUtils.inject(this);
			screenWidth = DeviceInfoUtil.getDensityWidth(this);
			screenHeight = DeviceInfoUtil.getDensityHeight(this);
			
			myApplication = (BaseApplication) getApplication();
			token = myApplication.myDaldaVo.getAccessToken();

			intent = getIntent();
			// getInt returns 0 for a missing key, and a missing extras bundle throws here and also
			// leaves position at 0, so only an explicit -1 from the caller reaches the fetch
			// branch.
			try {
				position = getIntent().getExtras().getInt("Position");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (position != -1) {
				try {
					item = (Item) intent.getSerializableExtra("Item");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null image entries are skipped, so imageUrl can be shorter than the item's image
				// list.
				for (int i = 0; i < item.getImg_urls_large().size(); i++) {
					if (item.getImg_urls_large().get(i) != null)
						imageUrl.add(item.getImg_urls_large().get(i)
								.getImg_url());
				}
				// The adapter reads imageUrl on demand, so the list has to be filled before this
				// call.
				mPager.setAdapter(new BabyDetailAdapter());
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
				// Bound after the adapter is set so the indicator sees the page count.
				mIndicator.setViewPager(mPager);
				// Order matters: findView reads the item and finds the list views, setAdapter
				// attaches adapters to them, init starts tasks whose callbacks use those adapters,
				// and setListener wires views found in findView.
				findView();
				setAdapter();
				init();
				setListener();
			} else {

				// Fetch branch: the intent carries only shop and item ids, so the page stays empty
				// until ContentTask returns.
				try {
					itemId = intent.getExtras().getString("ItemId");
					shopId = intent.getExtras().getString("ShopId");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String url = "http://www.fashionapp.example:8080/" + "shops/"
						+ shopId + "/items/" + itemId + ".json?";

				url = url + "token=" + token;
				try {
					// The task name is the current time in milliseconds; the task only stores it.
					AsyncTaskExecutor
							.executeConcurrently(
									new ContentTask(String.valueOf(System
											.currentTimeMillis())),
									new String[] { url });
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		// Without a loaded item the screen just closes. Otherwise result code 1 carries the like
		// id, the like and comment counts and the item itself, so the caller can update its entry
		// at LikePosition; onBackPressed sends the same extras with code 2.
		if (item == null) {
			finish();
			return;
		}
		intent.putExtra("LikePosition", position);
		intent.putExtra("LikeId", this.item.getLike_id());
		intent.putExtra("LikesCount", this.item.getLikes_count());
		intent.putExtra("CommentCount", this.item.getComments_count());
		intent.putExtra("Items", item);
		setResult(1, intent);
		finish();
	}

	/**
	 * Save Cart anim
	 */
	public void cartAnim(){
		// The set holds a 200 ms fade-in and an 800 ms move that start together; false lets each
		// keep its own interpolator.
		AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cartAnimImg.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        animationSet.addAnimation(alphaAnimation);
        // Offsets use integer division. Example: a 1080 by 1920 screen and a 100 by 100 image give
        // dx = (1080-100)/2 = 490 and dy = (-1920+100)/2+30 = -880, moving the image right and up
        // from where it is laid out.
        Animation translateAnimation = new TranslateAnimation(0.0F, (screenWidth-cartAnimImg.getWidth())/2,
                                 0.0F, (-screenHeight+cartAnimImg.getHeight())/2+30);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden again when the move ends, so the image is seen only while the animation
                // runs.
                cartAnimImg.setVisibility(View.GONE);
            }
        });
        animationSet.addAnimation(translateAnimation);
        cartAnimImg.startAnimation(animationSet);
	}
	
	/**
	 * Finds the remaining views, fills them from item, then picks the buy, website and order rows
	 * to show from the buy status; item must already be set.
	 */
	private void findView() {

		try {
			shopview = (RelativeLayout) findViewById(R.id.item_detail_shopview);
			shopListView = (InnerListView) findViewById(R.id.item_detail_shoplist);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (item != null) {
				// Counts arrive as strings; a non-numeric value jumps to the outer catch, which
				// also skips the comment count and the like-button setup below and leaves both
				// counts at 0.
				like_count = Integer.parseInt(item.getLikes_count().trim());
				comment_count = Integer.parseInt(item.getComments_count()
						.trim());
				try {
					defaultLike = (ImageButton) findViewById(R.id.detail_like_default_bt);
					disappear = (ImageView) findViewById(R.id.comment_bar_disappear);
					// A like id of "0" means not liked and shows the plain like button; any other
					// id shows the liked layout, whose button sends an unlike.
					if (item.getLike_id().equals("0")) {
						detailLikedRl.setVisibility(View.GONE);
						defaultLike.setVisibility(View.VISIBLE);
					} else {
						detailLikedRl.setVisibility(View.VISIBLE);
						defaultLike.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvshopname = (TextView) findViewById(R.id.item_detail_tvshopname);
		tvshopname.setText(item.getBuy_domain());

		tvbrandname = (TextView) findViewById(R.id.item_detail_tvbrandname);
		tvbrandname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvbrandname.setText(item.getBrand_name());

		comment_LikesCount = (TextView) findViewById(R.id.item_detail_comment_LikesCount);
		comment_LikesCount.setText(like_count + " 喜欢");
		try {
			comment = (ImageButton) findViewById(R.id.detail_comment);
			editText = (EditText) findViewById(R.id.comment_bar_edit);
			commentDone = (ImageView) findViewById(R.id.comment_bar_sendbutton);
			commentBar = findViewById(R.id.item_detail_comment_bar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		newCommentCount = (TextView) findViewById(R.id.item_detail_comment_newCount);
		newCommentCount.setText(comment_count + " 评论");

		tvName = (TextView) findViewById(R.id.item_detail_tvname);
		tvName.setText(item.getTitle());

		origin_price = (TextView) findViewById(R.id.item_detail_origin_price);
		origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加中划线
		origin_price.setText(item.getOrigin_price());

		tvPrice = (TextView) findViewById(R.id.item_detail_tvprice);
		tvPrice.setText(item.getPrice());

		scrollView = (ScrollView) findViewById(R.id.item_detail_scrollview);
		comment_ListView = (InnerListView) findViewById(R.id.item_detail_comment);

		// Both lists sit inside scrollView; each is given it as parent together with a height cap
		// of 6900 through InnerListView.
		shopListView.setParentScrollView(scrollView);
		shopListView.setMaxHeight(6900);

		comment_ListView.setParentScrollView(scrollView);
		comment_ListView.setMaxHeight(6900);
		
		// Only a non-blank buy URL shows the website row and sets buyUrl; the buy-status branch
		// below can override the row's visibility.
		if (item.getBuy_url().trim().length() != 0
				&& (!(StringUtils.isEmpty(item.getBuy_url().trim())))) {
			orderGowebsitLay.setVisibility(View.VISIBLE);
			buyUrl = item.getBuy_url();
		} else {
			orderGowebsitLay.setVisibility(View.GONE);
		}
		// The three listeners are fields declared further down, already built because field
		// initializers run when the activity is constructed.
		btnSaveCart.setOnClickListener(AddtoCartOnClickListener);
		btnBuyNow.setOnClickListener(BuyNowOnClickListener);
		orderHelpLay.setOnClickListener(goOrderHelpOnClickListener);

		try {
			if (!item.getLike_id().equals("0")) {
				defaultLike.setVisibility(View.GONE);
				detailLikedRl.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// When logged in, the reply target starts as the user's own id, which the send handler
			// treats as a plain comment.
			if (myApplication.myDaldaVo.isAccessTokenExist()) {
				comment_Id = myApplication.myDaldaVo.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs only for a non-empty status; otherwise the website row keeps the visibility set
		// from the buy URL above.
		if(item != null
				&& StringUtils.isNotEmpty(item.getBuy_status())){
			// Buy status decides which buy / website / order views are shown
			if(item.getBuy_status().equals("0")) {//0：暂时缺货
				// Status 0: gray button with the out-of-stock text and no click listener set here,
				// and every order row hidden.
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
            } else if(item.getBuy_status().equals("1")) {
            	// Status 1: only the website button, wired to open buyUrl; every order row hidden.
            	buyWebsiteBtn.setVisibility(View.VISIBLE);
                buyOutstockBtn.setVisibility(View.GONE);
                orderGowebsitLay.setVisibility(View.VISIBLE);
                orderbuy_shop_top_line.setVisibility(View.GONE);
                order_help_bottom_lay.setVisibility(View.GONE);
                orderbuy_shop_bottom_line.setVisibility(View.GONE);
                orderbuy_shop_lay.setVisibility(View.GONE);
                orderHelpLay.setVisibility(View.GONE);
                
                order_skudesc_lay.setVisibility(View.GONE);
                order_skudesc_bottom_lay.setVisibility(View.GONE);
                
                buyWebsiteBtn.setOnClickListener(gowebsiteLayOnClickListener);
            } else if(item.getBuy_status().equals("2")) {
            	// Status 2: order shop rows and the SKU description row, with neither the help row
            	// nor the website row.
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
                order_skudesc_lay.setOnClickListener(goOrderSkuDescOnClickListener);
            } else if(item.getBuy_status().equals("3")) {
            	// Status 3: the rows of status 2 plus the order help row.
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
            } else if(item.getBuy_status().equals("4")) {
                // Status 4: the gray button now carries the website-link text and opens buyUrl,
                // next to the order shop and SKU description rows; no help row.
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
            } else if(item.getBuy_status().equals("5")) {
                // Status 5: the rows of status 4 plus the order help row.
                buyWebsiteBtn.setVisibility(View.GONE);
                buyOutstockBtn.setVisibility(View.VISIBLE);
                orderGowebsitLay.setVisibility(View.VISIBLE);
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
            } else {
            	// Any other status hides both buttons and every order row but leaves the website
            	// row itself visible.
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
	 * Builds the request URLs for the item's id and starts three tasks in parallel: outfit
	 * suggestions, the page detail with likes, comments and shops, and the order properties.
	 * Nothing starts when the item has no id.
	 */
	private void init() {
		int cityId = myApplication.getCityId();

		if (myApplication.myDaldaVo.isAccessTokenExist())
			token = myApplication.myDaldaVo.getAccessToken();

		itemId = item.getItem_id();

		if (StringUtils.isNotEmpty(itemId)) {

			// Asks for page 1 with a limit of 10; FindDapeiAdapter shows at most 3 of them.
			String findDapeiUrl = "http://www.fashionapp.example:8080/" + "dapeis" + "/"
					+ "recommend" + ".json?" + "sku_id" + "=" + itemId + "&"
					+ "page" + "=" + "1" + "&" + "limit" + "=" + "10";

			findDapeiUrl = findDapeiUrl + "&" + "token" + "=" + token;

			// Detail request with the city id and the fixed coordinates; upDataDownView reuses it
			// for every refresh.
			detail_Url = "http://www.fashionapp.example:8080/"
					+ "items/" + itemId + "/get_item_detail.json"
					+ "?" + "city_id" + "="
					+ cityId + "&" + "lng" + "=" + lng + "&" + "lat" + "="
					+ lat;
			detail_Url = detail_Url + "&" + "token" + "=" + token;
			
			// Get Dapei
			try {
				AsyncTaskExecutor
						.executeConcurrently(
								new FindDapeiTask(String.valueOf(System
										.currentTimeMillis())),
								new String[] { findDapeiUrl });
			} catch (Exception e) {
				e.printStackTrace();
			}
			upDataDownView();

			// Identical to detail_Url, but OrderPropertiesTask parses the response into
			// OrderProperties instead of CommentTask2 reading counts and lists.
			detail_order_Url = "http://www.fashionapp.example:8080/"
				+ "items/" + itemId + "/get_item_detail.json"
				+ "?" + "city_id" + "="
				+ cityId + "&" + "lng" + "=" + lng + "&" + "lat" + "="
				+ lat;
		        detail_order_Url = detail_order_Url + "&" + "token" + "=" + token;
		        
		     // Get the order details of commodities
		        try {
		            AsyncTaskExecutor.executeConcurrently(
		                    new OrderPropertiesTask(String.valueOf(System.currentTimeMillis())),
		                    new String[] {detail_order_Url});
		        } catch (Exception e) {
		            e.printStackTrace();
		        }

		}
	}

	/**
	 * 更新数据
	 */
	private void upDataDownView() {
		// CommentTask2 then replaces the likers grid and the comment list and rewrites both
		// counts. Called from init, after a comment is sent, and when a comment screen returns
		// request code 101.
		try {
			AsyncTaskExecutor.executeConcurrently(
					new CommentTask2(String.valueOf(System.currentTimeMillis())),
					new String[] { detail_Url });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches are tried in order and the second one tests only the result code, so any result
		// of 300 is taken as an outfit-card change whatever the request code; missing extras throw
		// and are caught here.
		try {
			// Request 101 comes from CommonCommentActivity and DeleteCommentActivity.
			if (requestCode == 101) {
				// Comment changes
				upDataDownView();
			} else if (resultCode == 300) {
				// Dapei change
				String like_id = data.getStringExtra("LikeId");
				// DeployDetailFragmentActivity is started with 1001; the returned like id and
				// count go into the card at DapeiSelectedPosition.
				String like_count = data.getStringExtra("LikesCount");
				findDapeiAdapter.setLikeId(DapeiSelectedPosition, like_id,
						like_count);
				findDapeiAdapter.notifyDataSetChanged();
			} else if(requestCode== 0 && resultCode == Activity.RESULT_OK){
				// Get the location of fullscreen transfer ViewPager
				currentPosition = data.getIntExtra("currentPosition", currentPosition);
				mPager.setCurrentItem(currentPosition);
			} else if(requestCode == ORDER_SAVECART_CODE && resultCode==Activity.RESULT_OK){
				// A missing extra makes equals throw on null, the catch absorbs it, and no
				// animation plays.
				if(data.getStringExtra("RESULTORDERSAVECART").equals("OK")){
					cartAnim();
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Its count is kept apart from the list and capped at 3, so extra outfits are held but not
	 * shown; when more than 3 exist, the sku_findbaby row opens FindMoreDapeiActivity for the
	 * whole set.
	 */
	private class FindDapeiAdapter extends BaseAdapter {
		private ArrayList<Dapei> items;
		private int count;

		public FindDapeiAdapter(ArrayList<Dapei> items) {
			this.items = items;
		}

		/**
		 * Called from onActivityResult; position must be within items.
		 */
		public void setLikeId(int position, String likeId, String likeCount) {
			items.get(position).setLike_id(likeId);
			items.get(position).setLikes_count(likeCount);
		}

		@Override
		public int getCount() {

			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing for an out-of-range position.
			Dapei dapei = null;
			try {
				dapei = items.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dapei;
		}

		@SuppressLint("InflateParams")
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.skufind_dapei,
							null);
				}

				// The second card gets its own background resource; the check looks at the
				// position only.
				if (position == 1) {
					try {
						view.findViewById(R.id.listview_item_dapei_container)
								.setBackgroundResource(
										R.drawable.dapeibaby_corners_buttom1);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}

				}

				try {
					ScaleImageView imageView = (ScaleImageView) view
							.findViewById(R.id.list_item_dapei_poster);

					// Only the first large image sizes and fills the card; an outfit without
					// images throws here and the card keeps what it showed.
					ArrayList<Image> igs = items.get(position)
							.getImg_urls_large();
					imageView.setImageWidth(Integer.parseInt(igs.get(0)
							.getWidth()));
					imageView.setImageHeight(Integer.parseInt(igs.get(0)
							.getHeight()));
					imageLoader.displayImage(igs.get(0).getImg_url(), imageView,
							options, animateFirstListener);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								intent.setClass(
										BabyDetailFragmentActivity11.this,
										DeployDetailFragmentActivity.class);
								// Stored before launching so onActivityResult knows which card to
								// update.
								DapeiSelectedPosition = position;
								Bundle bundle = new Bundle();
								bundle.putSerializable("Dapei",
										(Dapei) findDapeiAdapter
												.getItem(position));
								intent.putExtras(bundle);

								startActivityForResult(intent, 1001);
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
		 * Example: adding 5 outfits to an empty list gives count min(5,3) = 3 and shows the
		 * find-more row; adding 2 gives count 2 and leaves the row unchanged.
		 */
		public void addItems(ArrayList<Dapei> item) {
			this.items.addAll(item);
			count = Math.min(items.size(), 3);
			if (items.size() > 3) {
				sku_findbaby.setVisibility(View.VISIBLE);
				sku_findbaby.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								BabyDetailFragmentActivity11.this,
								FindMoreDapeiActivity.class);
						intent.putExtra("sku_id", itemId);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Loads the item for the fetch branch of onCreate; on success it runs the same setup steps as
	 * the other branch.
	 */
	private class ContentTask extends AsyncTask<String, Integer, Item> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Item doInBackground(String... params) {
			return HttpJSONParse.getOneItem(params[0]);
		}

		@Override
		protected void onPostExecute(Item result) {
			// A null result shows a toast and leaves the page unfilled.
			if (result == null) {
				showShortToast("加载失败");
				return;
			}
			// item must be set before findView, which reads it throughout.
			item = result;
			for (int i = 0; i < item.getImg_urls_large().size(); i++) {
				if (item.getImg_urls_large().get(i) != null)
					imageUrl.add(item.getImg_urls_large().get(i)
							.getImg_url());
			}
			mPager.setAdapter(new BabyDetailAdapter());
			mIndicator.setViewPager(mPager);
			findView();
			setAdapter();
			init();
			setListener();
		}
	}

	private class FindDapeiTask extends
			AsyncTask<String, Integer, ArrayList<Dapei>> {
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

				// A null or empty result hides the whole suggestion section.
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
	 * Shows avatars of users who liked the item. count is capped at 7: cells 0 to 5 show avatars
	 * that open the user's page, and cell 6 shows a more icon that opens DetailallLikesActivity.
	 * Example: 10 likers give count 7, six avatars and the icon; 4 likers give four avatars and no
	 * icon.
	 */
	class GridAdapter extends BaseAdapter {
		private ArrayList<User> gridItems;
		private int count;

		public GridAdapter(ArrayList<User> items) {
			this.gridItems = items;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a User.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setCount(int count) {
			this.count = count;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.dapei_gridadapter, null);
				}
				RoundImageView imagePoster = (RoundImageView) convertView
						.findViewById(R.id.dapei_detail_grid);

				if (position < 6) {

					imageLoader.displayImage(gridItems.get(position)
							.getAvatar_img_small(), imagePoster, options,
							animateFirstListener);
					imagePoster.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(BabyDetailFragmentActivity11.this,
									OthersHomepageActivity.class);
							intent.putExtra("UserId", gridItems.get(position)
									.getUser_id());
							intent.putExtra("UserName", gridItems.get(position)
									.getName());
							startActivity(intent);
						}
					});
				} else {
					imagePoster.setImageResource(R.drawable.more_icon);
					imagePoster.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(BabyDetailFragmentActivity11.this,
									DetailallLikesActivity.class);
							intent.putExtra("object", "baby");
							intent.putExtra("id", item.getItem_id());
							startActivity(intent);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Called after an unlike. If the first liker is the current user, that entry is dropped
		 * locally; otherwise the list is cleared and GridPhoTask refetches page 1 of likers. An
		 * empty list is left as it is.
		 */
		public void removeFrist() {
			if (gridItems == null || gridItems.size() < 1) {
			} else {
				if (gridItems
						.get(0)
						.getUser_id()
						.equals(myApplication.myDaldaVo.getId())) {
					gridItems.remove(0);
					setCount(gridItems.size());
					// Same cap as addItem: 8 or more left still means 7 cells.
					if (gridItems.size() >= 8) {
						setCount(7);
					}
					notifyDataSetChanged();
				} else {
					String phoUrl = "http://www.fashionapp.example:8080/"
							+ "skus/" + item.getItem_id()
							+ "/liked_users.json?"
							+ "&page=1";
					try {
						// gridAdapter is this same instance, reached through the activity field.
						gridAdapter.cleanItem();
						AsyncTaskExecutor
								.executeConcurrently(
										new GridPhoTask(String.valueOf(System
												.currentTimeMillis())),
										new String[] { phoUrl });

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		/**
		 * Example: 3 existing plus 6 added give 9 entries and count 7.
		 */
		public void addItems(ArrayList<User> item) {
			this.gridItems.addAll(item);
			setCount(gridItems.size());
			if (gridItems.size() > 7) {
				setCount(7);
			}
		}

		/**
		 * Puts the current user first after a successful like, which is the entry removeFrist
		 * checks.
		 */
		public void addItem(User item) {
			this.gridItems.add(0, item);
			setCount(gridItems.size());
			if (gridItems.size() >= 8) {
				setCount(7);
			}
		}

		public void cleanItem() {
			if (!gridItems.isEmpty()) {
				gridItems.clear(); // 先将已有的数据清空
			}
		}
	}

	/**
	 * Lists shop branches plus one footer row, so getCount is items.size()+1 and the last position
	 * is the footer. The adapter's own list grows from storing_Items through add3Items, and
	 * addCount drops to 0 once the whole set is copied, which hides the footer.
	 */
	class BrandDetailsListViewAdapter extends BaseAdapter {
		private ArrayList<Storing> items;
		private int addCount = 1;

		public BrandDetailsListViewAdapter(ArrayList<Storing> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Not used for the footer position, which equals items.size(); only branch rows call
			// it.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Every row is inflated anew; convertView is not reused.
			View view=null;
			if (position == items.size()) {
				view=View.inflate(BabyDetailFragmentActivity11.this, R.layout.brand_detail_moreshop, null);
				moreShopText = (TextView) view
						.findViewById(R.id.list_item_search_shop_more);
				moreShopText.setText("更多店铺");
				moreShopText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								BabyDetailFragmentActivity11.this,
								MoreShopActivity.class);
						intent.putExtra("brandId", item.getBrand_id());
						startActivity(intent);
					}
				});
				// Footer hidden once every shop is shown; its text and toast listener are set on
				// the hidden view.
				if (addCount == 0) {
					view.setVisibility(View.GONE);
					moreShopText.setText("没有更多分店~");
					moreShopText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showShortToast("没有更多分店~");
						}
					});
				}
			} else {
				view = getLayoutInflater().inflate(
						R.layout.branddetails_new_item, null);
				ImageView line = (ImageView) view
						.findViewById(R.id.listview_comment_line);
				line.setVisibility(View.GONE);

				RoundImageView logo = (RoundImageView) view
						.findViewById(R.id.list_item_search_shop_logo);
				TextView tv1 = (TextView) view
						.findViewById(R.id.list_item_search_shop_tv0);
				TextView tv2 = (TextView) view
						.findViewById(R.id.list_item_search_shop_tv2);
				imageLoader.displayImage(items.get(position).getImg_sqr_small(),
						logo, options, animateFirstListener);
				tv1.setText(items.get(position).getName());
				tv2.setText(items.get(position).getAddress());

				String distance = items.get(position).getDistance();
				TextView tv3 = (TextView) view
						.findViewById(R.id.list_item_search_shop_tv3);
				// A distance of "-1" or empty hides the text but keeps its space, since INVISIBLE
				// still takes part in layout.
				if (distance.equals("-1") || distance.equals("")) {
					tv3.setVisibility(View.INVISIBLE);
				} else {
					tv3.setText(distance);
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							Storing sd = (Storing) shopListAdapter
									.getItem(position);

							bundle.putSerializable("Store", sd);
							intent.putExtra("Come", 1);
							intent.setClass(BabyDetailFragmentActivity11.this,
									ShopDetailActivity.class);
							intent.putExtras(bundle);
							intent.putExtra("Position", position);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			return view;
		}
		/**
		 * Appends to the activity-wide storing_Items, not to this adapter's list; add3Items must
		 * run to show entries.
		 */
		public void addItems(ArrayList<Storing> item) {
			storing_Items.addAll(item);
		}

		/**
		 * Copies two more shops while at least three remain beyond the shown ones; otherwise
		 * replaces the shown list with all shops and sets addCount to 0. Example with 5 shops: the
		 * first call shows 0 and 1 (0 < 3), a second adds 2 and 3 (2 < 3), a third (4 < 3 fails)
		 * shows all 5. With 2 shops the first call shows both and hides the footer.
		 */
		public void add3Items() {
			if (items.size() < storing_Items.size() - 2) {
				for (int i = 0; i < 2; i++) {
					// items.size() grows inside the loop, so the two reads take consecutive
					// entries.
					this.items.add(storing_Items.get(items.size()));
				}
			} else {
				addCount = 0;
				if (this.items != null) {
					this.items.clear();
				}
				this.items.addAll(storing_Items);
			}

		}

		/**
		 * CommentTask2 fills shops only while this is true, so later refreshes keep the first shop
		 * list.
		 */
		public boolean hasNoData() {
			return items.isEmpty();
		}
	}

	/**
	 * Fetches the detail response as text and, on the UI thread, refreshes the counts, the likers
	 * grid, the comment list and, the first time, the shop list. Each section has its own try
	 * block so a bad section does not stop the others, and a null result changes nothing.
	 */
	private class CommentTask2 extends AsyncTask<String, Integer, String> {
		private String name;

		public CommentTask2(String name) {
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
			if (result != null) {

				Comment comment;
				User user;
				JSONArray commentArray;
				JSONArray userArray;
				ArrayList<Storing> mStoring = new ArrayList<Storing>();
				ArrayList<Comment> mComment = new ArrayList<Comment>();
				ArrayList<User> mUser = new ArrayList<User>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The item value is read as a string and parsed again as an object.
					String detail = jsonObject.getString("item");
					JSONObject myJSON = new JSONObject(detail);

					// get likes and comments count
					try {
						if (myJSON.has("likes_count")) {
							like_count = Integer.parseInt(myJSON
									.getString("likes_count"));
						}
						if (myJSON.has("comments_count")) {
							comment_count = Integer.parseInt(myJSON
									.getString("comments_count"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Labels are rewritten even when the counts were absent, keeping the last
					// known values.
					comment_LikesCount.setText(like_count + " 喜欢");
					newCommentCount.setText(comment_count + " 评论");

					// get likes population
					try {

						if (myJSON.has("likes")) {
							userArray = myJSON.getJSONArray("likes");

							for (int i = 0; i < userArray.length(); i++) {
								JSONObject jo = new JSONObject(
										userArray.getString(i));
								user = new User();
								user.setUser_id(jo
										.getString("user_id"));
								user.setAvatar_img_small(jo
										.getString("avatar_img_small"));
								mUser.add(user);
							}
							// The grid is cleared only when the response has a likes array.
							gridAdapter.cleanItem();
							gridAdapter.addItems(mUser);
							gridAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Gets comments
					try {

						if (myJSON.has("comments")) {
							commentArray = myJSON
									.getJSONArray("comments");
							JSONObject comment2;

							for (int i = 0; i < commentArray.length(); i++) {
								comment = new Comment();
								comment2 = new JSONObject(
										commentArray.getString(i));
								comment.setUser_name(comment2
										.getString("user_name"));
								comment.setUser_img_small(comment2
										.getString("user_img_small"));
								comment.setUser_id(comment2
										.getString("user_id"));
								comment.setId(comment2
										.getString("id"));
								comment.setCreated_at(comment2
										.getString("created_at"));
								comment.setComment(comment2
										.getString("comment"));

								mComment.add(comment);
							}
							// Replaced in full; the adapter shows at most three comments plus a
							// more row.
							comment_adapter.cleanAdapter();
							comment_adapter.addItems(mComment);
							comment_adapter.notifyDataSetChanged();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if (myJSON.has("shops")) {// get Shop information
							// Once shops are shown, later refreshes leave them alone; this return
							// ends the method, and shops is the last section, so nothing else is
							// skipped.
							if (!shopListAdapter.hasNoData())
								return;

							try {
								Type listType = new TypeToken<ArrayList<Storing>>() {}.getType();
								Gson gson = new Gson();
								mStoring = gson.fromJson(
										myJSON.getJSONArray("shops").toString(),listType);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (mStoring.size() == 0) {
								shopview.setVisibility(View.GONE);
							} else {
								shopview.setVisibility(View.VISIBLE);
								shopListAdapter.addItems(mStoring);
								shopListAdapter.add3Items();
								shopListAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts a new comment. params hold the URL, the JSON body and the comment text, which is kept
	 * in CommentStr; on result 0 the count rises by one in the label and the item, then
	 * upDataDownView reloads the list from the server.
	 */
	private class CommentTask extends AsyncTask<String, Integer, String> {
		private String CommentStr;
		private String name;

		public CommentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = HttpJSONParse.connectionForPostResult(params[0],
					params[1]);
			CommentStr = params[2];
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int resultInt = jsonObject.getInt("result");
					if (resultInt == 0) {
						showShortToast("评论成功");
						comment_count += 1;
						// The item carries the new count back to the caller on exit.
						item.setComments_count("" + comment_count);

						newCommentCount.setText(comment_count + " 评论");
						upDataDownView();

					} else {
						showShortToast("评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows at most three comments; with more than three, count is 4 and the fourth row is a link
	 * to CommonCommentActivity with request code 101. Example: 5 comments give rows 0 to 2 as
	 * comments and row 3 as the link; 2 comments give two rows and no link.
	 */
	class CommentListViewAdapter extends BaseAdapter {
		private ArrayList<Comment> items;
		private int count = 0;

		public CommentListViewAdapter(ArrayList<Comment> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			// Only position 3 can pass this, since count never exceeds 4.
			if (count > 3 && position > 2) {
				view = View.inflate(BabyDetailFragmentActivity11.this,
						R.layout.brand_detail_moreshop, null);
				try {
					TextView moreShopText = (TextView) view
							.findViewById(R.id.list_item_search_shop_more);
					moreShopText.setText("更多评论");
					moreShopText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									BabyDetailFragmentActivity11.this,
									CommonCommentActivity.class);
							intent.putExtra("babyId", item.getItem_id());
							intent.putExtra("type", "baby");
							startActivityForResult(intent, 101);
						}
					});
				} catch (Exception e) {
				}
			} else {
				view = getLayoutInflater().inflate(
						R.layout.listview_item_comment2, null);

				ImageView line = (ImageView) view
						.findViewById(R.id.listview_comment_line);
				line.setVisibility(View.GONE);

				RelativeLayout view_comment = (RelativeLayout) view
						.findViewById(R.id.list_comment_view);
				view_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The user's own comment opens DeleteCommentActivity with its delete
							// URL; another user's comment becomes the reply target and opens the
							// comment bar; without login the login screen opens.
							if (myApplication.myDaldaVo
									.isAccessTokenExist()) {
								if (items.get(position).getUser_id()
										.equals(myApplication.myDaldaVo.getId())) {
									try {

										Intent intent = new Intent(
												BabyDetailFragmentActivity11.this,
												DeleteCommentActivity.class);
										intent.putExtra(
												"delete_url",
												"http://www.fashionapp.example:8080/"
														+ "comments/"
														+ items.get(position)
																.getId()
														+ ".json"
														+ "?"
														+ "token="
														+ myApplication.myDaldaVo
																.getAccessToken());
										startActivityForResult(intent, 101);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// comment_Id and comment_str are read by the send handler
									// wired in setListener.
									comment_Id = items.get(position)
											.getUser_id();
									comment_str = "回复\""
											+ items.get(position).getUser_name()
											+ "\":";
									editText.setHint(comment_str);
									// performClick runs the comment button's listener, which shows
									// the bar and the keyboard.
									comment.performClick();
								}
							} else {
								showShortToast("尚未登录");
								startActivity(new Intent(
										BabyDetailFragmentActivity11.this,
										LoginActivity.class));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				ImageView head = (ImageView) view
						.findViewById(R.id.list_item_comment_head);
				imageLoader.displayImage(items.get(position)
						.getUser_img_small(), head, options,
						animateFirstListener);
				head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(BabyDetailFragmentActivity11.this,
								OthersHomepageActivity.class);
						intent.putExtra("UserId", items.get(position)
								.getUser_id());
						intent.putExtra("UserName", items.get(position)
								.getUser_name());
						startActivity(intent);
					}
				});

				TextView name = (TextView) view
						.findViewById(R.id.list_item_comment_name);
				name.setText(items.get(position).getUser_name() + " ：");
				TextView time = (TextView) view
						.findViewById(R.id.list_item_comment_time);

				try {
					// compareCurrentTime formats the raw timestamp; a raw value ending with the
					// literal checked next is shown unchanged, and a parse failure also falls back
					// to the raw value.
					time.setText(DateUtils.compareCurrentTime(items
							.get(position).getCreated_at()));
					if (items.get(position).getCreated_at().endsWith("刚刚"))
						time.setText(items.get(position).getCreated_at());
				} catch (Exception e1) {
					e1.printStackTrace();
					try {
						time.setText(items.get(position).getCreated_at());
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}

				TextView content = (TextView) view
						.findViewById(R.id.list_item_comment_content);
				content.setText(items.get(position).getComment());
			}
			return view;
		}

		/**
		 * Count comes from the new batch only, not the combined list; CommentTask2 clears the list
		 * first so the two agree. Example: a batch of 7 gives count 4.
		 */
		public void addItems(ArrayList<Comment> item) {
			if (item.size() <= 3)
				this.count = item.size();
			else
				this.count = 4;
			this.items.addAll(item);
		}

		public void addItem(Comment item) {

			this.items.add(item);
		}

		/**
		 * After the insert, a list of up to 2 shows every entry; 3 or more give count 4, the
		 * three-comments-plus-link layout.
		 */
		public void addItem(int position, Comment item) {
			this.items.add(position, item);
			if (this.items.size() <= 2)
				this.count = items.size();
			else
				this.count = 4;
		}

		public void cleanAdapter() {
			if (!this.items.isEmpty()) {
				this.items.clear();
			}
		}
	}

	/**
	 * Posts a like; on result 0 it stores the new like id, swaps to the liked layout with a
	 * heartbeat animation, adds one to the count and puts the current user first in the likers
	 * grid.
	 */
	private class LikeTask extends AsyncTask<String, Integer, String> {
		private String name;

		public LikeTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForPostResult(params[0],
					params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Both buttons are enabled again before the result is checked, so a null or failed
			// response still frees them.
			likedCoreBt.setEnabled(true);
			defaultLike.setEnabled(true);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int resultInt = jsonObject.getInt("result");
					if (resultInt == 0) {
						// The stored id later builds the DELETE URL used for unliking.
						String id = new JSONObject(result)
								.getJSONObject("like").getString(
										"id");

						item.setLike_id(id);
						showShortToast("已加入收藏");
						detailLikedRl.setVisibility(View.VISIBLE);
						defaultLike.setVisibility(View.GONE);
						likedCoreBt.setBackgroundResource(R.drawable.detail_liked_core);
						Animation heartbeat_like_anim = AnimationUtils.loadAnimation(
								BabyDetailFragmentActivity11.this, R.anim.heartbeat_like2);
						heartbeat_like_anim
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}
									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										likedCoreBt
												.setBackgroundResource(R.drawable.detail_liked_core);
									}
								});
						likedCoreBt.startAnimation(heartbeat_like_anim);
						like_count += 1;
						item.setLikes_count(like_count +"");
						comment_LikesCount.setText(like_count + " 喜欢");

						User user = new User();
						user.setUser_id(myApplication.myDaldaVo.getId());
						user.setAvatar_img_small(myApplication.myDaldaVo
								.getHeadUrl());
						gridAdapter.addItem(user);
						gridAdapter.notifyDataSetChanged();
					} else if (resultInt == 1) {
						new JSONObject(result)
								.getString("error");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends a DELETE for the current like id.
	 */
	private class UnLikeTask extends AsyncTask<String, Integer, String> {
		private String name;

		public UnLikeTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpJSONParse.connectionForDeleteResult(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			likedCoreBt.setEnabled(true);
			defaultLike.setEnabled(true);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int resultInt = jsonObject.getInt("result");
					if (resultInt == 0) {
						// Setting the like id back to "0" makes the next tap on either button post
						// a new like.
						item.setLike_id("0");
						showShortToast("收藏已取消");
						detailLikedRl.setVisibility(View.GONE);
						defaultLike.setVisibility(View.VISIBLE);

						like_count -= 1;
						item.setLikes_count(like_count +"");
						comment_LikesCount.setText(like_count + " 喜欢");
						// removeFrist either drops the user locally or refetches the likers list.
						gridAdapter.removeFrist();
					} else if (resultInt == 1) {
						new JSONObject(result)
								.getString("error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Refetches likers after removeFrist cleared the grid.
	 */
	private class GridPhoTask extends
			AsyncTask<String, Integer, ArrayList<User>> {
		private String name;

		public GridPhoTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<User> doInBackground(String... params) {
			return HttpJSONParse.getUser(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			if (result != null)
				gridAdapter.addItems(result);
			// Notifies even on a null result so the cleared grid is redrawn empty.
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds {"like":{"target_type":"Sku","target_id":itemId}} as the like POST body.
	 */
	private String generateJsonRequest(String itemId) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("like");
			js.object();
			js.key("target_type").value(
					"Sku");
			js.key("target_id").value(itemId);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	/**
	 * Builds {"comment":{"target_type":"Sku","target_id":...,"comment":...}} for a plain comment.
	 */
	private String generateCommentJsonRequest(String item_Id, String comment) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value(
					"Sku");
			js.key("target_id").value(item_Id);
			js.key("comment").value(comment);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	/**
	 * Same body with "tuid" added, set to the id of the user being replied to.
	 */
	private String generateCommentJsonRequest(String item_Id, String comment,
			String id) {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("comment");
			js.object();
			js.key("target_type").value(
					"Sku");
			js.key("target_id").value(item_Id);
			js.key("comment").value(comment);
			js.key("tuid").value(id);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	@Override
	public void onBackPressed() {
		try {
			// An open comment bar is closed and the reply target cleared without leaving the page.
			// Otherwise the caller gets result code 2 with the same extras as cancelButtonClick;
			// super.onBackPressed still runs after finish, and an exception such as no loaded item
			// also falls through to it.
			if (commentBar != null && commentBar.getVisibility() == View.VISIBLE) {
				editText.setHint(R.string.bottom_comment_edit_ht);
				editText.setText("");
				commentBar.setVisibility(View.GONE);
				comment_Id = null;
				return;
			} else {
				intent.putExtra("LikePosition", position);
				intent.putExtra("LikeId", item.getLike_id());
				intent.putExtra("LikesCount", item.getLikes_count());
				intent.putExtra("CommentCount", item.getComments_count());
				intent.putExtra("Items", item);
				setResult(2, intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	/**
	 * Creates the four adapters and attaches them; it must follow findView, which finds
	 * comment_ListView and shopListView, and come before init, whose task callbacks use these
	 * adapters.
	 */
	private void setAdapter() {
		try {
			ArrayList<Dapei> items = new ArrayList<Dapei>();
			findDapeiAdapter = new FindDapeiAdapter(items);
			sku_baby_grid.setAdapter(findDapeiAdapter);
			// A transparent selector shows no highlight when a card is tapped.
			sku_baby_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));// 取消点击时的黄色背景
		} catch (Exception e) {
			e.printStackTrace();
		}

		comment_adapter = new CommentListViewAdapter(comment_items);
		comment_ListView.setAdapter(comment_adapter);

		gridAdapter = new GridAdapter(gridItems);
		like_phoGridView.setAdapter(gridAdapter);
		ArrayList<Storing> items = new ArrayList<Storing>();
		shopListAdapter = new BrandDetailsListViewAdapter(items);
		shopListView.setAdapter(shopListAdapter);
	}

	/**
	 * Wires the share, comment, send, close, like and brand views; it needs findView to have found
	 * them and item to be loaded.
	 */
	private void setListener() {
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyDetailFragmentActivity11.this,
						ShareViewActivity.class);
				intent.putExtra("SHAREURL", "http://www.fashionapp.example/weixin/sku?id="
						+ item.getItem_id());
				intent.putExtra("SHARETITLE", item.getTitle());
				intent.putExtra("SHAREDESC", item.getDesc());
				// The share image is the first large image, so an item with no images throws here.
				intent.putExtra("SHAREIMAGEURL", item.getImg_urls_large().get(0)
						.getImg_url());
				intent.putExtra("EXTRA_THING", "sku");
				startActivity(intent);
			}
		});

		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {

					commentBar.setVisibility(View.VISIBLE);
					// Focus is enabled and requested before asking for the keyboard, which only
					// opens for a focused view.
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();

					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editText, 0);
				} else {
					showShortToast("尚未登录");
					startActivity(new Intent(BabyDetailFragmentActivity11.this,
							LoginActivity.class));
				}
			}
		});

		commentDone.setOnClickListener(new View.OnClickListener() {
			// This local token shadows the activity field and is read fresh on each send.
			private String token;

			@Override
			public void onClick(View v) {
				String commentContent = editText.getText().toString().trim();
				// Text is trimmed first, so whitespace-only input is rejected.
				if (commentContent.equals("")) {
					showShortToast("评论不能为空");
				} else {
					editText.setHint(R.string.bottom_comment_edit_ht);
					editText.setText("");
					commentBar.setVisibility(View.GONE);

					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							commentDone.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					if (myApplication.myDaldaVo.isAccessTokenExist()) {
						token = myApplication.myDaldaVo.getAccessToken();
						String url;
						String jr;
						url = "http://www.fashionapp.example:8080/"
								+ "comments.json" + "?" + "token"
								+ "=" + token;
						// No reply target yet (e.g. logged in after the page opened): plain comment
						if (comment_Id == null || comment_Id.equals(myApplication.myDaldaVo.getId())) {
							jr = generateCommentJsonRequest(item.getItem_id(),
									commentContent);
						} else {
							commentContent = comment_str + commentContent;
							jr = generateCommentJsonRequest(item.getItem_id(),
									commentContent, comment_Id);
						}
						// Cleared before the request, so the next comment is plain unless a row is
						// tapped again.
						comment_Id = null;
						try {
							AsyncTaskExecutor
									.executeConcurrently(
											new CommentTask(String
													.valueOf(System
															.currentTimeMillis())),
											new String[] { url, jr,
													commentContent });
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						showShortToast("尚未登录");
						startActivity(new Intent(
								BabyDetailFragmentActivity11.this,
								LoginActivity.class));
					}
				}
			}

		});

		disappear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setHint(R.string.bottom_comment_edit_ht);
				editText.setText("");
				commentBar.setVisibility(View.GONE);
				comment_Id = null;
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(
						disappear.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		likedCoreBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped button stays disabled until LikeTask or UnLikeTask enables both
				// again, so a double tap sends one request.
				likedCoreBt.setEnabled(false);
				defaultLike.setEnabled(true);
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					String token;
					String url;
					String jr;
					token = myApplication.myDaldaVo.getAccessToken();
					// The choice depends on the item's like id, not on which button was tapped:
					// "0" posts a like, any other id deletes that like.
					if (item.getLike_id().equals("0")) {
						url = "http://www.fashionapp.example:8080/" + "social/likes.json"
								+ "?" + "token" + "=" + token;
						jr = generateJsonRequest(item.getItem_id());
						try {
							AsyncTaskExecutor
									.executeConcurrently(
											new LikeTask(String
													.valueOf(System
															.currentTimeMillis())),
											new String[] { url, jr });
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						url = "http://www.fashionapp.example:8080/"
								+ "social/likes"
								+ "/"
								+ item.getLike_id()
								+ ".json"
								+ "?" + "token" + "=" + token;
						try {
							AsyncTaskExecutor
									.executeConcurrently(
											new UnLikeTask(String
													.valueOf(System
															.currentTimeMillis())),
											new String[] { url });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					likedCoreBt.setEnabled(true);
					defaultLike.setEnabled(true);

					showShortToast("尚未登录");
					startActivity(new Intent(BabyDetailFragmentActivity11.this,
							LoginActivity.class));
				}
			}
		});

		// Mirrors the likedCoreBt handler with the roles of the two buttons swapped.
		defaultLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				likedCoreBt.setEnabled(true);
                defaultLike.setEnabled(false);
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					String token;
					String url;
					String jr;
					token = myApplication.myDaldaVo.getAccessToken();
					if (item.getLike_id().equals("0")) {
						url = "http://www.fashionapp.example:8080/" + "social/likes.json"
								+ "?" + "token" + "=" + token;
						jr = generateJsonRequest(item.getItem_id());
						try {
							AsyncTaskExecutor
									.executeConcurrently(
											new LikeTask(String
													.valueOf(System
															.currentTimeMillis())),
											new String[] { url, jr });
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						url = "http://www.fashionapp.example:8080/"
								+ "social/likes"
								+ "/"
								+ item.getLike_id()
								+ ".json"
								+ "?" + "token" + "=" + token;
						try {
							AsyncTaskExecutor
									.executeConcurrently(
											new UnLikeTask(String
													.valueOf(System
															.currentTimeMillis())),
											new String[] { url });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					likedCoreBt.setEnabled(true);
					defaultLike.setEnabled(true);
					
					showShortToast("尚未登录");
					startActivity(new Intent(BabyDetailFragmentActivity11.this,
							LoginActivity.class));
				}
			}
		});

		tvbrandname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyDetailFragmentActivity11.this,
						BrandDetailsFragmentActivity.class);
				item.getBrand_id();
				intent.putExtra("BrandId", item.getBrand_id());
				startActivity(intent);
			}
		});
	}

	public ScrollView getScrollView() {

		return scrollView;
	}

	/**
	 * Reads item, so it is valid only after the item is loaded.
	 */
	public String getBrandId() {
		return item.getBrand_id();
	}

	/**
	 * 宝贝详情页富媒体浏览器
	 */
	private class BabyDetailAdapter extends RecyclingPagerAdapter {
		@Override
		public int getCount() {
			return imageUrl.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView imageView;
			// A recycled ImageView is reused when given; a new one fills the pager.
			if (convertView == null) {
				imageView = new ImageView(BabyDetailFragmentActivity11.this);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			} else {
				imageView = (ImageView) convertView;
			}

			// Passes currentPosition and the whole URL list; request code 0 brings the viewer's
			// last page back through onActivityResult.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BabyDetailFragmentActivity11.this,
							FullScreenDetailActivity.class);
					intent.putExtra("position", currentPosition);
					intent.putStringArrayListExtra("TestUrl", imageUrl);
					
					startActivityForResult(intent, 0);
				}
			});
			// The page's own position picks the URL, so each page shows its own image.
			imageLoader.displayImage(imageUrl.get(position), imageView,options,animateFirstListener);
			return imageView;
		}
	}

	@OnClick(R.id.header_right_shoppingcart)
    public void rightshoppingcartButtonClick(View v) {
        startActivity(new Intent(this,OrderCartActivity.class));
    }
	
	/**
	 * Opens buyUrl in VisitWebsiteActivity; a blank URL does nothing and a null one ends in the
	 * catch.
	 */
	private final View.OnClickListener gowebsiteLayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (buyUrl.trim().length() != 0) {
                    startActivity(new Intent(BabyDetailFragmentActivity11.this,
                                    VisitWebsiteActivity.class).putExtra("KEY_URL", buyUrl));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
	/**
	 * Needs login and loaded order data; while ogp is null it retries the load and returns, so the
	 * user has to tap again.
	 */
	private final View.OnClickListener goOrderHelpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	try {
            	if(myApplication.myDaldaVo.isAccessTokenExist()) {
            		if(ogp==null){
                        loadOrderProperties();
                        return;
                    }
            		// The SKU id comes from the order data, not from itemId.
            		startActivity(new Intent(BabyDetailFragmentActivity11.this,
            				                 OrderHelpActivity.class)
            				                 .putExtra("SKU_ID", 
            				                 ogp.item.sku.id));
            	} else {
                    showShortToast("尚未登录");
                    startActivity(new Intent(BabyDetailFragmentActivity11.this,
                            LoginActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

	 /**
	  * Same checks as the help listener, but opens OrderSkuDescActivity.
	  */
	 private final View.OnClickListener goOrderSkuDescOnClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            try {
	                if(myApplication.myDaldaVo.isAccessTokenExist()) {
	                	if(ogp==null){
	                        loadOrderProperties();
	                        return;
	                    }
	                	startActivity(new Intent(BabyDetailFragmentActivity11.this,
	                			                 OrderSkuDescActivity.class)
	                			                 .putExtra("SKU_ID", 
	                			                 ogp.item.sku.id));
	             	} else {
                        showShortToast("尚未登录");
                        startActivity(new Intent(BabyDetailFragmentActivity11.this,
                                LoginActivity.class));
                    }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	 };
	    
	 /**
	  * Opens the cart-choice screen with the order data under ORDER_SAVECART_CODE, whose OK result
	  * plays cartAnim.
	  */
	 private final View.OnClickListener AddtoCartOnClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if(myApplication.myDaldaVo.isAccessTokenExist()) token = myApplication.myDaldaVo.getAccessToken();
	            if(myApplication.myDaldaVo.isAccessTokenExist()) {
	                if(ogp==null){
	                    loadOrderProperties();
	                    return;
	                }
	            	try {
	                    startActivityForResult(new Intent(BabyDetailFragmentActivity11.this,
	                                             OrderCartChooseActivity.class)
	                                             .putExtra("EXTRAORDERSAVECART", ogp), 
	                                             ORDER_SAVECART_CODE);

	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            } else {
                    showShortToast("尚未登录");
                    startActivity(new Intent(BabyDetailFragmentActivity11.this,
                            LoginActivity.class));
                }
	        }
	    };
	    
	    /**
	     * Same checks as the cart listener, but opens the quick-buy screen without waiting for a
	     * result.
	     */
	    private final View.OnClickListener BuyNowOnClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if(myApplication.myDaldaVo.isAccessTokenExist()) token = myApplication.myDaldaVo.getAccessToken();
	            if(myApplication.myDaldaVo.isAccessTokenExist()) {
	                if(ogp==null){
	                    loadOrderProperties();
	                    return;
	                }
	            	try {
	                    startActivity(new Intent(BabyDetailFragmentActivity11.this,
	                                             OrderCartChooseFastActivity.class)
	                                             .putExtra("EXTRAORDERBUYNOW", ogp));
	                } catch (Exception e) { e.printStackTrace(); }
	            } else {
                    showShortToast("尚未登录");
                    startActivity(new Intent(BabyDetailFragmentActivity11.this,
                            LoginActivity.class));
                }
	        }
	    };
	    
	/** Asks again for the order properties that buying waits on, and tells the user to wait. */
	private void loadOrderProperties() {
		// Reuses detail_order_Url from init; the wait toast shows even when itemId is empty and no
		// request starts.
		if (StringUtils.isNotEmpty(itemId)) {
			try {
				AsyncTaskExecutor.executeConcurrently(
						new OrderPropertiesTask(String.valueOf(System.currentTimeMillis())),
						new String[]{detail_order_Url});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showShortToast("正在加载，请稍候");
	}

	    /**
	     * Parses the order data with the application's Jackson ObjectMapper; each failure yields
	     * null.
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
	                result = BaseApplication.getObjectMapper().readValue(CNHttpHelper.getHttp(params[0]), OrderProperties.class);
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
	            // A null result keeps the previous ogp, so a failed retry never clears order data
	            // that was already loaded.
	            if (result != null) {
	                ogp = result;
	            }
	        }
	    }
}
