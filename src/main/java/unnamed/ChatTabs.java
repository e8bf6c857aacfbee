/*
 * Each paint lays the tabs out again and records every tab's x and width; pointer input hit-tests
 * against those arrays until the next paint. A gesture is press, drag, release. The press records
 * the tab under the finger, any horizontal move scrolls the strip and marks a drag, and the
 * release selects the pressed tab only for a clean tap. Input before the first paint finds empty
 * arrays and top 0, so it hits no tab.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * The tab strip of ChatView: one tab per open chat, the selected one highlighted, chats with
 * unread lines marked. A tap on a tab selects it; a drag scrolls the strip.
 */
public class ChatTabs {
	private int width;
	private int height;
	private int selectedIndex = -1;

	private int top;
	/**
	 * Scroll amount in pixels, subtracted from every tabX; dragging passes it through clamp, and
	 * paint may set it to bring the selected tab into view.
	 */
	private int offset;
	private int stripWidth;
	private int[] tabX = new int[0];
	private int[] tabW = new int[0];
	private int pressedIndex = -1;
	private int lastX;
	private boolean dragged;

	public ChatTabs(Screen screen, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** The tab chosen by the last tap, -1 when the last pointer action chose none. */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** The label of a chat: contact name, room name or group title. */
	public static String getName(Object chat) {
		if (chat instanceof RosterItem)
			return ((RosterItem) chat).getDisplayName();
		if (chat instanceof ServerEntry)
			return ((ServerEntry) chat).name;
		if (chat instanceof BaseItem)
			return ((BaseItem) chat).title;
		return String.valueOf(chat);
	}

	/** The unread mark of a chat (setOnline, setEnabled, setActive). */
	public static boolean isUnread(Object chat) {
		if (chat instanceof RosterItem)
			return ((RosterItem) chat).isOnline();
		if (chat instanceof ServerEntry)
			return ((ServerEntry) chat).isEnabled();
		if (chat instanceof BaseItem)
			return ((BaseItem) chat).isActive();
		return false;
	}

	/**
	 * Works in screen x and returns the first tab whose scrolled span holds x; between or past the
	 * tabs it returns -1.
	 */
	private int indexAt(int x) {
		for (int i = 0; i < tabX.length; i++)
			if (x >= tabX[i] - offset && x < tabX[i] - offset + tabW[i])
				return i;
		return -1;
	}

	public boolean pointerPressed(int x, int y) {
		// Cleared on every press, so only a press followed by a clean tap leaves a selection.
		selectedIndex = -1;
		if (y < top || y >= top + height)
			return false;
		pressedIndex = indexAt(x);
		lastX = x;
		dragged = false;
		return true;
	}

	public boolean pointerDragged(int x, int y) {
		// A press between tabs leaves pressedIndex -1 and dragged false, so its drags scroll
		// nothing.
		if (pressedIndex == -1 && !dragged)
			return false;
		// The right edge of the last tab; tabs start at the paint x, so with x 0 and tabs 40 and
		// 60 wide total is 100.
		int total = tabX.length == 0 ? 0 : tabX[tabX.length - 1] + tabW[tabW.length - 1];
		// Moving left raises offset; the new value goes to clamp with 0 and the overflow beyond
		// the strip, which is 20 for a 100-pixel row in an 80-pixel strip.
		offset = AppController.clamp(offset + lastX - x, 0, Math.max(0, total - stripWidth));
		// Even a one-pixel move makes the gesture a drag and cancels the tap.
		if (Math.abs(x - lastX) > 0)
			dragged = true;
		lastX = x;
		return true;
	}

	public boolean pointerReleased(int x, int y) {
		// pressedIndex is cleared before the strip test, so a release outside the strip still ends
		// the gesture.
		int pressed = pressedIndex;
		pressedIndex = -1;
		if (y < top || y >= top + height)
			return false;
		// Selects only without a drag and when the release lands on the same tab as the press.
		if (!dragged && pressed != -1 && indexAt(x) == pressed)
			selectedIndex = pressed;
		dragged = false;
		return true;
	}

	/**
	 * Draws the strip at (x, y), w wide (0: the width given at construction), with the tab of
	 * the chat at selected highlighted and scrolled into view.
	 */
	public void paint(PaintContext g, Vector chats, int selected, int x, int y, int w) {
		top = y;
		stripWidth = w > 0 ? w : width;
		Font font = FontUtil.defaultFont;
		int count = chats.size();
		// A label is cut to half the strip less 10 pixels of padding; the tab is its text width
		// plus 10, 5 on each side to match the text drawn at tx + 5.
		int maxTab = stripWidth / 2;
		tabX = new int[count];
		tabW = new int[count];
		String[] labels = new String[count];
		int pos = x;
		for (int i = 0; i < count; i++) {
			labels[i] = AppController.truncate(font, maxTab - 10, getName(chats.elementAt(i)));
			tabX[i] = pos;
			tabW[i] = font.stringWidth(labels[i]) + 10;
			pos += tabW[i];
		}
		// Scrolls just enough to show the selected tab: x 0, strip 80, tab at 90 and 30 wide gives
		// offset 90 + 30 - 80 = 40.
		if (selected >= 0 && selected < count) {
			if (tabX[selected] - offset < x)
				offset = tabX[selected] - x;
			else if (tabX[selected] + tabW[selected] - offset > x + stripWidth)
				offset = tabX[selected] + tabW[selected] - x - stripWidth;
		}
		// The clip keeps scrolled tabs inside the strip; it is still set when paint returns.
		g.setClip(x, y, stripWidth, height);
		g.setColor(0xD8D8D8);
		g.fillRect(x, y, stripWidth, height);
		g.setFont(font);
		for (int i = 0; i < count; i++) {
			int tx = tabX[i] - offset;
			// The selected tab starts 2 pixels higher than the others; every tab leaves a 1-pixel
			// gap on its right.
			if (i == selected) {
				g.setColor(0x2A5DB0);
				g.fillRect(tx, y + 2, tabW[i] - 1, height - 2);
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0xF0F0F0);
				g.fillRect(tx, y + 4, tabW[i] - 1, height - 4);
				g.setColor(isUnread(chats.elementAt(i)) ? 0xCD3400 : 0x000000);
			}
			g.drawString(labels[i], tx + 5, y + (height - font.getHeight()) / 2 + 1, Graphics.TOP | Graphics.LEFT);
			// Unread tabs other than the selected one also get a 2-pixel bar near their top.
			if (i != selected && isUnread(chats.elementAt(i))) {
				g.setColor(0xFE6500);
				g.fillRect(tx + 1, y + 4, tabW[i] - 3, 2);
			}
		}
		g.setColor(0x2A5DB0);
		g.drawLine(x, y + height - 1, x + stripWidth, y + height - 1);
	}
}
