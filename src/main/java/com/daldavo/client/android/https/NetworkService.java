/*
 * Wraps the app's server calls as static methods. Each one builds a request address or JSON body,
 * hands it to a shared helper, and returns the raw reply text (or image bytes) for the caller to
 * parse. Most reads go through CNHttpHelper.getHttp, and posts go through
 * HttpJSONParse.connectionForPostResult with a body made by JacksonJsonUtil. One search uses
 * xUtils HttpUtils directly, and one theme read goes through CacheHttpHelper. No state is kept
 * between calls. Every method catches its own exceptions, logs them and returns its initial value
 * (null for most, an empty string for a few), so callers must handle both.
 */
package com.daldavo.client.android.https;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.entity.Lottery;
import com.daldavo.client.android.entity.PublishPairs;
import com.daldavo.client.android.entity.SreachRequestNT;
import com.daldavo.client.android.push.BaiduPushBean;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.UrlEncoder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Has no fields, so the methods are independent and may be called in any order; only the token
 * passed by the caller ties requests to a user.
 */
public class NetworkService {
	/**
	 * 获得应用列表（前10条）
	 * 
	 * */
	public static String getAppList() {
		// The limit=10 query parameter is what caps this list at ten entries; getAppMarket uses
		// the same path without it.
		String url = "http://www.fashion-app.example:8080/brand_admin/apps.json?android=1&limit=10";
		String resultJo = null;
		try{
			 resultJo = CNHttpHelper.getHttp(url);
		} catch(Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		// Stays null if getHttp threw, so a null return means the request failed rather than an
		// empty list.
		return resultJo;
	} 
	
	/**
	 * 上传百度推送给服务器
	 * 
	 * */
	public static String postPushRegister(String token,String userId,String channelId,String devicesId){
		 // The token travels in the query string, while the device details travel in the JSON body
		 // built below.
		 String  url = "http://www.fashion-app.example:8080/sjb/user_devices.json?token="+token;
		 String jsonObject = null;
		  try {
			   BaiduPushBean bb=new BaiduPushBean();
			    bb.setBaidu_uid(userId);
			    bb.setChannel_id(channelId);
			    bb.setDevice_id(devicesId);
			    // Every registration sends the device type as the fixed string "3", whatever
			    // device the other ids describe.
			    bb.setDevice_type("3");
			   jsonObject = HttpJSONParse.connectionForPostResult(url,JacksonJsonUtil.beanToJson(bb));
		  } catch (Exception e) {
		   // Unlike the other methods, this one prints the stack trace instead of logging through
		   // LogUtils; it still returns null on failure.
		   e.printStackTrace();
		  }
		  return jsonObject;   
	}
	/**
	 * 应用市场列表
	 * 
	 */
	public static String getAppMarket(){
		String resultJo = null;
		// Same endpoint as getAppList but without the limit, so the server decides how many
		// entries come back.
		String url = "http://www.fashion-app.example:8080/brand_admin/apps.json?android=1";
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		} 
		return resultJo;
	}
	
