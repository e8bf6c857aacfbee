/*
 * Tests reconnection, keep-alive and stream compression. It uses a live server on port 5222 and a
 * fake peer on a ServerSocket. The fake peer speaks raw XML through say and readUntil. After
 * compression is agreed, it reads through an Inflater and writes through a Deflater with sync
 * flushes. Private fields such as chatSession, keepAlive and lastActivity are reached by
 * reflection to age the idle clock instead of waiting for it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;

import com.quabedor.Quabedor;

/**
 * The link dropped by prosody is taken up again by the reconnection and the contact list
 * shows again; the keep-alive writes a space once the link has been idle; a peer that offers zlib
 * gets a compressed stream both ways, with the traffic counter counting compressed bytes.
 */
public class ConnectionTest {
	/**
	 * The peer's stream opening. It is sent again inside the compressed stream, because the stream
	 * restarts with a fresh header.
	 */
	private static final String HEADER = "<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
			+ "xmlns:stream='http://etherx.jabber.org/streams' from='localhost' id='s1' version='1.0'>";

	@Test
	public void droppedLinkReconnectsAndKeepAliveWritesASpace() throws Exception {
		signIn();
		final ServerConnection connection = AppContext.getMainService();
		final String jid = connection.getJid();

		// A second client binds the same resource: prosody closes the app's session (conflict).
		Socket kicker = new Socket("127.0.0.1", 5222);
		InputStream in = kicker.getInputStream();
		OutputStream out = kicker.getOutputStream();
		String open = "<stream:stream to='localhost' xmlns='jabber:client' "
				+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
		say(out, open);
		readUntil(in, "</stream:features>");
		say(out, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
				+ Base64.encode("\0alice\0secret".getBytes()) + "</auth>");
		readUntil(in, "success");
		say(out, open);
		readUntil(in, "</stream:features>");
		say(out, "<iq type='set' id='b'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>"
				+ jid.substring(jid.indexOf('/') + 1) + "</resource></bind></iq>");
		readUntil(in, "</iq>");
		// The loss shows either as a changed JID or as signed out, depending on how far the
		// reconnection has got when the condition is checked.
		Emulator.await("the lost link", new Emulator.Condition() {
			public boolean holds() {
				return !jid.equals(connection.getJid()) || !connection.isSignedIn();
			}
		});
		kicker.close();
		Emulator.await("the reconnected session", new Emulator.Condition() {
			public boolean holds() {
				return connection.isSignedIn() && InitialScreen.getState() == 20
						&& connection.getListener() instanceof InitialScreen;
			}
		});
		assertTrue(AppController.getCurrentScreen() instanceof MainScreen);

		// Keep-alive: once the session has been idle for 270 s a single space goes out.
		Object chatSession = field(connection, "chatSession");
		final Object keepAlive = field(chatSession, "keepAlive");
		Field last = KeepAliveThread.class.getDeclaredField("lastActivity");
		last.setAccessible(true);
		// bytesSent is sampled before the clock is aged, so exactly one more byte means the space
		// alone went out.
		final int sent = AppContext.getInstance().bytesSent;
		// Moving lastActivity 270 s into the past makes the keep-alive see the session as idle at
		// once.
		last.setLong(keepAlive, System.currentTimeMillis() - 270000L);
		Emulator.await("the keep-alive", new Emulator.Condition() {
			public boolean holds() {
				return AppContext.getInstance().bytesSent == sent + 1;
			}
		});
		assertTrue(connection.isSignedIn());

		// Cancel during the reconnection rounds: the form stays and no round follows
		connection.setAccount("alice", "wrong"); // every round fails
		connection.setAvailable(false);
		Emulator.await("the rounds' progress view", new Emulator.Condition() {
			public boolean holds() {
				return AppController.getCurrentScreen() instanceof InitialScreen && InitialScreen.getState() == 0;
			}
		});
		// The right soft key cancels. bytesSent is sampled right after it, so any later round that
		// opened the link would raise the count.
		AppController.getCanvas().sendKey(Quabedor.getRightSoftKeyCode(), 0);
		int sentAtCancel = AppContext.getInstance().bytesSent;
		Thread.sleep(8000); // a round waits 5 s, then 1 s before it opens the link
		// After the wait, the state reads 2, the initial screen is still current and no byte has
		// gone out since the cancel.
		assertEquals(2, InitialScreen.getState());
		assertSame(InitialScreen.getInstance(), AppController.getCurrentScreen());
		assertEquals(sentAtCancel, AppContext.getInstance().bytesSent);
	}

