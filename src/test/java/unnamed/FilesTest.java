/*
 * Creates a temporary home directory holding a music and a pictures folder, with a 64×48 PNG and a
 * short WAV, before the emulator boots. It then drives FileManagerScreen directly: open picks a
 * listed entry by name and calls screen.open, and onBack climbs one level. Both tests start from
 * the same top level, and the browsing test ends there again with three onBack calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Browses files that the test puts into the emulated file system (user.home/.microemulator/filesystem/root1). */
public class FilesTest {
	private static FileManagerScreen screen;

	@BeforeClass
	public static void putFiles() throws Exception {
		File home = Files.createTempDirectory("files").toFile();
		// user.home must be set before Emulator.boot, because the emulated file system root lives
		// under it; if another class has already booted the emulator in this JVM, boot returns at
		// once.
		System.setProperty("user.home", home.getPath());
		File root = new File(home, ".microemulator/filesystem/root1");
		new File(root, "music").mkdirs();
		new File(root, "pictures").mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(root, "pictures/pic.png"));
		// 8000 samples/s × 2 bytes × 5/2 gives 40000 bytes; the frame count below, 40000 / 2 =
		// 20000 frames, is 2.5 s at 8000 frames/s.
		byte[] sound = new byte[8000 * 2 * 5 / 2]; // 2.5 s of silence, 8 kHz 16 bit mono
		AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sound), format, sound.length / 2),
				AudioFileFormat.Type.WAVE, new File(root, "music/tone.wav"));
		Emulator.boot();
		screen = new FileManagerScreen();
		AppController.getController().setCurrent(screen);
	}

	private static void open(String name) {
		// Linear search; the first entry with a matching name is opened, and a missing name fails
		// with the current folder in the message.
		for (int i = 0; i < screen.getEntries().size(); i++)
			if (((FileEntry) screen.getEntries().elementAt(i)).name.equals(name)) {
				screen.open(i);
				return;
			}
		throw new AssertionError(name + " not listed in " + screen.getFolder());
	}

	@Test
	public void browsesIntoAFolderAndBack() throws Exception {
		open("root1");
		assertEquals("file:///root1/", screen.getFolder());
		// root1 holds exactly the two folders made above.
		assertEquals(2, screen.getEntries().size());
		open("pictures");
		final FileEntry picture = (FileEntry) screen.getEntries().elementAt(0);
		// The entry starts with the shared picture icon; the loop waits until some other icon
		// replaces it.
		Emulator.await("the thumbnail", new Emulator.Condition() {
			public boolean holds() {
				return picture.getIcon() != FileManagerScreen.getPictureIcon();
			}
		});
		// The thumbnail is 16 px wide, scaled down from the 64 px PNG.
		assertEquals(16, picture.getIcon().getWidth());
		open("pic.png");
		Emulator.await("the picture scaled to the screen width", new Emulator.Condition() {
			public boolean holds() {
				// The shown picture is as wide as the screen less 22 pixels.
				return FileManagerScreen.getSnapshotImage(screen).getWidth() == Screen.screenWidth - 22;
			}
		});
		screen.onBack();
		screen.onBack();
		assertEquals("file:///root1/", screen.getFolder());
		screen.onBack();
	}

	@Test
	public void theProgressBarReachesItsEnd() throws Exception {
		open("root1");
		open("music");
		open("tone.wav");
		assertTrue(FileManagerScreen.isPlaying(screen));
		// The duration is in whole seconds: 2.5 s of sound reports 2.
		assertEquals(2, FileManagerScreen.getDuration(screen));
		Emulator.await("the end of the sound", new Emulator.Condition() {
			public boolean holds() {
				return !FileManagerScreen.isPlaying(screen);
			}
		});
		// Once playback stops, the progress bar sits at its maximum.
		assertEquals(screen.getMaxValue(), screen.getValue());
		screen.onBack();
	}
}
