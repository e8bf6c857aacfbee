/*
 * Receives each completed element in onElement and dispatches it by name. The flags features,
 * compressing, compressed and authenticated record how far negotiation has got, so each
 * stream:features, which the server sends after every stream restart, leads to the next step:
 * compression, then authentication, then binding. Replies are matched to requests by the fixed ids
 * bind_1, session_1 and roster_1. The bind result leads to a session request or straight to the
 * roster, and the roster result sends the initial presence and signs in. Creating the listener
 * registers it with the connection, which then gets all later callbacks.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * Receives the completed top-level elements of a JabberStream and runs the sign-in over them:
 * stream compression when offered, SASL PLAIN, resource binding, session, roster and initial
 * presence. Each step is reported to the ServerConnection under its InitialScreen state number
 * (10 auth, 12 bind, 14 session, 16 roster, 19 presence). After sign-in it keeps the roster and
 * presences up to date and answers the server's requests.
 */
public class StreamListener {
	public static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	public static final String NS_COMPRESS = "http://jabber.org/protocol/compress";

	private final StreamConfig config;
	private XmlElement features;
	/**
	 * compressing means a compress request is out and unanswered. compressed means negotiation has
	 * ended, whether accepted or refused, so compression is never offered again.
	 */
	private boolean compressing;
	private boolean compressed;
	private boolean authenticated;
	/**
	 * Set from the bind features. It decides whether a session request comes between bind and
	 * roster.
	 */
	private boolean sessionRequired;
	/**
	 * Once true, link-loss reports are no longer passed on to the connection.
	 */
	private boolean closed;
	private String jid;

	public StreamListener(StreamConfig config) {
		this.config = config;
		// Registering here ties this listener to the connection before any element arrives.
		config.connection.setSession(this);
	}

	/**
	 * The full JID the server bound, null before binding.
	 */
	public String getJid() {
		return jid;
	}

	public void onElement(XmlElement element) {
		String name = element.getName();
		if (name.equals("stream:features")) {
			onFeatures(element);
		} else if (name.equals("compressed")) {
			// The stream is switched to zlib and then reopened with a new header. The server
			// answers with fresh features, which onFeatures handles with compressed true, so it
			// moves on to authentication.
			compressed = true;
			JabberStream stream = config.connection.getStream();
			stream.switchToCompressedStream();
			stream.open();
		} else if (name.equals("success")) {
			// After SASL success the stream must restart. The features that follow the new header
			// carry bind, which the third branch of onFeatures handles.
			authenticated = true;
			config.connection.onStep(10, true);
			config.connection.getStream().open();
		} else if (name.equals("failure")) {
			// A failure in the compression namespace means compression was refused. Any other
			// failure counts as failed authentication.
			if (NS_COMPRESS.equals(element.getAttribute("xmlns"))) {
				// Compression refused: go on uncompressed with the features already received.
				compressing = false;
				compressed = true;
				// Replays the features stored before the compress request. With compressed true it
				// skips compression and starts authentication.
				onFeatures(features);
			} else {
				config.connection.onStep(10, false);
			}
		} else if (name.equals("iq")) {
			onIq(element);
		} else if (name.equals("presence")) {
			onPresence(element);
		} else if (name.equals("message")) {
			config.connection.onMessage(element);
		} else if (name.equals("stream:error")) {
			config.connection.onStreamError(element);
		}
	}

