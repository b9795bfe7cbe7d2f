/*
 * Keeps the signed-in user's session token and profile fields in memory, loaded from the private
 * SharedPreferences file daldavo_config when an instance is constructed. The store methods replace
 * those fields together. storeAccessToken also writes them to preferences, while storeAnonUser
 * keeps them in memory only and marks the session anonymous. Both then call initPush to register
 * for push. clearAccessToken removes the stored keys and nulls the profile fields. The plain
 * setters change memory only, and the counts, level and anonymous flag are never persisted, so
 * they return to their defaults on the next construction.
 */
package com.daldavo.client.android.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.utils.AppInfoUtils;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.utils.TopOnclickListener;
import com.xiaomi.mipush.sdk.MiPushClient;

public class AccessTokenManager {
	/**
	 * May be null: then initAccessToken loads nothing, the store methods print a stack trace after
	 * already updating memory, and clearAccessToken throws.
	 */
	private Context myContext;
	private String myAccessToken;
	private String myName;
	private String myHeadUrl;
	private String myId;
	private String mqq;
	private String mdesc;
	private String mbg_img;
	private String mcity;
	private String mis_girl;
	/**
	 * Set only in memory by the store methods and never written to preferences, so a session
	 * restored by the constructor always starts as not anonymous.
	 */
	private boolean isAnon = false;
	/**
	 * Counts are held as strings and default to "0"; nothing in this class loads or saves them.
	 */
	private String dapei_count = "0";
	private String dapei_likecount = "0";
	private String following_count = "0";
	private String followers_count = "0";
	private String userLevel = "0";


	public String getAccessToken() {
		return myAccessToken;
	}

	public void setAccessToken(String accessToken) {
		myAccessToken = accessToken;
	}

	public String getName() {
		return myName;
	}

	public void setName(String name) {
		myName = name;
	}

	public String getHeadUrl() {
		return myHeadUrl;
	}

	public void setHeadUrl(String headUrl) {
		myHeadUrl = headUrl;
	}

	public String getId() {
		return myId;
	}

