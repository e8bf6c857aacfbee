/*
 * Signs alice in through the app and bob through a second ServerConnection, and collects what bob
 * receives. joinByMenu walks the contact list menu to its join entry and confirms the text box
 * with AppController's private okCommand, fetched by reflection. awaitInRoom waits until the room
 * is active and its tab is the one shown in the chat screen. fromRoom scans bob's collected
 * stanzas. Room names carry a time-based suffix so that repeated runs against the same server do
 * not meet an earlier room.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.quabedor.Quabedor;

/**
 * alice joins a room by name from her contact list's menu; bob joins from his own client; room
 * messages go both ways; closing the room leaves it, the room stays saved in RMS and is joined
 * again when the session restarts.
 */
public class GroupChatTest {
	static boolean fromRoom(Vector received, String room, String body) {
		for (int i = 0; i < received.size(); i++) {
			Hashtable m = (Hashtable) received.elementAt(i);
			if ("groupchat".equals(m.get("type")) && String.valueOf(m.get("from")).startsWith(room + "@")
					&& (body == null || body.equals(m.get("body"))))
				return true;
		}
		return false;
	}

	/** The menu's Join room (its last entry), the name typed into the text box, then Ok. */
	private static void joinByMenu(MainScreen main, String name) throws Exception {
		main.updateMenu(); // the menu opens on its first entry
		// The join entry lies one step further down when a contact is selected: 4 downs without
		// one, 5 with one.
		PickContactsTest.choose(main, main.getSelectedContact() == null ? 4 : 5);
		final TextBox box = Emulator.awaitTextBox();
		box.setString(name);
		// The field is private, so reflection hands over the same Command that the text box's Ok
		// would send.
		Field ok = AppController.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		AppController.getController().commandAction((Command) ok.get(AppController.getController()), box);
		// Waiting for the box to go away keeps a following join from finding this box still
		// current.
		Emulator.await("the text box closed", new Emulator.Condition() {
			public boolean holds() {
				return Display.getDisplay(Quabedor.getInstance()).getCurrent() != box;
			}
		});
	}

	private static void awaitInRoom(final String name) throws Exception {
		final ChatScreen chat = AppController.getController().getChatScreen();
		Emulator.await("alice in the room", new Emulator.Condition() {
			public boolean holds() {
				// All of these must hold: the room is saved, it is active, the chat screen is
				// current, and the room's tab is the selected one.
				ServerEntry room = Strings.getRooms().findByName(name);
				return room != null && room.active && AppController.getCurrentScreen() == chat
						&& chat.getView().getSelectedItem() == room;
			}
		});
	}

	@Test
	public void aliceAndBobTalkInARoom() throws Exception {
		ConnectionTest.signIn();
		ServerConnection bob = ContactListTest.signIn(new ServerConnection(), "bob");
		final Vector toBob = ChatTest.collect(bob);
		final AppController core = AppController.getController();
		MainScreen main = core.getMainScreen();

		joinByMenu(main, ""); // an empty name joins nothing
		assertEquals(0, Strings.getRooms().size());
		// The modulo keeps the suffix to at most five digits, e.g. 123456789 % 100000 = 56789,
		// giving "lounge56789".
		final String name = "lounge" + System.currentTimeMillis() % 100000;
		joinByMenu(main, name);
		awaitInRoom(name);
		final ServerEntry room = Strings.getRooms().findByName(name);
		final ChatScreen chat = core.getChatScreen();

		XmlElement join = new XmlElement("presence");
		join.setAttribute("to", name + "@conference.localhost/bob");
		XmlElement x = new XmlElement("x");
		x.setAttribute("xmlns", "http://jabber.org/protocol/muc");
		join.addChild(x);
		bob.send(join);
		Emulator.await("bob in the room (its subject)", new Emulator.Condition() {
			public boolean holds() {
				return fromRoom(toBob, name, null);
			}
		});

		chat.getInput().resetText("hi room");
		ChatTest.menuSend();
		Emulator.await("bob reads alice's line", new Emulator.Condition() {
			public boolean holds() {
				return fromRoom(toBob, name, "hi room");
			}
		});
		bob.send(ChatScreen.message(name + "@conference.localhost", "groupchat", "hello alice"));
		Emulator.await("alice reads bob's line", new Emulator.Condition() {
			public boolean holds() throws Exception {
				return ChatTest.linesOf(chat.getView(), room).indexOf("hello alice") != -1;
			}
		});
		// alice's view of the room also names the sender, bob.
		assertTrue(ChatTest.linesOf(chat.getView(), room).indexOf("bob") != -1);

		// Closing makes the room inactive and returns to the main screen, but the room is still
		// written in record 1 of the "rooms" store.
		AppController.closeChat(room);
		assertFalse(room.active);
		assertSame(main, AppController.getCurrentScreen());
		RecordStore store = RecordStore.openRecordStore("rooms", false);
		assertTrue(new String(store.getRecord(1), "UTF-8").indexOf(name) != -1);
		store.closeRecordStore();

		// a restart of the session: the link drops, the reconnection signs in and joins the room
		AppContext.getMainService().setAvailable(false);
		// Passes only if the reconnection makes the room active again and shows its chat.
		awaitInRoom(name);
		bob.shutdown();
	}
}
