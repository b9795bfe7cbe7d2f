/*
 * Inflates the home page layout into a fragment made by the static factory newIntance, keeping the
 * activity context and application for initView.
 */
package com.daldavo.client.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragment;
import com.daldavo.client.android.R;

/**
 * 主页界面 
 */
public class UserHomePageFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	
	private Context mContext;

	private BaseApplication myApplication;
	
	public static UserHomePageFragment newIntance() {
		return new UserHomePageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container nothing is inflated and null is returned, so mContext and
		// myApplication stay unset.
		View view = null;
		if (container != null) {
			mView = inflater.inflate(R.layout.homepage_lay, null);
			
			mContext = this.getActivity();
			
			myApplication = (BaseApplication) getActivity().getApplication();
			
			initView();
			view = mView;
		}
		return view;
	}

	private void initView() {

	}

	@Override
	public void onClick(View v) {

	}
}
