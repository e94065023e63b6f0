// Backend stand-in: the routes of the older message screens of area B (notes B, O1–O8).
package stubserver;

final class AreaBOld {
	private AreaBOld() {
	}

	static void register(Http.Routes r, Store s) {
	}
}
