/*
 * Lists the stored QuickText templates by label and either lets the user manage them (mode 1: add,
 * rename, delete one or all, up to 50) or pick one for the caller's ItemPickListener (mode 2).
 * Actions open the controller's text input or dialogs with this screen as callback; saveName and
 * onStepFailed then write through AppContext and call reload. The fields editingItem, selectedItem
 * and deleteAll carry the choice from the action that opens an input or dialog to the callback
 * that finishes it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ItemListScreen extends Screen implements Paintable, StepListener {
	/**
	 * 1 edits templates, 2 picks one; any other value shows no header and makes select, add and
	 * back do nothing.
	 */
	private int mode;
	private Vector items;
	private SelectableList itemList;
	private ItemPickListener listener;
	private QuickText selectedItem;
	/**
	 * Null when saveName should create a new QuickText, otherwise the item whose label it
	 * replaces.
	 */
	private QuickText editingItem;
	private boolean deleteAll;

	public void onResize(int width, int height) {
		super.onResize(width, height);
		if (Overlay.current != null)
			Overlay.current.invalidate(true);
	}

	public void onMove(int x, int y) {
		super.onMove(x, y);
		if (Overlay.current != null)
			Overlay.current.invalidate(true);
	}

	/**
	 * With no templates no list is built and contentVisible becomes false, so itemList stays null
	 * and the scroll getters return 0.
	 */
	public void init() {
		items = AppContext.getTemplates();
		if ((items != null) && (items.size() > 0)) {
			Image itemBg = FontUtil.loadImage("template");
			itemList = new SelectableList(Screen.screenWidth, contentHeight, 0, this, itemBg, itemBg, contentFont);

			addComponent(itemList);

			// Labels are copied in the same order, so list index i is items index i, which
			// onSelect and onCommand rely on.
			String[] list = new String[items.size()];
			for (int i = 0, j = items.size(); i < j; i++)
				list[i] = ((QuickText) items.elementAt(i)).label;
			itemList.setItems(list);
		}
		else
			contentVisible = false;

		switch (mode) {
			case 1:
			setHeader(AppController.createLabel(headerFont, Screen.screenWidth, AppContext.getString((short)584)));
			break;

			case 2:
			setHeader(AppController.createLabel(headerFont, Screen.screenWidth, AppContext.getString((short)583)));
			break;
		}

		setTitle(AppContext.getString((short)6));

		buildMenu();
	}

	public ItemListScreen(int type, ItemPickListener callback) {
		mode = type;
		listener = callback;
		contentVisible = true;
	}

	/**
	 * In mode 2 the listener receives null when nothing is selected or there are no templates.
	 */
	public void onSelect() {
		selectedItem = null;
		if ((items != null) && (items.size() > 0)) {
			int index = itemList.getSelectedIndex();
			if (index != -1)
				selectedItem = (QuickText) items.elementAt(index);
		}

		switch (mode) {
			case 1:
			if (selectedItem != null) {
				editingItem = selectedItem;
				controller.showTextInput(null, this, AppContext.getString((short)488), editingItem.label, 250, 0, false, null, null, false);
			}
			break;

			case 2:
			if (listener != null)
				listener.onItemPicked(selectedItem);
			break;
		}
	}

	public void onAdd() {
		switch (mode) {
			case 1:
			// At 50 templates adding is refused silently here, while onCommand shows a dialog
			// instead.
			if ((items == null) || (items.size() < 50)) {
				editingItem = null;
				controller.showTextInput(null, this, AppContext.getString((short)488), null, 250, 0, false, null, null, false);
			}
			break;
		}
	}

	/**
	 * In mode 2 leaving reports null to the listener, the same as picking with nothing selected.
	 */
	public void onBack() {
		selectedItem = null;
		switch (mode) {
			case 1:
			controller.showScreen((short)7);
			break;

			case 2:
			if (listener != null)
				listener.onItemPicked(selectedItem);
			break;
		}
	}

	public void onCommand(BasePanel item) {
		switch (item.id) {
			case 1:
			if ((items == null) || (items.size() < 50)) {
				editingItem = null;
				controller.showTextInput(null, this, AppContext.getString((short)488), null, 250, 0, false, null, null, false);
			}
			else
				controller.showDialog(3, null, AppContext.getString((short)483), this);
			break;

			case 2:
			// deleteAll decides what onStepFailed does after the confirmation dialog: false deletes
			// the selected item, true deletes all items.
			deleteAll = false;
			// Command 2 is only offered when buildMenu found templates, so init has created
			// itemList by now.
			int index = itemList.getSelectedIndex();
			if (index != -1) {
				selectedItem = (QuickText) items.elementAt(index);
				controller.showDialog(7, null, AppContext.getString((short)482), this);
			}
			break;

			case 3:
			deleteAll = true;
			controller.showDialog(7, null, AppContext.getString((short)481), this);
			break;
		}
	}

	/**
	 * With no templates in mode 1 only a soft key is set, labelled with string 4, the same label
	 * as command 1.
	 */
	public void buildMenu() {
		if (mode == 1) {
			if ((items != null) && (items.size() > 0)) {
				BasePanel[] menuItems = {
					new BasePanel(1, AppContext.getString((short)4)),
					new BasePanel(2, AppContext.getString((short)15)),
					new BasePanel(3, AppContext.getString((short)16))
				};
				setMenuItems(menuItems);
			}
			else {
				setMenuItems((BasePanel[]) null);
				setSoftKeyLabel(AppContext.getString((short)4));
			}
		}
		else
			setMenuItems((BasePanel[]) null);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * A null or empty name saves nothing and only closes the input; otherwise the edited item is
	 * renamed in place or a new one is made, saved as a one-element array, and reload rebuilds the
	 * screen.
	 */
	public void saveName(String name) {
		if ((name != null) && (name.length() > 0)) {
			QuickText newItem;
			if (editingItem == null)
				newItem = new QuickText("", name);
			else {
				newItem = editingItem;
				newItem.label = name;
			}

			AppContext.saveItems(new QuickText[]{newItem});
			reload();
		}

		controller.closeTextInput();
	}

	public void onStepFailed(int answer) {
		// Answer 2 cancels; any other answer performs the delete chosen by deleteAll, for example
		// deleteAll false removes only selectedItem.
		if (answer != 2) {
			if (deleteAll) {
				AppContext.deleteAllItems();
				reload();
			}
			else {
				AppContext.deleteItem(selectedItem);
				reload();
			}

			controller.closeDialog();
		}
		else
			controller.closeDialog();
	}

	/**
	 * Both these callbacks only close the dialog.
	 */
	public void onStepBegin(int code) {
		controller.closeDialog();
	}

	public void onStepEnd(int id) {
		controller.closeDialog();
	}

	public void paint(PaintContext g) {
	}

	public boolean onKeyPressed(int keyCode, int action) {
		return false;
	}

	public boolean onKeyReleased(int keyCode, int action) {
		return false;
	}

	public boolean onPointerPressed(int x, int y) {
		return false;
	}

	public boolean onPointerReleased(int x, int y) {
		return false;
	}

	/**
	 * Reports the selected index as offset and the list's view top as range.
	 */
	protected int getScrollOffset() {
		if (itemList != null)
			return itemList.getSelectedIndex();
		else
			return 0;
	}

	protected int getScrollRange() {
		if (itemList != null)
			return itemList.getViewTop();
		else
			return 0;
	}
}
