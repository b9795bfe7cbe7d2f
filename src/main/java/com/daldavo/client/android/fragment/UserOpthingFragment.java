/*
 * Builds the user options screen: onCreateView inflates the layout, wires the clickable rows to
 * onClick, and starts a background fetch of market entries that fills a strip of at most four
 * icons. Each onResume decides from the application-wide session whether a real user is signed in,
 * stores that in onLine, and for such a user refreshes the avatar and fetches the profile to show
 * sign-in status. onClick sends each row to its screen, going to login where a session is needed.
 * The update row chains UpdateApkTask, checkUpdate, a confirmation dialog, downLoadApk and a
 * signature check before the package installer is opened, while the logout row clears the token
 * and creates an anonymous user.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.AboutActivity;
import com.daldavo.client.android.activity.FeedbackActivity;
import com.daldavo.client.android.activity.UserMedalActivity;
import com.daldavo.client.android.activity.order.OrderCartActivity;
import com.daldavo.client.android.activity.order.OrderCenterFragmentActivity;
import com.daldavo.client.android.cache.JSONFileIO;
import com.daldavo.client.android.config.SjbConstants;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.entity.AppMarket;
import com.daldavo.client.android.entity.CafeUser;
import com.daldavo.client.android.fragmentactivity.ReqAndAnsFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.market.AppMarketActivity;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.updateapk.UpdateJson;
import com.daldavo.client.android.userself.DarenActivity;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.SjbHelpActivity;
import com.daldavo.client.android.userself.UpdateUserInfoActivity;
import com.daldavo.client.android.userself.UserApplyActivity;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.GoogleMarket;
import com.daldavo.client.android.utils.Market;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.daldavo.client.android.widget.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Acts as the click listener for all of its own rows, so onClick tells them apart by view id.
 */
public class UserOpthingFragment extends BaseFragment implements View.OnClickListener {
	private Context mContext;
	private View mView;
	/**
	 * Screen width from DeviceInfoUtil, divided by four to size each market icon cell.
	 */
	private int mScreenW;
	private BaseApplication myApplication;

	private RoundImageView option_head;
	private TextView option_sign;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Written by UpdateApkTask on a background thread and read later by downLoadApk for the
	 * download URL, so a download uses whatever the last check stored.
	 */
	private UpdateJson ujs = null;
	// 下载对话框
	private ProgressDialog pd = null;
	/**
	 * Container that receives the inflated market icon cells.
	 */
	private LinearLayout option_lay12;
	/**
	 * Row shown only when the market returns more than four apps.
	 */
	private View option_lay13;
	/**
	 * Logout row, visible only while onResume finds a real signed-in user.
	 */
	private View option_lay14;

	/**
	 * Set on every onResume; the info row uses it to pick between profile editing and login.
	 */
	private boolean onLine = false;
	/**
	 * Static, so every instance shares it; it supplies the URI opened by the rating row.
	 */
	private static Market market = new GoogleMarket();

