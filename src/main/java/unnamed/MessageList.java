package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageList extends BaseView implements PointerListener {
   private int accountId;
   private int rowHeight;
   private int topPadding;
   private int fontBaseline;
   private int smallFontBaseline;
   private Image messageIcon;
   private Image voicemailIcon;
   private Image fileIcon;
   private Image authIcon;
   private Image readIcon;
   private Image newIcon;
   private Font font;
   private Font smallFont;
   private Font boldFont;
   private Vector items;
   private Vector rows = null;
   private short viewTop = -1;
   private short viewBottom = -1;
   private short pressedRow = -1;
   private int selectedIndex = -1;
   protected int scrollLimit = -1;
   private static MessageRow scroller;
   private TouchIntensityController gestureHandler = null;

   public MessageList(int width, int height, Screen screen, int accountId) {
      super(0, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, screen);
      super.width = width;
      super.visibleWidth = super.width;
      super.initLayout();
      super.height = height;
      this.accountId = accountId;
      Image icon = FontUtil.loadImage("message");
      this.boldFont = FontUtil.getFont(FontUtil.getDefaultSize());
      this.font = FontUtil.getHeadlineFont(FontUtil.getDefaultSize());
      this.smallFont = FontUtil.getFont(FontUtil.getDefaultSize());
      this.fontBaseline = FontUtil.getBaseline(this.font);
      this.smallFontBaseline = FontUtil.getBaseline(this.smallFont);
      if(icon != null) {
         this.topPadding = icon.getHeight() + 10;
      }

      if(this.topPadding < this.font.getHeight()) {
         this.topPadding = this.font.getHeight() + 10;
      }

      this.rowHeight = this.topPadding + 10 + this.smallFont.getHeight();
      this.viewBottom = (short)(super.screen.getHeight() - super.screen.getFooterHeight());
      this.viewTop = (short)super.screen.getHeaderHeight();
      scroller = new MessageRow(display);
      this.gestureHandler = new TouchIntensityController(this);
   }

   private boolean isRowVisible(int index) {
      boolean visible = false;
      if(this.rows != null && index < this.rows.size()) {
         MessageRow row = (MessageRow)this.rows.elementAt(index);
         if(row.getTop() >= super.screen.getHeaderHeight() && row.getBottom() <= this.viewBottom) {
            visible = true;
         }
      }

      return visible;
   }

   public void setItems(Vector items) {
      this.items = items;
      super.contentHeight = 0;
      if(this.items != null && this.items.size() > 0) {
         super.contentHeight = this.items.size() * this.rowHeight;
         this.selectedIndex = 0;
         super.scrollOffset = 0;
      }

      this.scrollLimit = super.contentHeight - display.getHeight() + super.screen.getFooterHeight() + super.marginBottom + super.marginTop;
      super.invalidate();
   }

   public int getSelectedIndex() {
      if(this.selectedIndex == -1) {
         this.selectedIndex = 0;
      }

      return this.selectedIndex;
   }

   public int getViewHeight() {
      return super.height;
   }

   public void onMove(int pointerX, int pointerY) {
   }

   public void drawItems(PaintContext context) {
      if(this.items != null && this.items.size() > 0) {
         if(super.screen.isScrollStopRequested()) {
            scroller.stop();
            super.screen.clearScrollStopRequest();
         }

         int rowY;
         if(super.contentHeight > super.screen.getContentHeight()) {
            if(scroller.isScrolling()) {
               super.scrollOffset = AppController.clamp(super.scrollOffset - scroller.getScrollDelta(), 0, this.scrollLimit);
            }

            rowY = -1 * super.scrollOffset + super.marginTop;
            if((super.scrollOffset == 0 || super.scrollOffset == this.scrollLimit) && scroller.isScrolling()) {
               scroller.stop();
            }

            if(super.scrollOffset != this.scrollLimit) {
               rowY += super.screen.getHeaderHeight();
            } else {
               super.scrollOffset += super.screen.getHeaderHeight();
            }
         } else {
            super.scrollOffset = 0;
            rowY = super.y + super.scrollOffset + super.marginTop;
         }

         this.rows = new Vector(this.items.size());

         for(int index = 0; index < this.items.size(); ++index) {
            MessageRow row = new MessageRow();
            row.setX(super.x);
            row.setY(rowY);
            row.setHeight(this.rowHeight);
            row.setWidth(super.width);
            this.rows.addElement(row);
            // only rows overlapping the visible area are painted, but every row keeps its bounds
            if(rowY + this.rowHeight > super.y && rowY < super.y + super.height) {
               int textOffset = 4;
               AppController message = (AppController)this.items.elementAt(index);
               Font rowFont = this.font;
               if(index == this.selectedIndex) {
                  context.setColor(6724044);
                  context.fillRect(super.x + 1, rowY + 1, super.width - 2, this.rowHeight - 2);
               }

               int type = message.type;
               Image icon = null;
               if(!message.read) {
                  if(this.messageIcon == null) {
                     this.messageIcon = FontUtil.loadImage("message");
                  }

                  icon = this.messageIcon;
               } else {
                  if(this.readIcon == null) {
                     this.readIcon = FontUtil.loadImage("readmessage");
                  }

                  icon = this.readIcon;
               }

               Image badge = null;
               switch(message.type) {
               case 5:
                  if(this.authIcon == null) {
                     this.authIcon = FontUtil.loadImage("notificationauth");
                  }

                  badge = this.authIcon;
                  break;
               case 6:
                  if(this.fileIcon == null) {
                     this.fileIcon = FontUtil.loadImage("notificationfile");
                  }

                  badge = this.fileIcon;
                  break;
               case 7:
                  if(this.voicemailIcon == null) {
                     this.voicemailIcon = FontUtil.loadImage("notificationvoicemail");
                  }

                  badge = this.voicemailIcon;
               }

               if(icon != null) {
                  context.drawImage(icon, super.x + 2, rowY + (this.rowHeight - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                  textOffset = icon.getWidth() + 4;
                  if(badge != null) {
                     context.drawImage(badge, super.x + 2 + icon.getWidth(), rowY + (this.rowHeight - icon.getHeight()) / 2 + icon.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                  }
               }

               if(!message.read) {
                  if(this.newIcon == null) {
                     this.newIcon = FontUtil.loadImage("new");
                  }

                  context.drawImage(this.newIcon, super.x + 2, rowY + (this.rowHeight - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               }

               if(index != this.selectedIndex) {
                  context.setColor(0);
               } else {
                  context.setColor(16777215);
               }

               if(message.read) {
                  rowFont = this.boldFont;
               }

               context.setFont(rowFont);
               String title = message.title;
               String text = AppController.truncate(rowFont, super.textWidth - textOffset, title);
               context.drawString(text, super.x + 2 + textOffset, rowY + this.fontBaseline + 2, Graphics.BASELINE | Graphics.LEFT);
               context.setFont(this.smallFont);
               int detailsY = this.topPadding + this.smallFontBaseline + 1;
               if(message.type != 5) {
                  String details = message.date + " " + message.time;
                  text = AppController.truncate(this.smallFont, super.textWidth - textOffset, details);
                  context.drawString(text, super.x + 2 + textOffset, rowY + detailsY, Graphics.BASELINE | Graphics.LEFT);
               }
            }

            rowY += this.rowHeight;
         }
      }

   }

   public synchronized void scrollToItem(AppController item) {
      if(this.items != null) {
         int found = -1;

         for(int index = 0; index < this.items.size(); ++index) {
            AppController candidate = (AppController)this.items.elementAt(index);
            if(candidate.id == item.id && candidate.sender.compareTo(item.sender) == 0 && candidate.time.compareTo(item.time) == 0) {
               found = index;
               break;
            }
         }

         int firstY = 0;
         if(super.contentHeight > super.screen.getContentHeight()) {
            super.scrollOffset = AppController.clamp(super.scrollOffset - scroller.getScrollDelta(), 0, this.scrollLimit);
            firstY = -1 * super.scrollOffset + super.marginTop;
            if(super.scrollOffset != this.scrollLimit) {
               firstY += super.screen.getHeaderHeight();
            }
         }

         int rowBottom = firstY;
         int rowTop = firstY;

         for(int index = 0; index <= found; ++index) {
            if(index == found) {
               rowTop = rowBottom;
            }

            rowBottom += this.rowHeight;
         }

         if(rowTop < 0 || rowBottom > this.viewBottom) {
            super.scrollOffset = -firstY + (rowBottom - super.screen.getContentHeight()) + 2;
         }

         this.selectedIndex = found;
      }

   }

   public boolean onPointerDragged(int pointerX, int pointerY) {
      if(this.rows != null && this.rows.size() > 0 && this.pressedRow != -1 && this.pressedRow < this.rows.size()) {
         MessageRow row = (MessageRow)this.rows.elementAt(this.pressedRow);
         if(pointerY < row.getTop() || pointerY > row.getBottom() && this.gestureHandler.isRunning()) {
            this.gestureHandler.stop();
         }

         if(super.contentHeight > super.screen.getContentHeight()) {
            scroller.drag(pointerY);
            if(pointerY < row.getTop() || pointerY > row.getBottom()) {
               if(super.scrollOffset > 0 && super.scrollOffset < this.scrollLimit + super.screen.getHeaderHeight() || super.scrollOffset == 0 && scroller.getVelocity() < 0.0F || super.scrollOffset == this.scrollLimit + super.screen.getHeaderHeight() && scroller.getVelocity() > 0.0F) {
                  super.scrollOffset = AppController.clamp(super.scrollOffset - (int)scroller.getVelocity(), 0, this.scrollLimit);
                  display.repaint();
               }

               this.selectedIndex = -1;
            }
         }

         super.lastPointerY = pointerY;
      }

      return false;
   }

   public boolean onPointerReleased(int pointerX, int pointerY) {
      super.lastPointerY = pointerY;
      if(this.gestureHandler.isRunning()) {
         this.gestureHandler.stop();
      }

      if(pointerY > this.viewTop && pointerY < this.viewBottom && this.rows != null) {
         if(super.contentHeight > super.screen.getContentHeight() && (super.scrollOffset > 0 && super.scrollOffset < this.scrollLimit + super.screen.getHeaderHeight() || super.scrollOffset == 0 && scroller.getVelocity() < 0.0F || super.scrollOffset == this.scrollLimit + super.screen.getHeaderHeight() && scroller.getVelocity() > 0.0F) && scroller.getDragDistance() >= 10) {
            scroller.fling();
         }

         for(int index = 0; index < this.rows.size(); ++index) {
            if(((MessageRow)this.rows.elementAt(index)).contains(pointerX, pointerY) && index == this.selectedIndex) {
               this.onKey(0, Canvas.FIRE);
               return true;
            }
         }
      }

      return false;
   }

   public boolean onPointerPressed(int pointerX, int pointerY) {
      super.lastPointerY = pointerY;
      if(pointerY > this.viewTop && pointerY < this.viewBottom && this.rows != null) {
         if(super.contentHeight > super.screen.getContentHeight()) {
            scroller.press(pointerY);
         }

         for(int index = 0; index < this.rows.size(); ++index) {
            if(((MessageRow)this.rows.elementAt(index)).contains(pointerX, pointerY)) {
               this.pressedRow = (short)index;
               this.gestureHandler.start(pointerX, pointerY);
               return true;
            }
         }
      }

      return false;
   }

   public boolean onPointer(int pointerX, int pointerY) {
      if(pointerY > this.viewTop && pointerY < this.viewBottom && this.rows != null) {
         for(int index = 0; index < this.rows.size(); ++index) {
            MessageRow row = (MessageRow)this.rows.elementAt(index);
            if(row.contains(pointerX, pointerY)) {
               if(index != this.selectedIndex) {
                  this.selectedIndex = index;
                  super.invalidate();
               }

               return true;
            }
         }
      }

      return false;
   }

   public boolean onKey(int keyCode, int action) {
      if(this.selectedIndex == -1) {
         this.selectedIndex = 0;
      }

      if(action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8 && this.items != null) {
         int iconRowHeight = this.topPadding;
         int next = this.selectedIndex + 1;
         if(next < this.items.size()) {
            ++this.selectedIndex;
            if(!this.isRowVisible(next)) {
               int bottom = ((MessageRow)this.rows.elementAt(next)).getBottom();
               super.scrollOffset = bottom + super.marginTop - super.screen.getHeaderHeight() - super.screen.getContentHeight() + super.scrollOffset;
            }
         } else {
            super.scrollOffset = 0;
            this.selectedIndex = 0;
         }

         return true;
      } else if(action == Canvas.UP && keyCode != Canvas.KEY_NUM2 && this.items != null) {
         int iconRowHeight = this.topPadding;
         int previous = this.selectedIndex - 1;
         int distance;
         MessageRow previousRow;
         if(previous > 0) {
            if(!this.isRowVisible(previous)) {
               previousRow = (MessageRow)this.rows.elementAt(previous);
               distance = ((MessageRow)this.rows.elementAt(this.selectedIndex)).getTop() - previousRow.getTop();
               super.scrollOffset -= distance;
            }

            --this.selectedIndex;
         } else if(previous != 0) {
            // wrap around to the last item
            this.selectedIndex = this.items.size() - 1;
            super.scrollOffset = this.scrollLimit;
         } else {
            super.scrollOffset = 0;
            this.selectedIndex = 0;
         }

         return true;
      } else if(action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && this.items != null && this.items.size() > 0) {
         AppController message = (AppController)this.items.elementAt(this.selectedIndex);
         if(message.isActionable()) {
            switch(message.type) {
            case 1:
               if(!message.read) {
                  this.markRead(message);
               }

               display.showMessage(message.type, message, this.accountId);
               break;
            case 2:
               display.showMessage(message.type, message, this.accountId);
               return false;
            case 6:
               AppController fileMessage = AppController.copy(message);
               Strings.setRead(message.type, message.id, true);
               display.showNotification(11, fileMessage, message, this.accountId);
               return false;
            case 7:
               AppController voicemailMessage = AppController.copy(message);
               if(!message.read) {
                  this.markRead(message);
               }

               display.showNotification(14, voicemailMessage, message, this.accountId);
               return false;
            }
         } else {
            boolean openContact = false;
            if(this.accountId == 5) {
               openContact = true;
            }

            if(openContact) {
               AppController selected = (AppController)this.items.elementAt(this.selectedIndex);
               RosterItem contact = new RosterItem(selected.contactId, null, null, null, 8, null);
               display.setReturnView(AppController.getReturnViewId());
               display.showContact(1, contact, this.accountId);
               return false;
            }
         }
      }

      return false;
   }

   public boolean isAnimating() {
      return false;
   }

   private void markRead(AppController message) {
      message.read = true;
      Strings.setRead(message.type, message.id, true);
      this.invalidate();
   }
}
