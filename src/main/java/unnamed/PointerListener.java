package unnamed;

/**
 * onMove takes the vertical delta before the horizontal one.
 */
public interface PointerListener {
	public boolean onPointer(int x, int y);

	public void onMove(int deltaY, int deltaX);
}

// vi: sw=4 : ts=4
