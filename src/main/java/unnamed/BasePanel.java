/*
 * Serves both as a plain menu entry holding only an id and a label, and as a popup list whose rows
 * are such entries. The list constructor runs the initFonts hook, falls back to the default font,
 * derives lineHeight and then calls relayout, so panelHeight is known before the first paint.
 * handleKey and pointerPressed move or set selected, and paint draws each row from the same top +
 * 2 start and lineHeight step that pointerPressed uses to turn a tap into a row.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Two roles: a menu item (new BasePanel(id, label)), and the base of MenuPanel, a popup list of
 * such items drawn above the soft-key bar.
 */
public class BasePanel {
	// menu item role
	public int id;
	public String label;

	// panel role
	protected AppController.MainCanvas canvas;
	protected BasePanel[] items;
	protected Screen screen;
	protected int selected;
	protected int panelWidth;
	protected int panelHeight;
	protected int position;
	protected boolean active;
	protected int top;
	protected int left;
	protected Font font;
	protected int fontSize;
	protected int lineHeight;

	public BasePanel(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public BasePanel(BasePanel[] items, Layout layout, Screen screen, int selected, int width, Object unused,
			boolean autoSize, int offsetX, int offsetY) {
		this.items = items;
		this.screen = screen;
		this.selected = selected;
		this.panelWidth = width;
		this.canvas = AppController.getCanvas();
		this.position = 3;
		// The panel is centred on the screen and then shifted by offsetX; for example, screen
		// width 240, width 200 and offset 0 give left 20.
		this.left = (screen.getWidth() - width) / 2 + offsetX;
		// initFonts must run before the fallback and before lineHeight, because a subclass may set
		// font there.
		initFonts();
		if (font == null)
			font = FontUtil.defaultFont;
		// Each row is the font height plus 4 pixels, so a 16-pixel font gives 20-pixel rows.
		lineHeight = font.getHeight() + 4;
		relayout();
	}

	protected void initFonts() {
	}

	protected boolean adjustLayout(Screen screen) {
		return computeSize(screen, screen.getHeight(), 2);
	}

	protected void updateVisibility() {
	}

	/** Sets panelHeight from the item count; true when all items fit in maxHeight. */
	protected boolean computeSize(Screen screen, int maxHeight, int margin) {
		int count = items == null ? 0 : items.length;
		// With 3 items, lineHeight 20 and margin 2, the height is 3*20 + 4 = 64; it is capped at
		// maxHeight, and false then reports that not every row fits.
		panelHeight = count * lineHeight + 2 * margin;
		if (panelHeight > maxHeight) {
			panelHeight = maxHeight;
			return false;
		}
		return true;
	}

	public void relayout() {
		adjustLayout(screen);
	}

	public void setActive(boolean active) {
		this.active = active;
		relayout();
		updateVisibility();
	}

	public BasePanel getSelectedItem() {
		if (items == null || selected < 0 || selected >= items.length)
			return null;
		return items[selected];
	}

	/** Up/down move the selection; fire returns true (an item was chosen). */
	public boolean handleKey(int keyCode, int gameAction) {
		if (items == null || items.length == 0)
			return false;
		switch (gameAction) {
		case Canvas.UP:
			// Adding items.length first keeps the value non-negative, since Java's % keeps the
			// sign; from 0 with 3 items this gives (0+3-1)%3 = 2, wrapping to the last row.
			selected = (selected + items.length - 1) % items.length;
			return false;
		case Canvas.DOWN:
			selected = (selected + 1) % items.length;
			return false;
		case Canvas.FIRE:
			active = false;
			return true;
		}
		return false;
	}

	/** True when the press chose an item. */
	public boolean pointerPressed(int x, int y) {
		if (items == null || x < left || x > left + panelWidth || y < top + 2)
			return false;
		// Rows start 2 pixels below top, as in paint; with top 100 and lineHeight 20, y 145 gives
		// (145-102)/20 = row 2.
		int i = (y - top - 2) / lineHeight;
		if (i < 0 || i >= items.length)
			return false;
		selected = i;
		return true;
	}

	public void paint(PaintContext g) {
		if (items == null)
			return;
		g.setColor(0xF0F0F0);
		g.fillRect(left, top, panelWidth, panelHeight);
		g.setColor(0x404040);
		g.drawRect(left, top, panelWidth - 1, panelHeight - 1);
		g.setFont(font);
		for (int i = 0; i < items.length; i++) {
			int y = top + 2 + i * lineHeight;
			// Rows that would run past a capped panelHeight are not drawn.
			if (y + lineHeight > top + panelHeight)
				break;
			if (i == selected) {
				g.setColor(0x2A5DB0);
				// The highlight stays one pixel inside the border drawn above.
				g.fillRect(left + 1, y, panelWidth - 2, lineHeight);
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0);
			}
			if (items[i].label != null)
				g.drawString(items[i].label, left + 4, y + 2, Graphics.TOP | Graphics.LEFT);
		}
	}
}
