/*
 * Builds a themed list dialog whose rows come from maps keyed by "item", and reports a tapped row
 * to the rest of the app by broadcast. The Builder only stores settings. create() inflates the
 * layout, sets the title, and shows or hides the negative button. It then either binds the rows
 * or, when there are none, puts the custom content view in the message area. A row tap cancels the
 * dialog, clears the background of the view passed to setFlag, and broadcasts an intent whose
 * action is picked by the flag, with the row index as "itemPosition".
 */
package com.oblenix.eduapp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//列表弹出框
public class DialogListUtil extends Dialog {

	public DialogListUtil(Context context) {
		super(context);
	}

	/**
	 * theme is a style resource; create() passes R.style.Dialog.
	 */
	public DialogListUtil(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder so calls can be chained. Nothing is inflated until create().
	 */
	public static class Builder {
		private String title;
		/**
		 * Picks the broadcast action for row taps. It must be set whenever rows are shown, because
		 * the click handler calls flag.equals on it.
		 */
		private String flag;
		private String negativeButtonText;
		/**
		 * contentView fills the message area only when there are no rows. view is the caller's
		 * view whose background is cleared after a row tap, and it may be null.
		 */
		private View contentView, view;
		private Context context;
		/**
		 * Starts empty, so without setMessage the dialog shows contentView instead of a list;
		 * setMessage(null) has the same effect.
		 */
		private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogListUtil.Builder dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from list
		 * 
		 * @param items
		 * @return
		 */
		public DialogListUtil.Builder setMessage(List<Map<String, String>> items) {
			this.items = items;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public DialogListUtil.Builder setTitle(int title) {
			// Resolves the string resource through the builder's context at call time.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */

		public DialogListUtil.Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param v
		 * @return
		 */
		public DialogListUtil.Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public DialogListUtil.Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(
					negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public DialogListUtil.Builder setNegativeButton(
				String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public DialogListUtil.Builder setDialog(DialogListUtil.Builder dialog) {
			this.dialog = dialog;
			return this;
		}

		public DialogListUtil.Builder setFlag(String flag, View view) {
			this.flag = flag;
			this.view = view;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public DialogListUtil create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DialogListUtil dialog = new DialogListUtil(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_list_info_layout,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// set the negative button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				// With text but no listener, the button is shown but tapping it does nothing. The
				// listener, not this code, decides whether the dialog is dismissed.
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The listener receives the built dialog, so it can dismiss or
									// inspect it.
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// Without text, the button is removed from the layout (GONE rather than
				// INVISIBLE).
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}

			// set content area
			if (items != null && items.size() > 0) {
				ListView listView = (ListView) layout
						.findViewById(R.id.dialogListView);
				// Binds each map's "item" value into the R.id.item view of one row; other keys in
				// the map are ignored.
				SimpleAdapter adapter = new SimpleAdapter(
						context,
						items,
						R.layout.dialog_list_info_item_layout,
						new String[] { "item" },
						new int[] { R.id.item });
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Log.i("DialogListUtil============position:", position+"");
						//隐藏Dialog并传值给视图VIEW
						dialog.cancel();
						if(view!=null ){
							view.setBackgroundColor(0);//取消点击取消的背景色
						}
						Intent myIntent = new Intent();
						// The flag checks are independent ifs. A flag that matches no constant
						// sends an intent with no action, and if several checks match, the last
						// one sets the action.
						if(flag.equals(Constant.MYPICTURE_Flag)){//我的图片管理
							myIntent.setAction(Constant.MYPICTURE_DIALOG_ITEM_CLICK_ACTION);
						}
						if(flag.equals(Constant.MYPICTUREINFO_Flag)){
							myIntent.setAction(Constant.MYPICTUREINFO_DIALOG_ITEM_CLICK_ACTION);
						}
						if(flag.equals(Constant.CLASSNOTICE_Flag)){//班级通知
							myIntent.setAction(Constant.CLASSNOTICE_DIALOG_ITEM_CLICK_ACTION);
						}
						if(flag.equals(Constant.MYDAILY_Flag)){
						    myIntent.setAction(Constant.MYDAILY_DIALOG_ITEM_CLICK_ACTION);
                        }
						if(flag.equals(Constant.HeadTeacher_TeachingPlan_Flag)){
						    myIntent.setAction(Constant.HEADTEACHER_TEACHINGPLAN_ITEM_CLICK_ACTION);
                        }
						if(flag.equals(Constant.TeachingPlan_Flag)){
						    myIntent.setAction(Constant.TEACHINGPLAN_ITEM_CLICK_ACTION);
                        }
						if(flag.equals(Constant.NoticePost_Flag)){
						    myIntent.setAction(Constant.NOTICEPOST_ITEM_CLICK_ACTION);
                        }
						if(flag.equals(Constant.Inbox_Flag)){
						    myIntent.setAction(Constant.INBOX_ITEM_CLICK_ACTION);
                        }
						if(flag.equals(Constant.Outbox_Flag)){
						    myIntent.setAction(Constant.OUTBOX_ITEM_CLICK_ACTION);
                        }
						if(flag.equals(Constant.Draftbox_Flag)){
						    myIntent.setAction(Constant.DRAFTBOX_ITEM_CLICK_ACTION);
                        }
						if(flag.equals(Constant.SchoolNews_Flag)){
						    myIntent.setAction(Constant.SCHOOLNEWS_ITEM_CLICK_ACTION);
                        }
                        if(flag.equals(Constant.MySentMsg_Flag)){
                            myIntent.setAction(Constant.MYSENTMSG_ITEM_CLICK_ACTION);
                        }
                        if(flag.equals(Constant.MyPictureAllAlbum_Flag)){
                            myIntent.setAction(Constant.MYPICTUREALLALBUM_ITEM_CLICK_ACTION);
                        }
						// Receivers registered for the chosen action read the tapped row index
						// from this extra.
						myIntent.putExtra("itemPosition", position);//返回功能动作参数
						context.sendBroadcast(myIntent);
					}
				});
			} else {
				// Reached only when there are no rows. Views already in the message container are
				// removed before contentView is added at wrap-content size.
				if (contentView != null) {
					// if no message set
					// add the contentView to the dialog body
					((LinearLayout) layout.findViewById(R.id.message))
							.removeAllViews();
					((LinearLayout) layout.findViewById(R.id.message))
							.addView(contentView, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			// Installs the inflated layout as the dialog's content. The returned dialog is not
			// shown, so the caller has to call show().
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
