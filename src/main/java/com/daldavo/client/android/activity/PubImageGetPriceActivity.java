/*
 * Collects a price and a variety label for an image tag. The variety is chosen in
 * PubImageGetPriceListActivity and shown in getprice_variety_text. Confirming returns the price
 * followed by that label as "result_string" with "type" "1"; a blank price shows a toast and keeps
 * the screen open.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.utils.StringUtils;
import com.daldavo.client.android.widget.ClearEditText;

public class PubImageGetPriceActivity extends BaseActivity {
	
    /**
     * Request code used to match the variety picker's reply in onActivityResult.
     */
    private static final int GETPRICEVARIETY = 1;
	private Context mContext;
	private View sjb_left_corner, sjb_right_corner, getprice_variety;
	private TextView getprice_variety_text;
	private ClearEditText price_ed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_getprice);
		mContext = this;
		initView();
		initListener();
	}

	private void initView() {
		sjb_left_corner = findViewById(R.id.sjb_left_corner);
		sjb_right_corner = findViewById(R.id.sjb_right_corner);
		getprice_variety = findViewById(R.id.getprice_variety);
		getprice_variety_text = (TextView) findViewById(R.id.getprice_variety_text);
		price_ed = (ClearEditText) findViewById(R.id.price_ed);
	}

	private void initListener() {
		sjb_left_corner.setOnClickListener(nomalListener);
		sjb_right_corner.setOnClickListener(nomalListener);
		getprice_variety.setOnClickListener(nomalListener);
		
		
	}
	private View.OnClickListener nomalListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sjb_left_corner:
				PubImageGetPriceActivity.this.finish();
				break;
            // The braces give this case its own scope, so mIntent can be declared again in the
            // next case.
            case R.id.sjb_right_corner:{
            	String variety = getprice_variety_text.getText().toString();
            	String price = price_ed.getText().toString().trim();
            	// Only emptiness after trimming is checked; break leaves the screen open after the
            	// toast.
            	if (StringUtils.isEmpty(price)) {
					showShortToast("价格的格式有点不对哦");
					break;
				}
            	Intent mIntent = new Intent();
            	// The label text is appended directly to the price, for example "99" plus whatever
            	// label is shown.
            	mIntent.putExtra("result_string", price + variety);
            	mIntent.putExtra("type", "1");
            	PubImageGetPriceActivity.this.setResult(RESULT_OK, mIntent);
            	PubImageGetPriceActivity.this.finish();
            	break;
            }
            case R.id.getprice_variety:
            	Intent mIntent = new Intent(mContext, PubImageGetPriceListActivity.class);
				startActivityForResult(mIntent, GETPRICEVARIETY);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen variety replaces the label, clears the price and sets a hint that embeds the
		// variety; a cancelled pick changes nothing.
		if (requestCode == GETPRICEVARIETY && resultCode == RESULT_OK) {
			getprice_variety_text.setText(data.getStringExtra("price_variety"));
			price_ed.setText("");
			price_ed.setHint("你的宝贝值多少" + data.getStringExtra("price_variety") +"呢？");
		}
	}
}
