/*
 * Builds one of two widget lists, chosen by mode, and sends keys and pointer presses to it through
 * a single focus index. Check boxes and the font bar write into the shared AppContext settings
 * object through changed(), and onLeave stores that object. Entries open other screens or start
 * the camera path. The camera path realizes a capture player in takeSnapshot and starts
 * SnapshotThread, which reads the chosen encoding, the player and the video control through the
 * static accessors and reports back with showInfo. items is null until init has run, so key,
 * pointer and paint handling all depend on init.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The settings screens. Mode 1 (screen 7): the settings the code reads from
 * AppContext.getSettings() (saveOnExit and useDefaultEncoding as check boxes, fontSize as a bar),
 * kept in RMS when the screen is left, and the entries to the language (LanguageScreen mode 2),
 * the quick texts (ItemListScreen mode 1) and the camera check (screen 8, through CommandThread).
 * Mode 2 (screen 8): the camera check, a snapshot in the encoding chosen with the radio buttons,
 * taken by SnapshotThread, which shows its size or the dialog 40.
 */
public class SettingsScreen extends Screen implements StepListener {
	/** The snapshot encodings offered; "" is the device default. */
	private static final String[] ENCODINGS = { "", "encoding=png", "encoding=jpeg", "encoding=bmp" };
	/**
	 * Parallel to ENCODINGS: name i labels the button for encoding i, so both arrays must keep the
	 * same length and order.
	 */
	private static final String[] ENCODING_NAMES = { "Default", "PNG", "JPEG", "BMP" };
	/** The bar values 1, 2, 3 are these font sizes. */
	private static final int[] FONT_SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

	/**
	 * 1 builds the settings list; any other value builds the camera list. onLeave and onBack also
	 * branch on it.
	 */
	private final int mode;
	/**
	 * The focus order and the top-to-bottom order of the widgets. It must not be empty, because
	 * the focus moves by modulo its length.
	 */
	private BaseView[] items;
	/**
	 * Index into items of the one highlighted widget. The modulo steps in onKeyPressed keep it in
	 * range.
	 */
	private int focus;

	/**
	 * These are set only in mode 1. In mode 2 they stay null, so the identity tests in changed()
	 * and open() never match them there.
	 */
	private OptionItem saveOnExitBox;
	private OptionItem defaultEncodingBox;
	private SegmentBar fontSizeBar;
	private IconTextItem languageEntry;
	private IconTextItem templatesEntry;
	private IconTextItem cameraEntry;

	/**
	 * These are set only in mode 2. encodingButtons is null on the settings list, so
	 * getSnapshotEncoding works only on a camera screen.
	 */
	private OptionItem[] encodingButtons;
	private IconTextItem snapshotEntry;
	/**
	 * Set by takeSnapshot, then read or replaced by SnapshotThread through the static accessors
	 * below.
	 */
	private Player player;
	private VideoControl videoControl;
	/**
	 * Status text painted under the last item. takeSnapshot resets it so an old result disappears.
	 */
	private String info;

	public SettingsScreen(int mode) {
		this.mode = mode;
		setRightCommand("Back");
		reload();
	}

	public void init() {
		Font font = FontUtil.defaultFont;
		if (mode == 1) {
			setTitle("Settings");
			AppContext settings = AppContext.getSettings();
			saveOnExitBox = new OptionItem(0, 0, 5, 5, 5, 5, this, font, 1, "Save on exit");
			saveOnExitBox.setChecked(settings.saveOnExit);
			defaultEncodingBox = new OptionItem(0, 0, 5, 5, 5, 5, this, font, 1, "Default snapshot encoding");
			defaultEncodingBox.setChecked(settings.useDefaultEncoding);
			// The bar gets one segment per FONT_SIZES entry, so bar values run from 1 to 3. Its
			// height is set to its full height before layout.
			fontSizeBar = new SegmentBar(0, 0, 5, 5, 5, 5, this, font, "Font size", 16, FONT_SIZES.length, true);
			fontSizeBar.height = fontSizeBar.totalHeight;
			// Maps the stored Font constant back to a 1-based bar value. For example, SIZE_MEDIUM
			// matches index 1, so the bar shows 2. If the stored size matches no entry, setValue
			// is never called and the bar keeps its initial value.
			for (int i = 0; i < FONT_SIZES.length; i++)
				if (FONT_SIZES[i] == settings.fontSize)
					fontSizeBar.setValue(i + 1);
			languageEntry = entry("language", "Language");
			templatesEntry = entry("template", "Quick texts");
			cameraEntry = entry("camera", "Camera");
			// This order is the focus order. Because cameraEntry is last, paintContent draws the
			// status text below it.
			items = new BaseView[] { saveOnExitBox, defaultEncodingBox, fontSizeBar, languageEntry, templatesEntry,
					cameraEntry };
		} else {
			setTitle("Camera");
			// One button per encoding plus the snapshot entry at the end, so items has
			// ENCODINGS.length + 1 slots: 5 with the four encodings.
			encodingButtons = new OptionItem[ENCODINGS.length];
			items = new BaseView[ENCODINGS.length + 1];
			for (int i = 0; i < ENCODINGS.length; i++) {
				encodingButtons[i] = new OptionItem(0, 0, 5, 5, 5, 5, this, font, 2, ENCODING_NAMES[i]);
				items[i] = encodingButtons[i];
			}
			// The first button starts checked, so a snapshot always has an encoding chosen even if
			// the user changes nothing.
			encodingButtons[0].setChecked(true);
			snapshotEntry = entry("camera", "Take snapshot");
			items[ENCODINGS.length] = snapshotEntry;
		}
		for (int i = 0; i < items.length; i++)
			addWidget(items[i]);
		setFocus(0);
	}

