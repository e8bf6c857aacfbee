/*
 * On exit, if saveOnExit is set and data is pending, closes the store and drops the pending list;
 * it then always saves settings and closes the cache.
 */
package unnamed;

final class CleanupThread extends Thread {
	public void run() {
		if (AppContext.getSettings().saveOnExit && AppContext.hasPendingData()) {
			AppContext.closeStore(AppContext.getStore());
			if (AppContext.getPending() != null) {
				AppContext.getPending().removeAllElements();
				AppContext.setPending(null);
			}
		}

		AppContext.saveSettings(AppContext.getSettings());
		AppContext.closeStore(AppContext.getCache());
	}
}

// vi: sw=4 : ts=4
