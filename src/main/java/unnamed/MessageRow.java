/*
 * Three independent uses share one class: plain bounds setters and getters, a one-dimensional
 * fling scroller that tells the AppController when scrolling starts and stops, and two public
 * label fields. Each use touches only its own fields, except reset(), which clears the bounds and
 * also stops any fling.
 */
package unnamed;

/**
 * Row bounds of a list (new MessageRow()), the kinetic scroller of a view
 * (new MessageRow(controller)) and the label of a list entry (new MessageRow(item)). The views name
 * the same calls differently; the aliases are kept side by side.
 */
public class MessageRow {
	// row bounds
	private int x, y, width, height;
	private int type;
	private MessageRow child;

	// kinetic scroller
	private AppController controller;
	private int pressY;
	private int lastY;
	private float velocity;
	/**
	 * True while a fling is under way; only fling() sets it, and stop() clears it.
	 */
	private boolean running;

	// list entry label
	public String text;
	public int count;

	public MessageRow() {
	}

	public MessageRow(AppController controller) {
		this.controller = controller;
	}

	public MessageRow(BaseItem item) {
	}

	public static void setTransition(int kind) {
	}

	// ---- row bounds

	public void setX(int x) {
		this.x = x;
	}

	public void setLeft(int x) {
		setX(x);
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setTop(int y) {
		setY(y);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setSelectable(boolean selectable) {
	}

	public void setChild(MessageRow child) {
		this.child = child;
	}

	public MessageRow getChild() {
		return child;
	}

	public int getX() {
		return x;
	}

	public int getOffset() {
		return getX();
	}

	public int getTop() {
		return y;
	}

	public int getStart() {
		return getTop();
	}

	public int getBottom() {
		return y + height;
	}

	public int getEnd() {
		return getBottom();
	}

	/** A row with no width set spans the whole width. */
	public boolean contains(int px, int py) {
		if (py < y || py >= y + height)
			return false;
		// A row covers y up to but not including y + height; e.g. y 10 with height 20 holds 10 to
		// 29.
		return width <= 0 || (px >= x && px < x + width);
	}

	/** Clears the bounds and stops scrolling. */
	public void reset() {
		x = y = width = height = type = 0;
		child = null;
		stop();
	}

	// ---- kinetic scroller

	public void press(int py) {
		// A press halts a running fling before the new drag starts.
		stop();
		pressY = lastY = py;
		velocity = 0;
	}

	public void startDrag(int py) {
		press(py);
	}

	/** Pointer moved: velocity is the last step (positive downwards). */
	public void drag(int py) {
		// Only the last move counts: moving from 100 to 112 gives velocity 12.
		velocity = py - lastY;
		lastY = py;
	}

	public void dragTo(int py) {
		drag(py);
	}

	public void move(int py) {
		drag(py);
	}

	/** Pointer released: keeps moving with the last velocity, slowing down, while the app's
	 * ScrollerMovementController repaints. */
	public void fling() {
		// A release with no movement at the last drag sample starts no fling.
		running = velocity != 0;
		if (running && controller != null)
			controller.startScrolling();
	}

	public void release() {
		fling();
	}

	public float getVelocity() {
		return velocity;
	}

	/** Pixels moved since the press. */
	public int getDragDistance() {
		// E.g. pressed at 100 and dragged to 70 gives 30.
		int d = lastY - pressY;
		return d < 0 ? -d : d;
	}

	public int getPressCount() {
		return getDragDistance();
	}

	public int getSampleCount() {
		return getDragDistance();
	}

	public int getTime() {
		return getDragDistance();
	}

	/** The next step of a fling (to subtract from the scroll offset). */
	public int getScrollDelta() {
		if (!running)
			return 0;
		int step = (int) velocity;
		// Velocity decays by a tenth per call: starting at 20 the calls return 20, then 18, 16, 14
		// and 13 (truncated), until it drops below 1 and the fling stops.
		velocity = velocity * 9 / 10;
		if (velocity > -1 && velocity < 1)
			stop();
		return step;
	}

	public int getDelta() {
		return getScrollDelta();
	}

	public int nextOffset() {
		return getScrollDelta();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isScrolling() {
		return isRunning();
	}

	public boolean isMoving() {
		return isRunning();
	}

	public void stop() {
		// The controller is told only if a fling was running, so stopping an idle scroller sends
		// nothing.
		if (running && controller != null)
			controller.stopScrolling();
		running = false;
		velocity = 0;
	}
}
