/*
 * Uses MicroEmulator's MIDletAccess to pause and resume the MIDlet as the emulator does, then
 * sends the right soft key through DisplayAccess to exit. It expects a fresh boot: the first
 * screen must still be the LanguageScreen, and the app must be in its first run.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.quabedor.Quabedor;

/**
 * The first screen shows; a pause and resume (what MicroEmulator does when its window is
 * iconified and restored) keep it; Exit quits through destroyApp, which saves the settings.
 */
public class StartTest {
	@Test
	public void pauseResumeKeepTheScreenAndExitQuits() throws Exception {
		Emulator.boot();
		final Screen first = AppController.getCurrentScreen();
		assertTrue(first instanceof LanguageScreen);
		assertTrue(AppContext.isFirstRun());

		final MIDletAccess access = MIDletBridge.getMIDletAccess(Quabedor.getInstance());
		// Pausing shows an Alert, and the wait below needs startApp to put the app's canvas back
		// as the current displayable.
		access.pauseApp();
		Emulator.await("the pause notice", new Emulator.Condition() {
			public boolean holds() {
				return Display.getDisplay(Quabedor.getInstance()).getCurrent() instanceof Alert;
			}
		});
		access.startApp();
		Emulator.await("the canvas after resume", new Emulator.Condition() {
			public boolean holds() {
				return Display.getDisplay(Quabedor.getInstance()).getCurrent() == AppController.getCanvas();
			}
		});
		assertSame(first, AppController.getCurrentScreen());

		DisplayAccess keys = access.getDisplayAccess();
		keys.keyPressed(Quabedor.getRightSoftKeyCode());
		keys.keyReleased(Quabedor.getRightSoftKeyCode());
		// Done when the bridge's current MIDlet is no longer this one.
		Emulator.await("the MIDlet to quit", new Emulator.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != Quabedor.getInstance();
			}
		});
		// destroyApp has saved the settings, so the first run is over, but no language was saved
		// because the language screen was never confirmed.
		assertFalse(AppContext.isFirstRun());
		assertNull(FontUtil.getSavedLanguage());
	}
}
