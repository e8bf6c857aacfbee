package unnamed;

import javax.microedition.media.MediaException;

/**
 * Takes a camera snapshot on its own thread and reports its size, or shows a dialog on failure.
 */
class SnapshotThread extends Thread {
	private final SettingsScreen enclosingInstance;
	private final SettingsScreen screen;

	public void run() {
		try {
			String path = SettingsScreen.getSnapshotEncoding(enclosingInstance);
			// An empty encoding is replaced by the default only when useDefaultEncoding is set.
			// Otherwise the empty string is passed on.
			if (path.equals("")) {
				if (AppContext.getSettings().useDefaultEncoding)
					path = ResourceLoader.getDefaultEncoding();
			}
			String size;
			try {
				// Only the byte count of the snapshot is used, shown as a formatted size.
				size = AppController.formatSize(SettingsScreen.getVideoControl(enclosingInstance).getSnapshot(path).length);
				SettingsScreen.getStatusDisplay(enclosingInstance).showInfo(AppContext.formatString((short)291, size), false, false);
			} catch (MediaException e) {
				SettingsScreen.getMediaDialogs(enclosingInstance).showDialog(40, null, AppContext.getString((short)230), screen);
			} catch (SecurityException e) {
				SettingsScreen.getSecurityDialogs(enclosingInstance).showDialog(40, null, AppContext.getString((short)246), screen);
			} catch (OutOfMemoryError e) {
				AppController.handleOutOfMemory();
			} finally {
				if (SettingsScreen.getPlayer(enclosingInstance) != null) {
					SettingsScreen.getPlayer(enclosingInstance).close();
				}

				SettingsScreen.setPlayer(enclosingInstance, null);
				SettingsScreen.setVideoControl(enclosingInstance, null);
			}
		} catch (Throwable e) {
			JabberStream.reportError(e, "SettingsScreen.takeSnapshot(final SettingsScreen screen )");
		}
	}

	SnapshotThread(SettingsScreen enclosingInstance, SettingsScreen screen) {
		this.enclosingInstance = enclosingInstance;
		this.screen = screen;
	}
}
