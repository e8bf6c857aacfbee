/*
 * Holds ServerEntry objects in a Vector, with the most recently added first. It supports lookup by
 * name, position by equalsName, and a count of active entries. Elements are cast to ServerEntry
 * when read.
 */
package unnamed;

import java.util.Vector;

public class ItemList extends BaseItem {
	private Vector items;

	public ItemList(String label) {
		super(label);

		items = new Vector(5);
	}

	public void addItem(Object itemObj) {
		int size = items.size();
		ServerEntry entry = (ServerEntry) itemObj;
		ServerEntry existing;

		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				existing = (ServerEntry) items.elementAt(i);

				// An entry with the same name is removed before the new one goes in front, so
				// re-adding a name moves it to index 0 with the new object.
				if (existing.equalsName(entry)) {
					items.removeElement(existing);

					break;
				}
			}
		}

		items.insertElementAt(itemObj, 0);
	}

	public ServerEntry findByName(String name) {
		if (items != null) {
			int count = size();
			ServerEntry item;

			for (int i = 0; i < count; ++i) {
				item = (ServerEntry) items.elementAt(i);

				// The match ignores case; null is returned when nothing matches.
				if ((item.name.toLowerCase().equals(name.toLowerCase()))) {
					return item;
				}
			}
		}

		return null;
	}

	public int countFlagged() {
		if (items != null) {
			int count = 0;
			ServerEntry item;

			for (int i = 0; i < size(); ++i) {
				item = (ServerEntry) items.elementAt(i);

				if (item != null && item.active == true) {
					++count;
				}
			}

			return count;
		}
		else {
			return 0;
		}
	}

	public int indexOf(ServerEntry itemObj) {
		if (items != null) {
			for (int i = 0; i < size(); ++i) {
				if (((ServerEntry) items.elementAt(i)).equalsName(itemObj)) {
					return i;
				}
			}
		}

		return -1;
	}

	public void setItems(Object[] values) {
		int count;

		items.removeAllElements();
		count = values.length;

		for (int i = 0; i < count; ++i) {
			// Inserting each value at index 0 reverses the order: values a, b, c end up as c, b,
			// a.
			items.insertElementAt(values[i], 0);
		}
	}

	public ServerEntry[] toArray() {
		int count = size();

		// An empty list yields null rather than a zero-length array.
		if (count > 0) {
			ServerEntry[] array = new ServerEntry[count];

			items.copyInto(array);

			return array;
		}

		return null;
	}

	public Vector getItems() {
		return items;
	}

	public void clear() {
		items.removeAllElements();
	}

	public int size() {
		return items.size();
	}
}

// vi: sw=4 : ts=4
