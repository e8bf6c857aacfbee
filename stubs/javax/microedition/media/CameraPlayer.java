/*
 * Stand-in: a plain camera for MicroEmulator 2.0.4, which has no video capture. Reached through
 * Manager.createPlayer("capture://video"). Its VideoControl's getSnapshot draws a picture and
 * returns it as PNG (for the default encoding, null or "", and for "encoding=png"); any other
 * encoding is refused with a MediaException.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

class CameraPlayer implements Player, VideoControl {
	private int state = UNREALIZED;

	public byte[] getSnapshot(String imageType) throws MediaException {
		if (state == CLOSED || state == UNREALIZED)
			throw new IllegalStateException();
		if (imageType != null && !imageType.equals("") && !imageType.equals("encoding=png"))
			throw new MediaException("unsupported encoding: " + imageType);
		// The snapshot is always this same drawn 160 by 120 picture, whereas a real JSR-135 camera
		// returns a captured frame.
		BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(new Color(0x6699CC));
		g.fillRect(0, 0, 160, 120);
		g.setColor(new Color(0xFF9900));
		g.fillOval(50, 30, 60, 60);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(picture, "png", out);
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
		return out.toByteArray();
	}

	public void realize() throws MediaException {
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public void start() throws MediaException {
		prefetch();
		// Start from CLOSED ends in STARTED here, since realize and prefetch leave CLOSED
		// unchanged, unlike JSR-135, which throws IllegalStateException.
		state = STARTED;
	}

	public void stop() throws MediaException {
		if (state == STARTED)
			state = PREFETCHED;
	}

	public void deallocate() {
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public long setMediaTime(long now) throws MediaException {
		return 0;
	}

	public long getMediaTime() {
		return 0;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-raw";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl"))
			return this;
		return null;
	}
}
