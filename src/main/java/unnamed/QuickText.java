/*
 * A quick-text option: a prefix, a display label and an order. It also supplies the four built-in
 * defaults and removes them from the stored options by matching labels.
 */
package unnamed;

import java.util.Vector;

public class QuickText {
  public String prefix = "";
  
  /**
   * Stays -1 when the two-argument constructor is used.
   */
  public int order = -1;
  
  public String label = "";
  
  /**
   * Equality is by label alone, so the indexOf call in removeDefaults matches stored options by
   * their text.
   */
  public boolean equals(Object other) {
    // The other object is cast to QuickText, so this compares only against QuickText instances.
    return ((QuickText)other).label.equals(label);
  }
  
  /**
   * Builds a new array on each call, with empty prefixes and the order left at -1.
   */
  public static QuickText[] defaultOptions() {
    return new QuickText[] { new QuickText("", AppContext.getText((short)484)), new QuickText("", AppContext.getText((short)485)), new QuickText("", AppContext.getText((short)486)), new QuickText("", AppContext.getText((short)487)) };
  }
  
  public QuickText(String prefix, String label, int order) {
    this(prefix, label);
    this.order = order;
  }
  
  public QuickText(String prefix, String label) {
    this.prefix = prefix;
    this.label = label;
  }
  
  /**
   * For each of the four defaults, removes the first stored option with the same label. Does
   * nothing when there are no options.
   */
  public static void removeDefaults() {
    Vector vector = AppContext.getOptions();
    if (vector == null || vector.size() == 0)
      return; 
    QuickText[] defaults = defaultOptions();
    for (int i = 0; i < defaults.length; i++) {
      // Vector.indexOf calls equals on the default object, so the match is made by label alone.
      int index = vector.indexOf(defaults[i]);
      if (index != -1)
        AppContext.removeOption((QuickText)vector.elementAt(index)); 
    } 
  }
}
