// Backend stand-in: the routes of area B, messages: conversations, chat, bulk and old message screens (notes B).
package stubserver;

final class AreaB {
	private AreaB() {
	}

	static void register(Http.Routes r, Store s) {
	}
}
