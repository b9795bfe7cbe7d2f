/*
 * Collects a free-text feedback message and posts it to the server. onCreate wires the back
 * button, keeps the application object, then finds the views and attaches the send listener,
 * logging any exception from those steps. On a send tap, non-empty trimmed text is wrapped in JSON
 * by generateJsonRequest and posted by ContentTask, with the access token added to the URL when
 * one exists. A reply whose "result" is 0 shows a success toast and closes the screen; any other
 * code, or unparseable JSON, shows a failure toast.
 */
package com.daldavo.client.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FeedbackActivity extends BaseActivity {
  
  /**
   * Shared listener that closes this screen; it is attached to the back view when the layout
   * provides one.
   */
  final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      FeedbackActivity.this.finish();
    }
  };
  
  private ImageButton done;
  private EditText suggest;
  
  private BaseApplication myApplication;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.sjb_feedback);
    
		View mNavBackBtn = super.findViewById(R.id.sjb_left_corner);
    // Skips wiring when the layout has no view with this id.
    if(mNavBackBtn != null) {
      mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
    }
    
    // 获取Application
    myApplication = (BaseApplication) getApplication();
    
    // findView must run first, since setListener dereferences the done button it assigns.
    try {
			findView();
			setListener();
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
  }
  
  @Override
	protected boolean isSlideIn() {
		return false;
	}
  
  private void findView() {
    this.done = (ImageButton) super.findViewById(R.id.sjb_right_corner);
    this.suggest = (EditText) super.findViewById(R.id.sjb_suggest_text);
  }
  
  private void setListener() {
    this.done.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if(StringUtils.isNotEmpty(suggest.getText().toString().trim())) {
          // The URL already ends in "?", so the token pair is appended directly; without a token
          // the URL is sent ending in "?".
          String url = "http://api.example:8080/about/send_feedback.json?";
					
          if(myApplication.myDaldaVo.isAccessTokenExist()) {
            url += ("token=" + myApplication.myDaldaVo.getAccessToken());
          }
          
          String jr = generateJsonRequest(suggest.getText().toString().trim());
          
          try {
  					// The URL and body are passed in this order, matching params[0] and params[1]
  					// in ContentTask.doInBackground.
  					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), url, jr);
  				} catch(Exception e) {
  					LogUtils.e(e.getMessage(), e);
  				}
        } else {
          showShortToast("反馈不能为空");
        }
      }
      
    });
  }
  
  /**
   * Posts the feedback body to the given URL in the background, then reports the outcome and
   * closes the screen on success.
   */
  private class ContentTask extends AsyncTask<String, Integer, String> {
    private String name;
    
    public ContentTask(String name) {
			super();
			this.name = name;
		}
    
    @Override
    protected String doInBackground(String... params) {
      return HttpJSONParse.connectionForPostResult(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
      // A null result shows nothing and leaves the screen open.
      if (result != null) {
        
        try {
          JSONObject jResult = new JSONObject(result);
          int resultInt = jResult.getInt("result");

          if (resultInt == 0){// 反馈成功
            CustomToast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
            FeedbackActivity.this.finish();
          } else{// 反馈失败
            showLongToast("反馈失败");
          }
        } catch (JSONException e) {
          LogUtils.e(e.getMessage(), e);
          showLongToast("反馈失败");
        }
      } 
    }
  }
  
  /**
   * For the text "hi" this builds {"feedback":{"qq":"Android","content":"hi"}}; on a JSONException
   * it logs the error and returns whatever the stringer holds so far.
   */
  private String generateJsonRequest(String suggestion) {
    JSONStringer js = new JSONStringer();

    try {
      js.object();
      js.key("feedback");
      js.object();

      // The "qq" key always carries the constant "Android", not user input.
      js.key("qq").value("Android");
      js.key("content").value(suggestion);

      js.endObject();
      js.endObject();
    } catch (JSONException e) {
      LogUtils.e(e.getMessage(), e);
    }

    return js.toString();
  }
  
}
