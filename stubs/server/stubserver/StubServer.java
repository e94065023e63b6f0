// Backend stand-in: starts the stand-in server (HTTP on port 80 of the address the hosts file gives phone.eduapp.example, HTTPS on port 443 of www.uploads.example's, XMPP on port 5222) for tests and the start.
package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static Store store;
	private static Chat chat;
	private static HttpServer http;
	private static HttpServer https;
	private static ExecutorService pool;

	private StubServer() {
	}

	/** Starts once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			store = Store.load(seedFile());
			Http.Routes routes = new Http.Routes();
			AreaA.register(routes, store);
			AreaB.register(routes, store);
			AreaBOld.register(routes, store);
			AreaC.register(routes, store);
			AreaCAttendance.register(routes, store);
			AreaD.register(routes, store);
			AreaDMedia.register(routes, store);
			AreaE.register(routes, store);
			AreaF.register(routes, store);
			routes.fallback = AreaA.storedFiles(store);
			chat = new Chat();
			chat.start(store.t("users"));
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver-http");
				t.setDaemon(true);
				return t;
			});
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("phone.eduapp.example"), 80), 0);
			final Object lock = store;
			http.createContext("/", ex -> routes.dispatch(ex, lock));
			http.setExecutor(pool);
			http.start();
			https = tls(routes, lock);
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/** Reloads the seed into the running store, so that what one test wrote is gone for the next. */
	public static synchronized void reset() {
		start();
		try {
			store.resetTo(Store.load(seedFile()));
		} catch (Exception e) {
			throw new IllegalStateException("seed not readable", e);
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (https != null) {
			https.stop(0);
			https = null;
		}
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
		if (chat != null) {
			chat.stop();
			chat = null;
		}
	}

	/**
	 * The same routes over HTTPS on www.uploads.example:443, with the key in -Dstubserver.keystore (PKCS12, password
	 * "changeit"; the build makes it in target/tls/ and the test JVM trusts it as its trust store, with Robolectric's
	 * Conscrypt off: its TLS client stalls on this server). None without the key.
	 */
	private static HttpServer tls(Http.Routes routes, Object lock) throws Exception {
		File keys = new File(System.getProperty("stubserver.keystore", "target/tls/stand-in.p12"));
		if (!keys.isFile()) {
			System.out.println("[stub] no key in " + keys + ": no HTTPS");
			return null;
		}
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.uploads.example"), 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", ex -> routes.dispatch(ex, lock));
		s.setExecutor(pool);
		s.start();
		return s;
	}

	/** The running server's store (null before start). */
	public static Store store() {
		return store;
	}

	/** Sends an XMPP chat message with a JSON body from the server's domain to a user. */
	public static void sendNotice(String toUserGuid, String jsonBody) {
		try {
			chat.send(toUserGuid, jsonBody);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Keeps the user's XMPP password (md5 of the plain one) in step with a password change. */
	static void setChatPassword(String userGuid, String plain) {
		try {
			chat.setPassword(userGuid, plain);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** seed.json: -Dstubserver.seed, else stubs/server/ under the working directory or above target/test-classes. */
	private static File seedFile() throws Exception {
		String prop = System.getProperty("stubserver.seed");
		if (prop != null) {
			return new File(prop);
		}
		File f = new File("stubs/server/seed.json");
		if (f.isFile()) {
			return f;
		}
		File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return new File(classes, "../../stubs/server/seed.json");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server running: http://" + http.getAddress().getAddress().getHostAddress()
				+ ":80/, xmpp port 5222 (" + Chat.DOMAIN + ")");
		Thread.currentThread().join();
	}
}
