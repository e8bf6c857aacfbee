/*
 * Tests the contact list against a live server. Helpers sign in connections, send roster sets,
 * exchange subscribe and subscribed presences, and look bob up among a group's sorted items. The
 * tests act through emulated keys and the list view, and wait with Emulator.await for each change
 * the server sends back. Groups and pending requests come from Strings' shared lists, which
 * persist across the tests of one JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

/**
 * alice signs in through the app's connection with bob in her roster (group Friends); the contact
 * list shows bob, and bob's presence changes reach alice's list.
 */
public class ContactListTest {
	/**
	 * Attributes come as flat name and value pairs; for example {"type", "set", "id", "r1"} sets
	 * type and id. An odd length throws ArrayIndexOutOfBoundsException on the last name.
	 */
	static XmlElement element(String name, String[] attributes) {
		XmlElement e = new XmlElement(name);
		for (int i = 0; i < attributes.length; i += 2) {
			e.setAttribute(attributes[i], attributes[i + 1]);
		}
		return e;
	}

	static ServerConnection signIn(ServerConnection c, String user) throws Exception {
		if (c.isSignedIn()) {
			return c; // the app's own connection, signed in by an earlier test of this JVM
		}
		// Every account signs in with the same password; the wait ends only when the connection
		// reports signed in.
		c.setAccount(user, "secret");
		c.open();
		final ServerConnection connection = c;
		Emulator.await(user + " signed in", new Emulator.Condition() {
			public boolean holds() {
				return connection.isSignedIn();
			}
		});
		return c;
	}

	/** A roster set: bob in alice's roster under name, in group. */
	static void setBob(ServerConnection alice, String name, String groupName, String id) {
		// A roster set with one item carrying a name and a single group. Sending it again with a
		// new id, name and group is what the test uses as a roster push.
		XmlElement query = element("query", new String[] { "xmlns", "jabber:iq:roster" });
		XmlElement item = element("item", new String[] { "jid", "bob@localhost", "name", name });
		XmlElement group = new XmlElement("group");
		group.appendText(groupName);
		item.addChild(group);
		query.addChild(item);
		XmlElement iq = element("iq", new String[] { "type", "set", "id", id });
		iq.addChild(query);
		alice.send(iq);
	}

	/** alice and bob see each other's presence; bob is in alice's group Friends. */
	static ServerConnection befriend(ServerConnection alice) throws Exception {
		// Each side subscribes and the other approves, so each receives the other's presence.
		ServerConnection bob = signIn(new ServerConnection(), "bob");
		setBob(alice, "Bob", "Friends", "r1");
		alice.send(element("presence", new String[] { "to", "bob@localhost", "type", "subscribe" }));
		bob.send(element("presence", new String[] { "to", "alice@localhost", "type", "subscribed" }));
		bob.send(element("presence", new String[] { "to", "alice@localhost", "type", "subscribe" }));
		alice.send(element("presence", new String[] { "to", "bob@localhost", "type", "subscribed" }));
		return bob;
	}

	static RosterItem bobIn(RosterGroup group) {
		// Returns null while bob is absent, and the await conditions treat that as not yet.
		for (int i = 0; i < group.getSortedItems().size(); i++) {
			RosterItem item = (RosterItem) group.getSortedItems().elementAt(i);
			if (item.hasBareJid("bob@localhost")) {
				return item;
			}
		}
		return null;
	}

	static boolean inGroup(String title, RosterItem contact) {
		// Only the first group with that title is checked. Entries that are not RosterGroups are
		// skipped, and a missing group gives false.
		for (int i = 0; i < Strings.getGroups().size(); i++) {
			Object g = Strings.getGroups().elementAt(i);
			if (g instanceof RosterGroup && title.equals(((RosterGroup) g).title)) {
				return ((RosterGroup) g).getItems().contains(contact);
			}
		}
		return false;
	}

