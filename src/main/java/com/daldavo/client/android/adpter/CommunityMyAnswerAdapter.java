/*
 * Binds community answers to list rows, each showing the answerer's avatar and name, the question
 * title, the answer text, an optional outfit image, a like toggle, a comment link and a relative
 * time. Rows are built from the item list held by the paging base class, and getView reads one
 * AList per row. Click handlers on each row open the profile, the full-screen image or the comment
 * screen. Tapping the heart first checks for an access token, then fires a like or unlike request
 * on a background task and plays an animation. Only when that animation ends are like_id and
 * likes_count flipped in the AList and in the row's views.
 */
package com.daldavo.client.android.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.daldavo.client.android.activity.CommonCommentActivity;
import com.daldavo.client.android.activity.FullScreenDetailActivity;
import com.daldavo.client.android.entity.AnswerDapeiList.AList;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.userself.LoginActivity;
import com.daldavo.client.android.userself.OthersHomepageActivity;
import com.daldavo.client.android.utils.DateUtils;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class CommunityMyAnswerAdapter extends PagingBaseAdapter<AList> {
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private BaseApplication mApplication;
    /**
     * Screen width, read once in the constructor; the outfit image in each row is sized from it.
     */
    private int devices_width;
    private int image_width;


    public CommunityMyAnswerAdapter(Context context, ImageLoader imageLoader,
                                    DisplayImageOptions options, BaseApplication mApplication) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
        this.mApplication = mApplication;
        devices_width = DeviceInfoUtil.getDensityWidth(context);
        image_width=devices_width*3/8;
    }

    @Override
    public int getCount() {
        // Counts the base class's shared items list, so the row count follows whatever the base
        // class mutators last stored.
        return items.size();
    }

    @Override
    public AList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts when earlier items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        AList aList = null;
        // An out-of-range position or other failure is caught here, which leaves aList null so no
        // row is built.
        try {
            aList = getItem(position);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (aList != null) {
            // A fresh row is inflated on every call and the passed convertView is never reused, so
            // no view state carries over between rows.
            convertView = View.inflate(context, R.layout.community_myanswerlist, null);
            CircleImageView answer_head = (CircleImageView) convertView.findViewById(R.id.answer_head);
            TextView answer_userName = (TextView) convertView.findViewById(R.id.answer_userName);
            TextView answer_reqDesc = (TextView) convertView.findViewById(R.id.answer_reqDesc);
            ImageButton answer_like_img=(ImageButton)convertView.findViewById(R.id.answer_like_img);
            TextView answer_like_count = (TextView) convertView.findViewById(R.id.answer_like_count);
            TextView answer_aq = (TextView) convertView.findViewById(R.id.answer_aq);
            TextView answer_comment = (TextView) convertView.findViewById(R.id.answer_comment);
            TextView answer_time=(TextView)convertView.findViewById(R.id.answer_time);
            ImageView answer_image=(ImageView)convertView.findViewById(R.id.answer_image);
            try {
                // This block is wrapped in one try, so a null user stops the avatar, the profile
                // click and the image setup, while the later blocks still run.
                imageLoader.displayImage(aList.user.avatar_img_small, answer_head, options,
                        animateFirstListener);
                // Copied into final locals so the anonymous click listener can capture them.
                final String user_idString = aList.user.user_id;
                final String UserName = aList.user.name;
                answer_head.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, OthersHomepageActivity.class);
                        intent.putExtra("UserId",user_idString);
                        intent.putExtra("UserName",UserName);
                        context.startActivity(intent);
                    }
                });
                if (aList.dapei!=null) {
                    // The image is a square two thirds of the screen width; for example, a width
                    // of 1080 px gives 720×720.
                    LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(devices_width*2/3, devices_width*2/3);
                    answer_image.setLayoutParams(image_Params);
                    try {
                        // Only the first large URL is shown and handed on. An empty list throws
                        // here and is caught, which leaves the image sized but with no click
                        // handler.
                        imageLoader.displayImage(aList.dapei.img_urls_large.get(0).img_url, answer_image, options,
                                animateFirstListener);
                        final ArrayList<String> imageUrl = new ArrayList<String>();
                        imageUrl.add(aList.dapei.img_urls_large.get(0).img_url);
                        answer_image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context,
                                        FullScreenDetailActivity.class);
                                // The full-screen viewer opens at index 0 of a one-element URL
                                // list.
                                intent.putExtra("position", 0);
                                intent.putStringArrayListExtra("TestUrl", imageUrl);
                                context.startActivity(intent);
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }else {
                    // Without an outfit, the image is shrunk to 1×1 px so the row collapses around
                    // it.
                    LinearLayout.LayoutParams image_Params = new LinearLayout.LayoutParams(1,1);
                    answer_image.setLayoutParams(image_Params);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // The display name is HTML-encoded before it is wrapped in font tags, so any
                // markup in a name shows as literal text instead of styling the row.
                answer_userName.setText(Html.fromHtml("<font color='#fc5c5b'>"+ TextUtils.htmlEncode(aList.user.display_name) +"</font>" +"<font color='#d4d4d4'>回答了该问题</font>"  ));
                answer_reqDesc.setText(aList.request_title);
                // likes_count is a String, so this sets literal text rather than looking up a
                // resource id.
                answer_like_count.setText(aList.likes_count);
                answer_aq.setText(aList.response_text);
                answer_comment.setText("查看评论（" + aList.comments_count + "）");
                // The answer's own id is sent to the comment screen as req_id, with type
                // "community".
                final String req_id = aList.id;
                answer_comment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommonCommentActivity.class);
                        intent.putExtra("req_id", req_id);
                        intent.putExtra("type", "community");
                        context.startActivity(intent);
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // If the relative-time conversion throws, the raw created_at string is shown
                // instead.
                answer_time.setText(DateUtils.compareCurrentTime(aList.created_at));
            } catch (Exception e) {
                LogUtils.e( e.getMessage(), e);
                answer_time.setText(aList.created_at);
            }
            try {
                // A null like_id throws here and is caught, which leaves the layout's default
                // background; LikeListener treats null as not liked.
                if(aList.like_id.equals("0")){
                    answer_like_img.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
                }else{
                    answer_like_img.setBackgroundResource(R.drawable.dapei_list_like_btn);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The listener holds this row's AList and views, so a toggle mutates the shared item
            // and survives the row being rebuilt.
            answer_like_img.setOnClickListener(new LikeListener(aList,answer_like_img,answer_like_count));
        }
        return convertView;
    }
    /**
     * Handles taps on one row's heart button, keeping the AList, the button and the count view of
     * that row.
     */
    class LikeListener implements OnClickListener {
        private AList aList;
        private ImageButton answer_like_img;
        private TextView answer_like_count;

        public LikeListener(AList aList, ImageButton answer_like_img, TextView answer_like_count) {
            this.aList = aList;
            this.answer_like_img = answer_like_img;
            this.answer_like_count = answer_like_count;
        }

        @Override
        public void onClick(View v) {
            // Without a token, the login screen opens and nothing is toggled.
            if (mApplication.myDaldaVo.isAccessTokenExist()) {
                // Further taps on this button are blocked until onAnimationEnd makes it clickable
                // again.
                answer_like_img.setClickable(false);
                if (aList.like_id == null || aList.like_id.equals("0")) {
                    String url = "http://www.street-style.example:2014/social/likes.json?token="
                            + mApplication.myDaldaVo.getAccessToken();
                    String jr = generateJsonRequest(aList.id);
                    try {
                        // The current time in milliseconds becomes the task name; url and jr
                        // arrive as params[0] and params[1].
                        AsyncTaskExecutor.executeConcurrently(new LikeTask(String
                                        .valueOf(System.currentTimeMillis())),
                                new String[]{url, jr});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Animation heartbeatLike = AnimationUtils.loadAnimation(context, R.anim.heartbeat_like);
                    heartbeatLike.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            answer_like_img.setBackgroundResource(R.drawable.dapei_list_like_btn);
                            // The liked state is set when the animation ends, whatever the request
                            // returns, since onPostExecute only prints the result.
                            aList.like_id = "1";
                            answer_like_img.setClickable(true);
                            // The count is incremented as an integer and stored back as text; for
                            // example, "5" becomes "6".
                            aList.likes_count=String.valueOf(Integer.parseInt(aList.likes_count)+1);
                            answer_like_count.setText(aList.likes_count);
                        }
                    });
                    heartbeatLike.setInterpolator(new DecelerateInterpolator());
                    answer_like_img.startAnimation(heartbeatLike);
                } else {
                    // Unliking puts the target and the token in the query string and sends no
                    // body.
                    String url = "http://www.street-style.example:2014/social/dislike.json?target_type=DapeiResponse&target_id=" + aList.id
                            + "&token="
                            + mApplication.myDaldaVo.getAccessToken();
                    try {
                        AsyncTaskExecutor.executeConcurrently(new UnLikeTask(String
                                        .valueOf(System.currentTimeMillis())),
                                new String[]{url});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Animation heartbeatLike = AnimationUtils.loadAnimation(context, R.anim.heartbeat_like);
                    heartbeatLike.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            answer_like_img.setBackgroundResource(R.drawable.dapei_list_unlike_btn);
                            aList.like_id = "0";
                            answer_like_img.setClickable(true);
                            // The count is decremented in the same way; for example, "6" becomes
                            // "5". A non-numeric count throws NumberFormatException here.
                            aList.likes_count=String.valueOf(Integer.parseInt(aList.likes_count)-1);
                            answer_like_count.setText(aList.likes_count);
                        }
                    });
                    heartbeatLike.setInterpolator(new DecelerateInterpolator());
                    answer_like_img.startAnimation(heartbeatLike);
                }
            } else {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }

        /**
         * Builds {"like":{"target_type":"DapeiResponse","target_id":itemId}}; a JSONException is
         * only logged, and the stringer's current text is returned.
         */
        private String generateJsonRequest(String itemId) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("like");
                js.object();
                js.key("target_type").value("DapeiResponse");
                js.key("target_id").value(itemId);
                js.endObject();
                js.endObject();
            } catch (JSONException e) {
                LogUtils.e( e.getMessage(), e);
            }
            return js.toString();
        }

        private class LikeTask extends AsyncTask<String, Integer, String> {
            private String name;

            public LikeTask(String name) {
                this.name = name;
            }

            @Override
            protected String doInBackground(String... params) {
                // POSTs params[1] as the body to params[0]; unlike UnLikeTask, there is no catch
                // here.
                return HttpJSONParse.connectionForPostResult(
                        params[0], params[1]);
            }

            // 下面是完成动作
            @Override
            protected void onPostExecute(String result) {
                // The result is only printed; the row was already updated by the animation
                // callback.
                System.out.println(result);
            }
        }

        private class UnLikeTask extends AsyncTask<String, Integer, String> {
            private String name;

            public UnLikeTask(String name) {
                this.name = name;
            }

            @Override
            protected String doInBackground(String... params) {
                // Any exception is caught and leaves result null, which onPostExecute then prints.
                String result = null;
                try {
                    result = HttpJSONParse
                            .connectionForDeleteResult(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            // 下面是完成动作
            @Override
            protected void onPostExecute(String result) {
                System.out.println(result);
            }
        }
    }

}
