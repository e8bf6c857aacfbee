/*
 * bob signs in over his own ServerConnection and sends alice a chat before she signs in; then
 * alice signs in through the app's main service. The test polls MessageStore for the record whose
 * title is the sent text, opens it from MessagesScreen with the OK key, and reads the record back
 * from the "messages" store. The timestamp in the text keeps records from earlier runs from
 * matching.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.quabedor.Quabedor;

/**
 * Against prosody: bob writes to alice while she is offline; when alice signs in, the
 * message becomes an unread type 1 record; opening it in the messages screen shows it and keeps
 * it read in RMS.
 */
public class MessagesTest {
	@Test
	public void offlineMessageBecomesARecordThatIsReadOnceOpened() throws Exception {
		Emulator.boot();
		final String text = "offline hello " + System.currentTimeMillis();
		ServerConnection bob = ContactListTest.signIn(new ServerConnection(), "bob");
		bob.send(ChatScreen.message("alice@localhost", "chat", text));
		// Gives the server half a second to take the message before alice signs in.
		Thread.sleep(500);

		ContactListTest.signIn(AppContext.getMainService(), "alice");
		final AppController[] found = new AppController[1];
		Emulator.await("the stored message", new Emulator.Condition() {
			public boolean holds() {
				// Scans every record and keeps the last one whose title equals the text.
				for (int i = 0; i < MessageStore.getRecords().size(); i++) {
					AppController r = (AppController) MessageStore.getRecords().elementAt(i);
					if (text.equals(r.title))
						found[0] = r;
				}
				return found[0] != null;
			}
		});
		AppController record = found[0];
		assertEquals(1, record.type);
		assertEquals("bob@localhost", record.sender);
		assertFalse(record.read);

		AppController.getController().showMessages();
		MessagesScreen screen = (MessagesScreen) AppController.getCurrentScreen();
		// The record must be focused before the OK key opens it.
		screen.getList().scrollToItem(record);
		AppController.getCanvas().sendKey(Quabedor.getOkKeyCode(), 8);

		assertTrue(AppController.getCurrentScreen() instanceof MessageScreen);
		assertEquals(record.title, ((MessageScreen) AppController.getCurrentScreen()).record.title);
		assertTrue(record.read);
		RecordStore rs = RecordStore.openRecordStore("messages", false);
		// The stored record starts with an int, the type, followed by the read flag as a boolean.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(record.id)));
		rs.closeRecordStore();
		assertEquals(1, in.readInt());
		assertTrue("read in RMS", in.readBoolean());
	}
}
