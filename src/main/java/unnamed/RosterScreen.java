/*
 * Draws a scrollable list of roster entries, each with a check box, two name lines and an optional
 * avatar, below an optional wrapped header, and turns keys and pointer events into selection,
 * scrolling and check toggling. setItems and setHeader feed updateLayout, which derives the scroll
 * extent; paint then rebuilds rowBounds with one rectangle per item at its current screen
 * position. handleKey, handleTap, handlePress, handleDrag, onPointer and isRowVisible all hit-test
 * against those rectangles, so they act on the layout of the last paint. Most state is static and
 * so shared by every instance, including items, selection, check flags and the kinetic scroller.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Generic list of contacts with check boxes
 * @warning this class is used only for
 * rendering RosterItems
 *
 */
public class RosterScreen extends BaseView implements PointerListener{

    private static MessageRow scroller;           //kinetic scrolling state
    private static boolean[] selectedFlags;         //Booleans for marking selected elements
    private static String[] headerLines;                 //Header for the list, if empty - zero size
    private static Vector items;                    //List of rendering items
    private static Font itemFont;                   //Item font
    private static Object selectedItem;             //RosterItem or General selected item
    private static Image placeholderAvatar=null;    //drawn when there is no custom picture of the contact
    private static Font headerFont;                     //Fixed font for header title
    private static boolean firstDraw=true;          //One-time open select action
    private static int selectedIndex;          //selected contact or item
    private static int headerHeight;                //Height of header block
    private static int rowHeight;                   //each item height
    private static int avatarSize=0;                //Optional square of contact image in roster
    private static int topLimit;                    //y position of top rendering excess
    private static int bottomLimit;                 //y position of bottom rendering excess
    private static int checkSize;                        //size of each check box in selection
    /**
     * -1 until updateLayout computes it; it is the largest scrollOffset the clamps allow.
     */
    protected int scrollLimit;


    /**
     * -1 until a tap lands on a row; handleDrag only acts while it names an existing row.
     */
    private short pendingIndex;                 //row touched on the last tap
    private TouchIntensityController gestures;
    /**
     * Set while a drag scroll hides the selection and restored by FIRE; -1 means nothing saved.
     */
    private short lastSelected;                 //selection saved while scrolling by drag
    /**
     * Rebuilt on every paint with one entry per item, drawn or not, in list order.
     */
    private Vector rowBounds=null;              //border coordinates for each item under view

    public void onMove(int deltaY,int deltaX) {

    }

