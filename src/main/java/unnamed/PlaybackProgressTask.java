/*
 * Moves a FileManagerScreen's progress bar forward once per second while playback runs, and ends
 * when the screen stops playing. On the first pass it computes a ten-fold fixed-point ratio
 * between the duration and the bar's maximum. Each second it counts a tick and sets the bar to
 * that scaled tick. When the tick count equals the duration, it calls finish on the bar instead.
 */
package unnamed;

public class PlaybackProgressTask extends Thread {
  private int ticks;
  
  private final FileManagerScreen screen;
  
  private int reverseRatio;
  
  private boolean reverse;
  
  private int forwardRatio;
  
  private boolean rateComputed;
  
  public PlaybackProgressTask(FileManagerScreen screen) {
    this.screen = screen;
    rateComputed = false;
    reverse = false;
    reverseRatio = 0;
    forwardRatio = 0;
    ticks = 0;
  }
  
  public void run() {
    try {
      while (true) {
        if (!FileManagerScreen.isPlaying(screen))
          return; 
        if (!rateComputed) {
          // Scale elapsed seconds to the progress bar's range, picking the direction that keeps integer precision.
          if (FileManagerScreen.getDuration(screen) > FileManagerScreen.hostForMax(screen).getProgressBar().getMaxValue())
            reverse = true; 
          if (reverse) {
            // For example, a duration of 300 and a maximum of 100 give 30, so tick 45 sets
            // 45*10/30 = 15.
            reverseRatio = FileManagerScreen.getDuration(screen) * 10 / FileManagerScreen.hostForReverseRatio(screen).getProgressBar().getMaxValue();
          } else {
            // For example, a maximum of 100 and a duration of 40 give 25, so tick 8 sets 8*25/10 =
            // 20; a zero duration throws here and ends the task through the outer catch.
            forwardRatio = FileManagerScreen.hostForForwardRatio(screen).getProgressBar().getMaxValue() * 10 / FileManagerScreen.getDuration(screen);
          } 
          rateComputed = true;
        } 
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException interruptedException) {
          JabberStream.reportError(interruptedException, "FileManagerScreen.FilePlaybackTask.run()");
        } 
        ticks++;
        // Ticks keep counting while there is no bar, so the value stays in step once one appears.
        if (FileManagerScreen.hostForCheck(screen).getProgressBar() == null)
          continue; 
        if (ticks != FileManagerScreen.getDuration(screen)) {
          if (reverse) {
            FileManagerScreen.hostForReverseStep(screen).getProgressBar().setValue(ticks * 10 / reverseRatio);
            continue;
          } 
          FileManagerScreen.hostForForwardStep(screen).getProgressBar().setValue(ticks * forwardRatio / 10);
          continue;
        } 
        FileManagerScreen.hostForFinish(screen).getProgressBar().finish();
      } 
    } catch (Throwable throwable) {
      JabberStream.reportError(throwable, "FileManagerScreen.FilePlaybackTask.run()");
    } 
  }
}
