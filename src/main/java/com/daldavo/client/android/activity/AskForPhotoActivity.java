/*
 * Presents a three-choice chooser that closes and hands the caller back the very intent it was
 * started with, under a result code that names the choice. The caller's "dapei_or_oic" extra (1 or
 * 2) sets the labels and the result codes of the second and third buttons. Every exit plays a
 * slide-out-to-bottom animation.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldavo.client.android.BaseChooserActivity;
import com.daldavo.client.android.R;

public class AskForPhotoActivity extends BaseChooserActivity {

	private Button view1;
	private Button view2;
	private Button view3;
	private Button view4;
	private int tag = 0;
	private Intent receive;
	/**
	 * These stay 0 when the extra is neither 1 nor 2 (a missing extra reads as -1), so those two
	 * buttons then return code 0, the value of RESULT_CANCELED.
	 */
	private int change_tag;
	private int delete_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_setpho);
		findView();
		setListener();
	}

	private void findView() {
		view1 = (Button) findViewById(R.id.sele_view1);
		view2 = (Button) findViewById(R.id.sele_view2);
		view3 = (Button) findViewById(R.id.sele_view3);
		view4 = (Button) findViewById(R.id.back_button);
		receive = getIntent();
		tag = receive.getIntExtra("dapei_or_oic", -1);
		if (tag == 1) {
			view2.setText("替换照片");
			view3.setText("删除照片");
			change_tag = 301;
			delete_tag = 302;
		}else if(tag ==2){
			view2.setText("替换搭配");
			view3.setText("删除搭配");
			change_tag = 401;
			delete_tag = 402;
		}
	}

	private void setListener() {
		view1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Code 201 is the same in both modes.
				setResult(201, receive);
				finish();
			}
		});
		view2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(change_tag, receive);
				finish();
			}
		});
		view3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(delete_tag, receive);
				finish();
			}
		});
		view4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AskForPhotoActivity.this.finish();
			}
		});
	}

	@Override
	public void finish() {
		// The animation is set right after finish so it covers every way of closing, including the
		// back button.
		super.finish();
		overridePendingTransition(0, R.anim.abc_slide_out_bottom);
	}
}
