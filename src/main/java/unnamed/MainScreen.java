/*
 * Builds the contact list at construction, then keeps it current as the connection's roster
 * listener. Each onListLoaded() call adds new roster contacts to the contacts group and to their
 * named groups, drops contacts that are gone, deletes emptied groups, re-sorts and rebuilds the
 * view. The rosterGroups table maps group names to the RosterGroup objects that are also held in
 * Strings.getGroups(), so both must change together. The selection feeds the menu and the avatar
 * fetch, and pointer presses reach ContactListView only when they begin in the list area.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * The contact-list screen. It hosts ContactListView over the Strings list model and keeps that
 * model in step with the connection's roster: every contact is in the contacts group
 * (Strings.getChatsGroup(), the group the list draws), and in one RosterGroup per roster group
 * name. Presence and roster changes re-sort the groups and repaint the list.
 */
public class MainScreen extends Screen implements DataListener {
	/** Menu item ids. */
	private static final int CMD_CHAT = 1;
	/**
	 * Ids 3 to 6 of the other menu items are written as literals in updateMenu() and onCommand();
	 * both places must agree.
	 */
	private static final int CMD_PICK = 2;

	private ContactListView view;
	/**
	 * The contact the menu acts on; Chat appears in the menu only while it is set.
	 */
	private Object selectedContact;
	private AvatarTimerTask avatarTask;
	/**
	 * Maps group name to RosterGroup, so a name yields the same group on every roster update.
	 */
	private final Hashtable rosterGroups = new Hashtable();
	/**
	 * Toggled by switchView(2); it is applied to the contacts group only, and only when that group
	 * is re-sorted.
	 */
	private boolean onlineOnly;

	public MainScreen() {
		ServerConnection connection = AppContext.getMainService();
		String jid = connection.getJid();
		// With no jid yet, the own id and profile stay as they were.
		if (jid != null) {
			Strings.ownId = RosterItem.stripResource(jid);
			FileEntry profile = Strings.getOwnProfile();
			profile.name = Strings.ownId;
			profile.kind = 0;
		}
		AppContext.setRosterGroup(Strings.getChatsGroup());
		view = new ContactListView(getWidth(), getContentHeight(), 0, 0, null, this);
		view.reload();
		addWidget(view);
		// Registered first, then filled from the current roster, so the list is complete before
		// the first change arrives.
		connection.setRosterListener(this);
		onListLoaded(connection.getRoster());
		updateMenu();
	}

	public ContactListView getView() {
		return view;
	}

	// ---- roster model

	/**
	 * The roster changed (a roster result or push, a presence, a subscription): the groups take the
	 * roster's contacts and group names, are re-sorted online first, and the list is rebuilt.
	 */
	public void onListLoaded(Vector roster) {
		RosterGroup contacts = Strings.getChatsGroup();
		Vector groups = Strings.getGroups();
		// The roster's monitor is held for the whole walk; other code that locks the same Vector
		// waits until the groups match it.
		synchronized (roster) {
			removeGone(contacts, roster);
			for (int i = 0; i < roster.size(); i++) {
				RosterItem item = (RosterItem) roster.elementAt(i);
				// The indexOf checks keep a contact from being added twice on repeated updates.
				if (contacts.getItems().indexOf(item) == -1) {
					contacts.addItem(item);
				}
				String[] names = item.groupNames;
				for (int j = 0; names != null && j < names.length; j++) {
					RosterGroup group = getRosterGroup(groups, names[j]);
					if (group.getItems().indexOf(item) == -1) {
						group.addItem(item);
					}
				}
			}
			synchronized (groups) {
				// Walks backwards so that removing an entry by index skips none; the contacts
				// group and non-group entries are left alone.
				for (int i = groups.size() - 1; i >= 0; i--) {
					Object entry = groups.elementAt(i);
					if (entry instanceof RosterGroup && entry != contacts) {
						RosterGroup group = (RosterGroup) entry;
						removeGone(group, roster);
						// An emptied group leaves both the list and the map, so a later contact in
						// that group gets a new RosterGroup.
						if (group.getItemCount() == 0) {
							groups.removeElementAt(i);
							rosterGroups.remove(group.title);
						} else {
							// Named groups always sort all their contacts; onlineOnly applies only
							// to the contacts group.
							group.resort(false, false);
						}
					}
				}
			}
		}
		contacts.resort(onlineOnly, false);
		view.rebuildItems(true);
		repaint();
	}

	/** Drops the group's contacts that are no longer in the roster or, after a push, in the group. */
	private static void removeGone(RosterGroup group, Vector roster) {
		Vector items = group.getItems();
		for (int i = items.size() - 1; i >= 0; i--) {
			Object item = items.elementAt(i);
			// For the contacts group only roster membership counts. A named group also drops a
			// contact whose groupNames no longer hold its title, e.g. a contact moved from "Work"
			// to "Home" stays in the roster but leaves "Work".
			if (roster.indexOf(item) == -1
					|| group != Strings.getChatsGroup() && !inGroup((RosterItem) item, group.title)) {
				group.removeItem(item);
			}
		}
	}

	private static boolean inGroup(RosterItem item, String title) {
		// A contact with no groupNames is in no named group.
		for (int j = 0; item.groupNames != null && j < item.groupNames.length; j++) {
			if (item.groupNames[j].equals(title)) {
				return true;
			}
		}
		return false;
	}