    /**
     * Returns all items in this list
     * @return the items
     */
    public Vector getItems() {
        return items;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    private void handleSelectionChange() {
       // The ticker is only updated while the kinetic scroller is idle.
       if(!scroller.isRunning())
            openSelected();
    }

    /**
    * Marks all items as unselected
    */
   public void deselectAll() {
       // Does nothing, not even a repaint, before setItems has created the flags.
       if(selectedFlags != null && selectedFlags.length > 0) {
           for(int i=0;i<selectedFlags.length;i++) {
               selectedFlags[i]=false;
           }
           repaint();
       }
   }

   /**
    * Marks all items selected
    */
   public void selectAll() {
       if(selectedFlags != null && selectedFlags.length > 0) {
           for(int i=0;i<selectedFlags.length;i++) {
               selectedFlags[i]=true;
           }
           repaint();
       }
   }

   /**
    * Returns all selected items for Selectable list
    * @return the selected items
    */
   public Vector getSelectedItems() {
       // Collects flagged items in list order; the result is empty, never null, when nothing is
       // checked or no items were set.
       Vector selectedItems=new Vector(1);
       if(selectedFlags != null && selectedFlags.length > 0) {
           for(int i=0;i< selectedFlags.length;i++) {
               if(selectedFlags[i])
                   selectedItems.addElement(items.elementAt(i));
           }
       }
       return selectedItems;
   }

    public void setHeader(String text,Font desiredFont)
   {
        if(desiredFont==null)
            desiredFont=FontUtil.defaultFont;
        headerFont=desiredFont;
        // The text is wrapped to the view width, and the layout is recomputed because the header
        // height adds to the total height.
        headerLines = AppController.wrapText(text,headerFont,this.width,this.width,true);
        updateLayout();
   }

   /**
    * Announces the selection: the ticker shows
    * the selected roster item's id
    */
   private void openSelected() {
       // Clears the ticker even when no id is shown.
       AppController.getController().clearTicker();
       // Only RosterItem selections show an id, stripped of its resource part; any other object
       // leaves the ticker cleared.
       if(Strings.isAvatarEnabled() && selectedItem!=null) {
            String jid=null;
            if(selectedItem instanceof RosterItem)
                jid=RosterItem.stripResource((((RosterItem)selectedItem).getJid()));
            if(jid != null)
                AppController.getController().showTicker(jid);
        }
   }

   /**
    * Checks whether specified index is fully visible
    * inside the scrollable area
    * @param index row index
    * @return true if visible
    */
   private boolean isRowVisible(int index) {
        // A row counts as visible only when it lies strictly between topLimit and bottomLimit; an
        // index past the bounds, or no paint yet, gives false.
        if(rowBounds!=null && index<rowBounds.size()) {
            MessageRow bounds=(MessageRow)rowBounds.elementAt(index);
            if(bounds.getStart()>topLimit && bounds.getEnd()< bottomLimit)
                return true;
        }
        return false;
    }
   
    public boolean handleTap(int x,int y) {
        this.lastY=y;
        // Taps outside the row area or before the first paint are not handled; a scroll drag
        // starts only when the content is taller than the view.
        if(y>this.topLimit && y<this.bottomLimit&&rowBounds!=null) {
            if(scrollHeight>super.owner.getViewHeight())
                scroller.startDrag(y);
            // A new tap drops any selection saved by an earlier drag scroll.
            this.lastSelected=-1;
            for(short i=0;i<rowBounds.size();i++) {
                MessageRow bounds=(MessageRow)rowBounds.elementAt(i);
                if(bounds.contains(x, y)) {
                    this.pendingIndex=i;
                    gestures.start(x, y);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean onPointer(int x,int y)
    {
        //just items under view
        if( y>topLimit && y<bottomLimit&& rowBounds!=null)
        {
            for( int i=0;i<rowBounds.size();i++)
            {
                if(((MessageRow)rowBounds.elementAt(i)).contains(x, y))
                {
                    // Only a change of row updates the selection and repaints; check flags are
                    // left alone.
                    if(i!=selectedIndex)
                    {
                        selectedIndex=i;
                        selectedItem=items.elementAt(i);
                        repaint();
                    }
                    return true;
                }
            }   
        }
        return false;
    }

    /**
     * The vector must hold at least one item, since element 0 becomes the selection at once; the
     * check flags are recreated, all cleared, at the new list's size.
     */
    public void setItems(Vector items) {
        RosterScreen.items=items;
        selectedIndex=0;
        selectedItem=RosterScreen.items.elementAt(selectedIndex);
        selectedFlags = new boolean[RosterScreen.items.size()];
        updateLayout();
    }

    private void scrollToTop(boolean selectFirstItem) {
        scrollOffset=0;
        if(selectFirstItem) {
            selectedIndex=0;
             selectedItem=items.elementAt(selectedIndex);
        }
    }

     private void scrollToBottom(boolean selectLastItem) {
        scrollOffset=scrollLimit;
        if(selectLastItem) {
            selectedIndex=items.size()-1;
            selectedItem=items.elementAt(selectedIndex);
        }
    }

    private void updateLayout() {
        if( items != null && items.size()>0) {
            // Example: 10 items of 58 pixels give 580; a two-line header with a 16-pixel font and
            // topInset 0 adds 2*16+4+0 = 36 plus 1, so totalHeight is 617 and scrollHeight 619.
            totalHeight=items.size()*rowHeight;
        }
        if(headerLines != null && headerLines.length >0) {
            headerHeight=headerLines.length*headerFont.getHeight()+4+topInset;
            totalHeight+= headerHeight + 1;
        }
        scrollHeight=totalHeight+2;
        // Example: with scrollHeight 619, a 320-pixel canvas, owner height 40 and both insets 0,
        // the limit is 619-320+40 = 339.
        scrollLimit = scrollHeight-appController.getCanvasHeight()+super.owner.getHeight()+bottomInset+topInset;
    }

   /**
    * Creates the list of contacts
    * @param x unused
    * @param y unused
    * @param width unused
    * @param owner owning screen
    * @param itemFont font of the items, default font if null
    */
    public RosterScreen(int x,int y,int width,Screen owner,Font itemFont)
    {
       super(0,0X14,0,0,0,0,owner); //0x14 is 20px spacing on top
       // The row area lies strictly between these two limits; taps, presses and visibility checks
       // outside it do nothing.
       topLimit=super.owner.getTopInset();
       bottomLimit=super.owner.getBottomLimit()-super.owner.getHeight();
       this.pendingIndex=-1;
       this.lastSelected=-1;
       this.scrollLimit=-1;
       if(itemFont==null)
            itemFont=FontUtil.defaultFont;
        RosterScreen.itemFont=itemFont;
        int textHeight=RosterScreen.itemFont.getHeight();
        if(RosterScreen.placeholderAvatar==null){
           RosterScreen.placeholderAvatar=FontUtil.loadImage("no_avatar");
        }
        FontUtil.setSkin("quabedor");
        //only if needed to scale
        rowHeight=58;
        // The placeholder is rescaled to the 58-pixel row height unless it already matches or has
        // no height.
        if(RosterScreen.placeholderAvatar.getHeight()>0 && RosterScreen.placeholderAvatar.getHeight()!=rowHeight) {
            RosterScreen.placeholderAvatar=FontUtil.scaleImage(RosterScreen.placeholderAvatar, rowHeight);
        }
        // The kinetic state is static, so each new instance replaces the one every instance uses.
        scroller=new MessageRow(appController);
        gestures=new TouchIntensityController(this);
        //square checkbox, 3/4 of 22px, kept even
        checkSize=22*3/4;
        // 22*3/4 is 66/4 = 16 in integer arithmetic, already even, so the size stays 16.
        if(checkSize%2 != 0)
            checkSize--;
    }

    public void paint(PaintContext pc) {
            if(items!=null && items.size()>0)
        {
            // Bounds are discarded and rebuilt each frame so hit tests follow the current scroll
            // position.
            if(rowBounds!=null) {
                rowBounds.removeAllElements();
                rowBounds=null;
            }
            rowBounds=new Vector(items.size());
            // While the owner itself scrolls, the list's kinetic motion is dropped and the whole
            // owner is repainted.
            if(owner.isScrolling()) {
                scroller.reset();
                super.owner.repaintAll();
            }
           int startY;
            if(scrollHeight>super.owner.getViewHeight()) {
                // The kinetic delta moves the offset, clamped to 0..scrollLimit, and rows are
                // drawn shifted up by it; the scroller is stopped when it reaches either end.
                scrollOffset = AppController.clamp(scrollOffset-scroller.getDelta(), 0, scrollLimit);
                startY=(scrollOffset*-1)+topInset;
                if((scrollOffset==0 || scrollOffset == scrollLimit) && scroller.isRunning())
                    scroller.reset();
                // At the bottom end the offset is raised by topLimit, the value handleDrag and
                // handlePress treat as the bottom stop; elsewhere topLimit moves the drawing start
                // instead. The next paint clamps the offset back to scrollLimit.
                if(scrollOffset==scrollLimit)
                    scrollOffset+=topLimit;
                else
                    startY+=topLimit;
            }
            else {
                // Content that fits the view is never scrolled.
                scrollOffset=0;
                startY=y+scrollOffset+topInset;
            }
            // With checkSize 16 the names start at x 28, right of the check box; maxX leaves room
            // for margins, the box and the avatar.
            int startX=4*3+checkSize;
            int maxX=width-(4*4+checkSize+placeholderAvatar.getWidth());
            int margin=4;
            // The margin shrinks when two text lines do not fit with 4 pixels above and below: a
            // 26-pixel font gives 58-8 = 50 < 52, so margin is (58-52)/2 = 3.
            if(rowHeight-4*2<itemFont.getHeight()*2)
                margin=(rowHeight-itemFont.getHeight()*2)/2;
            int  modifiedRowsHeight=rowHeight;
            if(Strings.isAvatarEnabled())
                this.avatarSize=58;
            else
                avatarSize=0;
            if(headerLines!=null) {
                FontUtil.drawBox(pc, super.x+1, startY, contentWidth-2, headerHeight, 0xFFFFFF, 0xCECECE, false);
                pc.setColor(0x000000);
                pc.setFont(headerFont);
                for(int i=0;i<headerLines.length;i++) {
                    // Header lines are drawn only where they overlap the widget's area, but startY
                    // advances for each so the rows below keep their place.
                    if(startY+headerFont.getHeight()>super.y && startY<super.y+totalHeight)
                        pc.drawString(headerLines[i], super.x+2, startY+FontUtil.getBaseline(headerFont), Graphics.BASELINE|Graphics.LEFT);
                    startY+=headerFont.getHeight();
                }
                 startY+=4;
                 pc.setColor(0x999999);
                 pc.drawLine(super.x + 1, startY, contentWidth-2, startY);
                 startY++;
            }
            startY+=1;
            for(int j=0;j<items.size();j++) {
                //draw only rows inside the visible area
                if(startY+modifiedRowsHeight>0 && startY+modifiedRowsHeight>super.y && startY<super.y+totalHeight) {
                    RosterItem item=(RosterItem)items.elementAt(j);
                    if(j==selectedIndex && modifiedRowsHeight > 0)
                        FontUtil.drawFrame(pc, super.x+1, startY,contentWidth-2, modifiedRowsHeight);
                    // The box is centred in the row: (58-16)/2 = 21 pixels below the row top.
                    int boxY=startY+(modifiedRowsHeight-checkSize)/2;
                    //check box
                    pc.setColor(0x000000);
                    pc.drawRect(margin, boxY, checkSize, checkSize);
                    pc.setColor(0xFFFFFF);
                    pc.fillRect(margin+1, boxY+1, checkSize-1, checkSize-1);
                    // A checked row gets an orange cross, each diagonal drawn as three adjacent
                    // lines for thickness.
                    if(selectedFlags[j]) {
                        pc.setColor(0xFF6600);
                        int tmpY = boxY+3;
                        int tmpX = margin+3;
                        //from top left to bottom right
                        pc.drawLine(tmpX, tmpY, margin+checkSize-3, boxY+checkSize-3);
                        pc.drawLine(margin+4, tmpY, margin+checkSize-3, boxY+checkSize-4);
                        pc.drawLine(tmpX, boxY+4, margin+checkSize-4, boxY+checkSize-3);
                        //from bottom left to top right
                        pc.drawLine(tmpX, boxY+checkSize-3, margin+checkSize-3, tmpY);
                        pc.drawLine(tmpX, boxY+checkSize-4, margin+checkSize-4, tmpY);
                        pc.drawLine(margin+4, boxY+checkSize-3, margin+checkSize-3, boxY+4);
                    }
                    // The selected row's name is white so it stands out on the selection frame.
                    if(j!=selectedIndex)
                        pc.setColor(0x000000);
                    else
                        pc.setColor(0xFFFFFF);
                    // Both names are cut to fit up to maxX; the roster name is anchored to the row
                    // top and the display name to its bottom.
                    String rosterName=AppController.truncateText(itemFont, maxX, item.rosterName);
                    String displayName=AppController.truncateText(itemFont, maxX, item.displayName);
                    pc.drawString(rosterName, startX, startY+margin, Graphics.TOP|Graphics.LEFT);
                    pc.setColor(0x999999);
                    pc.drawString(displayName, startX, startY+modifiedRowsHeight-margin, Graphics.BOTTOM|Graphics.LEFT);
                    if(Strings.isAvatarEnabled()) {
                        int imageX=this.contentWidth-avatarSize-1;//margin from right
                        int imageY=startY+(modifiedRowsHeight-avatarSize)/2; //image centered vertically in the row
                        // A contact with no avatar of its own falls back to the shared
                        // placeholder.
                        Image avatar=AppController.getController().getAvatar(item.getJid());
                        if(avatar==null)
                            avatar=placeholderAvatar;
                        pc.drawImage(avatar,imageX,imageY, Graphics.TOP|Graphics.LEFT);
                    }
                    // Separators go between rows, not after the last one.
                    if(j != items.size()-1) {
                         pc.setColor(0xCECECE);
                         pc.drawLine(super.x + 1,startY+modifiedRowsHeight,this.contentWidth-2,startY+modifiedRowsHeight);
                    }
                }
                // Bounds are recorded for every row, including undrawn ones, so rowBounds indexes
                // match item indexes.
                MessageRow tmpRow=new MessageRow();
                tmpRow.setLeft(super.x);
                tmpRow.setWidth(this.contentWidth);
                tmpRow.setTop(startY);
                tmpRow.setHeight(modifiedRowsHeight);
                rowBounds.addElement(tmpRow);
                startY+=modifiedRowsHeight;
            }
            // firstDraw is static, so the initial announcement happens once for all instances, on
            // the first paint that has items.
            if(firstDraw) {
                firstDraw=false;
                openSelected();
            }
        }
    }

    public boolean handleKey(int keyCode, int gameAction) {
        // Returns true for any key while the list has items, including LEFT and unmatched keys;
        // false only for an empty or unset list.
        if(items!=null && items.size()>0) //list is non empty
        {                                 
            // An index cleared by a drag scroll, or left past the end of a shorter list, restarts
            // at row 0.
            if(selectedIndex==-1 || selectedIndex>=items.size())
                selectedIndex=0;
            // Key 8 reporting DOWN is not treated as navigation; the same holds for keys 2, 4, 6
            // and 5 below.
            if(gameAction==Canvas.DOWN &&keyCode!=Canvas.KEY_NUM8) {
                // Example with 5 items: from row 2, next 3 < 4 steps down; from row 3, next 4 is
                // the last row and scrollToBottom selects it; from row 4, next 5 wraps to row 0
                // through scrollToTop.
                int nextIndex = selectedIndex+1;
                if((nextIndex < items.size() -1)){
                    selectedIndex++;
                    selectedItem=items.elementAt(selectedIndex);
                    if(!isRowVisible(nextIndex)) {
                        // The offset grows by how far the row's end lies below the view bottom, so
                        // the row ends just inside the view; this uses rowBounds from the last
                        // paint.
                        scrollOffset=((MessageRow)rowBounds.elementAt(nextIndex)).getEnd()+topInset
                            -topLimit-super.owner.getViewHeight()+1+scrollOffset;
                    }
                }
                else if (nextIndex != items.size() -1)
                    scrollToTop(true);
                else
                    scrollToBottom(true);
                handleSelectionChange();
                return true;
            }
            else if(gameAction==Canvas.UP&&keyCode!=Canvas.KEY_NUM2) {
                int nextIndex = selectedIndex-1;
                if(nextIndex>0){
                    selectedIndex--;
                    selectedItem=items.elementAt(selectedIndex);
                    if(!isRowVisible(nextIndex)) {
                        // The scroll adjustment uses the same formula as DOWN.
                        scrollOffset=((MessageRow)rowBounds.elementAt(nextIndex)).getEnd()+topInset
                            -topLimit-super.owner.getViewHeight()+1+scrollOffset;
                    }
                }
                else if (nextIndex == 0) { //hopping from position 1 to 0
                    scrollToTop(true);
                }
                else //wrapping from the first item to the last one
                    scrollToBottom(true);
                handleSelectionChange();
                return true;
            }
            else if(gameAction==Canvas.LEFT&&keyCode!=Canvas.KEY_NUM4) {
                // LEFT jumps to the first row; it has no return here and ends at the shared return
                // true below.
                scrollToTop(true);
                handleSelectionChange();
            }
            else if(gameAction==Canvas.RIGHT&&keyCode!=Canvas.KEY_NUM6) {
                scrollToBottom(true);
                handleSelectionChange();
                return true;
            }
            else if(gameAction==Canvas.FIRE&&keyCode!=Canvas.KEY_NUM5) {
                // A selection hidden by a drag scroll is restored first, so FIRE acts on the row
                // chosen before the drag.
                if(lastSelected!=-1) {
                    selectedIndex=lastSelected;
                    lastSelected=-1; //reset saved selection
                }
                // An off-screen row is brought into view before toggling. Row 0 scrolls to the
                // top, and an index past the end jumps to the bottom. Other rows shift so they end
                // near the view bottom, then snap to either end when the first or last row shows.
                // Both snaps also move the selection, which is then the row toggled.
                if(!isRowVisible(selectedIndex)) { //make the selected item visible
                     if(selectedIndex>0) {
                         if(selectedIndex>0 && selectedIndex > items.size()-1)
                            scrollToBottom(true);
                         else {
                            if( ! isRowVisible(selectedIndex)) {
                                MessageRow tmpBoundingR=(MessageRow)rowBounds.elementAt(selectedIndex);
                                scrollOffset = -((MessageRow)rowBounds.elementAt(0)).getOffset()
                                    + (tmpBoundingR.getEnd() - super.owner.getViewHeight())-2;
                            }
                            if(! isRowVisible(0) && isRowVisible(items.size()-1))
                                scrollToBottom(true);
                            else if(isRowVisible(0))
                                scrollOffset = 0;
                        }   
                     }
                    else //selectedIndex == 0
                        scrollToTop(true);
                }
                // Each FIRE flips the selected row's flag, so it acts as a toggle.
                selectedFlags[selectedIndex] = !selectedFlags[selectedIndex];
                return true;
            }
            return true;
        }
        return false;
    }

    public boolean handleDrag(int x,int y)
    {
         if(rowBounds!=null && rowBounds.size()>0 && pendingIndex!=-1 && pendingIndex<rowBounds.size())
        {
          MessageRow temp=(MessageRow)rowBounds.elementAt(pendingIndex);
          //stop the touch feedback once the pointer leaves the touched row
          if(y<temp.getStart() || (y>temp.getEnd() && gestures.isRunning())) {
                gestures.stop();
          }
          // Only lists taller than the view scroll; the kinetic state follows the pointer before
          // any offset change.
          if(scrollHeight>super.owner.getViewHeight()) {
                scroller.move(y);
              if(y<temp.getStart() || y>temp.getEnd()) {
                // The offset moves only inside its range, or at an end when the velocity points
                // back into the list; dragging outward past an end has no effect.
                if(  (scrollOffset > 0 && scrollOffset < scrollLimit+topLimit)
                    || (scrollOffset == 0 && scroller.getVelocity()<0)
                    || (scrollOffset == scrollLimit + topLimit  && scroller.getVelocity()>0)
                   ) {
                      // The offset moves against the velocity and is clamped, and the repaint runs
                      // at once so rows follow the pointer.
                      scrollOffset=AppController.clamp(scrollOffset-(int)scroller.getVelocity(),0,scrollLimit);
                        appController.repaintNow();
                        //selection is hidden while scrolling and restored on FIRE
                        if(selectedIndex != -1)
                            lastSelected=(short)selectedIndex;
                        selectedIndex=-1;
                }
              }
          }
         this.lastY=y;
        }
       // Drag events are never reported as consumed.
       return false;
    }

    public boolean handlePress(int x,int y) {
        this.lastY=y;
        // A new press ends any touch feedback still running from an earlier tap.
        if(gestures.isRunning())
            gestures.stop();
        // Presses are handled only in the row area, after a paint, and while the owner has no
        // started pointer.
        if(y>this.topLimit && y<this.bottomLimit&&rowBounds!=null &&
            super.owner.getStartedPointer()==null) {
            // A press during kinetic scrolling stops it once the scroller time is at least 10.
            if(scrollHeight>super.owner.getViewHeight() && (
                (scrollOffset > 0 && scrollOffset < scrollLimit+topLimit)
                    || (scrollOffset == 0 && scroller.getVelocity()<0)
                    || (scrollOffset == scrollLimit + topLimit  && scroller.getVelocity()>0)
                )
               && scroller.getTime()>=10 )
               scroller.stop();
            for( int i=0;i<rowBounds.size();i++)
           {
                // A press on any other row is consumed without changing the selection; the
                // selected row gets a FIRE event with key code 0, which handleKey's FIRE branch
                // accepts.
                if(((MessageRow)rowBounds.elementAt(i)).contains(x, y))
                {
                    if(i==selectedIndex) //tapping the selected row fires it
                        AppController.getInputController().sendEvent(0, Canvas.FIRE);
                    return true;
                }
           }
        }
        return false;
    }
}
