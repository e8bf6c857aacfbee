/*
 * Shows screen 8 through the given settings screen's navigator, on a separate thread.
 */
package unnamed;

class CommandThread extends Thread {
	private final SettingsScreen screen;

	CommandThread(SettingsScreen screen) {
		this.screen = screen;
	}

	public void run() {
		SettingsScreen.getNavigator(screen).showScreen((short)8);
	}
}
