package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Renders a segmented bar with an optional text label above it
 */
public class SegmentBar extends BaseView {
    /**
     * Each segment is drawn as a rectangle.
     */
    private Font font;              //font for rendering
    private String label;           //optional text label
    private int barHeight;          //height of the bar itself, the label is drawn separately
    private boolean vertical;       //if true, each segment is taller than the previous one
    private boolean allowZero=true; //allow zero length in the bar
    private boolean disabled=false; //Disable this item, ignore input completely
    private boolean fillMode=false; //render a single bar filled up to the value
    private boolean notifyChanges=true; //refresh the view when the value changes
    private int segmentCount;       //Amount of segments to render
    private int innerWidth;         //Width available for the segments
    private int segmentWidth;       //Width of each segment
    /**
     * Counts filled segments, or filled pixels of the single segment in fill mode.
     */
    private int value=0;            //current value of the bar
    private int stepOffset;         //height added to each next segment
    //x coordinate of the last handled touch
    private int touchPos;
    private int dragThreshold=10;   //How many pixels a drag must move to change the value
    private int filledX=0;          //x of the last filled segment, set while painting

   /**
    * Disables this item
    * @param b disabled or not
    */
   public void setDisabled(boolean b) {
       this.disabled=b;
   }

   /**
    * Whether the view is refreshed when the value changes
    * @param b refresh on changes
    */
   public void setNotifyChanges(boolean b) {
       this.notifyChanges=b;
   }

   /**
    * Sets a new origin of X outside the constructor
    * @param in new origin of X
    */
   public void setOriginX(int in) {
       this.x=in;
   }

   /**
    *Sets new value of bar
    * and keeps it inside boundaries
    * @param val new value
    */
    public void setValue(int val) {
        // The upper bound is the segment count, but in fill mode the value is a pixel width, so
        // the bound becomes segmentWidth.
        int boundary=segmentCount;
        if(fillMode)
            boundary=segmentWidth;
        if(val<=boundary) {
            if(val>=0) {
                // With zero disallowed, a request for exactly 0 leaves the current value
                // unchanged.
                if(!allowZero)
                {
                    if(val!=0)
                       this.value=val; 
                }
                else
                    this.value=val;
            }
            else
               this.value=0;
        }
        else
            this.value=boundary;
        // With notifications off the value still changes, but no refresh is requested here.
        if(notifyChanges)
            this.repaint();
    }

    /**
     * Creates new bar with optional label
     * @param font font of the label, default font if null
     * @param labelIn label text
     * @param barHeight height of the bar
     * @param segments how many segments it has
     * @param vertical whether each segment is taller than the previous one
     */
    public SegmentBar(int x,int anchor,int topInset,int bottomInset,int leftInset,int rightInset,Screen owner,
            Font font,String labelIn,int barHeight,int segments,boolean vertical) {
        super(x,anchor,topInset,bottomInset,leftInset,rightInset,owner);
        if(font==null)
            this.font=FontUtil.defaultFont;
        else
            this.font=font;
        this.label=labelIn;
        this.barHeight=barHeight;
        this.segmentCount=segments;
        this.vertical=vertical;
        // Segments share the width left after the origin and both insets, e.g. width 240, x 10 and
        // insets 5 and 5 give 220.
        this.innerWidth=this.width-this.x-this.leftInset-this.rightInset;
        // Each segment reserves a 2px gap, so 220 wide with 10 segments gives (220-20)/10 = 20.
        // The segment count must be positive, since it is a divisor.
        this.segmentWidth=(this.innerWidth-(2*this.segmentCount))/this.segmentCount;
        // Room for one label line and a 2px gap is reserved even when the label is null or empty.
        this.totalHeight=this.font.getHeight()+2+this.barHeight;
        // Growth per step, e.g. bar height 20 and 5 segments give 4px.
        if(this.vertical)
            this.stepOffset=this.barHeight/this.segmentCount;
    }

    /**
     * Simplified constructor for a single bar filled up to the value
     * @param barHeight height of the bar
     */
    public SegmentBar(int x,int anchor,int topInset,int bottomInset,int leftInset,int rightInset,Screen owner,
            Font font,String labelIn,int barHeight) {
        // A single segment whose value is measured in pixels, from 0 to segmentWidth.
        this(x,anchor,topInset,bottomInset,leftInset,rightInset,owner,font,labelIn,barHeight,1,false);
        // Set after the chained constructor, so that constructor runs with fill mode off.
        this.fillMode=true;
    }

