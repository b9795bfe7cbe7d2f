/*
 * Shows a bitmap, passed in the intent's "bundle" extra under the key "data", in a zoomable
 * PhotoView, and lets the user save it to external storage. Tapping the image closes the screen.
 * The download button writes the bitmap into sjb/cache under the external storage directory, named
 * by the current time in milliseconds. If no bitmap arrives, a toast is shown and the activity
 * finishes at once.
 */
package com.daldavo.client.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.BaseActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.utils.BitmapTools;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CommonSavePicActivity extends BaseActivity {

	
	
	private PhotoView photoView;
	private ImageView download;
	/**
	 * Built once, when the activity object is created, and ends with a slash. It is used both for
	 * the folder check and as the save location.
	 */
	String file = Environment.getExternalStorageDirectory()+"/sjb/cache/";
	
	private Bitmap photo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_save_pic);
		photoView = (PhotoView) findViewById(R.id.photoView);
		download = (ImageView)findViewById(R.id.download);
		 try{
			// With no "bundle" extra, getBundleExtra returns null and the chained call throws. The
			// exception is logged, photo stays null, and the failure branch below runs.
			photo = getIntent().getBundleExtra("bundle").getParcelable("data");
		 }catch(Exception exception){
			 LogUtils.e(exception.getMessage(),exception);
		 }

		if (photo != null) {
			photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			photoView.setImageBitmap(photo);
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
				
			});
			
			download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The millisecond count becomes the file name once it is turned into a string
					// with +"".
					long image_name = System.currentTimeMillis();
					// When storage is unavailable, the screen simply closes without saving and
					// without a message.
					if(!BitmapTools.checkSDCardAvailable()) {
						finish();
					} else {
						 File fileFolder = new File(file);   
					     // mkdirs also creates any missing parent folders, so the nested sjb/cache
					     // path appears in one call.
					     if (!fileFolder.exists()) { //如果目录不存在，则创建一个目录   
					    	 fileFolder.mkdirs();    
					     }    
					     BitmapTools.savePhotoToSDCard(photo,file,image_name+"");
					     showShortToast("文件保存成功"+file+"目录下");
					}
					
				}
			});
		
		}else{
			showShortToast("获取图片失败");
			finish();
		}

	}
}
