/*
 * Spinner that shows its choices in a titled Dialog instead of the usual dropdown. setList
 * supplies the strings, the title, a flag and the context used for the dialog and broadcasts, and
 * must run before the spinner is drawn or clicked. Picking a row selects it, stores its text as
 * Msg, writes its index to Constant.albumPosition and closes the dialog. For flag 1 or 2 it also
 * sends a broadcast.
 */
package com.oblenix.eduapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.Constant;

/**
 * 自定义Spinner
 * 
 */
public class CustomSpinner extends Spinner {
	private Dialog dialog = null;
	private String Msg;
	private int flag;
	private String title;

	private String[] list;

	/**
	 * Stays null after the one-argument constructor until setList assigns it.
	 */
	public Context context;

	public CustomSpinner(Context context) {
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = getContext();

		if (!this.isInEditMode()) {
			// The spinner's own adapter reports one item and draws list[position] with two leading
			// spaces, so list must already be set when the spinner is drawn.
			this.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return 1;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					System.out.println("1111111111111111111111111");
					TextView text = new TextView(getContext());
					System.out.println("===============" + list[position]);
					text.setText("  " + list[position]);
					text.setTextColor(getResources().getColor(R.color.font_color_darkGrey));
					text.setTextSize(16);
					return text;
				}
			});

		}

	}

	OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setSelection(position);
			setMsg(list[position]);
			// Shared global, also written by setDefault, that carries the chosen index outside
			// this view.
			Constant.albumPosition = position;

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Flag 1 and flag 2 each send a different action broadcast; any other value sends
			// none.
			if (flag == 1) {
				System.out.println("进来了吗？？？？？？？？？？？？？？？？");
				Intent intent = new Intent();
				intent.setAction("action_addPerson");
				context.sendBroadcast(intent);
			}
			if (flag == 2) {
				Intent intent = new Intent();
				intent.setAction("action_selectBusStation");
				context.sendBroadcast(intent);
			}
		}
	};


	public String[] getList() {
		return list;
	}

	/**
	 * @param contextFlag
	 *            为1时使用activity的父Activity作为context；否则使用自身的context
	 */
	public void setList(String[] list, String title, int flag, Activity activity, int contextFlag) {
		System.out.println("22222222222222222222222222222");
		System.out.println("CustomSpinner=========list:" + list.length);
		this.list = list;
		this.title = title;
		this.flag = flag;
		// With contextFlag 1 the dialog and broadcasts use the embedding activity from getParent;
		// any other value uses this view's own context.
		if (contextFlag == 1) {
			context = activity.getParent();
		} else {
			context = getContext();
		}
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		this.Msg = msg;
	}

	// 设置默认选择项
	public void setDefault(int iPos) {
		setSelection(iPos);
		// Selects iPos without opening the dialog or broadcasting; iPos must index into list.
		setMsg(list[iPos]);
		Constant.albumPosition = iPos;
	}

	class ViewHolder {
		public TextView itemText;
	}

	class ListviewAdapter extends BaseAdapter {
		private String[] items;
		private Context context;

		public ListviewAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its TextView kept in a ViewHolder tag, which recycled rows
			// then reuse.
			if (convertView == null && list.length != 0) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_dialog_item, null);
				holder.itemText = (TextView) convertView.findViewById(R.id.itemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemText.setText(items[position]);
			return convertView;
		}

	}

	@Override
	public boolean performClick() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// 对话框的内容
		View view = layoutInflater.inflate(R.layout.spinner_dialog, null);

		TextView label = (TextView) view.findViewById(R.id.label);
		label.setText(title);

		ListView listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
		listview.setAdapter(new ListviewAdapter(context, getList()));
		listview.setOnItemClickListener(onItemClick);
		// The dialog uses the context from setList. It is shown first, and the content view is
		// added afterwards at 400 px wide and as tall as its content.
		dialog = new Dialog(context, R.style.spinnerDialog);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addContentView(view, layoutParams);

		// Opening the dialog replaces the default popup, because super.performClick is never
		// called.
		return true;
	}

}
