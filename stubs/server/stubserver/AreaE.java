// Backend stand-in: the routes of area E, school information and class content (notes E).
package stubserver;

final class AreaE {
	private AreaE() {
	}

	static void register(Http.Routes r, Store s) {
	}
}
