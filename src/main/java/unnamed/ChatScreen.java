/*
 * Manages one screen of chat tabs and an input line, plus the XMPP traffic behind them. show opens
 * the target chat through open, which resolves a JID to a contact, records it in the controller's
 * open chats and selects its tab. send builds message stanzas per chat kind, while onMessage and
 * onRoomPresence take incoming stanzas and update tabs, room state and unread marks. The static
 * joinRoom sets joining, and onRoomPresence clears it when the own presence or an error for that
 * room comes back. Every change ends in chatsChanged, which rebuilds the contact list if it is
 * showing.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * The chat screen: ChatView with its ChatTabs strip and, below it, the input (TextInputItem; fire
 * or a digit key opens its editor). The menu sends the input, picks a quick text into it or closes
 * the chat; Back returns to the screen the chat was opened from. A chat is a contact
 * (RosterItem), a room (ServerEntry) or a roster group (RosterGroup: the text goes to each of
 * its contacts).
 * Incoming message stanzas (ServerConnection message listener) and room presences come here too.
 */
public class ChatScreen extends Screen implements ItemPickListener {
	/**
	 * Used as the x namespace in the join presence and, with "#owner" appended, as the query
	 * namespace of the room-configuration iq.
	 */
	public static final String NS_MUC = "http://jabber.org/protocol/muc";

	/**
	 * Menu entry ids; onCommand switches on BasePanel.id.
	 */
	private static final int SEND = 1;
	private static final int QUICK_TEXT = 2;
	private static final int CLOSE = 3;

	private ChatView view;
	private TextInputItem input;
	private Object target;
	/**
	 * The screen Back returns to; show sets it and onBack clears it.
	 */
	private Screen previous;
	/** The room whose join the progress shows. */
	private static String joining;

	public ChatScreen() {
		// The input must exist before the view, because getViewHeight reads input.getHeight().
		input = new TextInputItem(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, null, TextField.ANY, 1000, null, null);
		input.setFocused(true);
		view = new ChatView(getWidth(), getViewHeight(), this);
		view.height = getViewHeight();
		// The view is added first; paintScreen relies on this when it puts the view back at index
		// 0.
		addWidget(view);
		addWidget(input);
		setMenuItems(new BasePanel[] { new BasePanel(SEND, "Send"), new BasePanel(QUICK_TEXT, "Quick text"),
				new BasePanel(CLOSE, "Close chat") });
		setLeftCommand("Menu");
		setRightCommand("Back");
	}

	public ChatView getView() {
		return view;
	}

	public TextInputItem getInput() {
		return input;
	}

	/** Height of the lines area: between the title and the input. */
	public int getViewHeight() {
		// For example, height 320, top 20, footer 30 and input 40 leave 230 pixels for the lines.
		return getHeight() - getTop() - getFooterHeight() - input.getHeight();
	}

	/** ChatView keeps its lines above this: the soft-key bar and the input. */
	public int getBottomBarHeight() {
		return getFooterHeight() + (input == null ? 0 : input.getHeight());
	}

	public void onResize(int width, int height) {
		// Metrics are refreshed first so that getViewHeight uses the new sizes.
		updateMetrics();
		view.setViewHeight(getViewHeight());
		view.height = getViewHeight();
		super.onResize(width, height);
	}

	// ---- opening and closing chats

	/** The chat the next show() opens. */
	public void setTarget(Object chat) {
		target = chat;
	}

	/**
	 * Opens the target's tab and shows the screen. Without a target, a contact list tap opens
	 * the contact selected there.
	 */
	public void show() {
		Screen from = AppController.getCurrentScreen();
		// Only the main screen can supply a selected contact.
		if (target == null && from instanceof MainScreen)
			target = ((MainScreen) from).getSelectedContact();
		if (target != null) {
			open(target);
			// Clearing the target stops a later show from reopening the same chat.
			target = null;
		}
		Screen current = AppController.getCurrentScreen();
		// previous is not overwritten when the chat screen is already current, so Back still leads
		// to the screen it was first opened from.
		if (current != this && current != null)
			previous = current;
		controller.setCurrent(this);
	}

	/** The open chat with the JID, else (when inRoster) the roster contact, else a new item. */
	private RosterItem contactFor(String jid, boolean inRoster) {
		// An open chat's object is reused first, so an incoming message lands in the existing tab
		// rather than in a duplicate.
		RosterItem contact = findOpenChat(jid);
		if (contact == null && inRoster)
			contact = AppContext.getMainService().findContact(jid);
		// An unknown JID becomes a fresh RosterItem with no other details.
		if (contact == null)
			contact = new RosterItem(jid, null, null, null, 0, null, false);
		return contact;
	}

