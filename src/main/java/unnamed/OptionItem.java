/*
 * Selectable row drawn as a check box (style 1), radio button (style 2) or icon (style 3), beside
 * text wrapped into lines. The constructors fix the row metrics and wrap the text through
 * layoutText, giving contentHeight as lines times rowHeight. paint draws the marker and then each
 * line, and handleKey changes the checked flag on FIRE. The icon constructor always uses style 3.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionItem extends BaseView {
	private Font font;
	private String text;
	private String[] lines;

	private int style;
	private int boxSize;
	private int textOffset;
	private int itemHeight;
	private int rowHeight;

	private Image icon;
	private Image checkedIcon;
	private Image uncheckedIcon;

	private boolean disabled = false;
	private boolean visible = true;
	private boolean focused;
	private boolean checked;

	public OptionItem(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, Screen parentScreen, Font font,
				Image icon, Image checkedImage, Image uncheckedImage, String text) {
		// Delegates with style 3 so the metrics and a first wrap are set, then wraps again once
		// the icon is known, since the first wrap left room for boxSize instead of the icon.
		this(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, parentScreen, font, 3, text);

		this.icon = icon;
		checkedIcon = checkedImage;
		uncheckedIcon = uncheckedImage;

		// When an icon is given, missing checked and unchecked images default to it.
		if (this.icon != null) {
			if (checkedIcon == null) {
				checkedIcon = this.icon;
			}
			if (uncheckedIcon == null) {
				uncheckedIcon = this.icon;
			}
		}

		layoutText(text);

		if (this.icon != null) {
			// Row height is the icon or the font height, whichever is taller, plus 10, e.g. icon
			// 16 and font 18 give 28.
			rowHeight = this.icon.getHeight() + 10;

			if (rowHeight < this.font.getHeight() + 10) {
				rowHeight = this.font.getHeight() + 10;
			}
		}
		else {
			rowHeight = itemHeight + 10;
		}

		contentHeight = lines.length * rowHeight;
		this.text = text;
	}

	public OptionItem(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, Screen parentScreen, Font font,
				int style, String text) {
		super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, parentScreen);

		if (font == null) {
			this.font = FontUtil.getFont(FontUtil.getDefaultFontStyle());
		}
		else {
			this.font = font;
		}

		textOffset = FontUtil.getBaseline(this.font);
		itemHeight = this.font.getHeight();
		// The font height read above is replaced, so itemHeight is always 22 and rowHeight starts
		// at 32.
		itemHeight = 22;
		rowHeight = itemHeight + 10;

		// boxSize is three quarters of itemHeight, made even: 22 * 3 / 4 = 16.
		boxSize = (itemHeight * 3) / 4;

		if ((boxSize % 2) != 0) {
			--boxSize;
		}

		this.style = style;
		// The wrap width comes from width, so width must be set before layoutText runs.
		width = screen.getWidth() - 5 - 1;
		layoutText(text);
		contentHeight = lines.length * rowHeight;
		this.text = text;
	}

	public void paint(PaintContext gc) {
		if (!visible) {
			return;
		}

		int xPos = x + paddingLeft;
		int yPos;

		yPos = y;

		if (highlighted) {
			gc.setColor(0x6699CC);

			// Only an unfocused item gets the full-row fill; a focused one gets a box behind each
			// line of text instead.
			if (!focused) {
				gc.fillRect(xPos - 1, yPos + paddingTop, width - x - paddingLeft - paddingRight + 2, contentHeight - 2);
			}
		}

		switch (style) {
			// check box
			case 1: {
				int boxY;
				int boxX;

				boxX = xPos;
				// The box is centered in the first itemHeight of the row: (22 - 16) / 2 = 3 pixels
				// below the top padding.
				boxY = yPos + paddingTop + (itemHeight - boxSize) / 2;

				// CheckBox needs to be `unchecked' at the beginning,
				// so it fills the inner rectangle with white and draws
				// the rectangle outline in black
				gc.setColor(0xFFFFFF);
				gc.fillRect(boxX + 1, boxY + 1, boxSize - 1, boxSize - 1);

				if (false) {
					gc.setColor(0xA8A8A8);
				}
				else {
					gc.setColor(0x000000);
				}

				gc.drawRect(boxX, boxY, boxSize, boxSize);

				// The check mark is two diagonals, each three pixels thick through offset lines,
				// inset 3 pixels from the box edges.
				if (checked) {
					int tmpY = boxY + 3;

					// draw from upper-left to lower-right
					gc.setColor(0xFF6600);
					gc.drawLine(boxX + 3, tmpY, boxX + boxSize - 3, boxY + boxSize - 3);
					gc.drawLine(boxX + 4, tmpY, boxX + boxSize - 3, boxY + boxSize - 4);
					gc.drawLine(boxX + 3, boxY + 4, boxX + boxSize - 4, boxY + boxSize - 3);

					// draw from lower-left to upper-right
					gc.drawLine(boxX + 3, boxY + boxSize - 3, boxX + boxSize - 3, tmpY);
					gc.drawLine(boxX + 3, boxY + boxSize - 4, boxX + boxSize - 4, tmpY);
					gc.drawLine(boxX + 4, boxY + boxSize - 3, boxX + boxSize - 3, boxY + 4);
				}
			}
			break;

			// radio button
			case 2: {
				int tmpX = xPos;
				int tmpY = yPos + paddingTop + (itemHeight - boxSize) / 2;

				if (false) {
					gc.setColor(0xA8A8A8);
				}
				else {
					gc.setColor(0x333333);
				}

				// A dark outer circle with a white ring just inside it; a checked radio adds an
				// orange ring two pixels further in.
				gc.drawArc(tmpX, tmpY, boxSize, boxSize, 0, 360);
				gc.setColor(0xFFFFFF);
				gc.drawArc(tmpX + 1, tmpY + 1, boxSize - 2, boxSize - 2, 0, 360);

				if (checked) {
					gc.setColor(0xFF6600);
					gc.drawArc(tmpX + 2, tmpY + 2, boxSize - 4, boxSize - 4, 0, 360);
				}
			}
			break;

			// icon
			case 3: {
				Image img2;
				Image img1;

				img1 = null;
				img2 = null;

				// The plain icon is always drawn; when checked, checkedIcon is drawn over it at
				// the same spot.
				if (true) {
					img1 = icon;
				}
				else {
					img1 = uncheckedIcon;
				}

				if (checked) {
					img2 = checkedIcon;
				}

				if (img1 != null) {
					// Icons are centered on the middle of the whole content height, not on the
					// first row.
					gc.drawImage(img1, xPos, yPos + paddingTop + contentHeight / 2 - 1, Graphics.VCENTER | Graphics.LEFT);
				}

				if (img2 != null) {
					gc.drawImage(img2, xPos, yPos + paddingTop + contentHeight / 2 - 1, Graphics.VCENTER | Graphics.LEFT);
				}
			}
			break;

			default:
				break;
		}

		boolean isDisabled = false;
		boolean centerText = false;

		int iconWidth = 0;
		int textXOffset = 0;

		if (focused && lastKey == 65) {
			centerText = true;
		}

		if (lines != null && lines.length > 0) {
			if (!isDisabled) {
				if (!highlighted) {
					if (focused) {
						gc.setColor(0x336699);
					}
					else {
						gc.setColor(0x000000);
					}
				}
				else {
					gc.setColor(0xFFFFFF);
				}
			}
			else {
				gc.setColor(0xA8A8A8);
			}

			yPos = y;

			// Text starts after the marker: the icon width plus 4 for style 3 (0 without an icon),
			// otherwise boxSize plus 4. This matches the room that layoutText leaves.
			if (style == 3) {
				if (icon != null) {
					iconWidth = icon.getWidth() + 4;
				}
			}
			else {
				iconWidth = boxSize + 4;
			}

			gc.setFont(font);

			for (int i = 0; i < lines.length; i++) {
				if (centerText) {
					textXOffset = (width - font.stringWidth(lines[i])) / 2;
				}

				// Focused lines are anchored at the top; other lines are anchored at the baseline
				// and centered vertically within rowHeight.
				if (focused) {
					if (highlighted) {
						gc.setColor(0x6699CC);
						gc.fillRect(xPos + iconWidth - 1 + textXOffset, yPos + paddingTop - 1,
									font.stringWidth(lines[i]) + 1, itemHeight + 3);
						gc.setColor(0xFFFFFF);
					}
					else {
						gc.setColor(0x336699);
					}

					gc.drawString(lines[i], xPos + iconWidth + textXOffset, yPos + paddingTop,
								Graphics.TOP | Graphics.LEFT);
				}
				else {
					if (isDisabled && i > 0) {
						gc.setColor(0x000000);
						gc.drawString(lines[i], xPos + iconWidth + textXOffset,
									yPos + paddingTop + textOffset + (rowHeight - font.getHeight()) / 2,
									Graphics.BASELINE | Graphics.LEFT);
					}
					else {
						gc.drawString(lines[i], xPos + iconWidth + textXOffset,
									yPos + paddingTop + textOffset + (rowHeight - font.getHeight()) / 2,
									Graphics.BASELINE | Graphics.LEFT);
					}
				}

				// Only the first line advances by rowHeight and later lines by itemHeight, so
				// wrapped lines sit closer together than contentHeight allows for.
				if (i == 0) {
					yPos += rowHeight;
				}
				else {
					yPos += itemHeight;
				}
			}
		}
	}

	public String getText() {
		return text;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean onPointerPressed(int x, int y) {
		return false;
	}

	@Override
	public boolean onPointerDragged(int x, int y) {
		return false;
	}

	@Override
	public boolean onPointerReleased(int x, int y) {
		return false;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setDisabled(boolean value) {
		disabled = value;
	}

	public void setChecked(boolean value) {
		checked = value;
		// Unlike a key press, setting the state from code also calls refresh.
		refresh();
	}

	@Override
	public boolean handleKey(int keyCode, int gameAction) {
		// only FIRE that does not come from the 5 key changes the state
		if (!disabled && gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
			// A radio button can only be turned on, so pressing it again returns false; check
			// boxes and icon items toggle. The method returns true only when the state changed.
			switch (style) {
				case 2:
					if (checked) {
						// radio checkbox is already ON
						break;
					}

					checked = true;

					return true;

				case 3:
				case 1:
					checked = (checked ? false : true);

					return true;
			}
		}

		return false;
	}

	@Override
	public int getHeight() {
		int tmpH = 0;

		// A hidden item takes no height, and isSelectable also rejects it.
		if (!visible) {
			return tmpH;
		}

		tmpH = contentHeight + paddingTop + paddingBottom;

		return tmpH;
	}

	@Override
	public boolean isSelectable() {
		boolean result = false;

		if (visible) {
			result = true;
		}

		return result;
	}

	private void layoutText(String original) {
		String finalStr;

		finalStr = original;

		// Both wrap widths are the item width less the paddings, a 4-pixel gap and the marker,
		// e.g. width 234, paddings 2 and 2, boxSize 16 give 210.
		if (style == 3 && icon != null) {
			lines = AppController.wrapText(finalStr, font, width - paddingLeft - paddingRight - 4 - icon.getWidth(),
						width - paddingLeft - paddingRight - 4 - icon.getWidth(), true);
		}
		else {
			lines = AppController.wrapText(finalStr, font, width - paddingLeft - paddingRight - 4 - boxSize,
						width - paddingLeft - paddingRight - 4 - boxSize, true);
		}
	}
}

// vi: sw=4 : ts=4
