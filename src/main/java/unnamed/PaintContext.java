/*
 * Thin wrapper over one MIDP Graphics. Each drawing and state call is forwarded unchanged, so
 * color, font and clip set through it persist for later calls on the same Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing target handed to paint(PaintContext): the canvas Graphics plus the text direction flag.
 */
public class PaintContext {
	/** Text direction: 0 left to right. */
	public static int layoutDirection = 0;

	private final Graphics g;

	public PaintContext(Graphics g) {
		this.g = g;
	}

	/**
	 * Gives the raw Graphics for calls this wrapper does not forward.
	 */
	public Graphics getGraphics() {
		return g;
	}

	public void drawArc(int x, int y, int w, int h, int start, int arc) {
		g.drawArc(x, y, w, h, start, arc);
	}

	public void fillArc(int x, int y, int w, int h, int start, int arc) {
		g.fillArc(x, y, w, h, start, arc);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	public void drawString(String s, int x, int y, int anchor) {
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Replaces the clip rather than intersecting it, so a view that sets it affects everything
	 * drawn later in the same frame.
	 */
	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public Font getFont() {
		return g.getFont();
	}
}
