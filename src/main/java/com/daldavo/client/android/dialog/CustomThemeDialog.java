/*
 * Builds the app's styled alert dialog through a fluent Builder that collects a title, a message
 * and up to three button texts with listeners. create inflates a fixed layout, hides the title or
 * message view when its text is null or empty, and wires each button through bindButton; show
 * calls create and then displays the result. The constructor is private, so Builder is the only
 * way to get this dialog.
 */
package com.daldavo.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.daldavo.client.android.R;

/**
 * 应用风格的提示对话框：标题、内容和至多三个按钮（确定 / 中间 / 取消），由 Builder 生成。
 * 点任一按钮先回调它的监听（可为 null），再关闭对话框。
 */
public class CustomThemeDialog extends Dialog {

	private CustomThemeDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence neutralText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener neutralListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int titleId) {
			// Resource-id overloads resolve text through the builder's context when called, then
			// pass it to the CharSequence version.
			return setTitle(context.getText(titleId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		/**
		 * The neutral button has no resource-id overload.
		 */
		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		/** 生成对话框（未显示） */
		public CustomThemeDialog create() {
			final CustomThemeDialog dialog = new CustomThemeDialog(context, R.style.UtilsCustomThemeDialog);
			dialog.setContentView(R.layout.dialog_custom_theme);

			TextView titleView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
			// An empty title is hidden here, while a button is hidden only when its text is null.
			if (title == null || title.length() == 0) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			TextView messageView = (TextView) dialog.findViewById(R.id.custom_dialog_message);
			if (message == null || message.length() == 0) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(message);
			}

			bindButton(dialog, R.id.custom_dialog_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, R.id.custom_dialog_neutral, neutralText, neutralListener,
					DialogInterface.BUTTON_NEUTRAL);
			bindButton(dialog, R.id.custom_dialog_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/** 生成并显示 */
		public CustomThemeDialog show() {
			CustomThemeDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private void bindButton(final CustomThemeDialog dialog, int buttonId, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView button = (TextView) dialog.findViewById(buttonId);
			// Only null hides a button; an empty string still shows it with no label. A button
			// with text but no listener simply closes the dialog.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener receives the dialog and the matching BUTTON_ constant, and
						// it runs before dismiss, so it can still read the dialog's views.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