	@Test
	public void presenceOfBobReachesAlicesList() throws Exception {
		Emulator.boot();
		final ServerConnection alice = signIn(AppContext.getMainService(), "alice");
		final AppController core = AppController.getController();
		core.showMainScreen();
		final MainScreen main = core.getMainScreen();
		assertSame(main, AppController.getCurrentScreen());
		ServerConnection bob = befriend(alice);

		final RosterGroup contacts = Strings.getChatsGroup();
		Emulator.await("bob online in alice's list", new Emulator.Condition() {
			public boolean holds() {
				// Needs both a presence state of 1 and the roster name, since the presence and the
				// roster set may arrive in either order.
				RosterItem b = bobIn(contacts);
				return b != null && b.getPresenceState() == 1 && b.getPresenceHandler() != null
						&& "Bob".equals(b.getPresenceHandler().shortName);
			}
		});
		RosterItem b = bobIn(contacts);
		assertEquals("Bob", b.getPresenceHandler().shortName);
		assertTrue(contacts.countOnline() >= 1);

		assertTrue("bob is in group Friends", inGroup("Friends", b));

		XmlElement away = new XmlElement("presence");
		XmlElement show = new XmlElement("show");
		show.appendText("away");
		XmlElement status = new XmlElement("status");
		status.appendText("out for lunch");
		XmlElement priority = new XmlElement("priority"); // bob's only resource, below zero
		priority.appendText("-1");
		away.addChild(show);
		away.addChild(status);
		away.addChild(priority);
		bob.send(away);
		Emulator.await("bob away with his status in alice's list", new Emulator.Condition() {
			public boolean holds() {
				// Waits for state 2 together with bob's status text.
				RosterItem b = bobIn(contacts);
				return b != null && b.getPresenceState() == 2
						&& "out for lunch".equals(b.getPresenceHandler().statusMessage);
			}
		});

		// a roster push (bob renamed and moved to Work) updates his item; his presence stays
		setBob(alice, "Robert", "Work", "r2");
		Emulator.await("bob renamed in alice's list", new Emulator.Condition() {
			public boolean holds() {
				return "Robert".equals(bobIn(contacts).getPresenceHandler().shortName);
			}
		});
		// The push updates the same RosterItem object in place, so its presence state survives.
		assertSame(b, bobIn(contacts));
		assertEquals(2, b.getPresenceState());
		assertTrue(inGroup("Work", b) && !inGroup("Friends", b));

		// fire on bob's row: his options (the menu) open with him selected
		main.getView().selectItem(b);
		// selectItem must place bob as the view's selection before FIRE acts on him.
		assertSame("bob is a row of the list", b, main.getView().selectedItem);
		AppController.getCanvas().sendKey(0, javax.microedition.lcdui.Canvas.FIRE);
		assertSame(b, main.getSelectedContact());
		assertTrue(main.getMenu() != null);
		// The right soft key closes the menu again.
		AppController.getCanvas().sendKey(Quabedor.getRightSoftKeyCode(), 0);
		assertTrue(main.getMenu() == null);
		// Only bob is closed; alice stays signed in as the shared main service.
		bob.closeConnection();
	}

	@Test
	public void aSubscriptionRequestIsARowThatOpensTheRequests() throws Exception {
		Emulator.boot();
		signIn(AppContext.getMainService(), "alice");
		final AppController core = AppController.getController();
		core.showMainScreen();
		final MainScreen main = core.getMainScreen();
		// bob's, when his subscribe came first, or one an earlier run left
		while (!Strings.getPendingRequests().isEmpty()) {
			MessageStore.remove((AppController) Strings.getPendingRequests().elementAt(0));
		}
		// Focus goes to the last contact and its index is recorded, so the loop in runSerially
		// sees the index move when a row is inserted above it.
		main.getView().selectItem(Strings.getChatsGroup().getSortedItems().lastElement());
		final int focus = main.getView().focusIndex;
		final ServerConnection carol = signIn(new ServerConnection(), "carol");
		// a request an earlier run left unanswered is withdrawn; the server would not send it again
		carol.send(element("presence", new String[] { "to", "alice@localhost", "type", "unsubscribe" }));
		Emulator.runSerially(new Runnable() {
			public void run() { // no paint until the requests row has come in above the focused contact
				carol.send(element("presence", new String[] { "to", "alice@localhost", "type", "subscribe" }));
				// Gives up after 10 s, so a request that never arrives cannot hold the serial
				// runner forever.
				long end = System.currentTimeMillis() + 10000;
				while (main.getView().focusIndex == focus && System.currentTimeMillis() < end) {
					Thread.yield();
				}
			}
		});
		Emulator.await("carol's request", new Emulator.Condition() {
			public boolean holds() {
				return Strings.getPendingRequests().contains(MessageStore.findRequest("carol@localhost"));
			}
		});
		// the requests row stands right below the contacts' group header, once the list is rebuilt
		Emulator.await("the requests row below the header", new Emulator.Condition() {
			public boolean holds() {
				// Each pass reselects the group header and steps down one row, so the check stays
				// valid while the list is rebuilt.
				main.getView().selectItem(Strings.getChatsGroup());
				main.keyPressed(0, Canvas.DOWN);
				return main.getView().selectedItem instanceof ShortValue;
			}
		});
		// FIRE on the requests row opens the messages screen.
		main.keyPressed(0, Canvas.FIRE);
		assertTrue(AppController.getCurrentScreen() instanceof MessagesScreen);
		assertTrue("the request kept the link", AppContext.getMainService().isSignedIn());

		// Refusing removes carol's request from the store.
		MessageStore.answer("carol@localhost", false);
		assertEquals(null, MessageStore.findRequest("carol@localhost"));
		main.getView().selectItem(Strings.getChatsGroup()); // refused: the requests row is gone
		main.keyPressed(0, Canvas.DOWN);
		assertFalse(main.getView().selectedItem instanceof ShortValue);
	}
}
