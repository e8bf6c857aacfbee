package unnamed;

/**
 * Layout passed to a MenuPanel; no member is read by the code.
 */
public class Layout {
}
