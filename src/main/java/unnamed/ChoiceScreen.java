/*
 * Shows a titled dialog in one of three layouts picked by mode: 0 draws the selected item's
 * wrapped text and optional icon, 1 draws a wrapped message above a SegmentBar progress bar, and 2
 * stacks every item with kinetic pointer scrolling through a shared MessageRow. Constructors wrap
 * texts into ChatSession items, build the TitleBar, then size and centre the content through
 * layoutSelected and layoutContent. Each paint recomputes the content bounds and draws the active
 * layout. In auto-advance mode, text running past the bottom starts a BoxThread worker, and a
 * fully shown last line closes the view.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceScreen extends BaseView {
    /**
     * Hidden suppresses only the text drawing in modes 0 and 1; the icon, title and progress bar
     * are still painted, and mode 2 ignores the flag.
     */
    public void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   /**
    * Wrapped message lines for mode 1; null when the progress constructor got no message, in which
    * case paint places the progress bar at y 0.
    */
   private String[] bodyLines;
    public void setInteractive(boolean interactive) {
      this.interactive = interactive;
   }

   protected TitleBar titleBar;
    /**
     * Either this flag or timerEnabled makes the next paint start the 500 ms refresh timer, and
     * that happens at most once per instance.
     */
    public void setScrolling(boolean scrolling) {
      this.scrolling = scrolling;
   }

   /**
    * Static, so one instance is shared by every ChoiceScreen and replaced by each new constructor
    * call; the pointer handlers and mode 2 painting all drive the most recently built one.
    */
   private static MessageRow scroller;
    public boolean isAutoAdvance() {
      return this.autoAdvance;
   }

   /**
    * The BoxThread started by startWorker or drawItems; close only drops this reference and the
    * running flag, it does not interrupt the thread.
    */
   private Thread worker;
    public void setTimerEnabled(boolean timerEnabled) {
      this.timerEnabled = timerEnabled;
   }

   /**
    * ChatSession entries built by setItems, one per non-null text; null when no texts were given.
    */
   private Vector items;
    public TitleBar getTitleBar() {
      return this.titleBar;
   }

   /**
    * Only set by the progress constructor; modes 0 and 2 leave it null, and setDuration and mode 1
    * layout require it.
    */
   private SegmentBar progressBar;
    public int getTotalHeight() {
      return this.height;
   }

   private ScreenListener listener;
    public void setTextColor(int color) {
      this.textColor = color;
   }

   private Image[] icons;
    public boolean canClose() {
      return false;
   }

   private Image frameImage;
    /**
     * Recomputes contentHeight for the current mode and, in mode 2, the maximum scroll offset.
     * Mode 1 dereferences progressBar, so it must be set before this runs in that mode. Mode 2
     * example with lineHeight 10 and items of 2, 1 and 3 lines: 2 + 20, then 10 gap + 10, then 10
     * gap + 30, giving 82; the gaps match the row spacing used by paint.
     */
    public void layoutContent() {
      switch(this.mode) {
      case 0:
         super.contentHeight = super.paddingTop + 2 + 2 + this.iconHeight + this.iconGap + this.bodyHeight + super.paddingBottom + this.topOffset - 1;
         break;
      case 1:
         super.contentHeight = (this.bodyLines != null ? this.bodyLines.length * this.font.getHeight() + 4 : 0) + this.progressBar.getBarHeight() + this.topOffset - 1;
         break;
      case 2:
         int total = 2;
         if (this.items != null && this.items.size() > 0) {
            for(int index = 0; index < this.items.size(); ++index) {
               if (index != 0) {
                  total += this.lineHeight;
               }

               ChatSession item = (ChatSession)this.items.elementAt(index);
               String[] lines = item.lines;
               if (lines != null && lines.length > 0) {
                  total += lines.length * this.lineHeight;
               }
            }
         }

         super.contentHeight = total;
         // How far the list may move before its last row reaches the bottom of the
         // scrollLimit-high area below the title.
         this.maxScroll = super.contentHeight - this.scrollLimit + super.paddingBottom + super.paddingTop;
      }

   }

   private boolean initialized;
    private Font font;
   private int selectedIndex;
   private int textColor;
   private int baselineOffset;
   private boolean timerEnabled;
   private long elapsed;
   private long duration;
   private boolean scrolling;
   /**
    * True when duration exceeds the bar's width, which makes updateProgress use progressScaleUp
    * instead of progressScaleDown.
    */
   private boolean longDuration;
   /**
    * Fixed-point ratios with one decimal digit (value times 10); both start at -1 and setDuration
    * sets only the one that applies.
    */
   private int progressScaleUp;
   private int progressScaleDown;
   private boolean timerStarted;
   private Timer refreshTimer;
   /**
    * Guards the one-time 3-pixel left shift of the progress bar in mode 1 painting.
    */
   private boolean adjusted;
   private boolean autoAdvance;
   private boolean interactive;
   /**
    * Viewport height below the title and separator; mode 2 content taller than this scrolls.
    */
   private short scrollLimit;
   /**
    * Lower bound of the pointer area: screen area height minus the bottom bar.
    */
   private short viewHeight;
   private int bodyHeight;
   private int iconHeight;
   private int iconGap;
   private int topOffset;
   /**
    * contentTop and contentBottom are recomputed on every paint; drawItems clips against them and
    * the pointer handlers hit-test against contentTop.
    */
   private int contentTop;
   private int contentBottom;
   protected int maxScroll;
   /**
    * Layout selector: 0 single item, 1 message plus progress bar, 2 scrolling list.
    */
   private short mode;
   private boolean visible;
   private boolean closed;
   private boolean hidden;
   private boolean running;
   private boolean workerStarted;
   private boolean animated;
   private int lineHeight;
   private boolean pendingRestart;
   /**
    * -1 until the first mode-0 paint records the item's starting y; later paints leave it unless
    * setBaseY changes it.
    */
   private int baseY;
   /**
    * Extra vertical offset added to the mode-0 clip height and to the alignTop text position;
    * changed only through setScrollY and scrollYBy.
    */
   private int scrollY = 0;
   /**
    * Lets drawItems start its 15-second BoxThread at most once until setTimeoutFired clears it.
    */
   private boolean timeoutFired;
   private boolean alignTop;
   private boolean centered;

   /**
    * Starts the 2-second BoxThread only when no worker is held and none has been started;
    * workerStarted stays true until close clears it, so repeated paints past the bottom edge start
    * just one thread.
    */
   private void startWorker() {
      if (this.worker == null && !this.workerStarted) {
         this.workerStarted = true;
         this.running = true;
         this.worker = new Thread(new BoxThread(this, 1, 2000));
         this.worker.start();
      }
   }

    /**
     * Marks the screen closed and drops the worker; with reset it also clears pendingRestart and
     * stops the title animation, while drawItems passes false to leave both alone. The refresh
     * timer is cancelled in either case.
     */
    public synchronized void close(boolean reset) {
      this.closed = true;
      if (this.worker != null) {
         this.workerStarted = false;
         this.running = false;
         this.worker = null;
      }

      if (reset) {
         this.pendingRestart = false;
      }

      if (this.titleBar != null && reset) {
         this.titleBar.stopAnimation();
      }

      this.cancelTimer();
   }

    /**
     * Stores the ratio between duration and bar width in tenths so one decimal survives integer
     * division. Width 100, duration 250: long, progressScaleUp = 2500/100 = 25. Width 100,
     * duration 40: short, progressScaleDown = 1000/40 = 25. Setting scrolling makes paint start
     * the refresh timer.
     */
    public void setDuration(long duration) {
      this.duration = duration;
      this.scrolling = true;
      this.longDuration = this.duration > this.progressBar.getTotalWidth();

      if (this.longDuration) {
         this.progressScaleUp = (int)this.duration * 10 / this.progressBar.getTotalWidth();
      } else {
         this.progressScaleDown = (int)(this.progressBar.getTotalWidth() * 10 / this.duration);
      }

   }

   // Maps the elapsed time onto the progress bar's scale.
   static void updateProgress(ChoiceScreen screen) {
      // Only exact equality fills the bar; any other elapsed value is scaled. Long example:
      // elapsed 50 with scale-up 25 gives 500/25 = 20 pixels. Short example: elapsed 20 with
      // scale-down 25 gives 500/10 = 50 pixels.
      if (screen.elapsed == screen.duration) {
         screen.progressBar.selectAll();
         return;
      }

      if (!screen.longDuration) {
         int value = (int)(screen.elapsed * screen.progressScaleDown / 10);
         screen.progressBar.setValue(value);
         return;
      }

      int value = (int)(screen.elapsed * 10 / screen.progressScaleUp);
      screen.progressBar.setValue(value);
   }

    /**
     * Scrolls by one text line for UP and DOWN game actions, but only when auto-advance is off and
     * the content is taller than the viewport; the numeric 2 and 8 keys, which commonly map to UP
     * and DOWN, are excluded. The offset is not clamped here, and true is returned only when the
     * key was consumed.
     */
    public boolean handleKey(int keyCode, int action) {
      if (!this.autoAdvance && super.contentHeight > super.screen.getViewportHeight()) {
         if (action == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            super.scrollOffset -= this.lineHeight;
            return true;
         }

         if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            super.scrollOffset += this.lineHeight;
            return true;
         }
      }

      return false;
   }

   /**
    * These static helpers each read or write one private field of the given screen; the setters
    * and adjusters return the value just stored.
    */
   static boolean setVisible(ChoiceScreen screen, boolean visible) {
      screen.visible = visible;
      return visible;
   }

   /**
    * Only mode 2 reacts: it records the pointer y and starts a drag in the shared scroller when
    * the press lies between contentTop and viewHeight and the list is taller than scrollLimit.
    * Always returns false, so the event stays unconsumed.
    */
   public boolean onPointerPressed(int pointerX, int pointerY) {
      if (this.mode == 2) {
         super.lastPointerY = pointerY;
         if (pointerY > this.contentTop && pointerY < this.viewHeight && super.contentHeight > this.scrollLimit) {
            scroller.press(pointerY);
         }

         return false;
      } else {
         return false;
      }
   }

   static boolean setTimeoutFired(ChoiceScreen screen, boolean timeoutFired) {
      screen.timeoutFired = timeoutFired;
      return timeoutFired;
   }

   /**
    * nextItem does not redo layout, so a selection change needs this call to resize the content
    * around the new item.
    */
   static void relayoutSelected(ChoiceScreen screen, boolean hasItems, int index) {
      screen.layoutSelected(hasItems, index);
   }

   static int setScrollPosition(ChoiceScreen screen, int offset) {
      screen.scrollOffset = offset;
      return offset;
   }

   static int setBaseY(ChoiceScreen screen, int baseY) {
      screen.baseY = baseY;
      return baseY;
   }

   static int setScrollY(ChoiceScreen screen, int scrollY) {
      screen.scrollY = scrollY;
      return scrollY;
   }

   /**
    * Subtracts, so a positive amount lowers scrollY; returns the new value.
    */
   static int scrollYBy(ChoiceScreen screen, int amount) {
      return screen.scrollY -= amount;
   }

   static long advanceElapsed(ChoiceScreen screen, long amount) {
      return screen.elapsed += amount;
   }

   static long getElapsed(ChoiceScreen screen) {
      return screen.elapsed;
   }

   static void repaintFrame(ChoiceScreen screen) {
      screen.invalidate();
   }

   static void repaintFrameNow(ChoiceScreen screen) {
      screen.invalidate();
   }

   /**
    * Hands the drag to the scroller as a fling only when the offset lies strictly inside its
    * range, or sits at 0 with negative velocity, or at the lower bound with positive velocity, and
    * the drag covered at least 10 pixels. The lower bound here is maxScroll plus the top bar
    * height.
    */
   public boolean onPointerReleased(int pointerX, int pointerY) {
      if (this.mode == 2) {
         super.lastPointerY = pointerY;
         if (pointerY > this.contentTop && pointerY < this.viewHeight && super.contentHeight > this.scrollLimit) {
            if ((super.scrollOffset > 0 && super.scrollOffset < this.maxScroll + super.screen.getTopBarHeight() || super.scrollOffset == 0 && scroller.getVelocity() < 0.0F || super.scrollOffset == this.maxScroll + super.screen.getTopBarHeight() && scroller.getVelocity() > 0.0F) && scroller.getDragDistance() >= 10) {
               scroller.release();
            }
         }

         return false;
      } else {
         return false;
      }
   }

   static boolean isClosed(ChoiceScreen screen) {
      return screen.closed;
   }

   static boolean isScrolling(ChoiceScreen screen) {
      return screen.scrolling;
   }

   static boolean isRunning(ChoiceScreen screen) {
      return screen.running;
   }

   /**
    * While dragging inside the list area, feeds y to the scroller and, under the same range and
    * direction test as onPointerReleased, subtracts the scroller's velocity and clamps to
    * 0..maxScroll before refreshing. Example: offset 40 with velocity 12 becomes 28. lastPointerY
    * updates on every mode-2 drag, inside the area or not.
    */
   public boolean onPointerDragged(int pointerX, int pointerY) {
      if (this.mode == 2) {
         if (super.contentHeight > this.scrollLimit && pointerY > this.contentTop && pointerY < this.viewHeight) {
            scroller.drag(pointerY);
            if (super.scrollOffset > 0 && super.scrollOffset < this.maxScroll + super.screen.getTopBarHeight() || super.scrollOffset == 0 && scroller.getVelocity() < 0.0F || super.scrollOffset == this.maxScroll + super.screen.getTopBarHeight() && scroller.getVelocity() > 0.0F) {
               super.scrollOffset = AppController.clamp(super.scrollOffset - (int)scroller.getVelocity(), 0, this.maxScroll);
               ui.refresh();
            }
         }

         super.lastPointerY = pointerY;
         return false;
      } else {
         return false;
      }
   }

   public void setTitle(String title) {
      if (this.titleBar != null) {
         this.titleBar.setText(title);
      }

   }

   static int getSelectedIndex(ChoiceScreen screen) {
      return screen.selectedIndex;
   }

   static boolean isTimerEnabled(ChoiceScreen screen) {
      return screen.timerEnabled;
   }

   static boolean isVisible(ChoiceScreen screen) {
      return screen.visible;
   }

   static boolean isPendingRestart(ChoiceScreen screen) {
      return screen.pendingRestart;
   }

   static boolean isInteractive(ChoiceScreen screen) {
      return screen.interactive;
   }

   /**
    * Advances the selection and wraps from the last item back to 0; a null or empty list leaves it
    * unchanged.
    */
   static void nextItem(ChoiceScreen screen) {
      if (screen.items != null && screen.items.size() > 0) {
         if (screen.selectedIndex != screen.items.size() - 1) {
            ++screen.selectedIndex;
         } else {
            screen.selectedIndex = 0;
         }
      }

   }

   /**
    * Ignores the call when no progress bar exists, as finishProgress does.
    */
   public void setProgress(int value) {
      if (this.progressBar != null) {
         this.progressBar.setValue(value);
      }

   }

   public void finishProgress() {
      if (this.progressBar != null) {
         this.progressBar.selectAll();
      }

   }

   /**
    * A second call finds no timer and does nothing. timerStarted stays true, so a later paint does
    * not schedule a new timer.
    */
   public synchronized void cancelTimer() {
      if (this.refreshTimer != null) {
         this.refreshTimer.cancel();
         this.refreshTimer = null;
      }

   }

   /**
    * Recomputes contentBottom and contentTop from the current screen bars on every call because
    * drawItems and the pointer handlers depend on them. The title animation and the refresh timer
    * are each started here at most once, guarded by initialized and timerStarted.
    */
   public void paint(PaintContext graphics) {
      graphics.setFont(this.font);
      this.contentBottom = super.screen.getAreaHeight() - super.screen.getBottomBarHeight() - 1;
      this.titleBar.setOriginY(super.screen.getTopBarHeight() + 1);
      this.titleBar.paint(graphics);
      if (this.animated && !this.initialized) {
         this.initialized = true;
         this.titleBar.startAnimation();
      }

      if (this.scrolling || this.timerEnabled) {
         if (!this.timerStarted) {
            this.refreshTimer = new Timer();
            this.refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 500L, 500L);
            this.timerStarted = true;
         }
      }

      // The separator sits 2 pixels below the title; with an icon, contentTop moves below the icon
      // row so text is clipped beneath it.
      int lineY = super.screen.getTopBarHeight() + this.titleBar.getTotalHeight() + 2;
      graphics.setColor(13448192);
      graphics.drawLine(0, lineY, super.screen.getAreaWidth(), lineY);
      if (this.iconHeight != 0) {
         this.contentTop = lineY + 2 + this.topOffset + this.iconHeight + 2;
      } else {
         this.contentTop = lineY;
      }

      switch(this.mode) {
      case 0:
         // When the view is centred on the screen, content shifts left by half the scrollbar width
         // rounded up to even, e.g. width 5 becomes 6 and shifts 3 pixels.
         int centerShift = 0;
         int itemY = super.y + super.paddingTop + this.titleBar.getTotalHeight() + super.scrollOffset + 2;
         if (ui != null && super.x == ui.getScreenWidth() / 2) {
            int scrollbarWidth;
            if ((scrollbarWidth = Screen.getScrollbarWidth()) % 2 != 0) {
               ++scrollbarWidth;
            }

            centerShift = scrollbarWidth / 2;
         }

         int left = super.x - centerShift - super.width / 2;
         if (this.baseY == -1) {
            this.baseY = itemY;
         }

         int textY = itemY + 0;
         int clipTop = this.contentTop + 1;
         // drawItems replaces this clip with its own and restores the full screen afterwards, so
         // this clip only governs the icon when no text is drawn.
         graphics.setClip(0, clipTop, super.screen.getAreaWidth(), itemY + 0 - clipTop + 1 + this.scrollY);
         graphics.setFont(this.font);
         graphics.setColor(this.textColor);
         if (this.items != null && this.items.size() > 0 && this.visible && !this.hidden) {
            this.drawItems(graphics, textY, centerShift, left, this.selectedIndex, this.alignTop);
         }

         int iconY = textY + 2 + this.topOffset;
         // The icon is centred at topOffset below the item top; with alignTop, drawItems starts
         // the text below it.
         if (this.items != null && this.items.size() > 0 && ((ChatSession)this.items.elementAt(this.selectedIndex)).icon != null) {
            graphics.drawImage(((ChatSession)this.items.elementAt(this.selectedIndex)).icon, super.x - centerShift, iconY, Graphics.TOP | Graphics.HCENTER);
         }
         break;
      case 1:
         int bodyClipTop = this.contentTop + 1;
         graphics.setClip(0, bodyClipTop, super.width - 1, this.contentBottom - 1 - bodyClipTop);
         if (this.progressBar != null) {
            int bodyY = 0;
            if (this.bodyLines != null) {
               graphics.setColor(this.textColor);
               // Body lines start topOffset below the top bar and move with scrollOffset; each
               // advances by font height, leaving bodyY just under the last line for the progress
               // bar.
               bodyY = this.topOffset + super.screen.getTopBarHeight() + super.scrollOffset;

               for(int line = 0; line < this.bodyLines.length; ++line) {
                  if (this.visible && !this.hidden) {
                     graphics.drawString(this.bodyLines[line], super.screen.getAreaWidth() / 2, bodyY, Graphics.TOP | Graphics.HCENTER);
                  }

                  bodyY += this.font.getHeight();
               }
            }

            graphics.setColor(0);
            // When the screen reports content overflow, the bar moves 3 pixels left once; adjusted
            // keeps later paints from shifting it again.
            if (super.screen.getContentOverflow() > 0 && !this.adjusted) {
               this.adjusted = true;
               if (this.progressBar != null) {
                  this.progressBar.setOriginX(this.progressBar.getX() - 3);
               }
            }

            if (this.progressBar != null) {
               this.progressBar.setOriginY(bodyY);
               this.progressBar.paint(graphics);
            }
         }
         break;
      case 2:
         if (this.items != null && this.items.size() > 0) {
            int headerHeight = this.titleBar.getTotalHeight() + 2 + super.y + super.paddingTop;
            int rowY = super.scrollOffset + headerHeight;
            // A layout change stops any fling before offsets are recomputed.
            if (super.screen.isLayoutChanged()) {
               scroller.stop();
               super.screen.clearLayoutChanged();
            }

            if (super.contentHeight > this.scrollLimit) {
               // Each frame applies the scroller's next step to the offset and clamps it; rows
               // start at minus the offset, so a larger offset moves content up. A fling that
               // reaches either end is stopped.
               super.scrollOffset = AppController.clamp(super.scrollOffset - scroller.nextOffset(), 0, this.maxScroll);
               rowY = super.scrollOffset * -1 + headerHeight;
               if ((super.scrollOffset == 0 || super.scrollOffset == this.maxScroll) && scroller.isMoving()) {
                  scroller.stop();
               }
            } else {
               // Content that fits is pinned to offset 0.
               super.scrollOffset = 0;
            }

            int rowShift = 0;
            if (ui != null && super.x == ui.getScreenWidth() / 2) {
               int scrollbarWidth;
               if ((scrollbarWidth = Screen.getScrollbarWidth()) % 2 != 0) {
                  ++scrollbarWidth;
               }

               rowShift = scrollbarWidth / 2;
            }

            int rowLeft = super.x - rowShift - super.width / 2;
            graphics.setColor(this.textColor);

            // Row spacing matches layoutContent: one blank line between items, then each item's
            // wrapped lines. drawItems skips lines outside the content area.
            for(int index = 0; index < this.items.size(); ++index) {
               if (index != 0) {
                  rowY += this.lineHeight;
               }

               String[] lines = ((ChatSession)this.items.elementAt(index)).lines;
               if (lines != null && lines.length > 0) {
                  this.drawItems(graphics, rowY, rowShift, rowLeft, index, false);
                  rowY += lines.length * this.lineHeight;
               }
            }
         }
         break;
      default:
         break;
      }

      // Restores a full-screen clip so later drawing is not cut by the content clip.
      graphics.setClip(0, 0, ui.getScreenWidth(), ui.getScreenHeight());
   }

    public ChoiceScreen(short mode, int paddingTop, int paddingBottom, Screen screen, int width, int height, Font font, String text, String title) {
      this(mode, paddingTop, paddingBottom, screen, width, height, font, new String[]{text}, title);
   }

    /**
     * Builds as mode 0 without icons, then switches mode and lays out again, because setItems
     * during construction ran layoutContent in mode 0.
     */
    public ChoiceScreen(short mode, int paddingTop, int paddingBottom, Screen screen, int width, int height, Font font, String[] texts, String title) {
      this(false, paddingTop, paddingBottom, screen, width, height, font, texts, null, false, false, null, false, title);
      this.mode = mode;
      this.layoutContent();
   }

    /**
     * Draws one item's lines from top, clipped to the content area; a line within 3 pixels of the
     * area is drawn, and every line advances lineHeight. In auto-advance mode a drawn line at or
     * below contentBottom starts the 2-second worker, and an undrawn line that reaches it does the
     * same and ends the loop.
     */
    private void drawItems(PaintContext graphics, int top, int centerShift, int left, int index, boolean alignTop) {
      int textX = left + 2;
      // The text is drawn baseline-anchored, so the first baseline sits baselineOffset lower.
      int textY = top + 2 + this.baselineOffset;
      // alignTop places text below the icon row and moves it with scrollY, instead of using the
      // baseline offset.
      if (alignTop) {
         textY = top + 2 + this.scrollY + this.iconGap + this.iconHeight + this.topOffset;
      }

      // Centred text keeps the anchor chosen by the constructor; otherwise the anchor is set to
      // baseline-left on each call.
      if (this.centered) {
         textX = super.x - centerShift;
      } else {
         super.anchor = Graphics.BASELINE | Graphics.LEFT;
      }

      int clipTop = this.contentTop + 1;
      graphics.setClip(left, clipTop, super.width - 1, this.contentBottom - 1 - clipTop);
      String[] lines = ((ChatSession)this.items.elementAt(index)).lines;

      for(int line = 0; line < lines.length; ++line) {
         if (textY + 3 > this.contentTop && textY - 3 < this.contentBottom) {
            graphics.drawString(lines[line], textX, textY, super.anchor);
            boolean wasRunning;
            if (textY >= this.contentBottom && this.autoAdvance) {
               this.startWorker();
            } else if (line == lines.length - 1 && textY + 3 < this.contentBottom && this.autoAdvance) {
               wasRunning = this.running;
               this.close(false);
               if ((this.timeoutFired ? 0 : (this.items != null && (this.items.size() > 1 || wasRunning) ? 1 : 0)) != 0) {
                  this.timeoutFired = true;
                  this.pendingRestart = true;
                  this.worker = new Thread(new BoxThread(this, 2, 15000));
                  this.worker.start();
               }
            }

            textY += this.lineHeight;
         } else {
            textY += this.lineHeight;
            if (textY >= this.contentBottom && this.autoAdvance) {
               this.startWorker();
               break;
            }
         }
      }

      graphics.setClip(0, 0, ui.getScreenWidth(), ui.getScreenHeight());
   }

    public ChoiceScreen(boolean centered, int paddingTop, int paddingBottom, Screen screen, int width, int height, Font font, String text, Image icon, boolean autoAdvance, boolean alignTop, ScreenListener listener, boolean animated, String title) {
      this(centered, paddingTop, paddingBottom, screen, width, height, font, new String[]{text}, new Image[]{icon}, autoAdvance, alignTop, listener, animated, title);
   }

    /**
     * Convenience form with auto-advance and alignTop switched on.
     */
    public ChoiceScreen(boolean centered, int paddingTop, int paddingBottom, Screen screen, int width, int height, Font font, String[] texts, Image[] icons, ScreenListener listener, boolean animated, String title) {
      this(centered, paddingTop, paddingBottom, screen, width, height, font, texts, icons, true, true, listener, animated, title);
   }

   /**
    * Sets every field to a known value first. The TitleBar must exist before setItems because
    * layoutSelected reads its height, and mode stays 0 here so layoutContent never touches the
    * absent progress bar.
    */
   private ChoiceScreen(boolean centered, int paddingTop, int paddingBottom, Screen screen, int width, int height, Font font, String[] texts, Image[] icons, boolean autoAdvance, boolean alignTop, ScreenListener listener, boolean animated, String title) {
      super(0, Graphics.BASELINE | Graphics.LEFT, paddingTop, paddingBottom, 0, 0, screen);
      this.running = false;
      this.topOffset = 0;
      this.workerStarted = false;
      this.pendingRestart = false;
      this.initialized = false;
      this.baseY = -1;
      this.selectedIndex = -1;
      this.timeoutFired = false;
      this.mode = -1;
      this.adjusted = false;
      this.textColor = 0;
      this.timerEnabled = false;
      this.timerStarted = false;
      this.visible = true;
      this.interactive = false;
      this.elapsed = 0L;
      this.duration = 0L;
      this.scrolling = false;
      this.longDuration = false;
      this.progressScaleUp = -1;
      this.progressScaleDown = -1;
      this.closed = false;
      this.hidden = false;
      this.alignTop = false;
      this.centered = false;
      this.scrollLimit = 0;
      this.viewHeight = -1;
      this.maxScroll = -1;
      this.mode = 0;
      this.alignTop = alignTop;
      this.centered = centered;
      this.height = height;
      if (centered) {
         super.anchor = Graphics.BASELINE | Graphics.HCENTER;
      }

      // The view is always centered horizontally on the screen.
      super.x = ui.getScreenWidth() / 2;
      super.width = width;
      this.maxWidth = super.width;
      this.layoutBounds();
      if (font == null) {
         this.font = FontUtil.defaultFont;
      } else {
         this.font = font;
      }

      this.baselineOffset = FontUtil.getBaselineOffset(this.font);
      this.lineHeight = this.font.getHeight();
      this.icons = icons;
      this.autoAdvance = autoAdvance;
      this.listener = listener;
      this.animated = animated;
      int frameCount = 1;
      // A non-animated title gets only the first of six frames; an animated one gets the whole
      // strip with a frame count of 6.
      if (!this.animated) {
         this.frameImage = FontUtil.getFirstFrame(FontUtil.getFrameImage(), 6);
      } else {
         this.frameImage = FontUtil.getFrameImage();
         frameCount = 6;
      }

      // Without a title, entry 0 of the string table is used.
      if (title == null) {
         title = Strings.get((short)0);
      }

      this.titleBar = new TitleBar(5, 20, 3, 3, 0, 0, super.screen, this.frameImage, frameCount, false, 250, title, this.font);
      this.setItems(texts);
      // scrollLimit and viewHeight are fixed at construction from the screen bars; a later change
      // to the bars is not picked up.
      this.scrollLimit = (short)(super.screen.getViewportHeight() - (this.titleBar.getTotalHeight() + 2));
      this.viewHeight = (short)(super.screen.getAreaHeight() - super.screen.getBottomBarHeight());
      super.screen.getTopBarHeight();
      // Replaces the shared scroller for all instances.
      scroller = new MessageRow(ui);
   }

    /**
     * Resets the selection to 0 and rebuilds items: each non-null text is trimmed in the caller's
     * array, wrapped to the view width less 4 and stored, while null entries are skipped. A null
     * or empty array leaves items null. Icons are assigned by position in the items vector, so
     * after a skipped null text, icon i goes to the i-th stored item, not to texts[i]. Ends by
     * laying out item 0.
     */
    public void setItems(String[] texts) {
      this.selectedIndex = 0;
      if (texts == null || texts.length <= 0) {
         this.items = null;
      } else {
         this.items = new Vector();

         for(int index = 0; index < texts.length; ++index) {
            if (texts[index] != null) {
               texts[index] = texts[index].trim();
               String[] lines = AppController.wrapText(texts[index], this.font, super.width - 4, super.width - 4, true);
               this.items.addElement(new ChatSession(this, texts[index], lines, null));
            }
         }
      }

      if (this.icons != null && this.icons.length > 0) {
         // With icons but no texts an empty vector is created, so items becomes non-null and no
         // icon is assigned.
         if (this.items == null) {
            this.items = new Vector();
         }

         for(int index = 0; index < this.items.size(); ++index) {
            ((ChatSession)this.items.elementAt(index)).icon = this.icons[index];
         }
      }

      boolean hasItems = false;
      if (this.items != null && this.items.size() > 0) {
         hasItems = true;
      }

      this.layoutSelected(hasItems, 0);
   }

    /**
     * Builds a mode-1 view with empty text, no icon and alignTop; mode and the bar are set before
     * layoutContent because mode 1 layout reads the bar.
     */
    public ChoiceScreen(Screen screen, int width, int height, Font font, SegmentBar progressBar, boolean animated, String title, String message) {
      this(false, 0, 0, screen, width, height, font, "", null, false, true, null, animated, title);
      this.mode = 1;
      this.progressBar = progressBar;
      int messageHeight = 0;
      if (message != null) {
         this.bodyLines = AppController.wrapText(message, this.font, super.width - 4, super.width - 4, true);
         messageHeight = this.bodyLines.length * this.font.getHeight() + 4;
      }

      int blockHeight = this.progressBar.getTotalHeight() + messageHeight;
      // Centres the message-plus-bar block in the viewport below the title, never above title
      // height + 1. Example: title 20, viewport 200, block 40 gives 20 + 179/2 - 20 = 20 + 89 - 20
      // = 89.
      this.topOffset = this.titleBar.getTotalHeight() + (super.screen.getViewportHeight() - this.titleBar.getTotalHeight() - 1) / 2 - blockHeight / 2;
      if (this.topOffset < this.titleBar.getTotalHeight() + 1) {
         this.topOffset = this.titleBar.getTotalHeight() + 1;
      }

      // Centres the bar horizontally counting its insets, then moves it down past topOffset and
      // the message.
      int marginX = (super.screen.getAreaWidth() - this.progressBar.getTotalWidth() - this.progressBar.getLeftInset() - this.progressBar.getRightInset()) / 2;
      this.progressBar.setOriginY(this.progressBar.getY() + this.topOffset + messageHeight);
      this.progressBar.setOriginX(this.progressBar.getX() + marginX);
      this.layoutContent();
   }

   /**
    * Sizes the item at index: icon height plus a 4-pixel gap when it has an icon, body height from
    * its line count; without items these keep their previous values. topOffset centres the content
    * when it fits below the title and otherwise keeps its old value. Example: height 200, title 20
    * gives 179 available; icon 30, gap 4, body 40, paddings 5 and 5 plus 4 need 88, so topOffset =
    * 91/2 - 1 = 44.
    */
   private void layoutSelected(boolean hasItems, int index) {
      if (hasItems) {
         ChatSession item;
         if ((item = (ChatSession)this.items.elementAt(index)).icon != null) {
            this.iconHeight = item.icon.getHeight();
            this.iconGap = 4;
         } else {
            this.iconHeight = 0;
            this.iconGap = 0;
         }
      }

      String[] lines = hasItems ? ((ChatSession)this.items.elementAt(index)).lines : null;
      if (lines != null) {
         this.bodyHeight = lines.length * this.lineHeight;
      }

      if (this.items != null) {
         int available = this.height - this.titleBar.getTotalHeight() - 1 - 0;
         int needed = this.iconHeight + this.iconGap + this.bodyHeight + super.paddingTop + super.paddingBottom + 4;
         if (needed < available) {
            this.topOffset = (available - needed) / 2 - 1;
         }
      }

      this.layoutContent();
   }
}
