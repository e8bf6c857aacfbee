/*
 * Core of the user interface: the MIDlet constructor registers the single controller, builds the
 * full-screen MainCanvas and makes it current, and the canvas then paints the static current
 * Screen and forwards keys and pointer events to it. Screens change through setCurrent, which
 * notifies the old and new screen; LCDUI alerts and text boxes appear over the canvas, and their
 * commands come back to commandAction, which routes them to a StepListener or the text target.
 * Static helpers use the controller and canvas statics, so they need that constructor to have run.
 * An instance made without arguments serves as a plain message or notification record whose fields
 * copy() duplicates.
 */
package unnamed;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ticker;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

/**
 * The application core: owns the full-screen canvas, the current screen, dialogs and text input.
 * Also the static text/image helpers, and (through the no-argument constructor) the stored
 * message/notification record shown by MessageList.
 */
public class AppController implements CommandListener {
	/**
	 * Set by the MIDlet constructor; closeChat and showAlert rely on it.
	 */
	private static AppController controller;
	private static MainCanvas canvas;
	/**
	 * Shared with MainCanvas, which paints and forwards input to whatever screen is held here.
	 */
	private static Screen current;
	private static boolean flurryEnabled = true;

	// notification record role
	public int type;
	public boolean read;
	public int id;
	public String sender;
	public String time;
	public String date;
	public String title;
	public String contactId;

	private Quabedor midlet;
	private Display display;
	private boolean started;
	private ScrollerMovementController scroller;
	/**
	 * The first-run language screen; commandAction compares against it to tell the first run from
	 * a language screen opened from settings.
	 */
	private LanguageScreen firstScreen;
	private Vector openChats = new Vector();
	private ChatScreen chatScreen;
	private Alert progress;
	private Vector otherChats = new Vector();
	/**
	 * Event codes recorded by track and log, boxed as Integer.
	 */
	private Vector events = new Vector();