	private void onFeatures(XmlElement element) {
		// Kept so the compression-refused path can replay them.
		features = element;
		XmlElement compression = element.getChild("compression");
		// Compression is tried only when enabled in the config, not yet tried or settled, and zlib
		// is among the offered methods. The text is trimmed before comparing.
		if (!compressed && !compressing && config.compression && compression != null
				&& hasChildText(compression, "method", "zlib")) {
			compressing = true;
			XmlElement compress = new XmlElement("compress");
			compress.setAttribute("xmlns", NS_COMPRESS);
			compress.addChild(textElement("method", "zlib"));
			send(compress);
		} else if (!authenticated) {
			XmlElement mechanisms = element.getChild("mechanisms");
			// Only PLAIN is supported. If it is not offered, step 10 fails and nothing more is
			// sent.
			if (mechanisms == null || !hasChildText(mechanisms, "mechanism", "PLAIN")) {
				config.connection.onStep(10, false);
				return;
			}
			XmlElement auth = new XmlElement("auth");
			auth.setAttribute("xmlns", NS_SASL);
			auth.setAttribute("mechanism", "PLAIN");
			// The SASL PLAIN payload is an empty authorization id, NUL, the user, NUL and the
			// password, as UTF-8 and then Base64. For user "a" and password "b" the bytes 00 61 00
			// 62 encode to "AGEAYg==".
			auth.appendText(Base64.encode(utf8("\0" + config.user + "\0" + config.password)));
			config.connection.onStep(1, true);
			send(auth);
		} else if (element.getChild("bind") != null) {
			XmlElement session = element.getChild("session");
			// A session is required when the session feature is present without an optional child.
			// If the feature is absent, no session is requested.
			sessionRequired = session != null && session.getChild("optional") == null;
			XmlElement bind = new XmlElement("bind");
			bind.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-bind");
			// With a null or empty resource the bind request is empty, so the server picks the
			// resource.
			if (config.resource != null && config.resource.length() > 0) {
				bind.addChild(textElement("resource", config.resource));
			}
			send(iq("set", "bind_1", bind));
		}
	}

	private void onIq(XmlElement iq) {
		String id = iq.getAttribute("id");
		String type = iq.getAttribute("type");
		boolean ok = "result".equals(type);
		if ("bind_1".equals(id)) {
			if (!ok) {
				config.connection.onStep(12, false);
				return;
			}
			XmlElement bind = iq.getChild("bind");
			XmlElement bound = bind == null ? null : bind.getChild("jid");
			// jid stays null if the result carries no jid child, yet binding is still reported as
			// successful.
			jid = bound == null ? null : bound.getText();
			config.connection.onStep(12, true);
			// The session request comes only when required; otherwise the roster is requested
			// directly.
			if (sessionRequired) {
				XmlElement session = new XmlElement("session");
				session.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-session");
				send(iq("set", "session_1", session));
			} else {
				requestRoster();
			}
		} else if ("session_1".equals(id)) {
			// The session result is reported either way. On error the sign-in stops here with no
			// roster request.
			config.connection.onStep(14, ok);
			if (ok) {
				requestRoster();
			}
		} else if ("roster_1".equals(id)) {
			if (!ok) {
				config.connection.onStep(16, false);
				return;
			}
			// The initial roster goes out with true and pushes below with false. Then steps 16 and
			// 19 and onSignedIn run in that order, with the initial presence sent in between.
			config.connection.onRoster(readRoster(iq.getChild("query")), true);
			config.connection.onStep(16, true);
			// An empty presence element announces availability with no show, status or priority.
			send(new XmlElement("presence"));
			config.connection.onStep(19, true);
			config.connection.onSignedIn();
		} else if (id != null && id.startsWith("avatar_")) {
			config.connection.onAvatar(iq);
		} else if ("set".equals(type) && iq.getChild("query") != null
				&& "jabber:iq:roster".equals(iq.getChild("query").getAttribute("xmlns"))) {
			// Roster push: apply it and acknowledge.
			config.connection.onRoster(readRoster(iq.getChild("query")), false);
			// A roster push is applied first and then acknowledged with an empty result that
			// carries the same id.
			send(reply(iq, "result"));
		} else if ("get".equals(type) && iq.getChild("ping") != null) {
			send(reply(iq, "result"));
		} else if ("get".equals(type) || "set".equals(type)) {
			XmlElement reply = reply(iq, "error");
			XmlElement error = new XmlElement("error");
			error.setAttribute("type", "cancel");
			XmlElement condition = new XmlElement("service-unavailable");
			condition.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
			error.addChild(condition);
			reply.addChild(error);
			send(reply);
		}
	}

	private XmlElement iq(String type, String id, XmlElement child) {
		XmlElement iq = new XmlElement("iq");
		iq.setAttribute("type", type);
		iq.setAttribute("id", id);
		if (child != null) {
			iq.addChild(child);
		}
		return iq;
	}

	/**
	 * An answer to the server's request: same id, addressed back to the sender (if any).
	 */
	private XmlElement reply(XmlElement request, String type) {
		// The reply reuses the request's id and is addressed to its from attribute.
		XmlElement reply = iq(type, request.getAttribute("id"), null);
		reply.setAttribute("to", request.getAttribute("from"));
		return reply;
	}

