/*
 * Builds a titled list dialog: getAlertDialog supplies an empty AlertDialog, and the constructor
 * shows it, swaps in a custom layout, fills its ListView with the given strings and wires item
 * clicks and a cancel button. The constructed object keeps no state, and all of its work happens
 * during construction.
 */
package com.oblenix.eduapp.util.revise;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义Dialog类
 *
 */
public class AlertDialogUtil {
    /**
     * Returns an AlertDialog with no title, message or buttons, which the constructor then fills
     * with its own layout.
     */
    public static Dialog getAlertDialog(Context context) {
        return new AlertDialog.Builder(context).create();
    }

    public AlertDialogUtil(Context context, final Dialog dialog, String title, List<String> list,
                           AdapterView.OnItemClickListener onItemClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_list_info_layout, null);

        dialog.show();
        // Must follow show(), because AlertDialog installs its own layout when first shown and
        // would replace a content view set earlier.
        dialog.getWindow().setContentView(view);
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText(title);
        ListView mListView = (ListView) view.findViewById(R.id.dialogListView);
        Button cancel = (Button) view.findViewById(R.id.negativeButton);

        //生成动态数组，加入数据  
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        // Each string becomes a one-entry map under the key "item", which the adapter binds to
        // R.id.item; for ["A","B"] the list shows two rows.
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("item", list.get(i));
            items.add(map);
        }
        //生成适配器的Item和动态数组对应的元素  
        SimpleAdapter adapter = new SimpleAdapter(context
                , items//数据来源
                , R.layout.dialog_list_info_item_layout//ListItem的XML实现  
                //动态数组与ListItem对应的子项          
                , new String[]{"item"}
                //ListItem的XML文件里面的TextView ID  
                , new int[]{R.id.item});
        //添加并且显示  
        mListView.setAdapter(adapter);
        // Item clicks do not close the dialog; the listener gets positions that match indexes into
        // list and must dismiss the dialog itself if needed.
        mListView.setOnItemClickListener(onItemClickListener);
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
