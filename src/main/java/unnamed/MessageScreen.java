/*
 * Shows one record read-only; its header is built once, in the constructor.
 */
package unnamed;

/**
 * One stored message or notification opened from the messages list: the sender as title, date,
 * time and text below. Back returns to the list.
 */
public class MessageScreen extends Screen {
	private final Screen previous;
	public final AppController record;

	public MessageScreen(AppController record, Screen previous) {
		this.record = record;
		this.previous = previous;
		setTitle(record.sender);
		// Date and time share the first header line and the record's title follows, wrapped to the
		// screen width less 4.
		setHeader(AppController.createLabel(contentFont, Screen.screenWidth - 4, record.date + " " + record.time + "\n" + record.title));
	}

	public void onBack() {
		controller.setCurrent(previous);
	}
}
