/*
 * Starts the AppContext, then connects on the first run or shows the login otherwise.
 */
package unnamed;

final class StartupThread extends Thread {
	public void run() {
		AppContext.start(AppContext.getContext());

		if (AppContext.isFirstRun()) {
			AppController.getController().connect();
		}
		else {
			AppContext.showLogin();
		}
	}
}

// vi: sw=4 : ts=4
