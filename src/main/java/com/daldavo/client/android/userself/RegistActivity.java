/*
 * Registers a new account. The handler checks that all four fields are filled and the passwords
 * match, then builds a nested JSON body and posts it on a ContentTask with the loading dialog
 * shown. The task dismisses the dialog, finishes the activity when "result" is 0, and otherwise
 * shows the server's "error" text, or a generic failure toast if that cannot be read.
 */
package com.daldavo.client.android.userself;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegistActivity  extends BaseActivity {

	//加载对话框
    private LoadingProcessDialog loading;
	
	private EditText email, pwd, pwdConfirm, nickname;
    private Button regist;

    final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener(){
    	public void onClick(View v) {
    		finish();
    	}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		
		View mNavBackBtn = this.findViewById(R.id.sjb_left_corner);
        if (mNavBackBtn != null) {
        	mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
        }
        
        // Created once in onCreate and reused on every click; ContentTask dismisses it when the
        // reply arrives.
        loading = new LoadingProcessDialog(this);

        try{
        	findView();
        	setListener();
        }catch(Exception e){
        	LogUtils.e(e.getMessage(), e);
        }
   
	}
	
    private void findView() {
    	try{
    		email = (EditText) findViewById(R.id.user_name);
        	pwd = (EditText) findViewById(R.id.user_pwd);
            nickname = (EditText) findViewById(R.id.user_nickname);
        	pwdConfirm = (EditText) findViewById(R.id.user_pwd_confirm);
        	regist = (Button) findViewById(R.id.regist_btn);
        	
    	}catch(Exception e){
	    	LogUtils.e(e.getMessage(), e);
	    }
	}

	private void setListener() {
		
    	regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All four values are trimmed, including the passwords, so leading and trailing
				// spaces never reach the server.
				String mEmail = email.getText().toString().trim();
				String mNickname = nickname.getText().toString().trim();
				String mPwd = pwd.getText().toString().trim();
				String mPwdConfirm = pwdConfirm.getText().toString().trim();
				
				// Empty fields are checked before the password match, so a mismatch is reported
				// only when every field is filled.
				if(StringUtils.isEmpty(mEmail) || StringUtils.isEmpty(mNickname)
					|| StringUtils.isEmpty(mPwd) || StringUtils.isEmpty(mPwdConfirm)){
                    showShortToast("账号或密码不能为空");
				}else if(!mPwd.equals(mPwdConfirm)){
                    showShortToast("请重新确认密码");
				}else{
					

					String url = "http://www.app-server.example:8080/accounts/info.json";
					// The body is built before the dialog is shown. It travels as the second task
					// parameter, with the URL as the first.
					String jr = generateJsonRequest(mEmail, mNickname, mPwd, mPwdConfirm);
                    //显示加载进度对话框
                    loading.show();
                    //多线程验证
                    try{
                        AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url,jr);
                    }catch(Exception e){
                        LogUtils.e(e.getMessage(),e);
                    }
				}
			}
		});
    	
	};
	
	private String generateJsonRequest(String email, String nickname, String pwd,
			String pwdAgain){
		
		// Produces {"user":{"name":…,"email":…,"password":…,"password_confirmation":…}}, with the
		// nickname sent as name.
		JSONStringer js = new JSONStringer();
		try{
			js.object();
				js.key("user");
					js.object();
						js.key("name").value(nickname); 
						js.key("email").value(email);
						js.key("password").value(pwd);
						js.key("password_confirmation").value(pwdAgain);
			        js.endObject();
            js.endObject();
		}catch(JSONException e){
			LogUtils.e(e.getMessage(),e);
            // After this toast, the partly built string is still returned and the request is still
            // sent.
            showShortToast("注册失败");
		}
		return js.toString();
	}
	
	  private class ContentTask extends AsyncTask<String, Integer,String>{
		 
	        private String name;
	 
	        public ContentTask(String name){
	            this.name=name;
	        }
	 
	        @Override
	        protected  String doInBackground(String... params) {
	        	// No catch here, so an exception from the post ends the task without onPostExecute
	        	// running.
	        	return HttpJSONParse.connectionForPostResult(params[0] , params[1]);
	        }
	        @Override
	        protected void onPostExecute(String result) {
                // The raw reply text is shown first, before it is parsed.
                showShortToast(result);
				if (loading != null) {
					loading.dismiss();
				}
				try {
					// A "result" of 0 means success and closes the screen. Any other integer shows
					// the server's "error" string instead.
					if (new JSONObject(result).getInt("result") == 0) {
                        showShortToast("注册成功");
						finish();
					} else {
						String error = new JSONObject(result).getString("error");
                        showShortToast(error);
					}

				}catch (JSONException e){
                    // Reached when the reply is not JSON or lacks an integer "result". It still
                    // tries "error", and falls back to the generic failure toast if that also
                    // fails.
                    LogUtils.e(e.getMessage(),e);
                    try {
                        String error = new JSONObject(result).getString("error");
                        showShortToast(error);

                    }catch (JSONException ee){
                        LogUtils.e(ee.getMessage(),ee);
                        showShortToast("注册失败");
                    }
                } catch (Exception e) {
                    // Any other exception, such as a missing reply, follows the same fallback: the
                    // "error" field first, then the generic toast.
                    LogUtils.e(e.getMessage(),e);
                    try {
                        String error = new JSONObject(result).getString("error");
                        showShortToast(error);
                    }catch (Exception ee){
                        LogUtils.e(ee.getMessage(),ee);
                        showShortToast("注册失败");
                    }
                }
	        }
	        
	 }
	
}
