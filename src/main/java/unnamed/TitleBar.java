/*
 * Draws an optional animated icon followed by one line of black text. A Timer from startAnimation
 * advances the frame index and repaints, and paint crops the frame strip to that frame.
 * stopAnimation cancels the timer and resets the frame, so start and stop may alternate. The frame
 * index is written on the timer thread and read during paint.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A title line with an animated icon: the frames lie side by side in one image and advance every
 * interval milliseconds while the animation runs.
 */
public class TitleBar extends BaseView {
	private Image frames;
	private int frameCount;
	private int frame;
	private int interval;
	private String text;
	private Font font;
	private Timer timer;

	public TitleBar(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight,
			Screen screen, Image frames, int frameCount, boolean loop, int interval, String text, Font font) {
		super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
		this.frames = frames;
		// Raising the count to at least 1 keeps paint's division by frameCount from dividing by
		// zero.
		this.frameCount = frameCount < 1 ? 1 : frameCount;
		this.interval = interval;
		this.text = text;
		this.font = font == null ? FontUtil.defaultFont : font;
		// Sets the inherited height to the taller of the font and the strip, without padding;
		// getTotalHeight adds the padding.
		this.height = Math.max(this.font.getHeight(), frames == null ? 0 : frames.getHeight());
	}

	public int getTotalHeight() {
		return height + paddingTop + paddingBottom;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void startAnimation() {
		// A second start while running, or a strip of a single frame, schedules nothing.
		if (timer != null || frameCount < 2)
			return;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// Wraps from the last frame to 0; with 4 frames the order is 0, 1, 2, 3, 0.
				frame++;
				if (frame >= frameCount) {
					frame = 0;
				}
				repaint();
			}
		}, interval, interval);
	}

	public void stopAnimation() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		frame = 0;
	}

	public void paint(PaintContext g) {
		int top = y + paddingTop;
		int textX = x + paddingLeft;
		if (frames != null) {
			int frameWidth = frames.getWidth() / frameCount;
			Graphics graphics = g.getGraphics();
			int clipX = graphics.getClipX(), clipY = graphics.getClipY(), clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
			// Clips to one frame's box and shifts the strip left by frame times frameWidth. With 3
			// frames in a 48-pixel strip, frame 2 draws at textX minus 32.
			graphics.clipRect(textX, top, frameWidth, frames.getHeight());
			g.drawImage(frames, textX - frame * frameWidth, top, Graphics.TOP | Graphics.LEFT);
			// Restores the saved clip so the text and later drawing are not cropped to the icon.
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			// The text starts 4 pixels after the icon.
			textX += frameWidth + 4;
		}
		if (text != null) {
			g.setFont(font);
			g.setColor(0);
			g.drawString(text, textX, top, Graphics.TOP | Graphics.LEFT);
		}
	}
}
