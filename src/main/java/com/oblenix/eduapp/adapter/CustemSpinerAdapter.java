/*
 * Adapts CustemObject items for a custom spinner list, taking all behavior from
 * AbstractSpinerAdapter and passing it only the context.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;

import com.oblenix.eduapp.view.CustemObject;

/**
 * 自定义spinner列表数据Adapter
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject> {

    public CustemSpinerAdapter(Context context) {
        super(context);
    }
}
