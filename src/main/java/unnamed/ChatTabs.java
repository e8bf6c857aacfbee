package unnamed;

import java.util.Vector;

/**
 * The tab strip of ChatView: one tab per open chat.
 */
public class ChatTabs {
	private Screen screen;
	private int width;
	private int height;
	private int selectedIndex = -1;

	public ChatTabs(Screen screen, int width, int height) {
		this.screen = screen;
		this.width = width;
		this.height = height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public boolean pointerPressed(int x, int y) {
		throw new RuntimeException("job 6: Chat not finished");
	}

	public boolean pointerDragged(int x, int y) {
		throw new RuntimeException("job 6: Chat not finished");
	}

	public boolean pointerReleased(int x, int y) {
		throw new RuntimeException("job 6: Chat not finished");
	}

	public void paint(PaintContext g, Vector chats, int selected, int x, int y, int w) {
		throw new RuntimeException("job 6: Chat not finished");
	}
}
