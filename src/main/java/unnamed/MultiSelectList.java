/*
 * Shows a list of items, optionally below wrapped text, where items can be checked: selectionMode
 * 0 lets any number be checked, 1 keeps at most one. Nearly all list state is static, so every
 * instance shares one set of items, checks, heights and selection. setItems and setText feed
 * layoutItems, which sums the text block and per-item heights from FontHolder.measureItem into
 * contentHeight; painting and most key handling go to ListRenderer.instance, whose focusIndex is
 * the item the fire key toggles. Pointer taps inside the scroll region move selectedIndex.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public class MultiSelectList extends BaseView implements PointerListener {
	/**
	 * Separate from the check marks; set to 0 by setItems, moved by onPointer, and passed to
	 * measureItem as 1 for this row.
	 */
	private static short selectedIndex;

	private static Object[] items;
	/**
	 * Parallel to items; filled by layoutItems and walked by onPointer to find the tapped row.
	 */
	private static short[] itemHeights;
	/**
	 * Passed to measureItem; -1 until setItems, which measureItem treats like any unknown type,
	 * giving 50.
	 */
	private static short itemType = -1;
	private static short firstVisible = 0;

	// position of top edge of scroll region
	private static int topBound;
	// position of bottom edge of scroll region
	private static int bottomBound;
	// position of top edge of first visible item
	private static int scrollStart = -1;
	public static String[] wrappedText;
	public static Font font;

	// padding below the wrapped text
	public static short padding = 4;

	/**
	 * topPadding plus one font height per line plus padding; for topPadding 2, three lines of 14
	 * and padding 4 it is 48.
	 */
	public static int textHeight;

	public static short selectionMode;

	/**
	 * Allocated by setItems all false, one entry per item.
	 */
	public static boolean[] checked;

	public void selectAll() {
		// Only mode 0 can check everything; clearAll works in any mode.
		if (selectionMode == 0) {
			if ((checked != null) && (checked.length > 0)) {
				for (int i = 0; i < checked.length; i++)
					checked[i] = true;

				refresh();
			}
		}
	}

	public void clearAll() {
		if ((checked != null) && (checked.length > 0)) {
			for (int i = 0; i < checked.length; i++)
				checked[i] = false;

			refresh();
		}
	}

	/**
	 * Also true when not in mode 0 or when there is nothing to check.
	 */
	public boolean allChecked() {
		if (selectionMode == 0) {
			if ((checked != null) && (checked.length > 0)) {
				for (int i = 0; i < checked.length; i++) {
					if (!checked[i])
						return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns the first checked item in mode 1, otherwise null; checked is read without a null
	 * check, so setItems must have run first.
	 */
	public Object getSingleSelected() {
		int selected = -1;

		if (selectionMode == 1) {
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					selected = i;
					break;
				}
			}
		}

		if (selected != -1)
			return items[selected];
		else
			return null;
	}

	/**
	 * Counts checks, then collects their indices, stopping once all are found; checked {true,
	 * false, true} gives indices {0, 2} and items 0 and 2. Not in mode 0 it returns null, with no
	 * checks an empty array.
	 */
	public Object[] getCheckedItems() {
		short checkedItems = 0;
		int[] selected = null;
		int i;

		if (selectionMode == 0) {
			for (i = 0; i < checked.length; i++) {
				if (checked[i])
					checkedItems++;
			}

			i = 0;
			selected = new int[checkedItems];

			for (int index = 0; index < checked.length; index++) {
				if (checked[index]) {
					selected[i++] = index;
				}

				if (i == checkedItems)
					break;
			}
		}

		if (selected != null) {
			Object[] res = new Object[selected.length];

			for (i = 0; i < selected.length; i++)
				res[i] = items[selected[i]];

			return res;
		}
		else
			return null;
	}

	public boolean onKeyInput(int keyCode, int keyType) {
		// fire action, except from the 5 key, changes the check state of the current item
		if ((keyType == Canvas.FIRE) && (keyCode != Canvas.KEY_NUM5)) {
			switch (selectionMode) {
				case 0:
				// ListRenderer.instance.focusIndex is the index of the current item.
				checked[ListRenderer.instance.focusIndex] = checked[ListRenderer.instance.focusIndex] ? false : true;
				break;

				// Checking an unchecked item unchecks all others; firing on the checked one leaves
				// none checked.
				case 1:
				if (!checked[ListRenderer.instance.focusIndex]) {
					for (int i = 0; i < checked.length; i++)
						checked[i] = (i == ListRenderer.instance.focusIndex);
				}
				else
					checked[ListRenderer.instance.focusIndex] = false;
				break;
			}
		}
		else {
			ListRenderer.instance.handleKeyPressed(keyCode, keyType);
		}

		// Always reports the key as consumed.
		return true;
	}

	/**
	 * Rebuilds contentHeight from scratch and resets scrollOffset; the 48-pixel text block plus a
	 * 1-pixel gap and two type-10 rows of 28 give 105, so totalHeight is 107.
	 */
	private void layoutItems() {
		contentHeight = 0;
		scrollOffset = 0;

		if ((wrappedText != null) && (wrappedText.length > 0)) {
			textHeight = topPadding + (wrappedText.length * font.getHeight()) + padding;

			contentHeight = contentHeight + textHeight + 1;
		}

		if ((items != null) && (items.length > 0)) {
			for (int i = 0; i < items.length; i++) {
				// Stores each row height while adding it to the running total.
				contentHeight += itemHeights[i] = (short) FontHolder.measureItem(items[i], itemType, (selectedIndex == i) ? 1 : 0);
			}
		}

		totalHeight = contentHeight + 2;

		int height = totalHeight;
		canvas.getPageHeight();
		screen.getFooterHeight();
		int x = indent;
		int y = topPadding;
	}

	public boolean onPointer(int x, int y) {
		// Only taps strictly between the bounds count; rows are walked from firstVisible, starting
		// at scrollStart and adding each height, and a tap on the already selected row returns
		// true without a refresh.
		if ((y > topBound) && (y < bottomBound)) {
			if (items != null) {
				int iy = scrollStart;

				for (short idx = firstVisible; idx < items.length; ++idx) {
					if (x >= left && x <= left + width && y >= iy && y <= iy + itemHeights[idx]) {
						if (idx != selectedIndex) {
							selectedIndex = idx;
							refresh();
						}

						return true;
					}

					iy += itemHeights[idx];
				}
			}
		}

		return false;
	}

	/**
	 * A null or empty list keeps the previous items, checks and heights but still lays out; a new
	 * list clears every check and selects row 0.
	 */
	public void setItems(Object[] list, short listType) {
		if ((list != null) && (list.length > 0)) {
			items = list;

			Vector _itemsList = new Vector();
			for (int i = 0; i < items.length; i++)
				_itemsList.addElement(items[i]);

			itemType = listType;

			checked = new boolean[items.length];
			itemHeights = new short[items.length];

			selectedIndex = 0;
		}

		layoutItems();
	}

	public MultiSelectList(int width, int height, int maxHeight, Screen parent, Font font_) {
		super(0, 20, 0, 0, 0, 0, parent);

		contentHeight = 0;

		// The scroll bounds are taken once here from the title height and the screen height minus
		// the footer.
		topBound = parent.getTitleHeight();
		bottomBound = screen.getScreenHeight() - screen.getFooterHeight();
		if ((font_ == null))
			font_ = FontUtil.defaultFont;

		new MessageRow(canvas);

		new TouchIntensityController(this);
	}

	/**
	 * Wraps to the view width; a null font becomes FontUtil.defaultFont, and this shared font is
	 * the one layoutItems uses for textHeight.
	 */
	public void setText(String text, Font newFont) {
		if (newFont == null)
			newFont = FontUtil.defaultFont;
		font = newFont;
		wrappedText = AppController.wrapText(text, font, width, width, true);
		layoutItems();
	}

	public void paint(PaintContext g) {
		if ((items != null) && (items.length > 0))
			ListRenderer.instance.paintList(g, null);
	}

	public int getItemCount() {
		if (items != null)
			return items.length;
		else
			return 0;
	}

	public boolean hasItems() {
		if (items == null)
			return false;
		else
			return true;
	}

	public Object[] getItems() {
		return items;
	}

	public void onMove(int x, int y) {
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	/**
	 * Key presses, releases and repeats are forwarded to the renderer and reported as not
	 * consumed.
	 */
	public boolean onKeyPressed(int keyCode, int gameActions) {
		ListRenderer.instance.handleKeyPressed(keyCode, gameActions);
		return false;
	}

	public boolean onKeyReleased(int keyCode, int gameActions) {
		ListRenderer.instance.onKeyReleased(keyCode, gameActions);
		return false;
	}

	public boolean onKeyRepeated(int keyCode, int gameActions) {
		ListRenderer.instance.onKeyRepeated(keyCode, gameActions);
		return false;
	}

	/**
	 * Does not touch existing check marks, so switching from 0 to 1 can leave several checked.
	 */
	public void setMode(short mode) {
		selectionMode = mode;
	}
}
