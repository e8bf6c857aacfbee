package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

/**
 * From the contact list's menu, the contact picker (RosterScreen) lists alice's contacts with
 * check boxes: fire checks one, select all checks all, select none clears them; open opens the
 * chat with the contact.
 */
public class PickContactsTest {
	/** The left soft key opens the menu, down moves to the next item, the left soft key chooses. */
	static void choose(Screen screen, int downs) {
		screen.keyPressed(Quabedor.getLeftSoftKeyCode(), 0);
		for (int i = 0; i < downs; i++) {
			screen.keyPressed(0, Canvas.DOWN);
		}
		screen.keyPressed(Quabedor.getLeftSoftKeyCode(), 0);
	}

	@Test
	public void checkAllNoneAndOne() throws Exception {
		Emulator.boot();
		final ServerConnection alice = ContactListTest.signIn(AppContext.getMainService(), "alice");
		ContactListTest.befriend(alice).closeConnection();
		final AppController core = AppController.getController();
		Emulator.await("bob in alice's roster", new Emulator.Condition() {
			public boolean holds() {
				return alice.findContact("bob@localhost") != null;
			}
		});
		core.showMainScreen();
		choose(core.getMainScreen(), 0);
		assertTrue(AppController.getCurrentScreen() instanceof ContactPickScreen);
		ContactPickScreen picker = (ContactPickScreen) AppController.getCurrentScreen();
		RosterScreen list = picker.getList();
		int contacts = alice.getRoster().size();
		core.repaintNow();

		picker.keyPressed(0, Canvas.FIRE);
		assertEquals(1, list.getSelectedItems().size());
		choose(picker, 1);
		assertEquals(contacts, list.getSelectedItems().size());
		choose(picker, 1);
		assertEquals(0, list.getSelectedItems().size());
		picker.keyPressed(0, Canvas.FIRE);
		assertEquals(1, list.getSelectedItems().size());
		RosterItem checked = (RosterItem) list.getSelectedItems().elementAt(0);
		choose(picker, 0);
		assertTrue(AppController.getCurrentScreen() instanceof ChatScreen);
		Object chat = core.getChatScreen().getView().getSelectedItem();
		assertTrue(chat instanceof RosterItem && ((RosterItem) chat).hasBareJid(RosterItem.stripResource(checked.getJid())));
	}
}
