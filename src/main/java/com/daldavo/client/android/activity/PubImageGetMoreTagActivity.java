/*
 * Edits the list of tags attached to a published image. The current tags arrive as the "tag_str"
 * extra and are drawn as removable labels in show_linear. ContentTesk fetches hot tags, which are
 * drawn as toggle buttons in down_linear. Tags can also be typed and added. Every change to
 * tag_str goes through refreshView, which clears both areas and rebuilds them with the two
 * builders. These builders wrap labels into rows using the shared running width linear_Width. The
 * header's right text returns the edited list under the same key with RESULT_OK.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ClearEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class PubImageGetMoreTagActivity extends BaseActivity {

	private Context mContext;
	private BaseApplication myApplication;
	private View sjb_left_corner, header_right_text;
	private TextView gettag_add;
	private ClearEditText pub_send_edit;
	/**
	 * tag_str holds the selected tags, is read by both builders and is returned to the caller;
	 * tag_down holds the hot tags and is null until the fetch succeeds.
	 */
	private ArrayList<String> tag_str;
	private ArrayList<String> tag_down;
	private LinearLayout show_linear, down_linear;
	private LoadingProcessDialog loading;
	private Intent mIntent;
	private int mScreenW;
	/**
	 * Running width of the row being filled. Each builder adds to it and resets it to 0 at its
	 * end, so builds do not carry width into each other.
	 */
	private int linear_Width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_getmore_tag);
		mContext = this;
		myApplication = (BaseApplication) getApplication();
		mScreenW = DeviceInfoUtil.getDensityWidth(mContext);
		loading = new LoadingProcessDialog(mContext);
		loading.show();
		// The task starts before the views are looked up. onPostExecute runs on the main thread
		// only after onCreate returns, so down_linear exists by the time initTagDownView runs.
		initTask();
		mIntent = getIntent();
		// A missing extra becomes an empty list so the add and toggle handlers can always append
		// to it.
		tag_str = mIntent.getStringArrayListExtra("tag_str");
		if (tag_str == null) {
			tag_str = new ArrayList<String>();
		}
		initView();
		initListener();
		// The top area is drawn only when tags were passed in; otherwise it first appears on the
		// first refreshView.
		if (tag_str == null || tag_str.size() == 0) {
		} else {
			initTagTopView();
		}
	}

	private void initTask() {
		try {
			AsyncTaskExecutor.executeConcurrently(new ContentTesk(String.valueOf(System
					.currentTimeMillis())), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		sjb_left_corner = findViewById(R.id.sjb_left_corner);
		header_right_text = findViewById(R.id.header_right_text);
		gettag_add = (TextView) findViewById(R.id.gettag_add);
		pub_send_edit = (ClearEditText) findViewById(R.id.pub_send_edit);
		show_linear = (LinearLayout) findViewById(R.id.show_linear);
		down_linear = (LinearLayout) findViewById(R.id.down_linear);
	}

	private void initListener() {
		sjb_left_corner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PubImageGetMoreTagActivity.this.finish();
			}
		});
		pub_send_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The button is greyed out and unclickable when the input is blank after trimming.
				if (StringUtils.isEmpty(arg0.toString().trim())) {
					gettag_add.setClickable(false);
					gettag_add.setTextColor(0xffffc7bc);
				} else {
					gettag_add.setClickable(true);
					gettag_add.setTextColor(0xffff5722);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		gettag_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tagString = pub_send_edit.getText().toString();
				// The blank check is repeated here, so a blank entry is never added, whatever the
				// button's clickable state.
				if (StringUtils.isEmpty(tagString.trim())) {
					return;
				}
				boolean has_this = false;
				for (int j = 0; j < tag_str.size(); j++) {
					// An exact, untrimmed match toggles the tag off instead of adding it. For
					// example, with "red" selected, adding "red" removes it, while "red " is
					// appended as a new entry.
					if (tag_str.get(j).equals(tagString)) {
						tag_str.remove(j);
						refreshView();
						has_this = true;
						break;
					}
				}
				if (!has_this) {
					tag_str.add(tagString);
					refreshView();
				}
				// Clearing the input fires onTextChanged with empty text, which greys the button
				// out again.
				pub_send_edit.setText("");
			}
		});
		header_right_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is put back into the intent this activity was started with, so that
				// intent's other extras are returned as well.
				mIntent.putStringArrayListExtra("tag_str", tag_str);
				PubImageGetMoreTagActivity.this.setResult(RESULT_OK, mIntent);
				PubImageGetMoreTagActivity.this.finish();
			}
		});
	}

	/**
	 * Lays tag_str out as "#tag#" labels in horizontal rows inside show_linear. A new row starts
	 * when the running width reaches mScreenW minus 14dp. Example with a limit of 1000 and widths
	 * 600 and 500: the first tag fills row one. The second raises the total to 1100, so row one is
	 * added and the width restarts at 500. Being last and under 1000, row two is added and then
	 * receives the second tag.
	 */
	private void initTagTopView() {
		LinearLayout mLayout = new LinearLayout(mContext);
		for (int i = 0; i < tag_str.size(); i++) {
			TextView tv = new TextView(mContext);
			tv.setPadding(DisplayUtil.dpToPx(14), 10, 0, 10);
			tv.setTextSize(15);
			tv.setTextColor(0xffff5722);
			TextPaint paint = tv.getPaint();
			String text_String = "#" + tag_str.get(i) + "#";
			// The width counted per label is its measured text plus the 14dp left padding, the
			// same value used for its layout width.
			int text_width = (int) paint.measureText(text_String)
					+ DisplayUtil.dpToPx(14);
			linear_Width += text_width;
			tv.setLayoutParams(new LinearLayout.LayoutParams((int) paint
					.measureText(text_String) + DisplayUtil.dpToPx(14),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setText(text_String);
			final int current_position = i;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The captured index stays valid because every change calls refreshView, which
					// rebuilds all labels and listeners from the current list.
					tag_str.remove(current_position);
					refreshView();
				}
			});
			if (linear_Width < (mScreenW - DisplayUtil.dpToPx(14))) {
			} else {
				// The tag that overflowed becomes the first width of the next row.
				linear_Width = 0 + text_width;
				// When the row is still empty, the tag is placed in it alone before the row is
				// closed, so a tag wider than the limit still gets its own row.
				if (mLayout.getChildCount() == 0) {
					mLayout.addView(tv);
				}
				show_linear.addView(mLayout);
				mLayout = new LinearLayout(mContext);
			}
			// The final row is added here only when under the limit; a row that closed on overflow
			// was already added above.
			if (i == tag_str.size() - 1) {
				if (linear_Width < (mScreenW - DisplayUtil.dpToPx(14))) {
					show_linear.addView(mLayout);
				}
			}
			// The tag goes into the current row unless it was already placed in the row just
			// closed.
			if (tv.getParent() == null) {
				mLayout.addView(tv);
			}
		}
		linear_Width = 0;
	}

	/**
	 * Same row wrapping for the hot tags in down_linear. Each entry is a button-styled label of
	 * text width plus 20dp followed by a 6dp spacer view, so its counted width is text plus 26dp.
	 * The limit is mScreenW minus 28dp, and each row has 6dp side padding.
	 */
	private void initTagDownView() {
		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setPadding(DisplayUtil.dpToPx(6), 10, DisplayUtil.dpToPx(6), 10);
		for (int i = 0; i < tag_down.size(); i++) {
			TextView tv = new TextView(mContext);
			TextPaint paint = tv.getPaint();
			int text_width = (int) paint.measureText(tag_down.get(i))
					+ DisplayUtil.dpToPx(20) + DisplayUtil.dpToPx(6);
			View view = new View(mContext);
			view.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(6),
					DisplayUtil.dpToPx(26)));
			linear_Width += text_width;
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					(int) paint.measureText(tag_down.get(i))
							+ DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(26)));
			tv.setText(tag_down.get(i));
			tv.setGravity(Gravity.CENTER);
			final int current_position = i;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a hot tag toggles it in tag_str; the rebuild then redraws its
					// highlight.
					boolean has_this = false;
					for (int j = 0; j < tag_str.size(); j++) {
						if (tag_str.get(j)
								.equals(tag_down.get(current_position))) {
							tag_str.remove(j);
							refreshView();
							has_this = true;
							break;
						}
					}
					if (!has_this) {
						tag_str.add(tag_down.get(current_position));
						refreshView();
					}
				}
			});
			tv.setBackgroundResource(R.drawable.sendtag_button_whitecorners);
			tv.setTextColor(0xff333333);
			// Hot tags already in tag_str get the red-cornered background instead of the white
			// one.
			for (int j = 0; j < tag_str.size(); j++) {
				if (tag_str.get(j).equals(tag_down.get(current_position))) {
					tv.setBackgroundResource(R.drawable.sendtag_button_redcorners);
					break;
				}
			}
			if (linear_Width < (mScreenW - DisplayUtil.dpToPx(28))) {
			} else {
				linear_Width = 0 + text_width;
				if (mLayout.getChildCount() == 0) {
					mLayout.addView(tv);
					mLayout.addView(view);
				}
				down_linear.addView(mLayout);
				mLayout = new LinearLayout(mContext);
				mLayout.setPadding(DisplayUtil.dpToPx(6), 10,
						DisplayUtil.dpToPx(6), 10);
			}
			if (i == tag_down.size() - 1) {
				if (linear_Width < (mScreenW - DisplayUtil.dpToPx(28))) {
					down_linear.addView(mLayout);
				}
			}
			if (tv.getParent() == null) {
				mLayout.addView(tv);
				mLayout.addView(view);
			}
		}
		linear_Width = 0;
	}

	private void refreshView() {
		// The null checks let this run before the hot tags arrive, when tag_down is still null and
		// only the top area is rebuilt.
		if (show_linear != null)
			show_linear.removeAllViews();
		if (down_linear != null)
			down_linear.removeAllViews();
		if (tag_str != null)
			initTagTopView();
		if (tag_down != null)
			initTagDownView();
	}

	private class ContentTesk extends AsyncTask<String, Integer, String> {

		private String name;

		public ContentTesk(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = HttpJSONParse.connectionForResult(AppUrl
						.getHotTags(myApplication.myDaldaVo.getAccessToken()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					Type listType = new TypeToken<ArrayList<String>>() {
					}.getType();
					Gson gson = new Gson();
					// Any parse failure, including a missing "hot_tags" key, is caught and leaves
					// the bottom area empty.
					tag_down = gson.fromJson(jsonObject
							.getJSONArray("hot_tags").toString(), listType);
					initTagDownView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
