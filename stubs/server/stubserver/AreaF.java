// Backend stand-in: the routes of area F, points paradise and fee payment (notes F).
package stubserver;

final class AreaF {
	private AreaF() {
	}

	static void register(Http.Routes r, Store s) {
	}
}
