package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Represents a selectable list of string elements
*
* SelectableList supports also scrolling the list
*/

public class SelectableList extends BaseView implements PointerListener {

	//Vector containing each item's bounds
	private Vector items;

	//String array for the selectable items
	private String[][] itemLines;

	//String array with subtitles for the selectable items
	private String[] subtitles;

	//String array for the title of the list
	private String[] titleLines;

	//index of the selected item
	private int selectedIndex;
	
	/**
	 * Started on each press over an item; stopped on release or when the pointer leaves the
	 * pressed item.
	 */
	private TouchIntensityController dragHelper;
	private boolean iconOnly, locked;
	/**
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getVisibleHeight() {
		return visibleHeight;
	}

	public boolean isFocused() {
		return focused;
	}

	/**
	 * True only when built with the extraIcons constructor; then the icon style draws offIcon with
	 * the chosen extra icon over it.
	 */
	private boolean multiIcons;
	/* Extra icons drawn over the item icon, chosen per item by iconIndexes. */
	private Image[] extraIcons;
	/**
	 * Indexed by item position and read for every painted item, so it must be at least as long as
	 * the list. -1 or an index past extraIcons means no extra icon.
	 */
	private int[] iconIndexes;
	
	//maximum scroll position within the list
	protected int maxScroll;
	
	//icons associated with the selectable items
	private Image offIcon, onIcon;

	//array of booleans indicating checked (selected) items
	private boolean[] checkedStates;

	//the height of the title
	private int titleHeight = 0;

	//type of list box displayed
	private int displayStyle;

	/** Baseline offset of the item font. */
	private int textBaseline;

	/**
	 * The first line of an item takes itemHeight (font or icon height plus 10 px); each further
	 * line takes lineHeight.
	 */
	private int itemHeight; //height of the items

	private int lineHeight; //height of the items lines

	/**
	 * Three quarters of the font height, rounded down to even: a 15 px font gives 11, then 10.
	 */
	private int markSize; //size of the box

	//the font for the title
	private Font titleFont;

	/* Vertical bounds of the visible area. */

	private short viewTop, viewBottom;

	private Font font;

	//index of the item where the pointer was pressed
	private short pressedIndex;
	
	/** Inertial scroller, shared by all instances of the class. */
	private static MessageRow scroller;
	
	/**
	 * Returns the live array, which is null until setItems gets a non-empty list.
	 */
	public boolean[] getChecked() { return checkedStates; }
	
	/**
	 * Does nothing before items are set; the index is not range-checked.
	 */
	public void setChecked(int i, boolean value) { if (checkedStates != null) { checkedStates[i] = value; } }
	
	public void setAllChecked(boolean value) {
		if (checkedStates != null) {
			for (int i = 0; i < checkedStates.length; i++) {
				checkedStates[i] = value;
			}
		}
	}
	
	/**
	 * Reads checkedStates without a null check, so setItems must have been given a non-empty list
	 * first; firstChecked has the same rule.
	 */
	public int countChecked() {
		int count = 0;
		for (int i = 0; i < checkedStates.length; i++) {
			if (checkedStates[i]) { count++; }
		}
		return count;
	}
	
	public int firstChecked() {
		for (int i = 0; i < checkedStates.length; i++) {
			if (checkedStates[i]) { return i; }
		}
		return -1;
	}
	
	public void setSubtitles(String[] subtitles) { this.subtitles = subtitles; }
	
	public void setLocked(boolean lock) { locked = lock; }

	public void setSelectedIndex(int index) { selectedIndex = index; }

	public void onMove(int x, int y) {}
	
	/**
	 * With iconOnly, offIcon is always drawn and onIcon is painted over it for checked items.
	 */
	public SelectableList(int x, int y, int width, Screen screen, Image offIcon, Image onIcon, boolean iconOnly, Font font) {
		this(x, y, width, screen, offIcon, onIcon, font);
		this.iconOnly = iconOnly;
	}

	public SelectableList(int x, int y, int width, Screen screen, Image offIcon, Image[] extraIcons, int[] iconIndexes, Font font) {
		this(x, y, width, screen, offIcon, null, false, font);
		this.extraIcons = extraIcons;
		this.iconIndexes = iconIndexes;
		multiIcons = true;
	}

