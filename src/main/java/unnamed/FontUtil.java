/*
 * All members are static and share mutable state: the two fonts, the namesChanged flag, the
 * language list and two icon caches keyed by community. A font code is split into style and size
 * bits. Images load from /name.png and give null on failure, and gradients are drawn one line per
 * pixel. loadLanguages must run before getSavedIndex or saveLanguage can match codes. The chosen
 * code is kept as record 1 of the "language" record store.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.quabedor.Quabedor;

/**
 * Fonts, images, drawing helpers and the language list. A font code is a MIDP size
 * (Font.SIZE_*) or'ed with a style (Font.STYLE_*); the bits do not overlap.
 */
public class FontUtil {
	public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font secondaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Set when contact names changed, so open chats rebuild their lines. */
	public static boolean namesChanged;
	/** The languages: String[]{display name, code}, from /lang/languages.txt. */
	public static Vector languages;

	private static final String LANGUAGE_STORE = "language";

	public static Font getFont(int code) {
		// MIDP styles use bits 1, 2 and 4 and sizes are 8, 0 and 16, so & 7 and & 24 split them:
		// BOLD | LARGE = 17 gives style 1 and size 16.
		return Font.getFont(Font.FACE_SYSTEM, code & 7, code & 24);
	}

	public static Font getTextFont(int code) {
		return getFont(code);
	}

	public static Font getHeadlineFont(int code) {
		// Adds bold to whatever style and size the code carries.
		return getFont(code | Font.STYLE_BOLD);
	}

	public static int getDefaultSize() {
		return Font.SIZE_MEDIUM;
	}

	public static int getMenuFontSize() {
		return Font.SIZE_MEDIUM;
	}

	public static int getTitleFontStyle() {
		return Font.STYLE_BOLD | Font.SIZE_MEDIUM;
	}

	public static int getDefaultFontStyle() {
		return Font.STYLE_PLAIN | Font.SIZE_MEDIUM;
	}

	public static int getFontId() {
		return getDefaultFontStyle();
	}

	/** Makes the font of the code the default font. */
	public static void selectFont(int code) {
		// Every later use of defaultFont, in painting and in row heights, picks up the change.
		defaultFont = getFont(code);
	}

	public static int getBaseline(Font font) {
		return font.getBaselinePosition();
	}

	public static int getBaselineOffset(Font font) {
		return font.getBaselinePosition();
	}

	// ---- images

	/** The image /name.png, or null when it cannot be loaded. */
	public static Image loadImage(String name) {
		return loadRawImage(name);
	}

