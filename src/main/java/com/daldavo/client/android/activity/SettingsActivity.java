/*
 * Runs a settings screen whose six option rows open help, feedback and about screens, clear image
 * and JSON caches, open an app-market page, or check for an update. The update path runs in a
 * fixed order. A click starts UpdateApkTask, which fetches and parses a version JSON into the
 * shared ujs field off the UI thread. Its onPostExecute calls checkUpdate, which compares version
 * codes and shows a confirm dialog. Confirming runs downLoadApk, which reads the download URL from
 * that same field, shows progress, checks the file's package name and signatures against the
 * installed app, and only then opens the installer.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.cache.JSONFileIO;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.updateapk.UpdateJson;
import com.daldavo.client.android.userself.SjbHelpActivity;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.GoogleMarket;
import com.daldavo.client.android.utils.Market;
import com.daldavo.client.android.widget.CustomToast;

import java.io.File;
import java.util.Arrays;

/**
 * 设置选项
 * 
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * Static, so every instance of this screen uses the same market object to build the rating
	 * URI.
	 */
	private  static Market market = new GoogleMarket();
	private BaseApplication myApplication;
	
	/**
	 * Written by UpdateApkTask in the background and later read by downLoadApk for the download
	 * URL, so a successful check must come before any download.
	 */
	private UpdateJson ujs = null ;
	private ProgressDialog pd = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.settings_page);
		// Fills the @ViewInject fields declared at the end of the class; it must run before
		// setListener, which uses those views.
		ViewUtils.inject(this);
		// Kept so the version check can read the installed version and the download progress can
		// use the shared thread pool.
		myApplication = (BaseApplication) getApplication();
		setListener();
		
		
	}
	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		this.finish();
	}
	private void setListener() {
		option_lay_1.setOnClickListener(appSjbHelpOnClickListener);
		option_lay_2.setOnClickListener(appFeedbackOnClickListener);
		option_lay_3.setOnClickListener(appUpdateOnClickListener);
		option_lay_4.setOnClickListener(appCleanOnClickListener);
		option_lay_5.setOnClickListener(appEvaluateOnClickListener);
		option_lay_6.setOnClickListener(appAboutOnClickListener);
		//底部占位视图填满剩余屏幕高度
		
		int ScreenHeight = DeviceInfoUtil.getDensityHeight(this);
		int StatusHeight = DeviceInfoUtil.getStatusBarHeight(this);
		// Subtracts 440dp, converted to pixels, plus the status bar from the screen height. For
		// example, a 1920px screen with a 75px status bar at density 3 gives 1920 - 1320 - 75 =
		// 525px of filler.
		int ExtraHeight = DisplayUtil.dip2px(440, getResources().getDisplayMetrics().density);
		int fillerHeight = ScreenHeight-ExtraHeight-StatusHeight;
		// On screens too short for the fixed content the difference is negative, and the filler
		// keeps its layout parameters from the XML.
		if(fillerHeight>=0){
			LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(10, fillerHeight);
			buttom_insert.setLayoutParams(params);
		}

	}
	
	/**
	 * 点击关于上街吧
	 */
	private final View.OnClickListener appAboutOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 点击帮助信息
	 */
	private final View.OnClickListener appSjbHelpOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActivity.this, SjbHelpActivity.class);
			startActivity(intent);		
		}
	};
	/**
	 * 点击反馈信息
	 */
	private final View.OnClickListener appFeedbackOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * 点击检查更新
	 */
	private final View.OnClickListener appUpdateOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Cancels any toast still showing so repeated clicks do not stack messages.
			if (mCurrentToast != null) {
				mCurrentToast.cancel();
			}
			mCurrentToast = CustomToast.makeText(SettingsActivity.this, "正在检测新版本,请稍候...", 10000);
			mCurrentToast.show();

			String  url = "http://www.app.example:8080/about/version.json?";
				
			try {
				
				// The current time in milliseconds is passed only as the task's name. The URL is
				// the single parameter that doInBackground reads as params[0].
				AsyncTaskExecutor.executeConcurrently(
			            new UpdateApkTask(String.valueOf(System.currentTimeMillis())),
			            new String[]{url});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
	};
	/**
	 * 点击自己评价
	 */
	private final View.OnClickListener appEvaluateOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, market.getMarketURI(SettingsActivity.this));
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				showShortToast("抱歉，系统没有发现应用市场！");
			}
		}
	};
	/**
	 * 点击清理缓存
	 */
	private final View.OnClickListener appCleanOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// The completion toast is shown in the catch block as well, so the user sees the
				// same message even if a clear step throws.
				showLongToast(R.string.imageclearcache_text1);
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
				
				JSONFileIO.cleanCache();
				
				showShortToast(R.string.imageclearcache_text2);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				showShortToast(R.string.imageclearcache_text2);
			}
		}
	};
	public void checkUpdate(UpdateJson ujs){
		
		// A failed or empty check ends silently. The dialog appears only when the server reports a
		// newer code.
		if((null==ujs)){
			return;
		}else if(checkUpdateVersion(ujs)){
			apkUpdateInfoDialog(ujs);
		}
	}
	
	public boolean checkUpdateVersion(UpdateJson ujs){
		boolean flag = false;
		try{
			// Parses the installed version as an integer and compares it with the server code. For
			// example, installed "12" and code 13 give true. A version string that is not a number
			// throws, is logged, and gives false.
			if(ujs!=null&&Integer.valueOf(myApplication.getAppVersion()) < ujs.code){
				flag = true;
			}
		}catch (Exception e){
			LogUtils.e(e.getMessage(),e);
		}
	
		return flag;
	}
	
	private class UpdateApkTask extends AsyncTask<String, Integer, UpdateJson> {
		private String name;
		public UpdateApkTask(String name) {
			this.name = name;
		}
		@Override
		protected UpdateJson doInBackground(String... params) {
			try {
						// Stores the parsed result in the outer field rather than a local, which
						// is how downLoadApk later finds download_url. If the fetch or parse
						// throws, the method returns whatever the field already held.
						ujs = BaseApplication.getObjectMapper()
								.readValue(CNHttpHelper.getHttp(params[0]), UpdateJson.class);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return ujs;
		}

		@Override
		protected void onPostExecute(UpdateJson result) {
			// Runs on the UI thread, so checkUpdate can safely open a dialog here.
			if (result != null) {
				checkUpdate(result);
			}
		}
	}
	
	protected void apkUpdateInfoDialog(final UpdateJson ujs) {
		CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(this);
		builer.setTitle("版本升级"+ ujs.version);
		builer.setMessage(ujs.feature);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// downLoadApk reads the outer ujs field instead of this parameter. Both hold the
				// same object when the dialog comes from onPostExecute.
				downLoadApk();
			}
		});

		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		CustomThemeDialog dialog = builer.create();
		dialog.show();

	}
	
	//----------------------下载应用
		protected void downLoadApk() {

			//先删除已经存在的文件			
			
			if (BitmapTools.checkSDCardAvailable()) {
				try {
					// Deletes any earlier download at the fixed path first, so the new file is
					// written to the same location.
					BitmapTools.deleteFileAtPath(Environment.getExternalStorageDirectory() + "/sjb/update/daldavo.apk");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
				
				HttpUtils http = new HttpUtils();
				
				http.download(ujs.download_url, Environment.getExternalStorageDirectory() + "/sjb/update/daldavo.apk",
						true, true, new RequestCallBack<File>() {

							@SuppressLint("InlinedApi")
							@Override
							public void onStart() {
								// Chooses the dialog theme by API level. Honeycomb and later use
								// the framework holo light theme, while older versions use the
								// app's own dialog style.
								if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
									pd = new ProgressDialog(SettingsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
								}else{
									pd = new ProgressDialog(SettingsActivity.this, R.style.SjbAppTheme_Dialog);
								}
								pd.setTitle("上街吧更新");
								pd.setMessage("正在加速下载中... ");
								// The dialog cannot be cancelled and shows a determinate
								// horizontal bar, so the user waits until onSuccess or onFailure
								// dismisses it.
								pd.setCancelable(false);
								pd.setIndeterminate(false);
								pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

								pd.show();
							}

							@Override
							public void onLoading(final long total, final long current,
									boolean isUploading) {
								// Progress updates go through the application's thread pool.
								// setProgress is posted back to the UI thread, and the long counts
								// are narrowed to int.
								myApplication.threadPool.addWork(new Runnable() {

									@SuppressLint("UseValueOf")
									@Override
									public void run() {
										pd.setMax(new Long(total).intValue());
										runOnUiThread(new Runnable(){
											@Override
											public void run() {
												pd.setProgress(new Long(current).intValue());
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

									// The file is opened only if its package name and signatures
									// match the installed app. Otherwise a toast is shown and
									// nothing is installed.
									if (!isSignedLikeThisApp(responseInfo.result)) {
										showShortToast("安装包校验失败");
										return;
									}

									Intent intent = new Intent();

									intent.setAction("android.intent.action.VIEW");

									intent.addCategory("android.intent.category.DEFAULT");

									// Opening the file with the package-archive MIME type hands it
									// to the system installer. FLAG_ACTIVITY_NEW_TASK starts the
									// installer in its own task.
									intent.setDataAndType(Uri.fromFile(responseInfo.result),
											"application/vnd.android.package-archive");
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									startActivity(intent);
								} catch (Exception e) {
									LogUtils.e(e.getMessage(),e);

								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								pd.dismiss();
							}
						});
			}
		
	}
	
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the package name and signatures from the archive without installing it. A null
			// result, an empty signature list or a different package name all return false.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element, so both the
			// count and the order must match. Any exception is logged and returns false.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return false;
		}
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}
	
	/**
	 * 注释进行设置
	 */
	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;
	@ViewInject(R.id.about_version_code)
	private TextView mVersion;
	@ViewInject(R.id.button_insert)
	private View buttom_insert;
	@ViewInject(R.id.option_lay_1)
	private View option_lay_1;
	@ViewInject(R.id.option_lay_2)
	private View option_lay_2;
	@ViewInject(R.id.option_lay_3)
	private View option_lay_3;
	@ViewInject(R.id.option_lay_4)
	private View option_lay_4;
	@ViewInject(R.id.option_lay_5)
	private View option_lay_5;
	@ViewInject(R.id.option_lay_6)
	private View option_lay_6;
	
}
