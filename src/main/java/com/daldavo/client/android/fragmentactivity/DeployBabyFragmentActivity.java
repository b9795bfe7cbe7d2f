/*
 * Shows a list of items, received as a serialized list in the "Items" extra, in a multi-column
 * staggered grid with picture, shop name and price. Tapping a picture stores its index in
 * DapeiSelectedPosition and opens BabyDetailFragmentActivity with request code 1001. When a result
 * for that code comes back, an ItemsTask fetches that item's detail JSON off the main thread and
 * writes its like id, likes count and comments count into the same list entry.
 * DapeiSelectedPosition is the only link between the tap and the later update.
 */
package com.daldavo.client.android.fragmentactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseFragmentActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class DeployBabyFragmentActivity extends BaseFragmentActivity {

	private View mNavBackBtn;

	private NewOnlineAdapter adapter;
	private MultiColumnListView mMultiColumnListView = null;
	/**
	 * Index of the last tapped row. Tabbar2BabySgdListener writes it, and it is read both when the
	 * detail request is sent and again when its response is applied.
	 */
	private int DapeiSelectedPosition = 0;

	private BaseApplication myApplication;
	private ArrayList<Item> items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dapei_morebaby);
		Intent intent = getIntent();
		myApplication = (BaseApplication) getApplication();
		mNavBackBtn = findViewById(R.id.sjb_left_corner);
		mNavBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeployBabyFragmentActivity.this.finish();
			}
		});
		try{
			// The adapter keeps this same list object, so later addItems or clean calls on the
			// adapter also change what this field holds.
			this.items = (ArrayList<Item>) intent.getSerializableExtra("Items");
			adapter = new NewOnlineAdapter(this.items);
			mMultiColumnListView = (MultiColumnListView) findViewById(R.id.dapei_morebaby);
			mMultiColumnListView.setSelector(R.drawable.listview_seleted);
			mMultiColumnListView.setAdapter(adapter);
		}catch(Exception e){
			LogUtils.e(e.getMessage(), e);
		}
	}

	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, not resultCode, so the counts are refetched however
		// the detail screen was closed.
		if(requestCode == 1001){
			try{
				// The URL is built from the id of the item stored at tap time and the current
				// access token.
				String ItemId = adapter.getItemssId(DapeiSelectedPosition);
				String token = myApplication.myDaldaVo.getAccessToken();
				String url = "http://www.shop-service.example:8080/items/"+ItemId+"/get_item_detail.json?token="+token;
				try {
					// The task receives the URL as params[0]. Its name argument is the current
					// time in milliseconds as a string.
					AsyncTaskExecutor.executeConcurrently(new ItemsTask(String.valueOf(System.currentTimeMillis())), new String[]{url});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	private class ItemsTask extends AsyncTask<String, Integer, String> {

		private String name;

		public ItemsTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request throws, which makes onPostExecute skip the update.
			String result = null;
			try{
				result = HttpJSONParse.connectionForResult(params[0]);
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				try {
					// Expects an "item" object holding like_id, likes_count and comments_count. If
					// any key is missing, the JSONException is logged and nothing is written,
					// because the adapter call comes after all three reads.
					JSONObject resultJson = new JSONObject(result);
					JSONObject itemObject = resultJson.getJSONObject("item");
					String Like_id = itemObject.getString("like_id");
					String Likes_count = itemObject.getString("likes_count");
					String Comments_count = itemObject.getString("comments_count");
					// Reads DapeiSelectedPosition again at completion time rather than using a
					// copy taken when the task started.
					adapter.setSomeData(DapeiSelectedPosition, Like_id, Likes_count, Comments_count);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}

	class NewOnlineAdapter extends BaseAdapter {

		private ArrayList<Item> items = null;

		private ImageLoadingListener  animateFirstListener = new AnimateFirstDisplayListener();

		public NewOnlineAdapter(ArrayList<Item> items) {
			this.items =items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder listviewItem = null;
			try{
				// A fresh row inflates baby_listitem and caches its three child views in the tag.
				// A recycled row reads them back instead of searching again.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.baby_listitem, null);
					listviewItem = new ListViewHolder();
					listviewItem.pinterestStaggeredPic = (ScaleImageView) convertView.findViewById(R.id.pinterest_staggered_pic);
					listviewItem.pinterestStaggeredBrand = (TextView) convertView.findViewById(R.id.pinterest_staggered_brand);
					listviewItem.pinterestStaggeredPrice = (TextView) convertView.findViewById(R.id.pinterest_staggered_price);
					convertView.setTag(listviewItem);
				}else {
					listviewItem = (ListViewHolder) convertView.getTag();
				}

				Item it = this.items.get(position);
				// Sizes arrive as strings and are trimmed, then parsed. A null height falls back
				// to 350. A non-numeric value throws NumberFormatException, which the catch below
				// logs, and the remaining fields of the row are not set.
				if(it.getScaled_img_height() != null) {
					listviewItem.pinterestStaggeredPic.setImageHeight(Integer.parseInt(it.getScaled_img_height().trim()));
				}else {
					listviewItem.pinterestStaggeredPic.setImageHeight(350);
				}
				if(it.getScaled_img_width() != null) {
					listviewItem.pinterestStaggeredPic.setImageWidth(Integer.parseInt(it.getScaled_img_width().trim()));
				}
				
				imageLoader.displayImage(it.getImg_scaled_large() , listviewItem.pinterestStaggeredPic, options, animateFirstListener);
				listviewItem.pinterestStaggeredBrand.setText(it.getShop_display_name());
				listviewItem.pinterestStaggeredPrice.setText(it.getPrice());
				// A new listener is made on every bind, so a recycled picture view always opens
				// the item now at this position.
				listviewItem.pinterestStaggeredPic.setOnClickListener(new Tabbar2BabySgdListener(position));
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
			return convertView;
		}

		public  void addItems(ArrayList<Item> ite){
			this.items.addAll(ite);
		}

		public void clean(){
			if(!this.items.isEmpty()){
				this.items.clear();
			}
		}

		public String getItemssId(int position){
			return this.items.get(position).getItem_id();
		}

		/**
		 * Changes the Item fields in place. UpdatePosition, by contrast, replaces the whole entry
		 * and calls notifyDataSetChanged.
		 */
		public void setSomeData(int position,String like_id,String like_count,String comment_count){
			this.items.get(position).setLike_id(like_id);
			this.items.get(position).setLikes_count(like_count);
			this.items.get(position).setComments_count(comment_count);
		}

		public void UpdatePosition(int position, Item item){
			this.items.set(position, item);
			this.notifyDataSetChanged();
		}

		private  final class ListViewHolder {
			ScaleImageView pinterestStaggeredPic;
			TextView pinterestStaggeredBrand;
			TextView pinterestStaggeredPrice;
		}

		class Tabbar2BabySgdListener implements View.OnClickListener {
			private int position;

			public Tabbar2BabySgdListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				try{
					DapeiSelectedPosition =  position;
					Intent intent=new Intent(DeployBabyFragmentActivity.this, BabyDetailFragmentActivity.class);
					Bundle bundle = new Bundle();
					// The Item is sent as a Serializable under "Item" and its index under
					// "Position". Request code 1001 is the one onActivityResult reacts to.
					bundle.putSerializable("Item", (Serializable) items.get(position));
					intent.putExtras(bundle);
					intent.putExtra("Position", position);
					startActivityForResult(intent, 1001);
				}catch(Exception e){
					LogUtils.e(e.getMessage(), e);
				}
			}
		}
	}
}
