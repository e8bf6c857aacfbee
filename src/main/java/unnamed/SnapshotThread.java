/*
 * Takes one camera snapshot: it picks the owner's snapshot encoding, falling back to the default
 * encoding when that is empty and the settings allow it, and reports the snapshot size as an info
 * message. Media or permission failures show a dialog instead, and a finally block closes and
 * clears the owner's player and video control. Any other error is reported, not thrown.
 */
package unnamed;

import javax.microedition.media.MediaException;

class SnapshotThread extends Thread {
	/**
	 * owner supplies the player, video control and dialogs; screen is passed as the dialogs'
	 * callback.
	 */
	private final SettingsScreen owner;
	private final SettingsScreen screen;

	public void run() {
		try {
			String encoding = SettingsScreen.getSnapshotEncoding(owner);
			// With the default disabled the empty string itself is passed to getSnapshot.
			if (encoding.equals("")) {
				if (AppContext.getSettings().useDefaultEncoding)
					encoding = ResourceLoader.getDefaultEncoding();
			}
			String size;
			try {
				// The snapshot bytes are only measured for the message, not kept.
				size = AppController.formatSize(SettingsScreen.getVideoControl(owner).getSnapshot(encoding).length);
				SettingsScreen.getStatusDisplay(owner).showInfo(AppContext.formatString((short)291, size), false, false);
			} catch (MediaException e) {
				SettingsScreen.getMediaDialogs(owner).showDialog(40, null, AppContext.getString((short)230), screen);
			} catch (SecurityException e) {
				SettingsScreen.getSecurityDialogs(owner).showDialog(40, null, AppContext.getString((short)246), screen);
			} catch (OutOfMemoryError e) {
				AppController.handleOutOfMemory();
			} finally {
				if (SettingsScreen.getPlayer(owner) != null) {
					SettingsScreen.getPlayer(owner).close();
				}

				SettingsScreen.setPlayer(owner, null);
				SettingsScreen.setVideoControl(owner, null);
			}
		} catch (Throwable e) {
			JabberStream.reportError(e, "SettingsScreen.takeSnapshot(final SettingsScreen screen )");
		}
	}

	SnapshotThread(SettingsScreen owner, SettingsScreen screen) {
		this.owner = owner;
		this.screen = screen;
	}
}
