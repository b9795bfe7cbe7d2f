/*
 * Shows one question followed by its answers: row 0 is built from the question passed to the
 * constructor, and each later row from the answer at position-1 of the paging base adapter's
 * items. Rows are inflated anew on each bind rather than recycled. Tapping an image opens it full
 * screen, and tapping an avatar opens the poster's homepage. Each answer row gets a LikeListener
 * that plays a heartbeat animation on the like button and, when it ends, flips the answer's like
 * state and count in both the item and the views.
 */
package com.daldavo.client.android.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.activity.FullScreenDetailActivity;
import com.daldavo.client.android.entity.AnswerDapeiList;
import com.daldavo.client.android.entity.AskDapeiList;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.CircleImageView;

import java.util.ArrayList;

/**
 * 功能：问答社区——问题详情Adapter
 */
public class CommunityAnswerAdapter extends PagingBaseAdapter<AnswerDapeiList.AList> {

	private Context context;
	private BaseApplication mApplication;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * The question shown in the header row; it is read again on every bind of row 0.
     */
    private AskDapeiList.QList qList = null;
    
	private int image_width;
	private int devices_width;
	
    public CommunityAnswerAdapter(Context context,ImageLoader imageLoader,    
    		DisplayImageOptions options,AskDapeiList.QList qList,BaseApplication mApplication) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
        this.qList = qList;
        this.mApplication = mApplication;
        devices_width = DeviceInfoUtil.getDensityWidth(context);
        // Header image width, three eighths of the device width as in the question list; answer
        // images use two thirds instead.
        image_width = devices_width*3/8;
    }
    
    @Override
    public int getCount() {
        // One extra row for the question header, so three answers make four rows.
        return items.size()+1;
    }

    @Override
    public AnswerDapeiList.AList getItem(int position) {
        // Indexes items directly, so callers must first subtract the header row, as getView does.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
     
    	// The incoming convertView is not reused: the header and each answer row inflate their own
    	// layout on every bind.
    	if(position==0){
        	convertView = View.inflate(context, R.layout.community_reqdetail_head, null);
        	CircleImageView community_head = (CircleImageView) convertView.findViewById(R.id.community_head);
        	TextView community_userName = (TextView) convertView.findViewById(R.id.community_userName);
        	TextView community_aq = (TextView) convertView.findViewById(R.id.community_aq);
        	TextView community_dispose = (TextView) convertView.findViewById(R.id.community_dispose);
        	TextView community_ans = (TextView) convertView.findViewById(R.id.community_ans);
        	TextView community_time = (TextView) convertView.findViewById(R.id.community_time);
            ImageView community_image = (ImageView) convertView.findViewById(R.id.community_image);
    		
			int image_height = 0;
			// Same aspect-ratio sizing as the list: height "800", width "600" and image width 405
			// give 540, and a non-numeric value or a zero width leaves the height at 0.
			try{
				// 按图片宽高比计算显示高度
				image_height = Integer.parseInt(qList.height)*image_width/Integer.parseInt(qList.width);
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}catch (ArithmeticException e) {
				e.printStackTrace();
			}
				LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(image_width, image_height);
				community_image.setLayoutParams(image_Params);
				
	        	imageLoader.displayImage(qList.user.avatar_img_small, community_head, options,animateFirstListener);
	            imageLoader.displayImage(qList.big_img, community_image, options,animateFirstListener);
	            
	        	community_userName.setText(qList.user.display_name);
	        	community_aq.setText(qList.title);
	        	community_dispose.setText(qList.dispose_count+"人看过");
	        	community_ans.setText(qList.answers_count);
	        	try {
					community_time.setText(DateUtils.compareCurrentTime(qList.created_at));
				} catch (Exception e1) {
					LogUtils.e(e1.getMessage(),e1);
					community_time.setText(qList.created_at);
				}
				
				// The full-screen viewer gets a one-element list and start position 0, so only the
				// question's large image is shown there.
				final ArrayList<String> imageUrl = new ArrayList<String>();
				imageUrl.add(qList.big_img);
				community_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								FullScreenDetailActivity.class);
						intent.putExtra("position", 0);
						intent.putStringArrayListExtra("TestUrl", imageUrl);
						context.startActivity(intent);
					}
				});
				
				final String user_idString = qList.user.user_id;
				final String UserName = qList.user.name;
				community_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(context, OthersHomepageActivity.class);
						intent.putExtra("UserId", user_idString);//user_id
						intent.putExtra("UserName", UserName);//userName
						context.startActivity(intent);
					}
				});
			
        }else{
        
		    AnswerDapeiList.AList aList = null;
			try{
				// position-1 skips the header row; a failed lookup leaves aList null and no answer
				// layout is inflated.
				aList = getItem(position-1);
			}catch (Exception e) {
				e.printStackTrace();
			}
        	if(aList != null){
	        	convertView = View.inflate(context, R.layout.community_answerlist, null);
	        	CircleImageView answer_head = (CircleImageView) convertView.findViewById(R.id.answer_head);
	        	TextView answer_userName = (TextView) convertView.findViewById(R.id.answer_userName);
	        	TextView answer_userDesc = (TextView) convertView.findViewById(R.id.answer_userDesc);
	        	final ImageButton answer_like_img = (ImageButton) convertView.findViewById(R.id.answer_like_img);
	        	final TextView answer_like_count = (TextView) convertView.findViewById(R.id.answer_like_count);
	        	TextView answer_aq = (TextView) convertView.findViewById(R.id.answer_aq);
	        	TextView answer_comment = (TextView) convertView.findViewById(R.id.answer_comment);
	        	TextView answer_time = (TextView) convertView.findViewById(R.id.answer_time);
	            ImageView answer_image = (ImageView) convertView.findViewById(R.id.answer_image);
	            
	            // This outer catch means a null user stops both the avatar and the answer image
	            // from being loaded.
	            try {
	            	imageLoader.displayImage(aList.user.avatar_img_small, answer_head, options,animateFirstListener);
	            	
	            	if(aList.dapei!=null){
		            	try {
		        			// Answer images are square at two thirds of the device width, so a
		        			// 1080-pixel screen gives 720 by 720, and only the first large image
		        			// is loaded.
		        			LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(devices_width*2/3, devices_width*2/3);
		        			answer_image.setLayoutParams(image_Params);
		        			// If img_urls_large is empty, get(0) throws after the size is already
		        			// set, so the square stays without an image or a click handler.
		        			imageLoader.displayImage(aList.dapei.img_urls_large.get(0).img_url, answer_image, options,animateFirstListener);
			            	
			            	final ArrayList<String> imageUrl = new ArrayList<String>();
			            	imageUrl.add(aList.dapei.img_urls_large.get(0).img_url);
			            	answer_image.setOnClickListener(new View.OnClickListener() {
					            
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(context,
											FullScreenDetailActivity.class);
									intent.putExtra("position", 0);
									intent.putStringArrayListExtra("TestUrl", imageUrl);
									context.startActivity(intent);
								}
							});
		        			
		            	} catch (Exception e) {
		        			e.printStackTrace();
		            	}
	            	} else {
		        			// Without a dapei the image view is shrunk to 1 by 1 pixel so it takes
		        			// almost no space in the row.
		        			LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(1, 1);
		        			answer_image.setLayoutParams(image_Params);
					}
	            	
					
	            } catch (Exception e) {
					e.printStackTrace();
				}
	            
	            // If user is null, this catch skips the profile click and every text field below
	            // it, so those views keep the layout's defaults.
	            try {
					final String user_idString = aList.user.user_id;
					final String UserName = aList.user.name;
					answer_head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(context, OthersHomepageActivity.class);
							intent.putExtra("UserId", user_idString);//user_id
							intent.putExtra("UserName", UserName);//userName
							context.startActivity(intent);
						}
					});
					answer_userName.setText(aList.user.display_name);
					answer_userDesc.setText(aList.user.desc);
					answer_like_count.setText(aList.likes_count);
					answer_aq.setText(aList.response_text);
					answer_comment.setText("查看评论（"+aList.comments_count+"）");
					answer_comment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							System.out.println("click");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
	            
	            // Relative time with a fallback to the raw created_at string, as in the header
	            // row.
	            try {
					answer_time.setText(DateUtils.compareCurrentTime(aList.created_at));
				} catch (Exception e1) {
					LogUtils.e(e1.getMessage(),e1);
					answer_time.setText(aList.created_at);
				}
				try {
		        	// A like_id of "0" means not liked, and any other value shows the liked
		        	// drawable; a null like_id throws here and keeps the layout's default
		        	// background.
		        	if(!aList.like_id.equals("0")){
		        		answer_like_img.setBackgroundResource(R.drawable.dapei_list_like_btn);
		        	}
		        	else{
		        		answer_like_img.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
		        	}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The listener holds this row's own item and views, so a tap changes only this
				// answer.
				answer_like_img.setOnClickListener(
						new LikeListener(aList, answer_like_img, answer_like_count));
        	}
        }
        return convertView;
    }
    
	/**
	 * 点赞监听
	 */
    class LikeListener implements View.OnClickListener{
        private AnswerDapeiList.AList aList;
    	private ImageButton answer_like_img;
    	private TextView answer_like_count;
		
    	public LikeListener(AnswerDapeiList.AList aList,ImageButton answer_like_img,TextView answer_like_count){
    		this.aList = aList;
    		this.answer_like_img = answer_like_img;
    		this.answer_like_count = answer_like_count;
    	}

		@Override
		public void onClick(View v) {
			// Clicks stay blocked until the animation ends and the state is flipped, so a quick
			// second tap cannot apply the change twice.
			answer_like_img.setClickable(false);
			// A null like_id counts as not liked, matching the "0" check used when binding.
			if(aList.like_id == null || aList.like_id.equals("0")){
				Animation heartbeatLike = AnimationUtils.loadAnimation(context,R.anim.heartbeat_like);
				heartbeatLike.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						answer_like_img.setBackgroundResource(R.drawable.dapei_list_like_btn);
						// State and count are written back into the item so a later rebind of this
						// row shows them; likes_count is a numeric string, so "12" becomes "13".
						aList.like_id = "1";
						answer_like_img.setClickable(true);
						aList.likes_count = (Integer.parseInt(aList.likes_count)+1)+"";
						answer_like_count.setText(aList.likes_count);
					}

				});
				heartbeatLike.setInterpolator(new DecelerateInterpolator());
				answer_like_img.startAnimation(heartbeatLike);
			}
			else{
				// The same heartbeat animation plays for an unlike; only the end state differs.
				Animation heartbeatLike = AnimationUtils.loadAnimation(context,R.anim.heartbeat_like);
				heartbeatLike.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						answer_like_img.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
						// Unliking mirrors the like path: like_id goes back to "0" and the count
						// drops by one, so "13" becomes "12".
						aList.like_id = "0";
						answer_like_img.setClickable(true);
						aList.likes_count = (Integer.parseInt(aList.likes_count)-1)+"";
						answer_like_count.setText(aList.likes_count);
					}
				});
				heartbeatLike.setInterpolator(new DecelerateInterpolator());
				answer_like_img.startAnimation(heartbeatLike);
			}
		}
    }
    
    
}
