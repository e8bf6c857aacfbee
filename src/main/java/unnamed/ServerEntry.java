/*
 * Holds one named entry: status and mode strings that default to "none", a label with a flag
 * telling whether it was assigned, enabled, level and index values, and a Strings object created
 * on request from this entry.
 */
package unnamed;

public class ServerEntry {
    public String status;
    private Strings roomLabel;
    public boolean labelSet;
    private boolean enabled;
    private int level;
    private int index;
    public boolean active;
    public String name;
    private String label;
    public String mode;

    public ServerEntry(String name) {
      this.status = "none";
      this.mode = "none";
      this.label = "";
      this.name = name;
   }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

    public void setLevel(int level) {
      this.level = level;
   }

    public void setIndex(int index) {
      this.index = index;
   }

   /**
    * name stays null here, so equalsName must not be called on this entry until name is assigned.
    */
   public ServerEntry() {
      this.status = "none";
      this.mode = "none";
      this.label = "";
   }

    /**
     * getRoomLabel returns null until this runs; each call replaces the previous object.
     */
    public void createRoomLabel() {
      this.roomLabel = new Strings(this);
   }

    public boolean isEnabled() {
      return this.enabled;
   }

    public int getLevel() {
      return this.level;
   }

    public int getIndex() {
      return this.index;
   }

    public String getLabel() {
      return this.label;
   }

    public Strings getRoomLabel() {
      return this.roomLabel;
   }

    /**
     * Compares by name only; this.name must be non-null, while a null other.name just yields
     * false.
     */
    public boolean equalsName(ServerEntry other) {
      return this.name.equals(other.name);
   }

    /**
     * labelSet stays true once any label, even an empty one, has been assigned.
     */
    public void setLabel(String label) {
      this.labelSet = true;
      this.label = label;
   }
}
