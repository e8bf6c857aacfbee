/*
 * Shared application state and services, with one class serving several object roles. Static
 * fields hold the settings object, lazily opened record stores, quick texts, connection state and
 * the server connection, while separate constructors build a socket wrapper, an XML stream parser
 * or a contact resource. initialize() must run before anything else, since the getters return the
 * objects it creates, and start() then fills the settings object from the "settings" record store.
 * Records are written and read with DataOutputStream/DataInputStream in a fixed field order, so
 * each reader must match its writer. The parser drives a JabberStream through its callbacks, and
 * vCard answers come back through onAvatarResult, which fills both the in-memory avatar table and
 * the "cache" store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

/**
 * The application context, in several roles:
 * (1) the global context (statics): settings, record stores, pending data, quick texts, texts,
 * domain, connection state and services;
 * (2) a socket to the server: new AppContext(host, port);
 * (3) the XML parser of a JabberStream: new AppContext(stream), parse() reports to the stream;
 * (4) one resource of a contact: new AppContext(rosterItem, resource);
 * (5) the avatar manager (loadAvatar, storeAvatar, isCached, requestAvatar).
 */
public class AppContext {

	// ---- (1) global context

	private static AppContext instance;
	/**
	 * A separate object from instance: start() and saveSettings() move the saved fields in and out
	 * of it, while the locale lives on instance.
	 */
	private static AppContext settings;
	private static AppContext avatarManager;
	private static ServerConnection mainService;
	private static boolean firstRun = true;
	private static Vector pending;
	private static Vector templates;
	/**
	 * Record id of each loaded or added quick text, keyed by the item; kept in step with
	 * templates.
	 */
	private static Hashtable templateIds;
	/**
	 * Opened lazily by getStore()/getCache(); closeStore resets them to null so the next getter
	 * reopens the store.
	 */
	private static RecordStore store;
	private static RecordStore cache;
	private static int state;
	/**
	 * Keys are Short objects, matching the boxing done in lookup().
	 */
	private static final Hashtable values = new Hashtable();
	private static RosterGroup rosterGroup;

	/** Instance fields of the context (getInstance). */
	public String locale = "en";
	/**
	 * Running total that addBytesSent adds to.
	 */
	public int bytesSent;

	/** Instance fields of the settings (getSettings). */
	public boolean saveOnExit;
	public boolean useDefaultEncoding;
	public int fontSize;
	public String account = "";
	public String password = "";

	/**
	 * Private: the shared objects come from initialize(), and the other roles use the public
	 * constructors below.
	 */
	private AppContext() {
	}

