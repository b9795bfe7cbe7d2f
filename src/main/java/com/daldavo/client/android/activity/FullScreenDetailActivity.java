/*
 * Shows the image URLs passed in the intent as a swipeable full-screen gallery that opens at the
 * given position, and saves the visible image to a cache folder on external storage. The
 * page-change listener keeps currentPosition and downloadURl in step with the visible page, and
 * the download button reads downloadURl when clicked. A back press and a tap on an image both
 * return currentPosition to the caller as a result. The inner adapter builds one zoomable
 * PhotoView per page and loads it through the inherited imageLoader and options.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.utils.AnimateFirstDisplayListener;
import com.daldavo.client.android.utils.BitmapTools;
import com.daldavo.client.android.widget.HackyViewPager;
import com.daldavo.client.android.widget.RecyclingPagerAdapter;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenDetailActivity extends BaseActivity {

    private ArrayList<String> imageUrl = new ArrayList<String>();
    private int currentPosition;

    @ViewInject(R.id.download)
    private ImageView download;
    @ViewInject(R.id.fullscreen_viewpager)
    private HackyViewPager mPager;
    private String downloadURl = null;
    String file = Environment.getExternalStorageDirectory() + "/sjb/cache/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fullscreen);
        ViewUtils.inject(this);
        currentPosition = getIntent().getIntExtra("position", 0);
        imageUrl = getIntent().getStringArrayListExtra("TestUrl");
        // The page-change listener is attached only after setCurrentItem, so the URL for the
        // starting page must be seeded here; position must be a valid index into the list or get
        // throws.
        downloadURl = imageUrl.get(currentPosition);

        mPager.setAdapter(new FullScreenDetailActivity.FullScreenDetailAdapter());
        // Leaves a 60-pixel gap between neighbouring pages while swiping.
        mPager.setPageMargin(60);
        mPager.setCurrentItem(currentPosition);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int arg0) {
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
            }

            @Override
            public void onPageSelected(final int position) {
                currentPosition = position;
                downloadURl = imageUrl.get(position);
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String image_name = downloadURl.replace("/", "").replace(".", "")
                        .replace(":", "");
                    // sdcard是否存在
                    if (!BitmapTools.checkSDCardAvailable()) {
                        // Without usable external storage the whole screen closes instead of
                        // saving.
                        finish();
                        return;
                    }
                    File f = new File(file);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    // When a file with this name is already in the folder, only its location is
                    // reported and nothing is downloaded.
                    if (BitmapTools.findPhotoFromSDCard(file, image_name)) {
                        showShortToast("文件已存在与" + file + "目录下");
                        return;
                    } else {
                        Bitmap batmap = null;
                        try {
                            batmap = BitmapTools
                                    .getBitmapFromUrl(downloadURl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed download leaves batmap null, so nothing is saved and no toast
                        // is shown.
                        if (batmap != null) {
                            BitmapTools.savePhotoToSDCard(batmap, file,
                                    image_name);
                            showShortToast("文件保存在" + file + "目录下");
                        }
                    }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns the index of the last viewed page under the "currentPosition" extra before the
        // normal back handling closes the screen.
        setResult(RESULT_OK, new Intent()
                .putExtra(
                        "currentPosition",
                        currentPosition));
        super.onBackPressed();
    }

    @Override
    protected boolean isSlideIn() {
        return false;
    }


    private class FullScreenDetailAdapter extends RecyclingPagerAdapter {
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup container) {
            // A fresh PhotoView is created for every page; convertView is never reused.
            PhotoView photoView = new PhotoView(FullScreenDetailActivity.this);
            photoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            // A single tap ends the gallery with the same result that a back press sends.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    setResult(RESULT_OK, new Intent()
                            .putExtra(
                                    "currentPosition",
                                    currentPosition));
                    finish();
                }
            });

            imageLoader.displayImage(imageUrl.get(position), photoView, options,
                    animateFirstListener);
            return photoView;
        }

        @Override
        public int getCount() {
            return imageUrl.size();
        }
    }

}
