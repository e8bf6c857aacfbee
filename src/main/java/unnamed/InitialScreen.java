/*
 * Drives sign-in as a chain of timed steps. signIn() saves the fields, makes this screen the
 * connection's progress and control listener, and opens the connection. ServerConnection then
 * reports each finished or failed step through onPageLoaded or onPageFailed, which move the static
 * state forward or into a failure state. Every step restarts a repeating timer whose
 * TimeoutTimerTask calls advance() when a step hangs. Strings' data listener acts as the gate:
 * step callbacks act only while it points at this screen, so detaching it silences a cancelled or
 * failed attempt. onShow and onHide, called by the connection, finish the sign-in or begin the
 * reconnection view.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import com.quabedor.Quabedor;

/**
 * The sign-in screen: the account and password fields, then the connection steps, each watched by
 * a TimeoutTimerTask. States (as TimeoutTimerTask reads them): 0 connecting, 1 stream opened
 * (waiting for the server's features), 2 the form, 7 connection failed, 10 auth (11 failed),
 * 12 bind (13 failed), 14 session (15 failed), 16 roster (18 failed), 19 presence (21 failed),
 * 20 signed in. Also the progress view of the reconnection rounds (restart()).
 */
public class InitialScreen extends Screen implements DataListener, ControlListener {
	/**
	 * Milliseconds a step may take: the watch timer first fires after 20 s and then every 20 s
	 * until it is stopped.
	 */
	private static final long TIMEOUT = 20000;

	private static InitialScreen instance;
	/**
	 * Static so getState() can answer before any screen exists; it starts at 2, the form.
	 */
	private static int state = 2;

	private final ServerConnection connection;
	private final TextInputItem account;
	private final TextInputItem password;
	/**
	 * The field drawn as focused and given the keys; once the form has been shown it is always
	 * account or password.
	 */
	private TextInputItem focus;
	/**
	 * True only while the form is up; the key, pointer and Ok handlers act on the fields only
	 * then.
	 */
	private boolean formShown;
	/**
	 * The running watch timer of the current step, or null; step() and stopTimer() keep at most
	 * one alive.
	 */
	private Timer timer;

	private InitialScreen() {
		connection = AppContext.getMainService();
		account = new TextInputItem(0, 0, 2, 2, 4, 4, this, null, TextField.ANY, 64, "Account", null);
		password = new TextInputItem(0, 0, 2, 2, 4, 4, this, null, TextField.PASSWORD, 64, "Password", null);
		account.setText(AppContext.getSettings().account);
		password.setText(AppContext.getSettings().password);
		setTitle("Quabedor");
	}

	/** The sign-in screen, null before the first open(). */
	public static InitialScreen getInstance() {
		return instance;
	}

	/**
	 * Shows the sign-in screen. connect: sign in at once with the kept account (an empty account
	 * leaves the form up); else the form waits for Ok.
	 */
	public static void open(boolean connect) {
		if (instance == null) {
			// Created once and reused, so the fields keep what was typed between openings.
			instance = new InitialScreen();
		}
		instance.controller.setCurrent(instance);
		if (connect) {
			instance.signIn();
		} else {
			instance.showForm(null);
		}
	}

	public static int getState() {
		return state;
	}

	static void stopTimeoutTimer(InitialScreen screen) {
		screen.stopTimer();
	}

	static ServerConnection getConnection(InitialScreen screen) {
		return screen.connection;
	}

	/**
	 * These step accessors all return the screen itself: every step is a state of this one object.
	 */
	static InitialScreen getAuthStep(InitialScreen screen) {
		return screen;
	}

	static InitialScreen getBindStep(InitialScreen screen) {
		return screen;
	}

	static InitialScreen getSessionStep(InitialScreen screen) {
		return screen;
	}

	static InitialScreen getRosterStep(InitialScreen screen) {
		return screen;
	}

	static InitialScreen getPresenceStep(InitialScreen screen) {
		return screen;
	}

	public TextInputItem getAccountItem() {
		return account;
	}

	public TextInputItem getPasswordItem() {
		return password;
	}

	// ---- the form

