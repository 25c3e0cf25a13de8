/*
 * Part of the stand-in for the app's server: its side of the XMPP server (prosody, stubs/prosody, started by
 * stubs/start). Creates each account's XMPP user, and sends the app's messages (JSON bodies, as the app's
 * MessageService parses them) as chat messages from the server's own XMPP user "server", one at a time in the
 * background. A minimal XMPP client: SASL PLAIN over the plain loopback connection, bind, one message.
 * prosody stores a message for a user who is not online and delivers it when the user sends presence.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Xmpp {
	static final String DOMAIN = "v.vidshare.example", CONFIG = "stubs/prosody/prosody.cfg.lua";
	private static final String SENDER = "server";
	private final String password = UUID.randomUUID().toString();
	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	/** Creates the XMPP user (or sets its password) with prosodyctl; prosody need not be running. */
	static void register(String user, String password) {
		try {
			Process p = new ProcessBuilder("prosodyctl", "--config", CONFIG, "register", user, DOMAIN, password)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (p.waitFor() != 0) System.err.println("xmpp: prosodyctl register " + user + " failed");
		} catch (IOException | InterruptedException e) {
			System.err.println("xmpp: prosodyctl register " + user + ": " + e);
		}
	}

	/** Queues a chat message with this body to user@DOMAIN; a failure is logged and the message dropped. */
	void send(String user, String body) {
		queue.execute(() -> {
			try {
				// The sender is registered anew each time, so a prosody restarted with fresh data still takes it.
				register(SENDER, password);
				deliver(user, body);
			} catch (IOException e) {
				System.err.println("xmpp: message to " + user + " not sent: " + e);
			}
		});
	}

	private void deliver(String user, String body) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", 5222)) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			String open = "<stream:stream to='" + DOMAIN + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
			write(out, open);
			read(in, "</stream:features>");
			String auth = Base64.getEncoder().encodeToString(("\0" + SENDER + "\0" + password).getBytes(StandardCharsets.UTF_8));
			write(out, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + auth + "</auth>");
			if (!read(in, "<success", "<failure").startsWith("<success")) throw new IOException("login refused");
			write(out, open);
			read(in, "</stream:features>");
			write(out, "<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + SENDER
					+ "</resource></bind></iq>");
			read(in, "</iq>");
			write(out, "<message to='" + escape(user) + "@" + DOMAIN + "' type='chat'><body>" + escape(body) + "</body></message>");
			write(out, "</stream:stream>");
			read(in, "</stream:stream>");
		}
	}

	private static void write(OutputStream out, String xml) throws IOException {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads until one of the marks has come; returns the text from that mark on. */
	private static String read(Reader in, String... marks) throws IOException {
		StringBuilder got = new StringBuilder();
		for (int c; (c = in.read()) != -1; ) {
			got.append((char) c);
			for (String m : marks) {
				int i = got.indexOf(m);
				if (i >= 0) return got.substring(i);
			}
		}
		throw new IOException("stream closed: " + got);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