	/**
	 * Builds a navigation row from an icon resource name and a title. open() tells the rows apart
	 * by object identity, not by title.
	 */
	private IconTextItem entry(String icon, String title) {
		Image image = FontUtil.loadImage(icon);
		return new IconTextItem(0, 0, 0, 0, 0, 0, this, image, title, "", FontUtil.defaultFont, FontUtil.secondaryFont,
				(short) 5);
	}

	/**
	 * Exactly one item ends up highlighted and selected. OptionItems are also told about focus,
	 * and the screen is repainted.
	 */
	private void setFocus(int index) {
		for (int i = 0; i < items.length; i++) {
			boolean on = i == index;
			items[i].highlighted = items[i].selected = on;
			if (items[i] instanceof OptionItem)
				((OptionItem) items[i]).setFocused(on);
		}
		focus = index;
		repaint();
	}

	/** Up and down move the focus; the other keys go to the focused item. The soft keys are left to Screen. */
	public boolean onKeyPressed(int keyCode, int gameAction) {
		// Soft keys return false so that Screen handles them, including the Back command.
		if (keyCode == com.quabedor.Quabedor.getLeftSoftKeyCode() || keyCode == com.quabedor.Quabedor.getRightSoftKeyCode())
			return false;
		if (gameAction == Canvas.UP) {
			// Adding the length first keeps the operand non-negative. With 6 items, UP from 0
			// gives (0 + 6 - 1) % 6 = 5, the last item.
			setFocus((focus + items.length - 1) % items.length);
			return true;
		}
		if (gameAction == Canvas.DOWN) {
			// DOWN wraps the other way: with 6 items, index 5 gives 6 % 6 = 0.
			setFocus((focus + 1) % items.length);
			return true;
		}
		BaseView item = items[focus];
		// Entries react only to FIRE. Other widgets handle the key themselves, and when they
		// report a change, changed() copies their new state.
		if (item instanceof IconTextItem) {
			if (gameAction == Canvas.FIRE)
				open(item);
		} else if (item.handleKey(keyCode, gameAction))
			changed(item);
		// Every key other than a soft key is consumed, even one the focused item ignored.
		return true;
	}

	/** A press focuses the item under it and acts on it as FIRE does (on a bar, the bar's own step). */
	public boolean onPointerPressed(int x, int y) {
		// Presses on the header or footer are left to Screen.
		if (y < getHeaderHeight() || y >= getHeight() - getFooterHeight())
			return false;
		for (int i = 0; i < items.length; i++) {
			// The hit test uses only the vertical band of each item. x is used only by the font
			// bar, where the press position sets its value.
			if (y >= items[i].y && y < items[i].y + items[i].getHeight()) {
				setFocus(i);
				if (items[i] == fontSizeBar)
					fontSizeBar.handlePress(x, y);
				else
					onKeyPressed(0, Canvas.FIRE);
				return true;
			}
		}
		return false;
	}

	private void changed(BaseView item) {
		// Values go into the shared settings object at once. They reach RMS only when onLeave
		// runs.
		AppContext settings = AppContext.getSettings();
		if (item == saveOnExitBox)
			settings.saveOnExit = saveOnExitBox.isChecked();
		else if (item == defaultEncodingBox)
			settings.useDefaultEncoding = defaultEncodingBox.isChecked();
		else if (item == fontSizeBar) {
			// Keeps the index below from becoming -1. Bar value 3 maps to FONT_SIZES[2], which is
			// SIZE_LARGE.
			if (fontSizeBar.getValue() < 1)
				fontSizeBar.setValue(1);
			settings.fontSize = FONT_SIZES[fontSizeBar.getValue() - 1];
		} else if (mode == 2) {
			// radio buttons: the one turned on turns the others off
			for (int i = 0; i < encodingButtons.length; i++)
				if (encodingButtons[i] != item)
					encodingButtons[i].setChecked(false);
		}
	}

