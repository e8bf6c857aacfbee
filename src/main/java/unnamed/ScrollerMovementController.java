package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 *Thread that keeps requesting repaints
 * of the owner's display while it is running
 */
public class ScrollerMovementController implements Runnable
{

    private volatile boolean running; //whether the worker keeps repainting
    private Thread worker;         //current running thread
    private AppController owner;   //for triggering repaint request

   /**
     *
     * Special function for manually
     * interrupting thread
     */
    public void stop() {
        // The worker leaves its loop at its next check of running.
        running=false; //allowing thread to remove itself
    }
   

    /**
     * Creates new controller for scrolling
     * @param parent the owner whose display is repainted
     */
    public ScrollerMovementController(AppController parent)
    {
        this.owner=parent;

    }

    /**
     * verifies whether this controller is running or not
     * @return true while running
     */
    public boolean isRunning()
    {
        return this.running;
    }

   /**
     * Main worker function that does
     * constant requests for refresh
     */
    public void run() {
        try {
            Thread currentThread=Thread.currentThread();
            // The loop also ends when worker points to a newer thread, so only the latest started
            // thread keeps repainting.
            while(this.running && this.worker==currentThread)
            {
               ((Canvas)owner.getDisplay()).repaint();
            }
       }
       catch(Throwable t) { JabberStream.reportError(t, "ScrollerMovementController.run()"); }
    }

    public void start()
    {
        // Does nothing while running. running is set before the thread starts, so the new loop
        // sees it as true.
        if(!this.running) //not running, create a new thread
        {
            this.running=true;
            worker=new Thread(this);
            worker.start();
        }
    }
}
