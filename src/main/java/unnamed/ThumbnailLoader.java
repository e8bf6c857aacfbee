/*
 * Runs on its own thread to replace a picture entry's generic icon with a scaled copy of the
 * picture, read through a FileConnection, and then repaints the screen; any failure goes to the
 * error report and leaves the icon as it was.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Builds the thumbnail of a file entry off the caller's thread: a picture that still shows the
 * generic picture icon gets its own picture, scaled to the icon's height, as its icon. Setting that
 * icon starts another loader, which finds the thumbnail in place and stops.
 */
public class ThumbnailLoader extends Thread {
	private final FileEntry entry;

	public ThumbnailLoader(FileEntry entry) {
		this.entry = entry;
	}

	public void run() {
		Image icon = FileManagerScreen.getPictureIcon();
		// The icon is compared by identity, so an entry that already shows a thumbnail or any
		// other icon returns here without reading the file.
		if (entry.kind != FileManagerScreen.KIND_PICTURE || icon == null || entry.getIcon() != icon)
			return;
		try {
			Image picture;
			FileConnection file = (FileConnection) Connector.open(FileManagerScreen.getUrl(entry), Connector.READ);
			try {
				InputStream in = file.openInputStream();
				picture = Image.createImage(in);
				in.close();
			} finally {
				file.close();
			}
			int height = icon.getHeight();
			// Keeps the aspect ratio at the icon's height, and a too-wide result is narrowed to a
			// square's side. For example, 640x480 with a 16-pixel icon first gives 21 wide, then
			// 16x12. Neither side drops below 1.
			int width = Math.max(1, picture.getWidth() * height / picture.getHeight());
			if (width > height) {
				width = height;
				height = Math.max(1, picture.getHeight() * width / picture.getWidth());
			}
			entry.setIcon(AppController.scaleImage(picture, width, height, false));
			AppController.getController().repaint();
		} catch (Throwable e) {
			JabberStream.reportError(e, "ThumbnailLoader.run()");
		}
	}
}