	/** The group named name, created and put in the group list in compareGroup order. */
	private RosterGroup getRosterGroup(Vector groups, String name) {
		RosterGroup group = (RosterGroup) rosterGroups.get(name);
		if (group == null) {
			group = new RosterGroup(name);
			rosterGroups.put(name, group);
			synchronized (groups) {
				int at = groups.size();
				// The new group goes before the first RosterGroup that compareGroup ranks after
				// it. Other entries are passed over, and if no such group exists the new one is
				// appended.
				for (int i = 0; i < groups.size(); i++) {
					Object entry = groups.elementAt(i);
					if (entry instanceof RosterGroup && group.compareGroup((RosterGroup) entry) < 0) {
						at = i;
						break;
					}
				}
				groups.insertElementAt(group, at);
			}
		}
		return group;
	}

	/** View 2 (the contacts group header): all contacts, or the online ones only. */
	public void switchView(int id) {
		if (id == 2) {
			// Each call flips the filter, so choosing the header twice shows all contacts again.
			onlineOnly = !onlineOnly;
			Strings.getChatsGroup().resort(onlineOnly, false);
			view.rebuildItems(true);
			repaint();
		}
	}

	public void onPageLoaded(int pageId) {
	}

	public void onPageFailed(int pageId) {
	}

	public void onDataLoaded(byte[] data) {
	}

	public void onImageLoaded(Image image) {
	}

	// ---- selection, menu and commands

	public void setSelectedContact(Object contact) {
		selectedContact = contact;
	}

	public Object getSelectedContact() {
		return selectedContact;
	}

	/** The menu: chat with the selected contact; the contact picker, messages, settings, files, a room. */
	public void updateMenu() {
		if (selectedContact != null) {
			// Chat is added first only when a contact is selected; the other items are the same
			// either way.
			setMenuItems(new BasePanel[] { new BasePanel(CMD_CHAT, "Chat"), new BasePanel(CMD_PICK, "Contacts"), new BasePanel(3, "Messages"), new BasePanel(4, "Settings"), new BasePanel(5, "Files"), new BasePanel(6, "Join room") });
		} else {
			setMenuItems(new BasePanel[] { new BasePanel(CMD_PICK, "Contacts"), new BasePanel(3, "Messages"), new BasePanel(4, "Settings"), new BasePanel(5, "Files"), new BasePanel(6, "Join room") });
		}
		setLeftCommand("Menu");
	}

	/** The contact's options: the menu opens with the contact selected. */
	public void openContactOptions(RosterItem contact) {
		setSelectedContact(contact);
		updateMenu();
		// The menu opens at once with the rebuilt items.
		menu.setActive(true);
		repaint();
	}

	/** The own row: the own name, id and status message. */
	public void openOwnProfile() {
		FileEntry profile = Strings.getOwnProfile();
		AppController.showAlert(0, null, profile.getDisplayName(), Strings.getOwnId() + "\n" + profile.getInfo(), null);
	}

	public void onCommand(BasePanel item) {
		switch (item.id) {
			case CMD_CHAT:
			controller.openChat(selectedContact);
			break;

			case CMD_PICK:
			controller.setCurrent(new ContactPickScreen(this));
			break;

			case 3:
			controller.showMessages();
			break;

			case 4:
			controller.showScreen((short) 7);
			break;

			case 5:
			controller.setCurrent(new FileManagerScreen());
			break;

			case 6:
			controller.showTextInput(null, this, "Room", "", 64, TextField.ANY, false, null, null, false);
			break;
		}
	}

	// ---- avatars: AvatarTimerTask runs once the selection rests on a contact without one

	public void onAfterSelect() {
		Object selected = view.selectedItem;
		if (Strings.avatarsEnabled() && selected instanceof RosterItem) {
			String jid = ((RosterItem) selected).getJid();
			// Only a contact with no avatar yet starts a fetch.
			if (controller.getAvatar(jid) == null) {
				// A task that is still alive is reset and reused instead of starting a second one.
				// The jid is set afterwards in both cases, so the task holds the last selected
				// contact.
				if (avatarTask != null && avatarTask.isAlive()) {
					avatarTask.reset();
				} else {
					avatarTask = new AvatarTimerTask(AppContext.getAvatarManager(), null);
					avatarTask.start();
				}
				avatarTask.setJid(jid);
			}
		}
	}

	// ---- pointer: press tracks the row, release taps it (ContactListView's names)

	private boolean listPressed;

	public boolean onPointerPressed(int x, int y) {
		// A press counts for the list only when no menu is open and it lies above the footer; the
		// flag makes the matching release act too.
		listPressed = !(menu != null && menu.active) && y < getHeight() - getFooterHeight();
		if (listPressed) {
			view.pointerPressedDown(x, y);
		}
		return listPressed;
	}

	public boolean onPointerReleased(int x, int y) {
		if (!listPressed) {
			return false;
		}
		listPressed = false;
		// The release is passed to view.pointerPressed as the tap, then onAfterSelect() reacts to
		// the selection it may have changed.
		view.pointerPressed(x, y);
		onAfterSelect();
		return true;
	}
}
