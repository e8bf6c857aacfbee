/*
 * Stand-in: MicroEmulator 2.0.4's javax.microedition.media.Manager with one addition, the camera.
 * createPlayer("capture://video") gives the plain camera CameraPlayer; every other locator and
 * content type behaves as MicroEmulator's own Manager (null for locators, its sampled-audio and
 * MIDI players for streams, its tone generator).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
	private static final PCTone pcTone = new PCTone();

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if ("capture://video".equals(locator))
			return new CameraPlayer();
		// Any other locator, null included, gives null in this stub, whereas the JSR-135 Manager
		// throws MediaException, or IllegalArgumentException for null.
		return null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
