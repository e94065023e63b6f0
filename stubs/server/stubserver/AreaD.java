// Backend stand-in: the routes of area D, class album, photo and file uploads, media (notes D).
package stubserver;

final class AreaD {
	private AreaD() {
	}

	static void register(Http.Routes r, Store s) {
		// album photos and message attachments (multipart, one file a request; also served over HTTPS, see
		// StubServer): the stored path is the reply, e.g. /upload/album/<guid>_x.jpg
		Http.Handler upload = AreaF.upload(s);
		r.post("ashx/FileAPPAlbumHandler.ashx", upload);
		r.post("ashx/FileAPPHeadHandler.ashx", upload);
	}
}