	public void setId(String id) {
		// Also registers id as the MiPush alias for this device; a push failure is printed and the
		// id is still assigned.
		try {
			MiPushClient.setAlias(BaseApplication.getInstance()
					.getApplicationContext(), id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		myId = id;
	}

	public String getDesc() {
		return mdesc;
	}

	/**
	 * getDesc/setDesc and getMdesc/setMdesc read and write the same field, as do the name, head
	 * URL, background, city and gender pairs with and without the m/my prefix.
	 */
	public void setDesc(String mdesc) {
		this.mdesc = mdesc;
	}

	public String getMdesc() {
		return mdesc;
	}

	public void setMdesc(String mdesc) {
		this.mdesc = mdesc;
	}

	public String getBg_img() {
		return mbg_img;
	}

	public String getCity() {
		return mcity;
	}

	public String getIs_girl() {
		return mis_girl;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getMyHeadUrl() {
		return myHeadUrl;
	}

	public void setMyHeadUrl(String myHeadUrl) {
		this.myHeadUrl = myHeadUrl;
	}

	public String getMqq() {
		return mqq;
	}

	public void setMqq(String mqq) {
		this.mqq = mqq;
	}

	public String getMbg_img() {
		return mbg_img;
	}

	public void setMbg_img(String mbg_img) {
		this.mbg_img = mbg_img;
	}

	public String getMcity() {
		return mcity;
	}

	public void setMcity(String mcity) {
		this.mcity = mcity;
	}

	public String getMis_girl() {
		return mis_girl;
	}

	public void setMis_girl(String mis_girl) {
		this.mis_girl = mis_girl;
	}

	public void setIs_girl(String mis_girl) {
		this.mis_girl = mis_girl;
	}
	public AccessTokenManager(Context context) {
		// The saved profile is loaded right away, so a new instance reflects whatever the last
		// storeAccessToken committed.
		myContext = context;
		initAccessToken();
	}
	
	
	public String getDapei_count() {
		return dapei_count;
	}

	public void setDapei_count(String dapei_count) {
		this.dapei_count = dapei_count;
	}
	
	public String getDapei_likecount() {
		return dapei_likecount;
	}

	public void setDapei_likecount(String dapei_likecount) {
		this.dapei_likecount = dapei_likecount;
	}

	public String getFollowing_count() {
		return following_count;
	}

	public void setFollowing_count(String following_count) {
		this.following_count = following_count;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	private final static String DALDAVO_CONFIG = "daldavo_config";
	private final static String DALDAVO_CONFIG_ACCESSTOKEN = "daldavo_config_accesstoken";
	private final static String DALDAVO_CONFIG_NAME = "daldavo_config_name";
	private final static String DALDAVO_CONFIG_HEADURL = "daldavo_config_headurl";
	private final static String DALDAVO_CONFIG_ID = "daldavo_config_id";
	private final static String DALDAVO_CONFIG_QQ = "daldavo_config_qq";
	private final static String DALDAVO_CONFIG_DESC = "daldavo_config_desc";
	private final static String DALDAVO_CONFIG_BG_IMG = "daldavo_config_bg_img";
	private final static String DALDAVO_CONFIG_CITY = "daldavo_config_city";
	private final static String DALDAVO_CONFIG_IS_GIRL = "daldavo_config_is_girl";

	/**
	 * Keys that were never stored read as null; an exception is printed and keeps whatever fields
	 * were read before it.
	 */
	private void initAccessToken() {
		if (myContext != null) {
			try {
				SharedPreferences sp = myContext.getSharedPreferences(
						DALDAVO_CONFIG, Context.MODE_PRIVATE);
				myAccessToken = sp.getString(DALDAVO_CONFIG_ACCESSTOKEN,
						null);
				myName = sp.getString(DALDAVO_CONFIG_NAME, null);
				myHeadUrl = sp.getString(DALDAVO_CONFIG_HEADURL, null);
				myId = sp.getString(DALDAVO_CONFIG_ID, null);
				mqq = sp.getString(DALDAVO_CONFIG_QQ, null);
				mdesc = sp.getString(DALDAVO_CONFIG_DESC, null);
				mbg_img = sp.getString(DALDAVO_CONFIG_BG_IMG, null);
				mcity = sp.getString(DALDAVO_CONFIG_CITY, null);
				mis_girl = sp.getString(DALDAVO_CONFIG_IS_GIRL, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * True for any non-null token, including one set by storeAnonUser or an empty string.
	 */
	public boolean isAccessTokenExist() {
		return myAccessToken != null ? true : false;
	}

	/**
	 * Replaces all nine fields in memory only; preferences still hold the last persisted user,
	 * which a new instance would load again.
	 */
	public void storeAnonUser(String token, String name, String headUrl, String id, 
			String qq, String desc, String bg_img, String city, String is_girl) {
		try {
			myAccessToken = token;
			myName = name;
			myHeadUrl = headUrl;
			myId = id;
			mqq = qq;
			mdesc = desc;
			mbg_img = bg_img;
			mcity = city;
			mis_girl = is_girl;
			isAnon = true;
			initPush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void storeAccessToken(String token, String name, String headUrl, String id, 
			String qq, String desc, String bg_img, String city, String is_girl) {
		try {
			myAccessToken = token;
			myName = name;
			myHeadUrl = headUrl;
			myId = id;
			mqq = qq;
			mdesc = desc;
			mbg_img = bg_img;
			mcity = city;
			mis_girl = is_girl;
			isAnon = false;
			// The fields are assigned before preferences are touched, so if the write throws,
			// memory already holds the new values. Passing null for a value removes that key
			// rather than storing null, and commit writes synchronously on the calling thread.
			SharedPreferences sp = myContext.getSharedPreferences(
					DALDAVO_CONFIG, Context.MODE_PRIVATE);
			sp.edit().putString(DALDAVO_CONFIG_ACCESSTOKEN, myAccessToken)
					.putString(DALDAVO_CONFIG_NAME, myName)
					.putString(DALDAVO_CONFIG_HEADURL, myHeadUrl)
					.putString(DALDAVO_CONFIG_ID, myId)
					.putString(DALDAVO_CONFIG_QQ, mqq)
					.putString(DALDAVO_CONFIG_DESC, mdesc)
					.putString(DALDAVO_CONFIG_BG_IMG, mbg_img)
					.putString(DALDAVO_CONFIG_CITY, mcity)
					.putString(DALDAVO_CONFIG_IS_GIRL, mis_girl).commit();
			initPush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates only the token, name, head URL and id; qq, desc, background, city and gender keep
	 * their previous values both in memory and in preferences. The id is assigned directly, so
	 * unlike setId no MiPush alias is set, and isAnon changes only after the commit succeeds.
	 */
	public void storeAccessToken(String token, String name, String headUrl,
			String id) {
		try {
			myAccessToken = token;
			myName = name;
			myHeadUrl = headUrl;
			myId = id;
			SharedPreferences sp = myContext.getSharedPreferences(
					DALDAVO_CONFIG, Context.MODE_PRIVATE);
			sp.edit().putString(DALDAVO_CONFIG_ACCESSTOKEN, myAccessToken)
					.putString(DALDAVO_CONFIG_NAME, myName)
					.putString(DALDAVO_CONFIG_HEADURL, myHeadUrl)
					.putString(DALDAVO_CONFIG_ID, myId).commit();
			isAnon = false;
			initPush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Registers only when the locally read userId and channelId of AppsjbUser are both non-empty;
	 * otherwise it does nothing. The token sent comes from the application's myDaldaVo object, not
	 * from this instance, so the new token goes out only if myDaldaVo is this manager or holds the
	 * same token.
	 */
	private void initPush(){
		AppsjbUser msjbUser = AppsjbUser.getInstance(BaseApplication
				.getInstance().getApplicationContext());
		msjbUser.readLocalProperties(BaseApplication
				.getInstance().getApplicationContext());

		if (StringUtils.isNotEmpty(msjbUser.userId)
				&& StringUtils.isNotEmpty(msjbUser.channelId)) {
			try {
				TopOnclickListener.baiduPushRegister(((BaseApplication) BaseApplication
						.getInstance().getApplicationContext()).myDaldaVo
						.getAccessToken(), msjbUser.userId, msjbUser.channelId,
						AppInfoUtils.getDevicesId(BaseApplication
								.getInstance().getApplicationContext()));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Removes the nine profile keys and nulls the matching fields; isAnon, the counts and
	 * userLevel keep their values, and the MiPush alias is left as it was.
	 */
	public void clearAccessToken() {
		SharedPreferences sp = myContext.getSharedPreferences(DALDAVO_CONFIG,
				Context.MODE_PRIVATE);
		sp.edit().remove(DALDAVO_CONFIG_ACCESSTOKEN)
				.remove(DALDAVO_CONFIG_NAME)
				.remove(DALDAVO_CONFIG_HEADURL)
				.remove(DALDAVO_CONFIG_ID)
				.remove(DALDAVO_CONFIG_QQ)
				.remove(DALDAVO_CONFIG_DESC)
				.remove(DALDAVO_CONFIG_BG_IMG)
				.remove(DALDAVO_CONFIG_CITY)
				.remove(DALDAVO_CONFIG_IS_GIRL)
				.commit();

		myAccessToken = null;
		myName = null;
		myHeadUrl = null;
		myId = null;
		mqq = null;
		mdesc = null;
		mbg_img = null;
		mcity = null;
		mis_girl = null;
	}

	public boolean isAnon() {
		return isAnon;
	}

	/**
	 * Changes memory only; nothing is written to preferences.
	 */
	public void setAnon(boolean isAnon) {
		this.isAnon = isAnon;
	}
	
	

}
