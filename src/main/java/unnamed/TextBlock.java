/*
 * Shows a block of text wrapped to the screen width, optionally framed by a rectangle when
 * highlighted, and turns vertical drags into UP and DOWN key events for the current screen.
 * wrapText recomputes the lines, right edge and height when the block is built or the highlight
 * changes; paint then draws the stored lines one lineHeight apart.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBlock extends BaseView {
    private String[] lines;
    private Font font;
    private String text;
    private int lineHeight;
    private boolean highlighted;
    private int color = 0;
    public boolean canClose() {
      return false;
   }

    public boolean handleKey(int keyCode, int action) {
      return false;
   }

    public boolean onPointerReleased(int pointerX, int pointerY) {
      return false;
   }

    public void setColor(int color) {
      this.color = color;
   }

    /**
     * Height of the wrapped lines (plus the highlight margin) and both vertical paddings.
     */
    public int getTotalHeight() {
      return this.height + super.paddingTop + super.paddingBottom;
   }

    /**
     * Records the pointer y only when none is recorded yet (0), giving later drags a starting
     * point.
     */
    public boolean onPointerPressed(int pointerX, int pointerY) {
      if (super.lastPointerY == 0) {
         super.lastPointerY = pointerY;
      }

      return false;
   }

    public TextBlock(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, Screen screen, String text, Font font) {
      super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
      this.highlighted = false;
      this.text = text;
      if (font == null) {
         this.font = Font.getDefaultFont();
      } else {
         this.font = font;
      }

      this.wrapText();
   }

    /**
     * Rewraps because the highlight narrows the wrap width and adds height.
     */
    public void setHighlighted(boolean highlighted) {
      this.highlighted = highlighted;
      this.wrapText();
   }

    public void paint(PaintContext graphics) {
      if (this.text != null && this.text.length() > 0) {
         int lineY = super.y + super.paddingTop;
         graphics.setFont(this.font);
         graphics.setColor(this.color);
         int offsetX = this.paddingLeft;
         int centerShift = 0;
         // Any horizontally centred anchor drops the left padding and shifts left by half the
         // scrollbar width rounded up to even, e.g. 5 becomes 6 and shifts 3 pixels.
         if (super.anchor == (Graphics.TOP | Graphics.HCENTER) || super.anchor == (Graphics.BASELINE | Graphics.HCENTER) || super.anchor == (Graphics.BOTTOM | Graphics.HCENTER) || super.anchor == (Graphics.VCENTER | Graphics.HCENTER)) {
            int scrollbarWidth;
            if ((scrollbarWidth = Screen.getScrollbarWidth()) % 2 != 0) {
               ++scrollbarWidth;
            }

            centerShift = scrollbarWidth / 2;
            offsetX = 0;
         }

         int lineX = super.x + offsetX - centerShift;
         // Highlighted text sits 4 pixels inside a rectangle spanning the padded width and the
         // block height less 4.
         if (this.highlighted) {
            lineY += 4;
            graphics.drawRect(super.x + this.paddingLeft, super.y + super.paddingTop, super.right - super.x - this.paddingLeft - super.paddingRight - 1, this.height - 4);
            lineX += 4;
         }

         for(int line = 0; line < this.lines.length; ++line) {
            graphics.drawString(this.lines[line], lineX, lineY, super.anchor);
            lineY += this.lineHeight;
         }

         graphics.setColor(0);
      }

   }

    public boolean onPointerDragged(int pointerX, int pointerY) {
      if (this.lines != null) {
         Screen current;
         int bottom = (current = AppController.getCurrentScreen()).getAreaHeight() - current.getBottomBarHeight();
         int top = current.getTopBarHeight();
         int scrollbarLeft = current.getAreaWidth() - Screen.getScrollbarTouchWidth();
         // Falls back to one text line when the screen reports no scroll step.
         int step = current.getScrollStep();
         if (step == 0) {
            step = this.lineHeight;
         }

         // Drags outside the band between the top and bottom bars are ignored.
         if (pointerY > top && pointerY < bottom) {
            if (current.getMenu() == null && current.getPopup() == null && !current.canScrollUp() && current.canScrollUp() && !current.canScrollDown() && current.canScrollDown()) {
               if (pointerY > super.lastPointerY) {
                  current.processKey(0, Canvas.DOWN);
                  super.lastPointerY = pointerY;
                  return false;
               }

               if (pointerY < super.lastPointerY) {
                  current.processKey(0, Canvas.UP);
                  super.lastPointerY = pointerY;
                  return false;
               }
            } else if (pointerY > super.lastPointerY) {
               if (pointerX >= scrollbarLeft || pointerY > super.lastPointerY + step) {
                  current.processKey(0, Canvas.DOWN);
                  super.lastPointerY = pointerY;
               }
            } else if (pointerY < super.lastPointerY && (pointerX >= scrollbarLeft || pointerY < super.lastPointerY - step)) {
               current.processKey(0, Canvas.UP);
               super.lastPointerY = pointerY;
               return false;
            }
         }
      }

      return false;
   }

    /**
     * Example: area width 240 with paddings 2 and 2 gives right 234 and a wrap width of 230;
     * highlighting narrows it to 222 and adds 10 pixels of height.
     */
    private void wrapText() {
      this.lineHeight = this.font.getHeight();
      this.right = super.screen.getAreaWidth() - 5 - 1;
      int wrapWidth = this.right - this.paddingLeft - this.paddingRight;
      int extraHeight = 0;
      if (this.highlighted) {
         extraHeight += 10;
         wrapWidth -= 8;
      }

      this.lines = AppController.wrapText(this.text, this.font, wrapWidth, wrapWidth, true);
      this.height = this.lines.length * this.lineHeight + extraHeight;
   }
}