	public static Image loadRawImage(String name) {
		try {
			return Quabedor.loadImage("/" + name + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	/** The 6-frame strip of the animated title. */
	public static Image getFrameImage() {
		return loadImage("frames");
	}

	/** The first of count frames laid side by side. */
	public static Image getFirstFrame(Image frames, int count) {
		// The frame is width / count wide and any remainder is dropped: 100 pixels over 6 frames
		// gives 16.
		return Image.createImage(frames, 0, 0, frames.getWidth() / count, frames.getHeight(), 0);
	}

	private static final java.util.Hashtable communityIcons = new java.util.Hashtable();
	private static final java.util.Hashtable inactiveCommunityIcons = new java.util.Hashtable();

	/** The icon of a community (network), the image named after it; null when there is none. */
	public static Image getCommunityIcon(String community) {
		// Only found icons are cached, so a missing one is loaded again on every call.
		Image icon = (Image) communityIcons.get(community);
		if (icon == null) {
			icon = loadImage(community);
			if (icon != null)
				communityIcons.put(community, icon);
		}
		return icon;
	}

	/** The community icon greyed, for contacts that are offline. */
	public static Image getInactiveCommunityIcon(String community) {
		Image icon = (Image) inactiveCommunityIcons.get(community);
		if (icon == null) {
			Image active = getCommunityIcon(community);
			if (active == null)
				return null;
			// The grey copy is made once per community and cached; nothing is cached while the
			// normal icon is missing.
			icon = AppController.deriveImage(active);
			inactiveCommunityIcons.put(community, icon);
		}
		return icon;
	}

	/** The shown name of a special group; the language table holds no names, so the name itself. */
	public static String formatGroupName(String name) {
		return name;
	}

	public static void setSkin(String skin) {
	}

	/** A square copy size x size. */
	public static Image scaleImage(Image image, int size) {
		return AppController.scaleImage(image, size, size, true);
	}

	// ---- drawing

	/** Fills the area with a gradient from color1 to color2, top to bottom (vertical) or left to right. */
	public static void fillGradient(PaintContext pc, int x, int y, int w, int h, int color1, int color2,
			boolean vertical) {
		Graphics g = pc.getGraphics();
		// One line per pixel row (vertical) or column; a size of 0 draws nothing.
		int steps = vertical ? h : w;
		for (int i = 0; i < steps; i++) {
			// Colours are 0xRRGGBB; mix masks each shifted value to its channel.
			int r = mix(color1 >> 16, color2 >> 16, i, steps);
			int gr = mix(color1 >> 8, color2 >> 8, i, steps);
			int b = mix(color1, color2, i, steps);
			g.setColor(r, gr, b);
			if (vertical)
				g.drawLine(x, y + i, x + w - 1, y + i);
			else
				g.drawLine(x + i, y, x + i, y + h - 1);
		}
	}

	private static int mix(int a, int b, int i, int steps) {
		a &= 0xFF;
		b &= 0xFF;
		// Runs from a on the first line to exactly b on the last: a 0, b 255 over 3 steps gives 0,
		// 127 and 255; one step gives a.
		return steps <= 1 ? a : a + (b - a) * i / (steps - 1);
	}

	/** A gradient box with a grey border. */
	public static void drawBox(PaintContext pc, int x, int y, int w, int h, int color1, int color2,
			boolean vertical) {
		fillGradient(pc, x, y, w, h, color1, color2, vertical);
		pc.getGraphics().setColor(0xCECECE);
		// The border is drawn one pixel in, so it stays inside w by h.
		pc.getGraphics().drawRect(x, y, w - 1, h - 1);
	}

	/** The selection frame, filled as the other focused rows: their text is drawn white on it. */
	public static void drawFrame(PaintContext pc, int x, int y, int w, int h) {
		// The fill goes first and the border over its edge.
		drawSelectedHeader(pc, x, y, w, h);
		pc.getGraphics().setColor(0x6699CC);
		pc.getGraphics().drawRect(x, y, w - 1, h - 1);
	}

	/** A group header row. */
	public static void drawHeader(PaintContext pc, int x, int y, int w, int h) {
		fillGradient(pc, x, y, w, h, 0xFFFFFF, 0xCECECE, true);
	}

	/** A focused group header row. */
	public static void drawSelectedHeader(PaintContext pc, int x, int y, int w, int h) {
		fillGradient(pc, x, y, w, h, 0x99CCFF, 0x6699CC, true);
	}

	// ---- languages

	/**
	 * The resource through Quabedor.openResource, else through this class: on a desktop JVM
	 * String's own lookup (java.base) does not see the MIDlet's resources.
	 */
	public static InputStream openResource(String name) {
		InputStream in = Quabedor.openResource(name);
		// Falls back to this class's lookup only when Quabedor's returns null.
		return in != null ? in : FontUtil.class.getResourceAsStream(name);
	}

	/** Reads the language list: one "code=display name" a line. */
	public static void loadLanguages() {
		Vector list = new Vector();
		try {
			InputStream in = openResource("/lang/languages.txt");
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int c;
				// All bytes are read before UTF-8 decoding, so no multi-byte character is split.
				while ((c = in.read()) != -1)
					out.write(c);
				in.close();
				String[] lines = AppController.split(new String(out.toByteArray(), "UTF-8"), '\n');
				for (int i = 0; i < lines.length; i++) {
					// Trimming also drops the \r of CRLF lines; a line without '=', or starting
					// with it, is skipped, and "en = English" becomes {"English", "en"}.
					String line = lines[i].trim();
					int eq = line.indexOf('=');
					if (eq > 0)
						list.addElement(new String[] { line.substring(eq + 1).trim(), line.substring(0, eq).trim() });
				}
			}
		} catch (IOException e) {
		}
		// An I/O error still installs the list, possibly empty, so languages is never null after
		// this runs.
		languages = list;
	}

	/** The saved language code, or null when none is saved. */
	public static String getSavedLanguage() {
		try {
			// false: a missing store throws and yields null instead of being created.
			RecordStore rs = RecordStore.openRecordStore(LANGUAGE_STORE, false);
			try {
				if (rs.getNumRecords() == 0)
					return null;
				// A fresh record store numbers its first record 1, which is the record
				// saveLanguage writes.
				return new String(rs.getRecord(1), "UTF-8");
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** The index of the saved language in languages, -1 when none. */
	public static int getSavedIndex() {
		String code = getSavedLanguage();
		// Compares codes (element 1), not display names; -1 also when the list is not loaded.
		if (code != null && languages != null)
			for (int i = 0; i < languages.size(); i++)
				if (((String[]) languages.elementAt(i))[1].equals(code))
					return i;
		return -1;
	}

	public static void saveLanguage(int index) {
		// An out-of-range index or an unloaded list changes nothing.
		if (languages == null || index < 0 || index >= languages.size())
			return;
		try {
			byte[] data = ((String[]) languages.elementAt(index))[1].getBytes("UTF-8");
			RecordStore rs = RecordStore.openRecordStore(LANGUAGE_STORE, true);
			try {
				// The store holds one record, added once and then overwritten in place as record
				// 1.
				if (rs.getNumRecords() == 0)
					rs.addRecord(data, 0, data.length);
				else
					rs.setRecord(1, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
			// The live language changes only after the save succeeds; a storage error skips it and
			// is reported.
			Strings.setLanguage(((String[]) languages.elementAt(index))[1]);
		} catch (Exception e) {
			JabberStream.reportError(e, "FontUtil.saveLanguage()");
		}
	}
}
