/*
 * A spinner that shows a custom dialog list in place of the standard drop-down, and shows only the
 * chosen text when collapsed. setList stores the items and the dialog title, and it must run
 * before the spinner is drawn or clicked, because both the collapsed adapter and performClick
 * index into that array. A click builds a fresh dialog backed by ListviewAdapter. Picking a row
 * sets the selection, records the text in Msg and the position in Constant.SpinnerItemPosition,
 * closes the dialog and broadcasts "action_permission". setDefault applies the same record without
 * the dialog or the broadcast.
 */
package com.oblenix.eduapp.view;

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

public class CustomSpinnerSecond extends Spinner {
    /**
     * Shared by the collapsed face and the dialog rows; every position read from it must be below
     * its length.
     */
    private String[] list;
    /**
     * Non-null only while the picker dialog is open; the item listener dismisses it and clears it.
     */
    private Dialog dialog = null;
    private String Msg;
    private String title;

    /**
     * Holds getContext(), which is used to build the dialog and adapter and to send the selection
     * broadcast.
     */
    public Context context;

    public CustomSpinnerSecond(Context context) {
        super(context);
        this.context = getContext();
    }

    /**
     * Only this constructor installs the one-item face adapter; the layout editor preview skips
     * it.
     */
    public CustomSpinnerSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = getContext();
        if (!isInEditMode()) {
            setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // One entry is enough because the spinner only renders its current face; the
                    // real choices live in the dialog.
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
                    TextView view = new TextView(getContext());
                    System.out.println("===============" + list[position]);
                    // The position here is the spinner's selected position, so the face shows
                    // list[selection], indented by two spaces.
                    view.setText("  " + list[position]);
                    view.setTextColor(getResources().getColor(R.color.font_color_darkGrey));
                    view.setTextSize(16);
                    return view;
                }
            });
        }
    }

    /**
     * dialog显示监听
     */
    @Override
    public boolean performClick() {
        // Replaces the default drop-down; each click inflates a new dialog, and returning true
        // marks the click as handled.
        View messageView = LayoutInflater.from(getContext()).inflate(
                R.layout.spinner_dialog, null);
        TextView textView = (TextView) messageView.findViewById(R.id.label);
        textView.setText(title);
        ListView listview = (ListView) messageView
                .findViewById(R.id.formcustomspinner_list);
        listview.setAdapter(new ListviewAdapter(context, getList()));
        listview.setOnItemClickListener(onItemClick);
        dialog = new Dialog(context, R.style.spinnerDialog);
        // The width of 400 is in pixels because ViewGroup.LayoutParams takes raw pixels; the
        // height wraps the list.
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.addContentView(messageView, layout);
        return true;

    }

    /**
     * 点击事件监听
     */
    OnItemClickListener onItemClick = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            setSelection(position);
            setMsg(list[position]);
            // This is a static field, so it holds the last pick made through any path that writes
            // it.
            Constant.SpinnerItemPosition = position;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // The intent carries no extras; receivers get the pick only through
            // Constant.SpinnerItemPosition or getMsg.
            Intent intent = new Intent();
            intent.setAction("action_permission");
            context.sendBroadcast(intent);
        }

        ;


    };

    public String[] getList() {
        return list;
    }

    /**
     * 填充要显示的list集合
     *
     * @param list
     */
    public void setList(String[] list,String title) {

        System.out.println("22222222222222222222222222222");
        System.out.println("CustomSpinnerSecond=========list:" + list.length);
        // Both values are stored by reference; the new title shows the next time the dialog opens.
        this.list = list;
        this.title = title;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    /**
     * 加载list集合到customerpinner
     *
     * @param context
     * @param items
     */

    class ListviewAdapter extends BaseAdapter {
        private Context context;
        private String[] items;

        /**
         * Backs the dialog's ListView; it receives the same array as list, so row positions match
         * the indexes used by the item listener.
         */
        public ListviewAdapter(Context context,
                               String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the text.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view; otherwise its ViewHolder is
            // read back from the tag.
            if (convertView == null && list.length != 0) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.spinner_dialog_item, null);
                viewHolder.itemText = (TextView) convertView
                        .findViewById(R.id.itemText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.itemText.setText(items[position]);

            return convertView;
        }

        /**
         * Caches the row's TextView so each bind skips findViewById.
         */
        class ViewHolder {
            public TextView itemText;
        }

    }

    /**
     * 设置默认显示list集合的位置
     *
     * @param position
     */
    public void setDefault(int position) {
        // Has the same effects as a dialog pick, but sends no broadcast; the position must be a
        // valid index into list.
        setSelection(position);
        setMsg(list[position]);
        Constant.SpinnerItemPosition = position;

    }

}
