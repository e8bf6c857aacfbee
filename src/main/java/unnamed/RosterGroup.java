/*
 * Contact group that keeps each RosterItem in two lists: items in arrival order and sortedItems in
 * display order. insertSorted places one entry by binary search using the onlineFirst and
 * sortByName flags last passed to resort. addItem, updateItem and resort all go through
 * insertSorted, and removeItem drops an entry from both lists. The other methods count or filter
 * items by presence, network type and capability, and compareGroup orders groups.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

public class RosterGroup extends BaseItem {
	public String label;
	/**
	 * The default name is the lower-cased locale plus a static counter; the counter is a byte, so
	 * after 127 it wraps to -128.
	 */
	public String name = new StringBuffer().append(AppContext.getInstance().locale.toLowerCase()).append(idCounter++).toString();
	private boolean special;

	private static byte idCounter = 1;

	private Vector items;

	private boolean onlineFirst;
	private boolean sortByName;

	private Vector sortedItems;

	public boolean isSpecial() {
		return special;
	}

	public Vector getSortedItems() {
		return sortedItems;
	}

	public Vector getItems() {
		return items;
	}

	public int getItemCount() {
		return (items != null ? items.size() : 0);
	}

	public int compareGroup(RosterGroup other) {
		// Order is own group first, then ordinary groups, then special ones, with ties broken by
		// normalized lower-case title; two own groups compare as -1 either way.
		if (!isOwnGroup() && other.isOwnGroup()) {
			return 1;
		}

		if (isOwnGroup() || (!special && other.special)) {
			return -1;
		}

		if (special && !other.special) {
			return 1;
		}

		return AppController.normalize(title).toLowerCase().compareTo(AppController.normalize(other.title).toLowerCase());
	}

	public void setName(String name) {
		this.name = name;
	}

	public void removeItem(Object obj) {
		items.removeElement(obj);
		sortedItems.removeElement(obj);
	}

	public void addItem(Object obj) {
		// The item is appended in arrival order; insertSorted may keep it out of sortedItems.
		items.addElement(obj);

		RosterItem item = (RosterItem) obj;

		insertSorted(item);
	}

	public void updateItem(RosterItem entry) {
		// Only items already in the group are placed again; removing and reinserting moves an
		// entry whose status or name changed.
		int groupIndex = items.indexOf(entry);

		if (groupIndex != -1) {
			sortedItems.removeElement(entry);

			insertSorted(entry);
		}
	}

	public boolean isOwnGroup() {
		if (title != null && title.equals(AppContext.getString((short) 257))) {
			return true;
		}

		return false;
	}

	public boolean hasVoiceItems() {
		boolean result = false;
		int count = getItemCount();

		if (count > 0) {
			String[] requiredCaps;

			requiredCaps = new String[1];
			requiredCaps[0] = "voice-v1";

			// True when the capability filter keeps at least one item.
			Vector temp = AppController.filterByCapability(items, true, requiredCaps, true);

			if (temp.size() > 0) {
				result = true;
			}
		}

		return result;
	}

	public boolean hasGroupChatItems() {
		boolean result = false;
		int count = getItemCount();

		if (count > 0) {
			String[] supportedCaps;
			Vector temp;

			supportedCaps = new String[1];
			supportedCaps[0] = "groupchat-v1";

			temp = AppController.filterByCapability(items, true, supportedCaps, true);

			if (temp.size() > 0) {
				result = true;
			}
		}

		return result;
	}

	public boolean hasItems() {
		boolean result = false;

		if (items != null && items.size() > 0) {
			result = true;
		}

		return result;
	}

	public void refreshItems() {
		if (items == null) {
			return;
		}

		// Detaches the handler of every item and leaves the sorted view as it is.
		for (int i = 0; i < items.size(); ++i) {
			((RosterItem) items.elementAt(i)).detachHandler();
		}
	}

	public boolean hasReachableItems() {
		int count = getItemCount();
		RosterItem item;
		boolean result;

		result = false;

		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				item = (RosterItem) items.elementAt(i);

				// Stops at the first item on the network named by isQuabedorNetwork whose presence
				// state is nonzero.
				if (item.isQuabedorNetwork() && item.getPresenceState() != 0) {
					result = true;

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Both this and getGatewayContacts scan sortedItems, so items left out of the sorted view are
	 * not considered.
	 */
	public boolean hasGatewayContacts() {
		RosterItem item;
		boolean result;
		int count;

		result = false;
		count = sortedItems.size();

		for (int i = 0; i < count; ++i) {
			item = (RosterItem) sortedItems.elementAt(i);

			if (item.isGatewayContact()) {
				result = true;

				break;
			}
		}

		return result;
	}

	public RosterItem[] getGatewayContacts() {
		int count = sortedItems.size();
		RosterItem item;
		Vector selectedItems;

		selectedItems = new Vector();

		for (int i = 0; i < count; ++i) {
			item = (RosterItem) sortedItems.elementAt(i);

			if (item.isGatewayContact()) {
				selectedItems.addElement(item);
			}
		}

		RosterItem[] temp;

		// Gateway contacts come back in sorted order, as an empty array when there are none.
		temp = new RosterItem[selectedItems.size()];

		selectedItems.copyInto(temp);

		return temp;
	}

	public int countOnline() {
		int countOnline = 0;

		if (items != null) {
			int size = items.size();

			for (int i = 0; i < size; ++i) {
				RosterItem item = (RosterItem) items.elementAt(i);

				// Counts items with networkType 2, plus networkType 3 items that are notifiable.
				if (item.networkType == 2 || (item.networkType == 3 && item.isNotifiable())) {
					++countOnline;
				}
			}
		}

		return countOnline;
	}

	public void resort(boolean onlineFirst, boolean sortByName) {
		// The flags are stored first because insertSorted reads them. The rebuild runs under the
		// items lock; an empty group keeps its old sorted view.
		this.onlineFirst = onlineFirst;
		this.sortByName = sortByName;

		synchronized (items) {
			if (items.size() > 0) {
				sortedItems.removeAllElements();

				int count = items.size();

				for (int i = 0; i < count; ++i) {
					RosterItem item = (RosterItem) items.elementAt(i);

					insertSorted(item);
				}
			}
		}
	}

	void insertSorted(RosterItem entry) {
		synchronized (items) {
			// With onlineFirst, an entry whose networkType is not 2 and which is not notifiable is
			// left out of the sorted view and has its handler detached.
			if (onlineFirst && entry.networkType != 2 && !entry.isNotifiable()) {
				if (onlineFirst && (entry.networkType != 2 || !entry.isNotifiable())) {
					entry.detachHandler();
				}

				return;
			}

			if (sortedItems.size() == 0) {
				sortedItems.addElement(entry);
			}
			else {
				int pivot;
				int left = 0;
				int right = sortedItems.size() - 1;

				// binary search for the insertion point
				while (left <= right) {
					int order = 0;
					pivot = (left + right) / 2;

					RosterItem item = (RosterItem) sortedItems.elementAt(pivot);

					// compare whether the two items are online
					short type1 = 0;
					short type2 = 0;

					// Online means networkType 2 or notifiable, and online entries sort before
					// offline ones.
					type1 = (short) ((entry.networkType == 2) || entry.isNotifiable() ? 0 : 1);
					type2 = (short) ((item.networkType == 2) || item.isNotifiable() ? 0 : 1);

					if (type1 == type2) {
						// With the same status and sortByName set, different networks are grouped:
						// the "quabedor" network first, then the others by lower-case name. The
						// same network, or sortByName off, falls back to the lower-case display
						// name.
						if (sortByName && entry.network.compareTo(item.network) != 0) {
							// QUABEDOR network is on top
							if (entry.network.compareTo("quabedor") == 0) {
								order = -1;
							}
							else if (item.network.compareTo("quabedor") == 0) {
								order = 1;
							}
							else {
								order = entry.network.toLowerCase().compareTo(item.network.toLowerCase());
							}
						}
						else {
							order = entry.getDisplayName().toLowerCase().compareTo(item.getDisplayName().toLowerCase());
						}
					}
					else {
						order = (type1 < type2 ? -1 : 1);
					}

					// Equal keys move the search left, so a new entry goes before existing equal
					// ones, e.g. inserting b into a, b, c ends at index 1.
					if (order > 0) {
						left = pivot + 1;
					}
					else {
						right = pivot - 1;
					}
				}

				sortedItems.insertElementAt(entry, left);
			}
		}
	}

	public RosterGroup(String label) {
		super(label);

		items = new Vector();
		sortedItems = new Vector();

		special = false;
	}

	public RosterGroup(String label, boolean isSpecialGroup) {
		super(label);

		items = new Vector();
		sortedItems = new Vector();

		this.special = isSpecialGroup;
	}
}

// vi: sw=4 : ts=4
