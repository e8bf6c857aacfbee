package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import com.quabedor.Quabedor;

/**
 * Boots MicroEmulator inside the test JVM once, as the README starts the MIDlet, and waits for
 * conditions on the running application.
 */
final class Emulator {
	private static boolean booted;

	interface Condition {
		boolean holds() throws Exception;
	}

	static synchronized void boot() throws Exception {
		if (booted) {
			return;
		}
		booted = true;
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
		host.join(20000); // Headless.main returns once startApp has
		await("the MIDlet's first screen", new Condition() {
			public boolean holds() {
				return AppController.getCurrentScreen() != null;
			}
		});
		// Display.setCurrent(Displayable) is queued: the screens startApp set are shown once the
		// display's event queue reaches a runnable put after them
		final boolean[] shown = new boolean[1];
		Display.getDisplay(Quabedor.getInstance()).callSerially(new Runnable() {
			public void run() {
				shown[0] = true;
			}
		});
		await("the display's queued screens", new Condition() {
			public boolean holds() {
				return shown[0];
			}
		});
	}

	/** A key pressed on the display's event thread, as the phone delivers it: between paints. */
	static void press(final Screen screen, final int gameAction) throws Exception {
		final boolean[] done = new boolean[1];
		Display.getDisplay(Quabedor.getInstance()).callSerially(new Runnable() {
			public void run() {
				screen.keyPressed(0, gameAction);
				done[0] = true;
			}
		});
		await("the key", new Condition() {
			public boolean holds() {
				return done[0];
			}
		});
	}

	static void await(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
