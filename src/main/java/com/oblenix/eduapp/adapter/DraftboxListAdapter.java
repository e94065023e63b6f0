/*
 * Lists drafts with one radio button each and tracks a single selection by position in
 * selectedPosition. Tapping a radio stores that position and redraws, so only one row shows as
 * checked. getSelectedDraft and deleteItem read and adjust the same index.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.Draftbox;

import java.util.List;

/**
 * 草稿箱列表：每行一条草稿，单选。The radio button picks the draft that getSelectedDraft returns;
 * the row itself is left to the list's long press.
 */
public class DraftboxListAdapter extends BaseAdapter {

	private Context context;
	private List<Draftbox> draftboxs;
	private LayoutInflater inflater;
	/** 选中的草稿位置，-1 表示未选 */
	private int selectedPosition = -1;

	public DraftboxListAdapter(Context context, List<Draftbox> draftboxs) {
		this.context = context;
		this.draftboxs = draftboxs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return draftboxs.size();
	}

	@Override
	public Draftbox getItem(int position) {
		return draftboxs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_draftbox_list_item, null);
			holder.content = (TextView) convertView.findViewById(R.id.draftContent);
			holder.select = (RadioButton) convertView.findViewById(R.id.draftSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.content.setText(draftboxs.get(position).getContent());
		// The checked state comes from selectedPosition rather than the recycled view, so a reused
		// row never keeps a stale check.
		holder.select.setChecked(position == selectedPosition);
		// 重新绑定监听，保证点击的是当前行的位置
		holder.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 返回选中的草稿，未选时返回null
	 */
	public Draftbox getSelectedDraft() {
		// The bounds check also covers a list that shrank by some other means than deleteItem,
		// returning null instead of throwing.
		if (selectedPosition >= 0 && selectedPosition < draftboxs.size()) {
			return draftboxs.get(selectedPosition);
		}
		return null;
	}

	/**
	 * 删除一项，选中项随之前移或清除
	 */
	public void deleteItem(int position) {
		draftboxs.remove(position);
		// Keeps the index on the same draft. With drafts A, B, C and C selected at 2, deleting 0
		// moves the selection to 1, which is still C; deleting the selected draft clears the
		// selection.
		if (position == selectedPosition) {
			selectedPosition = -1;
		} else if (position < selectedPosition) {
			selectedPosition--;
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView content;
		RadioButton select;
	}
}
