/*
 * Copies every roster entry into a Vector of its own for the RosterScreen; with an empty roster
 * setItems is never called. Menu ids map to list actions, and Open hands each checked contact to
 * the controller in list order. Back returns to the screen passed in.
 */
package unnamed;

import java.util.Vector;

/**
 * Picking contacts to chat with: RosterScreen over the roster's contacts, with check boxes,
 * select all and select none. Open opens the chat of each checked contact, each a tab of the chat
 * screen. Reached from the contact list's menu.
 */
public class ContactPickScreen extends Screen {
	private static final int CMD_OPEN = 1;
	private static final int CMD_ALL = 2;
	private static final int CMD_NONE = 3;

	private final Screen previous;
	private final RosterScreen list;

	public ContactPickScreen(Screen previous) {
		this.previous = previous;
		// The list starts at the top left and spans the screen width, which is also its content
		// width.
		list = new RosterScreen(0, 0, getWidth(), this, null);
		list.contentWidth = getWidth();
		Vector contacts = new Vector();
		Vector roster = AppContext.getMainService().getRoster();
		for (int i = 0; i < roster.size(); i++) {
			contacts.addElement(roster.elementAt(i));
		}
		if (contacts.size() > 0) {
			list.setItems(contacts);
		}
		addWidget(list);
		setMenuItems(new BasePanel[] { new BasePanel(CMD_OPEN, "Open"), new BasePanel(CMD_ALL, "Select all"),
				new BasePanel(CMD_NONE, "Select none") });
		setLeftCommand("Menu");
		setRightCommand("Back");
	}

	public RosterScreen getList() {
		return list;
	}

	public void onCommand(BasePanel item) {
		switch (item.id) {
			case CMD_OPEN:
			// With nothing checked, Open does nothing and the screen stays.
			Vector checked = list.getSelectedItems();
			for (int i = 0; i < checked.size(); i++) {
				controller.openChat(checked.elementAt(i));
			}
			break;

			case CMD_ALL:
			list.selectAll();
			break;

			case CMD_NONE:
			list.deselectAll();
			break;
		}
	}

	public void onBack() {
		controller.setCurrent(previous);
	}
}
