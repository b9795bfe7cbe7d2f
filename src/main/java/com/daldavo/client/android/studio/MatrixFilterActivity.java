/*
 * Collects search filter choices and returns them to the activity that started this one: a price
 * range from a radio group, plus a brand, category and color, each picked in a child activity
 * launched for a result. onCreate wires the buttons and copies the option lists from the launching
 * intent, and the picker buttons pass those lists on to their child activities. Every choice is
 * written both to the shared SreachRequestNT and to a matching search_* label field, and it
 * enables the clear button. Save joins the non-null labels into a summary string and returns it
 * with the request under RESULT_OK; clear nulls both kinds of state.
 */
package com.daldavo.client.android.studio;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.Singleproduct;
import com.daldavo.client.android.entity.SreachRequestNT;
import com.daldavo.client.android.utils.MobclickAgentUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View.setAlpha used in setClearEnabled needs API 11, the level named here.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MatrixFilterActivity extends BaseActivity {

	/**
	 * Extra keys the caller uses for the option lists passed in; RESULT_FILTER_RESULT is the key
	 * for the returned request object.
	 */
	public static final String EXTRA_FILTER_COLOR_SET = "FILTER_COLOR";
	public static final String EXTRA_FILTER_BRAND_SET = "FILTER_BRAND";
	public static final String EXTRA_FILTER_CATEGOTY_SET = "FILTER_CATEGOTY";
	public static final String RESULT_FILTER_RESULT = "FILTER_RESULT_DATA";
	/**
	 * Request codes tell onActivityResult which picker activity has returned.
	 */
	static final int COLOR_REQUEST_CODE = 1;
	static final int BRAND_REQUEST_CODE = 2;
	static final int CATEGORY_REQUEST_CODE = 3;
	private View matrixRightSaveButton;
	private Button brandButton;
	private Button categoryButton;
	private Button colorButton;
	private View clearButton;
	private View defineButton;
	private ArrayList<String> colorList = new ArrayList<String>();
	private ArrayList<Singleproduct.Result.Filters.Brand.Items> brandList = new ArrayList<Singleproduct.Result.Filters.Brand.Items>();
	private ArrayList<Singleproduct.Result.Filters.Category.Groups.Items> categoryList = new ArrayList<Singleproduct.Result.Filters.Category.Groups.Items>();
	private String categoryName = "";
	/**
	 * Request object shared by the price listener, the picker results and clear; save returns this
	 * same instance.
	 */
	private SreachRequestNT sreachRnt = new SreachRequestNT();
	private String search_string = "";
	/**
	 * Display labels that stay null until a choice is made and are nulled again by clear; save
	 * includes only the non-null ones.
	 */
	private String search_price;
	private String search_brand;
	private String search_color;
	private String search_filter;
	RadioGroup m_RadioGroup;
	RadioButton m_Radio1, m_Radio2, m_Radio3, m_Radio4;

	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {
		public void onClick(View arg0) {

			finish();
		}
	};

	/**
	 * Each step sits in its own try, so a failing analytics call is logged and the result is still
	 * built and returned.
	 */
	final View.OnClickListener SAVE_LISTENER = new View.OnClickListener() {
		public void onClick(View arg0) {
			try {
				MobclickAgentUtils.onEvent(MatrixFilterActivity.this, "diy_filter_confirm");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			try {
				// Labels are appended in the order price, category, brand, color; for example,
				// price "100-500" and brand label "X" add the price prefix and "100-500", then the
				// brand prefix and "X".
				if (search_price != null) {
					search_string = search_string + "价格：" + search_price;
				}
				if (search_filter != null) {
					search_string = search_string + "分类：" + search_filter;
				}
				if (search_brand != null) {
					search_string = search_string + "品牌：" + search_brand;
				}
				if (search_color != null) {
					search_string = search_string + "颜色：" + search_color;
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Each save sends page "1" with length 50, whatever paging the request held before.
			sreachRnt.setLength(50);
			sreachRnt.setPage(String.valueOf(1));
			Intent intent = new Intent();
			intent.putExtra(RESULT_FILTER_RESULT, sreachRnt);
			intent.putExtra("search_data", search_string);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	final View.OnClickListener brandOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Current brand options go out under "BRAND"; the pick comes back through
			// onActivityResult with BRAND_REQUEST_CODE.
			Intent brandIntent = new Intent(MatrixFilterActivity.this, BrandActivity.class);
			brandIntent.putParcelableArrayListExtra("BRAND", brandList);
			startActivityForResult(brandIntent, BRAND_REQUEST_CODE);
		}
	};
	final View.OnClickListener colorOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent brandIntent = new Intent(MatrixFilterActivity.this, ColorCardActivity.class);
			brandIntent.putExtra("COLOR", colorList);
			startActivityForResult(brandIntent, COLOR_REQUEST_CODE);
		}
	};
	final View.OnClickListener categoryOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// The category picker receives both the option list and the current category name.
			Intent brandIntent = new Intent(MatrixFilterActivity.this, CategoryActivity.class);
			brandIntent.putExtra("EXTRA_CATEGORY_SET", categoryList);
			brandIntent.putExtra("CategoryName", categoryName);
			startActivityForResult(brandIntent, CATEGORY_REQUEST_CODE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.matrix_creation7_filter);

		// All wiring shares one try, so if a lookup or cast fails, the rest of the setup is
		// skipped and only a log entry remains.
		try {
			overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
			View mNavBackBtn = this.findViewById(R.id.sjb_left_corner);
			if (mNavBackBtn != null) {
				mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
			}
			matrixRightSaveButton = findViewById(R.id.matrix_right_save_button);

			brandButton = (Button) this.findViewById(R.id.brand_button);
			brandButton.setOnClickListener(brandOnClickListener);
			categoryButton = (Button) this.findViewById(R.id.category_button);
			categoryButton.setOnClickListener(categoryOnClickListener);
			colorButton = (Button) this.findViewById(R.id.color_button);
			colorButton.setOnClickListener(colorOnClickListener);

			clearButton = this.findViewById(R.id.clear_button);
			// Clear starts disabled, and any price, brand, color or category choice enables it.
			setClearEnabled(false);

			clearButton.setOnClickListener(clearOnClickListener);
			defineButton = this.findViewById(R.id.define_button);
			// The top-right save view and the define button both run SAVE_LISTENER.
			matrixRightSaveButton.setOnClickListener(SAVE_LISTENER);
			defineButton.setOnClickListener(SAVE_LISTENER);
			m_RadioGroup = (RadioGroup) this.findViewById(R.id.radio_filter_group);

			m_Radio1 = (RadioButton) this.findViewById(R.id.radio_filter_5hundred);
			m_Radio2 = (RadioButton) this.findViewById(R.id.radio_filter_2thousand);
			m_Radio3 = (RadioButton) this.findViewById(R.id.radio_filter_5thousand);
			m_Radio4 = (RadioButton) this.findViewById(R.id.radio_filter_higher);

			// Each radio maps to a "min,max" price string for the request, a display label and an
			// analytics value; for example, radio_filter_2thousand gives "100,500", the label
			// "100-500" and the value 500.
			m_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Runs before the id checks, so any checked change enables clear, even one
					// that matches none of the four radios.
					setClearEnabled(true);
					try {
						if (checkedId == m_Radio1.getId()) {
							sreachRnt.setPrice_int("0,100");
							search_price = "100以下";
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", search_price);
								MobclickAgentUtils.onEvent(MatrixFilterActivity.this, "diy_filter_price", map, 100L);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else if (checkedId == m_Radio2.getId()) {
							sreachRnt.setPrice_int("100,500");
							search_price = "100-500";
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", search_price);
								MobclickAgentUtils.onEvent(MatrixFilterActivity.this, "diy_filter_price", map, 500L);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else if (checkedId == m_Radio3.getId()) {
							sreachRnt.setPrice_int("500,1000");
							search_price = "500-1000";
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", search_price);
								MobclickAgentUtils.onEvent(MatrixFilterActivity.this, "diy_filter_price", map, 1000L);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else if (checkedId == m_Radio4.getId()) {
							// The top range uses 1000000 as its upper bound.
							sreachRnt.setPrice_int("1000,1000000");
							search_price = "1000以上";
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", search_price);
								MobclickAgentUtils.onEvent(MatrixFilterActivity.this, "diy_filter_price", map, 1000L);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			});
			// Runs after the listeners are set; the listeners read these fields at click time, so
			// they see the lists from the intent.
			try {
				colorList = getIntent().getStringArrayListExtra(EXTRA_FILTER_COLOR_SET);
				brandList = getIntent().getParcelableArrayListExtra(EXTRA_FILTER_BRAND_SET);
				categoryList = getIntent().getParcelableArrayListExtra(EXTRA_FILTER_CATEGOTY_SET);
				categoryName = getIntent().getStringExtra("CategoryName");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	/**
	 * Takes a boxed Boolean, so passing null throws a NullPointerException when it is unboxed for
	 * setEnabled.
	 */
	private void setClearEnabled(Boolean enabled) {
		clearButton.setEnabled(enabled);
		clearButton.setClickable(enabled);
		// View alpha ranges from 0 to 1
		if (enabled) {
			clearButton.setAlpha(1.0F);
			clearButton.invalidate();
		} else {
			// 40/255 is about 0.16 opacity, which dims the button while it is disabled.
			clearButton.setAlpha(40 / 255.0F);
			clearButton.invalidate();
		}
	}

	final View.OnClickListener clearOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {

			m_Radio1.setChecked(false);
			m_Radio2.setChecked(false);
			m_Radio3.setChecked(false);
			m_Radio4.setChecked(false);
			m_Radio1.invalidate();
			m_Radio2.invalidate();
			m_Radio3.invalidate();
			m_Radio4.invalidate();
			m_RadioGroup.invalidate();
			m_Radio1.setChecked(true);
			m_Radio2.setChecked(true);
			m_Radio3.setChecked(true);
			m_Radio4.setChecked(true);
			m_Radio1.setChecked(false);
			m_Radio2.setChecked(false);
			m_Radio3.setChecked(false);
			m_Radio4.setChecked(false);
			// Button texts go back to their bare prefixes, and the color button gets its default
			// drawable back in place of the picked color.
			brandButton.setText("品牌");
			categoryButton.setText("分类");
			colorButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_white));
			colorButton.invalidate();
			// These resets and setClearEnabled(false) come after the radio toggling, so anything the group
			// listener sets while the buttons flip is overwritten.
			sreachRnt.setPrice_int(null);
			sreachRnt.setBrand_id(null);
			sreachRnt.setColor(null);
			sreachRnt.setCategory_id(null);
			search_price = null;
			search_brand = null;
			search_color = null;
			search_filter = null;
			setClearEnabled(false);
		}
	};

	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/**
	 * Plays the same grow/shrink transition that onCreate uses, so both back and save close with
	 * it.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs RESULT_OK, so a cancelled pick falls through to super and changes
		// nothing here.
		if (requestCode == COLOR_REQUEST_CODE && resultCode == RESULT_OK) {
			String selectColor = data.getStringExtra("RESULT_SELECTEDCOLOR");
			try {
				// Color.parseColor runs first and throws on an unparseable value, so the request
				// and search_color are updated only for a valid color.
				colorButton.setBackgroundColor(Color.parseColor(selectColor));
				sreachRnt.setColor(selectColor);
				setClearEnabled(true);
				search_color = selectColor;

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} else if (requestCode == BRAND_REQUEST_CODE && resultCode == RESULT_OK) {
			try {
				Singleproduct.Result.Filters.Brand.Items brandItems = data.getParcelableExtra("RESULT_SELECTEDBRAND");
				brandButton.setText("品牌:" + brandItems.getLabel());
				// The brand id is the value of the first entry of getFilterss; if this throws, the
				// button text is already set, but the request id and search_brand are left as they
				// were.
				sreachRnt.setBrand_id((brandItems.getFilterss()[0]).getValue());
				setClearEnabled(true);

				search_brand = brandItems.getLabel();

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} else if (requestCode == CATEGORY_REQUEST_CODE && resultCode == RESULT_OK) {

			try {
				Singleproduct.Result.Filters.Category.Groups.Items categoryItems = data.getParcelableExtra("RESULT_SELECTED_CATEGORY");
				categoryButton.setText("分类:" + categoryItems.getLabel());
				// Same order as the brand branch: label text first, then the id from the first
				// filter entry, then the enabled state and the label field.
				sreachRnt.setCategory_id((categoryItems.getFilterss()[0]).getValue());
				setClearEnabled(true);

				search_filter = categoryItems.getLabel();

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
}
