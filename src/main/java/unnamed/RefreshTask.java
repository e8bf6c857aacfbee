/*
 * Timer task that drives one ChoiceScreen's animation. The screen's state is read and changed only
 * through ChoiceScreen's static accessors.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Ticks a ChoiceScreen every 500 ms: advances the elapsed time and the progress bar while it
 * runs, blinks the frame while its timer is on, and repaints.
 */
public class RefreshTask extends TimerTask {
	private final ChoiceScreen screen;

	public RefreshTask(ChoiceScreen screen) {
		this.screen = screen;
	}

	public void run() {
		// The closed check runs first, so a closed screen is neither changed nor repainted.
		// cancel() stops the timer from scheduling this task again.
		if (ChoiceScreen.isClosed(screen)) {
			cancel();
			return;
		}
		if (ChoiceScreen.isScrolling(screen)) {
			// The step matches the 500 ms period, so the elapsed time tracks real time one tick at
			// a time.
			ChoiceScreen.advanceElapsed(screen, 500L);
			ChoiceScreen.updateProgress(screen);
		}
		// Toggling once per tick gives a full blink cycle of 1 s, 500 ms shown and 500 ms hidden.
		// The blink is skipped while the screen is interactive.
		if (ChoiceScreen.isTimerEnabled(screen) && !ChoiceScreen.isInteractive(screen))
			ChoiceScreen.setVisible(screen, !ChoiceScreen.isVisible(screen));
		// Repaints on every tick, even when nothing above changed.
		ChoiceScreen.repaintFrameNow(screen);
	}
}