	/**
	 * Uses display style 3. The row grows to fit a taller icon: a 24 px icon with a 16 px font
	 * gives 34.
	 */
	public SelectableList(int x, int y, int width, Screen screen, Image offIcon, Image onIcon, Font font) {
		this(x, y, width, screen, 3, font);

		this.offIcon = offIcon;
		this.onIcon = onIcon;
		if (this.offIcon == null) {
			itemHeight = this.font.getHeight() + 10;
		} else if (this.offIcon.getHeight() > this.font.getHeight()) {
			itemHeight = this.offIcon.getHeight() + 10;
		} else {
			itemHeight = this.font.getHeight() + 10;
		}
	}

	//Prepare the list of the specified type.	
	public SelectableList(int width, int height, int gap, Screen screen, int displayStyle, Font font) {
		super(0, 20, 0, 0, 0, 0, screen);
		iconOnly = false;
		locked = false;
		
		//indicate that are no items selected
		selectedIndex = -1;
		multiIcons = false;
		
		//prepare the info vector
		items = null;

		//reset the visible bounds
		viewBottom = -1;
		viewTop = -1;

		pressedIndex = -1;
		maxScroll = -1;
		dragHelper = null;
		
		this.padding = gap;
		this.width = width;
		innerWidth = this.width;
		layoutBounds();

		this.visibleHeight = height;

		//store the type of the list box
		this.displayStyle = displayStyle;

		//prepare the font info
		if (font == null) {
			this.font = FontUtil.defaultFont;
		} else {
			this.font = font;
		}
		
		textBaseline = FontUtil.getBaseline(this.font);
		//set the height of the items
		itemHeight = this.font.getHeight() + 10;
		lineHeight = this.font.getHeight();
		
		//set the height of the checkbox
		markSize = (this.font.getHeight() * 3) / 4;
		if (markSize % 2 != 0) { markSize--; }
		
		//set the initial visible bounds
		viewBottom = (short) (this.screen.getBottomBound() - this.screen.getTopBound());
		viewTop = (short)this.screen.getScrollOffset();
		
		//create the dragger for scrolling
		scroller = new MessageRow(controller);
		
		// Create the drag helper.
		dragHelper = new TouchIntensityController(this);
	}

	//Sets the items list.
	public void setItems(String[] items) {
		// A null or empty array keeps the previous lines, checks and selection but still refreshes
		// the layout.
		if (items != null && items.length > 0) {
			int iconWidth = 0;
			// This icon column width must match the one paint computes, or text and hit areas
			// drift apart.
			if (displayStyle == 3) {
				if (offIcon != null) {
					iconWidth = offIcon.getWidth() + 4;
				} else {
					iconWidth = 4;
				}
			} else {
				iconWidth = markSize + 8;
			}
			itemLines = new String[items.length][];
			// Perform wrap to compute contentHeight.
			wrapItems(items, iconWidth, width);
			// Rerun wrap if it overlaps the slider.
			if (contentHeight > screen.getContentHeight()) {
				// A second pass 7 px narrower leaves room for the scroll bar once content
				// overflows the screen.
				wrapItems(items, iconWidth, width - 7);
			}
			maxScroll = contentHeight - controller.getVisibleRange() + screen.getTopBound() + gap + padding;
			//step the selection back if it is past the end of the new list
			if (selectedIndex != -1) {
				// Moves to the last item: selection 5 in a new 3-item list becomes 2.
				if (selectedIndex >= itemLines.length) {
					selectedIndex = itemLines.length - 1;
				}
			} else {
				// Reset selection.
				selectedIndex = 0;
			}

			//create the boolean array with the correct size
			checkedStates = new boolean[itemLines.length];

			//mark everything as unselected
			setAllChecked(false);
		}
		refreshLayout();
	}

	public void setTitle(String title, Font font) {
		// Set the font to use for the title.
		if (font == null) {
			this.titleFont = FontUtil.defaultFont;
		} else {
			this.titleFont = font;
		}
		// Wrap the title text into lines of proper width.
		titleLines = AppController.wrapText(title, this.titleFont, width - 4,
				width - 4, true);
		// Size title region to fit title.
		titleHeight = titleLines.length * this.titleFont.getHeight() + padding;
		if (contentHeight > 0) {
			contentHeight += titleHeight;
		}
	}
	
