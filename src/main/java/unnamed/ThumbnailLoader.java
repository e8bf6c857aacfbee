package unnamed;

/**
 * Builds the thumbnail of a file entry off the caller's thread.
 */
public class ThumbnailLoader extends Thread {
	private final FileEntry entry;

	public ThumbnailLoader(FileEntry entry) {
		this.entry = entry;
	}

	public void run() {
		throw new RuntimeException("job 12: Files not finished");
	}
}
