/*
 * Small static helpers for protocol names and camera encoding, plus an instance that ends a file
 * browser's playback when the player finishes.
 */
package unnamed;

/**
 * The resource roles FontUtil does not take: protocol names, the camera's default encoding, and
 * the target JabberStream tells when a player finished.
 */
public class ResourceLoader {
	/** The network's name as RosterItem found it; "Jabber" when it found none. */
	public static String getProtocolName(String network) {
		if (network == null)
			return "Jabber";
		// Any non-null value is returned unchanged, including an empty string.
		return network;
	}

	/** The first snapshot encoding the device lists, or null for the device default. */
	public static String getDefaultEncoding() {
		String encodings = System.getProperty("video.snapshot.encodings");
		if (encodings == null)
			return null;
		// The property is a space-separated list. For "x y" the result is "x", and a value with no
		// space is returned whole. A value that starts with a space yields an empty string.
		int space = encodings.indexOf(' ');
		return space == -1 ? encodings : encodings.substring(0, space);
	}

	/** The file browser whose playback this instance ends. */
	private FileManagerScreen player;

	public ResourceLoader(FileManagerScreen player) {
		this.player = player;
	}

	/** The player stopped, ended or failed: the file browser's playback state ends. */
	public void onPlaybackFinished() {
		player.stopPlayback();
	}
}
