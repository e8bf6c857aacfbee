/*
 * Base screen that the application canvas drives. It keeps the bar metrics derived from the canvas
 * size and fonts. It stacks its widgets vertically under the title and header rows. It paints the
 * widgets first, with the bars and menu on top. Key and pointer events go first to subclass hooks,
 * then to the soft keys or the open menu, and last to the widgets in the order they were added. A
 * widget that takes a pointer press keeps the drag and release that follow.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quabedor.Quabedor;

/**
 * Base of the screens. Not a Displayable: AppController's canvas calls paintScreen and forwards
 * keys and pointer events here. A screen holds a title, a header, the soft-key commands, a menu
 * and the widgets added with addWidget/addComponent, which it stacks, paints and feeds events.
 */
public abstract class Screen {
	/**
	 * Shared by all screens; the values stay 0 until updateMetrics finds a canvas.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/** The app core. */
	public AppController controller;
	/** Analytics tracker (the app core). */
	public AppController tracker;
	/** Content font (LanguageScreen and ItemListScreen pass it as the list/text font). */
	public Font contentFont;
	/** Header font: headerFont and titleFont. */
	public Font headerFont, titleFont;
	/** The width labels are cut to (≙ screenWidth). */
	public int titleWidth;
	/** Height available for the content list. */
	public int contentHeight;
	/** Whether the content is shown: contentVisible, listEnabled. */
	public boolean contentVisible, listEnabled;

	protected String title;
	protected String[] header;
	protected String leftCommand;
	protected String rightCommand;
	protected MenuPanel menu;
	protected Vector widgets = new Vector();
	private BaseView pressedWidget;

	/**
	 * The order matters here. The metrics are read first, and the fonts are set before
	 * contentHeight, because the header and footer heights come from the fonts.
	 */
	public Screen() {
		controller = AppController.getController();
		tracker = controller;
		updateMetrics();
		contentFont = FontUtil.defaultFont;
		headerFont = titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		titleWidth = screenWidth;
		contentHeight = getContentHeight();
	}

	// ---- metrics

	public static void updateMetrics() {
		// When there is no canvas yet, the previous sizes are kept.
		Canvas c = AppController.getCanvas();
		if (c != null) {
			screenWidth = c.getWidth();
			screenHeight = c.getHeight();
		}
	}

	public static int getScrollbarWidth() {
		return 4;
	}

	public static int getScrollbarTouchWidth() {
		return 20;
	}

	public static int getMargin() {
		return 5;
	}

	public int getWidth() {
		return screenWidth;
	}

	public int getHeight() {
		return screenHeight;
	}

	public int getAreaWidth() {
		return getWidth();
	}

	public int getAreaHeight() {
		return getHeight();
	}

	public int getOrientation() {
		// 1 only when width exceeds height; a square screen gives 0.
		return getWidth() > getHeight() ? 1 : 0;
	}

	public int getHeaderHeight() {
		// Font height plus 4 pixels of padding; a 16-pixel font gives 20.
		return headerFont.getHeight() + 4;
	}

	public int getFooterHeight() {
		return contentFont.getHeight() + 4;
	}

	public int getTitleHeight() {
		return getHeaderHeight();
	}

	public int getTopBarHeight() {
		return getHeaderHeight();
	}

	public int getBottomBarHeight() {
		return getFooterHeight();
	}

	public int getTop() {
		return getHeaderHeight();
	}

	public int getTopBound() {
		return getHeaderHeight();
	}

	public int getBottomBound() {
		return getHeight() - getFooterHeight();
	}

	public int getContentHeight() {
		// The space between the two bars. With height 320 and both bars 20, it is 280.
		return getBottomBound() - getTopBound();
	}

	/** The screen itself does not scroll; its widgets do. */
	protected int getScrollOffset() {
		return 0;
	}

	public int getScrollStep() {
		return 0;
	}

	public boolean canScrollUp() {
		return false;
	}

	public boolean canScrollDown() {
		return false;
	}

	public BasePanel getMenu() {
		// Null while the menu is closed, so callers see only an open menu.
		return (menu != null && menu.active) ? menu : null;
	}

	public Overlay getPopup() {
		return Overlay.current;
	}

