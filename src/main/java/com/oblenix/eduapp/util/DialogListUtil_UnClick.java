/*
 * Shows a read-only list of receiver rows in a dialog made by DialogUtil.Builder.create. This
 * builder supplies the list layout, and create then calls initContent to put the rows into its
 * ListView.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.adapter.revise.PersonReceiveDetailAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//不可点选的列表弹出框（接收人明细）
public class DialogListUtil_UnClick {

	/**
	 * Rows are maps with "depClassName" and "reciveUserName", shown by PersonReceiveDetailAdapter.
	 * Only the negative button closes the dialog.
	 */
	public static class Builder extends DialogUtil.Builder {
		/**
		 * It starts as an empty list, so a dialog created without setMessage shows no rows instead
		 * of giving null to the adapter.
		 */
		private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

		public Builder(Context context) {
			super(context);
		}

		/**
		 * This overloads setMessage rather than overriding it, so the text message stays unset.
		 * The caller's list object is kept, not copied.
		 */
		public Builder setMessage(List<Map<String, String>> items) {
			this.items = items;
			return this;
		}

		/**
		 * It is overridden only to return this builder type, so a chain can still reach
		 * setMessage(List) after setTitle.
		 */
		@Override
		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			super.setNegativeButton(negativeButtonText, listener);
			return this;
		}

		@Override
		protected int getLayoutId() {
			return R.layout.dialog_list_info_layout;
		}

		@Override
		protected void initContent(View layout) {
			// It runs inside create, so items must be set before create. It does not call super,
			// so the base's hiding of otherButton is skipped.
			ListView listView = (ListView) layout.findViewById(R.id.dialogListView);
			listView.setAdapter(new PersonReceiveDetailAdapter(context, items));
		}
	}
}
