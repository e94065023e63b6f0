// Backend stand-in: the routes of area D's media and old album screens (notes D, D17–D22 and L1–L6).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import static stubserver.Store.o;

final class AreaDMedia {
	private AreaDMedia() {
	}

	static void register(Http.Routes r, Store s) {
	}
}
