// Backend stand-in: the routes of area C, contacts, profiles, cards, attendance, school bus (notes C).
package stubserver;

final class AreaC {
	private AreaC() {
	}

	static void register(Http.Routes r, Store s) {
	}
}
