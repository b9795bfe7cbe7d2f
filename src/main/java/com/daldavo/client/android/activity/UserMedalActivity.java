/*
 * Shows the user's level, experience progress, coin balance, honour medals and daily check-in
 * state, and lets the user check in. onCreate fills the views from the shared
 * MainFragmentPage5.cafeUser if one is cached, shows a loading dialog, and starts GetMedalTask to
 * fetch a fresh CafeUser. That task passes the result to MainFragmentPage5.reNewUser and runs
 * initData again. Tapping the sign image runs SignTask, which posts a check-in request. If the
 * reply holds an ext_info object, it animates the awarded score and starts GetMedalTask again.
 * Other taps open web pages or the exchange screen, using URLs read from the shared user at click
 * time.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.CafeUser;
import com.daldavo.client.android.fragment.MainFragmentPage5;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.RoundImageView;
import com.daldavo.client.android.widget.ScaleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserMedalActivity extends BaseActivity {
	private Context mContext;
	private TextView medal_grade;
	private TextView medal_buttondesc;
	private TextView medal_username;
	private TextView medal_shan_text;
	private TextView medal_sign_text;
	private BaseApplication myApplication;
	private InnerGridView medal_grid;
	private View medaldesc;
	private RoundImageView medal_userhead;
	private View medal_shan_view1;
	private View medal_shan_view2;

	private ImageView medal_background_imageView;
	
	private ImageView medal_sign;
	/**
	 * Screen width from DeviceInfoUtil; it is the full length of the progress bar and the base for
	 * the medal image sizes.
	 */
	private int ScreenW;
	private TextView score_add;
	private LoadingProcessDialog loading;
	private View progressbar_now;
	/**
	 * Total experience parsed in initData, used there for the remaining-points text and the bar
	 * width.
	 */
	private int now_score;
	private View backView;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_medal);
		mContext = this;
		myApplication = (BaseApplication) getApplication();
		ScreenW = DeviceInfoUtil.getDensityWidth(mContext);
		initView();
		// initData runs only when a user was cached earlier; otherwise the views stay empty until
		// GetMedalTask returns.
		if (MainFragmentPage5.cafeUser != null) {
			initData(MainFragmentPage5.cafeUser);
		}
		// Dismissed in GetMedalTask.onPostExecute, whether or not the fetch succeeded.
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		initTask();
		initListener();
	}

	/**
	 * The handlers read MainFragmentPage5.cafeUser when clicked, not when set, so they use the
	 * last stored user; each try/catch logs a null user or field instead of letting it escape.
	 */
	private void initListener() {
		medal_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closed again in SignTask.onPostExecute.
				loading.show();
				try {
					// The timestamp only names the task, and doInBackground ignores the single
					// empty parameter.
					AsyncTaskExecutor.executeConcurrently(new SignTask(String
							.valueOf(System.currentTimeMillis())),
							new String[] { "" });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		medaldesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(mContext,
							CommonNoShareWebViewActivity.class);
					intent.putExtra("title", "加分说明");
					intent.putExtra("url", MainFragmentPage5.cafeUser.user.intro_url);
					startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		medal_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(mContext,
							CommonNoShareWebViewActivity.class);
					// position indexes the honour list the grid adapter was built from, so tapping
					// medal N opens medal N's name and page.
					intent.putExtra("title", MainFragmentPage5.cafeUser.user.honour
							.get(position).name);
					intent.putExtra("url", MainFragmentPage5.cafeUser.user.honour
							.get(position).url);
					startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		medal_shan_view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ExchangeMoneyActivity.class));
			}
		});
		medal_shan_view2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(mContext,
							CommonNoShareWebViewActivity.class);
					intent.putExtra("title", "闪币说明");
					intent.putExtra("url", MainFragmentPage5.cafeUser.user.money_url);
					startActivity(intent);
				} catch (Exception e) {
					try {
						LogUtils.e(e.getMessage(), e);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});

	}

	

	/**
	 * Called once from onCreate and again after a successful check-in, so the page picks up the
	 * new score and sign state.
	 */
	private void initTask() {
		try {
			AsyncTaskExecutor.executeConcurrently(new GetMedalTask(String
					.valueOf(System.currentTimeMillis())), new String[] { "" });
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void initView() {
		medal_background_imageView = (ImageView) findViewById(R.id.medal_background_imageView);
		medal_userhead = (RoundImageView) findViewById(R.id.medal_userhead);
		medal_username = (TextView) findViewById(R.id.medal_username);
		medal_grade = (TextView) findViewById(R.id.medal_grade);
		medal_buttondesc = (TextView) findViewById(R.id.medal_buttondesc);
		progressbar_now = findViewById(R.id.progressbar_now);
		medal_sign = (ImageView) findViewById(R.id.medal_sign);
		score_add = (TextView) findViewById(R.id.score_add);
		medal_grid = (InnerGridView) findViewById(R.id.medal_grid);
		medaldesc = findViewById(R.id.medaldesc);
		backView = findViewById(R.id.back);
		medal_shan_text = (TextView) findViewById(R.id.medal_shan_text);
		medal_shan_view1 = findViewById(R.id.medal_shan_view1);
		medal_shan_view2 = findViewById(R.id.medal_shan_view2);
		medal_sign_text = (TextView) findViewById(R.id.medal_sign_text);
	}

	/**
	 * The experience fields are strings parsed with Integer.parseInt, so a null or non-numeric
	 * value throws NumberFormatException; onPostExecute catches and logs that, while the call in
	 * onCreate has no catch.
	 */
	private void initData(CafeUser mUser) {
		int next = Integer.parseInt(mUser.user.experience.next_level_score);
		int now = Integer.parseInt(mUser.user.experience.current_level_score);
		now_score = Integer.parseInt(mUser.user.experience.score);
		imageLoader.displayImage(mUser.user.level_bg_img,
				medal_background_imageView, options,
				animateFirstListener);
		imageLoader.displayImage(mUser.user.avatar_img_small, medal_userhead,
				options, animateFirstListener);
		medal_username.setText(mUser.user.name);
		medal_grade
				.setText(Html
						.fromHtml("<font color='#ff5722'>"
								+ "LV"
								+ mUser.user.experience.level
								+ "</font><font color='#333333'>"
								+ mUser.user.experience.name
								+ "</font>"));
		medal_shan_text.setText(Html.fromHtml("<font color='#ffffff'>拥有闪币</font><font color='#ffa749'>"
				+ mUser.user.money + "</font>"));
		// Example: level "3", next_level_score 500 and score 420 give a target of LV4 with 80
		// points left.
		medal_buttondesc.setText("距LV"
				+ (Integer.parseInt(mUser.user.experience.level) + 1) + "还差"
				+ (next - now_score) + "经验值");
		// Bar width is the share of the current level already earned, scaled to the screen. With
		// ScreenW 1080, level start 300, next 500 and score 420, that is 1080*120/200 = 648 px, at
		// a height of 4 px. The multiply comes before the integer divide, so the fraction is not
		// truncated to zero. If next equals now, the divide throws ArithmeticException.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				(ScreenW * (now_score - now)) / (next - now), 4);
		progressbar_now.setLayoutParams(params1);
		medal_grid.setAdapter(new MedalAdapter(mUser.user.honour));
		// A transparent selector hides the grid's pressed highlight.
		medal_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// "0" shows the not-yet-signed image. "1" shows the streak count and marks the image not
		// clickable. Any other value leaves both as they were; a null value makes equals throw.
		if (mUser.user.checked.equals("0")) {
			medal_sign_text.setText("亲，您今日尚未签到哦");
			medal_sign.setImageResource(R.drawable.user_medal_sign);
		} else if (mUser.user.checked.equals("1")) {
			medal_sign_text.setText("已签到(已连续签到" + mUser.user.check_times
					+ "天)");
			medal_sign.setImageResource(R.drawable.user_medal_signse);
			medal_sign.setClickable(false);
		}
	}

	/**
	 * getCount calls size() on the list directly, so the list passed in must not be null.
	 */
	class MedalAdapter extends BaseAdapter {
		private List<CafeUser.User.Honour> honour;

		public MedalAdapter(List<CafeUser.User.Honour> honour) {
			this.honour = honour;
		}

		@Override
		public int getCount() {
			return honour.size();
		}

		@Override
		public Object getItem(int position) {
			return honour.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its image is replaced.
			if (convertView == null) {
				convertView = UserMedalActivity.this.getLayoutInflater()
						.inflate(R.layout.medal_item, null);
			}
			ScaleImageView imageView = (ScaleImageView) convertView
					.findViewById(R.id.medal_image);
			// ScreenW / 3 is integer division. With a width of 1080, this gives 360*168 = 60480 by
			// 360*190 = 68400, which keeps a 168:190 ratio.
			imageView.setImageWidth((ScreenW / 3) * 168);
			imageView.setImageHeight((ScreenW / 3) * 190);
			imageLoader.displayImage(honour.get(position).img,
					imageView, options, animateFirstListener);
			return convertView;
		}
	}

	private class GetMedalTask extends AsyncTask<String, Integer, CafeUser> {
		@SuppressWarnings("unused")
		private String name;

		public GetMedalTask(String name) {
			this.name = name;
		}

		@Override
		protected CafeUser doInBackground(String... params) {
			// Stays null on any network or parse failure; onPostExecute then only closes the
			// dialog and keeps the current views.
			CafeUser user = null;
			try {
				// The URL is built from the logged-in id, and the JSON reply is mapped to CafeUser
				// by the application's shared ObjectMapper.
				String json = CNHttpHelper.getHttp(AppUrl.getMedal_Url(myApplication.myDaldaVo
						.getId()));
				user = BaseApplication.getObjectMapper().readValue(json,
						CafeUser.class);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return user;
		}

		@Override
		protected void onPostExecute(CafeUser mUser) {
			try {
				if (loading != null) {
					loading.dismiss();
				}
				if (mUser != null) {
					// The fresh user is handed to MainFragmentPage5 first, and initData then reads
					// MainFragmentPage5.cafeUser. The views and the click handlers therefore draw
					// from the same shared field.
					MainFragmentPage5.reNewUser(mUser);
					initData(MainFragmentPage5.cafeUser);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private class SignTask extends AsyncTask<String, Integer, String> {
		@SuppressWarnings("unused")
		private String name;

		public SignTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the POST throws; onPostExecute then only closes the dialog.
			String back = null;
			try {
				// Posts the generateJsonRequest body to a sign URL built from the access token.
				back = HttpJSONParse
						.connectionForPostResult(AppUrl
								.getMedal_signUrl(myApplication.myDaldaVo
										.getAccessToken()),
								generateJsonRequest());
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return back;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			// Success is judged only by the reply holding an ext_info object. A missing key or bad
			// JSON throws JSONException, which is logged and leaves backObject null, so no
			// animation or refresh happens.
			if (result != null) {
				JSONObject backObject = null;
				try {
					backObject = new JSONObject(result)
							.getJSONObject("ext_info");
				} catch (JSONException e) {
					LogUtils.e(e.getMessage(), e);
				}
				if (backObject != null) {
					try {
						// The displayed bonus is check_in_score from the user cached before this
						// check-in, not a value from the reply.
						score_add.setText("+"
								+ MainFragmentPage5.cafeUser.user.experience.check_in_score);
						score_add.setVisibility(View.VISIBLE);
						Animation heartbeatLike = AnimationUtils
								.loadAnimation(mContext,
										R.anim.medalpop_tran_out);
						heartbeatLike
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
									public void onAnimationEnd(
											Animation animation) {
										// Hides the label once the pop animation ends so it does
										// not stay on screen.
										score_add.setVisibility(View.GONE);
									}
								});
						score_add.startAnimation(heartbeatLike);
						// Refetches the user so the level, bar and sign state reflect the
						// check-in.
						initTask();
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
		}
	}

	/**
	 * Produces {"user_activity":{"action":"check_in","object_type":"","object":""}}. If a
	 * JSONException is thrown, it is logged and whatever text the stringer holds is still
	 * returned.
	 */
	private String generateJsonRequest() {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("user_activity");
			js.object();
			js.key("action").value("check_in");
			js.key("object_type").value("");
			js.key("object").value("");
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}
}