	/**
	 * Dispatches on object identity against the entry fields. An entry not matched here does
	 * nothing.
	 */
	private void open(BaseView entry) {
		if (entry == languageEntry) {
			LanguageScreen languages = new LanguageScreen(2);
			// The new screen becomes current first and loads its data afterwards.
			controller.setCurrent(languages);
			languages.loadLanguages();
		} else if (entry == templatesEntry) {
			ItemListScreen templates = new ItemListScreen(1, null);
			controller.setCurrent(templates);
			templates.reload();
		} else if (entry == cameraEntry)
			new CommandThread(this).start();
		else if (entry == snapshotEntry)
			takeSnapshot();
	}

	/** Opens the camera and lets SnapshotThread take the picture. */
	public void takeSnapshot() {
		// Clears the last result before a new attempt.
		info = null;
		try {
			// If creating the player, realizing it or casting its control fails, dialog 40 is
			// shown with text 230 and no thread is started. This screen is the dialog's
			// StepListener, so its step callbacks close the dialog.
			player = Manager.createPlayer("capture://video");
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
		} catch (Exception e) {
			controller.showDialog(40, null, AppContext.getString((short) 230), this);
			return;
		}
		// The thread starts only after the player has been realized and the control fetched.
		new SnapshotThread(this, this).start();
	}

	/** Mode 1 keeps the settings in RMS when it is left, and the chat view takes the font size. */
	public void onLeave() {
		// Only the settings list stores anything. Leaving the camera screen writes nothing.
		if (mode == 1) {
			AppContext.saveSettings(AppContext.getSettings());
			ChatScreen chat = controller.getChatScreen();
			// The chat view takes new fonts at once, so a changed fontSize applies without a
			// restart.
			chat.getView().updateFonts(chat);
		}
	}

	public void onBack() {
		// The camera screen goes back to screen 7, the settings list. The settings list goes back
		// to the main screen.
		if (mode == 1)
			controller.showMainScreen();
		else
			controller.showScreen((short) 7);
	}

	/** The status line under the items. */
	public void paintContent(PaintContext g) {
		// Nothing is drawn until showInfo supplies text.
		if (info == null)
			return;
		// The text is placed 5 px below the bottom edge of the last item.
		BaseView last = items[items.length - 1];
		g.setColor(0x000000);
		g.setFont(FontUtil.defaultFont);
		g.drawString(info, 5, last.y + last.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
	}

	// ---- the snapshot (SnapshotThread)

	static String getSnapshotEncoding(SettingsScreen screen) {
		// Returns the encoding of the first checked button. If none is checked, it falls back to
		// an empty string.
		for (int i = 0; i < screen.encodingButtons.length; i++)
			if (screen.encodingButtons[i].isChecked())
				return ENCODINGS[i];
		return "";
	}

	static VideoControl getVideoControl(SettingsScreen screen) {
		return screen.videoControl;
	}

	/**
	 * An object that is not a VideoControl makes this cast throw ClassCastException.
	 */
	static void setVideoControl(SettingsScreen screen, Object control) {
		screen.videoControl = (VideoControl) control;
	}

	static Player getPlayer(SettingsScreen screen) {
		return screen.player;
	}

	static void setPlayer(SettingsScreen screen, Player player) {
		screen.player = player;
	}

	static SettingsScreen getStatusDisplay(SettingsScreen screen) {
		return screen;
	}

	/**
	 * The media, security and navigator accessors all return the same controller; only their names
	 * differ.
	 */
	static AppController getMediaDialogs(SettingsScreen screen) {
		return screen.controller;
	}

	static AppController getSecurityDialogs(SettingsScreen screen) {
		return screen.controller;
	}

	static AppController getNavigator(SettingsScreen screen) {
		return screen.controller;
	}

	/** The status text shown under the items; null until a snapshot was taken. */
	public String getInfo() {
		return info;
	}

	/**
	 * Both flags are ignored. The repaint makes paintContent draw the new text.
	 */
	public void showInfo(String text, boolean a, boolean b) {
		info = text;
		repaint();
	}

	// ---- dialog 40 (StepListener): Ok closes it

	public void onStepFailed(int code) {
		// A failed step and a finished step both close the dialog. onStepBegin does nothing.
		controller.closeDialog();
	}

	public void onStepBegin(int code) {
	}

	public void onStepEnd(int code) {
		controller.closeDialog();
	}
}
