/*
 * Static helpers for one-off UI feedback: a random-chance check, a top toast, a short-lived
 * notification, a like prompt dialog, a full-screen image viewer with save-to-storage, and a
 * no-connection popup. Each method builds its own views from the given context and shows them at
 * once. Only the like prompt keeps state, in the static is_se flag shared by all calls.
 */
package com.daldavo.client.android.utils;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavo.client.android.R;
import com.daldavo.client.android.config.AppsjbUser;
import com.daldavo.client.android.fragmentactivity.SjbMainFragmentActivity;
import com.daldavo.client.android.widget.CustomToast;

import java.io.File;
import java.util.Random;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AleartUtils {

	/**
	 * Returns true with probability result: nextFloat is uniform in [0,1), so a result of 0.3
	 * succeeds about 30% of the time. Values outside the open range (0,1), including 0, 1 and NaN,
	 * always return false.
	 */
	public static boolean isShare(float result) {
		if (result > 0 && result < 1) {
			float result1 = new Random().nextFloat();
			if (result1 < result)
				return true;
			else
				return false;
		}
		return false;
	}
	
	public static void showTopDialog(Context mContext, String text) {
		TextView message = new TextView(mContext);
		// A very large width lets the text view span the toast horizontally; the toast sits at the
		// top, 30 pixels down.
		message.setWidth(5000);
		message.setHeight(100);
		message.setGravity(Gravity.CENTER);
		message.setBackgroundColor(0x66ff0000);
		message.setText(text);
		
		Toast toastStart = new Toast(mContext);
		toastStart.setGravity(Gravity.TOP, 0, 30);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(message);
		toastStart.show();
	}

	public static void showNotifition(Context mContext, String text) {
		NotificationManager m_NotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification would open the main activity through this pending intent.
		Intent m_Intent = new Intent(mContext, SjbMainFragmentActivity.class);

		PendingIntent m_PendingIntent = PendingIntent.getActivity(mContext, 0,
				m_Intent, 0);
		Notification m_Notification = new Notification();

		m_Notification.icon = R.drawable.sjb_ic_launcher1;
		m_Notification.tickerText = text;
		m_Notification.defaults = Notification.DEFAULT_SOUND;
		m_Notification.setLatestEventInfo(mContext, "Button1", "Button1通知",
				m_PendingIntent);
		// Posting and then cancelling under the same id 0 leaves no lasting entry in the
		// notification shade.
		m_NotificationManager.notify(0, m_Notification);
		m_NotificationManager.cancel(0);
	}

	/**
	 * Checked state of the like prompt's toggle image; it is static, so it is shared by every
	 * dialog and set back to true each time a prompt opens.
	 */
	private static boolean is_se = false;

	public static void showLikePop(Context mContext) {
		AppsjbUser msjbUser = AppsjbUser.getInstance(mContext);
		msjbUser.readLocalProperties(mContext);
		// like_prob is a stored string parsed to a float and used as the chance of showing the
		// prompt; a null value skips the prompt.
		if (msjbUser.like_prob != null
				&& isShare(Float.parseFloat(msjbUser.like_prob))) {		
			is_se = true;
			try {
				final Dialog dialog = new Dialog(mContext, R.style.Dialog);
				dialog.setContentView(R.layout.view_360);
				dialog.setCanceledOnTouchOutside(false);
				final ImageView image_se = (ImageView) dialog.findViewById(R.id.image_se);
				TextView view_360_se = (TextView) dialog.findViewById(R.id.view_360_se);
				if (is_se) {
					image_se.setImageResource(R.drawable.view_360_se);
				}
				// Each tap flips is_se and swaps the image to match.
				image_se.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (is_se) {
							is_se = false;
							image_se.setImageResource(R.drawable.view_360_unse);
						} else {
							is_se = true;
							image_se.setImageResource(R.drawable.view_360_se);
						}
					}
				});
				// Tapping the text closes the dialog whatever the toggle state.
				view_360_se.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (is_se) {
							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showFullScreen(final Context mContext,
			final Bitmap photo) {
		try {
			final Dialog dialog = new Dialog(mContext, R.style.DialogfullScreen);
			dialog.setContentView(R.layout.common_save_pic);
			dialog.setCanceledOnTouchOutside(true);
			PhotoView photoView = (PhotoView) dialog.findViewById(R.id.photoView);
			ImageView download = (ImageView) dialog.findViewById(R.id.download);
			
			// Saves go to sjb/cache/ under the external storage root, and the folder is created on
			// the first save.
			final String file = Environment.getExternalStorageDirectory() + "/sjb/cache/";
			if (null != photo) {
				photoView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				photoView.setImageBitmap(photo);
				photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						dialog.dismiss();
					}
				});
				download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current time in milliseconds becomes the file name, so separate
						// saves get different names.
						long image_name = System.currentTimeMillis();
						// Without a usable SD card the viewer closes and nothing is written.
						if (!BitmapTools.checkSDCardAvailable()) {
							dialog.dismiss();
						} else {
							File fileFolder = new File(file);
							if (!fileFolder.exists()) {
								fileFolder.mkdirs();
							}
							BitmapTools.savePhotoToSDCard(photo, file,
									image_name + "");
							CustomToast.makeText(mContext, "文件保存成功" + file + "目录下", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				// With no bitmap the user gets an error toast and the dialog is never shown.
				CustomToast.makeText(mContext, "获取图片失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				return;
			}
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showNOConnect(Context mContext, View.OnClickListener listener,View parent) {

		View popupWindow = LayoutInflater.from(mContext).inflate(R.layout.view_noconnpop, null);
		// A focusable popup sized to its content and centered in the parent's window;
		// setOutsideTouchable(false) below keeps outside touches from closing it.
		PopupWindow mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.no_content));
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
	}

}
