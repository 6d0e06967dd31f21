/*
 * A stand-in for the product server's CustomerAccountService (SMS password and invite SMS),
 * for testing the dialer. It is not the real product server, which is not rebuilt here: it
 * serves the two calls the app makes over HTTPS with a self-signed certificate for 127.0.0.1,
 * checks the SecurityToken like the app makes it, and prints each SMS instead of sending it.
 */
package productserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welmevik.dialer.Utility;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProductServer {
	private static final String BASE = "/SoftSwitch/WCF/CustomerAccountService.svc/";

	public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	/** The PKCS12 store ("changeit") of its key and self-signed certificate, for a host to trust. */
	public File keyStore;
	private final Properties props = new Properties();
	private HttpsServer server;

	public static ProductServer start(int port) throws Exception {
		ProductServer ps = new ProductServer();
		try (InputStream in = ProductServer.class.getResourceAsStream("accounts.properties")) {
			ps.props.load(in);
		}
		ps.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ps.server.setHttpsConfigurator(new HttpsConfigurator(ps.selfSigned()));
		ps.server.createContext("/", ps::handle);
		ps.server.start();
		return ps;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private SSLContext selfSigned() throws Exception {
		char[] pw = "changeit".toCharArray();
		File dir = java.nio.file.Files.createTempDirectory("productserver").toFile();
		File file = new File(dir, "server.p12");
		dir.deleteOnExit();
		file.deleteOnExit();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-keysize", "2048", "-alias", "server", "-dname", "CN=127.0.0.1",
				"-ext", "san=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12", "-keystore", file.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pw);
		}
		keyStore = file;
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.equals(BASE + "SendSMSPassword") && !path.equals(BASE + "SendInviteSMS")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String token = Utility.GetSecurityToken(props.getProperty("api.user"),
				props.getProperty("api.password"), props.getProperty("api.key"));
		String phone = q.getOrDefault("PhoneNumber", "");
		String message = q.getOrDefault("Message", "");
		String password = props.getProperty("account." + phone);
		if (token.isEmpty() || !token.equals(q.get("SecurityToken"))) reply(ex, false, "Invalid security token");
		else if (path.endsWith("/SendInviteSMS")) {
			if (phone.isEmpty() || message.isEmpty()) reply(ex, false, "Phone number and message are required");
			else reply(ex, sms(phone, message), "Invite sent");
		} else if (password == null) reply(ex, false, "Unknown phone number");
		else reply(ex, sms(phone, "Your password is " + password), "Password sent by SMS");
	}

	private boolean sms(String phone, String text) {
		System.out.println("SMS to " + phone + ": " + text);
		sent.add(phone + ": " + text);
		return true;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void reply(HttpExchange ex, boolean ok, String message) throws java.io.IOException {
		String xml = "<Response><Status>" + (ok ? "Success" : "Fail") + "</Status><Message>"
				+ message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</Message></Response>";
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		ProductServer ps = start(Integer.parseInt(args[0]));
		System.out.println("Product server stand-in on https://127.0.0.1:" + ps.port());
	}
}
