/*
 * Binds the community list rows to a recycled row layout, one row per item held by the paging base
 * adapter. getView inflates the layout only when no recycled view is given and caches its child
 * views in a ViewHolder stored as the view's tag. It then fills the avatar, title, view count,
 * answer count and relative time from the item. The main image is three eighths of the screen wide
 * with a height that keeps the source aspect ratio, and tapping the avatar opens that user's
 * homepage.
 */
package com.daldavo.client.android.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldavo.client.android.R;
import com.daldavo.client.android.entity.AskDapeiList;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.CircleImageView;

/**
 * 功能：问答社区
 */
public class CommunityAdapter extends PagingBaseAdapter<AskDapeiList.QList> {
	
	private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
	/**
	 * Display width of each row's main image, fixed at construction from the device width.
	 */
	private int image_width;
	private int devices_width;
	
	
    public CommunityAdapter(Context context,ImageLoader imageLoader,    
    		DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
        devices_width = DeviceInfoUtil.getDensityWidth(context);
        // Multiplying before dividing keeps integer precision: a 1080-pixel screen gives 1080*3/8
        // = 405.
        image_width = devices_width*3/8;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AskDapeiList.QList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // happen only once per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();      
        	convertView = View.inflate(context, R.layout.community_mainlist, null);
        	holder.community_head = (CircleImageView) convertView.findViewById(R.id.community_head);
        	holder.community_userName = (TextView) convertView.findViewById(R.id.community_userName);
        	holder.community_aq = (TextView) convertView.findViewById(R.id.community_aq);
        	holder.community_dispose = (TextView) convertView.findViewById(R.id.community_dispose);
        	holder.community_ans = (TextView) convertView.findViewById(R.id.community_ans);
        	holder.community_time = (TextView) convertView.findViewById(R.id.community_time);
            holder.community_image = (ImageView) convertView.findViewById(R.id.community_image);
        	
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        AskDapeiList.QList qList = null;
		// A failed lookup is only printed and leaves qList null.
		try{
			qList = getItem(position);
		}catch (Exception e) {
			e.printStackTrace();
		}
        
		// A height or width that is missing or not a number leaves the image height at 0; the rest
		// of the row is still bound, including the avatar click listener.
		try{
				if(qList != null){
					int image_height = 0;
					// Integer math with the width applied before dividing: height "800", width
					// "600" and image_width 405 give 800*405/600 = 540, while a width of "0"
					// throws ArithmeticException and leaves the height at 0.
					try{
						// 按图片宽高比计算显示高度
						image_height = Integer.parseInt(qList.height)*image_width/Integer.parseInt(qList.width);
					}catch (ArithmeticException e) {
						e.printStackTrace();
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}
						// Layout params are set on every bind because a recycled view still holds
						// the previous item's image size.
						LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(image_width, image_height);
						holder.community_image.setLayoutParams(image_Params);
						
			        	imageLoader.displayImage(qList.user.avatar_img_small, holder.community_head, options,animateFirstListener);
			            imageLoader.displayImage(qList.big_img, holder.community_image, options,animateFirstListener);
			            
			        	holder.community_userName.setText(qList.user.display_name);
			        	holder.community_aq.setText(qList.title);
			        	holder.community_dispose.setText(qList.dispose_count+"人看过");
			        	holder.community_ans.setText(qList.answers_count);
			        	// compareCurrentTime turns created_at into a time relative to now; if it
			        	// throws, the raw created_at string is shown instead.
			        	try {
							holder.community_time.setText(DateUtils.compareCurrentTime(qList.created_at));
						} catch (Exception e1) {
							LogUtils.e(e1.getMessage(),e1);
							holder.community_time.setText(qList.created_at);
						}
				}
				
				final String user_idString = qList.user.user_id;
				final String UserName = qList.user.name;
				// A new listener is set on each bind, so a recycled row opens the profile of the
				// item it now shows rather than the one it showed before; the id and name are
				// copied into finals for the anonymous class.
				holder.community_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, OthersHomepageActivity.class);
						intent.putExtra("UserId", user_idString);//user_id
						intent.putExtra("UserName", UserName);//userName
						context.startActivity(intent);
					}
				});
				
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        
        
        return convertView;
    }

    /**
     * Child views of one row, looked up once and kept as the row view's tag.
     */
    private class ViewHolder {
    	private CircleImageView community_head;
    	private TextView community_userName;
    	private TextView community_aq;
    	private TextView community_dispose;
    	private TextView community_ans;
    	private TextView community_time;
        private ImageView community_image;
        
    }

}
