package unnamed;

import java.util.Vector;

/**
 * Singleton thread that runs queued transactions one at a time. State is static, so it survives
 * the fresh instance made for each run.
 */
public class TransactionManager extends Thread {

	private static TransactionManager instance;
	private static boolean running;

	//	Queue where waiting transactions are stored
	//	each element of the queue is an Object []
	//	[0]  -> Object (url)
	//	[1]  -> String (to)
	//	[2]  -> String (transaction code)

	private static Vector queue;

	// state is 1 while a transaction is in progress, else it is 0
	// currentCode is the code of the last started transaction, -1 before the first one

	private static int state = 0;
	private static int currentCode = -1;
	private static boolean started;
	private static boolean initialized;
	private static boolean confirmed;

	/**
	 * Constructor. It must be private because this class is singleton
	 * It also initializes queue vector
	 */
	private TransactionManager() {
		// if not initialized
		if (!initialized) {
			// Only the first construction creates the queue, so queued work survives later
			// instances.
			queue = new Vector();
			state = 0;
			currentCode = -1;
		}
		initialized = true;
		started = false;
	}

	/**
	 * Method to get the singleton instance of the class
	 *
	 * @return	TransactionManager
	 */
	public static synchronized TransactionManager getInstance() {
		if (instance == null) {
			instance = new TransactionManager();
		}
		return instance;
	}

	/**
	 * Removes the first element from the queue.
	 *
	 * @return	element removed
	 */
	private synchronized Object[] popTransaction() {
		// Throws on an empty queue. run calls it only when state is 0, and then the loop condition
		// means the queue is non-empty.
		Object[] popped = (Object[])queue.firstElement();
		queue.removeElement(popped);
		return popped;
	}

	/**
	 * @return	true if the first queued transaction may only start on the main screen.
	 */
	private synchronized boolean isBlocking() {
		int code = -1;

		Object[] peek = (Object[])queue.firstElement();

		if (peek != null && peek.length > 2) {
			code = Integer.parseInt((String)peek[2]);
		}

		switch (code) {
		case 0:
		case 2:
		case 5:
		case 6:
		case 7:
		case 10:
		case 11:
		case 12:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @return	true if the queue is busy (state is 1)
	 */
	public synchronized boolean isBusy() {
		if (state == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Not synchronized, so it may see slightly stale state.
	 */
	public boolean isRunning(int code) {
		if (state != 0 && currentCode == code) {
			return true;
		}
		return false;
	}

	public synchronized boolean markConfirmed(int code) {
		if (currentCode == code && state == 1) {
			confirmed = true;
			return true;
		}
		return false;
	}

	public synchronized boolean completeIfCurrent(int code) {
		if (currentCode == code) {
			return finishCurrent();
		}
		return false;
	}

	public synchronized boolean finishCurrent() {
		if (state == 0) {
			return false;
		}
		state = 0;
		return true;
	}

	public synchronized boolean tryFinish() {
		switch (currentCode) {
		case 3:
		case 5:
			// Codes 3 and 5 finish only after markConfirmed; the other codes fall through and
			// finish at once.
			if (!confirmed) {
				return false;
			}
		default:
			return finishCurrent();
		}
	}

	/**
	 * Main loop of the TransactionManager which controls when to execute transactions.
	 */
	public void run() {
		try {
			Object[] params;
			Object url;
			int to;
			int code;

			running = true;
			// Polls every 5 seconds while work is queued or still in progress, then lets the
			// thread end.
			while (hasWork()) {

				if (state == 0) {
					// Start the next queued transaction unless it may only run on the main screen
					// and another screen is shown.
					Screen currentScreen = AppController.getCurrentScreen();
					if (currentScreen == null || currentScreen instanceof MainScreen || !isBlocking()) {
						params = popTransaction();

						url = params[0];
						to = Integer.parseInt((String)params[1]);
						code = Integer.parseInt((String)params[2]);
						state = 1;
						currentCode = code;
						confirmed = false;
						if (Strings.getController().addTransaction(url, to, code) == false) {
							// Starting the transaction failed, so nothing is in progress.
							state = 0;
						}
					} else {
						try {
							sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						sleep(5000); // we wait for transaction end
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable e) {
			running = false;
			JabberStream.reportError(e, "TransactionManager.run()");
		}
	}

	/**
	 * Clears running together with the check that the queue is empty, under the lock that
	 * addTransaction takes, so an item queued meanwhile either keeps this loop going or starts a
	 * new thread.
	 */
	private synchronized boolean hasWork() {
		running = !queue.isEmpty() || state == 1;
		return running;
	}

	public synchronized void addTransaction(Object url, int to, int code) {
		Object[] params = new Object[3];

		params[0] = url;
		params[1] = Integer.toString(to);
		params[2] = Integer.toString(code);

		queue.addElement(params);

		try {
			// A Thread starts only once, so after the first run a new instance is created. It
			// starts when the first item is queued and no loop is running.
			if (queue.size() == 1 && !running) {
				if (started) {
					instance = new TransactionManager();
				}
				instance.start();
				started = true;
			}
		} catch (Exception ex) {
			JabberStream.reportError(ex, "TransactionManager.addTransaction()");
		}
	}

	/**
	 * Goes to the front of the queue but does not pre-empt a running transaction. An empty queue
	 * falls back to addTransaction so the thread starts.
	 */
	public synchronized void addUrgentTransaction(Object url, int to, int code) {
		if (!queue.isEmpty()) {
			Object[] params = new Object[3];
			params[0] = url;
			params[1] = Integer.toString(to);
			params[2] = Integer.toString(code);
			queue.insertElementAt(params, 0);
		} else {
			addTransaction(url, to, code);
		}
	}
}
