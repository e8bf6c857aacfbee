/*
 * Shows the stored messages in one list and lets the user answer a contact's subscription request
 * through a dialog. The constructor records which screen was current before this one is built. It
 * then fills a MessageList with the records it was given. askAuthorization remembers the
 * requesting JID and opens the dialog. The dialog's answer comes back through the StepListener
 * callbacks, which close the dialog and pass the choice to MessageStore.
 */
package unnamed;

import java.util.Vector;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * The messages screen: the stored messages and notifications (MessageStore) in a
 * MessageList of account 5. It asks the user's answer to a subscription request the list opens
 * (AppController.showContact). Back returns to the screen shown before.
 */
public class MessagesScreen extends Screen implements StepListener {
	/**
	 * Kept so that reload(), which calls init() again, refills the new list with the same records.
	 */
	private final Vector records;
	/**
	 * Captured while the previous screen is still current; null when nothing was shown yet.
	 */
	private final Screen previous;
	private MessageList list;
	/**
	 * The dialog callback only receives the answer, so the JID is held here until then. A second
	 * request before an answer replaces it.
	 */
	private String requestFrom;

	public MessagesScreen(Vector records) {
		this.records = records;
		this.previous = AppController.getCurrentScreen();
		// Both fields are assigned before this call because init() reads records.
		init();
	}

	public void init() {
		list = new MessageList(Screen.screenWidth, contentHeight, this, 5);
		addComponent(list);
		list.setItems(records);
	}

	public MessageList getList() {
		return list;
	}

	/**
	 * Overrides the default that hands Back to the app core; with no previous screen, Back does
	 * nothing.
	 */
	public void onBack() {
		if (previous != null)
			controller.setCurrent(previous);
	}

	/** Yes (accept) or no (deny) for the contact's subscription request. */
	public void askAuthorization(RosterItem contact) {
		requestFrom = contact.getJid();
		controller.showDialog(7, null, requestFrom, this);
	}

	/**
	 * The dialog reports the user's choice here. Only answer 1 accepts, and every other value
	 * denies. The dialog is closed before MessageStore acts on the answer.
	 */
	public void onStepFailed(int answer) {
		controller.closeDialog();
		MessageStore.answer(requestFrom, answer == 1);
	}

	public void onStepBegin(int code) {
		controller.closeDialog();
	}

	public void onStepEnd(int code) {
		controller.closeDialog();
	}
}
