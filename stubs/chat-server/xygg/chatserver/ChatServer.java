// Stand-in of the app's chat server: Apache Vysper (XMPP) set up for the app's hm_FrameWork chat client.
package xygg.chatserver;

import java.io.File;
import java.util.List;
import java.util.function.BiPredicate;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.SessionContext;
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

	private final XMPPServer server;
	private final File keystore;

	private ChatServer(XMPPServer server, File keystore) {
		this.server = server;
		this.keystore = keystore;
	}

	/**
	 * Starts the server on port; users says whether a user id / password pair may log in.
	 */
	public static ChatServer start(int port, BiPredicate<String, String> users) throws Exception {
		File keystore = makeKeystore();
		XMPPServer server = new XMPPServer(DOMAIN);
		OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
		registry.add(new MemoryRosterManager());
		registry.add(new MemoryOfflineStorageProvider());
		registry.add(new Logins(server, users));
		server.setStorageProviderRegistry(registry);
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(port);
		server.addEndpoint(endpoint);
		server.setTLSCertificateInfo(keystore, STORE_PASSWORD);
		server.start();
		server.addModule(new MUCModule("conference"));
		return new ChatServer(server, keystore);
	}

	public void stop() {
		server.stop();
		keystore.delete();
	}

	/** Start command: port (default 5222), then the accepted logins as id:password pairs. */
	public static void main(String[] args) throws Exception {
		final java.util.Map<String, String> pairs = new java.util.HashMap<>();
		for (int i = 1; i < args.length; i++) {
			int c = args[i].indexOf(':');
			if (c > 0)
				pairs.put(args[i].substring(0, c), args[i].substring(c + 1));
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
		start(port, (id, pwd) -> pwd != null && pwd.equals(pairs.get(id)));
		System.out.println("chat server on port " + port + ", domain " + DOMAIN);
	}

	/** A self-signed RSA key for DOMAIN, made by the JDK's keytool into a temporary JKS file. */
	private static File makeKeystore() throws Exception {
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
		return ks;
	}

	/** Checks logins with the caller's predicate and ends the older sessions of an account that logs in again. */
	private static class Logins implements UserAuthorization {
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
			List<SessionContext> older = server.getServerRuntimeContext().getResourceRegistry().getSessions(jid.getBareJID());
			for (SessionContext s : older) {
				s.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT,
						s.getXMLLang(), "logged in elsewhere", null));
				s.endSession(SessionContext.SessionTerminationCause.STREAM_ERROR);
			}
			return true;
		}

		public boolean verifyCredentials(String username, String password, Object credentials) {
			return verifyCredentials(EntityImpl.parseUnchecked(username.contains("@") ? username : username + "@" + DOMAIN),
					password, credentials);
		}
	}
}
