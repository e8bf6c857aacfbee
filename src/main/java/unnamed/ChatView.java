/*
 * Keeps a chat history for each open conversation and draws the selected one below a row of tabs.
 * items and itemLines are parallel vectors: the item at position i owns the vector of wrapped
 * Strings lines at position i, so every add or removal changes both at the same index, and
 * selectedIndex and selectedItem point into them. appendMessage, appendWrappedLines and
 * removeLinesWithPrefix change those line vectors and then call updateLayout, which recomputes
 * totalHeight and contentHeight. paint, handleKey and the pointer handlers use those two values to
 * limit scrollOffset. Pointer drags feed the static scroller, and paint applies its pending delta
 * on the next frame; tabs, pendingItems, needsRefresh and scroller are static, so every ChatView
 * shares them.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChatView extends BaseView {
    
    /**
     * Tab strip shared by all instances; the first updateFonts call creates it and later calls
     * only resize it.
     */
    private static ChatTabs tabs;
    
    /**
     * Currently shown item; every method that changes the selection updates it together with
     * selectedIndex.
     */
    private Object selectedItem;
    
    /**
     * Open conversations in tab order; additions and removals are wrapped in synchronized blocks
     * on this vector.
     */
    private Vector items;
    
    /**
     * One Vector of Strings lines for each entry of items, kept at the same index.
     */
    private Vector itemLines;
    
    /**
     * Roster items for which sendText has already appended its one-time notice; removeSelected
     * takes the selected item out again.
     */
    public static Vector pendingItems = new Vector();
        
    /**
     * When set, the next updateLayout moves scrollOffset to contentHeight, which shows the newest
     * lines, and then clears the flag.
     */
    private static boolean needsRefresh;
    
    /**
     * Region where the last press landed: 1 for the tab row, 2 for the area below it, -1 for none.
     * A release acts only on the region it was pressed in, and a drag that scrolls resets this to
     * -1.
     */
    private short hitArea = -1;
    /**
     * Picks header gradient colors by tab index and name.
     */
    private Strings colorScheme;
   
    
    private Font baseFont;
    private Font textFont;
    /**
     * Built lazily from baseFont by getBoldFont.
     */
    private Font boldFont = null;
    
    /**
     * Baseline offsets for baseFont and textFont, added to y when drawing with the BASELINE
     * anchor.
     */
    private int titleOffset;
    private int textOffset;
    
    /**
     * Height of the tab row, set to twice the text font height.
     */
    private int rowHeight;
    
    /**
     * getLineHeight clears this when the text font is taller than the fixed line height; text is
     * then drawn at the top of each row instead of centered.
     */
    private boolean verticallyCentered = true;
	/**
	 * Shared drag and fling helper; each constructor call replaces it with a new one.
	 */
	private static MessageRow scroller;
    /**
     * Row height for lines that isMarkedLine accepts.
     */
    private int wrappedLineHeight;
    /**
     * Wrap width for message text: the screen width minus 8.
     */
    private int wrapWidth;
    /**
     * Index into items and itemLines, or -1 when nothing is open.
     */
    private int selectedIndex;

    // tab row with the open items
    private MessageRow topArea = null;
    // area below the tab row
    private MessageRow bottomArea = null;
    
    /**
     * Largest allowed scrollOffset, set by updateLayout.
     */
    protected int contentHeight = -1;

	
    public void setViewHeight(int height){
    	viewHeight = height;
    }
    public boolean canScroll(){
        return false;
    }
    public static ChatTabs getTabs(){
        return tabs;
    }
    
    /**
     * Adds the object only if no matching item is open yet, then selects it. selectedItem holds
     * the passed object, while selectedIndex comes from indexOfItem and so points at a matching
     * open entry, such as a roster item with the same bare JID. Returns whether a new tab was
     * created.
     */
    public boolean addAndSelect(Object o) {
        boolean added = addItem(o);
        selectedItem = o;
        selectedIndex = indexOfItem(selectedItem);
        updateLayout();
        return added;
    }
    
    public void addRosterItem(final Object group, final RosterItem item){
        ((RosterGroup)group).insertSorted(item);
    }
    
    /**
     * Replaces both parallel vectors so the view starts empty; selectedIndex and selectedItem keep
     * their values.
     */
    public void resetLists(){
        items = null;
        itemLines = null;
        items = new Vector();
        itemLines = new Vector();
    }
    
    /**
     * Takes effect only at the next updateLayout, which then scrolls to the end.
     */
    public void markDirty(){
        needsRefresh = true;
    }
    
    public Object getSelectedItem(){
        return selectedItem;
    }
    
    public Vector getItems(){
        return items;
    }
    
    public int getViewHeight(){
    	return viewHeight;
    }

    /**
     * Takes baseFont's face and size and adds underline to its style. The result is cached until
     * updateFonts rebuilds it.
     */
    public Font getBoldFont() {
        if (boldFont == null) {
            boldFont = Font.getFont(baseFont.getFace(), baseFont.getStyle() | Font.STYLE_UNDERLINED, baseFont.getSize());
        }
        return boldFont;
    }
    /**
     * Appends a tab only when indexOfItem finds no match, and pairs it with an empty line vector
     * of initial capacity 50 so both vectors keep the same length.
     */
    public boolean addItem(Object o){
        if (indexOfItem(o) == -1){
            synchronized (items) {
                items.addElement(o);
            }
            Vector v = new Vector(50);
            itemLines.addElement(v);
            return true;
        }
        return false;
    }
    
    /**
     * Adds the roster item to the group unless the group's item list already contains it.
     */
    public void addRosterItemOnce(final Object group, final RosterItem r){
        final RosterGroup s = ((RosterGroup)group);
        if (s.getItems().indexOf(r) == -1)
            s.addItem(r);
    }
    
    /**
     * @param str string to be checked
     * @return <code>true</code> if <code>str</code> starts with some
     *          unique marker, <code>false</code> otherwise
     */
    private boolean isMarkedLine(String str) {
        // Null text, which part-based lines have, never counts as marked.
        if (str != null
                && (str.startsWith("")
                        || str.startsWith("")
                        || str.startsWith("")
                        || str.startsWith("")
                        || str.startsWith("")
                        || str.startsWith("")
                        || str.startsWith(""))) {
            return true;
        }
        return false;
    }
    
    /**
     * Uses the fixed line height plus 4 pixels when the text font fits in it. For example, a fixed
     * height of 16 gives 20, so a font 18 pixels high yields 20, while a font 22 pixels high
     * yields 22 and switches off vertical centering.
     */
    private int getLineHeight() {
        int fixedHeight = Strings.getFixedLineHeight() + 4;
        if (fixedHeight != 0 && textFont.getHeight() <= fixedHeight) {
            return fixedHeight;
        } 

        verticallyCentered = false;
        return textFont.getHeight();
    }
    
    /**
     * Starts a scroller gesture only when the content is taller than the visible area, then
     * records the region that was hit so handlePointerReleased can match it. Presses in the tab
     * row go to tabs; presses below the row are always consumed.
     */
    public boolean handlePointerPressed(int x, int y){
    	pointerY = y;
    	if (totalHeight > super.screen.getVisibleHeight()) {
			scroller.press(y);
		}
        if (topArea.contains(x, y)) {
            hitArea = 1;
            if (tabs != null) {
                if (tabs.pointerPressed(x, y)) {
                    return true;
                }
            }
        } else if (bottomArea.contains(x, y)) {
            hitArea = 2;
            return true;
        }
        return false;
    }
    
    /**
     * Creates the chat view with no items.
     * 
     * @param width  width of the view
     * @param height height of the view
     * @param scr    parent screen
     */
    public ChatView(final int width, final int height, Screen scr) {
        // Anchors the view at top-left; the size is set just below.
        super(0, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, scr);  // BaseView
        super.width = width;
        rowWidth = super.width;
        this.setBGColor();
        this.viewHeight = height;
        this.items = new Vector();
        this.itemLines = new Vector();
        this.colorScheme = new Strings(false, false, false, false);
        // Has to run before the areas are built, because it sets rowHeight and creates the shared
        // tabs.
        updateFonts(scr);
        // Leaves 8 pixels of margin: 5, 1 and 2 pixels taken off the screen width.
        wrapWidth = super.screen.getWidth() - 5 - 1  - 2 ;
        // top area (tab row)
        topArea = new MessageRow();
        topArea.setX(0);
        topArea.setY(super.screen.getTop());
        topArea.setWidth(rowWidth);
        topArea.setHeight(rowHeight);
         
        // bottom area
        bottomArea = new MessageRow();
        bottomArea.setX(0);
        // Starts one pixel below the tab row and fills the rest of viewHeight.
        bottomArea.setY(super.screen.getTop() + rowHeight + 1);
        bottomArea.setWidth(rowWidth);
        bottomArea.setHeight(this.viewHeight - (rowHeight + 1));
        
        scroller = new MessageRow(uiUtils);
    }
    
    /**
     * Reloads the fonts after the size setting changes and derives the row metrics from textFont.
     * If the bold font was already built, it is rebuilt so it matches the new baseFont.
     */
    public void updateFonts(Screen scr){
        baseFont = FontUtil.getFont(FontUtil.getDefaultSize());
        titleOffset = FontUtil.getBaselineOffset(baseFont);
        textFont = FontUtil.getTextFont(Strings.getSettings().fontSize);
        textOffset = FontUtil.getBaselineOffset(textFont);
        if (boldFont != null){
            boldFont = null;
            getBoldFont();
        }
        // The tab row is two text lines high; for example, a 15 pixel font gives a 30 pixel row.
        rowHeight = textFont.getHeight();
        rowHeight *= 2;
        
        // tabs is static, so a later view only resizes the existing strip.
        if (tabs == null)
            tabs = new ChatTabs(scr, rowWidth, rowHeight);
        else
            tabs.setHeight(rowHeight);
        // height of marked lines
        wrappedLineHeight = textFont.getHeight() + 2;
    }
    /**
     * Sends the text as an outgoing message in the selected tab. Before that, a roster item that
     * is not yet pending, has presence state 5 and has the tested capability gets a one-time
     * notice line. The notice is formatted from string 743 with the roster name, or with the
     * display name when the roster name is null or empty, after removeLinesWithPrefix clears
     * earlier matching lines.
     */
    public void sendText(final String text) {
        needsRefresh = true;
        if (selectedItem instanceof RosterItem) {
            RosterItem r = ((RosterItem) selectedItem);
            if (!pendingItems.contains(selectedItem) && r.getPresenceState() == 5 && r.hasCapability("")) {
                pendingItems.addElement(selectedItem);
                removeLinesWithPrefix(selectedItem, "");
                appendWrappedLines(selectedItem, "", Strings.format((short) 743, 
                        (r.rosterName != null
                                && !r.rosterName.equals("")
                                        ? r.rosterName
                                        : r.displayName)));
            }
        }
        // A null item makes appendMessage use the selected tab and flag the header as the user's
        // own.
        appendMessage(null, null, text, null);
    }
    
    /**
     * Adds up the heights of the selected tab's lines into totalHeight, using wrappedLineHeight
     * for marked lines and getLineHeight for the rest. selectedIndex must be a valid index.
     */
    public void updateLayout(){
        
        Vector v = (Vector) itemLines.elementAt(selectedIndex); 
        int height = getLineHeight();
        totalHeight = 0;
        if(v != null){
	        for (int i = 0; i < v.size(); ++i) {
	            Strings line = (Strings) v.elementAt(i);
	            if(line != null){
	                if (!isMarkedLine(line.text)) {
	                    totalHeight += height;
	                } else {
	                    totalHeight += wrappedLineHeight;
	                }
	            }
	        }
        }
        // contentHeight is the scroll limit: the line total minus the header height, plus the
        // bottom bar, the tab row, 2 pixels and both margins. For example, 600 of lines, a header
        // of 20, a bar of 30, a row of 40 and zero margins give 652.
        contentHeight = totalHeight - uiUtils.getHeaderHeight() + super.screen.getBottomBarHeight() + rowHeight  + 2 + 
                            topMargin + bottomMargin;

        // Jumps to the end so the newest lines are visible after a refresh.
        if (needsRefresh) {
            scrollOffset = contentHeight;
            needsRefresh = false;
        }
    }
    
    /**
     * Matches with equals first. Failing that, a roster item matches one with the same bare JID
     * and a room matches one whose name is equal ignoring case, so a new object for a chat that is
     * already open maps to its existing tab. Returns -1 when nothing matches or the list is empty.
     */
    private int indexOfItem(Object item){
        synchronized (items) {
            if(items == null || items.size() <= 0)
                return -1;
            
            int pos = items.indexOf(item);
            if (pos == -1 && item instanceof RosterItem) {
            	// look for an item with the same bare JID
            	int size = items.size();
            	for(int jx = 0; jx < size; jx++) {
            		Object o1 = items.elementAt(jx);
            		if (o1 instanceof RosterItem) {
            			if (((RosterItem)o1).hasSameBareJid((RosterItem) item)) {
            				pos = jx;
            				break;
            			}
            		}
            	}            	      	
            }
            if (pos == -1 && item instanceof ServerEntry) {
            	// look for a room with the same name, ignoring case
            	ServerEntry temporary = (ServerEntry)item;
            	int size = items.size();
            	for(int jx = 0; jx < size; jx++) {
            		Object o1 = items.elementAt(jx);
            		if (o1 instanceof ServerEntry) {
            			if (((ServerEntry)o1).name.toLowerCase().equals(temporary.name.toLowerCase())) {
            				pos = jx;
            				break;
            			}
            		}
            	}       
            }
            return pos;
        }
    }
    
    /**
     * Closes every room tab. Active rooms are first closed through AppController; then each room's
     * line vector is emptied and both parallel entries are removed. Rooms are collected into a
     * separate vector first so that indices do not shift during the scan.
     */
    public void removeTemporaryItems() {
        if(items != null){
            synchronized (items) {
            	Vector rooms = new Vector(items.size());
            	for (int i = 0; i < items.size(); ++i) {
            		if (items.elementAt(i) instanceof ServerEntry) {
            			final ServerEntry item = (ServerEntry) items.elementAt(i);
            			if (item.active) {
            				AppController.closeChat(item.name);
            			}
            			rooms.addElement(items.elementAt(i));
            		}
            	}
            	//remove items
            	if (rooms.size() > 0) {
            		for (int i = 0; i < rooms.size(); ++i) {
                		// The index is looked up again on each pass because earlier removals shift
                		// positions.
                		final int index = items.indexOf(rooms.elementAt(i));
                		Vector v = (Vector) itemLines.elementAt(index);
                        v.removeAllElements();
                        itemLines.removeElementAt(index);
                        items.removeElementAt(index);
                	}
            	}
            	// If the selected item was a room, the selection falls back to the first tab, or
            	// to -1 when no tabs remain.
            	selectedIndex = indexOfItem(selectedItem);
            	if (selectedIndex == -1) {
            		selectedItem = items.size() > 0 ? items.elementAt(0) : null;
            		selectedIndex = items.size() > 0 ? 0 : -1;
            	}
            }
        }
    }
    
    /**
     * Removes one tab and its lines and keeps the selection on the same item. Removing a tab
     * before the selected one shifts the index down: with tab 3 selected, removing tab 1 gives 2.
     * Removing the selected tab moves to the first tab, clears the tab colors and forces a full
     * repaint.
     */
    public void removeItem(final Object item){
        final int index = indexOfItem(item);
        if (index >= 0){
            Vector v = (Vector) itemLines.elementAt(index);
            if (v != null){
                v.removeAllElements();
                itemLines.removeElementAt(index);
            }
            synchronized (items) {
                items.removeElementAt(index);
            }
            
            if (index == selectedIndex){
                selectedIndex = items.size() > 0 ? 0 : -1;
                selectedItem = items.size() > 0 ? items.elementAt(0) : null;
                this.colorScheme.clearColors();
                uiUtils.invalidate(true);
                if (selectedItem != null) updateLayout();
            } else if (index < selectedIndex) {
                selectedIndex--;
            }
            refreshItems();
        }
    }
    
    /**
     * Closes the selected tab, which needs a valid selectedIndex, and drops it from pendingItems
     * so a later sendText can add its notice again. The selection then moves to the first
     * remaining tab.
     */
    public void removeSelected(){
        pendingItems.removeElement(selectedItem);
        ((Vector) itemLines.elementAt(selectedIndex)).removeAllElements();
        itemLines.removeElementAt(selectedIndex);
        synchronized (items) {
            items.removeElementAt(selectedIndex);
        }
        if (items.size() > 0){
            // Drops the color entry for the closed tab's index.
            colorScheme.removeColor(selectedIndex);
            selectedIndex = 0;
            selectedItem = items.elementAt(selectedIndex);
            updateLayout();
        } else {
            selectedIndex = -1;
            selectedItem = null;
            colorScheme.clearColors();
        }
        scroller.setX(-1);
        refreshItems();
    }
    // eventType: 1 up, 2 left, 5 right, 6 down; keyCode 50, 52, 54, 56 are the keys '2', '4', '6', '8'
    public boolean handleKey(int keyCode, int eventType) {
    	// Left in a left-to-right layout, or right in a right-to-left one, selects the previous
    	// tab; the opposite direction selects the next tab. The digit keys 4 and 6 do not switch
    	// tabs.
    	if((eventType == 2 && keyCode != 52 && PaintContext.layoutDirection == 0)
                || (eventType == 5 && keyCode != 54 && PaintContext.layoutDirection == 1)){
            if(items.size() > 1 && selectedIndex > 0){
                selectedIndex--;
                selectedItem = items.elementAt(selectedIndex);
                removeLinesWithPrefix(selectedItem, "");
                // Setting needsRefresh makes updateLayout scroll the newly shown tab to its end.
                needsRefresh = true;
                updateLayout(); 
                return true;
            }
        } else if ((eventType == 2 && keyCode != 52 && PaintContext.layoutDirection == 1)
                || (eventType == 5 && keyCode != 54 && PaintContext.layoutDirection == 0)){
            if(items.size() > 1 && selectedIndex < items.size() - 1){
                selectedIndex++;
                selectedItem = items.elementAt(selectedIndex);
                removeLinesWithPrefix(selectedItem, "");
                needsRefresh = true;
                updateLayout();
                return true;
            }
        } else if (eventType == 1 && keyCode != 50) {
        	// Scrolls up by one line, which is the fixed line height or else the text font height,
        	// and never goes below 0. For example, scrollOffset 10 with a 16 pixel line goes to 0.
        	// Up is always consumed.
        	if (scrollOffset > 0) {
		        int textH = Strings.getFixedLineHeight();
		        if (textH == 0) {
				    textH = textFont.getHeight();
		        }
		        if (textH > scrollOffset) {
				    textH = scrollOffset;
		        }
		        scrollOffset -= textH;
		        // If the offset is still above contentHeight, as it can be after paint adds the
		        // screen top, it steps back by one more tab row.
		        if (scrollOffset > contentHeight) {
				    scrollOffset -= rowHeight;
		        }
		    }
		    return true;
        } else if (eventType == 6 && keyCode != 56) {
        	// Space left below the view. For example, totalHeight 500, scrollOffset 100,
        	// viewHeight 300 and rowHeight 40 give 500 - 100 - 259 = 141, so a 16 pixel step is
        	// taken in full; a smaller remainder is scrolled exactly.
        	int maxH = totalHeight - scrollOffset - (viewHeight - rowHeight - 1);
        	if (maxH > 0) {
		        int textH = Strings.getFixedLineHeight();
		        if (textH == 0) {
		            textH = textFont.getHeight();
		        }
		        if (textH > maxH) {
		            textH = maxH;
		        }
		        scrollOffset += textH;
		        return true;
        	}
		    return true;
        }
        return false;
    }
    
    /**
     * Ends a gesture. A fling is released only when the content overflows, the drag covered at
     * least 10 pixels, and the offset is inside its range or moving back into it from an end. A
     * tap that started and ended in the tab row switches to the tab that tabs reports; a tap in
     * the lower area is passed to the chat screen.
     */
    public boolean handlePointerReleased(int x, int y){
        Screen scr = AppController.getCurrentScreen();
        if (totalHeight > super.screen.getVisibleHeight()) {
            if (((scrollOffset > 0) && (scrollOffset < (contentHeight + scr.getHeight()))) 
    			|| ((scrollOffset == 0) && (scroller.getVelocity() < 0))
    			|| ((scrollOffset == contentHeight + scr.getHeight()) && (scroller.getVelocity() > 0))
                ) {
                if (scroller.getDragDistance() >= 10) {
                    scroller.release();
                }
            }
        }
        if (topArea.contains(x, y) && hitArea == 1){
            if (tabs != null) {
                if (tabs.pointerReleased(x, y)) {
                    int clicked = tabs.getSelectedIndex();
                    if (clicked > -1) {
                        // Only an actual tab change scrolls the new tab to its end.
                        if (selectedIndex != clicked) {
                            needsRefresh = true;
                        }
                        selectedIndex = clicked;
                        selectedItem = items.elementAt(selectedIndex);
                        AppController.getCurrentScreen().updateHeader();
                        updateLayout();
                        refreshItems();
                    }
                    return true;
                }
            }
        }
        else if (bottomArea.contains(x, y) && hitArea == 2) {
            ((ChatScreen)super.screen).onBottomAreaPressed();
            return true;
        }
        return false;
    }

    /**
     * Drags in the tab row go to tabs. Drags elsewhere, between the screen top and the bottom bar,
     * move the scroller and apply its velocity to scrollOffset, limited to the range 0 to
     * contentHeight. Returns false in every case.
     */
    public boolean handlePointerDragged(int x, int y) {
    	if (topArea.contains(x, y)){
    		if (tabs != null) {
    			if (tabs.pointerDragged(x, y)) {
    				return true;
    			}
    		}
        } else {
    		if (itemLines != null) {
    	        Screen scr = AppController.getCurrentScreen();
    	        final int bottom = scr.getHeight() - scr.getBottomBarHeight();
    	        final int top = scr.getTop();
    	        scr.getWidth();
    	        // Refreshes the screen metrics; in orientation 0, getLineHeight is called only for
    	        // its effect on verticallyCentered.
    	        Screen.updateMetrics();
    	        if (scr.getOrientation() == 0) {
    	            // updates verticallyCentered
    	            getLineHeight();
    	        }
	        	
	            if ((y > top) && (y < bottom)) {
	    	        if (totalHeight > super.screen.getVisibleHeight()) {
	                    scroller.drag(y);
	                    if (((scrollOffset > 0) && (scrollOffset < (contentHeight + scr.getHeight()))) 
    							|| ((scrollOffset == 0) && (scroller.getVelocity() < 0))
    							|| ((scrollOffset == contentHeight + scr.getHeight()) && (scroller.getVelocity() > 0))
                                ) {
	                        scrollOffset = AppController.clamp(scrollOffset - (int) scroller.getVelocity(), 0, contentHeight);
                            uiUtils.repaint();
                            // A scrolling drag cancels the pending tap, so the release then does
                            // nothing in either area.
                            hitArea = -1;
                        }
	    	        }
	            }
    		}
        }
    	return false;
    }
    
    /**
     * Draws the tab row, then the visible lines of the selected tab, clipped to the space between
     * the tab row and the bottom bar. When the content overflows, the scroller's pending delta is
     * applied to scrollOffset first; otherwise scrollOffset is set to 0. Each line is drawn as a
     * colored header, a highlighted marked line, a run of text parts and images, or plain text.
     */
    public void paint(final PaintContext g) {
        final int fontHeight  = baseFont.getHeight();
        final int textFontHeight = textFont.getHeight();
        int darkColor = 0x336699;
        final int xEnd = super.screen.getWidth();
        int lightColor = 0x6699CC;
        final int yEnd = super.screen.getHeight();
        final int bottomBarHeight = super.screen.getBottomBarHeight();
        
        if (items.size() > 0){
            // tab row with the selected item
            tabs.paint(g, items, selectedIndex, originX, originY, 0);            
            
            // Leaves the tab row out of the clip so scrolled lines never draw over it.
            g.setClip(0, super.screen.getTop() + rowHeight, xEnd, yEnd - bottomBarHeight);
            
            // A reset requested by the screen stops any running fling before the delta is applied.
            if (super.screen.isScrollResetPending()) {
                scroller.stop();
                super.screen.clearScrollReset();
            }
            
            int y;
			if (totalHeight > super.screen.getVisibleHeight()) {
				scrollOffset = AppController.clamp(scrollOffset - scroller.getScrollDelta(), 0, contentHeight);
                // Lines start 2 pixels below the tab row, shifted up by the scroll offset.
                y = -1 * scrollOffset + rowHeight + 2;
		        // The fling stops when it reaches either end of the range.
		        if (((scrollOffset == 0) ||
                        (scrollOffset == contentHeight)) &&
		            (scroller.isScrolling())) {
					scroller.stop();
		        }
				// At the bottom end, the screen top is added to scrollOffset instead of to y.
				if (scrollOffset == contentHeight) {
					scrollOffset += super.screen.getTop();
				} else {
					y += super.screen.getTop();
				}
			} else {  // content fits without scrolling
				scrollOffset = 0;
				y = originY + rowHeight + 2 + scrollOffset;
			}
            
            // After names change, each flagged line is rebuilt with the current label from string
            // 555 between its name delimiters. The flag is then cleared so this runs once per
            // change.
            if (FontUtil.namesChanged && itemLines != null) {
                int count = itemLines.size();
                for (int i1 = 0; i1 < count; i1++) {
                    Vector lines = (Vector) itemLines.elementAt(i1);
                    for (int i2 = 0; i2  < lines.size(); i2++) {
                        Strings line = (Strings) lines.elementAt(i2);
                        if (line.flagged && line.text != null) {
                            int nameStart = line.text.indexOf("");
                            int nameEnd = line.text.indexOf("", nameStart);
                            if (nameEnd != -1 && nameStart != -1) {
                                line.text = new StringBuffer()
                                        .append(line.text.substring(0, nameStart + 1))
                                        .append(Strings.get((short) 555))
                                        .append(line.text.substring(nameEnd, line.text.length()))
                                        .toString();
                                lines.setElementAt(line, i2);
                            }
                        }
                    }
                    itemLines.setElementAt(lines, i1);
                }
                FontUtil.namesChanged = false;
            }
            Vector lines = ((Vector) itemLines.elementAt(selectedIndex));
            boolean enabled;
            // Showing a roster tab calls setOnline(false) on the item. The tab is drawn greyed out
            // when its presence state is 5 and it is not on a legacy network, and its header
            // colors come from its display name.
            if (selectedItem instanceof RosterItem){
                final RosterItem r = ((RosterItem) selectedItem);
                r.setOnline(false);
                
                if (r.getPresenceState() == 5 && !r.isLegacyNetwork()) {
                	enabled = false;
                } else {
                	enabled = true;
                }

                lightColor               = colorScheme.getColor(selectedIndex, ((RosterItem) selectedItem).getDisplayName(), true);
                darkColor                = colorScheme.getColor(selectedIndex, ((RosterItem) selectedItem).getDisplayName(), false);
            } else {
                // Other items are reset through setEnabled(false) or setActive(false) as far as
                // their type allows, and they are always drawn enabled.
                if (selectedItem instanceof ServerEntry) {
                	((ServerEntry)selectedItem).setEnabled(false);
                }
                if (selectedItem instanceof BaseItem) {
                	((BaseItem)selectedItem).setActive(false);
                }
                enabled = true;
            }
            // With a bottom bar present, rows end 1 pixel short on the right.
            int scrollBarSide = 0;
            if (bottomBarHeight > 0) {
                scrollBarSide = 1;
            }
            int lineH = getLineHeight();
            int size = lines.size();

            for (int i1 = 0; i1 < size; i1++) {
                Strings s = (Strings) lines.elementAt(i1);
                String text = s.text;
                int currHeight;
                if (isMarkedLine(text)) {
	                currHeight = wrappedLineHeight;
	            } else {
	                currHeight = lineH;
	            }
                // Only lines that overlap the space between the tab row and the view bottom are
                // drawn, but y advances for every line so later positions stay correct.
                if (y + currHeight > originY + rowHeight + 3 &&
                        y < originY +  viewHeight) {
                    if (text != null && text.startsWith("")) {
                        // header line: sender and time
                        int titleEndIndex = text.indexOf("", 1);
                        // The title starts 6 characters in and runs to the next delimiter; the
                        // time is the 5 characters starting 7 past the end of the title.
                        String title = text.substring(6, titleEndIndex);
                        String time = text.substring(titleEndIndex + 7, titleEndIndex + 7 + 5);
                        // Headers whose title differs from the label from string 555 use per-tab
                        // colors, which come from the sender name in tabs that are not roster
                        // items; headers with that label get a fixed orange gradient.
                        if (!title.equals(Strings.get((short) 555))) {
                            g.setColor(0x6699CC);
                            if (!(selectedItem instanceof RosterItem)) {
                                lightColor               = colorScheme.getColor(selectedIndex, title, true);
                            	darkColor                = colorScheme.getColor(selectedIndex, title, false);
                            }
                            FontUtil.fillGradient(g, 0, y,
                            		super.width - scrollBarSide, textFontHeight,
                            		lightColor, darkColor, true);
                        } else {
                            FontUtil.fillGradient(g, 0, y,
                            		super.width - scrollBarSide, textFontHeight,
                            		0xFE6500, 0xCD3400, true);
                        }
                        
                        if (enabled) {
                            g.setColor(0xFFFFFF);
                        } else {
                            g.setColor(0x777777);
                        }
                        g.setFont(textFont);
                        // Reserves room for the time on the right, so a long title is truncated
                        // instead of running into it.
                        int maxWidth = super.width - 3 - scrollBarSide
                        						- textFont.stringWidth(time) - 3;
                        // 68: BASELINE | LEFT
                        g.drawString(AppController.truncate(textFont, maxWidth, title),
                                         2, y + textOffset, 68);
                        g.setFont(baseFont);
                        // 72: BASELINE | RIGHT
                        g.drawString(time, super.width - 3 - scrollBarSide,
                                        y + titleOffset, 72);
                    } else if (text != null && (text.startsWith("")
                            || text.startsWith("")
                            || text.startsWith("")
                            || text.startsWith("")
                            || text.startsWith("")
                            || text.startsWith(""))) {
                        // A marked line gets a pale band and shows only the text after its first
                        // delimiter.
                        g.setColor(0xFFD270);
                        g.fillRect(0, y, super.width - scrollBarSide, fontHeight);
                        String msg = text.substring(text.indexOf("", 1) + 1);
                        if (enabled) {
            				g.setColor(0x000000);
            			} else {
                            g.setColor(0x777777);
                        }
                        g.setFont(baseFont);
                        g.drawString(msg, 2, y + textOffset, 68);
                    } else {
                        if (!enabled) {
                            g.setColor(0x777777);
                        } else {
                            g.setColor(0x000000);
                        }
                        g.setFont(baseFont);
                        // Lines built from parts are laid out left to right, advancing x by each
                        // image's width or each fragment's text width.
                        Vector tmpLine = s.parts;
                        if (tmpLine != null) {  // line with text parts and images
                            int textPosX = 2;
                            int count = tmpLine.size();
                            for (int i2 = 0; i2 < count; i2++) {
                                Strings word = (Strings) tmpLine.elementAt(i2);
                        	    if (word.kind == 2
                        	            && word.label != null) {
                        	        // An image that cannot be loaded still takes the placeholder
                        	        // width, so the text after it keeps its position.
                        	        Image img = s.getImage(word);
								    if (img != null) {
								        // 20: TOP | LEFT
	        	                        g.drawImage(img, textPosX, y + (lineH - img.getHeight()) / 2 - 1, 20);
	                                    textPosX += img.getWidth();
								    } else {
                                        textPosX += Strings.getImagePlaceholderWidth();
								    }
								} else {
                                    Font currFont = baseFont;
								    g.setFont(currFont);
								    String fragment = word.label;
                                    // Text is centered in the line height unless getLineHeight has
                                    // turned centering off.
                                    int textY = (verticallyCentered ? y + (lineH - currFont.getHeight()) / 2 : y);
                                    g.drawString(fragment, textPosX, textY, 20);
	        	                    textPosX += currFont.stringWidth(fragment);
                                    g.setFont(baseFont);
	        	                }
                            }
                        } else {  // simple line
                            int textY = (verticallyCentered ? y + (lineH - fontHeight) / 2 : y);
                            g.drawString(text, 2, textY, 20);
                        }
                    }
                }
                y += currHeight;
            }
        }
        // restore clipping to the whole screen
        g.setClip(0, 0, xEnd, yEnd);
    }

    /**
     * Returns the text of an item's last message. It walks the lines from newest to oldest,
     * prepending each one, and stops at the first marked line reached after some text was
     * collected. Part-based lines are joined from their text parts; other lines are trimmed. For
     * an unknown item, elementAt(-1) throws, the exception is caught, and the result is empty.
     */
    public String getTextOf(final Object item) {
        StringBuffer res = new StringBuffer(5000);
        int index = indexOfItem(item);

        try {
            Vector lines = ((Vector) this.itemLines.elementAt(index));
            for (int i = lines.size() - 1; i >= 0; --i) {
                StringBuffer sb = new StringBuffer(200);
                Strings line = ((Strings) lines.elementAt(i));
                if (isMarkedLine(line.text)) {
                    if  (res.toString().compareTo("") != 0) {
                        break;
                    }
                } else {
                    if (line.text == null && line.parts != null) {
                        for (int j = 0; j < line.parts.size(); ++j) {
                            sb.append(line.getTextPart(j));
                        }
                    } else {
                        sb.append(line.text.trim());
                    }
                }
                res.insert(0, sb.toString());
            }
        } catch (Exception e) {
            // unknown item: return what was collected
        }
        return res.toString();
    }
    
    /**
     * Deletes every line of the item that starts with the prefix wrapped in delimiters, walking
     * backwards so removals do not skip elements. The layout, scroller and item list are refreshed
     * only when something was removed.
     */
    public void removeLinesWithPrefix(final Object item, final String prefix) {
        String line = new StringBuffer()
        					.append("")
        					.append(prefix)
        					.append("")
        					.toString();
        final int index = indexOfItem(item);
        boolean changed = false;
        if (index != -1) {
        	final Vector lines = (Vector) itemLines.elementAt(index);        	
            for (int i = lines.size() - 1; i >= 0; --i) {
                String text = ((Strings) lines.elementAt(i)).text;
                if (text != null && text.startsWith(line)) {
                    changed = true;
                    lines.removeElementAt(i);
                }
            }
            if (changed) {
                updateLayout();
                scroller.setX(-1);
                refreshItems();
            }
        }
    }
    
    /**
     * Wraps the text to the view width minus 4, drops the oldest lines so the item keeps at most
     * 50, and appends each wrapped line tagged with msgIndex. Returns the number of lines added,
     * or 0 for an unknown item.
     */
    public int appendWrappedLines(final Object item, final String msgIndex, final String text){
        final int index = indexOfItem(item);
        if (index > -1){
            final Vector lines = (Vector) itemLines.elementAt(index);
            String[] arr = new String[0];
            arr = AppController.wrapText(text, textFont, super.width - 4, super.width - 4, true);
            // For example, 48 existing lines plus 5 new ones removes the 3 oldest.
            while(lines.size() + arr.length > 50)
                lines.removeElementAt(0);
            for(int i = 0; i < arr.length; i++)
                lines.addElement(new Strings("" + msgIndex + "" + arr[i], false, false));
            
            updateLayout();
            refreshItems();
            return arr.length;
        }
        return 0;
        
    }
    
    /**
     * Reflows every tab's history to the current wrapWidth. Consecutive continuation lines, those
     * with no text or with none of the three delimiters, are merged into one pending run, and the
     * run is wrapped again when a delimited line or the end of the list is reached. The run is
     * replaced only when wrapping yields more than one line.
     */
    public void rewrapLines() {
        for (int i = 0; i < itemLines.size(); ++i) {
            Vector lines;
            Vector pendingParts = null;
            StringBuffer pendingText = null;
            int firstPendingLine = -1;

            lines = ((Vector) itemLines.elementAt(i));
            // The extra pass with j equal to the size flushes a run that reaches the end of the
            // list.
            for (int j = 0; j <= lines.size(); ++j) {
                Strings line = null;
                if (j < lines.size()) {
                    line = ((Strings) lines.elementAt(j));
                }
                if (j < lines.size()
                        && (line.text == null
                             || (line.text.indexOf("") == -1
                                 && line.text.indexOf("") == -1
                                 && line.text.indexOf("") == -1))) {
                    if (firstPendingLine == -1) {
                        firstPendingLine = j;
                    }
                    // Part lines are merged part by part. The first part, real images and kind 3
                    // parts are appended; any other part is appended after an image or joined with
                    // a space to the text part before it.
                    if (line.text == null) {
                        if (pendingParts == null) {
                            pendingParts = new Vector();
                        }
                        Vector parts = line.parts;
                        for (int k = 0; k < parts.size(); ++k) {
                            Strings part = (Strings) parts.elementAt(k);
                            // kind 1 is text, kind 2 an image
                            if (pendingParts.size() == 0
                                    || part.kind == 2 && part.imageIndex != -1) {
                                pendingParts.addElement(part);
                                continue;
                            }
                            if (pendingParts.size() != 0
                                    && (part.kind != 2 
                                            || part.imageIndex == -1)
                                    && part.kind != 3) {
                                Strings pendingPart = (Strings) pendingParts.lastElement();
                                switch (pendingPart.kind) {
                                    case 2:
                                        pendingParts.addElement(part);
                                        break;
                                    case 1: {
                                            StringBuffer sb = new StringBuffer(pendingPart.label);
                                            sb.append(" ");
                                            sb.append(part.label);
                                            pendingPart.label = sb.toString();
                                        }
                                        break;
                                }
                            } else {
                                pendingParts.addElement(part);
                            }
                        }
                    } else {
                        // Text lines are joined with single spaces, so "good" and "morning" become
                        // "good morning".
                        if (pendingText == null) {
                            pendingText = new StringBuffer();
                        }
                        if (pendingText.length() > 0) {
                            pendingText.append(" ");
                        }
                        pendingText.append(line.text);

                    }
                } else {
                    if ((pendingText != null && pendingText.length() > 0) || (pendingParts != null && pendingParts.size() > 0)) {

                        Strings newLines[];
                        // Part runs are wrapped with baseFont and the underlined font; text runs
                        // are wrapped as plain strings.
                        if (pendingParts != null && pendingParts.size() > 0) {
                            newLines = new Strings(pendingParts).wrap(baseFont, getBoldFont(), wrapWidth);
                        } else {
                            String[] wrapped = AppController.wrapText(pendingText.toString(), baseFont, wrapWidth, wrapWidth, true);
                            newLines = new Strings[wrapped.length];
                            for (int k = 0; k < wrapped.length; ++k) {
                                newLines[k] = new Strings(wrapped[k], false, false);
                            }
                        }
                        if (newLines.length > 1) {
                            for (int k = firstPendingLine; k < j; ++k) {
                                lines.removeElementAt(firstPendingLine);
                            }
                            // Inserting from last to first at one index keeps the wrapped lines in
                            // order.
                            for (int k = newLines.length - 1; k >= 0; --k) {
                                lines.insertElementAt(newLines[k], firstPendingLine);
                            }
                        }
                        pendingText = null;
                        // Moves j to the last line of the rewrapped run, so the loop's increment
                        // continues past it.
                        j = firstPendingLine + (newLines.length - 1);
                        firstPendingLine = -1;
                        pendingParts = null;
                    }

                    System.gc();
                }

            }
        }
    }
    
    /**
     * Appends a message to a tab: a header line with the sender and the current time, then the
     * message wrapped to wrapWidth. The sender is type, or the label from string 555 when item is
     * null. A non-null item is opened as a tab even when the text is empty; a null item targets
     * the selected tab, and empty text adds no lines.
     */
    public void appendMessage(final Object item, String type, final String text, String status) {
        String sender = null;
        if (item != null) {
            sender = type;
            addItem(item);
        }
        if(text.length() > 0){
            final StringBuffer str = new StringBuffer(100);
            str.append("");
            str.append(sender != null ? sender : Strings.get((short) 555));
            str.append("");
            str.append("");
            str.append(AppController.formatTime(System.currentTimeMillis()));
            str.append("");
            
            int index;
            if (item == null) {
                index = selectedIndex;
            } else {
                index = indexOfItem(item);
            }
            boolean isOwner = (item == null);
            
            if (index != -1){
                final Vector lines = (Vector) itemLines.elementAt(index);
                // Each tab keeps at most 50 lines, and the oldest go first.
                if(lines.size() + 1> 50)
                    lines.removeElementAt(0);
                lines.addElement(new Strings(str.toString(), isOwner));
                Strings[] newLines;
                // Parsed text of type 2 keeps its parts and images; other text is wrapped as a
                // plain string.
                Strings parseline = Strings.parse(text);
                if (parseline.type != 2) {
                    String[] wrapped = AppController.wrapText(parseline.text, baseFont, wrapWidth, wrapWidth, true);
                    newLines = new Strings[wrapped.length];
                    for (int k = 0; k < wrapped.length; ++k) {
                        newLines[k] = new Strings(wrapped[k], false, false);
                    }
                } else {
                    newLines = parseline.wrap(baseFont, getBoldFont(), wrapWidth);
                }
                // Trims old lines to make room, but the size check keeps at least the header line
                // that was just added.
                while (lines.size() + newLines.length > 50 && lines.size() > 1) {
                    lines.removeElementAt(0);
                }
                
                // Keeps at most the last 49 wrapped lines so that they fit with the header within
                // 50; for example, 60 lines give x = 11.
                int x = 0;
                int s = newLines.length;
                if (s > 49) {
                    x = s - 49;
                }
                
                for (int i = x; i < newLines.length; ++i) {
                    lines.addElement(newLines[i]);
                }

                // A message for a chat that is not shown and is not a room adds a notice to the
                // selected tab, formatted from string 163 with the sender.
                if (item != null && indexOfItem(item) != selectedIndex && !(item instanceof ServerEntry)) {
                    appendWrappedLines(selectedItem, "", Strings.format((short) 163, sender));
                }

                updateLayout();
                // needsRefresh is set after updateLayout, so the jump to the end happens on the
                // next layout pass.
                needsRefresh = true;
                refreshItems();
            }
        }
    }
}
