package unnamed;

/**
 *Generic item
 * of selectable list
 */
public abstract class BaseItem {
    
    public String title;        //Title of the item
    public boolean selected;    //whether this item has been selected
    private MessageRow controller;      //attached controller, null when detached
    private boolean active;     //if current item is actionable
    
    /**
     *
     * @return the controller
     */
    public MessageRow getController() {
        return controller;
    }

     public boolean isActive() {
        return active;
    }

    /**
     * Each call creates a new MessageRow for this item and replaces any previous controller.
     */
    public void attach() {
        this.controller=new MessageRow(this);
    }

    /**
     * After detaching, getController returns null.
     */
    public void detach() {
        this.controller=null;
    }
    /**
     *
     * @param active the active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public BaseItem(String title) {
        this.title=title;
    }
}
