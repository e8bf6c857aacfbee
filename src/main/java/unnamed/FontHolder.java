/*
 * Holds the current font and its id as shared statics, loaded and selected through FontUtil when
 * the class initializes and again on reloadFont; measureItem derives row heights from that font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontHolder {
	public static Font font;
	public static int fontId;

	static {
		fontId = FontUtil.getFontId();
		font = FontUtil.getFont(fontId);
		FontUtil.selectFont(fontId);
	}

	public static void reloadFont() {
		int newFontId = FontUtil.getFontId();

		fontId = newFontId;
		font = FontUtil.getFont(newFontId);
		FontUtil.selectFont(newFontId);
	}

	/**
	 * Ignores item and selected; with a 12-pixel font, type 9 gives 32, type 10 gives 24 and any
	 * other type 50.
	 */
	public static int measureItem(Object item, short itemType, int selected) {
		switch (itemType) {
			case 9:
				return font.getHeight() * 2 + 8;

			case 10:
				return font.getHeight() * 2;

			default:
				return 50;
		}
	}
}
