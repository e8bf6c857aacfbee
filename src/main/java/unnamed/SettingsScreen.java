package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The settings screen, with the camera snapshot check.
 */
public class SettingsScreen extends Screen implements StepListener {
	static String getSnapshotEncoding(SettingsScreen screen) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	static VideoControl getVideoControl(SettingsScreen screen) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	static void setVideoControl(SettingsScreen screen, Object control) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	static Player getPlayer(SettingsScreen screen) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	static void setPlayer(SettingsScreen screen, Player player) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	static SettingsScreen getStatusDisplay(SettingsScreen screen) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	static AppController getMediaDialogs(SettingsScreen screen) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	static AppController getSecurityDialogs(SettingsScreen screen) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	static AppController getNavigator(SettingsScreen screen) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	/** MicroEmulator has no VideoControl; the snapshot is taken here. */
	public byte[] getSnapshot(String encoding) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	public void showInfo(String text, boolean a, boolean b) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	public void onStepFailed(int code) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	public void onStepBegin(int code) {
		throw new RuntimeException("job 11: Settings not finished");
	}

	public void onStepEnd(int code) {
		throw new RuntimeException("job 11: Settings not finished");
	}
}
