package unnamed;

public class MenuPanel extends BasePanel {
	protected void initFonts() {
		fontSize = FontUtil.getMenuFontSize();
		lineHeight = fontSize;
		font = FontUtil.getFont(fontSize);
		ready = true;
	}

	public MenuPanel(BasePanel[] panels, int selected, Layout layout,
			Screen screen, boolean autoSize, int offsetX, int offsetY) {
		super(panels, layout, screen, selected, screen.getWidth() - 20, null, autoSize,
				offsetX, offsetY);
	}

	protected boolean adjustLayout(Screen screen) {
		boolean fits = computeSize(
				screen,
				canvas.getHeight() - screen.getFooterHeight() - screen.getHeaderHeight()
						- 5, 2);
		int maxHeight = canvas.getSoftkeyBarTop() - 5 - 1 - 5;
		if (panelHeight > maxHeight) {
			panelHeight = maxHeight;
		}

		if (position == 3 && !active) {
			top = canvas.getSoftkeyBarTop() - 5 - 1 - 5
					- panelHeight;
		} else if (position == 3 && active) {
			if (top < 2) {
				top = 2;
			}
		} else if (position == 2 && top + panelHeight > maxHeight) {
			top -= top + panelHeight - maxHeight;
			if (top < 2) {
				top = 2;
			}
		}

		return fits;
	}

	protected void updateVisibility() {
		if (active) {
			relayout();
		}

	}

	public static int getLineHeight() {
		return lineHeight;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void setReady(boolean ready) {
		MenuPanel.ready = ready;
	}

	private static boolean ready = false;
	private static int lineHeight = 0;
}
