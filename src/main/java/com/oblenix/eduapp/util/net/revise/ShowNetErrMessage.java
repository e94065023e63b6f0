/*
 * Maps a status code to a toast after a failed request: 100 and 700 stay silent, 400 and 404 share
 * one message, 500 and 0 each have their own, and any other code falls to the default.
 */
package com.oblenix.eduapp.util.net.revise;

import android.content.Context;
import android.util.Log;

import com.oblenix.eduapp.util.ToastUtil;

public class ShowNetErrMessage {
    public static void showMessage(Context context, int retcode) {
        Log.i("ShowNetErrMessage", "=====code=" + retcode);
        switch (retcode) {
            case HttpConstant.NO_DATA://自定义的数据异常
                break;
            case 400:
                ToastUtil.showToast(context, "似乎出了点问题");
                break;
            case 404:
                ToastUtil.showToast(context, "似乎出了点问题");
                break;
            case 500:
                ToastUtil.showToast(context, "服务器内部错误");
                break;
            case 700:
                break;
            case HttpConstant.ERROR:
                ToastUtil.showToast(context,"网络不给力,请求超时");
                break;
            // Covers every unlisted code, including HTTP statuses such as 403 or 502.
            default:
                ToastUtil.showToast(context, "服务器繁忙");
                break;
        }
    }

}
