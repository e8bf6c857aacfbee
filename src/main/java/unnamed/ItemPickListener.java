/*
 * Callback that receives the QuickText item the user picked.
 */
package unnamed;

public interface ItemPickListener {
	void onItemPicked(QuickText item);
}
