/*
 * Background thread that waits about 800 ms, counted in 100 ms sleeps, then acts on the current
 * jid. If the controller already has an avatar for the jid, it loads and stores it; otherwise it
 * requests one. Calling reset during the wait sets the counter back to zero and clears the jid.
 */
package unnamed;

class AvatarTimerTask extends Thread {
	private final AppContext manager;
	private volatile int elapsedMillis;
	private volatile String jid;

	AvatarTimerTask(AppContext manager, BaseItem entry) {
		this(manager);
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	private AvatarTimerTask(AppContext manager) {
		super();

		this.manager = manager;

		// restart the delay counter
		elapsedMillis = 0;

		jid = "";
	}

	public void reset() {
		// restart the delay counter
		elapsedMillis = 0;
		jid = "";
	}

	public void run() {
		try {
			while (elapsedMillis < 800) {
				try {
					sleep(100);
				} catch (Exception e) {}

				// Interrupted sleeps are swallowed and still count, so eight passes always end the
				// wait.
				elapsedMillis += 100;
			}

			boolean hasJid = false;

			// An empty jid is set by the constructor and by reset, and means no avatar work.
			if (! jid.equals("")) {
				hasJid = true;
			}

			if (hasJid) {
				if (! AppContext.isCached(jid)) {
					applyAvatar(jid);
				}
				else {
					applyAvatar(jid);
				}
			}
		}
		catch (Throwable t) {
			JabberStream.reportError(t, "AvatarManager.AvatarTimerTask.run()");
		}
	}

	private void applyAvatar(String jid) {
		if (AppController.getController().getAvatar(jid) != null) {
			AppContext.storeAvatar(jid, manager.loadAvatar(jid));
		}
		else {
			AppContext.requestAvatar(jid);
		}
	}
}

// vi: sw=4 : ts=4
