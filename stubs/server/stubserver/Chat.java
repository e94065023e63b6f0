// Backend stand-in: the embedded XMPP server (Apache Vysper) of the stand-in server.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.File;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

/** Domain chat.example on port 5222; one account per user: name = user guid, password = md5 hex of the password. */
final class Chat {
	static final String DOMAIN = "chat.example";
	private static final String KEY_PASS = "stubserver";

	private XMPPServer server;
	private AccountManagement accounts;

	void start(List<JSONObject> users) throws Exception {
		MemoryStorageProviderRegistry reg = new MemoryStorageProviderRegistry();
		reg.add(new MemoryOfflineStorageProvider()); // messages to a user who is offline wait for the next login
		accounts = (AccountManagement) reg.retrieve(AccountManagement.class);
		for (JSONObject u : users) {
			setPassword(u.getString("guid"), u.getString("password"));
		}
		server = new XMPPServer(DOMAIN);
		server.setStorageProviderRegistry(reg);
		server.setTLSCertificateInfo(keyStore(), KEY_PASS);
		server.addEndpoint(new PlainEndpoint());
		server.start();
		server.addModule(new XmppPingModule());
	}

	void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Creates the user's account or changes its password (plain password in, md5 hex stored). */
	void setPassword(String userGuid, String plain) throws Exception {
		Entity jid = EntityImpl.parse(userGuid + "@" + DOMAIN);
		if (accounts.verifyAccountExists(jid)) {
			accounts.changePassword(jid, md5(plain));
		} else {
			accounts.addUser(jid, md5(plain));
		}
	}

	/** Sends a chat message from the server's domain to a user (kept offline until the user logs in). */
	void send(String toUserGuid, String body) throws Exception {
		Entity to = EntityImpl.parse(toUserGuid + "@" + DOMAIN);
		server.getServerRuntimeContext().getStanzaRelay().relay(to, new MessageStanza(
				StanzaBuilder.createMessageStanza(EntityImpl.parse(DOMAIN), to, MessageStanzaType.CHAT, null, body).build()),
				IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
	}

	/**
	 * Vysper's TCP endpoint on port 5222, except that a new client stream counts as already encrypted: Vysper offers
	 * SASL only after STARTTLS, and the app's clients connect without TLS.
	 */
	private static final class PlainEndpoint implements Endpoint {
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws java.io.IOException {
			DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
			chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			chain.addLast("noTls", new IoFilterAdapter() {
				@Override
				public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
					SessionStateHolder state = (SessionStateHolder) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER);
					if (state != null && state.getState() == SessionState.INITIATED) {
						state.setState(SessionState.ENCRYPTED);
					}
					next.messageReceived(session, ownResource(session, message));
					if (message instanceof Stanza && "iq".equals(((Stanza) message).getName())
							&& !((Stanza) message).getInnerElementsNamed("bind").isEmpty()) {
						kickOthers((SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION));
					}
				}
			});
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
			handler.setServerRuntimeContext(context);
			acceptor = new NioSocketAcceptor();
			acceptor.setFilterChainBuilder(chain);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress(java.net.InetAddress.getByName("xmpp.example"), 5222));
		}

		/**
		 * Vysper binds resource ids of its own, while the app names its resource itself ("{guid}@chat.example/Smack" on
		 * its pings): a stanza from the session's own user gets the session's bound resource.
		 */
		private Object ownResource(IoSession session, Object message) {
			SessionContext sc = (SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION);
			if (!(message instanceof Stanza) || sc == null || sc.getInitiatingEntity() == null || ((Stanza) message).getFrom() == null) {
				return message;
			}
			Stanza st = (Stanza) message;
			String own = context.getResourceRegistry().getUniqueResourceForSession(sc);
			if (own == null || own.equals(st.getFrom().getResource())
					|| !st.getFrom().getBareJID().equals(sc.getInitiatingEntity().getBareJID())) {
				return message;
			}
			return StanzaBuilder.createForwardStanza(st, new EntityImpl(st.getFrom().getBareJID(), own), st.getTo());
		}

		/** A new login ends the user's other sessions with a "conflict" stream error (signed in elsewhere). */
		private void kickOthers(SessionContext current) {
			if (current == null || current.getInitiatingEntity() == null) {
				return;
			}
			for (SessionContext other : context.getResourceRegistry().getSessions(current.getInitiatingEntity().getBareJID())) {
				if (other != current) {
					other.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT,
							other.getXMLLang(), null, null)); // no <text>: smack names the error after its last child
					new java.util.Timer(true).schedule(new java.util.TimerTask() { // after the error has gone out
						public void run() {
							other.endSession(SessionContext.SessionTerminationCause.STREAM_ERROR);
						}
					}, 500);
				}
			}
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** Vysper sets up TLS even when clients skip it: a self-signed JKS key store made by the JDK's keytool. */
	private static File keyStore() throws Exception {
		File dir = Files.createTempDirectory("stubserver").toFile();
		File ks = new File(dir, "chat.jks");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", DOMAIN, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + DOMAIN, "-storetype", "JKS", "-keystore", ks.getPath(),
				"-storepass", KEY_PASS, "-keypass", KEY_PASS).redirectErrorStream(true).start();
		String out = new String(Http.readAll(p.getInputStream()), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed: " + out);
		}
		ks.deleteOnExit();
		dir.deleteOnExit();
		return ks;
	}
}
