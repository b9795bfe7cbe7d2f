/*
 * Shows an about screen whose version label reads "v" followed by the app's version name, and
 * closes when the top-left corner view is tapped.
 */
package com.daldavo.client.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.utils.AppInfoUtils;

public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.about_version_code)
	private TextView mVersion;

	@ViewInject(R.id.sjb_left_corner)
	private View mNavBackBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sjb_about);
		// Injection must come after setContentView because the annotated fields are looked up in
		// the inflated layout; mVersion is null before this call.
		ViewUtils.inject(this);

		mVersion.setText("v" + AppInfoUtils.getVersionName(this));
	}

	@OnClick(R.id.sjb_left_corner)
	public void cancelButtonClick(View v) {
		finish();
	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}
}
