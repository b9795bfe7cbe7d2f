/*
 * Shows a share sheet that takes a link, title, description and image URL from the launching
 * Intent and sends them to WeChat (friends or Moments), Sina Weibo or Qzone through each service's
 * SDK. onCreate reads the extras into fields, fills in defaults, registers with WeChat and binds
 * one click listener per button. Each listener sets the by field to a channel name before sharing.
 * Image downloads run off the main thread on a plain Thread or an AsyncTask. Shares also post a
 * statistics record built from thing, by and url: WeChat and Weibo do this on click, Qzone only on
 * success.
 */
package com.daldavo.client.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseChooserActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class ShareViewActivity extends BaseChooserActivity {

	public static final String EXTRA_SHAREVIEW_URL = "SHAREURL"; // 分享链接
	public static final String EXTRA_SHAREVIEW_TITLE = "SHARETITLE"; // 分享内容 标题
	public static final String EXTRA_SHAREVIEW_DESC = "SHAREDESC";  // 分享描述
	public static final String EXTRA_SHAREVIEW_IMAGEURL = "SHAREIMAGEURL";  //图片
	public static final String EXTRA_SHARE_WXCIRCLEFRIENDS = "WXCIRCLEFRIENDS"; // 分享到朋友圈
	/**
	 * The value ends up as object_type in the statistics record, and "dapei" switches WeChat
	 * sharing from a webpage message to an image message.
	 */
	public static final String EXTRA_THING = "EXTRA_THING"; // 共享对象  “”或者dapei

	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	@ViewInject(R.id.share_weixin_button)
	private View shareWeixinButton;
	@ViewInject(R.id.share_wxcirclefriends_button)
	private View shareWxcirclefriendsbutton;
	@ViewInject(R.id.share_sinaweibo_button)
	private View shareSinaweiboButton;
	@ViewInject(R.id.share_qzone_button)
	private View shareQzonebutton;
	@ViewInject(R.id.cancelButton)
	private Button cancelButton;
	@ViewInject(R.id.share_share_title)
	private TextView shareShareTitle;

	private String url;
	private String title;
	private String imageUrl;
	private String desc;
	private String thing;  //分享类型“”或者dapei
	
	/**
	 * Channel name sent in the statistics record; every click listener assigns it before any share
	 * or statistics call reads it.
	 */
	private String by;  //社交媒体名称
	
	private IWXAPI wxapi;
	/**
	 * Edge length in pixels of the square Weibo webpage thumbnail.
	 */
	private static final int THUMB_SIZE = 150;
	private IWeiboShareAPI weiboAPI;
	private Tencent mTencent;
	private QzoneShare mQzoneShare;
	private BaseApplication mApplication;
	/**
	 * Starts at 150 and drops to 60 in onCreate when thing is "dapei".
	 */
	private int size = 150;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_view);
		ViewUtils.inject(this);
		mApplication = (BaseApplication) getApplication();
		Intent receive = getIntent();
		
		// getStringExtra yields null for absent extras, so thing is defaulted before equals is
		// called on it. Any exception here is only logged, and the listener wiring below still
		// runs.
		try{
			this.url = receive.getStringExtra(EXTRA_SHAREVIEW_URL);
			this.title = receive.getStringExtra(EXTRA_SHAREVIEW_TITLE);
			this.desc = receive.getStringExtra(EXTRA_SHAREVIEW_DESC);
			this.imageUrl = receive.getStringExtra(EXTRA_SHAREVIEW_IMAGEURL);
			this.thing = receive.getStringExtra(EXTRA_THING);
			// For example, a caller that passes only a URL and an image gets the WeChat image
			// share, because an absent or empty thing becomes "dapei".
			if(StringUtils.isEmpty(this.thing)){
				this.thing = "dapei";
			}
			if (this.thing.equals("dapei")){
				this.size=60;
			}
			if (StringUtils.isEmpty(this.desc)) {
				this.desc = "爱上街 ,爱搭配";
			}
				
			DLogUtil.syso(this.url);
			DLogUtil.syso(this.title);
			DLogUtil.syso(this.desc);
			DLogUtil.syso(this.imageUrl);
			DLogUtil.syso(this.thing);		
		}catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		
		// WeChat is registered once here, while the Weibo and Tencent objects are created anew on
		// every click.
		regToWx(); // 微信
		shareWeixinButton.setOnClickListener(shareWeixinOnClickListener);
		shareWxcirclefriendsbutton
				.setOnClickListener(shareWxCirclefriendsOnClickListener);
		shareSinaweiboButton.setOnClickListener(shareWeiboOnClickListener);
		shareQzonebutton.setOnClickListener(shareQZoneOnClickListener);
	}

	/**
	 * Must run before shareWixin, whose worker thread calls sendReq on wxapi.
	 */
	private void regToWx() {

		wxapi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
		wxapi.registerApp(WEIXIN_APP_ID);

	}
	
	/**
	 * Creates a fresh Weibo API object on each Weibo click; regWeibo must follow it because it
	 * dereferences weiboAPI.
	 */
	private void ininWeiboSDK() {

		weiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");

	}
	
	private void regWeibo() {

		weiboAPI.registerApp();
	}

	
	/**
	 * Bound through xUtils by ViewUtils.inject in onCreate; finish is overridden below to add the
	 * slide-out animation.
	 */
	@OnClick(R.id.cancelButton)
	public void cancelButtonClick(View v) {
		finish();
	}

	/**
	 * 分享到微信好友
	 */
	private final View.OnClickListener shareWeixinOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			by = "weixin";
			shareWixin(0);
		}
	};

	private final View.OnClickListener shareWxCirclefriendsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only exceptions thrown on the main thread, such as while starting the statistics
			// task or the worker thread, reach this catch; failures inside the worker are handled
			// there.
			try{
				by = "weixinCircle";
				shareWixin(1);
			}catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			
		}
	};

	/**
	 * 分享到微信
	 * 
	 * @param shareTag  0:分享到微信好友，1：分享到微信朋友圈
	 */
	private void shareWixin(final int shareTag) {
		// Statistics go out before the download starts, so the click is counted even if no WeChat
		// request is ever sent.
		shareStatistics();
		// The image download is network I/O, which Android does not allow on the main thread.
		new Thread(new Runnable() {
			public void run() {
		if (thing.equals("dapei")){
			Bitmap bmp = null;
			try {
				// In this branch, a null imageUrl or a failed download leaves bmp null, and
				// nothing at all is sent to WeChat.
				if (imageUrl != null) {
					bmp = BitmapTools.getBitmapFromUrl(imageUrl);
				}
				if (bmp != null) {
					WXImageObject imgObj = new WXImageObject();
					// The image object carries the URL, not pixels; the downloaded bitmap only
					// feeds the thumbnail, and bmp is recycled right after that.
					imgObj.imageUrl = imageUrl;

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					Bitmap thumbBmp = BitmapTools.createBitmapThumbnail(bmp, 99);
					bmp.recycle();
					msg.thumbData = BitmapTools.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = shareTag;
					wxapi.sendReq(req);
				} 
				
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			
		} else {
			try {
				// In the webpage branch the thumbnail is optional: with no image URL or an
				// undecodable stream, the message is sent without thumbData.
				String localImageUrl = imageUrl;
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage webpageMsg = new WXMediaMessage(webpage);
				webpageMsg.description = desc;
				webpageMsg.title = title;
				
				Bitmap webpageBmp = null;
				if (localImageUrl != null) {
					InputStream webpageIn = new URL(localImageUrl).openStream();
					// The finally block closes the stream even if decoding throws.
					try {
						webpageBmp = BitmapFactory.decodeStream(webpageIn);
					} finally {
						webpageIn.close();
					}
				}
				if (webpageBmp != null) {
					Bitmap webpageThumb = BitmapTools.createBitmapThumbnail(
							webpageBmp, 99);
					webpageBmp.recycle();
					webpageMsg.thumbData = BitmapTools.bmpToByteArray(
							webpageThumb, true);
				}
				
				SendMessageToWX.Req webpageReq = new SendMessageToWX.Req();
				// Transaction is the prefix plus the current milliseconds, for example "img1234".
				webpageReq.transaction = buildTransaction("img");
				webpageReq.message = webpageMsg;
				webpageReq.scene = shareTag;
				wxapi.sendReq(webpageReq);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
			}
		}).start();

	}
	
	/**
	 * Creates and registers the Weibo API, starts the image download task, then records statistics
	 * at once without waiting for the task.
	 */
	private final View.OnClickListener shareWeiboOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			by = "SinaWeibo";
			ininWeiboSDK();
			regWeibo();
			try {
				// The current time serves as the task name, and imageUrl is its single parameter.
				AsyncTaskExecutor.executeConcurrently(new WeiboTask(
						String.valueOf(System.currentTimeMillis())),
						new String[] { imageUrl });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			shareStatistics();
		}
	};
	
	/**
	 * doInBackground downloads the image. onPostExecute runs on the main thread and sends text,
	 * the full image and a webpage card; a null bitmap means nothing is sent.
	 */
	private class WeiboTask extends AsyncTask<String, Integer, Bitmap> {

		private String name;

		public WeiboTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				// Any download exception is logged, and null is returned, so onPostExecute skips
				// the share.
				bitmap = BitmapTools.getBitmapFromUrl(params[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {

				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.textObject = getTextObject();
				weiboMessage.imageObject = getImageObj(bitmap);
				Bitmap thumb = null;
				// createScaledBitmap ignores aspect ratio, so a 600x300 image becomes a distorted
				// 150x150 thumbnail.
				if (imageUrl != null) {
					thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
							THUMB_SIZE, true);
				}
				weiboMessage.mediaObject = getWebpageObj(thumb);
				SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.multiMessage = weiboMessage;

				weiboAPI.sendRequest(req);
			}

		}

		private TextObject getTextObject() {
			TextObject textObject = new TextObject();
			textObject.text = title;
			return textObject;
		}

		private ImageObject getImageObj(Bitmap bitmap) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			return imageObject;
		}

		private WebpageObject getWebpageObj(Bitmap thumb) {
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = title;
			// Concatenation always yields a string, for example "null" if desc were null.
			mediaObject.description = "" + desc;
			mediaObject.setThumbImage(thumb);
			mediaObject.actionUrl = url;
			mediaObject.defaultText = "逛逛看";
			return mediaObject;
		}
	}
	
	private final View.OnClickListener shareQZoneOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			by = "QQZone";
			onClickStory();
		}
	};
	
	/**
	 * Builds the Qzone bundle with title, summary, target link and a one-element image list, which
	 * holds null if no image URL was given. A new Tencent instance is created on every click, and
	 * statistics are sent only from onComplete.
	 */
	private void onClickStory() {
		final Bundle params = new Bundle();
	
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mQzoneShare = new QzoneShare(this, mTencent.getQQToken());
		
		params.putInt("req_type", 1);
		params.putString("title", title);// 必填
		params.putString("summary", desc);// 选填
		params.putString("targetUrl", url);// 必填
		
		ArrayList<String> imageArrayList = new ArrayList<String>();
		imageArrayList.add(imageUrl);
		params.putStringArrayList("imageUrl", imageArrayList);
		
	    // The SDK share call is started from a new thread, and its callbacks show a toast for each
	    // outcome.
	    new Thread(
	    	         new Runnable() {
	    	             public void run() {
	    	            	 mQzoneShare.shareToQzone(ShareViewActivity.this, params, new IUiListener() {
		    		     			@Override
		    		     			public void onCancel() {
		    		     				Toast.makeText(ShareViewActivity.this, "分享QQ空间取消",
		    		     						Toast.LENGTH_SHORT).show();
		    		     			}

		    		     			@Override
		    		     			public void onError(UiError error) {
		    		     				Toast.makeText(ShareViewActivity.this, "分享QQ空间出错",
		    		     						Toast.LENGTH_SHORT).show();
		    		     			}

		    		     			@Override
		    		     			public void onComplete(Object response) {
		    		     				Toast.makeText(ShareViewActivity.this, "分享QQ空间成功",
		    		     						Toast.LENGTH_SHORT).show();
		    		     				shareStatistics();
		    		     			}

		    		     		});
	    	             }
	    	         }
	    	     ).start();
		    
		}
	    
	
	/**
	 * Same flow as onClickStory but for a QQ chat: the image URL is a single string and an app
	 * name is added. Statistics are sent only when the share completes.
	 */
	private void shareToQQ() {
		final Bundle params = new Bundle();
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);		
		
		params.putInt("req_type", 1);
		params.putString("title", title);// 必填
		params.putString("summary", desc);// 选填
		params.putString("targetUrl", url);// 必填
		params.putString("imageUrl", imageUrl);
		params.putString("appName", "优品潮流");
		

		
	    new Thread(
	    	         new Runnable() {
	    	             public void run() {
	    	            	 mTencent.shareToQQ(ShareViewActivity.this, params, new IUiListener() {
		    		     			@Override
		    		     			public void onCancel() {
		    		     				Toast.makeText(ShareViewActivity.this, "分享QQ取消",
		    		     						Toast.LENGTH_SHORT).show();
		    		     			}

		    		     			@Override
		    		     			public void onError(UiError error) {
		    		     				Toast.makeText(ShareViewActivity.this, "分享QQ出错",
		    		     						Toast.LENGTH_SHORT).show();
		    		     			}

		    		     			@Override
		    		     			public void onComplete(Object response) {
		    		     				Toast.makeText(ShareViewActivity.this, "分享QQ成功",
		    		     						Toast.LENGTH_SHORT).show();
		    		     				shareStatistics();
		    		     			}

		    		     		});
	    	             }
	    	         }
	    	     ).start();
		    
	
		
	}


	/**
	 * A null type gives the bare timestamp; "img" at 1234 ms gives "img1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	
	/** 
	 * 计算bitmap的大小 
	 */  
	@SuppressLint("NewApi")
	public long getBitmapsize(Bitmap bitmap) {  
	    //API 12  Android 3.1 (HONEYCOMB_MR1)  
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {  
	      // Both branches agree for a tightly packed bitmap; for example, 100x50 ARGB_8888 gives
	      // 400 row bytes times 50 rows, or 20000 bytes.
	      return bitmap.getByteCount();  
	    }  
	    // Pre HC-MR1  
	    return bitmap.getRowBytes() * bitmap.getHeight();  
	}


	/**
	 * 分享统计
	 */
	private void shareStatistics() {
		try {
			
			// The "" parameter is ignored by ShareBackTask; failures to start the task are only
			// printed.
			AsyncTaskExecutor.executeConcurrently(new ShareBackTask(
					String.valueOf(System.currentTimeMillis())),
					new String[] { "" });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * POSTs the share record to the user_activities endpoint with the access token in the query
	 * string. The server's reply is returned but not used by onPostExecute.
	 */
	private class ShareBackTask extends AsyncTask<String, Integer, String> {
		private String name;

		public ShareBackTask(String name) {
			this.name = name;

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {

				// generateJsonRequest runs on the background thread, so it reads by, thing and url
				// when the task runs, not when it was queued. Any failure, including fetching the
				// token, leaves result null.
				result = HttpJSONParse
						.connectionForPostResult(
								"http://www.streetapp.example:8080"
										+ "/user_activities.json?token="
										+ mApplication.myDaldaVo.getAccessToken(),
								generateJsonRequest());


			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;

		}
		
		@Override
		protected void onPostExecute(String result) {
			
		}
	}
	
	/**
	 * Produces {"user_activity":{"action":"share","object_type":thing,"by":by,"object":url}}; for
	 * example, a WeChat friend share of "dapei" gives object_type "dapei" and by "weixin". On
	 * JSONException, whatever has been built so far is returned.
	 */
	private String generateJsonRequest() {
		
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("user_activity");
			js.object();
			js.key("action").value("share");
			js.key("object_type").value(thing);
			js.key("by").value(by);
			js.key("object").value(url);
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(),e);
		}
		
		return js.toString();
	}
	
	@Override
	public void finish() {
		super.finish();
		// No enter animation is used for the screen underneath, and this sheet slides out downward
		// on every finish, including cancel.
		overridePendingTransition(0, R.anim.abc_slide_out_bottom); 
	}
	
}
