package com.oblenix.eduapp.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

//输入对话框：标题、一个输入框、说明文字、确定/取消按钮
public class DialogEditUtil {

	/**
	 * type: 0 食谱, 1 卡号（10位数字）, 2 充值卡密码, 3 愿望. The message is the text the input
	 * starts with; getMessage reads what was typed, so it is called from a button listener.
	 */
	public static class Builder extends DialogUtil.Builder {
		private int type;
		private String direction;
		private EditText editText;

		public Builder(Context context, int type) {
			super(context);
			this.type = type;
		}

		/** 输入框下方的说明 */
		public Builder setDirection(String direction) {
			this.direction = direction;
			return this;
		}

		/** 输入的内容 */
		public String getMessage() {
			return editText.getText().toString();
		}

		@Override
		protected int getLayoutId() {
			return R.layout.dialog_edit_layout;
		}

		@Override
		protected void initContent(View layout) {
			editText = (EditText) layout.findViewById(R.id.message);
			TextView directionView = (TextView) layout.findViewById(R.id.direction);
			if (direction != null) {
				directionView.setText(direction);
			} else {
				directionView.setVisibility(View.GONE);
			}
			if (type == 1) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			}
		}
	}
}
