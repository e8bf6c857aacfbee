/*
 * Exercises ItemListScreen in mode 1, which stores its items in the "templates" record store. Text
 * boxes are answered by calling saveName with the text directly, and menu entries by onCommand
 * with a BasePanel whose first argument picks the entry. storedLabels reads the labels back from
 * RMS so they can be compared with AppContext.getTemplates. The fling test saves thirty items and
 * watches the list's scroll position after a drag ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.quabedor.Quabedor;

/**
 * Quick texts added, renamed and deleted in ItemListScreen mode 1 are kept in RMS; an empty
 * name saves nothing.
 */
public class QuickTextsTest {
	private static Vector storedLabels() throws Exception {
		Vector labels = new Vector();
		RecordStore rs = RecordStore.openRecordStore("templates", false);
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
			// Each record begins with a UTF string that is skipped; the label is the second UTF
			// string.
			in.readUTF();
			labels.addElement(in.readUTF());
		}
		rs.closeRecordStore();
		return labels;
	}

	private static ItemListScreen typeIn(String text) throws Exception {
		Emulator.awaitTextBox();
		// While the text box shows, the current Screen is still the list, which receives the typed
		// name.
		ItemListScreen screen = (ItemListScreen) AppController.getCurrentScreen();
		screen.saveName(text); // what the text box's Ok hands on
		return screen;
	}

	@Test
	public void addRenameAndDeleteAreKept() throws Exception {
		Emulator.boot();
		AppController.getController().showQuickTexts(1, null);
		AppController.MainCanvas canvas = AppController.getCanvas();

		canvas.sendKey(Quabedor.getLeftSoftKeyCode(), 0); // the add soft key of the empty list
		typeIn("on my way");
		((ItemListScreen) AppController.getCurrentScreen()).onCommand(new BasePanel(1, "")); // menu: add
		typeIn("call me");
		((ItemListScreen) AppController.getCurrentScreen()).onCommand(new BasePanel(1, ""));
		typeIn(""); // an empty name saves nothing

		ItemListScreen screen = (ItemListScreen) AppController.getCurrentScreen();
		screen.onCommand(new BasePanel(2, "")); // menu: delete the selected first item, then yes
		screen.onStepFailed(1);

		canvas.sendKey(Quabedor.getOkKeyCode(), 8); // select the other one: rename
		typeIn("call me later");

		// Of "on my way" and "call me", the first was deleted and the second renamed, so one label
		// remains.
		Vector labels = storedLabels();
		assertEquals(1, labels.size());
		assertEquals("call me later", labels.elementAt(0));
		assertEquals(labels, labelsOf(AppContext.getTemplates()));
	}

	@Test
	public void aFlingKeepsScrollingALongList() throws Exception {
		Emulator.boot();
		QuickText[] texts = new QuickText[30];
		for (int i = 0; i < texts.length; i++)
			texts[i] = new QuickText("", "quick text " + i);
		AppContext.saveItems(texts);
		try {
			AppController.getController().showQuickTexts(1, null);
			final ItemListScreen screen = (ItemListScreen) AppController.getCurrentScreen();
			// itemList is private; reflection gives access to the list so its scrollPos can be
			// watched.
			Field field = ItemListScreen.class.getDeclaredField("itemList");
			field.setAccessible(true);
			final SelectableList list = (SelectableList) field.get(screen);
			Emulator.runSerially(new Runnable() { // the list is shown and painted
				public void run() {
				}
			});
			final int[] released = new int[1];
			// Press, drags and release run in a single event so that no paint falls between them.
			Emulator.runSerially(new Runnable() { // a drag upwards and a release
				public void run() {
					screen.pointerPressed(100, 250);
					// Seven drags, from y 240 up to 120 in steps of 20, after the press at 250.
					for (int y = 240; y >= 120; y -= 20)
						screen.pointerDragged(100, y);
					screen.pointerReleased(100, 120);
					// The position at release; the wait below passes only if the list keeps moving
					// after release.
					released[0] = list.scrollPos;
				}
			});
			Emulator.await("the fling to carry the list on", new Emulator.Condition() {
				public boolean holds() {
					return list.scrollPos > released[0];
				}
			});
		} finally {
			AppContext.deleteAllItems(); // the other test starts with no quick texts
		}
	}

	private static Vector labelsOf(Vector items) {
		Vector labels = new Vector();
		for (int i = 0; i < items.size(); i++)
			labels.addElement(((QuickText) items.elementAt(i)).label);
		return labels;
	}
}
