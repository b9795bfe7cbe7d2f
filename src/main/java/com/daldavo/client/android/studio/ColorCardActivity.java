/*
 * Shows a five-column grid of colour swatches built on FilterChoiceActivity, and returns the
 * tapped colour string. Values come from the "COLOR" string list extra, or from a server fetch
 * when that extra is missing or empty. A value is listed only if Color.parseColor accepts it.
 */
package com.daldavo.client.android.studio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.Singleproduct;

import java.util.ArrayList;

/**
 * 筛选单品：色卡。颜色来自 MatrixFilterActivity 给的 "COLOR"（颜色值，如 #FF0000），没有时向服务器取一次；
 * 点一格把它的颜色值放在 "RESULT_SELECTEDCOLOR" 里返回（调用方用 Color.parseColor 解析）。
 */
public class ColorCardActivity extends FilterChoiceActivity<String> {

	public static final String EXTRA_COLOR_SET = "COLOR";
	public static final String RESULT_SELECTED_COLOR = "RESULT_SELECTEDCOLOR";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.color);
		// Replaces the single column that the base onCreate sets, which has already run inside
		// super.onCreate.
		gridView.setNumColumns(5);
	}

	@Override
	protected ArrayList<String> givenChoices() {
		return getIntent().getStringArrayListExtra(EXTRA_COLOR_SET);
	}

	/** 全部单品的颜色筛选项（result.filters.color.items[].value） */
	@Override
	protected ArrayList<String> choicesOf(Singleproduct.Result.Filters filters) {
		ArrayList<String> list = new ArrayList<String>();
		for (Singleproduct.Result.Filters.Color.Items item : filters.getColor().getItems()) {
			list.add(item.getValue());
		}
		return list;
	}

	/** 只列出能解析的颜色值 */
	@Override
	protected boolean isChoosable(String value) {
		// Parsing is the only check. A value such as "#FF0000" passes, while a null or malformed
		// string throws, is logged and is skipped. Because of this, bind's own parseColor call
		// only ever sees values that already parsed.
		try {
			Color.parseColor(value);
			return true;
		} catch (Exception e) {
			LogUtils.e("unknown color " + value, e);
			return false;
		}
	}

	@Override
	protected void putResult(Intent result, String value) {
		result.putExtra(RESULT_SELECTED_COLOR, value);
	}

	/** 色块本身就是选项，不写字 */
	@Override
	protected void bind(TextView text, String value) {
		text.setText("");
		text.setBackgroundColor(Color.parseColor(value));
	}
}
