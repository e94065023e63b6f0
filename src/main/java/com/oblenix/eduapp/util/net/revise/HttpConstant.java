/*
 * Holds the status codes the network callbacks compare against; NetAPIManager treats 1 as success
 * and reports 100 when a successful reply is empty or starts with "<".
 */
package com.oblenix.eduapp.util.net.revise;

public class HttpConstant {

    /**
     * 0:请求返回error，1：请求返回success,100,解析json时返回null，
     * 700:请求失败,-1：网络错误，-2：服务端错误
     */
    public final static int ERROR = 0, SUCCESS = 1, NO_DATA = 100;
    public static final int NETWORK_ERROR = -1;/** 网络发生异常 */
    public static final int NETWORK_ERROR_SERVICE = -2;/** 网络服务异常，如超时等原因 */

    public final static String REQ_HEAD = "reqhead";
    public final static String BODY = "body";
    public final static String RSP_HEAD = "rsphead";

}
