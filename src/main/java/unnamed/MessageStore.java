/*
 * Keeps an in-memory list of AppController records mirrored in the RMS store. getRecords() reads
 * the store once; add, setRead and remove then write the store first and the list after. Each
 * record is stored as an int type, a boolean read flag and five UTF strings, written by toBytes
 * and read by getRecords in the same order. Session handlers turn incoming stanzas into records,
 * and answer() sends the presence reply to a subscription and deletes its request. Pending
 * requests are also kept in Strings.getPendingRequests(), which remove() updates together with the
 * contact list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * The stored messages and notifications (AppController records), kept in the record store
 * "messages" under their record id, newest first.
 * The session adds them: a message that arrives while no chat with its sender is open (type 1),
 * a headline (type 2), a subscription request (type 5, also one of Strings.getPendingRequests())
 * and a file offer (type 6).
 */
public class MessageStore {
	/**
	 * Null until the first getRecords(); after that the same Vector is returned and changed in
	 * place.
	 */
	private static Vector records;

	/** The records, read from the store on first use. */
	public static synchronized Vector getRecords() {
		// Read only once: a failed read leaves an empty or partial list that is not loaded again.
		if (records != null)
			return records;
		records = new Vector();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("messages", true);
			// The enumeration order is not defined, so the records are sorted by id below.
			RecordEnumeration e = rs.enumerateRecords(null, null, false);
			Vector loaded = new Vector();
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
				AppController record = new AppController();
				record.id = id;
				record.type = in.readInt();
				record.read = in.readBoolean();
				record.sender = in.readUTF();
				record.time = in.readUTF();
				record.date = in.readUTF();
				record.title = in.readUTF();
				record.contactId = in.readUTF();
				// oldest first, so the newest ends up on top
				int at = 0;
				// Insertion by ascending id: ids read as 3, 1, 2 end up as 1, 2, 3.
				while (at < loaded.size() && ((AppController) loaded.elementAt(at)).id < id)
					at++;
				loaded.insertElementAt(record, at);
			}
			for (int i = 0; i < loaded.size(); i++) {
				// Inserting each record at index 0 reverses the order, so 1, 2, 3 become 3, 2, 1:
				// highest id first. The pending requests get the same order.
				records.insertElementAt(loaded.elementAt(i), 0);
				if (((AppController) loaded.elementAt(i)).type == 5)
					Strings.getPendingRequests().insertElementAt(loaded.elementAt(i), 0);
			}
		} catch (Exception e) {
			JabberStream.reportError(e, "MessageStore.getRecords()");
		} finally {
			// The store is closed on every path, whether an error occurred or not.
			close(rs);
		}
		return records;
	}

	/**
	 * The field order must match the reads in getRecords(), or stored records decode wrongly.
	 */
	private static byte[] toBytes(AppController record) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(record.type);
		out.writeBoolean(record.read);
		out.writeUTF(record.sender);
		out.writeUTF(record.time);
		out.writeUTF(record.date);
		out.writeUTF(record.title);
		out.writeUTF(record.contactId);
		return bytes.toByteArray();
	}

	/** Stores a new unread record on top of the list. */
	public static synchronized AppController add(int type, String sender, String title, long millis) {
		Vector list = getRecords();
		AppController record = new AppController();
		record.type = type;
		record.sender = sender;
		// The sender doubles as the contact id, which findRequest() matches on.
		record.contactId = sender;
		record.title = title;
		record.time = AppController.formatTime(millis);
		record.date = formatDate(millis);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("messages", true);
			byte[] data = toBytes(record);
			// The store assigns the id; find() and setRead() rely on it to reach this record
			// again.
			record.id = rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			JabberStream.reportError(e, "MessageStore.add()");
		} finally {
			close(rs);
		}
		// Index 0 keeps the newest-first order; the record enters the list even when writing to
		// the store failed.
		list.insertElementAt(record, 0);
		refresh();
		return record;
	}

	/** Rewrites the read state of the record with this type and id (Strings.setRead). */
	public static synchronized void setRead(int type, int id, boolean read) {
		AppController record = find(type, id);
		// If no record has that type and id, nothing changes.
		if (record == null)
			return;
		record.read = read;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("messages", true);
			byte[] data = toBytes(record);
			// Overwrites the whole record under its id, rewriting the other fields unchanged.
			rs.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			JabberStream.reportError(e, "MessageStore.setRead()");
		} finally {
			close(rs);
		}
	}

	public static synchronized void remove(AppController record) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("messages", true);
			rs.deleteRecord(record.id);
		} catch (Exception e) {
			JabberStream.reportError(e, "MessageStore.remove()");
		} finally {
			close(rs);
		}
		getRecords().removeElement(record);
		// a request's answer rebuilds the contact list as a roster push does: its row goes
		if (Strings.getPendingRequests().removeElement(record))
			AppContext.getMainService().rosterChanged();
		// Refreshes a shown messages screen after both lists have changed.
		refresh();
	}

	public static synchronized AppController find(int type, int id) {
		Vector list = getRecords();
		for (int i = 0; i < list.size(); i++) {
			AppController record = (AppController) list.elementAt(i);
			// Both type and id must match; the first match is returned.
			if (record.type == type && record.id == id)
				return record;
		}
		return null;
	}

	/** The subscription request (type 5) of this contact, or null. */
	public static synchronized AppController findRequest(String contactId) {
		Vector list = getRecords();
		for (int i = 0; i < list.size(); i++) {
			AppController record = (AppController) list.elementAt(i);
			// Only type 5 records are requests, and onSubscription() keeps at most one per
			// contact.
			if (record.type == 5 && record.contactId.equals(contactId))
				return record;
		}
		return null;
	}

	// ---- from the session

	/**
	 * A message stanza: a chat or normal message whose sender has no open chat is stored as type
	 * 1, a headline as type 2, a file offer (jabber:x:oob url) as type 6. Room messages, errors
	 * and messages without a body are not stored.
	 */
	public static void onMessage(XmlElement message, ServerConnection connection) {
		String from = message.getAttribute("from");
		String type = message.getAttribute("type");
		// Stanzas without a sender, room messages and errors stop here.
		if (from == null || "groupchat".equals(type) || "error".equals(type))
			return;
		// Records are keyed by the bare sender, so all resources of one contact share them.
		String sender = RosterItem.stripResource(from);
		long millis = getTime(message);
		Vector xs = message.getChildrenByName("x");
		for (int i = 0; xs != null && i < xs.size(); i++) {
			XmlElement x = (XmlElement) xs.elementAt(i);
			XmlElement url = x.getChild("url");
			// A file offer is checked before the body: a message carrying both is stored only as
			// type 6, with the url as its text.
			if ("jabber:x:oob".equals(x.getAttribute("xmlns")) && url != null && url.getText() != null) {
				add(6, sender, url.getText(), millis);
				return;
			}
		}
		XmlElement body = message.getChild("body");
		if (body == null || body.getText() == null)
			return;
		if ("headline".equals(type)) {
			XmlElement subject = message.getChild("subject");
			// A headline shows its subject when it has one, and its body otherwise.
			add(2, sender, subject != null && subject.getText() != null ? subject.getText() : body.getText(), millis);
		} else if (!isChatOpen(connection.findContact(sender))) {
			add(1, sender, body.getText(), millis);
		}
	}

	private static boolean isChatOpen(RosterItem contact) {
		AppController core = AppController.getController();
		// A sender not found among the contacts counts as having no open chat, so its message is
		// stored.
		return contact != null && core != null && core.getChatManager() != null
				&& core.getChatManager().getOpenChats().indexOf(contact) != -1;
	}

	/** A presence of type subscribe: one type 5 record per contact. */
	public static void onSubscription(String from, String type) {
		if (!"subscribe".equals(type))
			return;
		String sender = RosterItem.stripResource(from);
		// A repeated subscribe from the same contact adds no second request.
		if (findRequest(sender) == null)
			Strings.getPendingRequests().insertElementAt(add(5, sender, sender, System.currentTimeMillis()), 0);
	}

	/**
	 * The user's answer to a subscription request: accepting allows the contact and asks for its
	 * presence back, refusing denies it. The request is removed either way.
	 */
	public static void answer(String contactId, boolean accept) {
		ServerConnection connection = AppContext.getMainService();
		// On accept two presences go out, subscribed then subscribe; on refusal only unsubscribed
		// is sent.
		connection.send(presence(contactId, accept ? "subscribed" : "unsubscribed"));
		if (accept)
			connection.send(presence(contactId, "subscribe"));
		AppController record = findRequest(contactId);
		// Removing the request also rebuilds the contact list and refreshes a shown messages
		// screen.
		if (record != null)
			remove(record);
	}

	private static XmlElement presence(String to, String type) {
		XmlElement presence = new XmlElement("presence");
		presence.setAttribute("to", to);
		presence.setAttribute("type", type);
		return presence;
	}

	/** The delay stamp (XEP-0203) of a message kept offline, else now. */
	private static long getTime(XmlElement message) {
		XmlElement delay = message.getChild("delay");
		String stamp = delay == null ? null : delay.getAttribute("stamp");
		// A stamp shorter than 19 characters cannot hold both date and time, so the current time
		// is used.
		if (stamp == null || stamp.length() < 19)
			return System.currentTimeMillis();
		// Fields are read at fixed positions of the YYYY-MM-DDThh:mm:ss form, in GMT; fractions
		// and any zone suffix after position 19 are ignored.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.set(Calendar.YEAR, Integer.parseInt(stamp.substring(0, 4)));
		c.set(Calendar.MONTH, Integer.parseInt(stamp.substring(5, 7)) - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(stamp.substring(8, 10)));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stamp.substring(11, 13)));
		c.set(Calendar.MINUTE, Integer.parseInt(stamp.substring(14, 16)));
		c.set(Calendar.SECOND, Integer.parseInt(stamp.substring(17, 19)));
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().getTime();
	}

	/** dd.MM.yyyy of the time. */
	private static String formatDate(long millis) {
		// Unlike getTime(), this uses the phone's default time zone for display.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(millis));
		int d = c.get(Calendar.DAY_OF_MONTH);
		int m = c.get(Calendar.MONTH) + 1;
		// Day and month are zero-padded: day 5 of month 3 gives 05.03 followed by the year.
		return (d < 10 ? "0" : "") + d + "." + (m < 10 ? "0" : "") + m + "." + c.get(Calendar.YEAR);
	}

	/** The messages screen, when shown, takes the changed list. */
	private static void refresh() {
		Screen screen = AppController.getCurrentScreen();
		// Any other current screen is left as it is.
		if (screen instanceof MessagesScreen)
			((MessagesScreen) screen).reload();
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			// Errors on closing are ignored; nothing more is done with the store.
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
