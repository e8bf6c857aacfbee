/*
 * Provides the common base for views on a Screen, where several public fields are aliases of one
 * value, each read by different subclasses. The constructor and setOriginY write every alias of a
 * slot in one statement; any code that later writes only one alias leaves the others stale. Key
 * and pointer events come in through handleKey and onPointer*, which try a fixed chain of
 * overridable hooks and stop at the first that returns true. The layout entry points all compute
 * fullWidth and textWidth from width, and the refresh methods all end in one controller repaint.
 */
package unnamed;

/**
 * Base of all views drawn inside a Screen. The subclasses read some base slots under their own
 * names; every name of a slot that the base sets is set here together.
 */
public abstract class BaseView {
	// x slot: x, left, originX
	public int x, left, originX;
	// y slot (set by the screen layout): y, top, originY
	public int y, top, originY;
	public int anchor;
	public int width;
	public int height;
	// padding slots from the constructor
	public int paddingTop, topPadding;
	public int paddingBottom, bottomPadding, bottomInset;
	public int paddingLeft, leftPadding, leftInset;
	public int paddingRight, rightPadding, rightInset;
	// SegmentBar's topInset is the top padding; RosterScreen sets its own topInset
	public int topInset;
	// content and scroll slots, each set and read by the subclasses themselves
	public int contentHeight, totalHeight, scrollHeight;
	public int scrollOffset, scrollPos;
	public int lastPointerY, pointerY, lastY;
	public int requestedWidth, rowWidth, maxWidth, visibleWidth, innerWidth;
	public int fullWidth, textWidth, contentWidth, right;
	public int viewHeight, visibleHeight;
	public int topOffset, topMargin, marginTop, padding;
	public int bottomOffset, bottomMargin, marginBottom, gap, indent;
	public int observedScreenPosition;
	public int lastKey;
	public boolean focused, selected, editable, highlighted;
	// owning screen: screen, owner
	public Screen screen, owner;
	// the app core: controller, canvas, display, uiUtils, appController, ui, editor
	public AppController controller, canvas, display, uiUtils, appController, ui, editor;

	public BaseView(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight,
			Screen screen) {
		// Fields are separate ints, so later changes to x alone do not reach left or originX.
		this.x = this.left = this.originX = x;
		this.anchor = anchor;
		this.paddingTop = this.topPadding = this.topInset = paddingTop;
		this.paddingBottom = this.bottomPadding = this.bottomInset = paddingBottom;
		this.paddingLeft = this.leftPadding = this.leftInset = paddingLeft;
		this.paddingRight = this.rightPadding = this.rightInset = paddingRight;
		this.screen = this.owner = screen;
		// All seven core references point to the one object from getController; repaint checks
		// only controller for null.
		this.controller = this.canvas = this.display = this.uiUtils = this.appController = this.ui = this.editor = AppController
				.getController();
		// Without a screen, width stays 0 until a subclass sets it.
		if (screen != null)
			this.width = screen.getWidth();
	}

	/** Draws the view; MessageList names it drawItems. */
	public void paint(PaintContext g) {
		drawItems(g);
	}

	public void drawItems(PaintContext g) {
	}

	/** Sets the y slot under all its names; the screen layout calls it. */
	public void setOriginY(int y) {
		this.y = this.top = this.originY = y;
	}

	/** The scroll position (SelectableList keeps it in scrollPos). */
	public int getViewTop() {
		return scrollPos;
	}

	public int getY() {
		return y;
	}

	public int getHeight() {
		// The reported height includes the vertical padding: height 30 with paddings 2 and 2 gives
		// 34.
		return height + paddingTop + paddingBottom;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public boolean isSelectable() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isActive() {
		// Subclasses that override isEnabled change isActive as well.
		return isEnabled();
	}

	// layout after the width was set (names used by the subclasses)
	private void layoutWidth() {
		fullWidth = width;
		// The text area leaves room for the scrollbar; if the scrollbar width were 6, width 240
		// would give textWidth 234. This must run after width is set, or it uses the old width.
		textWidth = width - Screen.getScrollbarWidth();
	}

	public void setBGColor() {
		// setBGColor, initLayout and layoutBounds all run the same width layout, so any of them
		// can be used after a width change.
		layoutWidth();
	}

	public void initLayout() {
		layoutWidth();
	}

	public void layoutBounds() {
		layoutWidth();
	}

	// repaint (names used by the subclasses)
	public void repaint() {
		if (controller != null)
			controller.repaint();
	}

	public void invalidate() {
		repaint();
	}

	public void refresh() {
		repaint();
	}

	public void refreshItems() {
		repaint();
	}

	public void refreshLayout() {
		repaint();
	}

	// keys: the screen calls handleKey; it reaches the handler each subclass names
	public boolean handleKey(int keyCode, int gameAction) {
		// Short-circuit evaluation means onKey runs only when handleKeyPressed returns false, and
		// onKeyPressed only when both return false; onKeyReleased and onKeyRepeated are not part
		// of this chain.
		return handleKeyPressed(keyCode, gameAction) || onKey(keyCode, gameAction)
				|| onKeyPressed(keyCode, gameAction);
	}

	public boolean handleKeyPressed(int keyCode, int gameAction) {
		return false;
	}

	public boolean onKey(int keyCode, int gameAction) {
		return false;
	}

	public boolean onKeyPressed(int keyCode, int gameAction) {
		return false;
	}

	public boolean onKeyReleased(int keyCode, int gameAction) {
		return false;
	}

	public boolean onKeyRepeated(int keyCode, int gameAction) {
		return false;
	}

	// pointer: the screen calls onPointer*; they reach the handlers each subclass names
	public boolean onPointerPressed(int x, int y) {
		// The three press hooks are tried in this order and the first true ends the chain; drag
		// and release follow the same pattern with their own hook names.
		return pointerPressed(x, y) || handlePointerPressed(x, y) || handlePress(x, y);
	}

	public boolean onPointerDragged(int x, int y) {
		return pointerDragged(x, y) || handlePointerDragged(x, y) || handleDrag(x, y);
	}

	public boolean onPointerReleased(int x, int y) {
		return pointerReleased(x, y) || handlePointerReleased(x, y) || handleTap(x, y);
	}

	public boolean pointerPressed(int x, int y) {
		return false;
	}

	public boolean pointerDragged(int x, int y) {
		return false;
	}

	public boolean pointerReleased(int x, int y) {
		return false;
	}

	public boolean handlePointerPressed(int x, int y) {
		return false;
	}

	public boolean handlePointerDragged(int x, int y) {
		return false;
	}

	public boolean handlePointerReleased(int x, int y) {
		return false;
	}

	public boolean handlePress(int x, int y) {
		return false;
	}

	public boolean handleDrag(int x, int y) {
		return false;
	}

	public boolean handleTap(int x, int y) {
		return false;
	}
}
