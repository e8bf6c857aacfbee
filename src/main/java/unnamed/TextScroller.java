package unnamed;

import java.util.TimerTask;

/**
 * Each time the interval since the last step reaches ContactListView.getScrollStepMillis(), this
 * restarts the interval and advances the status scroll by 2.
 */
class TextScroller extends TimerTask {
	private final ContactListView screenItem;

	private boolean started;

	private TextScroller(ContactListView screenItem) {
		this.screenItem = screenItem;
		started = true;
	}

	public void run() {
		long now;

		now = System.currentTimeMillis();

		try {
			if (started) {
				if ((now - ContactListView.getAnimationStartTime(screenItem)) >= ContactListView.getScrollStepMillis()) {
					ContactListView.setAnimationStartTime(screenItem, System.currentTimeMillis());
					ContactListView.advanceStatusScrollOffset(2);
					ContactListView.repaintView(screenItem);
				}
			}
		} catch (Throwable e) {
			JabberStream.reportError(e, "RosterScreenItem.TextScroller.run()");
		}
	}

	TextScroller(ContactListView screenItem, TouchIntensityController touchIntensityController) {
		this(screenItem);
	}
}
