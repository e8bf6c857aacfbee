/*
 * Runs against a local server where alice exists. It passes the first screen through
 * commandAction, fills the form's account and password items, and presses the left soft key. Each
 * outcome is detected by polling InitialScreen.getState and the current screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.quabedor.Quabedor;

/**
 * Sign-in through the program's own classes against prosody: after the language, the sign-in form;
 * a wrong password ends in the auth failure state with the form shown again; alice's password
 * reaches the signed-in session and the contact list, and the account is kept.
 */
public class SignInTest {
	/** The sign-in form, once it is up: state starts at 2, so once its commands are. */
	static InitialScreen awaitForm() throws Exception {
		Emulator.await("the sign-in form", new Emulator.Condition() {
			public boolean holds() {
				Screen form = AppController.getCurrentScreen();
				// The form counts as ready only once it is current, its state is 2, and its right
				// command reads "Exit".
				return form instanceof InitialScreen && InitialScreen.getState() == 2 && "Exit".equals(form.rightCommand);
			}
		});
		return (InitialScreen) AppController.getCurrentScreen();
	}

	@Test
	public void wrongPasswordFailsThenAliceSignsIn() throws Exception {
		Emulator.boot();
		// Confirms the current screen as if its command was chosen, moving on to the sign-in form.
		AppController.getController().commandAction(AppController.getCurrentScreen(), true);
		final InitialScreen screen = awaitForm();

		screen.getAccountItem().resetText("alice");
		screen.getPasswordItem().resetText("wrong");
		AppController.getCanvas().sendKey(Quabedor.getLeftSoftKeyCode(), 0);
		Emulator.await("the auth failure", new Emulator.Condition() {
			public boolean holds() {
				return InitialScreen.getState() == 11;
			}
		});
		// A failed sign-in leaves the service disconnected and the app still in its first run.
		assertFalse(AppContext.getMainService().isConnected());
		assertTrue(AppContext.isFirstRun());

		screen.getPasswordItem().resetText("secret");
		AppController.getCanvas().sendKey(Quabedor.getLeftSoftKeyCode(), 0);
		Emulator.await("the contact list", new Emulator.Condition() {
			public boolean holds() {
				return AppController.getCurrentScreen() instanceof MainScreen;
			}
		});
		// The state after a successful sign-in.
		assertEquals(20, InitialScreen.getState());
		assertTrue(AppContext.getMainService().isSignedIn());
		assertTrue(AppContext.getMainService().getJid().startsWith("alice@localhost/"));
		// Signing in ends the first run and keeps the account name in the settings.
		assertFalse(AppContext.isFirstRun());
		assertEquals("alice", AppContext.getSettings().account);
	}
}
