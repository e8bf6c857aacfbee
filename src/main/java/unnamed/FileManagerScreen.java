/*
 * Input and painting check three states in this order: the playback dialog (progressDialog
 * non-null), the picture (capturing), then the folder list. browse swaps the list and folder only
 * after a full listing succeeds, so a failed folder leaves the old view. Rows are drawn from
 * scrollTop at a fixed height, and keys and taps keep selected and scrollTop in step with that.
 * Many static members only hand fields to package code.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The file browser over JSR-75 FileConnection: the roots, then folders and files as FileEntry rows
 * with icons (pictures get thumbnails through FileEntry.setIcon and ThumbnailLoader). Opening a
 * folder browses into it and Back goes up. Opening a picture shows it scaled to the screen width
 * (SnapshotScalingThread). Opening any other file plays it with a Player: a ChoiceScreen in mode 1 shows a
 * SegmentBar that PlaybackProgressTask moves each second through the progress-bar role of this
 * screen (getProgressBar, getMaxValue, setValue, finish); a JabberStream listens to the player and
 * tells ResourceLoader.onPlaybackFinished, which ends the playback. A file that cannot be played
 * shows the dialog 40.
 */
public class FileManagerScreen extends Screen implements StepListener {
	/** FileEntry kinds. */
	static final int KIND_FILE = 0, KIND_FOLDER = 1, KIND_PICTURE = 2, KIND_SOUND = 3;
	private static final String[] PICTURES = { "png", "jpg", "jpeg", "gif", "bmp" };
	private static final String[] SOUNDS = { "wav", "au", "mp3", "mid", "midi" };
	/**
	 * Matched exactly against the lower-cased extension; SOUND_TYPES lines up with SOUNDS by
	 * index.
	 */
	private static final String[] SOUND_TYPES = { "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi",
			"audio/midi" };
	private static final int SEGMENTS = 10;

	/**
	 * Loaded on the first construction and shared by every instance; a missing image stays null,
	 * and its rows show no icon.
	 */
	private static Image folderIcon, fileIcon, pictureIcon, soundIcon;

	private final Screen previous;
	/** The folder shown (a file:/// URL ending in '/'), or null for the roots. */
	private String folder;
	private Vector entries = new Vector();
	private int selected;
	private int scrollTop;

	private Player player;
	private boolean playing;
	private int duration;
	private ChoiceScreen progressDialog;
	private SegmentBar progressBar;

	/**
	 * capturing is set from outside through setCapturing; pictureX and pictureY come from layout.
	 */
	private Image snapshotImage;
	private boolean capturing;
	private int pictureX, pictureY;

	/** The browser over the roots; Back at the roots returns to the screen shown before. */
	public FileManagerScreen() {
		// From the roots, Back returns to the screen that was current at construction.
		previous = AppController.getCurrentScreen();
		if (folderIcon == null) {
			folderIcon = FontUtil.loadImage("folder");
			fileIcon = FontUtil.loadImage("file");
			pictureIcon = FontUtil.loadImage("picture");
			soundIcon = FontUtil.loadImage("sound");
		}
		setRightCommand("Back");
		browse(null);
	}

	// ---- browsing

