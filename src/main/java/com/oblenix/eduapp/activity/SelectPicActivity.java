package com.oblenix.eduapp.activity;

import com.oblenix.eduapp.activity.revise.SelectPicNewActivity;

/**
 * 选择图片（拍照/相册），结果以"photo_path"返回；与SelectPicNewActivity相同
 */
public class SelectPicActivity extends SelectPicNewActivity {
}
