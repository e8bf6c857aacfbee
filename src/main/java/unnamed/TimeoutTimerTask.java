/*
 * Reacts to a timeout according to InitialScreen's current state number. Depending on the state it
 * aborts the connection, calls the current session's onTimeout, or clears the data listener and
 * advances the matching step object to a follow-up state with false; most branches stop the
 * timeout timer first. Any Throwable is caught and passed to JabberStream.reportError with the
 * method's label.
 */
package unnamed;

import java.util.TimerTask;

class TimeoutTimerTask extends TimerTask {
    private final InitialScreen screen;

    public void run() {
      try {
         switch(InitialScreen.getState()) {
         case 0:
            InitialScreen.stopTimeoutTimer(this.screen);
            InitialScreen.getConnection(this.screen).abort();
            break;
         case 1:
            InitialScreen.stopTimeoutTimer(this.screen);
            Strings.getCurrent().getSession().onTimeout();
            break;
         case 2:
         case 7:
         case 8:
         case 9:
         case 11:
         case 13:
         case 15:
         case 17:
         case 18:
         case 20:
         // These states and any unlisted ones do nothing.
         default:
            break;
         // States 3 to 6 notify the session but leave the timer running.
         case 3:
         case 4:
         case 5:
         case 6:
            Strings.getCurrent().getSession().onTimeout();
            break;
         case 10:
            InitialScreen.stopTimeoutTimer(this.screen);
            Strings.setDataListener(null);
            InitialScreen.getAuthStep(this.screen).advance((short)11, false);
            break;
         case 12:
            InitialScreen.stopTimeoutTimer(this.screen);
            Strings.setDataListener(null);
            InitialScreen.getBindStep(this.screen).advance((short)13, false);
            break;
         case 14:
            InitialScreen.stopTimeoutTimer(this.screen);
            Strings.setDataListener(null);
            InitialScreen.getSessionStep(this.screen).advance((short)15, false);
            break;
         // The only advance branch that does not stop the timer, and it moves to 18 rather than
         // 17.
         case 16:
            Strings.setDataListener(null);
            InitialScreen.getRosterStep(this.screen).advance((short)18, false);
            break;
         case 19:
            InitialScreen.stopTimeoutTimer(this.screen);
            Strings.setDataListener(null);
            InitialScreen.getPresenceStep(this.screen).advance((short)21, false);
         }
      } catch (Throwable e) {
         JabberStream.reportError(e, "InitialScreen.TimeoutTimerTask.run()");
      }

   }

   private TimeoutTimerTask(InitialScreen screen) {
      this.screen = screen;
   }

   TimeoutTimerTask(InitialScreen screen, BaseView view) {
      this(screen);
   }
}
