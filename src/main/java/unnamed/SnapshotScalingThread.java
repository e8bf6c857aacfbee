/*
 * Runs off the UI thread to replace the owner's snapshot with a copy scaled to the available
 * width. Afterwards it refreshes the owner and lays out its panel again so the new size is
 * measured. Any Throwable, including running out of memory while scaling, is reported through
 * JabberStream instead of ending the thread silently.
 */
package unnamed;

/**
 * Scales the captured snapshot to the screen width off the UI thread.
 */
class SnapshotScalingThread extends Thread {
	private final FileManagerScreen owner;

	SnapshotScalingThread(FileManagerScreen fileManagerScreen) {
		owner = fileManagerScreen;
	}

	public void run() {
		// The capturing flag is set here but not cleared by this thread.
		FileManagerScreen.setCapturing(owner, true);
		try {
			// Scale the image to the available width, keeping its aspect ratio.
			int imageWidth, imageHeight;
			// Leaves 22 px of margin: a 240 px width gives 218, and a 640x480 image becomes
			// 218x163.
			imageWidth = FileManagerScreen.getAvailableWidth() - 5 - 1 - 16;
			// The height keeps the aspect ratio using truncating integer division. An image of
			// width 0 would throw ArithmeticException, which the catch below reports.
			imageHeight = imageWidth * FileManagerScreen.getSnapshotImage(owner).getHeight() / FileManagerScreen.getSnapshotImage(owner).getWidth();
			// Collects garbage before the scaled copy is allocated.
			System.gc();
			FileManagerScreen.setSnapshotImage(owner, AppController.scaleImage(FileManagerScreen.getSnapshotImage(owner),
					imageWidth, imageHeight, false));
			// Refresh and layout come after the image swap, so the panel measures the scaled
			// image.
			owner.refresh();
			FileManagerScreen.getPanel(owner).layout();
		} catch (Throwable e) {
			JabberStream.reportError(e,
					"FileManagerScreen.snapshotCaptured().new Thread().run()");
		}
	}
}
