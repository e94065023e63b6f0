// Backend stand-in: the routes of area D, class album, photo and file uploads, media (notes D).
package stubserver;

final class AreaD {
	private AreaD() {
	}

	static void register(Http.Routes r, Store s) {
	}
}
