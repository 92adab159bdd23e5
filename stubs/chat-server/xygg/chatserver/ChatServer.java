// Stand-in of the app's chat server: Apache Vysper (XMPP) set up for the app's hm_FrameWork chat client.
package xygg.chatserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;

/**
 * XMPP server on one port of this machine: STARTTLS with a self-signed keystore made at start, SASL login with the
 * app's user id and password, private messages with offline storage, group chat rooms under conference.DOMAIN
 * (created on join), and one live login per account: a new login ends the older session with a conflict stream error.
 */
public class ChatServer {
	/** XMPP domain; the client (HemaChat) uses the same one. */
	public static final String DOMAIN = "campus-service.example";
	private static final String STORE_PASSWORD = "xyggchat";
	/** Ends the sessions replaced by a newer login, a moment after they were told. */
	private static final ScheduledExecutorService ENDER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "chat-server-ender");
		t.setDaemon(true);
		return t;
	});

	private final XMPPServer server;

	private ChatServer(XMPPServer server) {
		this.server = server;
	}

	/**
	 * Starts the server on port; users says whether a user id / password pair may log in.
	 */
	public static ChatServer start(int port, BiPredicate<String, String> users) throws Exception {
		byte[] key = makeKeystore();
		final SSLContext tls = sunTls(key);
		XMPPServer server = new XMPPServer(DOMAIN);
		OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
		registry.add(new MemoryRosterManager());
		registry.add(new MemoryOfflineStorageProvider());
		registry.add(new Logins(server, users));
		server.setStorageProviderRegistry(registry);
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(port);
		server.addEndpoint(endpoint);
		server.setTLSCertificateInfo(new ByteArrayInputStream(key), STORE_PASSWORD);
		server.start();
		// The endpoint keeps the filters of its sessions with its acceptor (its getFilterChainBuilder() is another one).
		Field acceptor = TCPEndpoint.class.getDeclaredField("acceptor");
		acceptor.setAccessible(true);
		((SocketAcceptor) acceptor.get(endpoint)).getFilterChain().addFirst("streamEnd", new StreamEnd());
		// Vysper takes the first TLS provider, which may be one that its MINA 2.0.2 SSL filter spins on (Conscrypt,
		// installed first under Robolectric): the server's TLS runs on the JDK's own provider.
		DefaultServerRuntimeContext context = (DefaultServerRuntimeContext) server.getServerRuntimeContext();
		context.setTlsContextFactory(() -> tls);
		Field internal = StanzaRelayBroker.class.getDeclaredField("internalRelay");
		internal.setAccessible(true);
		inOrder(context.getStanzaProcessor(), "chat-server-stanzas");
		inOrder(internal.get(context.getStanzaRelay()), "chat-server-delivery");
		server.addModule(new MUCModule("conference"));
		return new ChatServer(server);
	}

	public void stop() {
		server.stop();
	}

	/**
	 * Closes the session when its client closes its stream. Vysper 0.7 lets the closing tag pass unanswered, while a
	 * Smack 3 client's disconnect waits for the server to end the stream: it hung, its reader locked in a read.
	 */
	private static class StreamEnd extends IoFilterAdapter {
		private static final byte[] END = "</stream:stream>".getBytes(StandardCharsets.US_ASCII);

		@Override
		public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
			boolean end = message instanceof IoBuffer && contains((IoBuffer) message);
			next.messageReceived(session, message);
			if (end)
				session.close(false);
		}

		private static boolean contains(IoBuffer b) {
			outer: for (int i = b.position(); i <= b.limit() - END.length; i++) {
				for (int j = 0; j < END.length; j++)
					if (b.get(i + j) != END[j])
						continue outer;
				return true;
			}
			return false;
		}
	}

	/**
	 * Vysper handles the stanzas it reads (QueuedStanzaProcessor), and delivers them (DeliveringInternalInboundStanzaRelay),
	 * each on one of 10 threads: a client's STARTTLS could be handled before the stream it opens, and two messages of
	 * one sender could arrive in the other order. Their field "executor" gets one thread instead (which ends when idle,
	 * so that a stopped server leaves none).
	 */
	private static void inOrder(Object worker, String name) throws ReflectiveOperationException {
		Field f = worker.getClass().getDeclaredField("executor");
		f.setAccessible(true);
		((ExecutorService) f.get(worker)).shutdown();
		ThreadPoolExecutor one = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		});
		one.allowCoreThreadTimeOut(true);
		f.set(worker, one);
	}

	/** Start command: port (default 5222), then the accepted logins as id:password pairs. */
	public static void main(String[] args) throws Exception {
		final Map<String, String> pairs = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			int c = args[i].indexOf(':');
			if (c > 0)
				pairs.put(args[i].substring(0, c), args[i].substring(c + 1));
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
		start(port, (id, pwd) -> pwd != null && pwd.equals(pairs.get(id)));
		System.out.println("chat server on port " + port + ", domain " + DOMAIN);
	}

	/**
	 * TLS of the JDK's provider with the key of a JKS keystore. The JDK's TLS sets up its EC groups once, with the first
	 * provider of EC parameters; Conscrypt, when installed first, fails that: it is left out while the first engine
	 * is made.
	 */
	private static SSLContext sunTls(byte[] key) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new ByteArrayInputStream(key), STORE_PASSWORD.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), null, null);
		synchronized (Security.class) {
			Provider conscrypt = Security.getProvider("Conscrypt");
			int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
			if (conscrypt != null)
				Security.removeProvider(conscrypt.getName());
			try {
				tls.createSSLEngine();
			} finally {
				if (conscrypt != null)
					Security.insertProviderAt(conscrypt, position);
			}
		}
		return upToTls12(tls);
	}

	/**
	 * The context with engines that speak TLS 1.2 at most. MINA 2.0.2's SSL filter predates TLS 1.3: with it, logins
	 * stalled now and then right after STARTTLS (the client waiting in its handshake, the server idle).
	 */
	private static SSLContext upToTls12(final SSLContext tls) {
		return new SSLContext(new SSLContextSpi() {
			@Override
			protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {
				throw new IllegalStateException("initialised already");
			}

			@Override
			protected SSLSocketFactory engineGetSocketFactory() {
				return tls.getSocketFactory();
			}

			@Override
			protected SSLServerSocketFactory engineGetServerSocketFactory() {
				return tls.getServerSocketFactory();
			}

			@Override
			protected SSLEngine engineCreateSSLEngine() {
				return limit(tls.createSSLEngine());
			}

			@Override
			protected SSLEngine engineCreateSSLEngine(String host, int port) {
				return limit(tls.createSSLEngine(host, port));
			}

			@Override
			protected SSLSessionContext engineGetServerSessionContext() {
				return tls.getServerSessionContext();
			}

			@Override
			protected SSLSessionContext engineGetClientSessionContext() {
				return tls.getClientSessionContext();
			}

			private SSLEngine limit(SSLEngine engine) {
				engine.setEnabledProtocols(new String[] { "TLSv1.2" });
				return engine;
			}
		}, tls.getProvider(), tls.getProtocol()) {
		};
	}

	/** A JKS keystore with a self-signed RSA key for DOMAIN, made by the JDK's keytool in a temporary file. */
	private static byte[] makeKeystore() throws Exception {
		File ks = File.createTempFile("xygg-chat", ".jks");
		ks.delete();
		ks.deleteOnExit();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "chat", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + DOMAIN, "-storetype", "JKS", "-keystore", ks.getPath(),
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0 || !ks.exists())
			throw new IllegalStateException("keytool failed");
		byte[] key = Files.readAllBytes(ks.toPath());
		ks.delete();
		return key;
	}

	/**
	 * Checks logins with the caller's predicate and tells the older sessions of an account that logs in again:
	 * a conflict stream error, then the session is ended unless the client has closed it by then. Every user id of the
	 * domain counts as an account (the accounts live in the backend), so messages to offline users are kept.
	 */
	private static class Logins implements UserAuthorization, AccountManagement {
		private final XMPPServer server;
		private final BiPredicate<String, String> users;

		Logins(XMPPServer server, BiPredicate<String, String> users) {
			this.server = server;
			this.users = users;
		}

		public boolean verifyCredentials(Entity jid, String password, Object credentials) {
			if (jid == null || !DOMAIN.equals(jid.getDomain()) || !users.test(jid.getNode(), password))
				return false;
			// The new session binds its resource after this, so every session bound now is an older one.
			for (final SessionContext s : server.getServerRuntimeContext().getResourceRegistry().getSessions(jid.getBareJID())) {
				s.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT, s.getXMLLang(), null, null));
				ENDER.schedule(() -> {
					if (s.getState() != SessionState.ENDED && s.getState() != SessionState.CLOSED)
						s.endSession(SessionContext.SessionTerminationCause.STREAM_ERROR);
				}, 1, TimeUnit.SECONDS);
			}
			return true;
		}

		public boolean verifyCredentials(String username, String password, Object credentials) {
			return verifyCredentials(EntityImpl.parseUnchecked(username.contains("@") ? username : username + "@" + DOMAIN),
					password, credentials);
		}

		public boolean verifyAccountExists(Entity jid) {
			return jid.isNodeSet() && DOMAIN.equals(jid.getDomain());
		}

		public void addUser(Entity jid, String password) throws AccountCreationException {
			throw new AccountCreationException("accounts are made in the app's backend");
		}

		public void changePassword(Entity jid, String password) throws AccountCreationException {
			throw new AccountCreationException("passwords are changed in the app's backend");
		}
	}
}
