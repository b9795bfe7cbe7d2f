/*
 * Builds and submits a post made of up to three images, a title and a tag list. On entry it reads
 * one image from a fixed file on external storage, plus that image's tags from the intent, and
 * each further image arrives through onActivityResult from PubImageGetImageActivity and is reread
 * from the same file. imageList holds the bitmaps shown as thumbnails and imageInfo holds the
 * encoded bytes and tags sent to the server; the two lists grow and shrink together, so one index
 * names the same image in both. Tapping the header title turns everything into JSON and posts it
 * on a background task, and is_Send blocks a second post until that task reports failure.
 */
package com.daldavo.client.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppUrl;
import com.daldavo.client.android.dialog.CustomThemeDialog;
import com.daldavo.client.android.dialog.ExchangeDialogAnimation;
import com.daldavo.client.android.dialog.LoadingProcessDialog;
import com.daldavo.client.android.entity.SendInfo;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.https.HttpJSONParse;
import com.daldavo.client.android.multithread.AsyncTaskExecutor;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.utils.DLogUtil;
import com.daldavo.client.android.utils.DeviceInfoUtil;
import com.daldavo.client.android.utils.DisplayUtil;
import com.daldavo.client.android.utils.JacksonJsonUtil;
import com.daldavo.client.android.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  功能：发布页面
 */
