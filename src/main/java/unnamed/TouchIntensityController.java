/*
 * Times a press held at one point. start records the coordinates and starts a thread that polls
 * the clock without sleeping. That thread calls the listener's onPointer once after 50 ms and
 * onMove after one second, which also ends the run. Calls to start are ignored while a run is
 * active.
 */
package unnamed;

public class TouchIntensityController implements Runnable {
  private boolean fired;
  
  private int y;
  
  private PointerListener listener;
  
  private long startTime;
  
  private volatile boolean running;
  
  private int x = -1;
  
  private Thread thread;
  
  public TouchIntensityController(PointerListener listener) {
    y = -1;
    this.listener = listener;
  }
  
  public boolean isRunning() {
    return running;
  }
  
  public void stop() {
    running = false;
  }
  
  public void run() {
    try {
      Thread thread = Thread.currentThread();
      // An older loop exits once stop and a later start have replaced the stored thread.
      while (running && this.thread == thread) {
        if (System.currentTimeMillis() - startTime >= 50L && !fired) {
          listener.onPointer(x, y);
          fired = true;
        } 
        if (System.currentTimeMillis() - startTime >= 1000L) {
          listener.onMove(x, y);
          running = false;
          break;
        } 
      } 
    } catch (Throwable throwable) {
      JabberStream.reportError(throwable, "TouchIntensityController.run()");
    } 
  }
  
  public void start(int x, int y) {
    if (!running) {
      startTime = System.currentTimeMillis();
      running = true;
      fired = false;
      this.x = x;
      this.y = y;
      thread = new Thread(this);
      thread.start();
    } 
  }
}
