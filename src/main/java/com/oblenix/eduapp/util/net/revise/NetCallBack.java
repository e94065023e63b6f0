package com.oblenix.eduapp.util.net.revise;

/**
 * retcode is 1 on success, otherwise an HTTP status, or 700 when there is no response.
 */
public interface NetCallBack {
    /**
     *
     * @param retcode 状态码
     * @param retStr 请求返回的数
     * @param contentType 请求的内容类型
     */
    void parseString(int retcode, String retStr, String contentType);
}
