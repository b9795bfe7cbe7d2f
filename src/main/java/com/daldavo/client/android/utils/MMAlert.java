/*
 * Builds and shows a bottom-anchored option sheet on a Dialog from dialog_mmalert: an optional
 * title, a ListView of the given strings and a cancel row. Clicking an item dismisses the dialog,
 * then reports the item's position to the callback. Cancel, a tap outside or back only dismiss.
 * The dialog that was shown is returned so the caller can close it.
 */
package com.daldavo.client.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.client.android.R;

/**
 * 从屏幕底部弹出的选项菜单（标题、若干选项、取消）
 */
public class MMAlert {

	/** 选中第 whichButton 个选项（从 0 起，按传入顺序） */
	public interface OnAlertSelectId {
		/**
		 * whichButton is the ListView position, so it equals the index in the items array.
		 */
		void onClick(int whichButton);
	}

	private MMAlert() {
	}

	/**
	 * @param title
	 *            标题，空则不显示
	 * @param items
	 *            选项文字
	 * @param exit
	 *            取消按钮的文字，null 时为“取消”
	 * @param alertDo
	 *            选中某项后回调（对话框先关闭）；点取消只关闭
	 */
	public static Dialog showAlert(final Context context, final String title, final String[] items, String exit,
			final OnAlertSelectId alertDo) {
		final Dialog dialog = new Dialog(context, R.style.UtilsMMAlertDialog);
		// The content must be set before the findViewById calls below, because the views exist
		// only after this.
		dialog.setContentView(R.layout.dialog_mmalert);

		TextView titleView = (TextView) dialog.findViewById(R.id.mmalert_title);
		if (title == null || title.trim().length() == 0) {
			// GONE, rather than empty text, removes the title's space entirely.
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}

		ListView list = (ListView) dialog.findViewById(R.id.mmalert_list);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_mmalert_item, R.id.mmalert_item,
				items == null ? new String[0] : items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is already dismissed when onClick runs.
				dialog.dismiss();
				if (alertDo != null) {
					alertDo.onClick(position);
				}
			}
		});

		TextView cancel = (TextView) dialog.findViewById(R.id.mmalert_cancel);
		// Only null falls back to the string resource; an empty string is shown as given.
		cancel.setText(exit == null ? context.getString(R.string.utils_mmalert_cancel) : exit);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// Bottom gravity and full width are set on the window after the content is set and
			// before show, overriding the dialog style.
			lp.gravity = Gravity.BOTTOM;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		// A tap outside dismisses without calling alertDo.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