	/** Lists the folder (null: the roots). */
	public void browse(String url) {
		// Built in a fresh Vector; on IOException the error is reported and entries, folder and
		// title keep their old values.
		Vector list = new Vector();
		try {
			if (url == null) {
				for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();)
					list.addElement(newEntry((String) e.nextElement(), "file:///"));
			} else {
				FileConnection dir = (FileConnection) Connector.open(url, Connector.READ);
				try {
					for (Enumeration e = dir.list(); e.hasMoreElements();)
						list.addElement(newEntry((String) e.nextElement(), url));
				} finally {
					dir.close();
				}
			}
		} catch (IOException e) {
			JabberStream.reportError(e, "FileManagerScreen.browse()");
			return;
		}
		folder = url;
		entries = list;
		selected = scrollTop = 0;
		setTitle(url == null ? "Files" : url.substring(8));
	}

	private FileEntry newEntry(String name, String parent) throws IOException {
		// JSR-75 lists folders with a trailing slash; it is cut from the name here and added back
		// by getUrl.
		boolean directory = name.endsWith("/");
		if (directory)
			name = name.substring(0, name.length() - 1);
		int dot = name.lastIndexOf('.');
		// Folders and names without a dot get "", others the lower-cased text after the last dot:
		// photo.JPG gives jpg, a.tar.gz gives gz.
		String extension = directory || dot == -1 ? "" : name.substring(dot + 1).toLowerCase();
		FileEntry entry = new FileEntry(name, parent, extension, directory);
		if (directory) {
			entry.kind = KIND_FOLDER;
			entry.setIcon(folderIcon);
			return entry;
		}
		// Each file is opened once for its size; an IOException here fails the whole listing in
		// browse.
		FileConnection file = (FileConnection) Connector.open(getUrl(entry), Connector.READ);
		try {
			entry.setInfo(AppController.formatSize((int) file.fileSize()));
		} finally {
			file.close();
		}
		if (indexOf(PICTURES, extension) != -1) {
			entry.kind = KIND_PICTURE;
			entry.setIcon(pictureIcon);
		} else if (indexOf(SOUNDS, extension) != -1) {
			entry.kind = KIND_SOUND;
			entry.setIcon(soundIcon);
		} else {
			entry.kind = KIND_FILE;
			entry.setIcon(fileIcon);
		}
		return entry;
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return i;
		return -1;
	}

	static String getUrl(FileEntry entry) {
		return entry.path + entry.name + (entry.directory ? "/" : "");
	}

	/** The generic picture icon, which ThumbnailLoader replaces by the thumbnail. */
	static Image getPictureIcon() {
		return pictureIcon;
	}

	public Vector getEntries() {
		return entries;
	}

	public String getFolder() {
		return folder;
	}

	/** Opens the selected row: a folder is browsed, a picture shown, any other file played. */
	public void open(int index) {
		// selected follows the opened row; for a folder browse then resets it to 0.
		FileEntry entry = (FileEntry) entries.elementAt(index);
		selected = index;
		if (entry.directory)
			browse(getUrl(entry));
		else if (entry.kind == KIND_PICTURE)
			showPicture(entry);
		else
			play(entry);
		repaint();
	}

	private void showPicture(FileEntry entry) {
		try {
			FileConnection file = (FileConnection) Connector.open(getUrl(entry), Connector.READ);
			try {
				InputStream in = file.openInputStream();
				// Any failure, decoding included, shows dialog 40 with string 230 and does not
				// start the scaling thread.
				snapshotImage = Image.createImage(in);
				in.close();
			} finally {
				file.close();
			}
		} catch (Exception e) {
			controller.showDialog(40, null, AppContext.getString((short) 230), this);
			return;
		}
		new SnapshotScalingThread(this).start();
	}

	// ---- playback

	private void play(FileEntry entry) {
		try {
			FileConnection file = (FileConnection) Connector.open(getUrl(entry), Connector.READ);
			// Only the connection is closed after createPlayer; the stream stays with the player.
			InputStream in = file.openInputStream();
			int type = indexOf(SOUNDS, entry.extension);
			Player p = Manager.createPlayer(in, type == -1 ? "application/octet-stream" : SOUND_TYPES[type]);
			file.close();
			if (p == null)
				throw new MediaException(entry.name);
			p.addPlayerListener(new JabberStream(new ResourceLoader(this)));
			// realize and prefetch come first so the player can report a length; an unknown length
			// is not positive.
			p.realize();
			p.prefetch();
			long micros = p.getDuration();
			if (micros <= 0 && entry.extension.equals("wav"))
				micros = getWavDuration(getUrl(entry));
			// Truncates to whole seconds: 2,500,000 µs gives 2, and -1 gives 0.
			duration = (int) (micros / 1000000);
			Font font = FontUtil.defaultFont;
			progressBar = new SegmentBar(0, 0, 5, 5, 5, 5, this, font, null, 10, SEGMENTS, false);
			progressDialog = new ChoiceScreen(this, getWidth(), getContentHeight(), font, progressBar, false,
					entry.getDisplayName(), entry.getInfo());
			player = p;
			playing = true;
			new PlaybackProgressTask(this).start();
			p.start();
		} catch (Exception e) {
			// Any failure, a null player included, closes a player that was set, drops the dialog
			// and shows dialog 40.
			stopPlayback();
			progressDialog = null;
			controller.showDialog(40, null, AppContext.getString((short) 230), this);
		}
	}

	/**
	 * The length in microseconds from a canonical WAV header (data size / byte rate), for players
	 * that do not know it (MicroEmulator's sampled-audio player gives 0).
	 */
	private static long getWavDuration(String url) throws IOException {
		byte[] header = new byte[44];
		FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
		try {
			InputStream in = file.openInputStream();
			new java.io.DataInputStream(in).readFully(header);
			in.close();
		} finally {
			file.close();
		}
		// In the canonical 44-byte header the byte rate is at offset 28 and the data size at 40,
		// both little-endian; 88200 data bytes at 44100 per second give 2,000,000 µs.
		long byteRate = readInt(header, 28);
		return byteRate == 0 ? 0 : readInt(header, 40) * 1000000L / byteRate;
	}

	private static long readInt(byte[] b, int at) {
		// The top byte is widened to long before shifting, so values of 2^31 and more stay
		// positive.
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (long) (b[at + 3] & 0xFF) << 24;
	}

	/** Ends the playback state: the player is closed; the bar stays until Back. */
	public void stopPlayback() {
		// The field is cleared before close; with no player the method only resets the flag and
		// repaints.
		Player p = player;
		player = null;
		playing = false;
		if (p != null)
			p.close();
		repaint();
	}

	static boolean isPlaying(FileManagerScreen screen) {
		return screen.playing;
	}

	/** The length of the sound in whole seconds. */
	static int getDuration(FileManagerScreen screen) {
		return screen.duration;
	}

	/**
	 * Every hostFor method returns its argument unchanged.
	 */
	static FileManagerScreen hostForCheck(FileManagerScreen screen) {
		return screen;
	}

	static FileManagerScreen hostForFinish(FileManagerScreen screen) {
		return screen;
	}

	static FileManagerScreen hostForForwardRatio(FileManagerScreen screen) {
		return screen;
	}

	static FileManagerScreen hostForForwardStep(FileManagerScreen screen) {
		return screen;
	}

	static FileManagerScreen hostForMax(FileManagerScreen screen) {
		return screen;
	}

	static FileManagerScreen hostForReverseRatio(FileManagerScreen screen) {
		return screen;
	}

	static FileManagerScreen hostForReverseStep(FileManagerScreen screen) {
		return screen;
	}

	/** The progress bar (this screen in that role) while the playback dialog is open, else null. */
	public FileManagerScreen getProgressBar() {
		return progressDialog == null ? null : this;
	}

	public int getMaxValue() {
		return SEGMENTS;
	}

	public int getValue() {
		// The value is read from the bar, but setValue and finish go to the dialog and need it to
		// exist.
		return progressBar.getValue();
	}

	public void setValue(int value) {
		progressDialog.setProgress(value);
	}

	public void finish() {
		progressDialog.finishProgress();
	}

	// ---- the picture (SnapshotScalingThread)

	static int getAvailableWidth() {
		return Screen.screenWidth;
	}

	static Image getSnapshotImage(FileManagerScreen screen) {
		return screen.snapshotImage;
	}

	static void setSnapshotImage(FileManagerScreen screen, Image image) {
		screen.snapshotImage = image;
	}

	static void setCapturing(FileManagerScreen screen, boolean capturing) {
		screen.capturing = capturing;
	}

	static FileManagerScreen getPanel(FileManagerScreen screen) {
		return screen;
	}

	/** Places the picture centred under the title. */
	public void layout() {
		// Needs snapshotImage; a picture wider than the screen gets a negative x and is cut
		// equally on both sides.
		pictureX = (getWidth() - snapshotImage.getWidth()) / 2;
		pictureY = getHeaderHeight() + 5;
		repaint();
	}

	// ---- input

	private int getRowHeight() {
		// At least 16 pixels plus 4 of padding.
		return Math.max(FontUtil.defaultFont.getHeight(), 16) + 4;
	}

	private int getRows() {
		// Whole rows only; a partial row at the bottom is not drawn.
		return getContentHeight() / getRowHeight();
	}

	public boolean onKeyPressed(int keyCode, int gameAction) {
		if (keyCode == com.quabedor.Quabedor.getLeftSoftKeyCode() || keyCode == com.quabedor.Quabedor.getRightSoftKeyCode())
			return false;
		// While the dialog or picture is shown, or the folder is empty, every other key is
		// swallowed.
		if (progressDialog != null || capturing || entries.size() == 0)
			return true;
		// UP on row 0 wraps to the last row; adding size first keeps the remainder non-negative.
		if (gameAction == Canvas.UP)
			selected = (selected + entries.size() - 1) % entries.size();
		else if (gameAction == Canvas.DOWN)
			selected = (selected + 1) % entries.size();
		else if (gameAction == Canvas.FIRE)
			open(selected);
		// Keeps selected in view: 5 rows, scrollTop 0 and selected 7 give scrollTop 3.
		if (selected < scrollTop)
			scrollTop = selected;
		else if (selected >= scrollTop + getRows())
			scrollTop = selected - getRows() + 1;
		return true;
	}

	public boolean onPointerPressed(int x, int y) {
		// Taps on the header or footer go back to the caller.
		if (y < getHeaderHeight() || y >= getHeight() - getFooterHeight())
			return false;
		if (progressDialog == null && !capturing) {
			// A tap below the last entry opens nothing but is still consumed.
			int row = scrollTop + (y - getHeaderHeight()) / getRowHeight();
			if (row < entries.size())
				open(row);
		}
		return true;
	}

	/** Back closes the playback dialog or the picture, else goes up a folder, else leaves. */
	public void onBack() {
		if (progressDialog != null) {
			stopPlayback();
			progressDialog = null;
		} else if (capturing) {
			capturing = false;
			snapshotImage = null;
		} else if (folder != null) {
			int slash = folder.lastIndexOf('/', folder.length() - 2);
			browse(slash < 8 ? null : folder.substring(0, slash + 1));
		} else
			controller.setCurrent(previous);
		repaint();
	}

	// ---- painting

	public void paintContent(PaintContext g) {
		if (progressDialog != null) {
			progressDialog.paint(g);
			// The clip is reset to the whole screen after the dialog paints.
			g.setClip(0, 0, getWidth(), getHeight());
			return;
		}
		if (capturing) {
			if (snapshotImage != null)
				g.drawImage(snapshotImage, pictureX, pictureY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		Font font = FontUtil.defaultFont;
		int rowHeight = getRowHeight();
		int y = getHeaderHeight();
		g.setFont(font);
		// Only the rows from scrollTop that fit are drawn.
		for (int i = scrollTop; i < entries.size() && i < scrollTop + getRows(); i++) {
			FileEntry entry = (FileEntry) entries.elementAt(i);
			if (i == selected) {
				g.setColor(0x6699CC);
				g.fillRect(0, y, getWidth(), rowHeight);
			}
			if (entry.getIcon() != null)
				g.drawImage(entry.getIcon(), 2, y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
			g.setColor(i == selected ? 0xFFFFFF : 0x000000);
			String info = entry.getInfo();
			int infoWidth = font.stringWidth(info) + 4;
			// The name leaves room for the 22-pixel icon column and the right-aligned info text.
			g.drawString(AppController.truncateText(font, getWidth() - 24 - infoWidth, entry.getDisplayName()), 22,
					y + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(info, getWidth() - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
			y += rowHeight;
		}
	}

	// ---- dialog 40 (StepListener): Ok closes it

	public void onStepFailed(int code) {
		// Failure and end of dialog 40 both close it; begin needs nothing.
		controller.closeDialog();
	}

	public void onStepBegin(int code) {
	}

	public void onStepEnd(int code) {
		controller.closeDialog();
	}
}