	/** Adds the chat to the open chats (contacts and groups; rooms have their own rows) and selects its tab. */
	private void open(Object chat) {
		if (chat instanceof String)
			chat = contactFor((String) chat, true);
		Vector chats = controller.getOpenChats();
		// Rooms are never added to the open chats, and contains keeps a chat from being added
		// twice.
		if (!(chat instanceof ServerEntry) && !chats.contains(chat))
			chats.addElement(chat);
		view.addAndSelect(chat);
		chatsChanged();
	}

	/**
	 * Closes a chat: its tab goes; a room is left (unavailable presence). A room name (String)
	 * only leaves the room, as ChatView.removeTemporaryItems removes the tabs itself.
	 */
	public void close(Object chat) {
		if (chat instanceof String) {
			leaveRoom((String) chat);
			return;
		}
		// A room is left first, then the chat is dropped from both controller lists.
		if (chat instanceof ServerEntry)
			leaveRoom(((ServerEntry) chat).name);
		controller.getOpenChats().removeElement(chat);
		controller.getOtherChats().removeElement(chat);
		Object selected = view.getSelectedItem();
		// The selected tab goes through removeSelected; any other tab is removed only if the view
		// holds it.
		if (chat == selected) {
			view.removeSelected();
		} else if (view.getItems().contains(chat)) {
			view.removeItem(chat);
		}
		chatsChanged();
		// Closing the last tab while this screen is showing goes back.
		if (view.getItems().size() == 0 && AppController.getCurrentScreen() == this)
			onBack();
	}

	public void onBack() {
		Screen back = previous;
		// previous is cleared first, so a second Back finds nothing and only rebuilds the list.
		previous = null;
		if (back != null)
			controller.setCurrent(back);
		chatsChanged();
	}

	public void onFocus() {
		updateTitle();
	}

	private void updateTitle() {
		Object chat = view.getSelectedItem();
		title = chat == null ? null : ChatTabs.getName(chat);
	}

	public void updateHeader() {
		updateTitle();
		repaint();
	}

	// ---- commands

	public void onCommand(BasePanel item) {
		if (item == null)
			return;
		switch (item.id) {
			case SEND:
			send();
			break;

			case QUICK_TEXT:
			ItemListScreen quickTexts = new ItemListScreen(2, this);
			quickTexts.init();
			controller.setCurrent(quickTexts);
			break;

			case CLOSE:
			// Closing goes through AppController.closeChat instead of calling close here directly.
			if (view.getSelectedItem() != null)
				AppController.closeChat(view.getSelectedItem());
			break;
		}
	}

	/** A quick text picked (null: none) goes into the input; the chat screen comes back. */
	public void onItemPicked(QuickText item) {
		if (item != null)
			input.setText(item.label);
		controller.setCurrent(this);
	}

	/** A tap on the lines opens the input's editor. */
	public void onBottomAreaPressed() {
		// The tap is turned into a FIRE key press on the input.
		input.handleKeyPressed(0, javax.microedition.lcdui.Canvas.FIRE);
	}

	public boolean onPointerPressed(int x, int y) {
		// Only taps on the input are handled, and only while no menu is open; everything else
		// returns false.
		if (getMenu() == null && input.containsPoint(x, y)) {
			onBottomAreaPressed();
			return true;
		}
		return false;
	}

	/** Sends the input's text to the selected chat and appends it as an own line. */
	public void send() {
		Object chat = view.getSelectedItem();
		String text = input.getText();
		// An empty input or no selected tab sends nothing.
		if (chat == null || text.length() == 0)
			return;
		// The line is shown locally before sending, which is why onMessage skips the room's echo
		// of the own nick.
		view.sendText(text);
		if (chat instanceof ServerEntry) {
			sendMessage(getRoomJid(((ServerEntry) chat).name), "groupchat", text);
		} else if (chat instanceof RosterItem) {
			sendMessage(((RosterItem) chat).getJid(), "chat", text);
		} else if (chat instanceof RosterGroup) {
			// A group sends one separate chat message to each RosterItem member; other elements
			// are skipped.
			Vector items = ((RosterGroup) chat).getItems();
			for (int i = 0; i < items.size(); i++)
				if (items.elementAt(i) instanceof RosterItem)
					sendMessage(((RosterItem) items.elementAt(i)).getJid(), "chat", text);
		}
		// The input is cleared only after a send.
		input.setText("");
		chatsChanged();
	}

	private static void sendMessage(String to, String type, String text) {
		AppContext.getMainService().send(message(to, type, text));
	}

