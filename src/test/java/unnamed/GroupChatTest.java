package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * alice chooses a listed room in her contact list and joins it; bob joins from his own client;
 * room messages go both ways; closing the room leaves it, and the room stays saved in RMS.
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

	@Test
	public void aliceAndBobTalkInARoom() throws Exception {
		Emulator.boot();
		ServerConnection alice = ContactListTest.signIn(AppContext.getMainService(), "alice");
		ServerConnection bob = ContactListTest.befriend(alice);
		final Vector toBob = ChatTest.collect(bob);
		final AppController core = AppController.getController();
		core.showMainScreen();
		MainScreen main = core.getMainScreen();

		// the list has settled once bob's presence reached it
		Emulator.await("bob online in alice's list", new Emulator.Condition() {
			public boolean holds() {
				RosterItem b = ContactListTest.bobIn(Strings.getChatsGroup());
				return b != null && b.getPresenceState() == 1;
			}
		});
		// a room of the list (as loaded from the saved rooms), chosen with fire. An unjoined room
		// draws no row and a paint moves the focus off it, so both happen under the lock that
		// paintList takes.
		final String name = "lounge" + System.currentTimeMillis() % 100000;
		final ServerEntry room = new ServerEntry(name);
		Strings.getRooms().addItem(room);
		main.getView().rebuildItems(true);
		Field items = ContactListView.class.getDeclaredField("items");
		items.setAccessible(true);
		synchronized (items.get(main.getView())) {
			main.getView().selectItem(room);
			AppController.getCanvas().sendKey(0, Canvas.FIRE);
		}
		final ChatScreen chat = core.getChatScreen();
		Emulator.await("alice in the room", new Emulator.Condition() {
			public boolean holds() {
				return room.active && AppController.getCurrentScreen() == chat
						&& chat.getView().getSelectedItem() == room;
			}
		});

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
		assertTrue(ChatTest.linesOf(chat.getView(), room).indexOf("bob") != -1);

		AppController.closeChat(room);
		assertFalse(room.active);
		assertSame(main, AppController.getCurrentScreen());
		RecordStore store = RecordStore.openRecordStore("rooms", false);
		assertTrue(new String(store.getRecord(1), "UTF-8").indexOf(name) != -1);
		store.closeRecordStore();
		bob.shutdown();
	}
}
