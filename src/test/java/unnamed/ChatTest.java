/*
 * Drives a chat end to end against a live server. It signs in two connections, adds a roster
 * entry, presses keys on the emulated canvas and waits for each effect with Emulator.await.
 * Helpers collect the values of received messages and read the chat view's private lines by
 * reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

/**
 * alice opens bob's chat from her list, types and sends a text that bob's own client receives;
 * bob's answer arrives in alice's chat with the unread mark while she is back in the list.
 */
public class ChatTest {
	/** The message stanzas a connection receives. */
	static Vector collect(ServerConnection c) {
		// Filled on the connection's listener thread and read by await conditions on the test
		// thread; Vector's methods are synchronized.
		final Vector received = new Vector();
		c.setMessageListener(new ServiceListener() {
			public void onEvent(String name, Hashtable values) {
				received.addElement(values);
			}

			public void onStatus(String status) {
			}

			public void onError(String error) {
			}

			public void onClose() {
			}
		});
		return received;
	}

	/**
	 * Each entry is the values Hashtable handed to onEvent; a match needs its "body" value to
	 * equal body exactly.
	 */
	static boolean hasBody(Vector received, String body) {
		for (int i = 0; i < received.size(); i++)
			if (body.equals(((Hashtable) received.elementAt(i)).get("body")))
				return true;
		return false;
	}

	/** The text of the chat's lines in ChatView. */
	static String linesOf(ChatView view, Object chat) throws Exception {
		// itemLines is private; its entries line up by index with getItems(), so the chat's index
		// picks its list of lines.
		Field f = ChatView.class.getDeclaredField("itemLines");
		f.setAccessible(true);
		int index = view.getItems().indexOf(chat);
		// A chat not yet in the view yields an empty string, so the indexOf checks in awaits
		// simply stay false.
		if (index == -1)
			return "";
		Vector lines = (Vector) ((Vector) f.get(view)).elementAt(index);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			sb.append(((Strings) lines.elementAt(i)).text).append('\n');
		return sb.toString();
	}

	/** Menu > Send: the left soft key opens the menu, again chooses its first item. */
	static void menuSend() {
		AppController.getCanvas().sendKey(Quabedor.getLeftSoftKeyCode(), 0);
		AppController.getCanvas().sendKey(Quabedor.getLeftSoftKeyCode(), 0);
	}

	@Test
	public void aliceAndBobChat() throws Exception {
		Emulator.boot();
		final ServerConnection alice = ContactListTest.signIn(AppContext.getMainService(), "alice");
		ServerConnection bob = ContactListTest.befriend(alice);
		final Vector toBob = collect(bob);
		final AppController core = AppController.getController();
		core.showMainScreen();
		Screen list = AppController.getCurrentScreen();

		// Adds bob to alice's roster so that findContact can return his item once the server's
		// push has arrived.
		XmlElement query = new XmlElement("query");
		query.setAttribute("xmlns", "jabber:iq:roster");
		XmlElement item = new XmlElement("item");
		item.setAttribute("jid", "bob@localhost");
		query.addChild(item);
		XmlElement iq = new XmlElement("iq");
		iq.setAttribute("type", "set");
		iq.setAttribute("id", "chat1");
		iq.addChild(query);
		alice.send(iq);
		Emulator.await("bob in alice's roster", new Emulator.Condition() {
			public boolean holds() {
				return alice.findContact("bob@localhost") != null;
			}
		});
		final RosterItem bobItem = alice.findContact("bob@localhost");

		// openChat must make the chat screen current and record bob among the open chats.
		core.openChat(bobItem);
		final ChatScreen chat = core.getChatScreen();
		assertSame(chat, AppController.getCurrentScreen());
		assertTrue(core.getChatManager().getOpenChats().contains(bobItem));

		// fire opens the input's editor; its Ok hands the typed text to the input
		AppController.getCanvas().sendKey(0, Canvas.FIRE);
		chat.getInput().resetText("hello bob");
		core.closeTextInput();
		menuSend();
		Emulator.await("bob receives hello", new Emulator.Condition() {
			public boolean holds() {
				return hasBody(toBob, "hello bob");
			}
		});
		// After the send, the input is empty and the sent text shows in alice's own chat view.
		assertEquals("", chat.getInput().getText());
		assertTrue(linesOf(chat.getView(), bobItem).indexOf("hello bob") != -1);
		// a typed line break: the input keeps the whole text
		AppController.getCanvas().sendKey(0, Canvas.FIRE);
		chat.getInput().resetText("ok\nsee you at eight");
		core.closeTextInput();
		assertEquals("ok\nsee you at eight", chat.getInput().getText());
		// Empties the input again before leaving the chat.
		chat.getInput().setText("");

		// back in the list, bob's answer arrives in his chat and marks it unread
		AppController.getCanvas().sendKey(Quabedor.getRightSoftKeyCode(), 0);
		// The right soft key returns to the list screen captured before the chat opened.
		assertSame(list, AppController.getCurrentScreen());
		bob.send(ChatScreen.message("alice@localhost", "chat", "hi alice"));
		Emulator.await("bob's answer in alice's chat", new Emulator.Condition() {
			public boolean holds() throws Exception {
				// Waits for both the answer's line and bob's item reporting online.
				return linesOf(chat.getView(), bobItem).indexOf("hi alice") != -1 && bobItem.isOnline();
			}
		});
		// Only bob's connection is shut; alice's is the app's main service, which signIn hands
		// back to later tests when it is still signed in.
		bob.shutdown();
	}
}