	/**
	 * The alert opened by showDialog; commandAction uses it to recognise dialog commands.
	 */
	private Displayable dialog;
	private StepListener dialogListener;
	private int dialogType;
	/**
	 * Receiver of the open TextBox's text, kept until closeTextInput.
	 */
	private Object textTarget;
	/**
	 * Shared by every dialog and text box; commandAction tells the choice by comparing with these
	 * two objects.
	 */
	private Command okCommand = new Command("Ok", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

	/** A stored message or notification record. */
	public AppController() {
	}

	public AppController(Quabedor midlet) {
		this.midlet = midlet;
		controller = this;
		display = Display.getDisplay(midlet);
		canvas = new MainCanvas(this);
		scroller = new ScrollerMovementController(this);
		// The canvas is current from construction on, before any screen exists, and paints white
		// until one is set.
		display.setCurrent(canvas);
		// Incoming messages are routed to ChatScreen from construction on, before any screen is
		// shown.
		AppContext.getMainService().setMessageListener(new ChatScreen.Incoming());
	}

	// ---- static app access

	public static AppController getController() {
		return controller;
	}

	public static AppController getMidlet() {
		return controller;
	}

	public static MainCanvas getCanvas() {
		return canvas;
	}

	public static MainCanvas getInputController() {
		return canvas;
	}

	public static Screen getCurrentScreen() {
		return current;
	}

	public Object getDisplay() {
		return canvas;
	}

	// ---- lifecycle

	/** Loads the language list before the context initialises. */
	public static void preInitialize() {
		FontUtil.loadLanguages();
	}

	/** Saves settings and closes the stores (CleanupThread), waiting for it to finish. */
	public static void shutdown() {
		// The scroller is stopped first so it does not keep repainting while cleanup runs.
		if (controller != null)
			controller.scroller.stop();
		Thread cleanup = new CleanupThread();
		cleanup.start();
		try {
			// join blocks the caller until the cleanup thread ends; an interrupt only ends the
			// wait.
			cleanup.join();
		} catch (InterruptedException e) {
		}
	}

	/** On pause, shows the background notice and then updates the runtime state (PauseNoticeThread). */
	public static void onPause() {
		new PauseNoticeThread().start();
	}

	public static void disableFlurry() {
		flurryEnabled = false;
	}

	/** Usage events (screen views, actions), kept while tracking is on ("noFlurry" turns it off). */
	public void track(short event) {
		if (flurryEnabled)
			events.addElement(new Integer(event));
	}

	public void log(short event) {
		if (flurryEnabled)
			events.addElement(new Integer(event));
	}

	/**
	 * Starts a queued transaction (TransactionManager): the device handles the url
	 * (MIDlet.platformRequest). False when it cannot start: no url, no platform requests on this
	 * device, or no handler. Codes 3 and 5 stay current until markConfirmed; the others end here.
	 */
	public boolean addTransaction(Object url, int to, int code) {
		// No url or no platform-request support ends here without calling the platform.
		if (url == null || !Quabedor.isPlatformRequestSupported())
			return false;
		try {
			midlet.platformRequest(url.toString());
		} catch (javax.microedition.io.ConnectionNotFoundException e) {
			// platformRequest throws ConnectionNotFoundException when the device has no handler
			// for the url.
			return false;
		}
		// Runs only after the request was accepted.
		TransactionManager.getInstance().tryFinish();
		return true;
	}

	public static void updateCount(int count) {
	}

	public static void updateState() {
		if (canvas != null)
			canvas.repaint();
	}

	public void update() {
		repaint();
	}

	/**
	 * Vendor and model come from the JAD (Device-Brand, Device-Model) or else the system
	 * properties; "Properties" from the JAD's Device-Properties. Missing values are "".
	 */
	public Hashtable getPlatformInfo() {
		Hashtable info = new Hashtable();
		String vendor = Quabedor.getDeviceBrand();
		// A missing JAD value falls back to the system property; either may still be null, which
		// the puts below turn into empty strings.
		if (vendor == null)
			vendor = System.getProperty("microedition.platform");
		String model = Quabedor.getDeviceModel();
		if (model == null)
			model = System.getProperty("device.model");
		String properties = Quabedor.getDeviceProperties();
		info.put("vendor", vendor == null ? "" : vendor);
		info.put("model", model == null ? "" : model);
		info.put("Properties", properties == null ? "" : properties);
		return info;
	}

	/** Full-screen mode and the canvas title from the platform info. */
	public void applyPlatformInfo(Hashtable info) {
		canvas.setFullScreenMode(true);
	}

	public boolean isStarted() {
		return started;
	}

	public void setPaused(boolean paused) {
		if (paused) {
			// Pausing stops the kinetic scroller; resuming makes the canvas current again and
			// refreshes it on a separate thread.
			scroller.stop();
		} else {
			display.setCurrent(canvas);
			new ScreenRefreshThread(this).start();
		}
	}

	public void refreshScreen(int reason) {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	// ---- screens

	public void showScreen(short id) {
		showScreen(id, false);
	}

	/**
	 * 0: the first screen, the language choice (LanguageScreen mode 1) while no language is saved,
	 * else the start thread. 7: settings, 8: opened from settings.
	 */
	public void showScreen(short id, boolean keepHistory) {
		switch (id) {
			case 0:
			started = true;
			// Without a saved language the user picks one first; otherwise startup begins at once.
			if (FontUtil.getSavedLanguage() == null) {
				firstScreen = new LanguageScreen(1);
				// The language list is loaded before the screen becomes current, so the first
				// paint shows it.
				firstScreen.loadLanguages();
				setCurrent(firstScreen);
				repaint();
			} else
				new StartupThread().start();
			break;

			case 7:
			setCurrent(new SettingsScreen(1));
			break;

			case 8:
			setCurrent(new SettingsScreen(2));
			break;
		}
	}

	/** Screen 20: the pending subscription requests. */
	public void showScreen(int id, Object data) {
		// Other ids are ignored; for id 20 data must be a Vector.
		if (id == 20)
			setCurrent(new MessagesScreen((Vector) data));
	}

	private MainScreen mainScreen;

	/** The contact list (MainScreen), created on first use; sign-in shows it. */
	public MainScreen getMainScreen() {
		if (mainScreen == null)
			mainScreen = new MainScreen();
		return mainScreen;
	}

	public void showMainScreen() {
		setCurrent(getMainScreen());
	}

	/** Makes the screen current: the old one leaves, the new one is sized and focused. */
	public void setCurrent(Screen screen) {
		// onLeave is skipped when the same screen is set again, so re-showing a screen does not
		// tear it down.
		if (current != null && current != screen)
			current.onLeave();
		current = screen;
		if (screen != null) {
			// The screen gets the canvas size before onFocus, so focus handling can lay out
			// against real dimensions.
			screen.onResize(canvas.getWidth(), canvas.getHeight());
			screen.onFocus();
		}
		// Also brings the canvas back over any alert or text box that was shown.
		display.setCurrent(canvas);
		repaint();
	}

	/**
	 * A soft-key command on a screen without its own command handling. The first language screen:
	 * left (Ok) saves the checked language and goes on to the start thread, right (Exit) quits.
	 * A language screen opened from settings goes back to settings.
	 */
	public void commandAction(Screen screen, boolean left) {
		if (screen == firstScreen && firstScreen != null) {
			if (left) {
				// Ok does nothing while no languages are loaded.
				if (FontUtil.languages == null || FontUtil.languages.size() == 0)
					return;
				// firstScreen and current are cleared before onLeave, so the canvas paints white
				// and soft keys are no longer routed here until a new screen is set.
				firstScreen = null;
				current = null;
				screen.onLeave();
				repaint();
				new StartupThread().start();
			} else
				Quabedor.quit();
		} else if (screen instanceof LanguageScreen)
			showScreen((short) 7);
	}

	public void switchView(int view) {
		getMainScreen().switchView(view);
	}

	/** Shows the sign-in screen and signs in with the kept account. */
	public void connect() {
		InitialScreen.open(true);
	}

	/** The sign-in screen, the progress view of the reconnection rounds; null before sign-in. */
	public InitialScreen getProgressView() {
		return InitialScreen.getInstance();
	}

	/** A waiting alert with the text over the owner screen until closeProgress. */
	public void showProgress(int type, Object icon, Object title, String text, Screen owner) {
		Alert alert = new Alert(null, text, null, null);
		// With FOREVER the alert stays until closeProgress; the canvas is named as the display to
		// return to when the alert is dismissed.
		alert.setTimeout(Alert.FOREVER);
		progress = alert;
		display.setCurrent(alert, canvas);
	}

	public void closeProgress() {
		// The canvas is restored only while the progress alert is still on screen, so a dialog
		// shown after it is not replaced.
		if (progress != null && display.getCurrent() == progress)
			display.setCurrent(canvas);
		progress = null;
	}

	// ---- chats (the chat-manager role is the core itself)

	public AppController getChatManager() {
		return this;
	}

	public Vector getOpenChats() {
		return openChats;
	}

	public Vector getOtherChats() {
		return otherChats;
	}

	/** The last message of the chat (ChatView.getTextOf), the contact list's preview. */
	public String getLastMessage(Object chat) {
		// Goes through getChatScreen, so the chat screen is created by the first call.
		return getChatScreen().getView().getTextOf(chat);
	}

	public synchronized ChatScreen getChatScreen() {
		// synchronized so two threads asking at once get the same ChatScreen.
		if (chatScreen == null)
			chatScreen = new ChatScreen();
		return chatScreen;
	}

	/** Opens the chat's tab and shows the chat screen. */
	public void openChat(Object chat) {
		getChatScreen().setTarget(chat);
		getChatScreen().show();
	}

	/** Closes a chat (contact, group or room); a room name only leaves the room. */
	public static void closeChat(Object chat) {
		// Needs the controller set by the MIDlet constructor.
		controller.getChatScreen().close(chat);
	}

	/** Sends the join presence to room@conference.domain/nick. */
	public static void joinRoom(String room) {
		ChatScreen.joinRoom(room);
	}

	/** The avatar of jid kept in memory, else the one in the cache store; null when none. */
	public Image getAvatar(String jid) {
		Image avatar = AppContext.getAvatar(jid);
		if (avatar == null && jid != null) {
			avatar = AppContext.getAvatarManager().loadAvatar(jid);
			// storeAvatar ignores null, so a jid with no cached avatar is searched in the store
			// again on the next call.
			AppContext.storeAvatar(jid, avatar);
		}
		return avatar;
	}

	// ---- messages (MessageList's display)

	/** Quick texts: ItemListScreen mode 1 (manage, from settings) or 2 (pick one, from a chat). */
	public void showQuickTexts(int mode, ItemPickListener listener) {
		ItemListScreen screen = new ItemListScreen(mode, listener);
		// init runs before setCurrent, so the screen is filled when onResize and onFocus reach it.
		screen.init();
		setCurrent(screen);
	}

	/** The messages screen over the stored messages and notifications (MessageStore). */
	public void showMessages() {
		setCurrent(new MessagesScreen(MessageStore.getRecords()));
	}

	/** Opens a stored message (types 1 and 2) over the list; back returns to the list. */
	public void showMessage(int type, AppController message, int account) {
		// The current screen is passed in as the one to return to.
		setCurrent(new MessageScreen(message, current));
	}

	/** Opens a notification (11 file, 14 voicemail) from a copy of its record. */
	public void showNotification(int type, AppController copy, AppController message, int account) {
		setCurrent(new MessageScreen(copy, current));
	}

	/** A subscription request's contact: the messages screen asks to accept or deny it. */
	public void showContact(int type, RosterItem contact, int account) {
		if (current instanceof MessagesScreen)
			((MessagesScreen) current).askAuthorization(contact);
	}

	public void setReturnView(int view) {
	}

	/** The id of the view shown: 21 for the messages screen (showMessages). */
	public static int getReturnViewId() {
		// Any screen other than the messages screen gives 0.
		return current instanceof MessagesScreen ? 21 : 0;
	}

	/** A subscription request (type 5) is answered through its contact, the others open. */
	public boolean isActionable() {
		return type != 5;
	}

	public static AppController copy(AppController record) {
		// Field-by-field copy; the String fields share the same immutable objects.
		AppController c = new AppController();
		c.type = record.type;
		c.read = record.read;
		c.id = record.id;
		c.sender = record.sender;
		c.time = record.time;
		c.date = record.date;
		c.title = record.title;
		c.contactId = record.contactId;
		return c;
	}

	// ---- ticker

	public void clearTicker() {
		canvas.setTicker(null);
	}

	public void showTicker(String text) {
		canvas.setTicker(new Ticker(text));
	}

	// ---- repaint and metrics

	public void repaint() {
		if (canvas != null)
			canvas.repaint();
	}

	public void requestRepaint() {
		repaint();
	}

	public void invalidate(boolean all) {
		repaint();
	}

	public void refresh() {
		repaint();
	}

	public void repaintNow() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/** Kinetic scrolling keeps the canvas repainting while it runs. */
	public void startScrolling() {
		scroller.start();
	}

	public void stopScrolling() {
		scroller.stop();
	}

	public void resetIdleTimer() {
	}

	public int getScreenWidth() {
		return canvas.getWidth();
	}

	public int getScreenHeight() {
		return canvas.getHeight();
	}

	public int getHeight() {
		return canvas.getHeight();
	}

	public int getCanvasHeight() {
		return canvas.getHeight();
	}

	public int getPageHeight() {
		return canvas.getHeight();
	}

	public int getVisibleRange() {
		return canvas.getHeight();
	}

	/** The canvas height in ChatView's scroll-limit formula (the same slot as getScreenHeight). */
	public int getHeaderHeight() {
		return canvas.getHeight();
	}

	// ---- dialogs and text input

	/**
	 * Dialog 7 asks yes or no: yes calls listener.onStepFailed(1), no onStepFailed(2). Any other
	 * type has one Ok command that calls listener.onStepEnd(type). The listener closes it.
	 */
	public void showDialog(int type, Object icon, String text, StepListener listener) {
		// Type 7 gets a confirmation alert with Ok and Cancel; every other type an information
		// alert with Ok only.
		Alert alert = new Alert(null, text, null, type == 7 ? AlertType.CONFIRMATION : AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(okCommand);
		if (type == 7)
			alert.addCommand(cancelCommand);
		alert.setCommandListener(this);
		// Alert, type and listener are kept so commandAction can match the alert and answer the
		// right listener.
		dialog = alert;
		dialogType = type;
		dialogListener = listener;
		// Shown without a next displayable; the alert stays until closeDialog or another
		// setCurrent replaces it.
		display.setCurrent(alert);
	}

	public void closeDialog() {
		// Clearing both means a late command from the closed alert no longer matches dialog and
		// reaches no listener.
		dialog = null;
		dialogListener = null;
		display.setCurrent(canvas);
		repaint();
	}

	public static void showAlert(int type, Object icon, String title, String text, Object next) {
		// With the default timeout the alert closes by itself and the canvas comes back.
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		controller.display.setCurrent(alert, canvas);
	}

	/**
	 * Opens a TextBox. Ok hands the text to the target (TextInputItem.resetText,
	 * ItemListScreen.saveName, MainScreen's room to join); Cancel hands null.
	 */
	public void showTextInput(Object icon, Object target, String title, String text, int maxSize,
			int constraints, boolean flag, Object extra1, Object extra2, boolean flag2) {
		// TextBox throws IllegalArgumentException when the text is longer than maxSize or breaks
		// the constraints.
		TextBox box = new TextBox(title, text, maxSize, constraints);
		box.addCommand(okCommand);
		box.addCommand(cancelCommand);
		box.setCommandListener(this);
		// Only one text input is tracked at a time; a new call replaces the previous target.
		textTarget = target;
		display.setCurrent(box);
	}

	/** TextInputItem's editor call. */
	public void open(Object icon, Object target, String title, String text, int maxSize,
			int constraints, boolean flag, Object extra1, Object extra2, boolean flag2) {
		showTextInput(icon, target, title, text, maxSize, constraints, flag, extra1, extra2, flag2);
	}

	public void closeTextInput() {
		textTarget = null;
		display.setCurrent(canvas);
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		if (d instanceof TextBox) {
			// Any command other than Ok yields null.
			String text = c == okCommand ? ((TextBox) d).getString() : null;
			// Copied before closeTextInput clears textTarget, so the join below still sees the
			// MainScreen.
			Object target = textTarget;
			// An ItemListScreen target gets the text, and the text box is not closed here.
			if (target instanceof ItemListScreen)
				((ItemListScreen) target).saveName(text);
			else {
				if (target instanceof TextInputItem)
					((TextInputItem) target).resetText(text);
				closeTextInput();
				// the contact list's Join room: a name joins that room
				if (target instanceof MainScreen && text != null && text.length() > 0)
					((MainScreen) target).getView().joinRoom(new ServerEntry(text));
			}
		} else if (d == dialog) {
			StepListener listener = dialogListener;
			// A dialog without a listener closes on any command.
			if (listener == null)
				closeDialog();
			else if (dialogType == 7)
				listener.onStepFailed(c == okCommand ? 1 : 2);
			else
				listener.onStepEnd(dialogType);
		}
	}

	// ---- static helpers

	public static int clamp(int value, int min, int max) {
		if (value < min)
			return min;
		if (value > max)
			return max;
		return value;
	}

	public static int parseInt(String s, int def) {
		// Surrounding spaces are trimmed; null or non-numeric text gives def, so parseInt(" 42 ",
		// 0) is 42 and parseInt("x", 7) is 7.
		if (s == null)
			return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String[] split(String s, char c) {
		Vector parts = new Vector();
		int start = 0;
		int i;
		// Empty pieces are kept: split("a,,b", ',') gives {"a", "", "b"}, and text without the
		// separator gives a one-element array.
		while ((i = s.indexOf(c, start)) != -1) {
			parts.addElement(s.substring(start, i));
			start = i + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String replace(String s, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int i;
		// Non-overlapping, left to right: replace("aaa", "aa", "b") gives "ba".
		while ((i = s.indexOf(from, start)) != -1) {
			sb.append(s.substring(start, i)).append(to);
			start = i + from.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/** Trimmed text; null becomes "". */
	public static String normalize(String s) {
		if (s == null)
			return "";
		return s.trim();
	}

	/** The text cut to fit the width, ending in "..." when cut. */
	public static String truncate(Font font, int width, String s) {
		if (s == null)
			return "";
		if (font.stringWidth(s) <= width)
			return s;
		int dots = font.stringWidth("...");
		int n = s.length();
		// Drops characters from the end until the prefix plus the dots fits; when nothing fits the
		// result is just "...".
		while (n > 0 && font.substringWidth(s, 0, n) + dots > width)
			n--;
		return s.substring(0, n) + "...";
	}

	public static String truncateText(Font font, int width, String s) {
		return truncate(font, width, s);
	}

	/** A title fitted to the width. */
	public static String getText(Font font, int width, String s) {
		return truncate(font, width, s);
	}

	/** A header text wrapped to the width. */
	public static String[] createLabel(Font font, int width, String s) {
		return wrapText(s, font, width, width, true);
	}

	/**
	 * Wraps the text into lines: the first line fits firstWidth, the others width. Line breaks
	 * in the text always start a new line. With words set, lines break after spaces where one
	 * is found; otherwise at any character.
	 */
	public static String[] wrapText(String text, Font font, int firstWidth, int width, boolean words) {
		Vector lines = new Vector();
		if (text == null)
			text = "";
		int lineWidth = firstWidth;
		int start = 0;
		int len = text.length();
		while (start < len) {
			int nl = text.indexOf('\n', start);
			int end = nl == -1 ? len : nl;
			int n = start;
			// Grows the line one character at a time while it fits: with every character 1 wide
			// and lineWidth 3, "ab cd" stops at n = 3, the space at 2 puts the break at 3, and the
			// lines become "ab" and "cd".
			while (n < end && font.substringWidth(text, start, n + 1 - start) <= lineWidth)
				n++;
			if (n < end) {
				// A single character wider than the line still takes one character, so the loop
				// always advances.
				if (n == start)
					n = start + 1;
				if (words) {
					int sp = text.lastIndexOf(' ', n);
					// Breaks after the last space within the fitting part, but only when that
					// space lies past the line start.
					if (sp > start && sp < n + 1)
						n = sp + 1;
				}
				// Trimmed so the space at a word break shows at neither line end.
				lines.addElement(text.substring(start, n).trim());
				start = n;
			} else {
				lines.addElement(text.substring(start, end));
				start = end + 1;
				// Text ending in a line break gets a final empty line.
				if (nl != -1 && start == len)
					lines.addElement("");
			}
			// Only the first line uses firstWidth.
			lineWidth = width;
		}
		// Empty or null text still yields one empty line.
		if (lines.size() == 0)
			lines.addElement("");
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** A copy scaled (nearest pixel) to width x height; alpha keeps the transparency. */
	public static Image scaleImage(Image image, int width, int height, boolean alpha) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] src = new int[w * h];
		image.getRGB(src, 0, w, 0, 0, w, h);
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Nearest-pixel mapping: scaling a width of 4 to 2, target x 1 reads source x 1 * 4 /
			// 2 = 2.
			int sy = y * h / height;
			for (int x = 0; x < width; x++)
				dst[y * width + x] = src[sy * w + x * w / width];
		}
		return Image.createRGBImage(dst, width, height, alpha);
	}

	/** A half-transparent copy (the idle/disabled form of an icon). */
	public static Image deriveImage(Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = (((rgb[i] >>> 24) / 2) << 24) | (rgb[i] & 0xFFFFFF);
		return Image.createRGBImage(rgb, w, h, true);
	}

	/** XmlElement text is read through a UTF-8 reader, so no second decoding is needed. */
	public static boolean needsUtf8Decoding() {
		return false;
	}

	/** Stanzas are written through a UTF-8 writer. */
	public static boolean useUtf8Writer() {
		return true;
	}

	/** The opening stream:stream tag for the domain from the JAD. */
	public static XmlElement createStreamHeader() {
		XmlElement header = new XmlElement("stream:stream", false);
		header.setAttribute("to", AppContext.getDomain());
		header.setAttribute("xmlns", "jabber:client");
		header.setAttribute("xmlns:stream", "http://etherx.jabber.org/streams");
		header.setAttribute("version", "1.0");
		return header;
	}

	/** HH:mm of the time. */
	public static String formatTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTime(new java.util.Date(millis));
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		// Zero-padded in the device's default time zone: 9 hours 5 minutes gives "09:05".
		return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
	}

	/** Bytes below 1024, else whole kilobytes. */
	public static String formatSize(int bytes) {
		if (bytes < 1024)
			return bytes + " B";
		// Whole kilobytes rounded down: 1536 gives "1 KB".
		return (bytes / 1024) + " KB";
	}

	public static void handleOutOfMemory() {
		System.gc();
	}

	/**
	 * The roster items that have (has true) or lack (has false) the capabilities: all of them when
	 * all is set, else any one.
	 */
	public static Vector filterByCapability(Vector items, boolean has, String[] caps, boolean all) {
		Vector result = new Vector();
		if (items == null)
			return result;
		for (int i = 0; i < items.size(); i++) {
			Object o = items.elementAt(i);
			// Elements that are not RosterItem are skipped.
			if (!(o instanceof RosterItem))
				continue;
			RosterItem item = (RosterItem) o;
			int found = 0;
			for (int j = 0; j < caps.length; j++)
				if (item.hasCapability(caps[j]))
					found++;
			// With caps {"a", "b"} and an item having only "a", found is 1: the all mode fails and
			// the any mode matches; the item is added when that result equals has.
			boolean match = all ? found == caps.length : found > 0;
			if (match == has)
				result.addElement(item);
		}
		return result;
	}

	/**
	 * The full-screen canvas: paints the current screen and hands it keys and pointer events as
	 * (keyCode, gameAction). Key codes stay as the device sends them (soft keys are
	 * Quabedor.getLeft/RightSoftKeyCode() with game action 0); the game action comes from the
	 * JAD's Quabedor-UP/DOWN/LEFT/RIGHT/OK codes, else from Canvas.getGameAction.
	 */
	public static class MainCanvas extends Canvas {
		private final AppController owner;

		MainCanvas(AppController owner) {
			this.owner = owner;
			// Full screen from the start, so soft keys reach keyPressed as raw key codes.
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			Screen screen = current;
			// With no screen set the canvas is filled white.
			if (screen == null) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, getWidth(), getHeight());
			} else
				screen.paintScreen(new PaintContext(g));
		}

		/** The y where the soft-key bar starts (the bottom of the canvas). */
		public int getSoftkeyBarTop() {
			return getHeight();
		}

		private int action(int keyCode) {
			if (keyCode == Quabedor.getLeftSoftKeyCode() || keyCode == Quabedor.getRightSoftKeyCode())
				return 0;
			int game = 0;
			try {
				// getGameAction throws IllegalArgumentException for codes it does not know; game
				// then stays 0.
				game = getGameAction(keyCode);
			} catch (IllegalArgumentException e) {
			}
			// A code from the JAD matches either the raw key code or the platform's game action,
			// and the result is the Canvas constant.
			if (keyCode == Quabedor.getUpKeyCode() || game == Quabedor.getUpKeyCode())
				return UP;
			if (keyCode == Quabedor.getDownKeyCode() || game == Quabedor.getDownKeyCode())
				return DOWN;
			if (keyCode == Quabedor.getLeftKeyCode() || game == Quabedor.getLeftKeyCode())
				return LEFT;
			if (keyCode == Quabedor.getRightKeyCode() || game == Quabedor.getRightKeyCode())
				return RIGHT;
			if (keyCode == Quabedor.getOkKeyCode() || game == Quabedor.getOkKeyCode())
				return FIRE;
			// Keys not mapped above keep the platform's own game action.
			return game;
		}

		protected void keyPressed(int keyCode) {
			owner.resetIdleTimer();
			Screen screen = current;
			if (screen == null)
				return;
			boolean left = keyCode == Quabedor.getLeftSoftKeyCode();
			// Soft keys on a language screen go to the controller's commandAction instead of the
			// screen.
			if (screen instanceof LanguageScreen && (left || keyCode == Quabedor.getRightSoftKeyCode()))
				owner.commandAction(screen, left);
			else
				screen.keyPressed(keyCode, action(keyCode));
			// Every input event repaints after the screen has handled it.
			repaint();
		}

		protected void keyReleased(int keyCode) {
			Screen screen = current;
			if (screen != null)
				screen.keyReleased(keyCode, action(keyCode));
			repaint();
		}

		protected void keyRepeated(int keyCode) {
			Screen screen = current;
			if (screen != null)
				screen.keyRepeated(keyCode, action(keyCode));
			repaint();
		}

		protected void pointerPressed(int x, int y) {
			owner.resetIdleTimer();
			Screen screen = current;
			if (screen != null)
				screen.pointerPressed(x, y);
			repaint();
		}

		protected void pointerDragged(int x, int y) {
			Screen screen = current;
			if (screen != null)
				screen.pointerDragged(x, y);
			repaint();
		}

		protected void pointerReleased(int x, int y) {
			Screen screen = current;
			if (screen != null)
				screen.pointerReleased(x, y);
			repaint();
		}

		protected void sizeChanged(int w, int h) {
			Screen screen = current;
			if (screen != null)
				screen.onResize(w, h);
			repaint();
		}

		/** A key press (and release) given to the current screen as if typed. */
		public void sendKey(int keyCode, int gameAction) {
			Screen screen = current;
			if (screen != null) {
				// Press and release are delivered back to back, with no repaint between them.
				screen.keyPressed(keyCode, gameAction);
				screen.keyReleased(keyCode, gameAction);
			}
			repaint();
		}

		/** A key press given to the current screen. */
		public void sendEvent(int keyCode, int gameAction) {
			Screen screen = current;
			if (screen != null)
				screen.keyPressed(keyCode, gameAction);
			repaint();
		}
	}
}
