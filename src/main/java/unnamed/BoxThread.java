/*
 * After sleeping the given delay, runs one action against a ChoiceScreen. Action 1 scrolls the
 * screen by one unit every 80 ms, repainting each time, until the screen stops running. Action 2
 * acts only if a restart is pending: it advances to the next item and resets scroll and base
 * position. Other action values do nothing.
 */
package unnamed;

class BoxThread implements Runnable {
  private final ChoiceScreen box;
  
  private int action;
  
  /** Sleeps for the given time, ignoring interruption. */
  private void sleepQuietly(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException interruptedException) {}
  }
  
  private int delay;
  
  public BoxThread(ChoiceScreen box, int action, int delay) {
    this.box = box;
    this.action = action;
    this.delay = delay;
  }
  
  public synchronized void run() {
    try {
      sleepQuietly(delay);
      switch (action) {
        case 1:
          while (ChoiceScreen.isRunning(box)) {
            sleepQuietly(80L);
            ChoiceScreen.scrollYBy(box, 1);
            ChoiceScreen.repaintFrame(box);
          } 
          break;
        case 2:
          if (ChoiceScreen.isPendingRestart(box)) {
            ChoiceScreen.nextItem(box);
            ChoiceScreen.relayoutSelected(box, true, ChoiceScreen.getSelectedIndex(box));
            ChoiceScreen.setScrollPosition(box, 0);
            ChoiceScreen.setScrollY(box, 0);
            ChoiceScreen.setBaseY(box, -1);
            ChoiceScreen.setTimeoutFired(box, false);
          } 
          break;
      } 
    } catch (Throwable throwable) {
      // Errors are reported rather than rethrown, so a failure ends only this thread.
      JabberStream.reportError(throwable, "BoxItem.BoxThread.run()");
    } 
  }
}
