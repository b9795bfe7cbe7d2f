/*
 * Sends share content held in a CommonShareData to WeChat, Qzone, QQ and Weibo through their SDKs,
 * and reports each share to a JSON endpoint. Callers build the object with data and token, then
 * set the public thing and by fields before calling a share method, because shareStatistics and
 * shareWixin read thing directly. WeChat is registered in the three-argument constructor, while
 * the QQ, Qzone and Weibo clients are created inside each share call. Image downloads run off the
 * calling thread, on a new Thread or an AsyncTask, and the share request is built once the bitmap
 * is ready. Statistics go through ShareBackTask, whose body comes from generateJsonRequest.
 */
package com.daldavo.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.CommonShareData;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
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
import com.tencent.mm.sdk.modelmsg.WXTextObject;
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

public class CommonShareUtils {

	/**
	 * Shared by every share method; only the three-argument constructor sets it.
	 */
	private CommonShareData data;
	private IWXAPI wxapi;
	private Context mContext;
	/**
	 * Edge length in pixels of the square thumbnail attached to the Weibo webpage object.
	 */
	private static final int THUMB_SIZE = 60;
	
	/**
	 * Selects the share variant: "dapei" makes shareWixin send an image message, and
	 * "create_dapei_forwenwen" makes statistics report once per data object. It must be non-null
	 * before any share call.
	 */
	public String thing;
	public String by;
	/**
	 * Appended as a query parameter to the statistics URL.
	 */
	public String token;

	private Tencent mTencent;
	private QzoneShare mQzoneShare;
	
	private IWeiboShareAPI  weiboAPI;
	
	
	/**
	 * Leaves data, token and wxapi unset, so only a caller that does not use the share methods can
	 * rely on this form.
	 */
	public CommonShareUtils(Context context){
		mContext = context;
	}
	
	public CommonShareUtils(Context context, CommonShareData data, String token){
		mContext = context;
		this.data = data;
		this.token = token;
		// Registers WeChat here so wxapi is ready before shareWixin or shareWixinTest sends a
		// request.
		regToWx();
	}
	
	/**
	 * 注册微信
	 */
	private void regToWx() {
		wxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID", true);
		wxapi.registerApp("YOUR_WEIXIN_APP_ID");
	}
	
	
	/**
	 * WeiboSDKInit
	 */
	private void ininWeiboSDK(){
		weiboAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
	}
	
	/**
	 * 注册到微博
	 */
	private void regWeibo(){
		weiboAPI.registerApp();
	}
	