	private void requestRoster() {
		XmlElement query = new XmlElement("query");
		query.setAttribute("xmlns", "jabber:iq:roster");
		send(iq("get", "roster_1", query));
	}

	/**
	 * The contacts of a roster query; those with subscription "remove" come with askState -1.
	 */
	private Vector readRoster(XmlElement query) {
		// A null query or one without items gives an empty vector. A group element without text
		// becomes an empty group name.
		Vector items = new Vector();
		Vector children = query == null ? null : query.getChildrenByName("item");
		for (int i = 0; children != null && i < children.size(); i++) {
			XmlElement item = (XmlElement) children.elementAt(i);
			Vector groupElements = item.getChildrenByName("group");
			String[] groups = new String[groupElements == null ? 0 : groupElements.size()];
			for (int j = 0; j < groups.length; j++) {
				String group = ((XmlElement) groupElements.elementAt(j)).getText();
				groups[j] = group == null ? "" : group;
			}
			RosterItem contact = new RosterItem(item.getAttribute("jid"), item.getAttribute("name"),
					item.getAttribute("subscription"), item.getAttribute("ask"), 3, groups, false);
			contact.setRosterName(item.getAttribute("name"));
			// askState is set only for "remove". Other subscriptions keep whatever the constructor
			// set.
			if ("remove".equals(item.getAttribute("subscription"))) {
				contact.askState = -1;
			}
			items.addElement(contact);
		}
		return items;
	}

	private void onPresence(XmlElement presence) {
		String from = presence.getAttribute("from");
		String type = presence.getAttribute("type");
		// A presence without a from attribute is dropped.
		if (from == null) {
			return;
		}
		// On the main service, ChatScreen gets the first look. A presence it takes as a room
		// presence goes no further.
		if (config.connection == AppContext.getMainService() && ChatScreen.onRoomPresence(presence)) {
			return;
		}
		// No type means available and is reported as 2; "unavailable" is reported as 3. Any other
		// type, such as a subscription request, goes to onSubscription.
		if (type == null || type.equals("unavailable")) {
			int priority = 0;
			XmlElement priorityElement = presence.getChild("priority");
			if (priorityElement != null && priorityElement.getText() != null) {
				try {
					// The value is trimmed, so " 5 " gives 5. A value that does not parse leaves
					// the priority at 0.
					priority = Integer.parseInt(priorityElement.getText().trim());
				} catch (NumberFormatException e) {
				}
			}
			XmlElement show = presence.getChild("show");
			XmlElement status = presence.getChild("status");
			config.connection.onPresence(from, type == null ? 2 : 3,
					show == null ? null : show.getText(),
					status == null ? null : status.getText(), priority);
		} else {
			config.connection.onSubscription(from, type);
		}
	}

	/**
	 * Sends through the connection, which also restarts its keep-alive wait.
	 */
	public void send(XmlElement element) {
		config.connection.send(element);
	}

	public void close() {
		closed = true;
	}

	/**
	 * The connection this stream belongs to.
	 */
	public ServerConnection getConnection() {
		return config.connection;
	}

	/**
	 * false: the link of this stream is gone.
	 */
	public void setAvailable(boolean available) {
		// Only a loss before close() is reported.
		if (!available && !closed) {
			config.connection.onLinkLost(this);
		}
	}

	/**
	 * The stream broke while reading (not after close()).
	 */
	public void onConnectionError() {
		if (!closed) {
			config.connection.onLinkLost(this);
		}
	}

	/**
	 * Matches case-sensitively after trimming, so " zlib " matches but "ZLIB" does not. A missing
	 * child list gives false.
	 */
	private static boolean hasChildText(XmlElement parent, String name, String text) {
		Vector children = parent.getChildrenByName(name);
		for (int i = 0; children != null && i < children.size(); i++) {
			String value = ((XmlElement) children.elementAt(i)).getText();
			if (value != null && value.trim().equals(text)) {
				return true;
			}
		}
		return false;
	}

	private static XmlElement textElement(String name, String text) {
		XmlElement element = new XmlElement(name);
		element.appendText(text);
		return element;
	}

	/**
	 * Falls back to the platform's default encoding if UTF-8 is unsupported.
	 */
	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}
}
