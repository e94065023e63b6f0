package com.oblenix.eduapp.util;

import android.content.Context;

//消息对话框，同 DialogUtil
public class CustomDialog {

	public static class Builder extends DialogUtil.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
