/*
 * Runs a single owner.refreshScreen(9) call on its own thread.
 */
package unnamed;

class ScreenRefreshThread extends Thread {
	private final AppController owner;

	ScreenRefreshThread(AppController controller) {
		owner = controller;
	}

	public void run() {
		owner.refreshScreen(9);
	}
}
