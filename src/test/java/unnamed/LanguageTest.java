/*
 * Drives the language screen with real key events through MicroEmulator's DisplayAccess, so key
 * codes travel the same path as on the phone. It expects to be the first to use the app after
 * boot: the current screen must still be the LanguageScreen, with no language saved yet. The
 * second half builds a LanguageScreen in mode 2 itself and sets it current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.quabedor.Quabedor;

/**
 * On first start the language list with English checked; Ok saves it and goes on to the
 * start thread. Then the screen as Settings opens it (mode 2) with a second language listed: the
 * saved one is checked, checking the other brings the left command, and leaving saves it.
 */
public class LanguageTest {
	/**
	 * A press followed by a release makes one full key stroke.
	 */
	private static void key(int code) {
		DisplayAccess keys = MIDletBridge.getMIDletAccess(Quabedor.getInstance()).getDisplayAccess();
		keys.keyPressed(code);
		keys.keyReleased(code);
	}

	@Test
	public void okSavesTheCheckedLanguageAndSettingsChangeIsSavedOnLeave() throws Exception {
		Emulator.boot();
		final LanguageScreen first = (LanguageScreen) AppController.getCurrentScreen();
		// Languages are {name, code} pairs, and English is the first entry.
		assertEquals("en", ((String[]) FontUtil.languages.elementAt(0))[1]);
		assertEquals("Ok", first.leftCommand);
		// Nothing is saved until Ok is pressed.
		assertNull(FontUtil.getSavedLanguage());

		key(Quabedor.getLeftSoftKeyCode());
		Emulator.await("the screen after the language", new Emulator.Condition() {
			public boolean holds() {
				return AppController.getCurrentScreen() != null && AppController.getCurrentScreen() != first;
			}
		});
		assertEquals("en", FontUtil.getSavedLanguage());
		assertEquals("", Strings.get((short) 42));

		// A second language on the list; the screen opened as the settings' language entry opens it.
		FontUtil.languages.addElement(new String[] { "Deutsch", "de" });
		final LanguageScreen settings = new LanguageScreen(2);
		settings.loadLanguages();
		AppController.getController().setCurrent(settings);
		AppController.getController().repaintNow(); // the list lays out its rows when painted
		// Row 0 is focused, and there is no left command while the checked language matches the
		// saved one.
		assertEquals(0, settings.getListIndex());
		assertNull(settings.leftCommand);

		key(-2); // down
		key(-5); // fire checks the second language
		Emulator.await("the left command", new Emulator.Condition() {
			public boolean holds() {
				return settings.leftCommand != null;
			}
		});
		// Checking a row alone saves nothing; the saved language stays "en" until the screen is
		// left.
		assertEquals("en", FontUtil.getSavedLanguage());
		key(Quabedor.getRightSoftKeyCode()); // back to the settings
		Emulator.await("the settings", new Emulator.Condition() {
			public boolean holds() {
				return AppController.getCurrentScreen() instanceof SettingsScreen;
			}
		});
		assertEquals("de", FontUtil.getSavedLanguage());
		// Index 1 is the row of the added language.
		assertEquals(1, FontUtil.getSavedIndex());
	}
}