	/**
	 * Filled by newIntence on the new instance, or replaced by the profile that GetUserTask
	 * returns.
	 */
	private CafeUser mCafeUser;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null container nothing is inflated, initView never runs and null is returned,
		// leaving the view fields null.
		View view = null;
		if (container != null) {
			mView = inflater.inflate(R.layout.my_option_lay, null);
			mContext = getActivity();
			// 等宽比例
			mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
			// 获取app对象
			myApplication = (BaseApplication) getActivity().getApplication();
			// Views must be found before the market task starts, because its onPostExecute writes
			// into option_lay12 and option_lay13.
			initView();
			try {
				// The timestamp only names the task, and doInBackground ignores the empty string
				// argument.
				AsyncTaskExecutor.executeConcurrently(new AppMarketTask(
						String.valueOf(System.currentTimeMillis())),
						new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			view = mView;
		}
		return view;
	}

	/**
	 * Returns a new fragment rather than changing this one, so the caller must use the returned
	 * instance.
	 */
	public UserOpthingFragment newIntence(CafeUser mCafeUser) {
		UserOpthingFragment f = new UserOpthingFragment();
		f.mCafeUser = mCafeUser;
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A user counts as signed in only when a token exists and the session is not anonymous;
		// rows 4 and 5 repeat the same test.
		if (myApplication.myDaldaVo.isAccessTokenExist()
				&& !myApplication.myDaldaVo.isAnon()) {
			onLine = true;
			imageLoader.displayImage(myApplication.myDaldaVo.getHeadUrl(),
					option_head, options, animateFirstListener);
			option_lay14.setVisibility(View.VISIBLE);
			try {
				// The profile request carries the user id in the path and the access token as a
				// query parameter.
				String url = "http://www.apphost.example:8080/users/"
						+ myApplication.myDaldaVo.getId() + ".json?token="
						+ myApplication.myDaldaVo.getAccessToken();
				AsyncTaskExecutor.executeConcurrently(new GetUserTask(String
						.valueOf(System.currentTimeMillis())),
						new String[] { url });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			// Signed-out state shows the placeholder avatar and hides logout; the sign-in text is
			// left as it was.
			onLine = false;
			option_head.setImageResource(R.drawable.phonelogin_edit_headbg);
			option_lay14.setVisibility(View.GONE);
		}
	}

	/**
	 * option_lay12 gets no listener because it only holds market icons, whose own image views get
	 * click handlers later.
	 */
	private void initView() {
		option_head = (RoundImageView) mView.findViewById(R.id.option_head);
		option_sign = (TextView) mView.findViewById(R.id.option_sign);
		mView.findViewById(R.id.option_lay1).setOnClickListener(this);
		mView.findViewById(R.id.option_lay2).setOnClickListener(this);
		mView.findViewById(R.id.option_lay3).setOnClickListener(this);
		mView.findViewById(R.id.option_lay4).setOnClickListener(this);
		mView.findViewById(R.id.option_lay5).setOnClickListener(this);
		mView.findViewById(R.id.option_lay6).setOnClickListener(this);
		mView.findViewById(R.id.option_lay7).setOnClickListener(this);
		mView.findViewById(R.id.option_lay8).setOnClickListener(this);
		mView.findViewById(R.id.option_lay9).setOnClickListener(this);
		mView.findViewById(R.id.option_lay10).setOnClickListener(this);
		mView.findViewById(R.id.option_lay11).setOnClickListener(this);
		mView.findViewById(R.id.option_info).setOnClickListener(this);
		option_lay12 = (LinearLayout) mView.findViewById(R.id.option_lay12);
		option_lay13 = mView.findViewById(R.id.option_lay13);
		option_lay14 = mView.findViewById(R.id.option_lay14);
		option_lay13.setOnClickListener(this);
		option_lay14.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_info:
			// onLine comes from the last onResume, so it can differ from the live session that
			// rows 4 and 5 check.
			if (onLine) {
				mainStartActivity(UpdateUserInfoActivity.class, false);
			} else {
				mainStartActivity(LoginActivity.class, false);
			}
			break;
		case R.id.option_lay1:
			// Passing true sends the user to login when no token exists; only token presence is
			// tested, so an anonymous session with a token goes straight through.
			mainStartActivity(ReqAndAnsFragmentActivity.class, true);
			break;
		case R.id.option_lay2:
			mainStartActivity(OrderCenterFragmentActivity.class, true);
			break;
		case R.id.option_lay3:
			mainStartActivity(OrderCartActivity.class, true);
			break;
		case R.id.option_lay4:
			if (myApplication.myDaldaVo.isAccessTokenExist()
					&& !myApplication.myDaldaVo.isAnon()) {
				mainStartActivity(UserMedalActivity.class, false);
			} else {
				mainStartActivity(LoginActivity.class, false);
			}
			break;
		case R.id.option_lay5:
			if (myApplication.myDaldaVo.isAccessTokenExist()
					&& !myApplication.myDaldaVo.isAnon()) {
				// A level of 0 or below opens the application screen and anything higher the
				// expert screen; a level of "2" leads to DarenActivity.
				if (Integer.parseInt(myApplication.myDaldaVo.getUserLevel()) <= 0) {// 为0是普通用户
					mainStartActivity(UserApplyActivity.class, false);
				} else {
					mainStartActivity(DarenActivity.class, false);
				}
			} else {
				mainStartActivity(LoginActivity.class, false);
			}
			break;
		case R.id.option_lay6:
			mainStartActivity(SjbHelpActivity.class, false);
			break;
		case R.id.option_lay7:
			mainStartActivity(FeedbackActivity.class, false);
			break;
		case R.id.option_lay8:
			// The toast appears first because the answer arrives asynchronously and checkUpdate
			// reports the outcome.
			showLongToast("正在检测新版本,请稍候...");
			String url = "http://www.apphost.example:8080/about/version.json";
			try {
				AsyncTaskExecutor.executeConcurrently(new UpdateApkTask(String
						.valueOf(System.currentTimeMillis())),
						new String[] { url });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			break;
		case R.id.option_lay9:
			try {
				// Both the success path and the catch end with the same finished toast, so a
				// failed clear looks like a successful one.
				showLongToast(R.string.imageclearcache_text1);
				// 清除内存缓存
				imageLoader.clearMemoryCache();
				// 清除磁盘缓存
				imageLoader.clearDiscCache();
				// 清楚json数据缓存
				JSONFileIO.cleanCache();
				showShortToast(R.string.imageclearcache_text2);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				showShortToast(R.string.imageclearcache_text2);
			}
			break;
		case R.id.option_lay10:
			try {
				// The market URI may have no app to handle it, which raises
				// ActivityNotFoundException and shows a message instead.
				startActivity(new Intent(Intent.ACTION_VIEW, market
						.getMarketURI(mContext)));
			} catch (ActivityNotFoundException e) {
				showShortToast("抱歉，系统没有发现应用市场！");
			}
			break;
		case R.id.option_lay11:
			mainStartActivity(AboutActivity.class, false);
			break;
		case R.id.option_lay13:
			startActivity(new Intent(getActivity(), AppMarketActivity.class));
			break;
		case R.id.option_lay14:
			// Without network, logout does nothing beyond the message, so the token stays.
			if (!SjbConstants.IS_ONLINE) {
				showShortToast("网络有异常，连接网络重新刷新！");
			} else {
				if (myApplication.myDaldaVo.isAccessTokenExist()) {
					// 注销后清理后台数据
					try {
						// The token is read as the argument now, before clearAccessToken below, so
						// the server call still carries the old token.
						AsyncTaskExecutor.executeConcurrently(
								new LoginoutTask(String.valueOf(System.currentTimeMillis())),
								new String[]{myApplication.myDaldaVo.getAccessToken()});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					myApplication.myDaldaVo.clearAccessToken();
					showShortToast("退出成功");
					try {
						// The session is read again after clearing; only when no token remains is
						// an anonymous user created.
						if (myApplication != null
								&& !myApplication.myDaldaVo
										.isAccessTokenExist()) {
							// 生成匿名用户
							TopOnclickListener.initAnonUser();
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					// onLine is not reset here; the next onResume recomputes it from the cleared
					// session.
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * A null argument means no version info and is reported as already up to date.
	 */
	public void checkUpdate(UpdateJson ujs) {
		if (ujs != null) {
			if (checkUpdateVersion(ujs)) {
				apkUpdateInfoDialog(ujs);
			} else {
				showShortToast("当前版本已是最新");
			}
		} else {
			showShortToast("当前版本已是最新");
		}
	}

	/**
	 * Compares integer version codes: local 12 against server 13 gives true, while equal or lower
	 * gives false; any exception, such as a non-numeric app version, also leaves false.
	 */
	public boolean checkUpdateVersion(UpdateJson ujs) {
		boolean flag = false;
		try {
			if (ujs != null) {
				int localVersion, serverVersion;
				localVersion = Integer.valueOf(myApplication.getAppVersion());
				serverVersion = ujs.code;
				if (localVersion < serverVersion) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * The confirm button calls downLoadApk, which reads the ujs field rather than this parameter;
	 * cancel only closes the dialog.
	 */
	protected void apkUpdateInfoDialog(final UpdateJson ujs) {
		CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
				mContext);
		builer.setTitle("版本升级" + ujs.version);
		builer.setMessage(ujs.feature);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		CustomThemeDialog dialog = builer.create();
		dialog.show();
	}

	// 去更新
	protected void downLoadApk() {
		// Without an available SD card the method returns silently, with no message.
		if (BitmapTools.checkSDCardAvailable()) {
			// 删除之前下载文件
			try {
				// The old file at the fixed path is deleted first so the new download does not mix
				// with it; a failed delete is only logged.
				BitmapTools.deleteFileAtPath(Environment
						.getExternalStorageDirectory()
						+ "/sjb/update/daldavo.apk");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// 准备工作完成，开始下载
			HttpUtils http = new HttpUtils();
			http.download(ujs.download_url, Environment
					.getExternalStorageDirectory()
					+ "/sjb/update/daldavo.apk", true, true,
					new RequestCallBack<File>() {
						// 下载开始
						@Override
						@SuppressLint("InlinedApi")
						public void onStart() {
							// Holo light dialog theme from Honeycomb on, the app's own dialog
							// style before that.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								pd = new ProgressDialog(mContext,
										ProgressDialog.THEME_HOLO_LIGHT);
							} else {
								pd = new ProgressDialog(mContext,
										R.style.SjbAppTheme_Dialog);
							}
							pd.setTitle("上街吧更新");
							pd.setMessage("正在加速下载中... ");
							pd.setCancelable(false);// 是否可以点返回键取消 false 不可以，true可以
							pd.setIndeterminate(false);// false是明确的，进度是有长度的，反之则不然
							pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平进度条
							pd.show();

						}

						@Override
						public void onLoading(final long total,
								final long current, boolean isUploading) {
							// Progress values are cast from long to int, so totals above 2^31 - 1
							// bytes wrap; the maximum is set from a pool job and the current
							// progress on the UI thread.
							myApplication.threadPool.addWork(new Runnable() {
								@Override
								public void run() {
									pd.setMax((int) total);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											pd.setProgress((int) current);
										}
									});
								}
							});
							myApplication.threadPool.execute();
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							try {
								pd.dismiss();
								// A file that fails the signature check is deleted and never
								// handed to the installer.
								if (!isSignedAsThisApp(responseInfo.result)) {
									responseInfo.result.delete();
									showShortToast("更新文件校验失败，请稍后重试");
									return;
								}
								// Opens the file with the package-archive MIME type so the system
								// installer handles it; NEW_TASK starts it in its own task.
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setDataAndType(Uri
										.fromFile(responseInfo.result),
										"application/vnd.android.package-archive");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Failure only closes the progress dialog, with no message shown.
							pd.dismiss();
						}
					});
		}
	}

	/**
	 * Accepts the archive only when it parses, names this app's package and has at least one
	 * signature, then compares installed and archive signatures as sets, so order and duplicates
	 * do not matter; any exception gives false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			String packageName = mContext.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !packageName.equals(archive.packageName)
					|| archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * When isLogin is true and no token exists, login opens instead of cls; otherwise cls opens.
	 */
	private void mainStartActivity(Class<?> cls, boolean isLogin) {
		if (isLogin && !myApplication.myDaldaVo.isAccessTokenExist()) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, cls);
			startActivity(intent);
		}
	}

	// 调用第三方浏览器打开
	private void appLaunchBrowser(String url) {
		// A bad URL or missing browser is only logged, so a click can do nothing visible.
		try {
			Uri uriUrl = Uri.parse(url);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * ASYNCTASK获取 应用市场
	 */
	private class AppMarketTask extends AsyncTask<String, Integer, AppMarket> {
		private String name;

		public AppMarketTask(String name) {
			this.name = name;
		}

		@Override
		protected AppMarket doInBackground(String... params) {
			// Both catches log and leave null, and a null result leaves the market strip
			// untouched.
			AppMarket apm = null;
			try {
				// json文件解析
				apm = BaseApplication.getObjectMapper().readValue(
						NetworkService.getAppMarket(), AppMarket.class);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return apm;
		}

		@Override
		protected void onPostExecute(final AppMarket result) {
			// getActivity is checked because the fragment may be detached by the time the task
			// finishes.
			if (getActivity() != null && result != null
					&& result.getApps() != null) {
				AppMarket.Apps[] apps = result.getApps();
				// An empty list hides the whole strip.
				if (apps.length == 0) {
					option_lay12.setVisibility(View.GONE);
				} else {
					// Six apps, for example, give four icons plus the visible "more" row.
					if (apps.length > 4) {
						option_lay13.setVisibility(View.VISIBLE);
					}
					option_lay12.setPadding(0, 15, 0, 15);
					// At most four cells are added, matching the quarter-width sizing below.
					for (int i = 0; i < (apps.length > 4 ? 4 : apps.length); i++) {
						final int index = i;
						View app_itemView = getActivity().getLayoutInflater()
								.inflate(R.layout.app_market_box_item, null);
						ImageView image = (ImageView) app_itemView
								.findViewById(R.id.app_img1);
						TextView text = (TextView) app_itemView
								.findViewById(R.id.app_txt1);
						imageLoader.displayImage(apps[i].getIcon_url(), image,
								options, animateFirstListener);
						text.setText(apps[i].getDev_name());
						image.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The captured index reads the click URL from the same result
								// array the cell was built from.
								appLaunchBrowser(result.getApps()[index]
										.getClick_url());
							}
						});
						// Each cell takes a quarter of the screen width, so 1080 pixels give 270
						// per cell.
						app_itemView
								.setLayoutParams(new LinearLayout.LayoutParams(
										mScreenW / 4,
										LinearLayout.LayoutParams.WRAP_CONTENT));
						option_lay12.addView(app_itemView);
					}
				}
			}
		}
	}

	/**
	 * 通过ASYNCTASK获取CafeUser信息
	 */
	private class GetUserTask extends AsyncTask<String, Integer, CafeUser> {
		private String name;

		public GetUserTask(String name) {
			this.name = name;
		}

		@Override
		protected CafeUser doInBackground(String... params) {
			// Any failure in the request or parsing yields null, and onPostExecute then changes
			// nothing.
			CafeUser cafeUser = null;
			try {
				// json文件解析
				cafeUser = BaseApplication.getObjectMapper().readValue(
						CNHttpHelper.getHttp(params[0]), CafeUser.class);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return cafeUser;
		}

		@Override
		protected void onPostExecute(CafeUser result) {
			if (result != null) {
				mCafeUser = result;
				// The fresh profile is also passed to MainFragmentPage5 through its static
				// reNewUser.
				MainFragmentPage5.reNewUser(mCafeUser);
				// checked "0" shows the not-yet-signed-in prompt, "1" shows the streak
				// (check_times 5 reads as five days); any other value leaves the text unchanged.
				if (result.user.checked.equals("0")) {
					option_sign.setText("亲，你今日尚未签到哦！");
				} else if (result.user.checked.equals("1")) {
					option_sign.setText("你已连续签到" + result.user.check_times
							+ "天");
				}
			}
		}
	}
	
	/**
	 * ASYNCTASK 退出登录
	 */
	public class LoginoutTask extends AsyncTask<String, Integer, String> {
		private String name;

		public LoginoutTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// There is no onPostExecute, so the server's reply is discarded.
			return NetworkService
					.getLoginout(params[0]);
		}
	}
	
	/**
	 * 通过ASYNCTASK获取UpdateJson信息
	 */
	private class UpdateApkTask extends AsyncTask<String, Integer, UpdateJson> {
		private String name;

		public UpdateApkTask(String name) {
			this.name = name;
		}

		@Override
		protected UpdateJson doInBackground(String... params) {
			// The result goes into the shared ujs field; when parsing throws, ujs keeps its
			// earlier value and that earlier value is returned.
			try {
				// json文件解析
				ujs = BaseApplication.getObjectMapper().readValue(
						CNHttpHelper.getHttp(params[0]), UpdateJson.class);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return ujs;
		}

		@Override
		protected void onPostExecute(UpdateJson result) {
			// A null result shows nothing at all, so a failed first check gives no toast.
			if (result != null) {
				DLogUtil.syso(result.version);
				checkUpdate(result);
			}
		}
	}
}
