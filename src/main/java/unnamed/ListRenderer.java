/*
 * Holds one shared ContactListView in a public static field.
 */
package unnamed;

/**
 * The contact list view that draws and navigates MultiSelectList's rows; the screen hosting the
 * pick list sets it.
 */
public class ListRenderer {
	public static ContactListView instance;
}
