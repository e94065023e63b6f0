// Stand-in for the okhttputils library's GET request.
package com.lzy.okhttputils.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	protected Request.Builder method(Request.Builder builder) {
		return builder.get();
	}
}
