/*
 * Draws a text field on a canvas as an optional wrapped label above a fixed-height box that shows
 * the current text. Pressing FIRE, or a digit 1-9 when no listener is set, hands the text to the
 * editor once; resetText clears the submitted flag so the editor can be opened again. setText
 * trims the value, masks passwords with asterisks and shortens text that would wrap, ending it
 * with "...". The constructor sets the font, label lines and heights that setText and paint depend
 * on. A locked item does not open the editor and instead notifies its listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class TextInputItem extends BaseView implements Paintable {
    private EditListener listener;
    /**
     * Vertical offset from the item's top padding to the start of the pressable area, set from the
     * font baseline plus 3.
     */
    private int textTop;
    private int boxHeight;
    private int baseline;
    private Font font;
    private String label;
    /**
     * The label wrapped to the item's width, drawn one line per font height above the box.
     */
    private String[] wrappedLines;
    private boolean locked = false;

    private String text = "";
    /**
     * The string paint actually draws: the masked and shortened form of text.
     */
    private String displayText = "";
    /**
     * Set when the editor is opened, and stays set until resetText so repeated presses do not
     * reopen it.
     */
    private boolean submitted = false;

    private int constraints;
    private int capacity;

    /**
     * height already includes the label lines and the box, so only the vertical padding is added
     * here.
     */
    public int getPreferredHeight() {
        return height + topPadding + bottomPadding;
    }

    public String getText() {
        return text;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean handlePress(int x, int y) {
        return false;
    }

    /**
     * Records the scroll position that handleVerticalKey compares against, and never consumes the
     * event.
     */
    public boolean handleScroll(int newObservedScreenPosition, int maxScroll) {
        observedScreenPosition = newObservedScreenPosition;
        return false;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        repaint();
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Clears submitted so the editor can be opened again; a null argument leaves the current text
     * unchanged.
     */
    public void resetText(String text) {
        submitted = false;
        if (text != null) {
            setText(text.trim());
        }
    }

    /**
     * The hit area spans the item's width and runs vertically from topPadding + textTop below the
     * item's top down to y + height; non-editable items never match.
     */
    public boolean containsPoint(int x, int y) {
        if (editable) {
            if (x >= super.x && x <= super.x + width) {
                if (y >= super.y + topPadding + textTop && y <= super.y + height) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Moves the screen toward this item: UP when the item's top is above the observed position,
     * DOWN when it is below, and nothing when they are equal. The key is never consumed.
     */
    public boolean handleVerticalKey(int code, int repeatedCount) {
        if (super.y <= observedScreenPosition) {
            if (super.y < observedScreenPosition) {
                super.screen.keyPressed(0, Canvas.UP);
            }

            return false;
        } else {
            super.screen.keyPressed(0, Canvas.DOWN);
        }

        return false;
    }

    public boolean handleKeyPressed(int code, int gameAction) {
        boolean allow = false;
        
        // Without a listener the digit keys 1-9 also open the editor
        if (listener == null) {
            allow = Canvas.KEY_NUM1 <= code && code <= Canvas.KEY_NUM9;
        }

        // The FIRE test excludes key 5; that key can still open the editor through the digit rule
        // when no listener is set.
        if ((gameAction == Canvas.FIRE && code != Canvas.KEY_NUM5) || allow) {
            // submitted is set before the editor is opened, so a second press while the editor is
            // up does nothing.
            if (isActive() && !locked && !submitted) {
            	submitted = true;

                String textLabel = " ";
                if (label != null) {
                    textLabel = label;
                }

                try {
                    editor.open(null, this, textLabel, text, capacity,
                            constraints, false, null, null, false);
                } catch (Exception ex) {
                    // If opening with the current text throws, the text is cleared and the editor
                    // is opened again with an empty value.
                    text = "";
                    displayText = "";
                    editor.open(null, this, textLabel, text, capacity,
                            constraints, false, null, null, false);
                }
            }

            // A locked item reports the attempt to its listener, which is the only place
            // editInvoked is called.
            if (locked) {
                if (listener != null) {
                    listener.editInvoked();
                }
            }
        }

        return false;
    }

    public void paint(PaintContext context) {
        // Layout: label lines above the input box
        int y = super.y;

        context.setFont(font);
        if (wrappedLines != null) {
            // Only non-empty label lines advance y, so the box starts directly below the last
            // drawn line.
            for (int i = 0; i < wrappedLines.length; i++) {
                if (wrappedLines[i] != null && wrappedLines[i].length() > 0) {
                    context.setColor(0);
                    context.setFont(font);
                    context.drawString(wrappedLines[i], super.x + leftPadding, y + topPadding + baseline, Graphics.BASELINE | Graphics.LEFT);
                    y += font.getHeight();
                }
            }
        }

        if(focused) {
            context.setColor(6724044);
            context.fillRect(super.x+leftPadding, y+topPadding, width-super.x-leftPadding-rightPadding-1, boxHeight);
        }
        else {
            context.setColor(16777215);
            context.fillRect(super.x + leftPadding, y + topPadding, width - super.x - leftPadding - rightPadding - 1, boxHeight);
        }
        
        //Border
        context.setColor(0);
        context.drawRect(super.x + leftPadding, y + topPadding, width - super.x - leftPadding - rightPadding - 1, boxHeight);
        // The text is drawn in black when unfocused and in a different color when focused.
        if(!focused){
        	context.setColor(0);
        }
        else {
        	context.setColor(16777215);
        }
        context.setFont(font);
        // Centres the text vertically in the box: with boxHeight 35 and a 15-pixel font, the text
        // top lies (35 - 15) / 2 = 10 pixels below the box top.
        context.drawString(displayText, super.x + leftPadding + 4, y + topPadding + ((boxHeight - font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
    }

    public void setText(String text) {
    	//Text that is actually set
        if (text != null) {
            this.text = text.trim();
        } else {
            this.text = "";
        }

        String textToDisplay = this.text;
        // For passwords, just shows *
        if ((constraints & TextField.PASSWORD) != 0) {
            // Replaces every character with '*', so "abc" displays as "***" while text keeps the
            // real value.
            char[] array = this.text.toCharArray();
            for (int x = 0; x < array.length; x++) {
                array[x] = '*';
            }
            textToDisplay = String.valueOf(array);
        }
        
        // Wraps to the inner width of the box, using the same expression paint uses for the box
        // width.
        String[] wrappedStrings =  AppController.wrapText(textToDisplay, font, width - super.x - leftPadding - rightPadding - 1, width - super.x - leftPadding - rightPadding - 1, false);
        //If the text cannot fit and wraps on to a second line, indicate this with ...
        if (wrappedStrings.length >= 2) {
        	String tempDisplayValue = wrappedStrings[0];
        	// Keeps the first wrapped line minus its last three characters, followed by "...". For
        	// example, a first line "abcdefgh" becomes "abcde...". Math.max keeps the index from
        	// going negative on lines shorter than three characters.
        	displayText = tempDisplayValue.substring(0, Math.max(0, tempDisplayValue.length()-3)) + "...";
        }
        else {
        	displayText = textToDisplay;
        }
        repaint();
    }

    public TextInputItem(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight,
    		Screen screen, Font font, int constraints, int capacity, String label,
    		Font altFont) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
        this.listener = null;

        if (font == null) {
            this.font = FontUtil.defaultFont;
        } else {
            this.font = font;
        }
        this.constraints = constraints;
        this.capacity = capacity;

        if (label != null && label.length() > 0) {
            // The stored label gets a colon for the editor title, while the lines drawn above the
            // box are wrapped from the label without it.
            this.label = label+":";
            wrappedLines = AppController.wrapText(label, this.font, super.width - leftPadding - rightPadding, super.width - leftPadding - rightPadding, true);
        }

        boxHeight = this.font.getHeight() + 4;
        boxHeight = 35;
        if (this.label != null && this.label.length() > 0) {
            // The item height is the label lines times the font height, plus the box, plus 1. For
            // example, two lines of a 15-pixel font give 30 + 35 + 1 = 66.
            super.height = wrappedLines.length * this.font.getHeight() + boxHeight + 1;
        } else {
            super.height = boxHeight + 1;
        }
        this.baseline = FontUtil.getBaseline(this.font);
        // Because the label is drawn from the item's top, textTop places the press area just below
        // the first label line's baseline.
        this.textTop = baseline + 3;

        editable = true;
    }
}