	/**
	 * Fills itemLines and sums each item's itemHeight plus (lines - 1) * lineHeight, then 4 px,
	 * then the title. Item heights 26 and 16 px lines, one item of 1 line and one of 3, give 26 +
	 * 58 + 4 = 88.
	 */
	private void wrapItems(String[] items, int iconWidth, int width) {
		contentHeight = 0;
		for (int i = 0; i < items.length; i++) {
			int wrapWidth = width - (left + 4 + iconWidth);
			// Wrap the item text into lines of proper width.
			String[] lines = AppController.wrapText(items[i], font,
					wrapWidth, wrapWidth, true);

			String sub = null;
			// subtitles must be at least as long as items. Blank subtitles are skipped, and only
			// the first wrapped line of a subtitle is kept.
			if( subtitles != null && subtitles[i] != null && !subtitles[i].trim().equals("") ) {
				String[] temp = AppController.wrapText(subtitles[i], font,
						wrapWidth, wrapWidth, true);
				if(  temp[0]!= null ) {
					sub = temp[0];
				}
			}

			if( sub != null ) {
				// Add the subtitle if there is one... should be only one line of subtitle
				String[] newLines = new String[lines.length + 1];
				int j;
				for( j = 0;j<lines.length;j++ ) {
					newLines[j] = lines[j];
				}
				newLines[j] = sub;
				lines = newLines;
				itemLines[i] = newLines;
			}
			else {
				itemLines[i] = lines;
			}
			// The subtitle line counts toward the item height.
			contentHeight += itemHeight + ((lines.length - 1) * lineHeight);
		}
		contentHeight += 4;
		if (titleLines != null) {
			contentHeight += titleHeight;
		}
	}

