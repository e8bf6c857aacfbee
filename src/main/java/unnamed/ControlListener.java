package unnamed;

/**
 * Receives changes of a screen's state
 */
public interface ControlListener {
    /**
     * State of Screen was toggled
     * @param shown new state - false means hidden
     */
    public void onToggle(boolean shown);
    /**
     * Called when the screen is hidden
     */
    public void onHide();
    /**
     * Called when the screen is shown
     */
    public void onShow();
    /**
     * Screen refresh trigger
     */
    public void onRefresh();
}