	/**
	 * 分享到微信
	 * @param shareTag
	 */
	public void shareWixin(final int shareTag) {
		// Runs on the calling thread before the share starts, so the activity is reported whether
		// or not the WeChat request is later sent.
		shareStatistics();
		
		// The work runs on a new thread because both branches download the image over the network.
		new Thread(new Runnable(){
			@Override
			public void run() {
		if(thing.equals("dapei")){
			Bitmap bmp = null;
			try{
				if(data.share_img != null){
					bmp = BitmapTools.getBitmapFromUrl(data.share_img);
				}
				// If the download gives no bitmap, nothing is sent to WeChat in this branch.
				if(bmp != null){
					WXImageObject imgObj = new WXImageObject();
					imgObj.imageUrl = data.share_img;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					
					// The thumbnail is built before recycle, since the full bitmap is unusable
					// afterwards.
					Bitmap thumbBmp = BitmapTools.createBitmapThumbnail(bmp, 99);
					bmp.recycle();
					msg.thumbData = BitmapTools.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = shareTag;
					
					wxapi.sendReq(req);
					
				}
				
			} catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			try{
				// Opens the image URL directly; if decoding yields null, the webpage message is
				// still sent, just without thumbData.
				String url = data.share_img;
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = data.share_url;

				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.description = data.desc;
				msg.title = data.title;
				
				InputStream in = new URL(url).openStream();
				Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				if (bmp != null) {
					Bitmap thumbBmp = BitmapTools.createBitmapThumbnail(bmp, 99);
					bmp.recycle();
					msg.thumbData = BitmapTools.bmpToByteArray(thumbBmp, true);  // 设置缩略图
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = shareTag;
				
				wxapi.sendReq(req);
		    } catch (MalformedURLException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
			}
		}).start();
	}
	
	private String buildTransaction(final String type) {
		// Makes the transaction unique by time: "img" at 1700000000000 ms gives
		// "img1700000000000", while a null type gives only the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 分享到QQ空间
	 */
	public void onClickStory(){
		final Bundle params = new Bundle();
		// A new Tencent client is created on each call, and mContext must be an Activity because
		// it is cast when sharing.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mQzoneShare = new QzoneShare(mContext, mTencent.getQQToken());

      // Request type 1 is the value the Qzone SDK is given here, along with title, summary, target
      // URL and a one-element image URL list.
      params.putInt("req_type", 1);
      params.putString("title", data.title);
      params.putString("summary",  data.desc);
      params.putString("targetUrl",  data.share_url);

      ArrayList<String> imageArrayList = new ArrayList<String>();
      imageArrayList.add(data.share_img);
      params.putStringArrayList("imageUrl",imageArrayList);

      new Thread(new Runnable(){
          @Override
          public void run() {
              mQzoneShare.shareToQzone((Activity) mContext, params, new IUiListener() {

					@Override
					public void onCancel() {
						Toast.makeText(mContext, "分享QQ空间取消", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(UiError e) {
						Toast.makeText(mContext, "分享QQ空间出错", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object response) {
						Toast.makeText(mContext, "分享QQ空间成功", Toast.LENGTH_SHORT).show();
						// Unlike WeChat and Weibo, Qzone statistics are reported only after the
						// SDK signals completion.
						shareStatistics();
					}
              	});
          }
      }).start();
  }
	
	/**
	 * 分享到QQ
	 */
	public void shareToQQ(){
		final Bundle params = new Bundle();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);

		params.putInt("req_type", 1);
		params.putString("title", data.title);
		params.putString("summary", data.desc);
		params.putString("targetUrl",  data.share_url);
		params.putString("imageUrl", data.share_img);
	    // QQ takes the image as a single string, not the list that Qzone uses.
	    params.putString("appName", "美格时尚");

      new Thread(new Runnable(){
          @Override
          public void run() {
              mTencent.shareToQQ((Activity) mContext, params,new IUiListener() {
					
					@Override
					public void onCancel() {
						Toast.makeText(mContext, "分享QQ取消", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onError(UiError e) {
						Toast.makeText(mContext, "分享QQ出错", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onComplete(Object response) {
						Toast.makeText(mContext, "分享QQ成功", Toast.LENGTH_SHORT).show();
						// Statistics run only on success; cancel and error show a toast and stop.
						shareStatistics();
					}
				});
          }
      }).start();
	}
	
	/**
	 * 分享到微博
	 */
	public void shareWeibo(){
		// Reported before the image is fetched, so a failed download still counts as a share.
		shareStatistics();
		
		// The Weibo API is created and registered again on every call, before WeiboTask uses
		// weiboAPI in onPostExecute.
		ininWeiboSDK();
		regWeibo();
		
		try {
			// The task receives the share image URL as its single parameter and downloads it in
			// the background.
			AsyncTaskExecutor.executeConcurrently(new WeiboTask(String.valueOf(System.currentTimeMillis())), new String[] { data.share_img });
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Downloads the share image in doInBackground, then builds and sends the Weibo message in
	 * onPostExecute.
	 */
	private class WeiboTask extends AsyncTask<String, Integer, Bitmap>{
		
		private String name;

		public WeiboTask(String name){
			this.name = name;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try{
				// params[0] is the image URL from shareWeibo; any failure leaves bitmap null, and
				// then no message is sent.
				bitmap = BitmapTools.getBitmapFromUrl(params[0]);
			} catch(Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				//创建微博分享消息对象
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				
				weiboMessage.textObject = getTextObject(); //获取分享文本信息
				weiboMessage.imageObject = getImageObj(bitmap); //获取分享图片
				
				Bitmap thumb = null;
				if(data.share_img != null){
					try {
						// Scales to THUMB_SIZE by THUMB_SIZE, 60 by 60, ignoring the aspect ratio;
						// if scaling throws, the webpage object gets a null thumbnail.
						thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
					} catch (IllegalArgumentException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
				weiboMessage.mediaObject = getWebpageObj(thumb);
				
				SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.multiMessage = weiboMessage;
				// Uses the weiboAPI created and registered in shareWeibo just before this task
				// started.
				weiboAPI.sendRequest(req);
			}
		}
		
		/**
		 * 初始化标题
		 */
		private TextObject getTextObject() {
			TextObject textObject = new TextObject();
			textObject.text = data.title;
			return textObject;
		}
		
		/**
		 * 初始化图片
		 */
		private ImageObject getImageObj(Bitmap bitmap) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			return imageObject;
		}
	    
	    /**
		 * 初始化网页
		 */
		private WebpageObject getWebpageObj(Bitmap thumb) {
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = data.title;
			// Concatenating with "" turns a null desc into the text "null" rather than passing
			// null.
			mediaObject.description = data.desc + "";
			mediaObject.setThumbImage(thumb);
			mediaObject.actionUrl = data.share_url;
			mediaObject.defaultText = "上街吧";
			return mediaObject;
		}
	}
	
	/**
	 * 分享统计
	 */
	public void shareStatistics(){
		// For this thing, the is_share flag is cleared before posting, so repeated shares of the
		// same data object report only once; every other thing reports on each call.
		if(thing.equals("create_dapei_forwenwen")){
			if(data.is_share){
				data.is_share = false;
				try {
					// The empty-string argument is not read by ShareBackTask, which builds its
					// body from generateJsonRequest.
					AsyncTaskExecutor.executeConcurrently(new ShareBackTask(String.valueOf(System.currentTimeMillis())), new String[] { "" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				AsyncTaskExecutor.executeConcurrently(new ShareBackTask(String
						.valueOf(System.currentTimeMillis())), new String[] { "" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
    private class ShareBackTask extends AsyncTask<String, Integer, String> {
    	private String name;

		public ShareBackTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			
			String result = null;
			try {
				// POSTs the JSON body built from the current thing, by and data; a failure only
				// prints the stack trace and returns null.
				result = HttpJSONParse
						.connectionForPostResult(
								"http://api.example:8080/user_activities.json?token="
										+ token, generateJsonRequest());
			} catch (Exception e) {
				e.printStackTrace();
				
			}

			return result;
		}
	}
	
	/**
	 * Builds {"user_activity":{...}}. For thing "look" and by "home", the body is
	 * {"user_activity":{"action":"share","object_type":"look","by":"home","object":<share_url>}}.
	 * The create_dapei_forwenwen case adds recommended "1", fixes object_type to "dapei" and sends
	 * data.id instead of the URL.
	 */
	private String generateJsonRequest() {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
				js.key("user_activity");
				js.object();
				if(thing.equals("create_dapei_forwenwen")){
					js.key("recommended").value("1");
					js.key("action").value("share");
					js.key("object_type").value("dapei");
					js.key("by").value(by);
					js.key("object").value(data.id);
				} else {
					js.key("action").value("share");
					js.key("object_type").value(thing);
					js.key("by").value(by);
					js.key("object").value(data.share_url);
				}
				js.endObject();
			js.endObject();
		} catch (JSONException e) {
			// On a JSON error the partly built text is still returned.
			LogUtils.e(e.getMessage(), e);
		}
		return js.toString();
	}
	
	
	/**
	 * 微信分享测试
	 */
	public void shareWixinTest(){
		// Registers again so the test dialog works even if this object was not built with the
		// three-argument constructor.
		regToWx();
		MMAlert.showAlert(mContext, "type", new String[] { 
				"分享文本",
				"发送图片二进制数据",
				"发送图片本地路径",
				"发送图片Url",
				"发送网页Url" }, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// whichButton is the index of the chosen label in the array above.
				switch (whichButton) {
				case 0:
				{
					WXTextObject textObj = new WXTextObject();
					textObj.text = "分享文本1";
					
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = "分享文本2";
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text");
					req.message = msg;
					// Every test case posts to the timeline scene, regardless of any shareTag.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					wxapi.sendReq(req);
				}
					break;
				case 1:
				{
					Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile1);
					WXImageObject imgObj = new WXImageObject(bmp);
					
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					
					// Test thumbnails are 150 by 150, unlike the 99 used by shareWixin.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					bmp.recycle();
					msg.thumbData = BitmapTools.bmpToByteArray(thumbBmp, true);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					wxapi.sendReq(req);
				}
					break;
				case 3:
				{
					// The URL cases run on a new thread because they download the image before
					// sending.
					new Thread(new Runnable(){
						@Override
						public void run() {
					String url = "http://img.example/uploads/sample/y.jpg";
					try{
						
						WXImageObject imgObject = new WXImageObject();
					    imgObject.imageUrl = url;
					    
					    WXMediaMessage msg = new WXMediaMessage();
					    msg.mediaObject = imgObject;
					    
					    msg.description = "分享文本pic";
					    msg.title = "title";
					    
					    Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
					    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					    bmp.recycle();
					    msg.thumbData = BitmapTools.bmpToByteArray(thumbBmp, true);  // 设置缩略图

					    SendMessageToWX.Req req = new SendMessageToWX.Req();
					    req.transaction = buildTransaction("img");
					    req.message = msg;
					    req.scene = SendMessageToWX.Req.WXSceneTimeline;
					    wxapi.sendReq(req);
					} catch(Exception e){
						e.printStackTrace();
					}
						}
					}).start();
				}
					break;
				case 4:
				{
					new Thread(new Runnable(){
						@Override
						public void run() {
					try {
						String url = "http://img.example/uploads/sample/y.jpg";
						
				        WXWebpageObject webpage = new WXWebpageObject();
				        webpage.webpageUrl = "http://www.baidu.com";
				        WXMediaMessage msg = new WXMediaMessage(webpage);
				        msg.description = "分享网页";
				        msg.title = "title";
				        
				        Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
				        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				        bmp.recycle();
				        msg.thumbData = BitmapTools.bmpToByteArray(thumbBmp, true);  // 设置缩略图
	
				        SendMessageToWX.Req req = new SendMessageToWX.Req();
				        req.transaction = buildTransaction("img");
				        req.message = msg;
				        req.scene = SendMessageToWX.Req.WXSceneTimeline;
				        wxapi.sendReq(req);
				        
				    } catch (MalformedURLException e) {
				        e.printStackTrace();
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
						}
					}).start();
				}

					break;
				}
			}
		});
	}
	
}