	/**
	 * Test if the item with the given index is sufficiently within the visible
	 * region of the screen.
	 * 
	 * @param itemIndex
	 *            number of the entry in the list.
	 */
	private boolean isItemVisible(int itemIndex, boolean scrollDown) {
		if (items != null && itemIndex < items.size()) {
			MessageRow item = (MessageRow) items.elementAt(itemIndex);
			if (item.getTop() + (lineHeight * 2) >= screen.getScrollOffset()
					&& item.getBottom() - lineHeight <= viewBottom) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Handles the tapping of the item, if the tap was over one of the entries
	 * in the list.
	 */
	public boolean onPointer(int x, int y) {
		// Detect if stylus was on an item.
		if (y > viewTop && y < viewBottom) {
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					if (((MessageRow) items.elementAt(i))
							.contains(x, y)) { 
						if (i != selectedIndex) {
							selectedIndex = i;
							refreshLayout();
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean pointerPressed(int x, int y) {
		pointerY = y;
		// The scroller is fed only when the content overflows the screen.
		if (y > viewTop && y < viewBottom) {
			// Tell inertial scroller where tap occurred.
			if (items != null) {
				if (contentHeight > screen.getContentHeight()) {
					scroller.press(y);
				}
				for (int i = 0; i < items.size(); i++) {
					if (((MessageRow) items.elementAt(i)).contains(x,
							y)) {
						pressedIndex = (short) i;
						// Wait before auto-select.
						dragHelper.start(x, y);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Always returns false, even when it scrolls.
	 */
	public boolean pointerDragged(int x, int y) {
		if (items != null && items.size() > 0 && pressedIndex != -1
				&& pressedIndex < items.size()) {
			MessageRow message = (MessageRow) items.elementAt(pressedIndex);
			// Stop the drag helper when the pointer moves off the pressed item.
			if (y < message.getTop() || y > message.getBottom() && dragHelper.isRunning()) {
				dragHelper.stop();
			}
			if (contentHeight > screen.getContentHeight()) {
				scroller.drag(y);
				if (y < message.getTop() || y > message.getBottom()) {
					// Scroll unless at an edge and moving past it.
					if (scrollPos > 0 && scrollPos < maxScroll + screen.getScrollOffset()
							|| scrollPos == 0 && scroller.getVelocity() < 0
							|| scrollPos == maxScroll + screen.getScrollOffset() && scroller.getVelocity() > 0) {
						scrollPos = AppController.clamp(scrollPos
								- (int) scroller.getVelocity(), 0, maxScroll);
					}
					// Clear the selection while scrolling.
					selectedIndex = -1;
					controller.repaint();
				}
			}
			pointerY = y;
		}
		return false;
	}

	public boolean pointerReleased(int x, int y) {
		pointerY = y;
		if (dragHelper.isRunning()) {
			dragHelper.stop();
		}
		//if stylus was released on the point list
		if (y > viewTop && y < viewBottom && items != null) {
			// If dragging vertically, fling instead of select.
			if (contentHeight > screen.getContentHeight()) {
				// Scroll unless at an edge and moving past it.
				if (scrollPos > 0 && scrollPos < maxScroll + screen.getScrollOffset()
						|| scrollPos == 0 && scroller.getVelocity() < 0
						|| scrollPos == maxScroll + screen.getScrollOffset() && scroller.getVelocity() > 0) {
					// Fling only after enough movement.
					if (scroller.getPressCount() >= 10) {
						scroller.fling();
					}
				}
			}
			// Select if released on the already selected item.
			for (int i = 0; i < items.size(); i++) {
				// A tap on an unselected item does not fire here; only a release on the already
				// selected item sends FIRE to the current screen, which passes it to handleKey.
				if (((MessageRow) items.elementAt(i)).contains(x, y)) { 
					if (i == selectedIndex) {
						// Simulate mark pressed as if the user pressed the center key
						AppController.getCurrentScreen().keyPressed(0, Canvas.FIRE);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Updates the scroll position so that the selected item is visible.
	 */
	public synchronized void updateScroll() {
		int itemTop = 0, itemBottom = 0;
		//compute unselected scroll pos
		if (contentHeight > screen.getContentHeight()) {
			scrollPos = AppController.clamp(scrollPos - scroller.getDelta(), 0, maxScroll);
			itemTop = (scrollPos * -1) + padding;
			if (scrollPos != maxScroll) {
				itemTop += screen.getScrollOffset();
			}
		}
		//if the screen title is available
		if (titleLines != null) {
			//the starting index should point below the title area
			for (int i = 0; i < titleLines.length; i++) {
				itemTop += titleFont.getHeight();
			}
			itemTop += 4;
		}
		
		//start the bottom at the top of the first item
		itemBottom = itemTop;
		
		if (selectedIndex != 0) {
			int selectedTop = itemTop;

			//go though the items to find the index of the selected one
			for (int i = 0; i <= selectedIndex; i++) {
				if (i == selectedIndex) {
					//record the top position of the selected item
					selectedTop = itemBottom;
				}

				int rowHeight = 0;
				// The first line adds itemHeight, each further line adds lineHeight, as in
				// wrapItems.
				for (int row = 0; row < itemLines[i].length; row++) {
					if (row != 0) {
						rowHeight += lineHeight;
					} else {
						rowHeight += itemHeight;
					}
				}
				itemBottom += rowHeight;
			} //for

			// If selected item is off-screen, scroll it into view.
			if (selectedTop < 0 || itemBottom > viewBottom) {
				scrollPos = -(itemTop - screen.getScrollOffset()) + (itemBottom - screen.getContentHeight()) + 2;
			}
		} else {
			//reset the item position to the list's top
			scrollPos = 0;
		}
	} // updateScroll()

	/**
	 * Rebuilds the item rectangles on every call; pointer hit tests and key scrolling rely on
	 * them.
	 */
	public void paint(PaintContext g) {
		int itemTop, rowHeight;
		if (itemLines != null && itemLines.length > 0) {
			// Stop scroll immediately if switching to another screen.
			if (!screen.isActive()) {
				scroller.stop();
				screen.updateLayout();
			}
			// Compute the top of the first row, following the scroll position if the content overflows.
			if (contentHeight > screen.getContentHeight()) {
				// Follow the fling while it is in progress.
				if (scroller.isMoving()) {
					scrollPos = AppController.clamp(scrollPos - scroller.getDelta(), 0, maxScroll);
				}
				itemTop = (scrollPos * -1) + padding;
				// Stops a fling as soon as either end is reached.
				if ((scrollPos == 0 || scrollPos == maxScroll)
						&& scroller.isMoving()) {
					scroller.stop();
				}
				if (scrollPos == maxScroll) {					
					scrollPos += screen.getScrollOffset();
				} else {
					itemTop += screen.getScrollOffset();
				}
			} else {
				scrollPos = 0;
				itemTop = top + scrollPos + padding;
			}

			// Draw the title lines.
			if (titleLines != null) {
				//reset starting values
				g.setColor(0x000);
				g.setFont(titleFont);
				//draw the info from each title line
				for (int i = 0; i < titleLines.length; i++) {
					if (itemTop + titleFont.getHeight() > top
							&& itemTop < top + visibleHeight) {
						g.drawString(titleLines[i], left + 2, itemTop
								+ textBaseline, Graphics.BASELINE | Graphics.LEFT);
					}
					//move to the next title line
					itemTop += titleFont.getHeight();
				}
				itemTop += 4;
			}
			items = new Vector(itemLines.length);
			//go though the items to be displayed
			for (int i = 0; i < itemLines.length; i++) {
				//set some starting values
				rowHeight = itemHeight + ((itemLines[i].length - 1) * lineHeight);
				MessageRow item = new MessageRow();
				item.setX(left);
				item.setY(itemTop);
				item.setHeight(rowHeight);
				item.setWidth(width);
				items.addElement(item);
				// Only render the item when the item is visible on the screen
				if (itemTop + rowHeight > 0 && itemTop + rowHeight > top
						&& itemTop < top + visibleHeight) {
					// Draw background for the selected item
					if (i == selectedIndex) {
						// The highlight is 2 px shorter than the row, leaving a gap between
						// adjacent rows.
						int h = itemHeight + ((itemLines[selectedIndex].length - 1) * lineHeight) - 2;
						g.setColor(0x6699CC); // Blue
						g.fillRect(left + 1, itemTop + 1, width - 2, h);
					}
					//what type of box should be used?
					switch (displayStyle) {
					case 1: { //marked box
						//set some values to draw the box
						int xPos = left + 2, yPos = itemTop + (itemHeight - markSize) / 2;
						boolean isMarked = checkedStates[i];
						//draw the box
						g.setColor(0xffffff);
						g.fillRect(xPos + 1, yPos + 1, markSize - 1, markSize - 1);
						g.setColor(0x0);
						g.drawRect(xPos, yPos, markSize, markSize);

						if (isMarked) {
							// Draw a small "X" mark
							g.setColor(0xff6600); // Orange
							// Three parallel strokes per diagonal make the X 3 px thick.
							g.drawLine(xPos + 3, yPos + 3, xPos + markSize - 3, yPos + markSize - 3);
							g.drawLine(xPos + 4, yPos + 3, xPos + markSize - 3, yPos + markSize - 4);
							g.drawLine(xPos + 3, yPos + 4, xPos + markSize - 4, yPos + markSize - 3);
							g.drawLine(xPos + 3, yPos + markSize - 3, xPos + markSize - 3, yPos + 3);
							g.drawLine(xPos + 3, yPos + markSize - 4, xPos + markSize - 4, yPos + 3);
							g.drawLine(xPos + 4, yPos + markSize - 3, xPos + markSize - 3, yPos + 4);
						}
						break;
					}
					case 2: { //radio button
						//set some values
						int xPos = left + 2, yPos = itemTop + (itemHeight - markSize) / 2;
						boolean isMarked = checkedStates[i];
						//draw the circle
						g.setColor(0x333333);
						// Three nested circles; the innermost turns orange when checked.
						g.drawArc(xPos, yPos, markSize, markSize, 0, 360);

						//draw the inner circle
						g.setColor(0xffffff);
						g.drawArc(xPos + 1, yPos + 1, markSize - 2, markSize - 2, 0, 360);

						if (isMarked) {
							g.setColor(0xff6600);   // Orange
							g.drawArc(xPos + 2, yPos + 2, markSize - 4, markSize - 4, 0, 360);			
						}
						break;
					}
					case 3: { // icons
						Image icon;
						if( !multiIcons ) {
							if( !iconOnly ) {
								icon = checkedStates[i] == false ? offIcon : onIcon;
							}
							else {
								icon = offIcon;
							}
						}
						else {
							//draw the current icon
							icon = offIcon;
						}
						if( icon != null ) {
							// Every image here is placed using offIcon's height, so onIcon and the
							// extra icons line up only if they share it.
							g.drawImage(icon, left + 2, itemTop + (itemHeight - offIcon.getHeight()) / 2,
									Graphics.TOP | Graphics.LEFT);
							if( multiIcons ) {
								int index = iconIndexes[i];
								if( index != -1 && extraIcons != null && index < extraIcons.length) {
									//draw extra icon
									g.drawImage(extraIcons[index], left + 2,
											itemTop + (itemHeight - offIcon.getHeight()) / 2, Graphics.TOP
											| Graphics.LEFT);
								}
							}
							else if( iconOnly && checkedStates[i] == true )	{
								g.drawImage(onIcon, left + 2, itemTop + (itemHeight - offIcon.getHeight()) / 2,
										Graphics.TOP | Graphics.LEFT);
							}
						}
						break;
					}
					}

					// Same width as in setItems, so the text starts where the wrap width expects.
					int iconWidth = 0;
					if (displayStyle == 3) {
						if (offIcon != null) {
							iconWidth = offIcon.getWidth() + 4;
						} else {
							iconWidth = 4;
						}
					} else {
						iconWidth = markSize + 8;
					}

					// Draw text, white on the selected item
					if (i != selectedIndex) {
						g.setColor(0x000);
					} else {
						g.setColor(0xffffff);
					}
					//draw the info from each item line
					g.setFont(font);
					for (int j = 0; j < itemLines[i].length; j++) {
						if (j == 0) {
							// The first line is centred in itemHeight; continuation lines sit 3 px
							// above their baseline.
							g.drawString(itemLines[i][j], left + 2
									+ iconWidth, itemTop + textBaseline + 1 + (itemHeight - lineHeight) / 2,
									Graphics.BASELINE | Graphics.LEFT);
							itemTop += itemHeight;
						} else { // multiline element
							g.drawString(itemLines[i][j], left + 2
									+ iconWidth, itemTop + textBaseline - 3,
									Graphics.BASELINE | Graphics.LEFT);
							itemTop += lineHeight;
						}
					}
				} else { // Item is off screen
					// Off-screen items still advance itemTop so later rows keep their positions.
					for (int j = 0; j < itemLines[i].length; j++) {
						if (j == 0) {
							itemTop += itemHeight;
						} else { // multiline element
							itemTop += lineHeight;
						}
					}
				}
			} //for
		}
	} //paint()

	/**
	 * Keys '8', '2' and '5' are excluded so number input is not read as navigation. Down wraps to
	 * the top and Up from the first item wraps to the bottom. locked blocks only Fire.
	 */
	public boolean handleKey(int keyCode, int action) {
		if (itemLines != null && itemLines.length > 0 && selectedIndex != -1) { // Arrow keys work even when marking is locked
			if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) { // Down, but not the 8 key
				int next = selectedIndex + 1;
				if (next >= itemLines.length) { // At bottom of list, wrap around
					scrollPos = 0;
					selectedIndex = 0;
					return true;
				}
				selectedIndex++;
				if (!isItemVisible(next, true)) {
					// Scroll off bottom
					scrollPos = ((MessageRow) items.elementAt(next))
							.getBottom()
							+ padding
							- screen.getScrollOffset()
							- screen.getContentHeight()
							+ scrollPos;
					return true;
				}
				return true;
			} else if (action == Canvas.UP && keyCode != Canvas.KEY_NUM2) { // Up, but not the 2 key
				int h = itemHeight;
				int next = selectedIndex - 1;
				if (next <= 0) {
					if (next == 0) { // Move to the first item
						scrollPos = 0;
						selectedIndex = 0;
					} else { // Off the top of the list, wrap around
						selectedIndex = itemLines.length - 1;
						scrollPos = maxScroll + h;
					}
					return true;
				} else { 
					if (!isItemVisible(next, false)) {
						MessageRow prevRow = (MessageRow) items.elementAt(next);
						MessageRow selectedRow = (MessageRow) items.elementAt(selectedIndex);
						// Scrolls up by the distance between the two items' tops.
						int distance = selectedRow.getTop() - prevRow.getTop();
						scrollPos = scrollPos - distance;
					}
					selectedIndex--;
					return true;          
				}
			} else if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) { // Fire, but not the 5 key
				if (!locked) { 
					switch (displayStyle) {
					case 1: //marked box
					case 3: // icons
						checkedStates[selectedIndex] = !checkedStates[selectedIndex];
						return true;
					case 2: //radio button
						if (!checkedStates[selectedIndex]) {
							setAllChecked(false);
							checkedStates[selectedIndex] = true;
							return true;
						}
						// An already checked radio item stays checked and the key is reported
						// unhandled.
						break;
					}
				}
			}
		}
		return false;
	}

}
