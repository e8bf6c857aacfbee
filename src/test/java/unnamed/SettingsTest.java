/*
 * Drives SettingsScreen with game-action events sent to the canvas, so the counts of downs and
 * fires follow the order of the rows on screen. The first test toggles one setting and raises the
 * font size, leaves the screen, then re-initializes and restarts AppContext in place to check that
 * both changes were kept. The second takes a snapshot from the emulated camera and compares the
 * reported size with one taken through MMAPI.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.junit.Test;

import com.quabedor.Quabedor;

public class SettingsTest {
	/**
	 * Each event has key code 0 and the given game action.
	 */
	private static void press(int gameAction, int times) {
		for (int i = 0; i < times; i++)
			AppController.getCanvas().sendEvent(0, gameAction);
	}

	@Test
	public void aChangedSettingIsKeptAcrossARestart() throws Exception {
		Emulator.boot();
		AppController.getController().getChatScreen(); // made with the medium font
		AppController.getController().showScreen((short) 7);
		assertTrue(AppController.getCurrentScreen() instanceof SettingsScreen);
		// After the restart, the test expects the opposite of this value.
		boolean saveOnExit = AppContext.getSettings().saveOnExit;
		press(Canvas.FIRE, 1); // the save-on-exit check box
		press(Canvas.DOWN, 2); // the font-size bar
		press(Canvas.RIGHT, 1); // medium -> large
		AppController.getController().showScreen((short) 8); // leaving keeps the settings
		Field tabRow = ChatTabs.class.getDeclaredField("height"); // and the chat screen takes the size
		tabRow.setAccessible(true);
		// The tab row is twice the height of the large text font.
		assertEquals(2 * FontUtil.getTextFont(Font.SIZE_LARGE).getHeight(), tabRow.getInt(ChatView.getTabs()));
		// An in-place restart: initialize then start, reloading the settings from storage.
		AppContext.initialize();
		AppContext.start(AppContext.getInstance());
		assertEquals(!saveOnExit, AppContext.getSettings().saveOnExit);
		assertEquals(Font.SIZE_LARGE, AppContext.getSettings().fontSize);
	}

	@Test
	public void theSnapshotShowsItsSizeOrTheDialog() throws Exception {
		Emulator.boot();
		AppController.getController().showScreen((short) 8);
		final SettingsScreen camera = (SettingsScreen) AppController.getCurrentScreen();
		press(Canvas.DOWN, 4); // "Take snapshot" with the default encoding
		press(Canvas.FIRE, 1);
		Emulator.await("the snapshot size", new Emulator.Condition() {
			public boolean holds() {
				return camera.getInfo() != null;
			}
		});
		// A second capture through MMAPI gives the expected size; the test relies on the emulated
		// camera producing the same length each time.
		Player player = Manager.createPlayer("capture://video");
		player.realize();
		int size = ((VideoControl) player.getControl("VideoControl")).getSnapshot(null).length;
		// The expected text is built with the same string id and formatSize that the screen uses.
		assertEquals(AppContext.formatString((short) 291, AppController.formatSize(size)), camera.getInfo());

		press(Canvas.UP, 2); // JPEG, which the camera refuses
		press(Canvas.FIRE, 1);
		press(Canvas.DOWN, 2);
		press(Canvas.FIRE, 1);
		Emulator.await("the dialog 40", new Emulator.Condition() {
			public boolean holds() {
				return Display.getDisplay(Quabedor.getInstance()).getCurrent() instanceof Alert;
			}
		});
	}
}
