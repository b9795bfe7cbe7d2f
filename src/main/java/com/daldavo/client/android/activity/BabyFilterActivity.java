/*
 * Shows a filter picker: it fetches filter groups in the background, lists each group with a grid
 * of options, and returns the user's picks to the caller. onCreate shows a loading dialog and
 * starts ContentTask. That task parses the network response into the shared field bf, then
 * dismisses the dialog and attaches BabyCategoryAdapter. The adapter tags each option with its
 * group index and gives the group's option array to a CategoryGridViewAdapter, whose taps update
 * the shared saveData map. Either title-bar button turns saveData into query and label strings and
 * finishes with RESULT_OK.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.BabyFilter;
import com.daldavo.client.android.https.NetworkService;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.widget.CustomScrollView;
import com.daldavo.client.android.widget.InnerGridView;
import com.daldavo.client.android.widget.InnerListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BabyFilterActivity extends BaseActivity {

	@ViewInject(R.id.baby_category_scrollView)
	private CustomScrollView babyCategoryScrollView;
	@ViewInject(R.id.baby_category_listview)
	private InnerListView mListView;
	private ImageButton right_corner;
	private BabyFilter bf = null;
	/**
	 * Holds the chosen option for each group, keyed by the option's sort string (its group index).
	 * Putting a new option for the same group replaces the old one, so there is at most one entry
	 * per group.
	 */
	Map<String, BabyFilter.Groups.SData> saveData = new HashMap<String, BabyFilter.Groups.SData>();
	private Intent receive;
	private LoadingProcessDialog loading;

	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_filter);
		ViewUtils.inject(this);
		mListView.setParentScrollView(babyCategoryScrollView);
		mListView.setMaxHeight(3900);
		setView();
		loading = new LoadingProcessDialog(BabyFilterActivity.this);
		// Shown before the task starts; onPostExecute dismisses it whether or not the fetch
		// worked.
		loading.show();
		// Kept so the result extras can be written onto the launching intent and sent back through
		// setResult.
		receive = getIntent();
		try {
			// The timestamp only names the task; doInBackground ignores its String parameter.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[]{ "" });
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	/**
	 * 设置View视图
	 */
	public void setView(){
		View mNavBackBtn = findViewById(R.id.sjb_left_corner);
		if (mNavBackBtn != null) {
			mNavBackBtn.setOnClickListener(BACK_CLICK_LISTENER);
		}
		right_corner = (ImageButton) findViewById(R.id.sjb_right_corner);
		// Both corner buttons return the current selection. Unlike the back button, this one is
		// looked up without a null check, so the layout is expected to contain it.
		right_corner.setOnClickListener(BACK_CLICK_LISTENER);
	}

	/**
	 * 返回事件
	 */
	final View.OnClickListener BACK_CLICK_LISTENER = new View.OnClickListener() {

		@Override
		public void onClick( View v ){
			String search_info="";
			String search_text="";
			if( saveData.size() == 0 ){
				// Nothing chosen; the empty extras below are returned.
			}else{
				// Example: if group "0" holds name color, value #aa0000, label Red, and group "1"
				// holds name size, value 2, label Large, the result is "&color=#aa0000&size=2" and
				// " Red Large". The order follows HashMap iteration, so it is not fixed.
				Set<String> keySet = saveData.keySet();
				for( Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ){
					String mapentry = iterator.next();
					search_info += "&" + saveData.get(mapentry).getName() + "=" + saveData.get(mapentry).getValue();
					search_text += " " + saveData.get(mapentry).getLabel();
				}
			}
			receive.putExtra("search_info", search_info);
			receive.putExtra("search_text", search_text);
			// The result rides on the same intent that started this activity.
			setResult(RESULT_OK, receive);
			finish();
		}
	};

	/**
	 * 品类列表适配器
	 */
	class BabyCategoryAdapter extends BaseAdapter {
		
		private class ListViewHolder {
			TextView mTitle;
			InnerGridView mGridView;
		}

		@Override
		public int getCount() {
			// Empty until bf is loaded; this adapter is created only in onPostExecute.
			return bf == null ? 0 : bf.getGroups().length;
		}

		@Override
		public BabyFilter.Groups getItem( int position ){
			// Assumes bf is loaded; the list only asks for items when getCount is above zero.
			return bf.getGroups()[ position ];
		}

		@Override
		public long getItemId( int position ){
			return position;
		}

		@Override
		public View getView( int position1, View convertView, ViewGroup parent ){
			try{
				ListViewHolder listviewItem = null;
				// A recycled row reuses the holder stored in its tag, which avoids repeated
				// findViewById lookups.
				if( convertView == null ){
					convertView = getLayoutInflater().inflate(R.layout.babycategory_listitem, null);
					listviewItem = new ListViewHolder();
					listviewItem.mTitle = (TextView) convertView.findViewById(R.id.babycategory_listview_text_head);
					listviewItem.mGridView = (InnerGridView) convertView.findViewById(R.id.babycategory_listview_grid);
					convertView.setTag(listviewItem);
				}else{
					listviewItem = (ListViewHolder) convertView.getTag();
				}
				listviewItem.mTitle.setText(bf.getGroups()[ position1 ].getLabel());
				// A fresh grid adapter is built on each bind, over the group's own option array.
				// Selection flags set in the grid therefore persist in bf across rebinds.
				CategoryGridViewAdapter adapter = new CategoryGridViewAdapter(bf.getGroups()[ position1 ].getSdata());
				listviewItem.mGridView.setAdapter(adapter);
				// Stamps each option with its group index as a string, for example "2" for the
				// third group. saveData uses this as its key, so an option must be bound here
				// before a tap on it can be stored correctly.
				for( int i = 0; i < bf.getGroups()[ position1 ].getSdata().length; i++ ){
					bf.getGroups()[ position1 ].getSdata()[ i ].setSort(position1 + "");
				}
			}catch( Exception e ){
				LogUtils.e(e.getMessage(), e );
			}
			return convertView;
		}

	}

	/**
	 * 品类筛选结果适配器
	 */
	class CategoryGridViewAdapter extends BaseAdapter {

		private BabyFilter.Groups.SData[] sdata;

		public CategoryGridViewAdapter( BabyFilter.Groups.SData[] sdata ){
			this.sdata = sdata;
		}

		@Override
		public int getCount(){
			return sdata.length;
		}

		@Override
		public BabyFilter.Groups.SData getItem( int position ){
			return sdata[ position ];
		}

		@Override
		public long getItemId( int position ){
			return position;
		}

		public class GridViewHolder {
			Button mButton;
			RelativeLayout relativeLayout;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent ){
			try{
				GridViewHolder gridViewHolder = null;
				if( convertView == null ){
					convertView = getLayoutInflater().inflate(R.layout.babycategory_griditem, null);
					gridViewHolder = new GridViewHolder();
					gridViewHolder.mButton = (Button) convertView.findViewById(R.id.radio_category);
					gridViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.radio_category_lay);
					convertView.setTag(gridViewHolder);
				}else{
					gridViewHolder = (GridViewHolder) convertView.getTag();
				}
				try{
					// Color options show as a swatch with no label. Their first character is
					// dropped and "#FF" is prepended to make an opaque ARGB value, for example
					// "#00ff00" becomes "#FF00ff00". If parsing throws, the inner catch logs it
					// and falls through to the text rendering below.
					if( sdata[ position ].getName().equals("color") ){
						String nubm = "#FF" + sdata[ position ].getValue().substring(1);
						gridViewHolder.mButton.setBackgroundColor(Color.parseColor(nubm));
						gridViewHolder.relativeLayout.setBackgroundResource(R.drawable.corners_button);
						if( sdata[ position ].getIs_Select() ){
							gridViewHolder.relativeLayout.setBackgroundResource(R.drawable.corners_button_red);
						}
						gridViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick( View v ){
								// The option is stored first, then either kept because it is now
								// selected or removed again when it is being deselected.
								saveData.put(sdata[ position ].getSort(), sdata[ position ]);
								if( sdata[ position ].getIs_Select() == false ){
									// Clearing every flag in the group before setting this one
									// keeps at most one option selected per group.
									for( int i = 0; i < sdata.length; i++ ){
										sdata[ i ].setIs_Select(false);
									}
									sdata[ position ].setIs_Select(true);
								}else{
									sdata[ position ].setIs_Select(false);
									saveData.remove(sdata[ position ].getSort());
								}
								// Redraws the grid so the frames and colors match the new flags.
								notifyDataSetChanged();
							}
						});
						// Returns early so the text styling below is skipped for swatches.
						return convertView;
					}
				}catch( Exception e ){
					LogUtils.e(e.getMessage(), e);
				}
				gridViewHolder.mButton.setText(sdata[ position ].getLabel());
				// Unselected text is dark grey; a selected option switches to the red text and red
				// frame below.
				gridViewHolder.mButton.setTextColor(0xFF505050);
				gridViewHolder.relativeLayout.setBackgroundResource(R.drawable.corners_button);
				if( sdata[ position ].getIs_Select() ){
					gridViewHolder.mButton.setTextColor(0xFFFC5C5D);
					gridViewHolder.relativeLayout.setBackgroundResource(R.drawable.corners_button_red);
				}
				gridViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick( View arg0 ){
						// Same single-choice toggle as the color swatch: the first tap selects
						// this option and replaces the group's entry, and a second tap clears it.
						saveData.put(sdata[ position ].getSort(), sdata[ position ]);
						if( sdata[ position ].getIs_Select() == false ){
							for( int i = 0; i < sdata.length; i++ ){
								sdata[ i ].setIs_Select(false);
							}
							sdata[ position ].setIs_Select(true);
						}else{
							sdata[ position ].setIs_Select(false);
							saveData.remove(sdata[ position ].getSort());
						}
						notifyDataSetChanged();
					}
				});
			}catch( Exception e ){
				LogUtils.e(e.getMessage(), e );
			}

			return convertView;
		}

	}
	
	private class ContentTask extends AsyncTask<String, Integer, BabyFilter>{
		private String name = "";

		public ContentTask(String name){
			this.name = name;
		}

		@Override
		protected BabyFilter doInBackground(String... params){
			try{
				// Blocking network fetch, parsed into the activity's bf field. On any exception bf
				// keeps its previous value (null on first load) and that value is returned.
				bf = BaseApplication.getObjectMapper().readValue(NetworkService.getBabyFilter(), BabyFilter.class);
			}catch( JsonParseException e ){
				LogUtils.e(e.getMessage(), e);
			}catch( JsonMappingException e ){
				LogUtils.e(e.getMessage(), e);
			}catch( IOException e ){
				LogUtils.e(e.getMessage(), e);
			}catch( Exception e ){
				LogUtils.e(e.getMessage(), e);
			}
			return bf;
		}

		@Override
		protected void onPostExecute(BabyFilter result){
			if( loading != null ){
				loading.dismiss();
			}
			try{
				// The adapter is set even when the fetch failed; getCount then returns 0 and the
				// list stays empty.
				mListView.setAdapter(new BabyCategoryAdapter());
			}catch( Exception e ){
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

}
