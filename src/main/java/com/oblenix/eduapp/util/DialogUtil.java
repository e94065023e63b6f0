/*
 * Builds the app's styled prompt dialog. The builder collects the title, message, button texts and
 * listeners. Then create inflates the layout, fills or hides each part, and lets initContent
 * adjust subclass views before it sets the content view. Subclasses plug in through getLayoutId
 * and initContent, which both run inside create, so every setter must be called before create.
 */
package com.oblenix.eduapp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

//提示对话框：标题、内容、确定/取消按钮
public class DialogUtil extends Dialog {

	public DialogUtil(Context context) {
		super(context);
	}

	public DialogUtil(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects title, message and buttons; create turns them into the dialog. A button listener
	 * decides itself whether the dialog closes; a button set with a null listener just closes it.
	 * Subclasses give another layout (getLayoutId) and fill their own views (initContent).
	 */
	public static class Builder {
		/**
		 * These fields are protected because subclasses read them, for example context in
		 * initContent.
		 */
		protected Context context;
		protected String title;
		protected String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnKeyListener onKeyListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** 内容取自字符串资源 */
		public Builder setMessage(int message) {
			// The string is resolved at once, so a bad resource id fails here, not in create.
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			this.onKeyListener = onKeyListener;
			return this;
		}

		/** 对话框布局：title、message、positiveButton、negativeButton */
		protected int getLayoutId() {
			return R.layout.dialog_info_threebtn_layout;
		}

		/** 布局生成后由子类填充自己的控件 */
		protected void initContent(View layout) {
			// No setter configures otherButton, so the default hides it whenever the layout has
			// one.
			View other = layout.findViewById(R.id.otherButton);
			if (other != null) {
				other.setVisibility(View.GONE);
			}
		}

		/**
		 * Create the custom dialog
		 */
		public DialogUtil create() {
			final DialogUtil dialog = new DialogUtil(context, R.style.Dialog);
			// The layout is inflated with a null parent, so the root's own layout params are
			// dropped. The params given at setContentView, MATCH_PARENT wide and WRAP_CONTENT
			// high, set its size instead.
			View layout = LayoutInflater.from(context).inflate(getLayoutId(), null);
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			// A null title hides the title view rather than leaving an empty strip.
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			// In the list layout of DialogListUtil_UnClick, message is a LinearLayout and there is no positive button.
			View messageView = layout.findViewById(R.id.message);
			// The instanceof check also skips layouts with no message view at all, because a null
			// lookup fails it.
			if (messageView instanceof TextView) {
				((TextView) messageView).setText(message);
			}
			// A button missing from the layout gives null here, and initButton returns early for
			// it.
			initButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			// This runs after the shared parts are filled, so a subclass can change their state
			// before the view is attached.
			initContent(layout);
			if (onKeyListener != null) {
				dialog.setOnKeyListener(onKeyListener);
			}
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		// With no text the button takes no space.
		private void initButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null button means the layout has no such button, so nothing is set up for it.
			if (button == null) {
				return;
			}
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The which value is fixed when the dialog is built. For example, the negative
					// button always passes BUTTON_NEGATIVE (-2) to its listener.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