	/**
	 * Called from the MIDlet constructor: creates the context, the settings defaults and the
	 * services. Nothing is read here; start() loads the stored settings.
	 */
	public static void initialize() {
		// Three distinct objects: instance carries the locale and byte count, settings the saved
		// account fields, avatarManager the loadAvatar calls.
		instance = new AppContext();
		settings = new AppContext();
		avatarManager = new AppContext();
		mainService = new ServerConnection();
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static AppContext getContext() {
		return instance;
	}

	/**
	 * Loads the stored settings into the context. Without a stored record this is the first run.
	 */
	public static void start(AppContext context) {
		try {
			// Created when absent, so a first run sees an empty store rather than an exception.
			RecordStore rs = RecordStore.openRecordStore("settings", true);
			try {
				// Only the first record of the enumeration is read; saveSettings keeps the store
				// at one record by rewriting that same record.
				if (rs.getNumRecords() > 0) {
					RecordEnumeration e = rs.enumerateRecords(null, null, false);
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
					// Field order must match saveSettings exactly: two booleans, an int, then
					// three UTF strings; a short record throws EOFException, reported below, and
					// fields not yet read keep their defaults.
					settings.saveOnExit = in.readBoolean();
					settings.useDefaultEncoding = in.readBoolean();
					settings.fontSize = in.readInt();
					settings.account = in.readUTF();
					settings.password = in.readUTF();
					context.locale = in.readUTF();
					// Set only after every field was read, so a broken record leaves isFirstRun()
					// true.
					firstRun = false;
				}
			} finally {
				// Closed in finally so the store is not left open after a read failure.
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			JabberStream.reportError(e, "AppContext.start()");
		}
	}

	public static boolean isFirstRun() {
		return firstRun;
	}

	/** The sign-in form with the kept account; Ok signs in. */
	public static void showLogin() {
		InitialScreen.open(false);
	}

	public static AppContext getSettings() {
		return settings;
	}

	public static void saveSettings(AppContext toSave) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(toSave.saveOnExit);
			out.writeBoolean(toSave.useDefaultEncoding);
			out.writeInt(toSave.fontSize);
			// writeUTF does not accept null, so a missing account or password is stored as an
			// empty string.
			out.writeUTF(toSave.account == null ? "" : toSave.account);
			out.writeUTF(toSave.password == null ? "" : toSave.password);
			// The locale always comes from instance, whatever object is passed in; start() writes
			// it back into the context it is given.
			out.writeUTF(instance.locale);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("settings", true);
			try {
				// Rewriting the existing record instead of adding one keeps the single-record
				// layout that start() reads.
				if (rs.getNumRecords() > 0) {
					RecordEnumeration e = rs.enumerateRecords(null, null, false);
					rs.setRecord(e.nextRecordId(), data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
			// Reached only when the write succeeded; any exception skips it.
			firstRun = false;
		} catch (Exception e) {
			JabberStream.reportError(e, "AppContext.saveSettings()");
		}
	}

	/** The record store of the stored data, opened on first use. */
	public static RecordStore getStore() {
		if (store == null) {
			store = open("data");
		}
		return store;
	}

	/** The record store of cached data (avatars), opened on first use. */
	public static RecordStore getCache() {
		if (cache == null) {
			cache = open("cache");
		}
		return cache;
	}

	private static RecordStore open(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			JabberStream.reportError(e, "AppContext.open()");
			// Callers get null on failure; loadAvatar and onAvatarResult check for it.
			return null;
		}
	}

	public static void closeStore(RecordStore recordStore) {
		if (recordStore == null) {
			return;
		}
		// Close errors are ignored so the static references below are still cleared.
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		// Clearing the matching static lets the next getStore()/getCache() reopen it.
		if (recordStore == store) {
			store = null;
		}
		if (recordStore == cache) {
			cache = null;
		}
	}

	/** Closes the open record stores (the secondary service at exit). */
	public void close() {
		closeStore(store);
		closeStore(cache);
	}

	public static Vector getPending() {
		return pending;
	}

	public static void setPending(Vector data) {
		pending = data;
	}

	public static boolean hasPendingData() {
		// Both null and an empty vector count as no pending data.
		return pending != null && pending.size() > 0;
	}

	// quick texts (templates), kept in the record store "templates"

	public static synchronized Vector getTemplates() {
		// Loaded once; later calls return the same vector, which saveItems and deleteItem keep in
		// step with the store.
		if (templates == null) {
			templates = new Vector();
			templateIds = new Hashtable();
			boolean first = false;
			try {
				RecordStore rs;
				try {
					// Opening without create tells a store that never existed (first = true) from
					// one that exists but was emptied by deleteAllItems.
					rs = RecordStore.openRecordStore("templates", false);
				} catch (javax.microedition.rms.RecordStoreNotFoundException e) {
					first = true;
					rs = RecordStore.openRecordStore("templates", true);
				}
				try {
					RecordEnumeration e = rs.enumerateRecords(null, null, false);
					while (e.hasNextElement()) {
						int id = e.nextRecordId();
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
						// Record layout: prefix UTF, label UTF, order int, as saveItems writes it.
						QuickText item = new QuickText(in.readUTF(), in.readUTF(), in.readInt());
						templates.addElement(item);
						templateIds.put(item, new Integer(id));
					}
				} finally {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				JabberStream.reportError(e, "AppContext.getTemplates()");
			}
			// A new store starts with the defaults of the language; an empty name saves nothing.
			QuickText[] defaults = QuickText.defaultOptions();
			// saveItems calls getTemplates again; templates is already set, so that call returns
			// at once, and a synchronized method can be re-entered by the same thread.
			for (int i = 0; first && i < defaults.length; i++) {
				if (defaults[i].label.length() > 0) {
					saveItems(new QuickText[] { defaults[i] });
				}
			}
		}
		return templates;
	}

	/**
	 * Stores the items: one already stored is rewritten (renamed), a new one is added.
	 */
	public static synchronized void saveItems(QuickText[] items) {
		// Makes sure templates and templateIds are loaded before idOf looks items up.
		getTemplates();
		try {
			RecordStore rs = RecordStore.openRecordStore("templates", true);
			try {
				for (int i = 0; i < items.length; i++) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					out.writeUTF(items[i].prefix);
					out.writeUTF(items[i].label);
					out.writeInt(items[i].order);
					byte[] data = bytes.toByteArray();
					// Identity lookup: an item object not held in templates gets a new record even
					// when an item with the same label exists.
					Integer id = idOf(items[i]);
					if (id != null) {
						rs.setRecord(id.intValue(), data, 0, data.length);
					} else {
						// addRecord returns the new record id, which is kept so later saves of
						// this object rewrite the same record.
						templateIds.put(items[i], new Integer(rs.addRecord(data, 0, data.length)));
						templates.addElement(items[i]);
					}
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			JabberStream.reportError(e, "AppContext.saveItems()");
		}
	}

	/** The record id of this very item (QuickText.equals compares labels only). */
	private static Integer idOf(QuickText item) {
		for (int i = 0; i < templates.size(); i++) {
			// == rather than equals, so two items with the same label are told apart.
			if (templates.elementAt(i) == item) {
				return (Integer) templateIds.get(item);
			}
		}
		return null;
	}

	public static synchronized void deleteItem(QuickText item) {
		getTemplates();
		Integer id = idOf(item);
		// An item that was never saved has no record id and is ignored.
		if (id == null) {
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore("templates", true);
			try {
				rs.deleteRecord(id.intValue());
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			JabberStream.reportError(e, "AppContext.deleteItem()");
		}
		// The in-memory lists are updated after the store call, also when that call reported an
		// error.
		for (int i = 0; i < templates.size(); i++) {
			if (templates.elementAt(i) == item) {
				templates.removeElementAt(i);
				break;
			}
		}
		templateIds.remove(item);
	}

	/** Deletes every item; the store stays, so the defaults do not come back. */
	public static synchronized void deleteAllItems() {
		getTemplates();
		// Each deleteItem call removes the head element from templates, so the loop works through
		// the vector until it is empty.
		while (templates.size() > 0) {
			deleteItem((QuickText) templates.elementAt(0));
		}
	}

	/** The stored options are the quick texts. */
	public static Vector getOptions() {
		return getTemplates();
	}

	public static void removeOption(QuickText option) {
		deleteItem(option);
	}

	// texts (the table of Strings)

	public static String getString(short id) {
		return Strings.get(id);
	}

	public static String getText(short id) {
		return Strings.get(id);
	}

	public static String formatString(short id, String arg) {
		return Strings.format(id, arg);
	}

	/** The XMPP domain, JAD property Quabedor-Domain. */
	public static String getDomain() {
		String domain = Quabedor.getProperty("Quabedor-Domain");
		// A missing domain property gives an empty string, never null.
		return domain == null ? "" : domain;
	}

	// state and services

	/** 0 offline, 1 connecting, 2 signed in. */
	public static int getCurrentState() {
		return state;
	}

	public static void applyState(int newState) {
		state = newState;
	}

	/** A value kept in the context under a key, null if none. */
	public static Object lookup(short key) {
		// Wrapped in Short so Hashtable equality matches the stored keys.
		return values.get(new Short(key));
	}

	public static RosterGroup getRosterGroup() {
		return rosterGroup;
	}

	public static void setRosterGroup(RosterGroup group) {
		rosterGroup = group;
	}

	/** The server connection. */
	public static ServerConnection getMainService() {
		return mainService;
	}

	/** The connection whose sign-in the login timeouts watch (the main service). */
	public ServerConnection getSession() {
		return mainService;
	}

	/** The record stores, closed at exit. */
	public static AppContext getSecondaryService() {
		// The same object as getInstance(); its close() closes the data and cache stores.
		return instance;
	}

	public static AppContext getAvatarManager() {
		return avatarManager;
	}

	public void addBytesSent(int count) {
		bytesSent += count;
	}

	// ---- (2) socket

	private StreamConnection socket;
	private InputStream socketInput;
	private OutputStream socketOutput;

	public AppContext(String host, int port) {
		try {
			// Connector.open failures such as IOException reach the caller unchecked through
			// rethrow.
			socket = (StreamConnection) Connector.open("socket://" + host + ":" + port);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public InputStream getInputStream() {
		try {
			// Opened once and reused, so every caller shares a single stream over the socket.
			if (socketInput == null) {
				socketInput = socket.openInputStream();
			}
			return socketInput;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public OutputStream getOutputStream() {
		try {
			if (socketOutput == null) {
				socketOutput = socket.openOutputStream();
			}
			return socketOutput;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public void closeConnection() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// ---- (3) XML parser

	private JabberStream stream;
	/**
	 * Set only by stopParsing; parse checks it between events and when an exception arrives.
	 */
	private boolean stopped;

	public AppContext(JabberStream stream) {
		this.stream = stream;
	}

	/**
	 * Parses the stream, reporting start tags (onEvent), end tags (onStatus) and text (onError)
	 * to the JabberStream. It reads from the stream's current input (not the given reader) so a
	 * switch to a compressed input applies at once. The end of the input before stopParsing()
	 * is an error: the link is gone.
	 */
	public void parse(InputStreamReader reader) {
		try {
			KXmlParser parser = new KXmlParser();
			// kXML's relaxed mode lets parsing continue over input that is not strictly
			// well-formed.
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			// The reader pulls bytes from the stream on demand, so the parser waits inside next()
			// for data instead of needing the stream:stream root to close.
			parser.setInput(new StreamReader(stream));
			int event = parser.getEventType();
			while (!stopped && event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					// A fresh table for each start tag, keyed by attribute name, handed to onEvent
					// together with the tag name.
					Hashtable attributes = new Hashtable();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					stream.onEvent(parser.getName(), attributes);
				} else if (event == XmlPullParser.END_TAG) {
					stream.onStatus(parser.getName());
				} else if (event == XmlPullParser.TEXT) {
					stream.onError(parser.getText());
				}
				event = parser.next();
			}
			// Reaching END_DOCUMENT without stopParsing means the server ended the stream,
			// reported as an IOException.
			if (!stopped) {
				throw new IOException("stream ended");
			}
		} catch (Throwable e) {
			// After stopParsing any failure, such as the socket being closed under the parser, is
			// swallowed.
			if (!stopped) {
				throw rethrow(e);
			}
		}
	}

	public void stopParsing() {
		// Takes effect between events, so parsing ends after the current event rather than at
		// once.
		stopped = true;
	}

	/**
	 * UTF-8 characters from the stream's current input. Reads only what has arrived, so nothing
	 * is read ahead of the parser.
	 */
	private static class StreamReader extends Reader {
		private final JabberStream stream;
		/**
		 * Undecoded bytes live in bytes[start..end); fill() moves them to the front before reading
		 * more.
		 */
		private final byte[] bytes = new byte[1024];
		private int start;
		private int end;

		StreamReader(JabberStream stream) {
			this.stream = stream;
		}

		public int read(char[] buffer, int offset, int length) throws IOException {
			if (length == 0) {
				return 0;
			}
			while (true) {
				int count = 0;
				// Decodes whole characters until the caller's buffer is full or only a partial
				// sequence remains.
				while (count < length && start < end) {
					int b = bytes[start] & 0xFF;
					// The lead byte gives the sequence length: below 0x80 one byte, below 0xE0
					// two, below 0xF0 three, otherwise four.
					int size = b < 0x80 ? 1 : b < 0xE0 ? 2 : b < 0xF0 ? 3 : 4;
					// An incomplete sequence stays in the buffer until fill() brings the rest.
					if (end - start < size) {
						break;
					}
					int c;
					if (size == 1) {
						c = b;
					} else if (size == 2) {
						// Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
						c = ((b & 0x1F) << 6) | (bytes[start + 1] & 0x3F);
					} else if (size == 3) {
						c = ((b & 0x0F) << 12) | ((bytes[start + 1] & 0x3F) << 6) | (bytes[start + 2] & 0x3F);
					} else {
						c = ((b & 0x07) << 18) | ((bytes[start + 1] & 0x3F) << 12)
								| ((bytes[start + 2] & 0x3F) << 6) | (bytes[start + 3] & 0x3F);
					}
					// Code points beyond 16 bits become a surrogate pair and both chars must fit,
					// otherwise the sequence waits for the next read; 0x1F600 minus 0x10000 is
					// 0xF600, giving 0xD800 + 0x3D = 0xD83D and 0xDC00 + 0x200 = 0xDE00.
					if (c >= 0x10000) {
						if (count + 2 > length) {
							break;
						}
						c -= 0x10000;
						buffer[offset + count++] = (char) (0xD800 + (c >> 10));
						buffer[offset + count++] = (char) (0xDC00 + (c & 0x3FF));
					} else {
						buffer[offset + count++] = (char) c;
					}
					// Bytes are consumed only after their character was written.
					start += size;
				}
				// Returning what was decoded before calling fill() keeps the reader from blocking
				// while characters are available.
				if (count > 0) {
					return count;
				}
				if (!fill()) {
					return -1;
				}
			}
		}

		/**
		 * Waits for more bytes (only called when the buffered ones give no character). Returns
		 * false at the end of the input.
		 */
		private boolean fill() throws IOException {
			// Leftover bytes of a split sequence move to index 0, leaving room for the rest of it.
			if (start > 0) {
				System.arraycopy(bytes, start, bytes, 0, end - start);
				end -= start;
				start = 0;
			}
			// Fetched on every call, so a replaced input stream is picked up at the next fill.
			InputStream in = stream.getInputStream();
			// No input stream counts as end of input.
			if (in == null) {
				return false;
			}
			int n = in.read(bytes, end, bytes.length - end);
			if (n == -1) {
				return false;
			}
			end += n;
			return true;
		}

		public void close() {
		}
	}

	// ---- (4) a resource of a contact

	public String resourceName;
	public int priority;
	public int networkType = 3;
	public int presenceShow;
	public String statusMessage = "";
	public String capabilities = "";

	public AppContext(RosterItem contact, String resource) {
		this.resourceName = resource;
	}

	/**
	 * Exact, case-sensitive match; a resource without a name matches nothing.
	 */
	public boolean matchesResource(String resource) {
		return resourceName != null && resourceName.equals(resource);
	}

	public boolean hasCapability(String capability) {
		// A substring test on the capability text, so a name contained in a longer capability also
		// matches.
		return capabilities != null && capabilities.indexOf(capability) != -1;
	}

	// ---- (5) avatar manager

	private static final Hashtable avatars = new Hashtable();
	/**
	 * Request id to jid, so an answer's id leads back to the jid it was asked for.
	 */
	private static final Hashtable avatarRequests = new Hashtable();

	/** The avatar of jid kept in the cache store, or null. */
	public Image loadAvatar(String jid) {
		try {
			RecordStore rs = getCache();
			if (rs == null) {
				return null;
			}
			// Linear scan over records laid out as jid UTF, length int, image bytes, as
			// onAvatarResult writes them; the first matching record is returned.
			RecordEnumeration e = rs.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				byte[] record = e.nextRecord();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
				// Records for other jids are skipped after reading only their jid.
				if (in.readUTF().equals(jid)) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					return Image.createImage(data, 0, data.length);
				}
			}
		} catch (Exception e) {
			JabberStream.reportError(e, "AvatarManager.loadAvatar()");
		}
		return null;
	}

	public static boolean isCached(String jid) {
		return avatars.containsKey(jid);
	}

	/** Keeps the avatar of jid in memory; a null image is not kept. */
	public static void storeAvatar(String jid, Image image) {
		if (image != null) {
			// Null is dropped because Hashtable does not accept null values; a later miss for the
			// same jid is looked up again.
			avatars.put(jid, image);
		}
	}

	public static Image getAvatar(String jid) {
		return (Image) avatars.get(jid);
	}

	/** Asks the server for the vCard of jid; its photo arrives in onAvatarResult. */
	public static void requestAvatar(String jid) {
		ServerConnection connection = getMainService();
		// Nothing is sent and nothing recorded while not signed in.
		if (connection == null || !connection.isSignedIn()) {
			return;
		}
		// The id maps the answer back to this jid in onAvatarResult.
		String id = connection.nextId("avatar_");
		avatarRequests.put(id, jid);
		XmlElement iq = new XmlElement("iq");
		iq.setAttribute("type", "get");
		iq.setAttribute("id", id);
		iq.setAttribute("to", jid);
		XmlElement vcard = new XmlElement("vCard");
		vcard.setAttribute("xmlns", "vcard-temp");
		iq.addChild(vcard);
		connection.send(iq);
	}

	/** A vCard answer: the photo is decoded, kept in memory and written to the cache store. */
	static void onAvatarResult(XmlElement iq) {
		// The request entry is removed first, so an answer without a photo also ends the request.
		String jid = (String) avatarRequests.remove(iq.getAttribute("id"));
		XmlElement vcard = iq.getChild("vCard");
		XmlElement photo = vcard == null ? null : vcard.getChild("PHOTO");
		XmlElement binval = photo == null ? null : photo.getChild("BINVAL");
		if (jid == null || binval == null || binval.getText() == null) {
			return;
		}
		try {
			StringBuffer clean = new StringBuffer();
			String text = binval.getText();
			for (int i = 0; i < text.length(); i++) {
				// Characters at or below the space, such as line breaks inside the encoded photo,
				// are dropped before decoding.
				if (text.charAt(i) > ' ') {
					clean.append(text.charAt(i));
				}
			}
			byte[] data = Base64.decode(clean.toString());
			// Image.createImage throws for data that is not a supported image, and that exception
			// also skips the cache write below.
			storeAvatar(jid, Image.createImage(data, 0, data.length));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(jid);
			out.writeInt(data.length);
			out.write(data);
			byte[] record = bytes.toByteArray();
			RecordStore rs = getCache();
			if (rs != null) {
				// A new record is added for each answer; loadAvatar returns the first matching one
				// it enumerates.
				rs.addRecord(record, 0, record.length);
			}
		} catch (Exception e) {
			JabberStream.reportError(e, "AvatarManager.onAvatarResult()");
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so a checked exception passes
		// without a throws clause, and writing throw rethrow(e) tells the compiler that path ends.
		throw (T) thrown;
	}
}
