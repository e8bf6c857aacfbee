/*
 * Opens the XMPP stream on a background thread and tracks three flags: connecting, connected and
 * signedIn. It receives callbacks from the stream's session and turns them into listener events.
 * Stanzas go to MessageStore, the roster listener and the message listener. The stream reference
 * is guarded by this object's monitor, and the roster by its own monitor. Close paths clear every
 * flag and stop the chat session. A link lost after sign-in hands over to a ReconnectManager.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

/**
 * The reconnectable connection to the XMPP server. open() connects on its own thread and signs in
 * (see StreamListener); the ControlListener hears onShow when signed in and onHide when an open
 * fails or the link is lost. Sign-in steps go to the progress DataListener: onPageLoaded(step) or
 * onPageFailed(step), step being the InitialScreen state (0 connect, 10 auth, 12 bind, 14 session,
 * 16 roster, 19 presence). When a signed-in link drops, a ReconnectManager takes over.
 * Server host, port and domain come from the JAD: Quabedor-Host, Quabedor-Port (type 1),
 * Quabedor-Port2 (type 2, defaults to Quabedor-Port) and Quabedor-Domain.
 */
public class ServerConnection {
	private ControlListener listener;
	private DataListener progress;
	private DataListener rosterListener;
	private ServiceListener messageListener;
	/**
	 * The value 2 selects the second port in connect().
	 */
	private int connectionType = 1;
	private boolean connecting;
	private boolean connected;
	private boolean signedIn;
	private String user;
	private String password;
	/**
	 * Read and replaced only under this object's monitor; null when there is no link.
	 */
	private JabberStream stream;
	private StreamListener session;
	private ChatSession chatSession;
	private ReconnectManager reconnectManager;
	/**
	 * The same Vector is handed to listeners, and it is changed only under its own monitor.
	 */
	private final Vector roster = new Vector();
	private int nextId;

