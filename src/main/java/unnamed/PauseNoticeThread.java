/*
 * Shows a notice alert, then refreshes the runtime state after a short pause.
 */
package unnamed;

import com.quabedor.Quabedor;

class PauseNoticeThread extends Thread {
	/**
	 * The method is synchronized because wait() requires holding the thread's own monitor. No
	 * notify is sent to this thread, so the wait normally ends on its timeout.
	 */
	public synchronized void run() {
		try {
			AppController.showAlert(1, null,
					Strings.get((short) 540), Strings.get((short) 301), null);
			// Waits up to a second after the alert before updating the runtime state.
			wait(1000);
		} catch (InterruptedException ie) {}
		// Runs even when the wait is interrupted, because the catch block is empty.
		Quabedor.updateRuntimeState();
	}
}
