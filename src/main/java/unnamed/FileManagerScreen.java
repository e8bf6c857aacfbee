package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The file browser: folders, thumbnails, sound playback with a progress bar, pictures.
 */
public class FileManagerScreen extends Screen {
	static int getAvailableWidth() {
		throw new RuntimeException("job 12: Files not finished");
	}

	static Image getSnapshotImage(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static void setSnapshotImage(FileManagerScreen screen, Image image) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static void setCapturing(FileManagerScreen screen, boolean capturing) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static FileManagerScreen getPanel(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static boolean isPlaying(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static int getDuration(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static FileManagerScreen hostForCheck(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static FileManagerScreen hostForFinish(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static FileManagerScreen hostForForwardRatio(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static FileManagerScreen hostForForwardStep(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static FileManagerScreen hostForMax(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static FileManagerScreen hostForReverseRatio(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	static FileManagerScreen hostForReverseStep(FileManagerScreen screen) {
		throw new RuntimeException("job 12: Files not finished");
	}

	public FileManagerScreen getProgressBar() {
		throw new RuntimeException("job 12: Files not finished");
	}

	public int getMaxValue() {
		throw new RuntimeException("job 12: Files not finished");
	}

	public void setValue(int value) {
		throw new RuntimeException("job 12: Files not finished");
	}

	public void finish() {
		throw new RuntimeException("job 12: Files not finished");
	}

	public void layout() {
		throw new RuntimeException("job 12: Files not finished");
	}
}