	/** A message stanza of the type, with the text as its body. */
	static XmlElement message(String to, String type, String text) {
		// For example, to "a@b", type "chat" and text "hi" produce a message element with those
		// attributes and a single body child holding "hi".
		XmlElement message = new XmlElement("message");
		message.setAttribute("to", to);
		message.setAttribute("type", type);
		XmlElement body = new XmlElement("body");
		body.appendText(text);
		message.addChild(body);
		return message;
	}

	// ---- painting

	/**
	 * ChatView draws its lines by the markers of its hidden "" literals; on such lines its
	 * substring calls fail, so the failure is caught here and the rest of the screen still draws.
	 */
	public void paintScreen(PaintContext g) {
		// The title is taken from the selected tab before every paint.
		updateTitle();
		try {
			super.paintScreen(g);
		} catch (StringIndexOutOfBoundsException e) {
			// The view is put back at index 0 in finally, so the widget order survives even if the
			// second paint throws.
			widgets.removeElement(view);
			try {
				super.paintScreen(g);
			} finally {
				widgets.insertElementAt(view, 0);
			}
			// The clip is reset to the whole screen before the tab strip is drawn.
			g.setClip(0, 0, getWidth(), getHeight());
			ChatView.getTabs().paint(g, view.getItems(), view.getItems().indexOf(view.getSelectedItem()),
					view.originX, view.originY, 0);
		}
	}

	// ---- rooms

	public static String getConferenceDomain() {
		return "conference." + AppContext.getDomain();
	}

	public static String getRoomJid(String room) {
		return room + "@" + getConferenceDomain();
	}

	/** The nick in rooms: the local part of the signed-in JID. */
	public static String getNick() {
		// The settings account is used before sign-in; "bob@d" gives "bob", and a value without
		// '@' is used whole.
		String jid = AppContext.getMainService().getJid();
		if (jid == null)
			jid = AppContext.getSettings().account;
		int at = jid.indexOf('@');
		return at == -1 ? jid : jid.substring(0, at);
	}

	/** Sends the join presence to room@conference.domain/nick. */
	public static void joinRoom(String room) {
		// joining is set before the presence is sent, so the reply can be matched to this room.
		joining = room;
		XmlElement presence = new XmlElement("presence");
		presence.setAttribute("to", getRoomJid(room) + "/" + getNick());
		XmlElement x = new XmlElement("x");
		x.setAttribute("xmlns", NS_MUC);
		presence.addChild(x);
		AppContext.getMainService().send(presence);
	}

	/** Leaves the room (unavailable presence) and marks it not joined. */
	public static void leaveRoom(String room) {
		ServerEntry entry = Strings.getRooms().findByName(room);
		// The room is marked not joined at once, without waiting for the server.
		if (entry != null)
			entry.active = false;
		XmlElement presence = new XmlElement("presence");
		presence.setAttribute("to", getRoomJid(room) + "/" + getNick());
		presence.setAttribute("type", "unavailable");
		AppContext.getMainService().send(presence);
	}

	/**
	 * A presence from the conference service; false for any other presence. The own presence in
	 * a listed room marks it joined (a new room is accepted as an instant room), closes the join
	 * progress and opens the room; an own unavailable or error presence marks it not joined.
	 */
	public static boolean onRoomPresence(XmlElement presence) {
		String from = presence.getAttribute("from");
		if (from == null)
			return false;
		String bare = RosterItem.stripResource(from);
		int at = bare.indexOf('@');
		if (at == -1 || !bare.substring(at + 1).equalsIgnoreCase(getConferenceDomain()))
			return false;
		ServerEntry room = Strings.getRooms().findByName(bare.substring(0, at));
		String nick = RosterItem.getResourcePart(from);
		String type = presence.getAttribute("type");
		if (room == null)
			return true;
		if ("error".equals(type)) {
			room.active = false;
			// An error ends the progress only when it is for the room currently being joined.
			if (room.name.equalsIgnoreCase(joining)) {
				joining = null;
				AppController.getController().closeProgress();
			}
		} else if (nick != null && nick.equals(getNick())) {
			if (type == null) {
				room.active = true;
				// hasStatus looks through every x child and every status child for the code.
				if (hasStatus(presence, "201"))
					acceptInstantRoom(room.name);
				if (room.name.equalsIgnoreCase(joining)) {
					joining = null;
					AppController.getController().closeProgress();
					// Only the room being joined is opened automatically.
					AppController.getController().openChat(room);
				}
			} else if ("unavailable".equals(type)) {
				room.active = false;
			}
		}
		chatsChanged();
		return true;
	}

