/*
 * Confirms and performs the deletion of a comment whose delete URL arrives in the "delete_url"
 * extra. The delete button shows a loading dialog and runs ContentTask with that URL. On any
 * non-null reply, the task sets result code 10 on the received intent, adds "commentTag" = 1, and
 * finishes. Back just finishes. finish is overridden so that both paths play a slide-out-to-bottom
 * exit.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.daldavo.client.android.BaseChooserActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;

public class DeleteCommentActivity extends BaseChooserActivity {

	private Button delete;
	private Button back;
	private String delete_url;
	private Intent receive;
	private LoadingProcessDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_comment);
		receive = getIntent();
		// If the extra is missing, this stays null and is still passed to the task unchanged.
		delete_url = receive.getStringExtra("delete_url");
		delete = (Button) findViewById(R.id.delete_button);
		back = (Button) findViewById(R.id.back_button);
		loading = new LoadingProcessDialog(this);
		setListener();
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loading.show();
				try {
					AsyncTaskExecutor.executeConcurrently(
							 new ContentTask(String.valueOf(System
									.currentTimeMillis())),new String[]{delete_url});
				} catch (Exception e) {
						e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// No enter animation for the screen underneath, while this screen slides out downward.
		overridePendingTransition(0, R.anim.abc_slide_out_bottom);
	}
	
	private class ContentTask extends AsyncTask<String, Integer, String> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// The reply string is returned as given. A null reply is treated as failure in
			// onPostExecute.
			return HttpJSONParse.connectionForDeleteResult(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			// Only a non-null reply closes the screen with a result. Otherwise the dialog is
			// dismissed and the user stays on the screen.
			if (result!=null) {
				try {
					setResult(10, receive);
					receive.putExtra("commentTag", 1);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
