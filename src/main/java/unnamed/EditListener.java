/*
 * Declares a single no-argument callback, editInvoked, for objects that respond to an edit action.
 */
package unnamed;

public interface EditListener {
	void editInvoked();
}
