/*
 * List row that draws an icon on the left and two lines of text beside it: a black title over a
 * grey subtitle. It fills the row with blue when highlighted. The constructor fixes contentHeight
 * from the icon and font heights, and paint draws from y with an x origin of 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconTextItem extends BaseView {
	private Image icon;
	private Font titleFont, subtitleFont;
	private String title, subtitle;
	private short padding = 5; 

	public boolean onPointerPressed(int x, int y) {
		return false;
	}
	
	public boolean onPointerReleased(int x, int y) {
		return false;
	}
	
	public boolean onPointerDragged(int x, int y) {
		return false;
	}
	
	public boolean handleKey(int keyCode, int type) {
		return false;
	}
	
	public boolean isSelectable() {
		return true;
	}
	
	public int getHeight() {
		return contentHeight;
	}
	
	public void paint(PaintContext gc) {
		int xOrigin = 0;
		int yPaintStart = y;
		
        if (isHighlighted()){
        	gc.setColor(0x6699CC);
        	gc.fillRect(xOrigin, yPaintStart, width, contentHeight);
        }
		
		int xPos = xOrigin + padding;
		int yPos = yPaintStart + padding;
		
		// The icon is centered vertically in the row, while the text is laid out downward from the
		// top padding.
		gc.drawImage(icon, padding, yPaintStart + contentHeight / 2, Graphics.VCENTER | Graphics.LEFT);

		xPos += icon.getWidth() + padding;
		
		gc.setColor(0x000000);
		gc.setFont(titleFont);
		// Text gets the space from xPos to the right edge, e.g. width 240, padding 5 and icon 32
		// give xPos 42 and 198 pixels.
		gc.drawString(AppController.truncateText(titleFont, width - xPos, title), xPos, yPos, Graphics.TOP | Graphics.LEFT);
		yPos += titleFont.getHeight();
		
		gc.setColor(0x666666);
		gc.setFont(subtitleFont);
		gc.drawString(AppController.truncateText(subtitleFont, width - xPos, subtitle), xPos, yPos, Graphics.TOP | Graphics.LEFT);
	}
	
	public IconTextItem(int x,
						int paddingTop,
						int paddingBottom,
						int paddingLeft,
						int paddingRight,
						int y,
						Screen parent,
						Image icon,
						String title,
						String subtitle,
						Font titleFont,
						Font subtitleFont,
						short padding) {
		super(x, y, paddingTop, paddingBottom, paddingLeft, paddingRight, parent);
		
		this.title = title;
		this.subtitle = subtitle;
		this.subtitleFont = subtitleFont;
		this.titleFont = titleFont;
		this.icon = icon;
		this.padding = padding;
		
		// Height is the taller of the icon and the two text lines, plus padding above and below,
		// e.g. icon 32, fonts 16 and 14, padding 5 give max(42, 40) = 42.
		contentHeight = Math.max(icon.getHeight() + this.padding * 2, this.titleFont.getHeight() + this.subtitleFont.getHeight() + this.padding * 2);
	}
} 
// vi: sw=4 : ts=4
