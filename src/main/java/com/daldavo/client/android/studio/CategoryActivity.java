/*
 * Lets the user pick one category from a grid, and reuses FilterChoiceActivity for loading,
 * filtering and returning the pick. When the caller passes no list, the server fetch runs
 * choicesOf on the background thread, and onFetched then runs on the UI thread. The title comes
 * from the "CategoryName" extra. When that extra is empty, it comes from the group name recorded
 * by choicesOf during a fetch.
 */
package com.daldavo.client.android.studio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.Singleproduct;
import com.daldavo.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 筛选单品：选一个分类。分类来自 MatrixFilterActivity 给的 "EXTRA_CATEGORY_SET"（当前搜索结果第一组分类），
 * 标题是 "CategoryName"（组名）；没有时向服务器取一次。选中的分类放在 "RESULT_SELECTED_CATEGORY" 里返回。
 */
public class CategoryActivity extends FilterChoiceActivity<Singleproduct.Result.Filters.Category.Groups.Items> {

	public static final String EXTRA_CATEGORY_SET = "EXTRA_CATEGORY_SET";
	public static final String RESULT_SELECTED_CATEGORY = "RESULT_SELECTED_CATEGORY";

	/** 从服务器取到的那组分类的组名 */
	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName(getIntent().getStringExtra("CategoryName"));
	}

	/**
	 * An empty name shows the generic category string, so the title is not left blank.
	 */
	private void setTitleName(String name) {
		if (StringUtils.isEmpty(name)) {
			titleView.setText(R.string.category);
		} else {
			titleView.setText(name);
		}
	}

	@Override
	protected ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> givenChoices() {
		// MatrixFilterActivity 用 putExtra(String, Serializable) 放的 ArrayList，按列表取
		return getIntent().getParcelableArrayListExtra(EXTRA_CATEGORY_SET);
	}

	/** 全部单品的第一组分类筛选项（result.filters.category.groups[0]） */
	@Override
	protected ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> choicesOf(Singleproduct.Result.Filters filters) {
		// Only the first group is read. groupName is written here on the background thread and
		// read later in onFetched, on the UI thread, after the task returns.
		Singleproduct.Result.Filters.Category.Groups group = filters.getCategory().getGroups()[0];
		groupName = group.getName();
		return new ArrayList<Singleproduct.Result.Filters.Category.Groups.Items>(Arrays.asList(group.getItems()));
	}

	@Override
	protected void onFetched() {
		// A name passed by the caller takes priority; the fetched group name fills in only when
		// none was given.
		if (StringUtils.isEmpty(getIntent().getStringExtra("CategoryName"))) {
			setTitleName(groupName);
		}
	}

	/** 没有筛选条件（拿不到分类ID）的分类不列出 */
	@Override
	protected boolean isChoosable(Singleproduct.Result.Filters.Category.Groups.Items item) {
		// Items whose filterss array is null or empty are dropped before the grid is shown.
		return item != null && item.getFilterss() != null && item.getFilterss().length > 0;
	}

	@Override
	protected void putResult(Intent result, Singleproduct.Result.Filters.Category.Groups.Items item) {
		result.putExtra(RESULT_SELECTED_CATEGORY, item);
	}

	@Override
	protected void bind(TextView text, Singleproduct.Result.Filters.Category.Groups.Items item) {
		text.setText(item.getLabel());
	}
}
