package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * The contact-list screen (hosts ContactListView).
 */
public class MainScreen extends Screen {
	public void openContactOptions(RosterItem contact) {
		throw new RuntimeException("job 5: Contact list and presence not finished");
	}

	public void openOwnProfile() {
		throw new RuntimeException("job 5: Contact list and presence not finished");
	}

	public void setSelectedContact(Object contact) {
		throw new RuntimeException("job 5: Contact list and presence not finished");
	}

	public void updateMenu() {
		throw new RuntimeException("job 5: Contact list and presence not finished");
	}
}
