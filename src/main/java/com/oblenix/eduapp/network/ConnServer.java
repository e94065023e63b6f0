package com.oblenix.eduapp.network;

/**
 * GET 请求，结果约定同 NetworkTool.getContent（失败时含 "NetWorkErr"，不为 null）
 */
public class ConnServer {

	public static String connServerForResult(String url) {
		return NetworkTool.getContent(url);
	}
}