	/**
	 * 获取搭配类型列表
	 * 
	 * */
	public static String getDapeiPairsList(){
		String url = "http://www.fashion-app.example:8080/cgi/autocomplete.categories.json";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		} 
		return resultJo;
	}
	
	
	/**
	 * 根据搜索类型获取对应的信息列表
	 * 
	 * @param sreachRnt
	 * @return 对应的信息列表
	 * 
	 * */
	public static String getPairsListitem(Context context,SreachRequestNT sreachRnt,String token){
		String url = "";
		String resultStr = null;
		try {
			// The search bean is serialised to JSON and run through UrlEncoder.encode so it can be
			// carried as the single "request" query value.
			StringBuffer sbr=new StringBuffer();
			sbr.append("http://www.fashion-app.example:8080/cgi/search.editor_things.json?token=" + token + "&request=");
			sbr.append(UrlEncoder.encode(JacksonJsonUtil.beanToJson(sreachRnt)));
			url = sbr.toString();
			 resultStr = CNHttpHelper.getHttp(url);
			 // A null reply is turned into "", but if an exception is thrown first the method
			 // still returns null, so callers see both values.
			 if(resultStr == null)
				 resultStr = "";
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		} 
		return resultStr;
	}
	
	/**
	 * 发布搭配数据
	 * 
	 * */
	public static String postPublishData(PublishPairs pps, String token) {
		JSONStringer js;
		// Starts as "" so that a failure while building the body returns an empty string rather
		// than null.
		String resultStr = "";
		try {
			js = new JSONStringer();
			js.object();
			js.key("token").value(token);
			// value(String) stores the bean's JSON as an escaped string, not a nested object: a
			// bean {"a":1} with token t gives {"token":"t","request":"{\"a\":1}"}.
			js.key("request").value(JacksonJsonUtil.beanToJson(pps));
			js.endObject();
			resultStr = HttpJSONParse.connectionForPostResult(
					"http://www.fashion-app.example:8080/cgi/set.publish.json", js.toString());
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultStr;
	}

	/**
	 * 保存搭配草稿
	 * 
	 * */
	public static String postDraftData(PublishPairs pps, String token) {
		JSONStringer js;
		// Builds the same token/request body as postPublishData and differs only in the endpoint
		// it posts to.
		String resultStr = "";
		try {
			js = new JSONStringer();
			js.object();
			js.key("token").value(token);

			js.key("request").value(JacksonJsonUtil.beanToJson(pps));
			js.endObject();
			resultStr = HttpJSONParse.connectionForPostResult(
					"http://www.fashion-app.example:8080/cgi/set.draft.json", js.toString());
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultStr;
	}
	/**
	 * 获得搜索搭配列表
	 */
	public static String getSearchPairsList(String str){
		String result = null;
		RequestParams params = new RequestParams();
		// Here xUtils adds the caller's string as the "request" query parameter, instead of it
		// being concatenated into the URL by hand.
		params.addQueryStringParameter("request", str);
		HttpUtils http = new HttpUtils();
		// 1000 * 30 = 30000 ms, so xUtils may answer an identical GET from its cache for 30
		// seconds after the first reply.
		http.configCurrentHttpCacheExpiry(1000 * 30);
		String url = "http://www.fashion-app.example:8080/cgi/autocomplete.category_id_titles.json";
		try {
			 // sendSync blocks the calling thread until the response arrives, and readString then
			 // reads the whole body into the result.
			 ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET,url,params);
			 result = responseStream.readString();
		} catch(Exception e) {
			LogUtils.e(e.getMessage(),e);
		} 
		return result;
	} 
	
	/**
	 * 提交抽奖用户信息
	 * 
	 * */
	public static String postLotteryUserinfo(Lottery ltt,String token){
		// The URL ends with "&" after the token; the lottery bean goes in the POST body as JSON,
		// not in the query string.
		String  url = "http://www.fashion-app.example:8080/sjb/join_lotteries?token="+token+"&";
		String jsonObject = "";
		  try {
		   jsonObject = HttpJSONParse.connectionForPostResult(url,JacksonJsonUtil.beanToJson(ltt));
		   // A null reply is normalised to "" here, and the catch leaves the initial "", so this
		   // method never returns null.
		   if(jsonObject == null)
			   jsonObject = "";
		  } catch (Exception e) {
		   LogUtils.e(e.getMessage(),e);
		  }
		  return jsonObject;   
	}
	
	/**
	 * 获得发布页的风格
	 * 
	 * */
	public static String getPublishStyle(){
		String url = "http://www.fashion-app.example:8080/info/publish_dapei_tags.json";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch ( Exception e) {
			LogUtils.e(e.getMessage(),e);
		} 
		return resultJo;
	}
	/**
	 * 获得裁剪后的图片
	 * 
	 * */
	public static byte[] getCropperImage(Context context,ArrayList<PublishPairs.Items.Mask_spec> maskSpecs,String sameTId,String token) {
		StringBuffer sbr = new StringBuffer();
		String path = "";
		byte[] bitmap = null;
		sbr.append("http://www.fashion-app.example:8080/collocations/mask_spec?spec=");
		// The mask specs are serialised as one JSON array and encoded into the spec parameter; tid
		// and token are appended unchanged after it.
		sbr.append(UrlEncoder.encode(JacksonJsonUtil.listToJson(maskSpecs)));
		sbr.append("&tid=");
		sbr.append(sameTId);
		sbr.append("&token=");
		sbr.append(token);
		path = sbr.toString();
		try {
			// Returns the downloaded bytes, or null if the fetch throws, so callers must check
			// before decoding an image.
			bitmap = BitmapTools.getBytesFromUrl(path);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return bitmap;
	}
	/**
	 * 获取带模板的图片
	 * 
	 * */
	public static byte[] getTemplateImage(String strImgId, String temlateID,float scale,float x,float y) {
		StringBuffer sbr = new StringBuffer();
		byte[] bitmap = null;
		// Unlike getCropperImage, this address carries no token and takes a template id plus
		// placement values instead of mask specs.
		sbr.append("http://fashion-app.example//collocations/mask_spec?tid=");
		sbr.append(strImgId);
		sbr.append("&template_id=");
		sbr.append(temlateID);
		sbr.append("&x=");
		// Floats are appended with Float.toString, so x = 1.5f becomes "1.5" and a large value
		// such as 1.0E7f appears in exponent form.
		sbr.append(x);
		sbr.append("&y=");
		sbr.append(y);
		sbr.append("&scale=");
		sbr.append(scale);
		try {
			bitmap = BitmapTools.getBytesFromUrl(sbr.toString());
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return bitmap;
	}

	/**
	 * 获得品牌的tag
	 * 
	 * */
	public static String getBrandcategory() {
		String url = "http://www.fashion-app.example:8080/info/brand_tags.json";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 获得搭配主题列表
	 * 
	 * */
	public static String getDeployThemes(String token) {
		String url = "http://www.fashion-app.example:8080/info/dapei_themes.json?token="
				+ token;
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 获得搭配主题列表（带缓存）
	 * 
	 * */
	public static String getDeployThemes(String token,String name) {
		String url = "http://www.fashion-app.example:8080/info/dapei_themes.json?token="
				+ token;
		String resultJo = null;
		try {
			resultJo = CacheHttpHelper.getHttp(url,name);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
	
	/**
	 * 获得轮播列表
	 * 
	 * */
	public static String getDeployBanner(String token) {
		String url = "http://www.fashion-app.example:8080/info/app_banner_new.json?token=" + token;
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
	
	/**
	 * 获得搭配首页分类项
	 * 
	 * */
	public static String getDeployCategory() {
		String url = "http://www.fashion-app.example:8080/info/hot_dapei_tags.json";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
	
	/**
	 * 获得搭配分类列表页中ViewPager中单个item的相关数据
	 * 
	 * */
	public static String getDeployCategoryViewPager(String category_id,
			int current_page) {
		// The id and page are joined in as given: category "5" and page 2 give
		// "...index=dapei&tag_id=5&page=2".
		String url = "http://www.fashion-app.example:8080/info/search.json?index=dapei&tag_id="
				+ category_id + "&page=" + current_page;
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 获得主题列表页ViewPager单个item的相关数据
	 * 
	 * */
	public static String getDeployThemeViewPager(String theme_id,int current_page) {
		// Pages themes by theme_id; the page number is appended with int formatting, so there is
		// no padding or validation.
		String url = "http://www.fashion-app.example:8080/dapeis/index_all.json?theme_id="
				+ theme_id + "&page=" + current_page;
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
	
	/**
	 * 获得品类的类型项
	 * 
	 * */
	public static String getBabyCategory() {
		String url = "http://www.fashion-app.example:8080/info/item_categories.json";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
	
	/**
	 * 获得搭配种类项
	 * 
	 * */
	public static String getBabyCategory1() {
		String url = "http://www.fashion-app.example:8080/cat/search_dapei.json";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 请求指定地址并返回结果
	 * 
	 * */
	public static String getUrlString(String path) {
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(path);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 品类列表中每项对应的列表内容信息
	 * 
	 * */
	public static String getBabyCategoryViewPager(String category_id,int current_page) {
		String resultJo = null;
		// Same search endpoint as the category pager but with index=item and a category_id key
		// instead of tag_id.
		String url = "http://www.fashion-app.example:8080/info/search.json?index=item&category_id="
				+ category_id + "&page=" + current_page;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 获得分类页面的筛选条件
	 * 
	 * */
	public static String getBabyFilter() {
		// With only index=sku and no id or page, this request carries no paging and asks for the
		// filter data as a whole.
		String url = "http://www.fashion-app.example:8080/info/search.json?index=sku";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 获得热门资讯中的分类项
	 * 
	 * */
	public static String getInformationCategory() {
		String url = "http://www.fashion-app.example:8080/info/activity_types.json";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 获得热门资讯中的对应分类列表内容信息
	 * 
	 * */
	public static String getNearbyInformation(String url) {
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 获得时尚圈子的列表信息
	 * 
	 * */
	public static String getFashionCircles(String url) {
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
	
	/**
	 * 根据经纬度获得所在城市
	 * 
	 * */
	public static String getAreaCity(double longitude, double latitude) {
		// Doubles are formatted with Double.toString and longitude comes first: (116.4, 39.9)
		// gives "lng=116.4&lat=39.9".
		String url = "http://www.fashion-app.example:8080/info/area_city.json?lng="
				+ longitude + "&lat=" + latitude;
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
	
	/**
	 * 返回所有城市列表
	 * param:
	 * 无
	 * return:
	 * 所有城市
	 */
	public static String getSAreaCities() {
		String url = "http://www.fashion-app.example:8080/areas/info/get_cities.json";
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}

	/**
	 * 区县列表
	 * 
	 * param:
	 * 城市id
	 * return:
	 * 此城市的所有区县
	 */
	public static String getCitiesDist(String cityId) {
			// The city id is appended as given; getCitiesStreets builds its URL the same way
			// against a different path.
			String url = "http://www.fashion-app.example:8080/areas/info/get_dist.json?city_id="
					+ cityId;
			String resultJo = null;
			try {
				resultJo =  CNHttpHelper.getHttp(url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return resultJo;
	}

	/**
	 * 返回热门街道列表
	 * 
	 * param：
	 * 城市id
	 * return:
	 * 热门街道
	 */
	public static String getCitiesStreets(String cityId) {
			String url = "http://www.fashion-app.example:8080/recommends/info/recommended_streets.json?city_id="
					+ cityId;
			String resultJo = null;
			try {
				resultJo =  CNHttpHelper.getHttp(url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return resultJo;
	}

	/**
	 * 通过区id获得其下所有街道
	 * 
	 * param：
	 * 区一级id
	 * return
	 * 所有街道
	 * 
	 */
	public static String getDistStreets(String dpId) {
			// Takes a district-level id under the dp_id key and returns the server's street list
			// for it as raw text.
			String url = "http://www.fashion-app.example:8080/areas/info/get_subdist.json?dp_id="
					+ dpId;
			String resultJo = null;
			try {
				resultJo =  CNHttpHelper.getHttp(url);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return resultJo;
	}

	/**
	 * 获得搭配数据
	 * 
	 * param:
	 * 请求地址
	 * return :
	 * 对应的搭配数据
	 * 
	 * */
	public static String getDapeiAll(String urlToken) {
		String resultJo = null;
		try {
			// The caller supplies the whole address, including any token, so nothing is added
			// here.
			resultJo =  CNHttpHelper.getHttp(urlToken);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
			
		return resultJo;
	}

	/**
	 * 退出登陆
	 * 
	 * param:
	 * token
	 * return :
	 * json对象
	 * 
	 * */
	public static String getLoginout(String token){
		// Signing out is a plain GET carrying the token; a null return means the request threw,
		// not that sign-out was refused.
		String url = "http://www.fashion-app.example:8080/accounts/info/sign_out.json?token="+token;
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
	
	/**
	 * 获取用户的私信总数
	 * 
	 * param:
	 * 用户id
	 * 该用户的token
	 * return:
	 * json对象
	 * 
	 * */
	public static String getSNewSM(String fid,String token){
		// The user id becomes a path segment while the token stays a query parameter, so an id
		// containing "/" would change the path.
		String url = "http://www.fashion-app.example:8080/users/"+fid+"/unread_count.json?token="+token;
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
			
		return resultJo;
	}
	
	/**
	 * Identical to getUrlString: any caller-built URL is fetched, and failures are logged and
	 * return null.
	 */
	public static String getUrlResult(String url){
		String resultJo = null;
		try {
			resultJo =  CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return resultJo;
	}
}
