/*
 * Marks the popup currently shown over a screen, and repaints the whole canvas when that popup
 * changes.
 */
package unnamed;

/**
 * The popup shown over the current screen, if any.
 */
public class Overlay {
	public static Overlay current;

	/**
	 * The relayout flag is ignored; every call repaints the whole canvas.
	 */
	public void invalidate(boolean relayout) {
		AppController.getController().repaint();
	}
}