	public void setAccount(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setProgressListener(DataListener progress) {
		this.progress = progress;
	}

	/**
	 * Hears onListLoaded(roster) whenever the roster or a presence changes.
	 */
	public void setRosterListener(DataListener rosterListener) {
		this.rosterListener = rosterListener;
	}

	/**
	 * Hears onEvent("message", values) for every message stanza; values hold its attributes and
	 * "body", "subject" and "thread" when present.
	 */
	public void setMessageListener(ServiceListener messageListener) {
		this.messageListener = messageListener;
	}

	public ControlListener getListener() {
		return listener;
	}

	public void setListener(ControlListener listener) {
		this.listener = listener;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public int getPreferredConnectionType() {
		return 1;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public synchronized JabberStream getStream() {
		return stream;
	}

	public Vector getRoster() {
		return roster;
	}

	public String getJid() {
		return session == null ? null : session.getJid();
	}

	/**
	 * Connects and signs in on a new thread with the current connection type.
	 */
	public void open() {
		// The flags are set before the thread starts, so isConnecting() is already true when
		// open() returns.
		connecting = true;
		connected = false;
		new Thread() {
			public void run() {
				connect();
			}
		}.start();
	}

	private void connect() {
		String account = user == null ? "" : user;
		String domain = AppContext.getDomain();
		// A full JID overrides the configured domain. "a@b" gives account "a" and domain "b".
		int at = account.indexOf('@');
		if (at != -1) {
			domain = account.substring(at + 1);
			account = account.substring(0, at);
		}
		String host = Quabedor.getProperty("Quabedor-Host");
		if (host == null || host.length() == 0) {
			host = domain;
		}
		// 5222 is the standard XMPP client port, used when the property is missing or unparsable.
		// Type 2 falls back to this port.
		int port = AppController.parseInt(Quabedor.getProperty("Quabedor-Port"), 5222);
		if (connectionType == 2) {
			port = AppController.parseInt(Quabedor.getProperty("Quabedor-Port2"), port);
		}
		StreamConfig config = new StreamConfig(this, host, port, domain, account, password,
				Quabedor.getProperty("Quabedor-Resource"));
		config.compression = true;
		try {
			synchronized (this) {
				stream = new JabberStream(host, port, config);
			}
			// Set only after the constructor returned, followed by the report for step 0.
			connected = true;
			report(0, true);
		} catch (SecurityException e) {
			// A refused network permission reports the failure and calls onRefresh, not onHide,
			// and no retry is started.
			handleSecurityError();
		} catch (Throwable e) {
			JabberStream.reportError(e, "ServerConnection.open()");
			connecting = false;
			report(0, false);
			if (listener != null) {
				listener.onHide();
			}
		}
	}

	/**
	 * The StreamListener of a new stream registers itself here when the stream makes it.
	 */
	void setSession(StreamListener session) {
		this.session = session;
	}

	/**
	 * Sends an element on the current stream; does nothing when there is none.
	 */
	public void send(XmlElement element) {
		JabberStream current;
		synchronized (this) {
			// The reference is copied under the lock and used outside it, so a slow send does not
			// block closeConnection.
			current = stream;
		}
		if (current != null) {
			current.sendElement(element);
			if (chatSession != null) {
				// Every outgoing element restarts the chat session's timer.
				chatSession.resetTimer();
			}
		}
	}

	/**
	 * A fresh id for a request.
	 */
	public synchronized String nextId(String prefix) {
		// Synchronized so that concurrent callers never get the same number. Prefix "q" gives
		// "q0", then "q1".
		return prefix + (nextId++);
	}

	void onStep(int step, boolean ok) {
		report(step, ok);
		if (!ok) {
			// A failed step closes the link before the listener hears onHide.
			closeConnection();
			if (listener != null) {
				listener.onHide();
			}
		}
	}

	private void report(int step, boolean ok) {
		if (progress != null) {
			if (ok) {
				progress.onPageLoaded(step);
			} else {
				progress.onPageFailed(step);
			}
		}
	}

	void onSignedIn() {
		connecting = false;
		signedIn = true;
		AppContext.applyState(2);
		// Built from the stream that is current at sign-in.
		chatSession = new ChatSession(getStream(), session);
		chatSession.start();
		if (listener != null) {
			listener.onShow();
		}
	}

	void onRoster(Vector items, boolean full) {
		synchronized (roster) {
			if (full) {
				// A full roster replaces the list, while a push only changes the items it carries.
				roster.removeAllElements();
			}
			for (int i = 0; i < items.size(); i++) {
				RosterItem item = (RosterItem) items.elementAt(i);
				RosterItem old = findContact(item.getJid());
				// askState -1 marks an entry to remove: the old one is dropped and the entry
				// itself is not added. Any other entry for a known JID updates the existing object
				// in place.
				if (old != null && item.askState != -1) {
					// a push for a known contact updates it: its presence and open chat stay
					old.setRosterName(item.rosterName);
					old.setNickname(item.getNickname());
					old.subscription = item.subscription;
					old.askState = item.askState;
					old.groupNames = item.groupNames;
					continue;
				}
				if (old != null) {
					roster.removeElement(old);
				}
				if (item.askState != -1) {
					roster.addElement(item);
				}
			}
		}
		// Listeners are told outside the roster lock.
		rosterChanged();
	}

	void onPresence(String from, int type, String show, String status, int priority) {
		RosterItem item = findContact(RosterItem.stripResource(from));
		if (item == null) {
			// Presence from a JID not in the roster is ignored.
			return;
		}
		item.updatePresence(from, type, show, priority);
		// Type 3 clears that resource's status message. For other types, a null status keeps the
		// previous message.
		if (type == 3) {
			item.clearStatusMessage(from);
		} else if (status != null) {
			item.setStatusMessage(from, status);
		}
		rosterChanged();
	}

	/**
	 * A subscription request or answer (presence of type subscribe, subscribed, ...): the roster
	 * push that follows carries the change, so only listeners are told.
	 */
	void onSubscription(String from, String type) {
		MessageStore.onSubscription(from, type);
		rosterChanged();
	}

	void onMessage(XmlElement message) {
		// MessageStore receives every message, even when no message listener is set.
		MessageStore.onMessage(message, this);
		if (messageListener == null) {
			return;
		}
		Hashtable values = new Hashtable();
		copyAttribute(message, values, "from");
		copyAttribute(message, values, "to");
		copyAttribute(message, values, "type");
		copyAttribute(message, values, "id");
		copyChild(message, values, "body");
		copyChild(message, values, "subject");
		copyChild(message, values, "thread");
		messageListener.onEvent("message", values);
	}

	void onAvatar(XmlElement iq) {
		AppContext.onAvatarResult(iq);
	}

	void onStreamError(XmlElement error) {
		// After sign-in a stream error is treated as a lost link, which starts reconnection.
		// Before sign-in it is only closed.
		if (signedIn) {
			onLinkLost(null);
			return;
		}
		closeConnection();
		if (listener != null) {
			listener.onHide();
		}
	}

	private static void copyAttribute(XmlElement element, Hashtable values, String name) {
		String value = element.getAttribute(name);
		if (value != null) {
			values.put(name, value);
		}
	}

	private static void copyChild(XmlElement element, Hashtable values, String name) {
		XmlElement child = element.getChild(name);
		// A child without text is left out of the map, just like a missing one.
		if (child != null && child.getText() != null) {
			values.put(name, child.getText());
		}
	}

	void rosterChanged() {
		if (rosterListener != null) {
			rosterListener.onListLoaded(roster);
		}
	}

	public RosterItem findContact(String bareJid) {
		if (bareJid == null) {
			return null;
		}
		synchronized (roster) {
			for (int i = 0; i < roster.size(); i++) {
				RosterItem item = (RosterItem) roster.elementAt(i);
				if (item.hasBareJid(bareJid)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * The link broke. Before sign-in this is a failed open; after it, a ReconnectManager starts
	 * reconnection rounds.
	 */
	void onLinkLost(StreamListener from) {
		// Reports from a session that is no longer current are ignored.
		if (from != null && from != session) {
			return;
		}
		// Read before closeConnection clears signedIn.
		boolean wasSignedIn = signedIn;
		closeConnection();
		if (listener != null) {
			listener.onHide();
		}
		// A new manager is started unless one exists and is the current listener.
		if (wasSignedIn && (reconnectManager == null || !(listener instanceof ReconnectManager))) {
			reconnectManager = new ReconnectManager(this);
			reconnectManager.start();
		}
	}

	/** Ends the reconnection rounds of the last lost link (ReconnectManager.reset). */
	public void stopReconnecting() {
		if (reconnectManager != null) {
			reconnectManager.reset();
		}
	}

	/**
	 * Link state as seen by the keep-alive: false means the link is gone.
	 */
	public void setAvailable(boolean available) {
		// Only acts while a link exists or is opening, so repeated false reports do nothing more.
		if (!available && (connected || connecting)) {
			onLinkLost(null);
		}
	}

	public void closeConnection() {
		JabberStream current;
		synchronized (this) {
			current = stream;
			// Nulling the reference under the lock makes later sends do nothing.
			stream = null;
		}
		connected = false;
		connecting = false;
		// Cleared before disconnect, so an onLinkLost that follows sees the link as not signed in
		// and starts no reconnection.
		signedIn = false;
		AppContext.applyState(0);
		if (chatSession != null) {
			chatSession.stop();
			chatSession = null;
		}
		if (current != null) {
			// This close path does not notify the listener; the callers that need onHide call it
			// themselves.
			current.disconnect();
		}
	}

	/**
	 * Gives up a connection that is still being opened (sign-in timeout).
	 */
	public void abort() {
		closeConnection();
		if (listener != null) {
			listener.onHide();
		}
	}

	/**
	 * A sign-in step timed out: an attempt still under way is given up.
	 */
	public void onTimeout() {
		// An attempt that already signed in or has ended is left alone.
		if (connecting) {
			abort();
		}
	}

	public void notifyConnected() {
		if (listener != null) {
			listener.onShow();
		}
	}

	public void notifyConnectionFailed() {
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * The user refused network access: no retry, the failure is reported.
	 */
	public void handleSecurityError() {
		connecting = false;
		connected = false;
		report(0, false);
		notifyConnectionFailed();
	}

	/**
	 * Ends the session at exit: no more reconnection, stream closed.
	 */
	public void shutdown() {
		// Reconnection is stopped first, and then the stream is closed.
		stopReconnecting();
		closeConnection();
	}
}
