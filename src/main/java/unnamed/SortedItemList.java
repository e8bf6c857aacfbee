/*
 * Keeps a Vector of PersonName entries, created on first add with capacity 50: addItem inserts in
 * case-insensitive full-name order, addItems appends without sorting, and findItem returns the
 * first entry whose matchesName accepts the given name.
 */
package unnamed;

import java.util.Vector;

public class SortedItemList extends BaseItem {
	private Vector items;

	public SortedItemList(String label) {
		super(label);
	}

	public PersonName findItem(PersonName prsn) {
		if (items != null) {
			for (int i = 0, j = items.size(); i < j; i++) {
				PersonName item = (PersonName) items.elementAt(i);
				if (item.matchesName(prsn))
					return item;
			}
		}

		return null;
	}

	public int getCount() {
		if (items != null)
			return items.size();
		else
			return 0;
	}

	public Vector getItems() {
		return items;
	}

	/**
	 * Appends in the given order without sorting. newItems must not be null.
	 */
	public void addItems(Vector newItems) {
		if (items == null)
			items = new Vector(50);

		for (int i = 0; i < newItems.size(); i++)
			this.items.addElement(newItems.elementAt(i));
	}

	// inserts the item keeping the list sorted by full name, ignoring case
	public void addItem(Object obj) {
		// Objects that are not PersonName are ignored.
		if (obj instanceof PersonName) {
			if (items == null)
				items = new Vector(50);

			PersonName prsn = (PersonName) obj;

			boolean inserted = false;
			int itemCount = items.size();
			if (itemCount != 0) {
				for (int i = 0; i < itemCount; i++) {
					PersonName currentPrsn = (PersonName) items.elementAt(i);
					String currentName = currentPrsn.getFullName().toLowerCase();

					// Inserts before the first entry that is greater or equal, so "bob" goes into
					// ["Alice", "Carl"] at index 1 and ahead of an existing "Bob"; the scan
					// assumes the current order, which addItems does not keep.
					if (prsn.getFullName().toLowerCase().compareTo(currentName) <= 0) {
						items.insertElementAt(prsn, i);
						inserted = true;
						break;
					}
				}

				// A name greater than every entry goes at the end.
				if (!inserted)
					items.addElement(prsn);
			}
			else
				items.addElement(prsn);
		}
	}

	/**
	 * Removes only the first element equal to item, and does nothing before the list exists.
	 */
	public void removeItem(Object item) {
		if (items != null)
			items.removeElement(item);
	}
}