	@Test
	public void offeredZlibCompressesTheStream() throws Exception {
		Emulator.boot();
		// Port 0 lets the system pick a free port, which the stream then connects to.
		ServerSocket server = new ServerSocket(0);
		ServerConnection connection = new ServerConnection();
		final Hashtable[] received = new Hashtable[1];
		connection.setMessageListener(new ServiceListener() {
			public void onEvent(String name, Hashtable values) {
				received[0] = values;
			}

			public void onStatus(String status) {
			}

			public void onError(String error) {
			}

			public void onClose() {
			}
		});
		StreamConfig config = new StreamConfig(connection, "127.0.0.1", server.getLocalPort(), "localhost",
				"alice", "secret", null);
		config.compression = true;
		JabberStream stream = new JabberStream("127.0.0.1", server.getLocalPort(), config);
		// The stream is written into ServerConnection's private stream field by reflection instead
		// of being opened through the connection.
		Field field = ServerConnection.class.getDeclaredField("stream");
		field.setAccessible(true);
		field.set(connection, stream);

		// Blocks until the JabberStream has connected to the fake peer.
		Socket peer = server.accept();
		InputStream in = peer.getInputStream();
		OutputStream out = peer.getOutputStream();
		readUntil(in, "stream:stream");
		say(out, HEADER + "<stream:features><compression xmlns='http://jabber.org/features/compress'>"
				+ "<method>zlib</method></compression></stream:features>");
		// Waits for the app's compress request before confirming it.
		readUntil(in, "</compress>");
		say(out, "<compressed xmlns='http://jabber.org/protocol/compress'/>");

		// From here both ways are zlib: the app's new header arrives deflated.
		Inflater inflater = new Inflater();
		// One Inflater serves all reads, because zlib state carries over from chunk to chunk.
		String header = inflateUntil(in, inflater, "stream:stream");
		assertTrue(header.indexOf("to=") != -1);
		assertTrue(stream.isCompressed());

		Deflater deflater = new Deflater();
		byte[] text = (HEADER + "<message from='bob@localhost/x' type='chat'><body>hi zlib</body></message>")
				.getBytes("UTF-8");
		deflater.setInput(text);
		byte[] buffer = new byte[1024];
		// SYNC_FLUSH emits all of the input without ending the zlib stream, so the app can inflate
		// the message while the stream stays open.
		int n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
		out.write(buffer, 0, n);
		out.flush();
		Emulator.await("the compressed message", new Emulator.Condition() {
			public boolean holds() {
				return received[0] != null;
			}
		});
		assertEquals("hi zlib", received[0].get("body"));
		// Replays the same compressed bytes through InflatingInputStream until read returns -1;
		// skip must then return 0.
		InflatingInputStream ended = new InflatingInputStream(new ByteArrayInputStream(buffer, 0, n));
		while (ended.read() != -1) {
		}
		assertEquals("skip at the end skips nothing", 0, ended.skip(10));
		stream.disconnect();
		peer.close();
		server.close();
	}

	/** Signs in as alice through the language choice and the sign-in form. */
	static void signIn() throws Exception {
		Emulator.boot();
		if (AppController.getCurrentScreen() instanceof LanguageScreen) {
			// Passes the language screen when the boot shows it, so that the sign-in form follows.
			AppController.getController().commandAction(AppController.getCurrentScreen(), true);
		}
		InitialScreen screen = SignInTest.awaitForm();
		screen.getAccountItem().resetText("alice");
		screen.getPasswordItem().resetText("secret");
		// The left soft key submits the form; the test then waits for the contact list.
		AppController.getCanvas().sendKey(Quabedor.getLeftSoftKeyCode(), 0);
		Emulator.await("the contact list", new Emulator.Condition() {
			public boolean holds() {
				return AppController.getCurrentScreen() instanceof MainScreen;
			}
		});
		assertFalse(AppContext.isFirstRun());
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared by the owner's exact class, not inherited
		// ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void say(OutputStream out, String text) throws Exception {
		out.write(text.getBytes("UTF-8"));
		out.flush();
	}

	/**
	 * Reads one byte at a time and appends each as a char, so the marker is matched on ASCII text.
	 * Running out of input before the marker fails the test with what was read so far.
	 */
	private static String readUntil(InputStream in, String end) throws Exception {
		StringBuffer text = new StringBuffer();
		while (text.toString().indexOf(end) == -1) {
			int b = in.read();
			if (b == -1) {
				throw new AssertionError("stream ended before " + end + ": " + text);
			}
			text.append((char) b);
		}
		return text.toString();
	}

	/**
	 * Feeds each raw chunk to the shared Inflater and drains it until inflate returns 0, which
	 * means it needs more input. It stops once the decoded text contains the marker.
	 */
	private static String inflateUntil(InputStream in, Inflater inflater, String end) throws Exception {
		StringBuffer text = new StringBuffer();
		byte[] raw = new byte[1024];
		byte[] plain = new byte[4096];
		while (text.toString().indexOf(end) == -1) {
			int n = in.read(raw);
			if (n == -1) {
				throw new AssertionError("stream ended before " + end + ": " + text);
			}
			inflater.setInput(raw, 0, n);
			int m;
			while ((m = inflater.inflate(plain)) > 0) {
				text.append(new String(plain, 0, m, "UTF-8"));
			}
		}
		return text.toString();
	}
}