	private synchronized void showForm(String message) {
		state = 2;
		formShown = true;
		stopTimer();
		// Progress headers and any earlier widgets are removed, so the two fields are the only
		// widgets.
		widgets.removeAllElements();
		setHeader(message == null ? null : new String[] { message });
		addWidget(account);
		addWidget(password);
		// The password gets focus only when an account is filled in and the password is empty;
		// e.g. account "bob" with password "" focuses the password, while both empty focuses the
		// account.
		setFocus(account.getText().length() == 0 || password.getText().length() > 0 ? account : password);
		setLeftCommand("Ok");
		setRightCommand("Exit");
	}

	private void setFocus(TextInputItem item) {
		if (focus != null) {
			focus.setFocused(false);
		}
		focus = item;
		if (focus != null) {
			focus.setFocused(true);
		}
	}

	/** Ok: signs in with what the fields hold. An empty account signs in nowhere. */
	public void onAdd() {
		if (formShown) {
			signIn();
		}
	}

	/** Exit on the form; Cancel while connecting, which also ends the reconnection rounds. */
	public void onBack() {
		if (formShown) {
			Quabedor.quit();
		} else if (state != 20) {
			showForm(null);
			Strings.setDataListener(null);
			connection.stopReconnecting();
			connection.abort();
		}
	}

