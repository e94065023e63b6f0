// Stand-in for the okhttputils library's POST request.
package com.lzy.okhttputils.request;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private RequestBody body;

	public PostRequest(String url) {
		super(url);
	}

	/** 请求体为 JSON 文本 */
	public PostRequest postJson(String json) {
		body = RequestBody.create(JSON, json);
		return this;
	}

	@Override
	protected Request.Builder method(Request.Builder builder) {
		// In this stub, the body is only what postJson set; the library can also build form and
		// multipart bodies from request parameters.
		return builder.post(body);
	}
}
