/*
 * Fills in the hooks of FilterChoiceActivity for brand items: where the list comes from, which
 * entries may be chosen, how each row is labelled and how the pick is returned. onCreate only sets
 * the title after the base setup.
 */
package com.daldavo.client.android.studio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.Singleproduct;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 筛选单品：选一个品牌。品牌来自 MatrixFilterActivity 给的 "BRAND"（当前搜索结果的品牌筛选项），
 * 没有时向服务器取一次全部单品的筛选项。选中的品牌放在 "RESULT_SELECTEDBRAND" 里返回。
 */
public class BrandActivity extends FilterChoiceActivity<Singleproduct.Result.Filters.Brand.Items> {

	public static final String EXTRA_BRAND_SET = "BRAND";
	public static final String RESULT_SELECTED_BRAND = "RESULT_SELECTEDBRAND";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.brand);
	}

	@Override
	protected ArrayList<Singleproduct.Result.Filters.Brand.Items> givenChoices() {
		// Null when the caller did not pass the extra.
		return getIntent().getParcelableArrayListExtra(EXTRA_BRAND_SET);
	}

	/** 全部单品的品牌筛选项（result.filters.brand.items） */
	@Override
	protected ArrayList<Singleproduct.Result.Filters.Brand.Items> choicesOf(Singleproduct.Result.Filters filters) {
		// Arrays.asList wraps the array in a fixed-size view, so it is copied into an ArrayList
		// that can be changed.
		return new ArrayList<Singleproduct.Result.Filters.Brand.Items>(Arrays.asList(filters.getBrand().getItems()));
	}

	/** 没有筛选条件（拿不到品牌ID）的品牌选了也没用，不列出 */
	@Override
	protected boolean isChoosable(Singleproduct.Result.Filters.Brand.Items item) {
		// An item passes only if it and its filter array both exist and the array has at least one
		// entry; an empty array hides the brand.
		return item != null && item.getFilterss() != null && item.getFilterss().length > 0;
	}

	@Override
	protected void putResult(Intent result, Singleproduct.Result.Filters.Brand.Items item) {
		// The item is stored as a Parcelable under RESULT_SELECTEDBRAND.
		result.putExtra(RESULT_SELECTED_BRAND, item);
	}

	@Override
	protected void bind(TextView text, Singleproduct.Result.Filters.Brand.Items item) {
		// Each row shows only the brand's label.
		text.setText(item.getLabel());
	}
}
