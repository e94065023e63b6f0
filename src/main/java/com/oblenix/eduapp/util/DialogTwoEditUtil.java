/*
 * Adds a second input box, typed for phone numbers, to the edit dialog built by
 * DialogEditUtil.Builder. The base builder holds message1, this builder holds message2, and
 * initContent shows and fills the second box once create has inflated the layout.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.oblenix.eduapp.activity.R;

//两个输入框的对话框：地址、电话
public class DialogTwoEditUtil {

	public static class Builder extends DialogEditUtil.Builder {
		private String message2;
		private EditText editText2;

		public Builder(Context context, int type) {
			super(context, type);
		}

		public Builder setMessage1(String message1) {
			setMessage(message1);
			return this;
		}

		public Builder setMessage2(String message2) {
			this.message2 = message2;
			return this;
		}

		public String getMessage1() {
			return getMessage();
		}

		/**
		 * It reads the live second box, so call it only after create. Before that, editText2 is
		 * null.
		 */
		public String getMessage2() {
			return editText2.getText().toString();
		}

		@Override
		protected void initContent(View layout) {
			// Super runs first so the base content is ready before the second box is shown. A null
			// message2 leaves the box empty.
			super.initContent(layout);
			editText2 = (EditText) layout.findViewById(R.id.message2);
			editText2.setVisibility(View.VISIBLE);
			editText2.setInputType(InputType.TYPE_CLASS_PHONE);
			editText2.setText(message2);
		}
	}
}
