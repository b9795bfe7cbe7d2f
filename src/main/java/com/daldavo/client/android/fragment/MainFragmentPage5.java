/*
 * Shows a user's profile page, either for the signed-in user or for another user whose id and name
 * come through newInstance. onResume picks a mode in the static type field: 1 for the user's own
 * page, 0 for someone else's, 2 when not logged in and 3 for an anonymous user. It swaps in a
 * child list fragment when that mode changes or the empty view is showing, then fetches the user
 * record with GetUserTask. The task stores the parsed user in the static cafeUser, which a
 * header_right click passes to UserFragmentActivity. If the user is not loaded yet, the click
 * starts a fetch tagged "start" so the activity opens once the data arrives; the static
 * common_nodapei and hind let hindNoView and showNoView toggle the empty view from outside.
 */
package com.daldavo.client.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.CafeUser;
import com.daldavo.client.android.fragmentactivity.UserFragmentActivity;
import com.daldavo.client.android.https.CNHttpHelper;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.DouFragmentUserself;

/**
  * 描    述: 我 的第一个页面
  */
public class MainFragmentPage5 extends BaseFragment implements View.OnClickListener {

	private View mView;
	private Context mContext;
	private View header_right;
	private DouFragmentUserself doUserself;
	private int mScreenW;
	private TextView header_title_text;
	private FrameLayout common_frame;
	private static View common_nodapei;//空视图
	/**
	 * When false, hindNoView and showNoView leave the empty view untouched; onResume resets it to
	 * true and hindNoViewAwalys clears it for another user's page.
	 */
	private static boolean hind = true;
	// 1代表自己界面，0代表别人界面，2代表未登录，3代表匿名用户
	public static int type = -1;
	private BaseApplication myApplication;
	private String target_id = null;//传递过来的对象
	public static CafeUser cafeUser = null;
	/**
	 * Id used in both request URLs; null when not logged in, which skips the user fetch in
	 * onResume.
	 */
	private String target_id_rece = null;//当前有效的userid
	private String target_name=null;
	

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container != null) {
			mView = inflater.inflate(R.layout.maindapei_tab5, null);
			mContext = getActivity();
			mScreenW = DeviceInfoUtil.getDensityWidth(getActivity());
			myApplication = (BaseApplication) getActivity().getApplication();
			type = -1;
			findView();
			// A passed target shows the passed name and hides header_right; otherwise the
			// signed-in user's name is shown.
			if(target_id!=null){
				header_title_text.setText(target_name);
				header_right.setVisibility(View.GONE);
			}else{
				header_title_text.setText(myApplication.myDaldaVo.getName());
			}
			return mView;
		}
		return null;
		
	}

	private Fragment getListFragment() {
		String url = "http://www.fashionapi.example:8080/api/v4/home/created.json?token="
				+ myApplication.myDaldaVo.getAccessToken() + "&limit=12&user_id=" + target_id_rece;
		// Each call builds a new list fragment and keeps it in doUserself so GetUserTask can call
		// updateTopView on it.
		doUserself= new DouFragmentUserself().newInstance(url, "dapeis");
		return doUserself;
	}
	
	private void findView() {
		header_right = mView.findViewById(R.id.header_right);
		header_right.setOnClickListener(this);
		header_title_text=(TextView) mView.findViewById(R.id.header_title_text);
		common_frame=(FrameLayout) mView.findViewById(R.id.common_frame);
		common_nodapei=mView.findViewById(R.id.common_nodapei);
	}
	
	
	//获取实例
	public static MainFragmentPage5 newInstance(String target_id,String target_name){
		MainFragmentPage5 fragment = new MainFragmentPage5();
		// A null target_id means the page shows the signed-in user.
		fragment.target_id=target_id;
		fragment.target_name=target_name;
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_right:
			// With the user already loaded, the activity opens at once with the user serialized
			// under "myCafeUser". Otherwise the fetch gets a second parameter "start", so
			// onPostExecute opens the activity after loading.
			if (cafeUser != null) {
				Intent intent = new Intent(mContext,
						UserFragmentActivity.class);
				intent.putExtra(UserFragmentActivity.TOACTION,
						UserFragmentActivity.USEROPTION);
				Bundle bundle = new Bundle();
				bundle.putSerializable("myCafeUser", cafeUser);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				
				try {
					String url = "http://www.fashionapi.example:8080/users/" + target_id_rece + ".json?token="
							+ myApplication.myDaldaVo.getAccessToken();
					AsyncTaskExecutor.executeConcurrently(new GetUserTask(String
							.valueOf(System.currentTimeMillis())), url,"start");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				} 
				
			}
			break;
		default:
			break;
		}
	}
	
	
	

	@Override
	public void onResume() {
		super.onResume();
		common_nodapei=mView.findViewById(R.id.common_nodapei);
		if(cafeUser==null){
			// Kept unclickable until GetUserTask's onPostExecute enables it again.
			header_right.setClickable(false);
		}
		// Mode before recomputing, compared below to decide whether the list must be rebuilt.
		int previousType=type;
		DLogUtil.syso("id1--"+ type);
		header_right.setVisibility(View.VISIBLE);
		hind=true;
		if(target_id!=null){//界面传递过来对象
			target_id_rece=target_id;
			// Example: a passed id equal to the signed-in id gives 1, or 3 if that account is
			// anonymous; any other id gives 0.
			if(target_id.equals(myApplication.myDaldaVo.getId())){
				type=1;
				if(myApplication.myDaldaVo.isAnon()){
					type = 3;
				}
			}else{
				hindNoViewAwalys();
				header_right.setVisibility(View.GONE);
				type=0;
			}
		}else{
			// Bottom padding of 44dp, converted to pixels, is added only when no target id was
			// passed.
			common_frame.setPadding(0, 0, 0, DisplayUtil.dpToPx(44));
			if(myApplication.myDaldaVo.isAccessTokenExist()){
				target_id_rece=myApplication.myDaldaVo.getId();
				type=1;
				if(myApplication.myDaldaVo.isAnon()){
					type = 3;
				}
			}else{
				target_id_rece=null;
				type =2;
			}
		}
		DLogUtil.syso("id2--"+ type);
		// Example: after onCreateView type goes from -1 to 1, so the list fragment is replaced; an
		// unchanged type with the empty view hidden keeps the existing list.
		if(previousType!=type || common_nodapei.getVisibility()==View.VISIBLE){
			DLogUtil.syso("id3--"+ type);
			try {
				FragmentTransaction ft = getChildFragmentManager()
			    .beginTransaction();
				ft.replace(R.id.common_frame, getListFragment());
				ft.commit();
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		// Refetches the user on every resume; without the "start" parameter, onPostExecute does
		// not open the activity.
		if(target_id_rece!=null) try {
			String url = "http://www.fashionapi.example:8080/users/" + target_id_rece + ".json?token="
					+ myApplication.myDaldaVo.getAccessToken();
			AsyncTaskExecutor.executeConcurrently(new GetUserTask(String
					.valueOf(System.currentTimeMillis())), url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		} 
		
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared view only if it still belongs to this fragment's layout, so another
		// instance's view stays.
		if(mView!=null && common_nodapei==mView.findViewById(R.id.common_nodapei)){
			common_nodapei=null;
		}
	}
	
	//销毁用户信息
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the user shared by every instance, so getUser returns null afterwards.
		if(cafeUser!=null){
			cafeUser=null;
		}
	}
	//返回当前用户信息
	public static CafeUser getUser(){
		return cafeUser;
	}
	
	/**
	 * Replaces the shared user with the given one, which may be null.
	 */
	public static void reNewUser(CafeUser cafeUser2){
		if(cafeUser!=null){
			cafeUser=null;
		}
		cafeUser=cafeUser2;
	}

	
	//始终隐藏空视图
	private void hindNoViewAwalys(){
		hind=false;
		common_nodapei.setVisibility(View.GONE);
	}
	//隐藏空
	public static void hindNoView(){
		if(hind && common_nodapei!=null)
		common_nodapei.setVisibility(View.GONE);
	}
	//显示空
	public static boolean showNoView(){
		// Returns hind even when common_nodapei is null and nothing was shown.
		if(hind && common_nodapei!=null)
		common_nodapei.setVisibility(View.VISIBLE);
		return hind;
	}
	
	// 获取user信息
	private class GetUserTask extends AsyncTask<String, Integer, String> {

		private String name;
		private CafeUser user;

		public GetUserTask(String string) {
			this.name=string;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				if(user!=null){
					user=null;
				}
				// The token value is masked before logging the URL.
				DLogUtil.syso("用户信息"+params[0].replaceAll("token=[^&]*", "token=***"));
				// A failed request or parse leaves user null and returns null, so no activity is
				// opened.
				user = BaseApplication.getObjectMapper().readValue(
						CNHttpHelper.getHttp(params[0]), CafeUser.class);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				// With a single parameter, params[1] throws; the exception is swallowed and null
				// is returned.
				if(params[1].equals("start")){
					return "start";
				}
			} catch (Exception e) {
			}
			return null;
		}
		

		@Override
		protected void onPostExecute(String result) {
			// Assigned even when null, so a failed fetch clears the shared user.
			cafeUser = user;
			// Skips all view updates when the fragment is no longer attached.
			if (getActivity() != null) {
				header_title_text.setText("");
				if(doUserself!=null){
					doUserself.updateTopView();
				}
				if (cafeUser!= null) {
					try {
						header_title_text.setText(cafeUser.user.name);
						if(result!=null && result.equals("start")){
							Intent intent = new Intent(mContext,
									UserFragmentActivity.class);
							intent.putExtra(UserFragmentActivity.TOACTION,
									UserFragmentActivity.USEROPTION);
							Bundle bundle = new Bundle();
							bundle.putSerializable("myCafeUser", cafeUser);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// Without a loaded user, the title falls back to the passed name or the
					// signed-in user's name.
					header_title_text.setText(target_id!=null ? target_name : myApplication.myDaldaVo.getName());
				}
				header_right.setClickable(true);
			}

		}
	}
	

	public static int getType() {
		return type;
	}

	public static void setType(int type) {
		MainFragmentPage5.type = type;
	}
	
	
	
}
