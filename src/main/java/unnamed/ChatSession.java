/*
 * Keeps the connection and listener private, reached through the static accessors. start builds a
 * fresh keep-alive thread, resets its timer and starts its watchdog. Until start has run,
 * resetTimer does nothing and stop only clears the connection.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Two uses. An item of a ChoiceScreen: its wrapped lines and icon. And the signed-in XMPP
 * session: its stream (connection) and stanza sink (presence), watched by a KeepAliveThread that
 * sends a whitespace keep-alive after 270 s without traffic.
 */
public class ChatSession {
	public String[] lines;
	public Image icon;

	private JabberStream connection;
	private StreamListener presence;
	private KeepAliveThread keepAlive;

	public ChatSession(ChoiceScreen owner, String text, String[] lines, Image icon) {
		this.lines = lines;
		this.icon = icon;
	}

	public ChatSession(JabberStream connection, StreamListener presence) {
		this.connection = connection;
		this.presence = presence;
	}

	/**
	 * After stop this returns null, since stop clears the connection.
	 */
	static JabberStream getConnection(ChatSession session) {
		return session.connection;
	}

	static StreamListener getPresence(ChatSession session) {
		return session.presence;
	}

	public void start() {
		// The timer is reset before the watchdog starts, so the watchdog never sees the state left
		// by an earlier session.
		keepAlive = new KeepAliveThread(this, null);
		keepAlive.resetTimer();
		keepAlive.startWatchdog();
	}

	public void resetTimer() {
		if (keepAlive != null) {
			keepAlive.resetTimer();
		}
	}

	public void stop() {
		if (keepAlive != null) {
			keepAlive.stopWatchdog();
		}
		connection = null;
	}
}