	/** Up and down move between the fields; Fire opens the editor of the focused one. */
	public boolean onKeyPressed(int keyCode, int gameAction) {
		// Soft keys are left to the screen's commands, and every key is left alone while the
		// progress view is up.
		if (!formShown || keyCode == Quabedor.getLeftSoftKeyCode() || keyCode == Quabedor.getRightSoftKeyCode()) {
			return false;
		}
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			// With only two fields, Up and Down both toggle the focus.
			setFocus(focus == account ? password : account);
		} else if (focus != null) {
			focus.handleKeyPressed(keyCode, gameAction);
		}
		return true;
	}

	public boolean onPointerPressed(int x, int y) {
		// Touches in the footer belong to the soft commands.
		if (!formShown || y >= getHeight() - getFooterHeight()) {
			return false;
		}
		TextInputItem hit = account.containsPoint(x, y) ? account : password.containsPoint(x, y) ? password : null;
		if (hit != null) {
			setFocus(hit);
			// A tap focuses the field and opens its editor, as Fire would.
			hit.handleKeyPressed(0, Canvas.FIRE);
		}
		return true;
	}

	// ---- the steps

	/** Starts signing in with the fields' account and password. */
	public synchronized void signIn() {
		String user = account.getText();
		// No account: nothing is sent, and the form stays or returns.
		if (user.length() == 0) {
			showForm(null);
			return;
		}
		// The settings object takes the values now; they are written to storage only in onShow(),
		// after a successful sign-in.
		AppContext.getSettings().account = user;
		AppContext.getSettings().password = password.getText();
		connection.setAccount(user, password.getText());
		// The listeners are set before open() so the connection's first callbacks already reach
		// this screen.
		connection.setProgressListener(this);
		connection.setListener(this);
		showProgress();
		connection.open();
	}

	/** The progress view again: a new reconnection round starts. */
	public synchronized void restart() {
		showProgress();
		// Unlike signIn(), this also makes this screen the current one.
		controller.setCurrent(this);
	}

	private void showProgress() {
		formShown = false;
		widgets.removeAllElements();
		setLeftCommand(null);
		setRightCommand("Cancel");
		// Registering here opens the gate for onPageLoaded and onPageFailed.
		Strings.setDataListener(this);
		step(0);
	}

	/** Enters a step state and watches it anew. */
	private void step(int newState) {
		state = newState;
		setHeader(new String[] { stepText(newState) });
		// The previous step's timer is cancelled before a new one starts, so only the current step
		// can time out.
		stopTimer();
		timer = new Timer();
		// A fresh Timer is made each time, since a cancelled java.util.Timer cannot schedule
		// again.
		timer.schedule(new TimeoutTimerTask(this, null), TIMEOUT, TIMEOUT);
	}

	private synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private static String stepText(int state) {
		switch (state) {
		case 0:
			return "Connecting...";
		case 1:
			return "Opening the stream...";
		case 10:
			return "Signing in...";
		case 12:
			return "Binding the resource...";
		case 14:
			return "Starting the session...";
		case 16:
			return "Loading the contacts...";
		case 19:
			return "Sending the presence...";
		case 7:
			return "The server cannot be reached.";
		case 11:
			return "Wrong account or password.";
		// The other failure states, 13, 15, 18 and 21, share this text, e.g. "Sign-in failed
		// (13).".
		default:
			return "Sign-in failed (" + state + ").";
		}
	}

	/**
	 * A step timed out (TimeoutTimerTask): the attempt is given up in the failure state.
	 */
	public synchronized void advance(short newState, boolean ok) {
		// When ok is set, this is a plain move to newState with a fresh timer.
		if (ok) {
			step(newState);
			return;
		}
		fail(newState, "Timed out (" + newState + ").");
		// The connection is aborted only after the state and header already show the failure.
		connection.abort();
	}

	/**
	 * Ends in a failure state. During reconnection rounds the rounds go on (the next one restarts
	 * this view); otherwise the form shows again with the message.
	 */
	private void fail(int failState, String message) {
		stopTimer();
		// A ReconnectManager as the connection's listener marks a reconnection round: the view
		// stays, keeps listening, and only its header changes.
		if (connection.getListener() instanceof ReconnectManager) {
			state = failState;
			setHeader(new String[] { message });
			Strings.setDataListener(this);
		} else {
			Strings.setDataListener(null);
			// showForm() resets state to 2, so the failure state is written after it; getState()
			// then gives e.g. 11 after a wrong password.
			showForm(message);
			state = failState;
		}
	}

	// ---- DataListener: the steps of ServerConnection

	public synchronized void onPageLoaded(int step) {
		// Callbacks of an attempt that was cancelled or handed back to the form are ignored.
		if (Strings.getDataListener() != this) {
			return;
		}
		// Each finished step enters the next: 0, 1, 10, 12, 14, 16, 19, then 20 once the presence
		// is sent; any other id changes nothing.
		switch (step) {
		case 0:
			step(1);
			break;
		case 1:
			step(10);
			break;
		case 10:
			step(12);
			break;
		case 12:
			step(14);
			break;
		case 14:
			step(16);
			break;
		case 16:
			step(19);
			break;
		case 19:
			// The last step needs no further watch.
			stopTimer();
			state = 20;
			break;
		}
	}

	public synchronized void onPageFailed(int step) {
		if (Strings.getDataListener() != this) {
			return;
		}
		// Maps a step to its failure state: connect and stream (0, 1) give 7, roster 16 gives 18,
		// presence 19 gives 21, and the rest give the step plus one, e.g. auth 10 gives 11 and
		// bind 12 gives 13.
		int failState = step == 0 || step == 1 ? 7 : step == 16 ? 18 : step == 19 ? 21 : step + 1;
		fail(failState, stepText(failState));
	}

	public void onListLoaded(Vector data) {
	}

	public void onDataLoaded(byte[] data) {
	}

	public void onImageLoaded(Image image) {
	}

	// ---- ControlListener: the connection

	/**
	 * Signed in (also after a reconnection): the account is kept, the contact list shows and the
	 * saved rooms are joined again.
	 */
	public void onShow() {
		// Only the state change holds the monitor; saving the settings and switching screens run
		// outside it.
		synchronized (this) {
			stopTimer();
			state = 20;
			Strings.setDataListener(null);
		}
		AppContext.saveSettings(AppContext.getSettings());
		controller.showMainScreen();
		controller.getMainScreen().getView().joinSavedRooms();
	}

	/**
	 * The connection closed. Signed in, the link was lost and reconnection rounds follow (this
	 * view watches their steps); while signing in, the server could not be reached.
	 */
	public synchronized void onHide() {
		// A drop after sign-in resets to step 0 and listens again, so the coming reconnection
		// steps update this view. A drop while the form or a failure state is shown is ignored.
		if (state == 20) {
			state = 0;
			Strings.setDataListener(this);
		} else if (isStep(state)) {
			fail(7, stepText(7));
		}
	}

	/** The connection failed for good (no network access, or no more rounds). */
	public synchronized void onRefresh() {
		// Only a step under way turns into failure 7; the form and failure states stay as they
		// are.
		if (isStep(state)) {
			fail(7, stepText(7));
		}
	}

	/** A state of a step under way (not the form, a failure or signed in). */
	private static boolean isStep(int state) {
		return state == 0 || state == 1 || state == 10 || state == 12 || state == 14 || state == 16 || state == 19;
	}

	public void onToggle(boolean shown) {
	}
}
