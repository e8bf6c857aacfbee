package unnamed;

import java.util.TimerTask;

/**
 * Timer task that resets the status scroll to 0 and refreshes the view. Errors are reported, not
 * rethrown, because an exception thrown out of run ends the Timer thread.
 */
class WaitingTask extends TimerTask {
	private final ContactListView screenItem;

	private WaitingTask(ContactListView screenItem) {
		this.screenItem = screenItem;
	}

	public void run() {
		try {
			ContactListView.setStatusScrollOffset(0);
			ContactListView.restartStatusScroll(screenItem);
			ContactListView.refreshView(screenItem);
		} catch (Throwable e) {
			JabberStream.reportError(e, "RosterScreenItem.WaitingTask.run()");
		}
	}

	WaitingTask(ContactListView screenItem, TouchIntensityController touchIntensityController) {
		this(screenItem);
	}
}