public class PubImageSendActivity extends BaseActivity {
    private View sjb_left_corner; 
    private Context mContext;
    private Intent mIntent;
    private EditText pub_send_edit;
    private LinearLayout pub_send_getimage;
    /**
     * Screen width in pixels; scaleToScreen and the chooser dialog width depend on it, and its
     * text form is passed twice into each ImageInfo.
     */
    private int Swidth;
    /**
     * Bitmaps behind the thumbnails, kept at the same indexes as imageInfo; getRela reads from
     * here and the delete button removes from both lists.
     */
    private List<Bitmap> imageList;
    /**
     * Per-image payload for the request: encoded bytes, the "jpg" type, two size strings and that
     * image's tags.
     */
    private List<SendInfo.PubImage.ImageInfo> imageInfo;
    private View pub_send_gettag;
    /**
     * Request codes that onActivityResult switches on to tell a tag result from an image result.
     */
    private static final int GETTAG = 1;
    private static final int GETIMAGE = 2;
    /**
     * Post-level tags; passed to the tag picker as the current selection and replaced whole by its
     * result.
     */
    private ArrayList<String> tag_str;
    private BaseApplication myApplication;
    private LoadingProcessDialog loading;
    private TextView header_title_text;
    private TextView getprice_tag_tx;
    /**
     * True from the moment a post is started until onPostExecute sees a failure; while true,
     * tapping the title only shows the loading dialog again and does not send.
     */
    private boolean is_Send = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_send);
        this.mContext = this;
        // Swidth must be set before initView, since scaleToScreen scales every size from it.
        this.Swidth = DeviceInfoUtil.getDensityWidth(mContext);
        this.myApplication = (BaseApplication) getApplication();
        this.loading = new LoadingProcessDialog(mContext);

        this.imageList = new ArrayList<Bitmap>();
        this.imageInfo = new ArrayList<SendInfo.PubImage.ImageInfo>();
        this.tag_str = new ArrayList<String>();
        this.mIntent = getIntent();
        initView();
        initListener();

    }

    private void initView() {
        this.sjb_left_corner = findViewById(R.id.sjb_left_corner);
        this.pub_send_gettag = findViewById(R.id.pub_send_gettag);
        this.pub_send_edit = (EditText) findViewById(R.id.pub_send_edit);
        this.header_title_text = (TextView) findViewById(R.id.header_title_text);
        getprice_tag_tx = (TextView) findViewById(R.id.getprice_tag_tx);
        this.pub_send_getimage = (LinearLayout) findViewById(R.id.pub_send_getimage);
        pub_send_getimage.setOrientation(LinearLayout.HORIZONTAL);
        // Top and bottom padding are 24 units of the 640-wide layout, scaled to the screen by
        // scaleToScreen.
        pub_send_getimage.setPadding(DisplayUtil.dpToPx(14), scaleToScreen(24), 0, scaleToScreen(24));
        //返回进来将选的图片放入imageList
        imageList.add(decodeUriAsBitmap());
        //遍历imageList并添加view到pub_send_getimage
        linearAddView();
        // Each string in the "tagList" extra is one tag as JSON; a string that fails to parse is
        // skipped and the rest are kept.
        ArrayList<SendInfo.PubImage.ImageInfo.Tag> tags = new ArrayList<SendInfo.PubImage.ImageInfo.Tag>();
        // getStringArrayListExtra gives null when the extra is absent, so the caller must supply
        // "tagList" for the loop below to run.
        ArrayList<String> tag = mIntent.getStringArrayListExtra("tagList");
        for (int i = 0; i < tag.size(); i++) {
            try {
                tags.add(JacksonJsonUtil.jsonToBean(tag.get(i), SendInfo.PubImage.ImageInfo.Tag.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The file is decoded a second time here to get the bytes to send; the first decode only
        // feeds the thumbnail. Adding here right after imageList keeps both lists at the same
        // length.
        imageInfo.add(new SendInfo.PubImage.ImageInfo(BitmapTools.bitmapToBytes(decodeUriAsBitmap()), "jpg", Swidth + "", Swidth + "", tags));
    }
    @Override
    public void onBackPressed() {
        // Back does not leave at once: it asks for confirmation, and only the negative button
        // calls finish; the neutral button gets no listener.
        CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
                mContext);
        builer.setTitle("取消！");
        builer.setMessage("确定放弃发布？");
        builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builer.setNeutralButton("取消", null);
        CustomThemeDialog dialog = builer.create();
        dialog.show();

    }

    private void initListener() {
        // The top-left corner behaves like back, with its own confirmation text.
        sjb_left_corner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomThemeDialog.Builder builer = new CustomThemeDialog.Builder(
                        PubImageSendActivity.this.mContext);
                builer.setTitle("删除！");
                builer.setMessage("你确定要删除辛苦发布的MAKE么？！");
                builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builer.setNeutralButton("取消", null);
                CustomThemeDialog dialog = builer.create();
                dialog.show();

            }
        });
        pub_send_gettag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the current tag selection to the tag picker; its answer comes back as
                // GETTAG.
                Intent intent = new Intent(PubImageSendActivity.this.mContext, PubImageGetMoreTagActivity.class);
                intent.putStringArrayListExtra("tag_str", tag_str);
                startActivityForResult(intent, GETTAG);
            }
        });
        header_title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in order: a non-empty trimmed title, then at least one image; the
                // post is started only when both pass.
                if (!is_Send) {
                    String edit = pub_send_edit.getText().toString().trim();
                    if (StringUtils.isEmpty(edit)) {
                        showShortToast("title 不能为空");
                    } else if (imageList.size() == 0) {
                    	showShortToast("无图片");
					} else {
						SendInfo sendInfo = new SendInfo(new SendInfo.PubImage(
                                imageInfo, edit, tag_str));
                        String jr = null;
                        try {
                            jr = JacksonJsonUtil.beanToJson(sendInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The task name is the current time in milliseconds as text; the JSON
                            // is the only parameter and doInBackground reads it as params[0].
                            AsyncTaskExecutor.executeConcurrently(new ContentTesk(
                                    System.currentTimeMillis() + ""), new String[]{jr});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loading.show();
                        // Set right after the task is queued; only onPostExecute clears it, and
                        // only on failure, because on success the activity finishes.
                        is_Send = true;
                    }
                } else {
                    loading.show();
                    showShortToast("正在发布中，请稍候！");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GETTAG:
                // data is read only when the result is RESULT_OK, since a cancelled child may
                // return no intent.
                if (resultCode == RESULT_OK) {
                    tag_str = data
                            .getStringArrayListExtra("tag_str");
                    // Each tag is followed by a comma, so the list "a", "b" is shown as "a,b,".
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < tag_str.size(); i++) {
                        sb.append(tag_str.get(i) + ",");
                    }
                    getprice_tag_tx.setText(sb);
                }
                break;
            case GETIMAGE:
                if (resultCode == RESULT_OK) {
                    // The new image is read from the same fixed file as on entry rather than from
                    // data; only its tags come in the intent, under "tagList".
                    imageList.add(decodeUriAsBitmap());
                    linearAddView();
                    ArrayList<SendInfo.PubImage.ImageInfo.Tag> tags = new ArrayList<SendInfo.PubImage.ImageInfo.Tag>();
                    ArrayList<String> tag = data.getStringArrayListExtra("tagList");
                    for (int i = 0; i < tag.size(); i++) {
                        try {
                            tags.add(JacksonJsonUtil.jsonToBean(tag.get(i), SendInfo.PubImage.ImageInfo.Tag.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Added right after the bitmap and the thumbnail rebuild, so imageList and
                    // imageInfo stay at the same indexes.
                    imageInfo.add(new SendInfo.PubImage.ImageInfo(BitmapTools.bitmapToBytes(decodeUriAsBitmap()), "jpg", Swidth + "", Swidth + "", tags));
                }
                break;
            default:
                break;
        }

    }

    //将发布内容提交到服务器
    private class ContentTesk extends AsyncTask<String, Integer, String> {
        private String name;

        public ContentTesk(String name) {
            this.name = name;
        }


        /**
         * Posts the JSON to the create URL built from the current access token; any exception
         * leaves the result null, which onPostExecute treats as a failure.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = HttpJSONParse.connectionForPostResult(
                        AppUrl.getCreateSelfie(myApplication.myDaldaVo
                                .getAccessToken()), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (PubImageSendActivity.this.mContext != null) {
            if (loading != null) {
                // The loading dialog is dismissed before the result is looked at, so it closes on
                // success and on failure alike.
                loading.dismiss();
            }
            if (result != null) {
                DLogUtil.syso(result);
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success is only a "result" field equal to the string "0"; anything else,
                // including a body that is not JSON, allows posting again and shows a retry toast.
                if (object != null
                        && object.optString("result").equals("0")) {
                    SjbMainFragmentActivity.follow_tag = 0;
                    finish();
                } else {
                    is_Send = false;
                    showShortToast("发布失败，请重试");
                }
            } else {
                // A null result, from any request exception, allows posting again but shows no
                // message.
                is_Send = false;
            }
            }
        }
    }

    /**
     * Reads the image stored as faceImage.jpg in the external storage root and returns it scaled
     * to 1000 by 1000 whatever its aspect ratio; returns null if the file cannot be opened or
     * decoded.
     */
    private Bitmap decodeUriAsBitmap() {
        String picturePath = Environment.getExternalStorageDirectory() + "/faceImage.jpg";
        File tempFile = new File(picturePath);
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(Uri.fromFile(tempFile));
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes the stream on both paths, including the early return from
            // the catch.
            BitmapTools.closeQuietly(in);
        }
        if (bitmap == null) {
            return null;
        }
        // 缩放成1000*1000 的图片。
        return Bitmap.createScaledBitmap(bitmap, 1000, 1000, false);
    }
    
    /**
     * Builds one thumbnail cell for imageList index position, or the add-image cell when position
     * is -1. A cell is 162 design units square with a 138-unit image pinned to its bottom, which
     * leaves room for the 48-unit delete button pinned to the top-right corner.
     */
    private RelativeLayout getRela(final int position) {
        RelativeLayout relativeLayout = new RelativeLayout(this.mContext);
        LinearLayout.LayoutParams relaParams = new LinearLayout.LayoutParams(
                scaleToScreen(162), scaleToScreen(162));
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                scaleToScreen(138), scaleToScreen(138));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ImageView imageView = new ImageView(this.mContext);
        imageView.setLayoutParams(imageParams);
        if (position == -1) {
            // The add cell always gets the 15-unit left gap; among image cells only position 0
            // goes without it.
            relaParams.leftMargin = scaleToScreen(15);
            relativeLayout.setLayoutParams(relaParams);
            imageView.setBackgroundResource(R.drawable.pub_send_emply);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the source chooser only while fewer than three images are held;
                    // linearAddView also leaves this cell out at three.
                    if (imageList.size() < 3) {
                        GetMoreImage();
                    }
                }
            });
            relativeLayout.addView(imageView);
        } else {
            if (position != 0) {
                relaParams.leftMargin = scaleToScreen(15);
            }
            relativeLayout.setLayoutParams(relaParams);
            imageView.setImageBitmap(imageList.get(position));
            relativeLayout.addView(imageView);
            View deleteView = new View(this.mContext);
            deleteView.setBackgroundResource(R.drawable.uplode_delete_button);
            RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
                    scaleToScreen(48), scaleToScreen(48));
            deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // position was captured when the cell was built, and removing shifts later
                    // indexes down, so the whole row is rebuilt at once to give every remaining
                    // cell its new index.
                    imageList.remove(position);
                    imageInfo.remove(position);
                    linearAddView();
                }
            });
            // linearAddView clears the row and adds cells in order, so when this cell is built the
            // row already holds exactly position cells and the tag equals position.
            deleteView.setTag(pub_send_getimage.getChildCount());
            relativeLayout.addView(deleteView, deleteParams);

        }
        return relativeLayout;
    }

    private int scaleToScreen(int designPx) {
        // Converts a size from a 640-px-wide layout to this screen with integer division. With
        // Swidth 1080 and designPx 162, 1080*162/640 = 273.
        return (Swidth * designPx) / 640;
    }

    /**
     * Rebuilds the row from scratch: one cell per image, then the add cell unless three images are
     * held. With two images the row is cells 0 and 1 followed by the add cell.
     */
    private void linearAddView() {
        pub_send_getimage.removeAllViews();
        for (int i = 0; i < imageList.size(); i++) {
            pub_send_getimage.addView(getRela(i));
        }
        if (imageList.size() != 3) {
            pub_send_getimage.addView(getRela(-1));
        }
    }

    /**
     * Opens a bottom sheet as wide as the screen offering two image sources; each choice starts
     * the picker with its own getImage_tag value and closes the sheet, while cancel only closes
     * it.
     */
    private void GetMoreImage() {
        final ExchangeDialogAnimation dialog = new ExchangeDialogAnimation(
                this.mContext, R.style.Dialog, R.style.MyDialogStyleBottom);
        dialog.showDialog(R.layout.make_view, 0, 0, Gravity.BOTTOM);
        dialog.getWindow().setLayout(Swidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The shared make_view layout has a section that this screen does not use, so it is
        // hidden.
        dialog.findViewById(R.id.create_dapei_ll).setVisibility(View.GONE);
        View getImage_photo = dialog.findViewById(R.id.getImage_photo);
        View getInage_glarry = dialog.findViewById(R.id.getInage_glarry);
        View cancelButton = dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        getInage_glarry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTakeImage(1);
                dialog.dismiss();
                dialog.cancel();
            }
        });
        getImage_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTakeImage(2);
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    /**
     * The source choice travels as getImage_tag and the fixed value 100 as getImage_From; the
     * picked image is handled by the GETIMAGE case of onActivityResult.
     */
    private void startTakeImage(int i) {
        Intent intent = new Intent(this.mContext,
                PubImageGetImageActivity.class);
        intent.putExtra("getImage_tag", i);
        intent.putExtra("getImage_From", 100);
        startActivityForResult(intent, GETIMAGE);
    }

}