    /**
     *The main renderer function
     * @param pc contextual painter
     */
    public void paint(PaintContext pc) {
        int currentY=super.y;
        //selection rectangle 1px around the item
        if(selected)
            FontUtil.drawFrame(pc, this.x+this.leftInset-1, currentY+this.topInset-1, 
                    this.width-this.x-this.leftInset-this.rightInset+2, this.totalHeight+4);
        if(label!=null && label.length()>0) {
            if(!selected)
                if(0 != 0)
                     pc.setColor(0xA8A8A8);
                else
                    pc.setColor(0x000000);
            else
                pc.setColor(0xFFFFFF);
            pc.setFont(font);
            pc.drawString(label, x+leftInset, currentY+topInset,
                    Graphics.TOP|Graphics.LEFT);
        }
        if(0 == 0)
            pc.setColor(0x000000);
        else
            pc.setColor(0xA8A8A8);
        // Skips the label line and the 2px gap, matching totalHeight.
        currentY+=topInset+font.getHeight()+2;
        int currentX=x+leftInset;
        int segmentHeight=barHeight;
        if(vertical) {
            // The first segment is the shortest: height 20, 5 segments and step 4 give 20 - 4*4 =
            // 4px, and the last one ends at the full bar height.
            segmentHeight=barHeight-(segmentCount-1)*stepOffset;
            //lowering the first segment so that all segments
            //end on the same bottom line
            currentY=currentY+barHeight-segmentHeight;
        }
        // Reset on every paint; handlePress compares the touch x with this value.
        filledX=0;
        int fillWidth=segmentWidth;
        for(int i=0;i<segmentCount;i++) {
            if(!fillMode) {
                 // Segments 1 to value are filled and the rest stay white.
                 if(i+1<=value) {
                    if(0 == 0) {
                        pc.setColor(0xFF6600);
                        filledX=currentX;
                    }
                    else
                        pc.setColor(0xA8A8A8);
                }
                else
                    pc.setColor(0xFFFFFF);
            }
            else {
                 pc.setColor(0xFF6600);
                 fillWidth=value;
                 // With one segment this leaves filledX equal to that segment's x.
                 filledX+=currentX;
            }
            if(fillMode) {
                pc.setColor(0xCECECE);
                pc.fillRect(currentX, currentY, segmentWidth, segmentHeight);
                pc.setColor(0xFF9900);
                // The orange fill sits 2px inside the grey track and its width follows the value
                // in pixels. At values up to 3 the width is zero or less, so MIDP draws nothing.
                pc.fillRect(currentX+2, currentY+2, fillWidth-3, segmentHeight-3);
            }
            else
                pc.fillRect(currentX, currentY, fillWidth, segmentHeight);
            if(0 == 0)
                pc.setColor(0x000000);
            else
                pc.setColor(0x999999);
            // The outline uses the full segment width and is drawn over the fill.
            pc.drawRect(currentX, currentY, segmentWidth, segmentHeight);
            currentX+=segmentWidth+2; //2px spacing between segments
            //dynamic height increase
            if(this.vertical) {
                // Each next segment is taller by stepOffset and starts that much higher, so all
                // bottoms stay aligned.
                segmentHeight+=stepOffset;
                currentY-=stepOffset;
            }
        }
    }

    /**
     *
     * Selects maximum value of the bar
     */
    public void selectAll() {
        if(fillMode) {
            // In fill mode the maximum is segmentWidth pixels, not the segment count.
            this.setValue(this.segmentWidth);
            return;
        }
        this.setValue(this.segmentCount);
    }

    /**
     *General input callback 
     * @param keyCode code of the key
     * @param gameAction abstract gaming action
     * @return whether this widget handled the key
     */
    public boolean handleKey(int keyCode, int gameAction) {
        //ignore input when disabled
        if(!this.isEnabled())
            return false;
        // Only LEFT and RIGHT actions that do not come from keypad 4 or 6 step the value. They are
        // consumed even when the value is already at a bound.
        if(gameAction==Canvas.LEFT&&keyCode!=Canvas.KEY_NUM4) {
            this.setValue(value-1);
            return true;
        }
        if(gameAction==Canvas.RIGHT&&keyCode!=Canvas.KEY_NUM6) {
            this.setValue(value+1);
            return true;
        }
        return false; //did not handle input, pass it up to parent controller
    }

    /**
     * Moves the value by one step when the pointer
     * is dragged beyond the threshold
     * @param x where the pointer is
     * @param y unused
     */
    public boolean handleDrag(int x,int y) {
        //simulate Left/Right presses
        if(x>this.touchPos+dragThreshold) {
            // Moving the reference point means each further step needs another dragThreshold
            // pixels beyond the position of the last step.
            this.touchPos=x; //new tap position
            AppController.getInputController().
                        sendEvent(0,Canvas.RIGHT);
        } else if(x < this.touchPos-dragThreshold) {
            this.touchPos=x;
            AppController.getInputController().
                        sendEvent(0,Canvas.LEFT);
        }
        // Returns false even after sending a step.
        return false;
    }

    /**
     * A press right of the last filled segment sends RIGHT and a press left of it sends LEFT, one
     * step each.
     */
    public boolean handlePress(int x,int y) {
        // Steps up only when x is past both filledX and one segment width.
        if(x>filledX&&x>segmentWidth) {
            touchPos=x;
            AppController.getInputController().
                        sendEvent(0,Canvas.RIGHT);
            return true;
        }
        // A press exactly on the boundary is not handled.
        if(x>=filledX&&x>=segmentWidth)
            return false;
        touchPos=x;
        // On an empty bar, a press within the first segment width steps up instead of down.
        if(value!=0||x>=segmentWidth) {
            AppController.getInputController().
                sendEvent(0,Canvas.LEFT);
            return true;
        }
        AppController.getInputController().
                sendEvent(0,Canvas.RIGHT);
        return true;
    }

    public boolean handleTap(int x,int y) {
        return false;
    }

     /**
     *
     * If this item is actionable by the user
     * @return whether current object can be navigated on
     */
    public boolean isEnabled() {
       return 0 == 0 && !disabled;
    }

     /**
     * @return the current value
     */
    public int getValue() {
        return this.value;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public int getRightInset() {
        return rightInset;
    }

    public int getTotalWidth() {
        // Includes the 2px gap after every segment, e.g. 10 * (20 + 2) = 220.
        return this.segmentCount*(this.segmentWidth+2);
    }

    public int getLeftInset() {
        return leftInset;
    }

    public int getX() {
        return x;
    }

    public int getTotalHeight() {
        // Adds the top and bottom insets to the label and bar height.
        return totalHeight+super.topInset+bottomInset;
    }
}