	public boolean isActive() {
		return AppController.getCurrentScreen() == this;
	}

	// ---- content

	public void setTitle(String title) {
		this.title = title;
		repaint();
	}

	public void setHeader(String[] header) {
		this.header = header;
		// Header rows push the widgets down, so the layout is redone rather than only repainted.
		updateLayout();
	}

	public void setLeftCommand(String label) {
		leftCommand = label;
		repaint();
	}

	public void setRightCommand(String label) {
		rightCommand = label;
		repaint();
	}

	public void setSoftKeyLabel(String label) {
		setLeftCommand(label);
	}

	/** Menu items for the left soft key; null removes the menu. */
	public void setMenuItems(BasePanel[] items) {
		// Any old menu is dropped first, so passing null leaves the screen without one.
		menu = null;
		if (items != null) {
			menu = new MenuPanel(items, 0, null, this, true, 0, 0);
		}
		repaint();
	}

	public void addWidget(BaseView widget) {
		widgets.addElement(widget);
		updateLayout();
	}

	public void addComponent(BaseView widget) {
		addWidget(widget);
	}

	/** Removes the widgets and builds the content again. */
	public void reload() {
		widgets.removeAllElements();
		// Cleared so that a release arriving after the reload goes to no removed widget.
		pressedWidget = null;
		init();
		repaint();
	}

	/** Builds the content; subclasses that build in init() override it. */
	public void init() {
	}

	/** Stacks the widgets below the title and header. */
	public void updateLayout() {
		// Each header row takes one content-font line, plus 2 pixels in total. With a 20-pixel
		// title bar and two 16-pixel rows, the first widget starts at y 54, and each next widget
		// starts where the previous one ends.
		int y = getHeaderHeight();
		if (header != null)
			y += header.length * contentFont.getHeight() + 2;
		for (int i = 0; i < widgets.size(); i++) {
			BaseView w = (BaseView) widgets.elementAt(i);
			w.setOriginY(y);
			y += w.getHeight();
		}
		repaint();
	}

	public void repaint() {
		if (controller != null)
			controller.repaint();
	}

	// ---- lifecycle hooks

	public void onFocus() {
	}

	public void onLeave() {
	}

	public void onResize(int width, int height) {
		// These flags stay set until the views clear them through the clear methods further down.
		layoutChanged = scrollStopRequested = scrollResetPending = true;
		// Metrics are refreshed before titleWidth and contentHeight, which are derived from them,
		// and the layout uses the new heights.
		updateMetrics();
		titleWidth = screenWidth;
		contentHeight = getContentHeight();
		updateLayout();
	}

	public void onMove(int x, int y) {
		repaint();
	}

	// ---- command hooks

	/** Fire not taken by a widget. */
	public void onSelect() {
	}

	/** After a key or pointer event was handled. */
	public void onAfterSelect() {
	}

	/** The left soft key when the screen has no menu; by default the app core handles it. */
	public void onAdd() {
		controller.commandAction(this, true);
	}

	/** The right soft key; by default the app core handles it. */
	public void onBack() {
		controller.commandAction(this, false);
	}

	/** A menu item was chosen. */
	public void onCommand(BasePanel item) {
	}

	// ---- painting

