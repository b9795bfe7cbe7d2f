/*
 * Handles Xiaomi push messages whose content is a JSON object. For pass-through messages
 * (passThrough 1) tagged "Im", the "type" field decides the action. "Mine", "FashionCircle" and
 * "DapeiCommunity" set red-dot flags on the application's myDaldaVo and send a
 * "com.daldavo.receive" broadcast, while "Top" shows a notification. For notification messages
 * (passThrough 0) tagged "Dapei", "Hd" or "DapeiCommunity", it starts SjbMainFragmentActivity and
 * then a detail activity built from fields of the JSON. Content that is not valid JSON, other
 * passThrough values, and unknown tags or types lead to no action.
 */
package com.daldavo.client.android.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.activity.DapeiCommunityAnswerActivity;
import com.daldavo.client.android.activity.MovableWebViewActivity;
import com.daldavo.client.android.fragmentactivity.DeployDetailFragmentActivity;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.utils.AleartUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米推送消息接收器
 */
public class MIUIPushMessageReceiver extends PushMessageReceiver{
	/**
	 * Reassigned on every received message before the handlers below use it.
	 */
	private BaseApplication myApplication;

    @SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
        // hh is the 12-hour field and the pattern has no am/pm marker, so 13:05 and 01:05 both
        // format as 01:05. A new formatter is built per call because SimpleDateFormat instances
        // are not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd hh:mm:ss");
        return df.format(new Date());
    }

	// 收到消息时执行
	@Override
	public void onReceiveMessage(Context context,MiPushMessage message) {
		// The application context is cast to BaseApplication to reach the myDaldaVo state that the
		// Im handlers update.
		myApplication = (BaseApplication) BaseApplication.getInstance().getApplicationContext();
        String content = message.getContent();
        JSONObject jsonobj = null;  
        try {
           // A payload that is not JSON is only printed; jsonobj stays null and the message leads
           // to no action.
           jsonobj = new JSONObject(content);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        if (jsonobj != null){
			if(message.getPassThrough() == 1){
	        	try {
					// A missing "tag" key throws JSONException, which is caught at the end of this
					// branch, so nothing else happens.
					if((jsonobj.getString("tag")).equals("Im")){
						//left
						try{
							// Each type check has its own try, so a missing "type" key is logged
							// once per check and the remaining checks still run. At most one check
							// can match a given type.
							if(jsonobj.getString("type").equals("Top")){
								AleartUtils.showNotifition(BaseApplication.getInstance().getApplicationContext(), "top aleart");
							}
						}catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
						}

						//public
						try{
							if(jsonobj.getString("type").equals("Mine")){
								myApplication.myDaldaVo.setRedDot3(true);
								myApplication.myDaldaVo.setRedDot4(true);
								//发送广播，更新消息列表
								Intent intent = new Intent();
								// The flags are set before sending, so anything reacting to this
								// broadcast sees the updated myDaldaVo.
								intent.setAction("com.daldavo.receive");
								myApplication.getApplicationContext().sendBroadcast(intent);
							}
						}catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						
						//public circle
						try{
							if(jsonobj.getString("type").equals("FashionCircle")){
								myApplication.myDaldaVo.setRedDot1(true);
								// optString does not throw when avatar_url is absent, so the flag
								// is still set and the broadcast still goes out.
								myApplication.myDaldaVo.setRedDot1Img(jsonobj.optString("avatar_url"));
								//发送广播，更新消息列表
								Intent intent = new Intent();
								intent.setAction("com.daldavo.receive");
								myApplication.getApplicationContext().sendBroadcast(intent);
							}
						}catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						
						//dapei classroom
						try{
							if(jsonobj.getString("type").equals("DapeiClassroom")){
							}
						}catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						
						//dapei community
						try{
							if(jsonobj.getString("type").equals("DapeiCommunity")){
								myApplication.myDaldaVo.setDapeiRed(true);
								myApplication.myDaldaVo.setRedDot2(true);
								
								//发送广播，更新消息列表
								Intent intent = new Intent();
								intent.setAction("com.daldavo.receive");
								myApplication.getApplicationContext().sendBroadcast(intent);									
							}
						}catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(message.getPassThrough() == 0){
				//尚街霸管理员推送
	        	try {
					// Tags are compared in order, and a tag matching none of the three starts
					// nothing.
					if((jsonobj.getString("tag")).equals("Dapei")){
						//public dapei
						try{
		                	try{
			    				// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context
			    				// is not an activity. The main screen is started first so that the
			    				// detail screen is launched on top of it.
			    				Intent intent2 = new Intent(context, SjbMainFragmentActivity.class);  
			    				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    				context.startActivity(intent2); 
			    			} catch(Exception e){
			    				LogUtils.e(e.getMessage(), e);
			    			}  
			    			
							try{
			                	Intent aIntent = new Intent();
			                	aIntent.setClass(context, DeployDetailFragmentActivity.class);
			                	aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			                	aIntent.putExtra("Position", -1);
			                	// A missing "id" key throws inside this try, so the main screen is
			                	// still opened but the detail screen is not.
			                	aIntent.putExtra("DapeiId", jsonobj.getString("id"));
			                	context.startActivity(aIntent);
			            	}catch(Exception e){
			        	    	LogUtils.e(e.getMessage(),e);	
			        	    }
		                }catch(Exception e){
		        	    	LogUtils.e(e.getMessage(),e);	
		        	    }
					}else if((jsonobj.getString("tag")).equals("Hd")){
						//public huodong
						try{
		                	try{
			    				Intent intent2 = new Intent(context, SjbMainFragmentActivity.class);  
			    				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    				context.startActivity(intent2); 
			    			} catch(Exception e){
			    				LogUtils.e(e.getMessage(), e);
			    			}  
			    			
							try{
			                	Intent aIntent = new Intent();
			                	aIntent.setClass(context, MovableWebViewActivity.class);
			                	aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			                	// A missing detail_url throws here, leaving only the main screen
			                	// opened. web_text passes a fixed title string.
			                	aIntent.putExtra("web_url", jsonobj.getString("detail_url"));
			                	aIntent.putExtra("web_text", "活动详情");
			                	context.startActivity(aIntent);
			            	}catch(Exception e){
			        	    	LogUtils.e(e.getMessage(), e);
			        	    }
		                }catch(Exception e){
		        	    	LogUtils.e(e.getMessage(),e);
		        	    }
					}else if((jsonobj.getString("tag")).equals("DapeiCommunity")){
						//public dapei community
						String questionId = jsonobj.getString("question_id");
						String questionTitle = jsonobj.getString("question_title");
						
						try{
		                	try{
			    				Intent intent2 = new Intent(context, SjbMainFragmentActivity.class);  
			    				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    				context.startActivity(intent2); 
			    			} catch(Exception e){
			    				LogUtils.e(e.getMessage(), e);
			    			}  
			    			
							try{
			                	Intent mIntent = new Intent(context, DapeiCommunityAnswerActivity.class);
		                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                        mIntent.putExtra("req_itemid", questionId);
		                        mIntent.putExtra("req_title", questionTitle);
		                        context.startActivity(mIntent);
			            	}catch(Exception e){
			        	    	LogUtils.e(e.getMessage(), e);
			        	    }
		                }catch(Exception e){
		        	    	LogUtils.e(e.getMessage(),e);	
		        	    }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    }         
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
