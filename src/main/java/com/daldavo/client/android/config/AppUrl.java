/*
 * Builds the request URLs for the app's HTTP JSON API by joining strings. Most builders start from
 * the static base URL, while the api/v4 and dapei-detail builders at the end write the host
 * literally and ignore URL. Arguments, tokens included, are inserted exactly as given with no
 * encoding, so callers must pass values that are already valid inside a path or query.
 */
package com.daldavo.client.android.config;

public class AppUrl {
	/**
	 * Public and not final, but the five String fields below are built from it once when the class
	 * loads; reassigning URL later changes only the methods that read URL at call time.
	 */
	public static String URL = "http://www.styleapp.example:8080/";
	public static String dapei_asq = URL + "ask_for_dapeis.json";
	public static String dapei_asq_detail_up = URL + "ask_for_dapeis/1.json"; 
	/**
	 * Holds the same string as dapei_asq, just as comment_req holds the same string as my_ans.
	 */
	public static String my_req = URL + "ask_for_dapeis.json";
	public static String my_ans = URL + "dapei_responses.json";
	public static String comment_req = URL + "dapei_responses.json";
	
	
	/**
	 * Returns the same string as getDeleteReq for the same arguments.
	 */
	public static String getDapei_asq_detail_up(String request_id,String token){
		return URL + "ask_for_dapeis/"+request_id+".json?token="+token;
	}

	public static String getDapei_wenwen_ansDetail(String ans_id,String token){
		return URL + "dapei_responses/"+ans_id+".json?token="+token;
	}
	
	public static String getDapei_asq_detail_down(String request_id,String token){
		// Pages hold 5 items; for example, request_id "7" and token "t" give URL +
		// "dapei_responses.json?request_id=7&token=t&limit=5".
		return URL + "dapei_responses.json?request_id="+request_id+"&token="+token+"&limit="+5;
	}
	
	public static String getDapei_my_req(String user_id,String token){
		// Built on my_req, whose value was fixed at class load, so it does not follow a later
		// change to URL; for example, user_id "42" and token "t" add
		// "?user_id=42&token=t&limit=5".
		return my_req+"?user_id="+user_id+"&token="+token+"&limit="+5;
	}
	
	public static String getDapei_my_ans(String user_id,String token){
		return my_ans+"?user_id="+user_id+"&token="+token+"&limit="+5;
	}
	
	public static String getComment_list(String dapei_response_id,String token){
		return URL + "dapei_responses/"+dapei_response_id+"/comments.json?&token="+token+"&limit="+5;
	}
	
	public static String getComment_req(String token){
		return comment_req+"?token="+token;
	}
	
	
	public static String getDeleteReq(String request_id, String token){
		return URL + "ask_for_dapeis/"+request_id+".json?token="+token;
	}
	
	public static String getDeleteAns(String ans_id, String token){
		return URL + "dapei_responses/"+ans_id+".json?token="+token;
	}
	
	public static String getMedal_Url(String User_id){
		return URL+"users/"+User_id+"/grow_info.json";
	}
	
	public static String getMoney_Url(String User_id,String token){
		return URL+"shangou/users/"+User_id+".json?token="+token; 
	}
	
	public static String getMedal_signUrl(String token){
		return URL+"user_activities.json?token="+token;
	}
	
	public static String getDapeiUrl(String type, String token){
		// type is sent as the order parameter, each page holds 15 items, and cache=1 is always
		// included.
		return URL +"dapeis/index_all.json?cache=1&order="+type+"&token="+token+"&limit=15";
	}
	
	public static String getItemURl(String token){
		return URL + "dapeis/collections.json?limit=10&token="+token;
	}
	
	public static String getItemsDetailURl(String itemId,String token){
		return URL + "dapeis/view/"+itemId+".json?limit=12&token="+token;
	}
	
	public static String getTheme(){
		// Needs no token, unlike most builders here.
		return URL + "info/dapei_tags.json";
	}
	
	public static String getThemeList(String token){
		return URL + "info/dapei_themes.json?limit=10"+"&token="+token;
	}
	
	public static String getThemeDetail(String token,String themeId){
		return URL + "dapeis/theme/" + themeId+".json?token="+token;
	}
	
	public static String getThemeBanner(String token){
		return URL + "info/dapei_banners.json"+"?token="+token;
	}
	
	public static String getFound(){
		return URL + "api/v4/home/metatags_and_themes";
	}
	
	public static String getDapeiReq(){
		return URL + "dapei_requests/main.json";
	}
	
	public static String getSelectionItem(String id,String token){
		return URL+"/dapeis/get_dp_items/"+id+".json?token="+token+"&limit=12";
	}
	
	public static String getLikeSelection(String id,String token){
		return URL+"/users/"+id+"/favorite_collections.json?token="+token+"&limit=10";
	}
	
	//你来决定关注谁
	public static String getFunPeople(String token){
		return URL+"users/info/recommended_new.json?token="+token;
	}
	
	//批量关注
	public static String likeAllPeople(String token){
		return URL+"follows/create_many.json?token="+token;
	}
	//批量取消关注
	public static String deleteAllPeople(String token){
		return URL+"follows/destroy_many.json?token="+token;
	}
	
	//获取验证码
	public static String getPhoneCode(){
		return URL+"users/send_code.json";
	}
	
	//手机号登录
	public static String getUserInfo(){
		return URL+"users/login_with_mobile.json";
	}
	
	public static String getBrandList(String token){
		// The host is written literally here and in every builder below, so changing URL does not
		// redirect these requests.
		return "http://www.styleapp.example:8080/api/v4/brand/list.json?token="+token;
	}
	
	public static String getCreateSelfie(String token){
		return "http://www.styleapp.example:8080/api/v4/selfie/create?token="+token;
	}
	
	public static String getHotTags(String token){
		return "http://www.styleapp.example:8080/api/v4/tag/hot_tags?token="+token;
	}
	
	public static String getDapeiUrlnew(String type){
		return "http://www.styleapp.example:8080/api/v4/home/"+type+".json?limit=15";
	}
	
	public static String getUserLkedItemsApi(String user_id, String token){
		// Only this builder turns a null token into an empty value; the others join a null token
		// as the text "null".
		if(token == null)
			token = "";
		return "http://www.styleapp.example:8080/api/v4/home/liked.json?limit=15&user_id="+user_id+"&token="+token;
	}
	
	public static String getUserBabyApi(String dapei_id, String token){
		return "http://www.styleapp.example:8080/dapeis/get_dp_items/"+dapei_id+".json?&token="+token;
	}
	
	public static String getDapeiDownApi(String dapei_id, String token){
		return "http://www.styleapp.example:8080/dapeis/"+dapei_id+"/get_dapei_detail.json?&token="+token;
	}
	
	public static String getUserLikeMakeApi(String user_id){
		// Same endpoint as getUserLkedItemsApi but with no token parameter at all.
		return "http://www.styleapp.example:8080/api/v4/home/liked.json?limit=15&user_id="+user_id;
	}
}
