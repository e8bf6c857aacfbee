/*
 * Reconnects a ServerConnection on a background thread: start launches run, which, if the
 * connection is neither connected nor connecting, sleeps delay ms and then, after a further
 * second, opens it with type retryCode (the preferred type on first use). While a connect is in
 * flight this object replaces the connection's listener, and each callback hands the saved
 * listener back. Failures alternate between types 1 and 2; once both have failed, tryReconnect
 * starts another round after 5000 ms, up to 10 attempts, then closes and shows screen 7.
 */
package unnamed;

public final class ReconnectManager implements ControlListener, Runnable {
	/**
	 * Per-round marks set by onRefresh for types 1 and 2; both set means notifyConnectionFailed.
	 */
	private boolean refusedSecond;
	private boolean refusedFirst;
	private ServerConnection connection;
	// wait before reconnecting; the flag methods work on the same field
	private int delay;
	private boolean stopped;
	private ControlListener listener;

	public void start() {
		stopped = false;
		new Thread(this).start();
	}

	/**
	 * Per-round marks set by tryReconnect when type 1 or 2 ended; both set completes a round.
	 */
	private boolean gotFirst;
	private boolean gotSecond;
	/**
	 * Set only by run when it starts a reconnect; until then tryReconnect does nothing.
	 */
	private boolean pending;
	/**
	 * Round counter starting at 1; tryReconnect gives up once it passes 10.
	 */
	private int attempts;
	/**
	 * -1 makes beginReconnection read the connection's preferred type, which is then kept until
	 * reset.
	 */
	private int retryCode;

	public void onToggle(boolean on) {
		tryReconnect();
	}

	public void onHide() {
		tryReconnect();
	}

	public ReconnectManager() {

	}

	public ReconnectManager(ServerConnection connection) {
		attempts = 1;
		retryCode = -1;

		this.connection = connection;
	}

	/**
	 * Setting stopped makes later sleeps end without connecting; a thread already asleep sees it
	 * on waking.
	 */
	public void reset() {
		stopped = true;
		pending = false;
		delay = 0;
		attempts = 1;
		retryCode = -1;
	}

	public void resetDelay() {
		delay = 0;
	}

	public final void clearFlags() {
		delay = 0;
	}

	public final boolean hasFlag(int flag) {
		return (delay & flag) == 0 ? false : true;
	}

	public final void setFlag(int flag) {
		// ~0 is all ones, so this is delay OR flag: from 0, setFlag(4) gives 4 and clearFlag(4)
		// gives 0 again.
		delay = delay & ~0 | flag;
	}

	public final void clearFlag(int flag) {
		delay = delay & ~0 & ~flag;
	}

	/**
	 * Waits one second, then saves the current listener before installing this object so onShow
	 * and the failure callbacks can restore it.
	 */
	private void connectAfter(int code) {
		if (!stopped) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				JabberStream.reportError(e, "ServerReconnectionManager.startConnection()");
			}

			connection.setConnectionType(code);

			listener = connection.getListener();

			connection.setListener(this);
			connection.open();
		}
	}

	public void run() {
		try {
			if (!stopped) {
				if (!connection.isConnected() && !connection.isConnecting()) {
					pending = true;
					beginReconnection();
				}
			}
		} catch (SecurityException e) {
			connection.handleSecurityError();
		} catch (Throwable e) {
			JabberStream.reportError(e, "ServerConnection.ReconnectionThread.run()");
		}
	}

	private void beginReconnection() {
		gotFirst = false;
		gotSecond = false;
		refusedFirst = false;
		refusedSecond = false;

		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				JabberStream.reportError(e, "ServerReconnectionManager.beginReconnection()");
			}
		}

		if (!stopped) {
			if (!connection.isConnected() && !connection.isConnecting()) {
				if (retryCode == -1)
					retryCode = connection.getPreferredConnectionType();

				connectAfter(retryCode);
			}
		}
	}

	/**
	 * Success: restores the saved listener, resets the round count and makes the next reconnection
	 * wait 5000 ms.
	 */
	public void onShow() {
		if (!stopped) {
			gotFirst = false;
			gotSecond = false;

			attempts = 1;
			connection.setListener(listener);
			connection.notifyConnected();

			delay = 5000;
		}
	}

	public void onRefresh() {
		connection.setListener(listener);
		connection.closeConnection();

		// Type 1 refused tries type 2 and the reverse; once both are refused the failure is
		// reported.
		switch (connection.getConnectionType()) {
			case 1:
			refusedFirst = true;

			if (!refusedSecond)
				connectAfter(2);
			break;
			case 2:
			refusedSecond = true;

			if (!refusedFirst)
				connectAfter(1);
			break;
		}

		if (refusedFirst && refusedSecond)
			connection.notifyConnectionFailed();
	}

	private void tryReconnect() {
		if (!stopped && pending) {
			connection.setListener(listener);
			connection.closeConnection();

			// For example type 1 ending tries type 2; when type 2 then ends too, gotFirst and
			// gotSecond are both true.
			switch (connection.getConnectionType()) {
				case 1:
				gotFirst = true;

				if (!gotSecond)
					connectAfter(2);
				break;
				case 2:
				gotSecond = true;

				if (!gotFirst)
					connectAfter(1);
				break;
			}

			if (gotFirst && gotSecond) {
				delay = 5000;

				attempts++;

				// Attempts 2 to 10 restart the progress view and run another round after the 5000
				// ms delay; the eleventh resets everything and leaves.
				if (attempts <= 10) {
					if( AppController.getController().getProgressView() != null )
					AppController.getController().getProgressView().restart();
					beginReconnection();
				}
				else {
					attempts = 1;
					delay = 0;
					pending = false;
					connection.closeConnection();
					AppController.getController().showScreen((short)7, false);
				}
			}
		}
	}
}