	private static boolean hasStatus(XmlElement presence, String code) {
		Vector xs = presence.getChildrenByName("x");
		for (int i = 0; xs != null && i < xs.size(); i++) {
			Vector statuses = ((XmlElement) xs.elementAt(i)).getChildrenByName("status");
			for (int j = 0; statuses != null && j < statuses.size(); j++)
				if (code.equals(((XmlElement) statuses.elementAt(j)).getAttribute("code")))
					return true;
		}
		return false;
	}

	/** A room we created is locked until configured: accept the default configuration. */
	private static void acceptInstantRoom(String room) {
		// The iq submits a data form with no fields, and its id comes from nextId with the "room_"
		// prefix.
		XmlElement iq = new XmlElement("iq");
		iq.setAttribute("type", "set");
		iq.setAttribute("to", getRoomJid(room));
		iq.setAttribute("id", AppContext.getMainService().nextId("room_"));
		XmlElement query = new XmlElement("query");
		query.setAttribute("xmlns", NS_MUC + "#owner");
		XmlElement x = new XmlElement("x");
		x.setAttribute("xmlns", "jabber:x:data");
		x.setAttribute("type", "submit");
		query.addChild(x);
		iq.addChild(query);
		AppContext.getMainService().send(iq);
	}

	// ---- incoming messages

	/**
	 * An incoming message: a room message (groupchat) goes to its room, with the sender's nick
	 * (the room's echo of an own line is left out, sendText showed it); any other message with a
	 * body goes to the sender's open chat, else the roster contact's or a new one's, which is opened
	 * (selected when no chat is open). A chat not
	 * on screen gets the unread mark.
	 */
	public void onMessage(Hashtable values) {
		String from = (String) values.get("from");
		String body = (String) values.get("body");
		String type = (String) values.get("type");
		// Error messages and messages without a body are dropped.
		if (from == null || body == null || "error".equals(type))
			return;
		String bare = RosterItem.stripResource(from);
		String nick = RosterItem.getResourcePart(from);
		Object chat;
		String sender;
		if ("groupchat".equals(type)) {
			int at = bare.indexOf('@');
			ServerEntry room = at == -1 ? null : Strings.getRooms().findByName(bare.substring(0, at));
			if (room == null || getNick().equals(nick))
				return;
			chat = room;
			// Without a resource, the room name is shown as the sender.
			sender = nick == null ? room.name : nick;
		} else {
			boolean fromRoom = bare.toLowerCase().endsWith("@" + getConferenceDomain());
			RosterItem contact = contactFor(fromRoom ? from : bare, !fromRoom);
			chat = contact;
			sender = contact.getDisplayName();
			Vector chats = controller.getOpenChats();
			if (!chats.contains(contact))
				chats.addElement(contact);
		}
		// A tab is added and selected only when no tabs exist; otherwise the line is only appended
		// and the selected tab stays.
		if (view.getItems().size() == 0)
			view.addAndSelect(chat);
		view.appendMessage(chat, sender, body, null);
		// The mark is set when the chat screen is not current, or when a different tab is
		// selected.
		if (AppController.getCurrentScreen() != this || view.getSelectedItem() != chat) {
			if (chat instanceof RosterItem)
				((RosterItem) chat).setOnline(true);
			else
				((ServerEntry) chat).setEnabled(true);
		}
		chatsChanged();
	}

	private RosterItem findOpenChat(String jid) {
		Vector chats = controller.getOpenChats();
		for (int i = 0; i < chats.size(); i++) {
			Object o = chats.elementAt(i);
			// JIDs are compared ignoring case.
			if (o instanceof RosterItem && ((RosterItem) o).getJid().equalsIgnoreCase(jid))
				return (RosterItem) o;
		}
		return null;
	}

	/** Open chats, unread marks or rooms changed: the contact list is rebuilt. */
	private static void chatsChanged() {
		Screen current = AppController.getCurrentScreen();
		// The list is rebuilt only while the main screen is current; any current screen is
		// repainted.
		if (current instanceof MainScreen)
			((MainScreen) current).getView().rebuildItems(true);
		if (current != null)
			current.repaint();
	}

	/** The message listener of the server connection: message stanzas go to the chat screen. */
	public static class Incoming implements ServiceListener {
		public void onEvent(String eventName, Hashtable values) {
			// Every event is passed on as a message, whatever eventName is.
			AppController.getController().getChatScreen().onMessage(values);
		}

		public void onStatus(String status) {
		}

		public void onError(String error) {
		}

		public void onClose() {
		}
	}
}