	/** Draws the whole screen; the canvas calls it. */
	public void paintScreen(PaintContext g) {
		int w = getWidth();
		int h = getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		// Widgets are painted before the bars, so the title and soft-key bars cover any widget
		// that extends under them.
		if (contentVisible || listEnabled || widgets.size() > 0) {
			for (int i = 0; i < widgets.size(); i++)
				((BaseView) widgets.elementAt(i)).paint(g);
		}
		paintContent(g);
		// The clip is reset because widgets or paintContent may have narrowed it.
		g.setClip(0, 0, w, h);
		// title bar
		int headerHeight = getHeaderHeight();
		g.setColor(0x2A5DB0);
		g.fillRect(0, 0, w, headerHeight);
		if (title != null) {
			g.setColor(0xFFFFFF);
			g.setFont(headerFont);
			g.drawString(title, w / 2, 2, Graphics.TOP | Graphics.HCENTER);
		}
		if (header != null) {
			g.setColor(0xE0E0E0);
			g.fillRect(0, headerHeight, w, header.length * contentFont.getHeight() + 2);
			g.setColor(0);
			g.setFont(contentFont);
			for (int i = 0; i < header.length; i++)
				g.drawString(header[i], 2, headerHeight + 1 + i * contentFont.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		// soft-key bar
		int footerHeight = getFooterHeight();
		g.setColor(0x2A5DB0);
		g.fillRect(0, h - footerHeight, w, footerHeight);
		g.setColor(0xFFFFFF);
		g.setFont(contentFont);
		if (leftCommand != null)
			g.drawString(leftCommand, 2, h - footerHeight + 2, Graphics.TOP | Graphics.LEFT);
		if (rightCommand != null)
			g.drawString(rightCommand, w - 2, h - footerHeight + 2, Graphics.TOP | Graphics.RIGHT);
		// Drawn last, so the open menu sits above everything else.
		if (menu != null && menu.active)
			menu.paint(g);
	}

	/** Content drawn over the widgets (hook). */
	public void paintContent(PaintContext g) {
	}

	// ---- keys

	public void processKey(int keyCode, int gameAction) {
		keyPressed(keyCode, gameAction);
	}

	public void keyPressed(int keyCode, int gameAction) {
		// A subclass hook that consumes the key skips all other handling.
		if (onKeyPressed(keyCode, gameAction)) {
			repaint();
			return;
		}
		// Soft keys are checked before the menu, so they keep toggling and choosing from it even
		// while it is open.
		if (keyCode == Quabedor.getLeftSoftKeyCode()) {
			onLeftSoftKey();
		} else if (keyCode == Quabedor.getRightSoftKeyCode()) {
			onRightSoftKey();
		} else if (menu != null && menu.active) {
			if (menu.handleKey(keyCode, gameAction))
				onCommand(menu.getSelectedItem());
		} else {
			boolean done = false;
			// Widgets are asked in order of addition, and the first one that consumes the key
			// stops the search.
			for (int i = 0; i < widgets.size() && !done; i++)
				done = ((BaseView) widgets.elementAt(i)).handleKey(keyCode, gameAction);
			// FIRE selects even when a list took it as a check toggle (ItemListScreen's list)
			if (gameAction == Canvas.FIRE)
				onSelect();
			// Called only on this widget path, not for soft keys or menu keys.
			onAfterSelect();
		}
		repaint();
	}

	public void keyReleased(int keyCode, int gameAction) {
		if (!onKeyReleased(keyCode, gameAction)) {
			for (int i = 0; i < widgets.size(); i++)
				if (((BaseView) widgets.elementAt(i)).onKeyReleased(keyCode, gameAction))
					break;
		}
	}

	public void keyRepeated(int keyCode, int gameAction) {
		for (int i = 0; i < widgets.size(); i++)
			if (((BaseView) widgets.elementAt(i)).onKeyRepeated(keyCode, gameAction))
				return;
		// Repeats turn into presses only when no widget consumed them. Soft keys are left out, so
		// holding one does not toggle the menu over and over.
		if (keyCode != Quabedor.getLeftSoftKeyCode() && keyCode != Quabedor.getRightSoftKeyCode())
			keyPressed(keyCode, gameAction);
	}

	protected void onLeftSoftKey() {
		if (menu != null) {
			// With the menu open, the selected item is chosen and then the menu is closed. With it
			// closed, it opens. Either way, onCommand runs before the toggle.
			if (menu.active)
				onCommand(menu.getSelectedItem());
			menu.setActive(!menu.active);
		} else if (leftCommand != null) {
			onAdd();
		}
	}

	protected void onRightSoftKey() {
		// An open menu takes the right key as close, so Back is not fired.
		if (menu != null && menu.active)
			menu.setActive(false);
		else
			onBack();
	}

	/** Key hook; true when consumed. */
	public boolean onKeyPressed(int keyCode, int gameAction) {
		return false;
	}

	/** Key hook; true when consumed. */
	public boolean onKeyReleased(int keyCode, int gameAction) {
		return false;
	}

	// ---- pointer

	public void pointerPressed(int x, int y) {
		pressedWidget = null;
		// When a hook consumes the press, no widget is recorded, so the drag and release that
		// follow go to all widgets.
		if (onPointerPressed(x, y) || handleTouchDown(x, y)) {
			repaint();
			return;
		}
		if (menu != null && menu.active) {
			if (menu.pointerPressed(x, y))
				onCommand(menu.getSelectedItem());
			// The menu closes after any tap, whether or not an item was hit.
			menu.setActive(false);
		} else if (y >= getHeight() - getFooterHeight()) {
			// The footer is split at half width. At width 240, x 119 is the left key and x 120 is
			// the right key.
			if (x < getWidth() / 2)
				onLeftSoftKey();
			else
				onRightSoftKey();
		} else {
			for (int i = 0; i < widgets.size(); i++) {
				BaseView w = (BaseView) widgets.elementAt(i);
				if (w.onPointerPressed(x, y)) {
					// This widget becomes the target of the drag and release that follow.
					pressedWidget = w;
					break;
				}
			}
		}
		repaint();
	}

	public void pointerDragged(int x, int y) {
		// A consumed move returns without a repaint.
		if (handleTouchMove(x, y))
			return;
		if (pressedWidget != null)
			pressedWidget.onPointerDragged(x, y);
		else
			for (int i = 0; i < widgets.size(); i++)
				if (((BaseView) widgets.elementAt(i)).onPointerDragged(x, y))
					break;
		repaint();
	}

	public void pointerReleased(int x, int y) {
		if (onPointerReleased(x, y) || handleTouchUp(x, y)) {
			repaint();
			return;
		}
		// The pressed widget gets the release whether or not the pointer is still over it.
		if (pressedWidget != null)
			pressedWidget.onPointerReleased(x, y);
		else
			for (int i = 0; i < widgets.size(); i++)
				if (((BaseView) widgets.elementAt(i)).onPointerReleased(x, y))
					break;
		// Cleared after delivery, so a later release without a press goes to all widgets.
		pressedWidget = null;
		onAfterSelect();
		repaint();
	}

	/** Pointer hook; true when consumed. */
	public boolean onPointerPressed(int x, int y) {
		return false;
	}

	/** Pointer hook; true when consumed. */
	public boolean onPointerReleased(int x, int y) {
		return false;
	}

	public boolean handleTouchDown(int x, int y) {
		return false;
	}

	public boolean handleTouchUp(int x, int y) {
		return false;
	}

	public boolean handleTouchMove(int x, int y) {
		return false;
	}

	// ---- view metrics and flags read by the views

	private boolean layoutChanged, scrollStopRequested, scrollResetPending;

	public int getViewportHeight() {
		return getContentHeight();
	}

	public int getVisibleHeight() {
		return getContentHeight();
	}

	public int getViewHeight() {
		return getContentHeight();
	}

	public int getScreenHeight() {
		return getHeight();
	}

	public int getTopInset() {
		return getTopBound();
	}

	public int getBottomLimit() {
		return getBottomBound();
	}

	public int getSideBarWidth() {
		return getScrollbarWidth();
	}

	/** How far the content is taller than the viewport; the screen itself holds no overflow. */
	public int getContentOverflow() {
		// Always 0 here, like the scroll values above.
		return 0;
	}

	public Overlay getActivePopup() {
		return getPopup();
	}

	/** The widget a pointer press went to, or null. */
	public BaseView getStartedPointer() {
		return pressedWidget;
	}

	public boolean isScrolling() {
		return false;
	}

	/**
	 * The flag is set by onResize and stays true until a view calls clearLayoutChanged; the other
	 * two flags work the same way.
	 */
	public boolean isLayoutChanged() {
		return layoutChanged;
	}

	public void clearLayoutChanged() {
		layoutChanged = false;
	}

	public boolean isScrollStopRequested() {
		return scrollStopRequested;
	}

	public void clearScrollStopRequest() {
		scrollStopRequested = false;
	}

	public boolean isScrollResetPending() {
		return scrollResetPending;
	}

	public void clearScrollReset() {
		scrollResetPending = false;
	}

	public void updateHeader() {
		repaint();
	}

	public void refresh() {
		repaint();
	}

	public void repaintAll() {
		repaint();
	}
}
