/*
 * Starts the MIDlet in a headless MicroEmulator once per JVM and gives the tests ways to wait on
 * it. await polls a condition every 50 ms for up to 20 s. runSerially queues a task on the
 * display's event thread and then awaits a flag that the task sets. press and awaitTextBox are
 * built on these two. boot must run before the others, since they all reach the MIDlet through
 * Quabedor.getInstance().
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

import com.quabedor.Quabedor;

/**
 * Boots MicroEmulator inside the test JVM once, as the README starts the MIDlet, and waits for
 * conditions on the running application.
 */
final class Emulator {
	/**
	 * Set before the emulator starts, so any later boot returns at once, even after a boot that
	 * failed partway; boot is synchronized, so two callers cannot both launch an emulator.
	 */
	private static boolean booted;

	interface Condition {
		boolean holds() throws Exception;
	}

	static synchronized void boot() throws Exception {
		if (booted) {
			return;
		}
		booted = true;
		// Set before Headless.main runs, so AWT loads without needing a window system.
		System.setProperty("java.awt.headless", "true");
		Thread host = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
						"--impl", "org.microemu.cldc.file.FileSystem",
						"--propertiesjad", "src/main/jad/Quabedor.jad", "--appclassloader", "system",
						"com.quabedor.Quabedor" });
			}
		});
		host.start();
		// The join is bounded; if main has not returned after 20 s, boot goes on and the await
		// below still fails it if no screen was set.
		host.join(20000); // Headless.main returns once startApp has
		await("the MIDlet's first screen", new Condition() {
			public boolean holds() {
				return AppController.getCurrentScreen() != null;
			}
		});
		// Display.setCurrent(Displayable) is queued: the screens startApp set are shown once the
		// display's event queue reaches a runnable put after them
		runSerially(new Runnable() {
			public void run() {
			}
		});
	}

	/** Runs task on the display's event thread, after what is queued there, and waits for it. */
	static void runSerially(final Runnable task) throws Exception {
		// A one-element array lets the anonymous runnable flip a flag that the caller polls; if
		// task throws, the flag is never set and the await fails after 20 s.
		final boolean[] done = new boolean[1];
		Display.getDisplay(Quabedor.getInstance()).callSerially(new Runnable() {
			public void run() {
				task.run();
				done[0] = true;
			}
		});
		await("the display's event queue", new Condition() {
			public boolean holds() {
				return done[0];
			}
		});
	}

	/** A key pressed on the display's event thread, as the phone delivers it: between paints. */
	static void press(final Screen screen, final int gameAction) throws Exception {
		runSerially(new Runnable() {
			public void run() {
				screen.keyPressed(0, gameAction);
			}
		});
	}

	/** The phone's text box, once it shows. */
	static TextBox awaitTextBox() throws Exception {
		await("the text box", new Condition() {
			public boolean holds() {
				return Display.getDisplay(Quabedor.getInstance()).getCurrent() instanceof TextBox;
			}
		});
		return (TextBox) Display.getDisplay(Quabedor.getInstance()).getCurrent();
	}

	static void await(String what, Condition condition) throws Exception {
		// The condition is checked before the deadline, so a condition that already holds returns
		// without sleeping; otherwise it is seen within about 50 ms of becoming true.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
