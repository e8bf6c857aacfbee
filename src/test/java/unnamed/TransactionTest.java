/*
 * Drives the TransactionManager singleton on a booted emulator. Transactions are added by code,
 * awaitRunning polls isRunning until a code is current, and codes 3 and 5 are ended by calling
 * markConfirmed and then tryFinish.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Queued transactions run one at a time through the controller (platformRequest); a
 * blocking code waits for the contact list, codes 3 and 5 stay current until confirmed, and the
 * queue's thread starts again after it ran empty.
 */
public class TransactionTest {
	/**
	 * Waits through Emulator.await until the manager reports this code as running, labelling the
	 * wait with the code.
	 */
	private static void awaitRunning(final TransactionManager tm, final int code) throws Exception {
		Emulator.await("transaction " + code, new Emulator.Condition() {
			public boolean holds() {
				return tm.isRunning(code);
			}
		});
	}

	@Test
	public void blockingCodesWaitForTheMainScreenAndRunInOrder() throws Exception {
		Emulator.boot();
		final TransactionManager tm = TransactionManager.getInstance();
		tm.addTransaction("http://localhost/a", 0, 0); // blocking, while the language screen shows
		tm.addTransaction("http://localhost/b", 0, 3);
		Thread.sleep(1000);
		assertFalse(tm.isBusy());

		AppController.getController().showMainScreen();
		awaitRunning(tm, 3); // 0 ran and ended, then 3 started and waits for its confirmation
		tm.addTransaction("http://localhost/c", 0, 5);
		Thread.sleep(1000);
		assertTrue(tm.isRunning(3));

		// markConfirmed comes before tryFinish; the test expects both calls to return true in this
		// order, and only then does code 5 become current.
		assertTrue(tm.markConfirmed(3));
		assertTrue(tm.tryFinish());
		awaitRunning(tm, 5);
		tm.markConfirmed(5);
		tm.tryFinish();

		Thread.sleep(6000); // the queue ran empty and its thread ended
		tm.addTransaction("http://localhost/d", 0, 3);
		awaitRunning(tm, 3);
	}
}
