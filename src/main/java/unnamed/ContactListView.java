/*
 * Draws a scrollable roster on a canvas screen and reacts to keys and touches on it. The roster
 * holds an own-profile area, section headers, open chats, group chats, chat rooms, contacts, a
 * pending-requests row and multi-select person rows. rebuildItems, setItems or reload fill the
 * items vector, and layoutItem stores each contact's truncated names, status text and icons ahead
 * of time. paintList then walks items, records a MessageRow hit area per row in itemLayouts and
 * draws the visible rows. Key and pointer handlers work on focusIndex, scrollOffset and those hit
 * areas, so they see row positions as of the last paint. Icons, the kinetic scroller, both timers
 * and statusScrollOffset are static and shared by every instance.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ContactListView extends BaseView implements PointerListener {
   /**
    * Read only through getScrollStepMillis; nothing in this class assigns it after initialisation.
    */
   private static int scrollStepMillis = 100;
   /**
    * Kinetic scroller shared by all views and replaced by each constructor call. Pointer handlers
    * feed it with press, dragTo and fling, paintList consumes getDelta, and its isRunning state
    * suppresses selection refreshes while a fling is under way.
    */
   private static MessageRow scroller;
   /**
    * Repeating timer for the selected contact's status text. startStatusScroll creates it, and
    * cancelStatusScroll cancels it and sets it back to null.
    */
   private static Timer scrollTimer;
   /**
    * One-shot timer scheduled when a scrolling status reaches its end. restartStatusScroll cancels
    * it and sets it back to null, so a non-null value means a reset is still pending.
    */
   private static Timer textResetTimer;
   /**
    * Presence and row icons are loaded by the constructor only while still null, so every later
    * instance reuses the first loaded images.
    */
   private static Image awayIcon;
   private static Image dndIcon;
   private static Image onIcon;
   private static Image offIcon;
   private static Image invisibleIcon;
   private static Image unknownIcon;
   private static Image chatroomIdleIcon;
   private static Image chatroomJoinedIcon;
   private static Image chatroomUnreadIcon;
   /**
    * Loaded lazily the first time a room with labelSet is painted, not in the constructor.
    */
   private static Image lockIcon;
   /**
    * Copied from Strings.defaultAvatar on each construction; its width also sets the text widths
    * computed in layoutItem.
    */
   private static Image defaultAvatar;
   private static Image chatIcon;
   private static Image chatCloseIcon;
   private static Image chatUnreadIcon;
   private static Image groupChatIcon;
   private static Image groupChatUnreadIcon;
   /**
    * A quarter of the logo width, recomputed on each construction. It offsets the group-chat and
    * room icons and the close-button hit area of chat rows.
    */
   private static int iconSpacing;
   private static Image notifiableIcon;
   /**
    * Horizontal pixel shift of the selected contact's full status text. startStatusScroll sets it
    * to 0, and the static setters let other classes move it; paint draws the text at nameX minus
    * this value.
    */
   private static int statusScrollOffset;
   private static Image botIcon;
   /**
    * Set only when chatCloseIcon is first loaded, so it keeps that image's width for all later
    * views.
    */
   private static int chatCloseWidth;
   /**
    * Set to true by pointerPressedDown; this class never clears it.
    */
   public static boolean dragActive;
   /**
    * Largest scroll offset, computed as contentHeight - screen height + footer height +
    * bottomOffset + topOffset. It stays -1 until setItems or recalculateContentHeight runs.
    */
   protected int maxScroll;
   /**
    * Index of the row last pressed (pointerPressedDown) or of the focus before a tap moved it
    * (onPointer); -1 means none. pointerDragged and onMove index itemLayouts and items with it.
    */
   private short lastSelectedIndex;
   private Font font;
   private Image currentIcon;
   /**
    * Started on a press inside a row and stopped by a new press or by dragging outside the pressed
    * row.
    */
   private TouchIntensityController dragTracker;
   /**
    * Object at focusIndex; most focus changes update both together.
    */
   public Object selectedItem;
   private long animationStartTime;
   /**
    * Row model of mixed classes, where each element's class decides its row type through
    * getItemType. paintList, rebuildItems and key handling synchronize on this vector.
    */
   private Vector items;
   /**
    * One MessageRow per item with the same index as items, rebuilt on every paintList pass; null
    * until the first paint.
    */
   private Vector itemLayouts;
   /**
    * Together with pointerHeld this picks what FIRE does on a contact: clickPending false with
    * pointerHeld true gives the tap behaviour, and any other combination opens the contact
    * options. The constructor starts it true, so a plain key FIRE opens the options.
    */
   private boolean clickPending;
   private boolean pointerHeld;
   private int rowHeight;
   /**
    * Index of the chats-group header row (type 5). Contact rows above it are treated as open
    * chats. Paint sets it, and until then the -1 value makes every index count as below it.
    */
   private int contactsHeaderIndex;
   /**
    * X where room and group-chat titles start, set to logo width + 20 + iconSpacing.
    */
   private int textLeft;
   private int textPadding;
   /**
    * Header height and screen height minus footer height, both read once in the constructor.
    * Pointer Y must lie strictly between them, and isRowVisible tests rows against them.
    */
   private int viewportTop;
   private int viewportBottom;
   private int groupCount;
   public int focusIndex = 0;
   /**
    * When true, the next paint runs ensureSelectionVisible, announceSelection and
    * startStatusScroll once and then clears it.
    */
   public boolean pendingRefresh;

   static void repaintView(ContactListView view) {
      view.repaint();
   }

   static void refreshView(ContactListView view) {
      view.repaint();
   }

   public static int getFontSize(Font font) {
      return font.getSize();
   }

   public int getViewHeight() {
      return this.viewHeight;
   }

   static long getAnimationStartTime(ContactListView view) {
      return view.animationStartTime;
   }

   /**
    * Maps own profile kind 0, 2, 4 and 5 to on, away, dnd and invisible. Any other kind leaves the
    * previous icon, which is null before the first match.
    */
   public void updateStatusIcon() {
      switch(Strings.getOwnProfile().kind) {
      case 0:
         this.currentIcon = onIcon;
         break;
      case 2:
         this.currentIcon = awayIcon;
         break;
      case 4:
         this.currentIcon = dndIcon;
         break;
      case 5:
         this.currentIcon = invisibleIcon;
         break;
      default:
         break;
      }

   }

   /**
    * Precomputes a contact's truncated names, status strings, icons and x positions into its
    * RosterItemLayout so painting only draws. Paint dereferences these fields for chat and contact
    * rows, so this must run once for every contact before its row is painted.
    */
   public void layoutItem(RosterItem item) {
      if (item.getPresenceHandler() == null) {
         item.attachHandler();
      }

      RosterItemLayout layout = item.getPresenceHandler();
      Image communityIcon;
      // Presence states 1 to 4 always get the active community icon; any other state gets it only
      // if the contact is notifiable.
      switch(item.getPresenceState()) {
      case 1:
      case 2:
      case 3:
      case 4:
         communityIcon = FontUtil.getCommunityIcon(item.network);
         break;
      default:
         if (item.isNotifiable()) {
            communityIcon = FontUtil.getCommunityIcon(item.network);
         } else {
            communityIcon = FontUtil.getInactiveCommunityIcon(item.network);
         }
      }

      Image statusIcon = null;
      layout.communityIcon = communityIcon;
      switch(item.getPresenceState()) {
      // State 0 shows unknownIcon except on the "gtalk" network, where statusIcon stays null and
      // paint skips the icon. States outside 0 to 5 also leave it null.
      case 0:
         if (!"gtalk".equals(item.network)) {
            statusIcon = unknownIcon;
         }
         break;
      case 1:
         statusIcon = onIcon;
         break;
      case 2:
      case 3:
         statusIcon = awayIcon;
         break;
      case 4:
         statusIcon = dndIcon;
         break;
      case 5:
         if (item.isNotifiable()) {
            statusIcon = notifiableIcon;
         } else {
            statusIcon = offIcon;
         }
      }

      layout.statusIcon = statusIcon;
      // Paint draws status and close icons RIGHT-anchored here, 10 px inside the right edge.
      layout.statusIconX = this.width - 10;
      // Both widths get the same value, so the selected and unselected names truncate alike. For
      // example, fullWidth 240, an on icon 16 px wide and an avatar 48 px wide give 240 - 20 - 16
      // - 20 - 48 = 136.
      layout.textWidth = layout.selectedTextWidth = this.fullWidth - 20 - onIcon.getWidth() - 20 - defaultAvatar.getWidth();
      String displayName = item.getDisplayName();
      layout.selectedShortName = AppController.truncate(this.font, layout.selectedTextWidth, displayName);
      layout.shortName = AppController.truncate(this.font, layout.textWidth, displayName);
      String statusMessage = item.getStatusMessage().trim();
      // State 0 replaces any status text with string 756.
      if (item.getPresenceState() == 0) {
         statusMessage = Strings.get((short)756);
      }

      // A status line is kept only when it is non-empty, isAvailable is false and the contact is
      // not a bot. Newlines become spaces so the text fits one line; the full text stays in
      // statusMessage for the scrolling selected view, and shortStatus is the truncated copy.
      if (!statusMessage.equals("") && !item.isAvailable() && !item.isBot()) {
         String singleLine = AppController.replace(statusMessage, "\n", " ");
         layout.shortStatus = AppController.truncate(this.font, layout.textWidth, singleLine);
         layout.statusMessage = singleLine;
      } else {
         layout.statusMessage = "";
         layout.shortStatus = "";
      }

      Image chatImage;
      // Online contacts get chatUnreadIcon and a last-message preview; the others get chatIcon and
      // an empty preview.
      if (item.isOnline()) {
         chatImage = chatUnreadIcon;
      } else {
         chatImage = chatIcon;
      }

      layout.chatIcon = chatImage;
      int chatIconWidth = layout.chatIcon.getWidth();
      // Width left for a chat name after the icon, close button and margins. For example,
      // fullWidth 240 with icon and close widths of 24 gives 240 - 1 - 20 - 24 - 20 - 24 = 151.
      int chatNameWidth = this.fullWidth - 1 - 20 - chatIconWidth - 20 - chatCloseWidth;
      layout.chatNameWidth = chatNameWidth;
      layout.chatNameX = this.x + 20 + chatIconWidth;
      layout.chatName = AppController.truncate(this.font, layout.chatNameWidth, item.getDisplayName());
      if (item.isOnline()) {
         String preview = AppController.getController().getChatManager().getLastMessage(item);
         layout.chatPreviewX = layout.chatNameX;
         layout.chatPreview = AppController.truncate(this.font, chatNameWidth, preview);
      } else {
         layout.chatPreview = "";
      }

   }

   /**
    * Lays out and draws every row in one top-to-bottom pass: rowY tracks the drawing position and
    * layoutY the hit-area position. items must be non-null, since its monitor is taken before the
    * size check.
    */
   public void paintList(PaintContext g, Vector vector) {
      synchronized(this.items) {
         this.width = this.fullWidth;
         if (this.items != null && this.items.size() > 0) {
            // A scroll reset requested by the screen stops the fling before this pass reads the
            // scroller's delta.
            if (this.screen.isScrollResetPending()) {
               scroller.stop();
               this.screen.clearScrollReset();
            }

            int rowY;
            if (this.contentHeight > this.screen.getViewportHeight()) {
               // The fling delta moves the offset, clamped to 0..maxScroll. For example, offset
               // 100, delta 30 and maxScroll 400 give 70, and rows then start at -70 + topOffset.
               this.scrollOffset = AppController.clamp(this.scrollOffset - scroller.getDelta(), 0, this.maxScroll);
               rowY = this.scrollOffset * -1 + this.topOffset;
               if ((this.scrollOffset == 0 || this.scrollOffset == this.maxScroll) && scroller.isRunning()) {
                  scroller.stop();
               }

               // Below the end, rows shift down by the header height. At the end, the header
               // height is added to the stored offset instead, so it reads maxScroll +
               // viewportTop; that is why the pointer handlers compare against that sum.
               if (this.scrollOffset != this.maxScroll) {
                  rowY += this.viewportTop;
               } else {
                  this.scrollOffset += this.viewportTop;
               }
            } else {
               this.scrollOffset = 0;
               rowY = this.y + this.scrollOffset + this.topOffset;
            }

            int textMargin = 4;
            int fontHeight = this.font.getHeight();
            // Two text lines with a 4 px margin need rowHeight - 8 >= 2 * fontHeight; otherwise
            // the margin shrinks. For example, row 58 and font 26 give 50 < 52, so the margin is
            // (58 - 52) / 2 = 3.
            if (this.rowHeight - 4 * 2 < fontHeight * 2) {
               textMargin = (this.rowHeight - fontHeight * 2) / 2;
            }

            // Stays true until the chats-group header passes, which makes RosterItems before it
            // chat rows (type 2) and those after it contact rows (type 6).
            boolean inChats = true;
            int index = 0;
            int currentRowHeight = this.rowHeight;
            defaultAvatar.getHeight();
            // The previous pass's rows act as a pool that is emptied from the front while building
            // the new list.
            Vector oldLayouts = this.itemLayouts;
            this.itemLayouts = new Vector(this.items.size());
            // Ensures the multi-select header text is drawn and counted at most once per pass.
            int headerDrawn = 0;
            int layoutY = rowY;

            for(; index < this.items.size(); ++index) {
               Object item = this.items.elementAt(index);
               int type = this.getItemType(item, inChats);
               int itemHeight = this.getRowHeight(type);
               switch(type) {
               case 5:
                  if (item instanceof RosterGroup) {
                     inChats = false;
                  }
                  break;
               case 9:
                  if (headerDrawn == 0) {
                     // Hit areas of person rows start below the header text, whose height is added
                     // once before the first of them.
                     layoutY += MultiSelectList.textHeight;
                  }
                  break;
               default:
                  break;
               }

               // reuse the row objects of the previous pass where possible
               MessageRow row;
               // Reuse ends for the rest of the pass at the first null in the pool.
               if (oldLayouts != null && oldLayouts.size() > 0) {
                  row = (MessageRow)oldLayouts.elementAt(0);
                  if (row != null) {
                     oldLayouts.removeElementAt(0);
                     row.reset();
                  } else {
                     oldLayouts = null;
                     row = new MessageRow();
                  }
               } else {
                  row = new MessageRow();
               }

               row.setX(this.x);
               row.setWidth(this.width);
               row.setY(layoutY);
               row.setHeight(itemHeight);
               row.setType(type);
               // Hidden rows (-1) and list headers (1) are never hit targets for selection.
               if (type == -1 || type == 1) {
                  row.setSelectable(false);
               }

               if (type == 2) {
                  // open chats get a separate hit area for the close button
                  int closeX = this.width - 2 * chatCloseWidth - 2 - iconSpacing;
                  row.setWidth(closeX);
                  MessageRow closeRow = new MessageRow();
                  closeRow.setX(this.x + closeX);
                  closeRow.setWidth(this.width);
                  closeRow.setY(layoutY);
                  closeRow.setHeight(itemHeight);
                  closeRow.setType(type);
                  row.setChild(closeRow);
                  this.itemLayouts.addElement(row);
               } else {
                  this.itemLayouts.addElement(row);
               }

               // Hidden rows take no vertical space in the hit layout.
               if (type != -1) {
                  layoutY += itemHeight;
               }

               if (type == 5) {
                  inChats = false;
               }

               switch(type) {
               case 9:
               case 10:
                  // Draws the wrapped header text above the first person row: a gradient band,
                  // centred lines, and a separator padding pixels below, after which rowY moves
                  // past the separator.
                  if (MultiSelectList.wrappedText != null && headerDrawn == 0) {
                     int line = 0;
                     FontUtil.fillGradient(g, this.x + 1, rowY, this.width - 2, MultiSelectList.textHeight, 16777215, 13553358, false);
                     g.setColor(0);
                     g.setFont(MultiSelectList.font);

                     while(line < MultiSelectList.wrappedText.length) {
                        // Lines outside the view are not drawn but still advance rowY.
                        if (rowY + MultiSelectList.font.getHeight() > this.y && rowY < this.y + this.viewHeight) {
                           g.drawString(MultiSelectList.wrappedText[line], this.fullWidth / 2, rowY + FontUtil.getBaselineOffset(MultiSelectList.font), Graphics.BASELINE | Graphics.HCENTER);
                        }

                        ++line;
                        rowY += MultiSelectList.font.getHeight();
                     }

                     int lineY = rowY + MultiSelectList.padding;
                     g.setColor(10066329);
                     g.drawLine(this.x + 1, lineY, this.width - 2, lineY);
                     headerDrawn = 1;
                     rowY = lineY + 1;
                  }
                  break;
               default:
                  break;
               }

               boolean advance = true;
               int rowBottom = rowY + itemHeight;
               // Only rows overlapping the view are drawn; the rest just advance rowY and keep
               // their hit areas.
               if (rowBottom > 0 && rowBottom > this.y && rowY < this.y + this.viewHeight) {
                  // The focused row gets a highlight fill, except the requests row (7), which
                  // draws its own background.
                  if (index == this.focusIndex && itemHeight > 0) {
                     switch(type) {
                     case 7:
                        break;
                     default:
                        g.setColor(11914987);
                        g.fillRect(this.x + 1, rowY, this.width - 2, itemHeight);
                        break;
                     }
                  }

                  g.setColor(0);
                  int textX = this.x + this.textPadding;
                  int textY = rowY + (itemHeight - fontHeight) / 2 - 1;
                  // Focus resting on a hidden row moves to the next index during this pass; the
                  // loop reaches that index next, so a run of hidden rows is skipped in one paint.
                  if (index == this.focusIndex && type == -1) {
                     ++this.focusIndex;
                     this.setSelectedIndex(this.focusIndex);
                  }

                  int halfHeight = itemHeight / 2;
                  switch(type) {
                  case 0: {
                     // The own-profile area positions itself from the scroll values rather than
                     // rowY, with the same header-height rule as the start of this pass.
                     int savedY = this.y;
                     int savedScroll = this.scrollOffset;
                     int savedOffset = this.topOffset;
                     int areaY = this.scrollOffset * -1 + this.topOffset;
                     if (this.scrollOffset != this.maxScroll) {
                        areaY += this.viewportTop;
                     }

                     FileEntry profile = Strings.getOwnProfile();
                     Image avatar = profile.getIcon();
                     // With its own avatar present, the view announces the selection when the
                     // selected contact has no cached avatar.
                     if (avatar != null) {
                        if (this.selectedItem != null && this.selectedItem instanceof RosterItem && AppController.getMidlet() != null && AppController.getMidlet().getAvatar(((RosterItem)this.selectedItem).getJid()) == null) {
                           this.announceSelection();
                        }
                     } else {
                        avatar = defaultAvatar;
                     }

                     int avatarY = areaY + 10;
                     this.drawIcon(g, avatar, 10, avatarY);
                     int nameX = 10 + avatar.getWidth();
                     // Name and status sit at one and three quarters of the avatar height. For
                     // example, an avatar 48 px high gives quarter 12, name centre at avatarY + 12
                     // and status centre at avatarY + 36.
                     int quarter = avatar.getHeight() / 4;
                     int statusLineY = quarter * 3 + avatarY;
                     int nameLineY = avatarY + quarter;
                     Font nameFont = FontUtil.getFont(FontUtil.getTitleFontStyle());
                     int nameFontHeight = nameFont.getHeight();
                     g.setFont(nameFont);
                     int textWidth = this.screen.getWidth() - nameX - 10;
                     if (this.screen.getSideBarWidth() > 0) {
                        textWidth -= 4;
                     }

                     g.drawString(AppController.truncate(nameFont, textWidth, profile.getDisplayName()), nameX + 4, nameLineY - nameFontHeight / 2, Graphics.TOP | Graphics.LEFT);
                     this.updateStatusIcon();
                     if (this.currentIcon != null) {
                        // The presence icon is centred on the avatar's right edge.
                        int iconX = nameX - this.currentIcon.getWidth() / 2;
                        int iconHeight = this.currentIcon.getHeight();
                        g.drawImage(this.currentIcon, iconX, avatarY + (avatar.getHeight() - iconHeight) / 2, Graphics.TOP | Graphics.LEFT);
                     }

                     g.setFont(this.font);
                     int statusFontHeight = this.font.getHeight();
                     String status = "";
                     // The profile's info text is used unless it is empty or kind is 5; in those
                     // cases a fixed string per kind is shown, and kinds other than 0, 2, 4 and 5
                     // show nothing.
                     if (profile.getInfo().compareTo("") != 0 && profile.kind != 5) {
                        status = AppController.truncate(this.font, textWidth, profile.getInfo());
                     } else {
                        switch(profile.kind) {
                        case 0:
                           status = Strings.get((short)349);
                           break;
                        case 2:
                           status = Strings.get((short)313);
                           break;
                        case 4:
                           status = Strings.get((short)329);
                           break;
                        case 5:
                           status = Strings.get((short)213);
                           break;
                        default:
                           break;
                        }
                     }

                     g.drawString(status, nameX + 4, statusLineY - statusFontHeight / 2, Graphics.TOP | Graphics.LEFT);
                     this.screen.getWidth();
                     if (this.screen.getSideBarWidth() <= 0) {
                     }

                     // The extra pixel matches the +1 that recalculateContentHeight adds for this
                     // row type.
                     ++rowY;
                     break;
                  }
                  case 1:
                  case 5: {
                     BaseItem header = (BaseItem)item;
                     // A RosterGroup header marks where the contact section begins.
                     if (header instanceof RosterGroup) {
                        inChats = false;
                        this.contactsHeaderIndex = index;
                     }

                     if (index == this.focusIndex) {
                        FontUtil.drawSelectedHeader(g, this.x + 1, rowY, this.width - 3, itemHeight - 1);
                     } else {
                        FontUtil.drawHeader(g, this.x + 1, rowY, this.width - 3, itemHeight - 1);
                     }

                     g.setColor(16777215);
                     g.setFont(this.font);
                     // The label text comes from updateItemLabel, which must have run for this
                     // header.
                     g.drawString(header.getController().text, textX, textY, Graphics.TOP | Graphics.LEFT);
                     break;
                  }
                  case 2: {
                     RosterItemLayout layout = ((RosterItem)item).getPresenceHandler();
                     int iconY = rowY + (this.rowHeight - layout.chatIcon.getHeight()) / 2;
                     g.drawImage(layout.chatIcon, 10, iconY, Graphics.TOP | Graphics.LEFT);
                     g.drawImage(chatCloseIcon, layout.statusIconX, rowY + halfHeight, Graphics.VCENTER | Graphics.RIGHT);
                     g.setFont(this.font);
                     // The margin is recomputed for this row: the name hangs from the top margin
                     // and the preview is BOTTOM-anchored at the same distance above rowBottom.
                     textMargin = (itemHeight - fontHeight * 2) / 2;
                     if (index == this.focusIndex) {
                        g.setColor(16777215);
                     } else {
                        g.setColor(0);
                     }

                     g.drawString(layout.chatName, layout.chatNameX, rowY + textMargin, Graphics.TOP | Graphics.LEFT);
                     if (index != this.focusIndex) {
                        g.setColor(13553358);
                     } else {
                        g.setColor(16777215);
                     }

                     g.drawString(layout.chatPreview, layout.chatPreviewX, rowBottom - textMargin, Graphics.BOTTOM | Graphics.LEFT);
                     break;
                  }
                  case 3: {
                     BaseItem group = (RosterGroup)item;
                     int iconX = this.x + 2 + iconSpacing;
                     Image icon;
                     // Active group chats get the unread variant of the icon.
                     if (!group.isActive()) {
                        icon = groupChatIcon;
                     } else {
                        icon = groupChatUnreadIcon;
                     }

                     g.drawImage(icon, iconX, rowY + (this.rowHeight - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                     g.setFont(this.font);
                     StringBuffer buffer = new StringBuffer(100);
                     // Label is string 260, ": ", then the group title, truncated to the width
                     // right of textLeft.
                     buffer.append(Strings.get((short)260));
                     buffer.append(": ");
                     buffer.append(group.title);
                     g.drawString(AppController.truncate(this.font, this.width - this.textLeft, buffer.toString()), this.textLeft, textY, Graphics.TOP | Graphics.LEFT);
                     g.setColor(13553358);
                     g.drawLine(this.x + 1, rowBottom, this.width - 2, rowBottom);
                     break;
                  }
                  case 4: {
                     ServerEntry room = (ServerEntry)item;
                     Strings roomLabel = room.getRoomLabel();
                     // A room with a non-empty subtitle (its last message) always shows the unread
                     // icon; otherwise the icon depends on active.
                     boolean hasSubtitle = roomLabel.subtitle.compareTo("") != 0;
                     int iconX = this.x + 2 + iconSpacing;
                     Image icon;
                     if (!hasSubtitle) {
                        if (!room.active) {
                           icon = chatroomIdleIcon;
                        } else {
                           icon = chatroomJoinedIcon;
                        }
                     } else {
                        icon = chatroomUnreadIcon;
                     }

                     if (icon != null) {
                        g.drawImage(icon, iconX, rowY + (this.rowHeight - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                        // The lock is drawn over the left part of the room icon.
                        if (room.labelSet) {
                           if (lockIcon == null) {
                              lockIcon = FontUtil.loadImage("lock");
                           }

                           g.drawImage(lockIcon, iconX, rowY + this.rowHeight / 2 - 1, Graphics.VCENTER | Graphics.LEFT);
                        }
                     }

                     g.setFont(this.font);
                     if (index != this.focusIndex) {
                        g.setColor(0);
                     } else {
                        g.setColor(16777215);
                     }

                     // Both title and subtitle are truncated to the width left after the icon, the
                     // chat icon width and the screen margin.
                     int titleWidth = this.width - (iconX + chatIcon.getWidth()) - Screen.getMargin();
                     g.drawString(AppController.truncate(this.font, titleWidth, roomLabel.title), this.textLeft, rowY + textMargin, Graphics.TOP | Graphics.LEFT);
                     if (hasSubtitle) {
                        String subtitle = AppController.truncate(this.font, titleWidth, roomLabel.subtitle);
                        if (index == this.focusIndex) {
                           g.setColor(16777215);
                        } else {
                           g.setColor(13553358);
                        }

                        g.drawString(subtitle, this.textLeft, rowBottom - textMargin, Graphics.BOTTOM | Graphics.LEFT);
                     }

                     g.setColor(13553358);
                     g.drawLine(this.x + 1, rowBottom, this.width - 2, rowBottom);
                     break;
                  }
                  case 6: {
                     RosterItem contact = (RosterItem)item;
                     RosterItemLayout layout = contact.getPresenceHandler();
                     // Avatar and text are centred in the row. For row height 58 the name centre
                     // is at 29, or at 58 / 4 = 14 when a status exists, and the status centre is
                     // at 58 * 3 / 4 = 43.
                     int avatarY = rowY + (itemHeight - defaultAvatar.getHeight()) / 2;
                     boolean selected;
                     if (index != this.focusIndex) {
                        selected = false;
                     } else {
                        selected = true;
                     }

                     boolean bot = contact.isBot();
                     Image avatar = null;
                     // Cached avatars are used only when avatars are enabled; anything missing
                     // falls back to defaultAvatar.
                     if (Strings.avatarsEnabled()) {
                        avatar = AppController.getMidlet().getAvatar(contact.getJid());
                     }

                     if (avatar == null) {
                        avatar = defaultAvatar;
                     }

                     this.drawIcon(g, avatar, 10, avatarY);
                     // The community icon is BOTTOM|RIGHT-anchored on the avatar's lower right
                     // corner.
                     if (layout.communityIcon != null) {
                        int iconX = 10 + avatar.getWidth();
                        int iconY = avatarY + avatar.getHeight();
                        g.drawImage(layout.communityIcon, iconX, iconY, Graphics.BOTTOM | Graphics.RIGHT);
                     }

                     if (layout.statusIcon != null) {
                        g.drawImage(layout.statusIcon, layout.statusIconX, rowY + halfHeight, Graphics.VCENTER | Graphics.RIGHT);
                     }

                     // Rows for which isVisible is true are drawn in a grey tone; the others are
                     // drawn in black.
                     if (contact.isVisible()) {
                        g.setColor(11053224);
                     } else {
                        g.setColor(0);
                     }

                     int nameX = 10 + avatar.getWidth() + 10;
                     int nameY = rowY + halfHeight;
                     if (!layout.statusMessage.equals("")) {
                        nameY = rowY + itemHeight / 4;
                     }

                     g.setFont(this.font);
                     g.drawString(layout.getName(selected), nameX, nameY - fontHeight / 2, Graphics.TOP | Graphics.LEFT);
                     if (bot) {
                        // The bot marker goes 10 px after the end of the drawn name.
                        int botX = nameX + 10 + this.font.stringWidth(layout.getName(selected));
                        g.drawImage(botIcon, botX, nameY - botIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                     }

                     int statusY = rowY + itemHeight * 3 / 4;
                     // The selected row shows the full statusMessage in white, while other rows
                     // show the truncated shortStatus.
                     if (selected) {
                        if (!layout.statusMessage.equals("")) {
                           g.setColor(16777215);
                           String statusMessage = layout.statusMessage;
                           int statusWidth = g.getFont().stringWidth(statusMessage);
                           // A selected status wider than its box scrolls by the shared
                           // statusScrollOffset. Once the tail fits, the scroll timer stops and a
                           // reset is scheduled after 1500 ms. While drawing, the clip is narrowed
                           // to the text box and then widened back to the whole screen.
                           if (statusWidth > layout.selectedTextWidth) {
                              // long status messages scroll; at the end the offset is reset after a pause
                              if (statusScrollOffset >= 0 && statusScrollOffset < statusWidth) {
                                 // For example, a status 300 px wide in a 136 px box stops
                                 // scrolling once the offset passes 164, when the remaining tail
                                 // is narrower than the box.
                                 if (statusWidth - statusScrollOffset < layout.selectedTextWidth) {
                                    this.cancelStatusScroll();
                                    if (statusWidth > layout.selectedTextWidth) {
                                       // A reset already scheduled by an earlier paint stays.
                                       if (textResetTimer == null) {
                                          textResetTimer = new Timer();
                                          WaitingTask resetTask = new WaitingTask(this, null);
                                          textResetTimer.schedule(resetTask, 1500);
                                       }
                                    }
                                 }
                              } else {
                                 // An offset that is negative or past the text's end also stops
                                 // the scrolling; the text is then still drawn shifted by that
                                 // offset.
                                 this.cancelStatusScroll();
                              }

                              g.setClip(nameX, statusY - fontHeight / 2, layout.selectedTextWidth, statusY + this.rowHeight);
                              g.drawString(statusMessage, nameX - statusScrollOffset, statusY - fontHeight / 2, Graphics.TOP | Graphics.LEFT);
                              g.setClip(0, 0, this.controller.getScreenWidth(), this.controller.getScreenHeight());
                           } else {
                              g.drawString(statusMessage, nameX, statusY - fontHeight / 2, Graphics.TOP | Graphics.LEFT);
                           }
                        }
                     } else if (!layout.shortStatus.equals("")) {
                        g.setColor(2448272);
                        // Contacts in presence state 0 get a lighter status colour.
                        if (contact.getPresenceState() == 0) {
                           g.setColor(13553358);
                        }

                        g.drawString(layout.shortStatus, nameX, statusY - fontHeight / 2, Graphics.TOP | Graphics.LEFT);
                     }

                     g.setColor(13553358);
                     g.drawLine(this.x + 1, rowBottom, this.width - 2, rowBottom);
                     break;
                  }
                  case 7: {
                     Font secondaryFont = FontUtil.secondaryFont;
                     // The message is string 666 formatted with the pending-request count and
                     // wrapped to full width; string 638 follows as a one-line hint in the
                     // secondary font.
                     String[] lines = AppController.wrapText(Strings.get((short)666, String.valueOf(Strings.getPendingRequests().size())), this.font, this.fullWidth, this.fullWidth, true);
                     String hint = AppController.truncate(secondaryFont, this.fullWidth, Strings.get((short)638));
                     // The row grows to fit the text. For example, 2 lines, font 20 and baseline
                     // offset 16 need 3 * 20 + 16 = 76 > 58. Only drawing and the rowY advance use
                     // the grown height; the hit row and content height keep the fixed 58.
                     int neededHeight = (lines.length + 1) * fontHeight + FontUtil.getBaselineOffset(this.font);
                     if (neededHeight <= itemHeight) {
                        neededHeight = itemHeight;
                     }

                     itemHeight = neededHeight;
                     // An unfocused row gets a coloured band with a darker line just above it; a
                     // focused row uses the selected-header style.
                     if (index != this.focusIndex) {
                        g.setColor(39168);
                        g.drawLine(this.x + 1, rowY - 1, this.width - 2, rowY - 1);
                        g.setColor(50944);
                        g.fillRect(this.x + 1, rowY, this.width - 2, itemHeight - 1);
                     } else {
                        FontUtil.drawSelectedHeader(g, this.x + 1, rowY, this.width - 2, itemHeight);
                     }

                     g.setColor(16777215);
                     int line = 0;
                     int lineY = rowY;

                     while(line < lines.length) {
                        g.drawString(lines[line], this.fullWidth / 2, lineY + FontUtil.getBaselineOffset(this.font), Graphics.BASELINE | Graphics.HCENTER);
                        ++line;
                        lineY += fontHeight;
                     }

                     g.setFont(secondaryFont);
                     g.drawString(hint, this.fullWidth / 2, lineY + FontUtil.getBaselineOffset(this.font), Graphics.BASELINE | Graphics.HCENTER);
                     g.setFont(this.font);
                     break;
                  }
                  case 9: {
                     PersonName person = (PersonName)item;
                     int focusFlag = this.focusIndex == index ? 1 : 0;
                     // MultiSelectList.checked is indexed by item index, so it must cover every
                     // row up to this one.
                     int checkedFlag = MultiSelectList.checked[index] ? 2 : 0;
                     // The focus flag is bit 1 and the test masks bit 2, so only the checked state
                     // decides whether the mark is drawn.
                     boolean checked = ((focusFlag | checkedFlag) & 2) == 2;
                     boolean selected = index == this.focusIndex;
                     int textOffset = 0;
                     // Mode 0 draws a square check box, mode 1 a radio circle; any other mode
                     // draws no marker and starts the text at offset 0.
                     switch(MultiSelectList.selectionMode) {
                     case 0: {
                        // The box is three quarters of the font height, forced even. For example,
                        // font 21 gives 15, which becomes 14.
                        int box = fontHeight * 3 / 4;
                        if (box % 2 != 0) {
                           --box;
                        }

                        int boxY = rowY + (itemHeight - box) / 2;
                        int boxX = this.x + 4;
                        g.setColor(0);
                        g.drawRect(boxX, boxY, box, box);
                        g.setColor(16777215);
                        g.fillRect(boxX + 1, boxY + 1, box - 1, box - 1);
                        if (checked) {
                           // draws a thick cross in the check box
                           int boxBottom = boxY + box;
                           int boxRight = boxX + box;
                           g.setColor(16737792);
                           g.drawLine(boxX + 3, boxY + 3, boxRight - 3, boxBottom - 3);
                           g.drawLine(boxX + 4, boxY + 3, boxRight - 3, boxBottom - 4);
                           g.drawLine(boxX + 3, boxY + 4, boxRight - 4, boxBottom - 3);
                           g.drawLine(boxX + 3, boxBottom - 3, boxRight - 3, boxY + 3);
                           g.drawLine(boxX + 3, boxBottom - 4, boxRight - 4, boxY + 3);
                           g.drawLine(boxX + 4, boxBottom - 3, boxRight - 3, boxY + 4);
                        }

                        // Text starts 8 px right of the marker.
                        textOffset = box + 8;
                        break;
                     }
                     case 1: {
                        int box = fontHeight * 3 / 4;
                        if (box % 2 != 0) {
                           --box;
                        }

                        int boxX = this.x + 4;
                        g.setColor(16777215);
                        int boxY = rowY + (itemHeight - box) / 2;
                        g.fillArc(boxX, boxY, box, box, 0, 360);
                        g.setColor(0);
                        g.drawArc(boxX, boxY, box, box, 0, 360);
                        if (checked) {
                           g.setColor(16737792);
                           // For example, box 14 gives inset 3 and shrink 5, so a 9 px dot is
                           // drawn 3 px inside the circle.
                           int inset = box / 4;
                           int shrink = inset * 2 - 1;
                           g.fillArc(boxX + inset, boxY + inset, box - shrink, box - shrink, 0, 360);
                        }

                        textOffset = box + 8;
                        break;
                     }
                     default:
                        break;
                     }

                     int textColor;
                     if (selected) {
                        textColor = 16777215;
                     } else {
                        textColor = 0;
                     }

                     g.setColor(textColor);
                     g.setFont(this.font);
                     // Full name hangs 4 px below the row top; the first alias, if any, sits 4 px
                     // above the row bottom.
                     g.drawString(AppController.truncate(this.font, this.width - textOffset, person.getFullName()), this.x + textOffset, rowY + 4, Graphics.TOP | Graphics.LEFT);
                     String[] details = person.getAliases();
                     if (details != null && details.length > 0) {
                        g.setFont(this.font);
                        int detailColor;
                        if (selected) {
                           detailColor = 16777215;
                        } else {
                           detailColor = 6710886;
                        }

                        g.setColor(detailColor);
                        g.drawString(AppController.truncate(this.font, this.width, details[0]), this.x + textOffset, rowBottom - 4, Graphics.BOTTOM | Graphics.LEFT);
                     }

                     g.setColor(13553358);
                     g.drawLine(this.x + 1, rowBottom, this.x + this.width - 2, rowBottom);
                     break;
                  }
                  case 10: {
                     String text = (String)item;
                     boolean selected;
                     if (index != this.focusIndex) {
                        selected = false;
                     } else {
                        selected = true;
                     }

                     int textColor = !selected ? 0 : 16777215;
                     g.setColor(textColor);
                     g.setFont(this.font);
                     g.drawString(AppController.truncate(this.font, this.width - 2, text), 2, 2, Graphics.TOP | Graphics.LEFT);
                     break;
                  }
                  default:
                     // Unknown types draw nothing and do not advance rowY.
                     advance = false;
                     break;
                  }
               } else if (!inChats && 0 != 0) {
                  return;
               }

               // Unlike the header case above, this runs whether or not the row is visible, so
               // contactsHeaderIndex is set even when the header is scrolled out of view.
               if (type == 5) {
                  inChats = false;
                  this.contactsHeaderIndex = index;
               }

               if (advance) {
                  rowY += itemHeight;
               }
            }
         }

      }
   }

   /**
    * Handles navigation by game action but lets the digit keys that map to those actions pass
    * through. Once the list is non-empty, every key is reported as consumed; false is returned
    * only for an empty list.
    */
   public boolean handleKeyPressed(int keyCode, int action) {
      if (this.items != null && this.items.size() > 0) {
         // A stale or unset focus restarts at the first row.
         if (this.focusIndex == -1 || this.focusIndex >= this.items.size()) {
            this.focusIndex = 0;
         }

         synchronized(this.items) {
            if (action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
               int currentRowHeight = this.rowHeight;
               this.controller.resetIdleTimer();
               int next = this.focusIndex + 1;
               // For example, with 10 items and focus 8, next is 9 = size - 1, so scrollToEnd
               // focuses the last row. From focus 9 next is 10, which wraps to the top.
               if (next < this.items.size() - 1) {
                  ++this.focusIndex;
                  this.selectedItem = this.items.elementAt(this.focusIndex);
                  // skip rows that cannot be selected
                  if (this.selectedItem instanceof ServerEntry && !((ServerEntry)this.selectedItem).active || this.selectedItem instanceof ItemList) {
                     this.handleKeyPressed(keyCode, action);
                  }

                  if (!this.isRowVisible(next)) {
                     // Places the new row's bottom at the viewport bottom, using its position from
                     // the last paint plus the current offset.
                     this.scrollOffset = ((MessageRow)this.itemLayouts.elementAt(next)).getBottom() + this.topOffset - this.viewportTop - this.screen.getViewportHeight() + this.scrollOffset;
                  }
               } else if (next != this.items.size() - 1) {
                  this.scrollToTop(true);
               } else {
                  this.scrollToEnd(true);
               }

               this.refreshSelection();
               return true;
            }

            if (action == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
               int currentRowHeight = this.rowHeight;
               this.controller.resetIdleTimer();
               int previous = this.focusIndex - 1;
               // Focus 1 reaches row 0 through scrollToTop, and pressing up from row 0 wraps to
               // the last row.
               if (previous > 0) {
                  --this.focusIndex;
                  this.selectedItem = this.items.elementAt(this.focusIndex);
                  if (this.selectedItem instanceof ServerEntry && !((ServerEntry)this.selectedItem).active || this.selectedItem instanceof ItemList) {
                     this.handleKeyPressed(keyCode, action);
                  }

                  if (!this.isRowVisible(previous)) {
                     this.scrollOffset = ((MessageRow)this.itemLayouts.elementAt(previous)).getBottom() + this.topOffset - this.viewportTop - this.screen.getViewportHeight() + this.scrollOffset;
                  }
               } else if (previous == 0) {
                  this.scrollToTop(true);
               } else {
                  this.scrollToEnd(true);
               }

               this.refreshSelection();
               return true;
            }

            // Left and right jump straight to the first and last row.
            if (action == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
               this.scrollToTop(true);
               this.refreshSelection();
               return true;
            }

            if (action == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
               this.scrollToEnd(true);
               this.refreshSelection();
               return true;
            }

            if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
               if (!this.isRowVisible(this.focusIndex)) {
                  this.ensureSelectionVisible();
               }

               // Row 0 is the own-profile area; its item is the String added by rebuildItems,
               // which matches none of the class checks below.
               if (this.focusIndex == 0) {
                  ((MainScreen)this.screen).openOwnProfile();
               }

               Object item = this.items.elementAt(this.focusIndex);
               if (!(item instanceof ItemList)) {
                  if (!(item instanceof ServerEntry)) {
                     if (!(item instanceof RosterGroup)) {
                        if (!(item instanceof ShortValue)) {
                           if (item instanceof RosterItem) {
                              // Contacts above contactsHeaderIndex belong to the open chats section and are
                              // opened only if the chat manager still lists them.
                              if (this.focusIndex >= this.contactsHeaderIndex) {
                                 RosterItem contact = (RosterItem)item;
                                 ((MainScreen)this.screen).setSelectedContact(contact);
                                 ((MainScreen)this.screen).updateMenu();
                                 this.cancelStatusScroll();
                                 if (!this.clickPending && this.pointerHeld) {
                                    // The chat screen opens only when the focused index equals
                                    // lastSelectedIndex; otherwise the tap just starts the status
                                    // scroll.
                                    if (this.focusIndex == this.lastSelectedIndex) {
                                       MessageRow.setTransition(1);
                                       this.controller.getChatScreen().show();
                                    } else {
                                       this.startStatusScroll();
                                    }
                                 } else {
                                    ((MainScreen)this.screen).openContactOptions(contact);
                                 }
                              } else {
                                 int chatIndex = -1;
                                 if (this.controller.getChatManager() != null) {
                                    chatIndex = this.controller.getChatManager().getOpenChats().indexOf(item);
                                 }

                                 if (chatIndex != -1) {
                                    this.controller.openChat(item);
                                 }
                              }
                           }
                        } else {
                           // Value 1 opens screen 20 with the pending requests; other values do
                           // nothing.
                           switch(((ShortValue)item).getValue()) {
                           case 1:
                              this.controller.showScreen(20, Strings.getPendingRequests());
                              break;
                           default:
                              break;
                           }
                        }
                     } else if (item != Strings.getChatsGroup()) {
                        // Any group except the chats group opens the chat screen aimed at it,
                        // while the chats group switches to view 2.
                        MessageRow.setTransition(1);
                        this.controller.getChatScreen().setTarget(item);
                        this.controller.getChatScreen().show();
                     } else {
                        RosterGroup group = (RosterGroup)item;
                        this.controller.switchView(2);
                     }
                  } else {
                     ServerEntry room = (ServerEntry)item;
                     // Inactive rooms are joined first; active ones open their chat.
                     if (!room.active) {
                        this.joinRoom(room);
                     } else {
                        this.controller.openChat(room);
                     }
                  }
               } else {
                  BaseItem list = (ItemList)item;
                  boolean expanded;
                  // FIRE on a list header flips its selected flag.
                  if (list.selected) {
                     expanded = false;
                  } else {
                     expanded = true;
                  }

                  list.selected = expanded;
               }
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Stops drag tracking, may start a fling, and acts on a tap that lands on the already focused
    * row or on a chat row's close area. pointerHeld stays true after a handled tap; otherwise it
    * is cleared and false is returned.
    */
   public boolean pointerPressed(int pointerX, int pointerY) {
      this.lastPointerY = pointerY;
      this.pointerHeld = true;
      if (this.dragTracker.isRunning()) {
         this.dragTracker.stop();
      }

      if (pointerY > this.viewportTop && pointerY < this.viewportBottom && this.itemLayouts != null && this.screen.getActivePopup() == null) {
         // A fling starts only when content scrolls, at least 10 samples exist, and the offset is
         // strictly inside its range or at an end with the velocity pointing inward. The top end
         // here is maxScroll + viewportTop because paint stores that value at the bottom.
         if (this.contentHeight > this.screen.getViewportHeight() && (this.scrollOffset > 0 && this.scrollOffset < this.maxScroll + this.viewportTop || this.scrollOffset == 0 && scroller.getVelocity() < 0.0F || this.scrollOffset == this.maxScroll + this.viewportTop && scroller.getVelocity() > 0.0F) && scroller.getSampleCount() >= 10) {
            scroller.fling();
         }

         int index = 0;

         while(index < this.itemLayouts.size()) {
            MessageRow row = (MessageRow)this.itemLayouts.elementAt(index);
            // Taps on unfocused rows are ignored here; onPointer moves the focus. For those rows,
            // only a hit on a chat row's close area acts.
            if (!row.contains(pointerX, pointerY) || index != this.focusIndex) {
               Object item = this.items.elementAt(index);
               if (row.getType() == 2) {
                  MessageRow closeRow = row.getChild();
                  if (closeRow != null && closeRow.contains(pointerX, pointerY)) {
                     AppController.closeChat(item);
                     return true;
                  }
               }

               ++index;
               continue;
            }

            Object item = this.items.elementAt(index);
            // Non-contact rows always act on a tap. A contact acts only if isDisplayable(false) allows
            // it, and the tap is consumed either way.
            if (!(item instanceof RosterItem) || item instanceof RosterItem && ((RosterItem)item).isDisplayable(false)) {
               this.announceSelection();
               // Sends FIRE through the canvas, so the action itself runs in handleKeyPressed.
               AppController.getCanvas().sendKey(0, Canvas.FIRE);
               return true;
            }

            return true;
         }
      }

      this.pointerHeld = false;
      return false;
   }

   public boolean pointerDragged(int pointerX, int pointerY) {
      // Works only after a press has recorded a row in lastSelectedIndex.
      if (this.itemLayouts != null && this.itemLayouts.size() > 0 && this.lastSelectedIndex != -1 && this.lastSelectedIndex < this.itemLayouts.size()) {
         MessageRow row = (MessageRow)this.itemLayouts.elementAt(this.lastSelectedIndex);
         if (pointerY < row.getTop() || pointerY > row.getBottom() && this.dragTracker.isRunning()) {
            this.dragTracker.stop();
         }

         if (this.contentHeight > this.screen.getViewportHeight()) {
            scroller.dragTo(pointerY);
            // Scrolls only once the pointer has left the pressed row and the offset may still move
            // in the velocity's direction. For example, offset 120 and velocity 15 give 105,
            // clamped to 0..maxScroll.
            if ((pointerY < row.getTop() || pointerY > row.getBottom()) && (this.scrollOffset > 0 && this.scrollOffset < this.maxScroll + this.viewportTop || this.scrollOffset == 0 && scroller.getVelocity() < 0.0F || this.scrollOffset == this.maxScroll + this.viewportTop && scroller.getVelocity() > 0.0F)) {
               this.scrollOffset = AppController.clamp(this.scrollOffset - (int)scroller.getVelocity(), 0, this.maxScroll);
               this.controller.requestRepaint();
               if (this.focusIndex != -1) {
                  int currentIndex = this.focusIndex;
               }
            }
         }

         this.lastPointerY = pointerY;
      }

      return false;
   }

   /**
    * Records the row under a new press in lastSelectedIndex, clears clickPending and starts drag
    * tracking; only the first row containing the point is used.
    */
   public boolean pointerPressedDown(int pointerX, int pointerY) {
      this.lastPointerY = pointerY;
      if (pointerY > this.viewportTop && pointerY < this.viewportBottom && this.itemLayouts != null) {
         dragActive = true;
         if (this.contentHeight > this.screen.getViewportHeight()) {
            scroller.press(pointerY);
         }

         for(int index = 0; index < this.itemLayouts.size(); ++index) {
            if (((MessageRow)this.itemLayouts.elementAt(index)).contains(pointerX, pointerY)) {
               this.lastSelectedIndex = (short)index;
               this.clickPending = false;
               this.dragTracker.start(pointerX, pointerY);
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Moves focus to the tapped row, remembering the old focus in lastSelectedIndex, then restarts
    * the status scroll and ticker. Returns true for any hit, including on the row that already has
    * focus.
    */
   public boolean onPointer(int pointerX, int pointerY) {
      if (pointerY > this.viewportTop && pointerY < this.viewportBottom && this.itemLayouts != null) {
         int index = 0;

         while(index < this.itemLayouts.size()) {
            if (!((MessageRow)this.itemLayouts.elementAt(index)).contains(pointerX, pointerY)) {
               ++index;
               continue;
            }

            if (index != this.focusIndex) {
               this.lastSelectedIndex = (short)this.focusIndex;
               this.focusIndex = index;
               this.selectedItem = this.items.elementAt(index);
               this.startStatusScroll();
               this.announceSelection();
               this.repaint();
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Replaces the rows with a copy of the array and resets focus and scroll. An empty array leaves
    * the current rows untouched.
    */
   public void setItems(Object[] values) {
      Vector newItems = new Vector();

      for(int index = 0; index < values.length; ++index) {
         newItems.addElement(values[index]);
      }

      if (newItems.size() > 0) {
         this.items = newItems;
         this.lastSelectedIndex = 0;
         if (this.items.size() > 0) {
            this.scrollOffset = 0;
            this.focusIndex = 0;
            this.selectedItem = this.items.elementAt(0);
         }

         this.recalculateContentHeight();
         // One extra row height of slack is added, and maxScroll is recomputed. For example,
         // content 500 + 58, screen 320, footer 40, bottom offset 0 and top offset 20 give 558 -
         // 320 + 40 + 0 + 20 = 298.
         this.contentHeight += this.rowHeight;
         this.maxScroll = this.contentHeight - this.controller.getScreenHeight() + this.screen.getFooterHeight() + this.bottomOffset + this.topOffset;
      }

   }

   /**
    * Sums row heights with the same inChats rule paintList uses. For example, the own area (58 +
    * 1), one chats-group header (25) and three contacts (3 * 58) total 258.
    */
   private void recalculateContentHeight() {
      int index = 0;
      this.contentHeight = 0;
      boolean inChats = true;

      for(; index < this.items.size(); ++index) {
         Object item = this.items.elementAt(index);
         int type = this.getItemType(item, inChats);
         int itemHeight = this.getRowHeight(type);
         switch(type) {
         case 0:
            ++this.contentHeight;
            break;
         case 5:
            if (item instanceof RosterGroup) {
               inChats = false;
            }
            break;
         default:
            break;
         }

         this.contentHeight += itemHeight;
         if (type == 5) {
            inChats = false;
         }
      }

      this.maxScroll = this.contentHeight - this.controller.getScreenHeight() + this.screen.getFooterHeight() + this.bottomOffset + this.topOffset;
   }

   /**
    * Re-lays out one contact, then rebuilds the online/total label of every group, attaching any
    * missing controllers first.
    */
   public void refreshItem(RosterItem item) {
      if (item.getPresenceHandler() == null) {
         item.attachHandler();
      }

      this.layoutItem(item);
      Vector groups = Strings.getGroups();
      synchronized(groups) {
         for(int index = 0; index < groups.size(); ++index) {
            BaseItem entry = (BaseItem)groups.elementAt(index);
            if (entry.getController() == null) {
               entry.attach();
            }

            if (entry instanceof RosterGroup) {
               this.updateItemLabel((RosterGroup)entry);
            }
         }

      }
   }

   /**
    * Rebuilds items from the groups list and the chat manager, then restores the previous
    * selection. The monitor on items is taken before the one on groups.
    */
   public void rebuildItems(boolean relayout) {
      Object previous = this.selectedItem;
      Vector groups = Strings.getGroups();
      synchronized(this.items) {
         synchronized(groups) {
            this.items.removeAllElements();
            // This String becomes the type-0 own-profile row; its text is never drawn.
            this.items.addElement("Me Area");
            // With no groups only the own row remains, and the content height is not recalculated.
            if (groups.size() > 0) {
               int index = 0;
               this.groupCount = groups.size();

               for(; index < this.groupCount; ++index) {
                  BaseItem entry = (BaseItem)groups.elementAt(index);
                  if (entry instanceof RosterGroup) {
                     RosterGroup group = (RosterGroup)entry;
                     // Only the group equal to the chats group is added. Its header appears when
                     // it is the own group or has members, while its sorted contacts are added
                     // either way.
                     if (group.equals(Strings.getChatsGroup())) {
                        if (group.isOwnGroup() || group.getItemCount() > 0) {
                           this.items.addElement(group);
                           boolean created = false;
                           if (group.getController() == null) {
                              created = true;
                           }

                           if (created) {
                              group.attach();
                           }

                           // New controllers always get a label; relayout forces labels for
                           // existing ones too.
                           if (created || relayout) {
                              this.updateItemLabel(group);
                           }

                           Vector requests = Strings.getPendingRequests();
                           // The requests row goes right after the header whenever requests are
                           // pending.
                           if (requests != null && requests.size() > 0) {
                              this.items.addElement(new ShortValue((short)1));
                           }
                        }

                        Vector contacts = group.getSortedItems();
                        if (contacts != null) {
                           for(int contactIndex = 0; contactIndex < contacts.size(); ++contactIndex) {
                              RosterItem contact = (RosterItem)contacts.elementAt(contactIndex);
                              this.items.addElement(contact);
                              boolean created = false;
                              if (contact.getPresenceHandler() == null) {
                                 created = true;
                              }

                              if (created) {
                                 contact.attachHandler();
                              }

                              if (created || relayout) {
                                 this.layoutItem(contact);
                              }
                           }
                        }
                     }
                  } else if (entry instanceof ItemList) {
                     ItemList list = (ItemList)entry;
                     this.items.addElement(list);
                     boolean created = false;
                     if (list.getController() == null) {
                        created = true;
                     }

                     if (created) {
                        list.attach();
                     }

                     if (created || relayout) {
                        this.updateItemLabel(list);
                     }

                     if (AppController.getController().getChatManager() != null) {
                        Vector chats = AppController.getController().getChatManager().getOpenChats();
                        if (chats != null && chats.size() > 0) {
                           for(int chatIndex = 0; chatIndex < chats.size(); ++chatIndex) {
                              Object chat = chats.elementAt(chatIndex);
                              if (!(chat instanceof RosterItem)) {
                                 if (chat instanceof RosterGroup) {
                                    BaseItem groupChat = (RosterGroup)chat;
                                    boolean chatCreated = false;
                                    if (groupChat.getController() == null) {
                                       chatCreated = true;
                                    }

                                    if (chatCreated) {
                                       groupChat.attach();
                                    }

                                    if (chatCreated || relayout) {
                                       this.updateItemLabel(groupChat);
                                    }

                                    this.items.addElement(groupChat);
                                 }
                              } else {
                                 RosterItem contact = (RosterItem)chat;
                                 boolean chatCreated = false;
                                 if (contact.getPresenceHandler() == null) {
                                    chatCreated = true;
                                 }

                                 if (chatCreated) {
                                    contact.attachHandler();
                                 }

                                 if (chatCreated || relayout) {
                                    this.layoutItem(contact);
                                 }

                                 this.items.addElement(contact);
                              }
                           }
                        }
                     }

                     Vector rooms = list.getItems();

                     for(int roomIndex = 0; roomIndex < rooms.size(); ++roomIndex) {
                        ServerEntry room = (ServerEntry)rooms.elementAt(roomIndex);
                        this.items.addElement(room);
                        boolean roomCreated;
                        // Rooms without a label get one, and updateMessageLabel then fills its
                        // title and subtitle.
                        if (room.getRoomLabel() != null) {
                           roomCreated = false;
                        } else {
                           roomCreated = true;
                        }

                        if (roomCreated) {
                           room.createRoomLabel();
                        }

                        if (roomCreated || relayout) {
                           this.updateMessageLabel(room, null, null);
                        }
                     }
                  }
               }

               this.recalculateContentHeight();
            }

            this.repaint();
         }
      }

      // Selection follows the same object through the rebuild when it is still present.
      if (previous != null) {
         this.selectItem(previous);
         this.ensureSelectionVisible();
      }

   }

   /**
    * Builds the header text a row shows. A list's count is also stored in its controller, where a
    * count of 0 makes getItemType hide the header.
    */
   private void updateItemLabel(BaseItem entry) {
      if (!(entry instanceof RosterGroup)) {
         if (entry instanceof ItemList) {
            ItemList list = (ItemList)entry;
            String name = AppController.truncate(this.font, this.width - this.x - this.textPadding, list.title);
            int count = list.size();
            Vector otherChats = null;
            if (AppController.getController().getChatManager() != null) {
               otherChats = AppController.getController().getChatManager().getOtherChats();
            }

            if (otherChats != null) {
               // For example, a list of 3 with 2 other chats is labelled "title (5)".
               count += otherChats.size();
            }

            list.getController().count = count;
            StringBuffer buffer = new StringBuffer();
            buffer.append(name);
            buffer.append(" (");
            buffer.append(count);
            buffer.append(")");
            list.getController().text = buffer.toString();
         } else if (entry instanceof SortedItemList) {
            BaseItem sorted = (SortedItemList)entry;
            String name = AppController.truncate(this.font, this.width - this.x - this.textPadding, sorted.title);
            sorted.getController().text = name;
            return;
         }

      } else {
         RosterGroup group = (RosterGroup)entry;
         StringBuffer buffer = new StringBuffer();
         // For example, 4 of 10 members online gives " (4/10)"; the name is truncated to leave
         // room for that suffix.
         buffer.append(" (");
         buffer.append(group.countOnline());
         buffer.append("/");
         buffer.append(group.getItemCount());
         buffer.append(")");
         String counts = buffer.toString();
         int countsWidth = this.font.stringWidth(counts);
         String name;
         if (!group.isSpecial()) {
            name = group.title;
         } else {
            name = FontUtil.formatGroupName(group.title);
         }

         String label = new StringBuffer().append(AppController.truncate(this.font, this.width - this.x - this.textPadding - countsWidth, name)).append(counts).toString();
         group.getController().text = label;
      }
   }

   /**
    * Title is the room name truncated to the width right of textLeft minus 4. Subtitle is the last
    * message when the room is enabled, otherwise empty, and a non-empty subtitle selects the
    * unread icon at paint.
    */
   public void updateMessageLabel(ServerEntry room, String unused, String unusedDetail) {
      Strings label = room.getRoomLabel();
      StringBuffer buffer = new StringBuffer(room.name);
      String title = AppController.truncate(this.font, this.width - 4 - this.textLeft, buffer.toString());
      room.getRoomLabel().title = title;
      if (!room.isEnabled()) {
         label.subtitle = "";
      } else {
         label.subtitle = AppController.getController().getChatManager().getLastMessage(room);
      }
   }

   /**
    * Fixes geometry and font, loads shared icons only while they are still null, and reads the
    * viewport bounds once from the screen.
    */
   public ContactListView(int initialWidth, int initialHeight, int initialTopOffset, int initialBottomOffset, Font listFont, Screen parent) {
      super(0, 20, 0, 0, 0, 0, parent);
      this.contactsHeaderIndex = -1;
      this.currentIcon = null;
      this.pendingRefresh = false;
      this.itemLayouts = null;
      this.lastSelectedIndex = -1;
      this.maxScroll = -1;
      this.dragTracker = null;
      this.clickPending = true;
      this.pointerHeld = false;
      // Strings is loaded before the icon setup below reads its default avatar.
      Strings.ensureLoaded();
      this.width = initialWidth;
      this.requestedWidth = this.width;
      this.layoutBounds();
      this.viewHeight = initialHeight;
      this.topOffset = initialTopOffset;
      this.bottomOffset = initialBottomOffset;
      // A null font falls back to FontUtil.defaultFont.
      if (listFont == null) {
         this.font = FontUtil.defaultFont;
      } else {
         this.font = listFont;
      }

      if (awayIcon == null) {
         awayIcon = FontUtil.loadImage("away");
      }

      if (dndIcon == null) {
         dndIcon = FontUtil.loadImage("dnd");
      }

      if (onIcon == null) {
         onIcon = FontUtil.loadImage("on");
      }

      if (unknownIcon == null) {
         unknownIcon = FontUtil.loadImage("unknown");
      }

      if (chatroomJoinedIcon == null) {
         chatroomJoinedIcon = FontUtil.loadImage("chatroomjoined");
      }

      if (chatroomIdleIcon == null) {
         // The idle room icon is derived from the joined one, so that icon has to be loaded first.
         chatroomIdleIcon = AppController.deriveImage(chatroomJoinedIcon);
      }

      if (chatroomUnreadIcon == null) {
         chatroomUnreadIcon = FontUtil.loadImage("chatroomunread");
      }

      if (offIcon == null) {
         offIcon = FontUtil.loadImage("off");
      }

      if (invisibleIcon == null) {
         invisibleIcon = FontUtil.loadImage("invisible");
      }

      if (notifiableIcon == null) {
         notifiableIcon = FontUtil.loadImage("notifiable");
      }

      Image logo = AppController.deriveImage(FontUtil.loadRawImage("quabedor"));
      if (botIcon == null) {
         botIcon = FontUtil.loadImage("bot");
      }

      // For example, a logo 32 px wide gives spacing 8 and textLeft 32 + 20 + 8 = 60.
      iconSpacing = logo.getWidth() / 4;
      this.textPadding = 10;
      this.textLeft = logo.getWidth() + 20 + iconSpacing;
      defaultAvatar = Strings.defaultAvatar;
      // Must match the 58 returned by getRowHeight, since paint mixes the two.
      this.rowHeight = 58;
      // Every new view replaces the shared scroller, so all instances then use this one.
      scroller = new MessageRow(this.controller);
      this.dragTracker = new TouchIntensityController(this);
      if (chatIcon == null) {
         chatIcon = FontUtil.loadImage("chat");
      }

      if (chatCloseIcon == null) {
         chatCloseIcon = FontUtil.loadImage("chat_close");
         chatCloseWidth = chatCloseIcon.getWidth();
      }

      if (chatUnreadIcon == null) {
         chatUnreadIcon = FontUtil.loadImage("chatunread");
      }

      if (groupChatIcon == null) {
         groupChatIcon = FontUtil.loadImage("groupchat");
      }

      if (groupChatUnreadIcon == null) {
         groupChatUnreadIcon = FontUtil.loadImage("groupchatunread");
      }

      // Runs after the icons load, because it copies one of them.
      this.updateStatusIcon();
      this.viewportTop = this.screen.getHeaderHeight();
      this.viewportBottom = this.screen.getHeight() - this.screen.getFooterHeight();
   }

   /**
    * Does nothing while a fling runs. It relies on itemLayouts from the last paint, so it is meant
    * for use after at least one paint.
    */
   public void ensureSelectionVisible() {
      synchronized(this.items) {
         if (!scroller.isRunning()) {
            if (this.focusIndex > 0) {
               if (this.focusIndex > 0 && this.focusIndex > this.items.size() - 1) {
                  this.scrollToEnd(true);
               } else {
                  // A row added since the last paint has no layout yet; the next paint places it.
                  if (!this.isRowVisible(this.focusIndex) && this.focusIndex < this.itemLayouts.size() && (this.selectedItem instanceof RosterGroup || this.selectedItem instanceof RosterItem || this.selectedItem instanceof PersonName)) {
                     MessageRow row = (MessageRow)this.itemLayouts.elementAt(this.focusIndex);
                     // Measured from the first row's top. For example, first top -100, row bottom
                     // 400 and viewport height 260 give 100 + 140 - 2 = 238, which leaves the
                     // row's bottom 2 px above the viewport bottom.
                     this.scrollOffset = -((MessageRow)this.itemLayouts.elementAt(0)).getTop() + (row.getBottom() - this.screen.getViewportHeight()) - 2;
                  }

                  // When the whole tail fits, scrolling goes to the end; when the first row is
                  // visible, the offset is set to 0.
                  if (!this.isRowVisible(0) && this.isRowVisible(this.items.size() - 1)) {
                     this.scrollToEnd(true);
                  } else if (this.isRowVisible(0)) {
                     this.scrollOffset = 0;
                  }
               }
            } else {
               this.scrollToTop(true);
            }
         }

      }
   }

   /**
    * Scrolling runs only for a contact row below contactsHeaderIndex whose status is wider than its box. It
    * starts after 1000 ms and then ticks every 25 ms, and the offset always restarts at 0.
    */
   private void startStatusScroll() {
      statusScrollOffset = 0;
      this.cancelStatusScroll();
      // The contact needs its layout, since the check reads its statusMessage and
      // selectedTextWidth.
      if (this.focusIndex != -1 && this.items.elementAt(this.focusIndex) instanceof RosterItem && this.focusIndex > this.contactsHeaderIndex) {
         RosterItem contact = (RosterItem)this.items.elementAt(this.focusIndex);
         String statusMessage = contact.getPresenceHandler().statusMessage;
         if (this.font.stringWidth(statusMessage) > contact.getPresenceHandler().selectedTextWidth) {
            if (scrollTimer != null) {
               scrollTimer = null;
            }

            scrollTimer = new Timer();
            TextScroller scrollTask = new TextScroller(this, null);
            scrollTimer.schedule(scrollTask, 1000, 25);
         }
      }

   }

   /**
    * Joins the room: marks it as joining and saves the room list before the join request is
    * sent. Fire on a room, the menu's Join room and joinSavedRooms all join through here.
    */
   public void joinRoom(ServerEntry room) {
      this.controller.showProgress(1, null, null, Strings.get((short)127, room.name), (MainScreen)this.screen);
      Strings.markJoining(room);
      Strings.saveRooms();
      AppController.joinRoom(room.name);
   }

   /** After sign-in and after a reconnection: the saved rooms are joined again, oldest first. */
   public void joinSavedRooms() {
      ServerEntry[] rooms = Strings.getRooms().toArray();
      // A null array skips the loop; otherwise rooms are joined from the last index down to 0.
      for (int i = rooms == null ? -1 : rooms.length - 1; i >= 0; --i) {
         this.joinRoom(rooms[i]);
      }
   }

   /**
    * Clears the ticker, then shows the own id for the own-profile row, or the contact's bare JID
    * for contacts below the chats header when avatars are enabled; any other selection leaves it
    * cleared.
    */
   private void announceSelection() {
      AppController.getMidlet().clearTicker();
      if (this.selectedItem != null) {
         String text = null;
         boolean show = true;
         if (!(this.selectedItem instanceof String)) {
            if (Strings.avatarsEnabled() && this.selectedItem instanceof RosterItem && this.focusIndex > this.contactsHeaderIndex) {
               text = RosterItem.stripResource(((RosterItem)this.selectedItem).getJid());
            } else {
               show = false;
            }
         } else {
            text = Strings.getOwnId();
         }

         if (show && text != null) {
            AppController.getMidlet().showTicker(text);
         }
      }

   }

   /**
    * The check order matters: PersonName 9, String 0, ItemList with a non-zero count 1, RosterItem
    * 2 or 6 by section, active room 4, ShortValue 7, the chats group 5 and other groups 3.
    * Inactive rooms, empty lists and anything else get -1, a hidden zero-height row.
    */
   private int getItemType(Object item, boolean inChats) {
      if (item instanceof PersonName) {
         return 9;
      } else if (item instanceof String) {
         return 0;
      } else if (item instanceof ItemList && ((ItemList)item).getController().count != 0) {
         return 1;
      } else if (item instanceof RosterItem) {
         return !inChats ? 6 : 2;
      } else if (!(item instanceof RosterGroup)) {
         if (item instanceof ServerEntry && ((ServerEntry)item).active) {
            return 4;
         } else {
            return item instanceof ShortValue ? 7 : -1;
         }
      } else {
         return item == Strings.getChatsGroup() ? 5 : 3;
      }
   }

   /**
    * True only when the row lay fully inside the viewport at the last paint; false without a
    * layout.
    */
   private boolean isRowVisible(int index) {
      if (this.itemLayouts != null && index < this.itemLayouts.size()) {
         MessageRow row = (MessageRow)this.itemLayouts.elementAt(index);
         if (row.getTop() >= this.viewportTop && row.getBottom() <= this.viewportBottom) {
            return true;
         }
      }

      return false;
   }

   /**
    * Out-of-range indexes are ignored. It locks this view, not items.
    */
   public synchronized void setSelectedIndex(int focusIndex) {
      if (this.items != null && focusIndex >= 0 && focusIndex < this.items.size()) {
         this.focusIndex = focusIndex;
         this.selectedItem = this.items.elementAt(this.focusIndex);
      }

   }

   /**
    * With select, focus moves to the last row, so items must be non-empty.
    */
   private void scrollToEnd(boolean select) {
      this.scrollOffset = this.maxScroll;
      if (select) {
         this.focusIndex = this.items.size() - 1;
         this.selectedItem = this.items.elementAt(this.focusIndex);
      }

   }

   /**
    * With select, focus moves to row 0, so items must be non-empty.
    */
   private void scrollToTop(boolean select) {
      this.scrollOffset = 0;
      if (select) {
         this.focusIndex = 0;
         this.selectedItem = this.items.elementAt(this.focusIndex);
      }

   }

   public void selectItem(Object selectedItem) {
      if (this.items != null) {
         // Matching uses equals through indexOf; an object not found leaves focus unchanged.
         int position = this.items.indexOf(selectedItem);
         int size = this.items.size();
         if (position >= 0 && position <= size - 1) {
            this.selectedItem = selectedItem;
            this.focusIndex = position;
         } else if (position >= 0) {
            this.focusIndex = size - 1;
            this.selectedItem = this.items.elementAt(this.focusIndex);
         }

      }
   }

   /**
    * Starts from an empty vector so rebuildItems has a monitor, then focuses the first row.
    */
   public void reload() {
      this.items = new Vector();
      this.rebuildItems(false);
      if (this.items.size() > 0) {
         this.scrollOffset = 0;
         this.focusIndex = 0;
         this.selectedItem = this.items.elementAt(0);
      }

   }

   public void paint(PaintContext g) {
      this.paintList(g, null);
      // Deferred work runs after painting because it needs the hit areas this paint produced.
      if (this.pendingRefresh) {
         this.ensureSelectionVisible();
         this.announceSelection();
         this.startStatusScroll();
         this.pendingRefresh = false;
      }

   }

   private void refreshSelection() {
      // Skipped during a fling so the ticker and status scroll do not restart on every step.
      if (!scroller.isRunning()) {
         this.announceSelection();
         this.startStatusScroll();
      }

   }

   /**
    * Leaves any pending reset timer in place.
    */
   public void cancelStatusScroll() {
      if (scrollTimer != null) {
         scrollTimer.cancel();
         scrollTimer = null;
      }

   }

   /**
    * Drops any pending reset, then starts scrolling again from offset 0.
    */
   static void restartStatusScroll(ContactListView view) {
      int maxScroll = view.maxScroll;
      if (textResetTimer != null) {
         textResetTimer.cancel();
         textResetTimer = null;
      }

      view.startStatusScroll();
   }

   /**
    * For a pressed contact row, sends FIRE with both flags true, which takes the contact-options
    * branch. lastSelectedIndex must be a valid index here; it is set to -1 afterwards.
    */
   public void onMove(int pointerX, int pointerY) {
      if (this.items != null && this.items.elementAt(this.lastSelectedIndex) instanceof RosterItem) {
         this.pointerHeld = true;
         this.clickPending = true;
         AppController.getCanvas().sendKey(0, Canvas.FIRE);
         this.pointerHeld = false;
      }

      this.lastSelectedIndex = -1;
   }

   /**
    * Full rows are 58 px and list or chats headers 25; hidden (-1) and other types take 0.
    */
   private int getRowHeight(int type) {
      switch(type) {
      case 0:
      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 9:
         return 58;
      case 1:
      case 5:
         return 25;
      default:
         return 0;
      }
   }

   static int setStatusScrollOffset(int statusScrollOffset) {
      ContactListView.statusScrollOffset = statusScrollOffset;
      return statusScrollOffset;
   }

   /**
    * Returns the new value; for example, 40 advanced by 2 gives 42.
    */
   static int advanceStatusScrollOffset(int step) {
      return statusScrollOffset += step;
   }

   public void refresh() {
      this.rebuildItems(false);
   }

   public void setTopOffset(int topOffset) {
      this.topOffset = topOffset;
   }

   public boolean isFixedHeight() {
      return false;
   }

   static int getScrollStepMillis() {
      return scrollStepMillis;
   }

   static long setAnimationStartTime(ContactListView view, long animationStartTime) {
      view.animationStartTime = animationStartTime;
      return animationStartTime;
   }

   /**
    * Draws the image TOP|LEFT-anchored at the given point.
    */
   private void drawIcon(PaintContext g, Image image, int iconX, int iconY) {
      g.drawImage(image, iconX, iconY, Graphics.TOP | Graphics.LEFT);
   }
}
