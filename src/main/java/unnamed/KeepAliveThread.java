package unnamed;

/**
 * Sends a keep-alive over the connection after 270 seconds of inactivity.
 */
class KeepAliveThread extends Thread {
	private final ChatSession owner;
	private volatile boolean stopped;

	private volatile Thread worker;
	private long lastActivity;

	KeepAliveThread(ChatSession chatSession, BoxThread check) {
		this(chatSession);
	}

	private KeepAliveThread(ChatSession chatSession) {
		this.owner = chatSession;
		this.stopped = false;
		this.lastActivity = 0L;
		this.worker = null;
	}

	/**
	 * stopped false means keep looping. Replacing worker ends any older loop, since its thread no
	 * longer equals worker.
	 */
	public void startWatchdog() {
		stopped = false;
		worker = new Thread(this);
		worker.start();
	}

	public void resetTimer() {
		this.lastActivity = System.currentTimeMillis();
	}

	public void run() {
		Thread self = Thread.currentThread();
		while (this.stopped == false && self == worker) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {}
			// Send a keep-alive once the connection has been idle for 270 seconds.
			if ((System.currentTimeMillis() - lastActivity) >= 270000L) {
				try {
					if (ChatSession.getConnection(owner) == null) {
						ChatSession.getPresence(owner).getConnection().setAvailable(false);
					} else {
						// A single space is the keep-alive.
						ChatSession.getConnection(owner).write(" ");
					}
				} catch (Exception e) {
					ChatSession.getPresence(owner).setAvailable(false);
				}
				// Reset even after a failure, so the next attempt waits another 270 seconds.
				resetTimer();
			}
		}
	}

	public void stopWatchdog() {
		stopped = true;
		worker = null;
	}
}
