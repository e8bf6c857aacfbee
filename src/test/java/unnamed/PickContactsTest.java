/*
 * Signs alice in, makes bob a contact through ContactListTest.befriend, and adds carol with a
 * roster set that alice sends herself. It then opens the contact picker from the main menu. choose
 * drives any Screen's menu by calling keyPressed directly, and GroupChatTest uses it too, while
 * Emulator.press queues keys on the display thread between paints. The ticker, the check marks and
 * the open command are checked against RosterScreen's items and getSelectedItems.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

/**
 * From the contact list's menu, the contact picker (RosterScreen) lists alice's contacts with
 * check boxes: moving shows the focused contact in the ticker; fire checks one, select all checks
 * all, select none clears them; open opens the chats of the checked contacts as tabs.
 */
public class PickContactsTest {
	/** The left soft key opens the menu, down moves to the next item, the left soft key chooses. */
	static void choose(Screen screen, int downs) {
		// The first press opens the menu, each down moves one entry, and the second press picks
		// the entry; 0 downs picks the entry the menu opens on.
		screen.keyPressed(Quabedor.getLeftSoftKeyCode(), 0);
		for (int i = 0; i < downs; i++) {
			screen.keyPressed(0, Canvas.DOWN);
		}
		screen.keyPressed(Quabedor.getLeftSoftKeyCode(), 0);
	}

	/** The id the ticker shows for the list's row. */
	private static String idOf(RosterScreen list, int row) {
		// The ticker shows the contact's jid after stripResource, so the comparison uses that form
		// too.
		return RosterItem.stripResource(((RosterItem) list.getItems().elementAt(row)).getJid());
	}

	@Test
	public void movingAnnouncesAndOpenOpensTheCheckedChats() throws Exception {
		Emulator.boot();
		final ServerConnection alice = ContactListTest.signIn(AppContext.getMainService(), "alice");
		// Only the connection that befriend returns is closed; alice stays signed in.
		ContactListTest.befriend(alice).closeConnection();
		XmlElement query = ContactListTest.element("query", new String[] { "xmlns", "jabber:iq:roster" });
		query.addChild(ContactListTest.element("item", new String[] { "jid", "carol@localhost", "name", "Carol" }));
		// A roster push of type set that adds carol as "Carol".
		XmlElement iq = ContactListTest.element("iq", new String[] { "type", "set", "id", "r9" });
		iq.addChild(query);
		alice.send(iq);
		final AppController core = AppController.getController();
		Emulator.await("Bob (a row's first line) and carol in alice's roster", new Emulator.Condition() {
			public boolean holds() {
				RosterItem bob = alice.findContact("bob@localhost");
				return bob != null && "Bob".equals(bob.rosterName) && alice.findContact("carol@localhost") != null;
			}
		});
		core.showMainScreen();
		choose(core.getMainScreen(), 0);
		assertTrue(AppController.getCurrentScreen() instanceof ContactPickScreen);
		ContactPickScreen picker = (ContactPickScreen) AppController.getCurrentScreen();
		RosterScreen list = picker.getList();
		// The whole roster, which is what select all is expected to check.
		int contacts = alice.getRoster().size();
		// The ticker is read after a paint.
		core.repaintNow();
		assertEquals(idOf(list, 0), AppController.getCanvas().getTicker().getString());

		Emulator.press(picker, Canvas.DOWN); // moves: the ticker shows the contact, no chat opens
		assertSame(picker, AppController.getCurrentScreen());
		assertEquals(idOf(list, 1), AppController.getCanvas().getTicker().getString());
		Emulator.press(picker, Canvas.FIRE);
		assertEquals(1, list.getSelectedItems().size());
		// One down from the opening entry is select all.
		choose(picker, 1);
		assertEquals(contacts, list.getSelectedItems().size());
		// The menu reopens on the entry last chosen, so one down from select all reaches select
		// none.
		choose(picker, 1);
		assertEquals(0, list.getSelectedItems().size());
		choose(picker, 1); // open (the menu wraps to it) with nothing checked opens nothing
		assertSame(picker, AppController.getCurrentScreen());
		// Checks the focused second row, moves up, and checks the first, so two rows are checked.
		Emulator.press(picker, Canvas.FIRE);
		Emulator.press(picker, Canvas.UP);
		Emulator.press(picker, Canvas.FIRE);
		Vector checked = list.getSelectedItems();
		assertEquals(2, checked.size());
		// The menu reopens on open, the entry chosen last, so 0 downs picks it.
		choose(picker, 0);
		assertTrue(AppController.getCurrentScreen() instanceof ChatScreen);
		Vector tabs = core.getChatScreen().getView().getItems();
		assertEquals(2, tabs.size());
		assertTrue(tabs.contains(checked.elementAt(0)) && tabs.contains(checked.elementAt(1)));

		// closing the tab before the shown one keeps that one shown
		final ChatView view = core.getChatScreen().getView();
		Object shown = view.getSelectedItem();
		// Closes whichever of the two tabs is not the shown one.
		core.getChatScreen().close(tabs.elementAt(0) == shown ? tabs.elementAt(1) : tabs.elementAt(0));
		assertSame(shown, view.getSelectedItem());
		// Run on the display thread so the layout does not race a paint.
		Emulator.runSerially(new Runnable() {
			public void run() {
				view.updateLayout(); // the shown chat's lines
			}
		});
	}
}
