/*
 * Reuses the folder list but returns the tapped folder to the caller with RESULT_OK instead of
 * opening the image picker.
 */
package com.oblenix.eduapp.activity.revise;

import android.content.Intent;

import com.oblenix.eduapp.activity.ImgFileListActivity;
import com.oblenix.eduapp.entity.FileTraversal;

/**
 * 手机相册文件夹列表，选中的文件夹以"data"返回
 */
public class ImgFileListActivityRevise extends ImgFileListActivity {

    @Override
    protected void onFolder(FileTraversal folder) {
        setResult(RESULT_OK, new Intent().putExtra("data", folder));
        finish();
    }
}
