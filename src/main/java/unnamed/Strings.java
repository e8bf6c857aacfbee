/*
 * Holds several unrelated roles in one class. The static parts are a text table loaded lazily from
 * a language resource, and a contact-list model built once by ensureLoaded, whose room names are
 * kept in RMS. Instances serve as chat lines and their text, image and link parts, as per-chat
 * nick colour tables, or as room labels, and the constructor used decides which fields matter. A
 * message flows through parse into parts, then wrap lays those parts out in lines, and getImage
 * loads the smiley images on first use.
 */
package unnamed;

import com.quabedor.Quabedor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Text table, contact-list model, chat line / text part, nick colour scheme and room label.
 */
public class Strings {

    // ---- inflate/deflate code tables (extra bits per code, RFC 1951) ----

    public static final int[] literalCodes = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    public static final int[] distanceCodes = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    public static final int[] codeLengthCodes = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 7};

    // ---- text table ----

    private static Hashtable texts;

    /**
     * Loads the table of the given language, "/lang/<code>.txt" with "number=text" lines.
     */
    public static synchronized void setLanguage(String code) {
        // Builds a local table and assigns it only at the end. If the resource is missing or
        // reading fails partway, texts becomes whatever was parsed so far, possibly nothing, and
        // get then returns "" for missing ids.
        Hashtable table = new Hashtable();
        try {
            InputStream in = FontUtil.openResource("/lang/" + code + ".txt");
            if (in != null) {
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                StringBuffer sb = new StringBuffer();
                int c;
                while ((c = reader.read()) != -1) {
                    sb.append((char) c);
                }
                reader.close();
                // Splits on '\n' only. The '\r' of CRLF files is stripped below.
                String[] lines = AppController.split(sb.toString(), '\n');
                for (int i = 0; i < lines.length; ++i) {
                    String line = lines[i];
                    int eq = line.indexOf('=');
                    // A line needs a key before '=' and must not start with '#'. For example,
                    // "12=One\nTwo", with a literal backslash-n, is stored under 12 with a real
                    // line break. A key that is not a number throws, and the catch then stops
                    // parsing the remaining lines.
                    if (eq > 0 && line.charAt(0) != '#') {
                        String text = line.substring(eq + 1);
                        if (text.endsWith("\r")) {
                            text = text.substring(0, text.length() - 1);
                        }
                        table.put(new Integer(Integer.parseInt(line.substring(0, eq).trim())),
                                AppController.replace(text, "\\n", "\n"));
                    }
                }
            }
        } catch (Exception e) {
            JabberStream.reportError(e, "Strings.setLanguage()");
        }
        texts = table;
    }

    public static String get(short id) {
        // Loads on first use with the saved language. With no saved language it returns "" and
        // tries again on the next call.
        if (texts == null) {
            String code = FontUtil.getSavedLanguage();
            if (code == null) {
                return "";
            }
            setLanguage(code);
        }
        String text = (String) texts.get(new Integer(id));
        return text != null ? text : "";
    }

    public static String get(short id, String arg) {
        return format(id, arg);
    }

    /**
     * The text with "{0}" replaced by arg.
     */
    public static String format(short id, String arg) {
        String text = get(id);
        // Only the first "{0}" is replaced. For example, "Hi {0}!" with "x" gives "Hi x!".
        int pos = text.indexOf("{0}");
        if (pos == -1) {
            return text;
        }
        return new StringBuffer(text.substring(0, pos)).append(arg).append(text.substring(pos + 3)).toString();
    }

    // ---- contact-list model ----

    private static Vector groups;
    /**
     * The chats group, second in groups.
     */
    private static RosterGroup chatsGroup;
    /**
     * The rooms list, first in groups.
     */
    private static ItemList rooms;
    /**
     * Created eagerly, unlike the model that ensureLoaded builds.
     */
    private static Vector pendingRequests = new Vector();
    private static FileEntry ownProfile;
    public static String ownId;
    public static Image defaultAvatar;
    public static boolean avatars = true;
    private static DataListener dataListener;

    /**
     * Builds the list model once: the rooms list (with the rooms saved in RMS) and the chats group.
     */
    public static synchronized void ensureLoaded() {
        // groups being non-null means the model is built. Being synchronized, concurrent first
        // callers build it only once.
        if (groups != null) {
            return;
        }
        groups = new Vector();
        rooms = new ItemList("");
        chatsGroup = new RosterGroup("", true);
        groups.addElement(rooms);
        groups.addElement(chatsGroup);
        loadRooms();
        defaultAvatar = FontUtil.loadImage("avatar");
    }

    public static Vector getGroups() {
        ensureLoaded();
        return groups;
    }

    public static RosterGroup getChatsGroup() {
        ensureLoaded();
        return chatsGroup;
    }

    public static ItemList getRooms() {
        ensureLoaded();
        return rooms;
    }

    public static Vector getPendingRequests() {
        return pendingRequests;
    }

    public static synchronized FileEntry getOwnProfile() {
        if (ownProfile == null) {
            // Created on first request and then shared by all callers.
            ownProfile = new FileEntry();
        }
        return ownProfile;
    }

    public static String getOwnId() {
        return ownId;
    }

    public static boolean avatarsEnabled() {
        return avatars;
    }

    public static boolean isAvatarEnabled() {
        return avatars;
    }

    /**
     * Puts the room first in the rooms list and marks it joined while the join request goes out.
     */
    public static void markJoining(ServerEntry room) {
        getRooms().addItem(room);
        // The room is flagged active as soon as it is listed, before any answer arrives.
        room.active = true;
    }

    /**
     * Saves the room names in the "rooms" record store, oldest first.
     */
    public static void saveRooms() {
        Vector items = getRooms().getItems();
        StringBuffer sb = new StringBuffer();
        // Walks the list backwards, so the record holds the oldest name first, one name per line.
        // loadRooms relies on setItems reversing to restore the newest-first order.
        for (int i = items.size() - 1; i >= 0; --i) {
            sb.append(((ServerEntry) items.elementAt(i)).name).append('\n');
        }
        RecordStore store = null;
        try {
            byte[] data = sb.toString().getBytes("UTF-8");
            store = RecordStore.openRecordStore("rooms", true);
            // A single record is used. It is added when the store is empty and otherwise
            // overwritten as record 1, since RMS record ids start at 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            JabberStream.reportError(e, "Strings.saveRooms()");
        } finally {
            // The store is closed whether saving succeeded or not.
            closeStore(store);
        }
    }

    private static void loadRooms() {
        RecordStore store = null;
        try {
            // create is true, so the first run gets an empty store instead of an exception.
            store = RecordStore.openRecordStore("rooms", true);
            if (store.getNumRecords() > 0) {
                String[] names = AppController.split(new String(store.getRecord(1), "UTF-8"), '\n');
                Vector entries = new Vector();
                for (int i = 0; i < names.length; ++i) {
                    // Skips the empty piece left after the trailing newline.
                    if (names[i].length() > 0) {
                        entries.addElement(new ServerEntry(names[i]));
                    }
                }
                Object[] values = new Object[entries.size()];
                entries.copyInto(values);
                // setItems reverses, so the newest comes first
                rooms.setItems(values);
            }
        } catch (Exception e) {
            JabberStream.reportError(e, "Strings.loadRooms()");
        } finally {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static AppContext getSettings() {
        return AppContext.getSettings();
    }

    public static AppController getController() {
        return AppController.getController();
    }

    public static AppContext getCurrent() {
        return AppContext.getInstance();
    }

    public static void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    /** The listener of the sign-in step under way, null when none. */
    public static DataListener getDataListener() {
        return dataListener;
    }

    public static void setRead(int type, int id, boolean read) {
        MessageStore.setRead(type, id, read);
    }

    // ---- chat line / text part ----

    /** Line text; null for a line made of parts. */
    public String text;
    /** Header line of an own message. */
    public boolean flagged;
    /** Parts of a line (kind 1 text, 2 image, 3 link). */
    public Vector parts;
    /**
     * 1 text, 2 image or 3 link, when this object is a part.
     */
    public int kind;
    public String label;
    /**
     * -1 for text and link parts. For an image part it is the index into imageCodes and images.
     */
    public int imageIndex = -1;
    /** 2 when the parsed text has parts, else 1. */
    public int type;

    /**
     * Both arrays have the same length. images fills lazily in imageAt.
     */
    private static String[] imageCodes;
    private static Image[] images;

    /**
     * The third argument is ignored.
     */
    public Strings(String text, boolean flagged, boolean unused) {
        this.text = text;
        this.flagged = flagged;
        this.kind = 1;
        this.type = 1;
    }

    public Strings(String text, boolean flagged) {
        this(text, flagged, false);
    }

    public Strings(Vector parts) {
        this.parts = parts;
        this.type = 2;
    }

    /**
     * Builds a single part.
     */
    private Strings(int kind, String label, int imageIndex) {
        this.kind = kind;
        this.label = label;
        this.imageIndex = imageIndex;
    }

    /**
     * Image codes from "/smileys.txt" (one code a line); code i shows image "smiley" + i.
     */
    private static synchronized String[] getImageCodes() {
        // Loaded once. If the resource is missing, both arrays end up empty and parse finds no
        // images.
        if (imageCodes == null) {
            Vector codes = new Vector();
            try {
                InputStream in = Quabedor.openResource("/smileys.txt");
                if (in != null) {
                    InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                    StringBuffer sb = new StringBuffer();
                    int c;
                    while ((c = reader.read()) != -1) {
                        // Lines end at '\n'. '\r' is dropped, empty lines are skipped, and a last
                        // line without a newline is still kept.
                        if (c == '\n') {
                            if (sb.length() > 0) {
                                codes.addElement(sb.toString());
                            }
                            sb.setLength(0);
                        } else if (c != '\r') {
                            sb.append((char) c);
                        }
                    }
                    if (sb.length() > 0) {
                        codes.addElement(sb.toString());
                    }
                    reader.close();
                }
            } catch (Exception e) {
                JabberStream.reportError(e, "Strings.getImageCodes()");
            }
            imageCodes = new String[codes.size()];
            codes.copyInto(imageCodes);
            images = new Image[imageCodes.length];
        }
        return imageCodes;
    }

    private static boolean isLinkStart(String text, int i) {
        if (i > 0 && text.charAt(i - 1) != ' ' && text.charAt(i - 1) != '\n') {
            return false;
        }
        return text.startsWith("http://", i) || text.startsWith("https://", i) || text.startsWith("www.", i);
    }

    /**
     * Splits a message into text, image and link parts. With no image or link the result is a
     * plain line (type 1) holding the text.
     */
    public static Strings parse(String text) {
        String[] codes = getImageCodes();
        Vector parts = new Vector();
        StringBuffer plain = new StringBuffer();
        boolean special = false;
        int len = text.length();
        int i = 0;
        while (i < len) {
            int found = -1;
            // Codes are tried in file order and the first match wins, so a shorter code listed
            // before a longer one with the same start takes precedence.
            for (int k = 0; k < codes.length; ++k) {
                if (text.startsWith(codes[k], i)) {
                    found = k;
                    break;
                }
            }
            if (found != -1 || isLinkStart(text, i)) {
                if (plain.length() > 0) {
                    parts.addElement(new Strings(1, plain.toString(), -1));
                    plain.setLength(0);
                }
                special = true;
                if (found != -1) {
                    parts.addElement(new Strings(2, codes[found], found));
                    i += codes[found].length();
                } else {
                    int end = i;
                    // A link runs until the next space, newline or the end of the text.
                    while (end < len && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                        ++end;
                    }
                    parts.addElement(new Strings(3, text.substring(i, end), -1));
                    i = end;
                }
            } else {
                char c = text.charAt(i++);
                // Newlines inside plain text become spaces in the parts.
                plain.append(c == '\n' ? ' ' : c);
            }
        }
        if (!special) {
            return new Strings(text, false, false);
        }
        if (plain.length() > 0) {
            parts.addElement(new Strings(1, plain.toString(), -1));
        }
        return new Strings(parts);
    }

    public String getTextPart(int index) {
        return ((Strings) parts.elementAt(index)).label;
    }

    public Image getImage(Strings part) {
        return imageAt(part.imageIndex);
    }

    private static synchronized Image imageAt(int index) {
        getImageCodes();
        // An index out of range, including -1, gives null.
        if (index < 0 || index >= images.length) {
            return null;
        }
        if (images[index] == null) {
            images[index] = FontUtil.loadImage("smiley" + index);
        }
        return images[index];
    }

    /**
     * Height of the inline images, 0 when there are none.
     */
    public static int getFixedLineHeight() {
        // The height of image 0 stands for all inline images, and is 0 when there are none.
        Image image = imageAt(0);
        return image != null ? image.getHeight() : 0;
    }

    /**
     * Width kept for an image that is not loaded.
     */
    public static int getImagePlaceholderWidth() {
        return getFixedLineHeight();
    }

    /**
     * Lays the parts out in lines no wider than width; links are measured with linkFont.
     */
    public Strings[] wrap(Font font, Font linkFont, int width) {
        Vector lines = new Vector();
        Vector line = new Vector();
        int x = 0;
        for (int i = 0; i < parts.size(); ++i) {
            Strings part = (Strings) parts.elementAt(i);
            if (part.kind == 2 && part.imageIndex != -1) {
                Image image = getImage(part);
                int w = image != null ? image.getWidth() : getImagePlaceholderWidth();
                // An image that does not fit starts a new line unless the line is empty, so an
                // image wider than width still gets a line of its own.
                if (x + w > width && line.size() > 0) {
                    lines.addElement(new Strings(line));
                    line = new Vector();
                    x = 0;
                }
                line.addElement(part);
                x += w;
                continue;
            }
            Font f = part.kind == 3 ? linkFont : font;
            // Runs of spaces give empty words, which are skipped, so repeated spaces collapse to
            // one.
            String[] words = AppController.split(part.label, ' ');
            for (int j = 0; j < words.length; ++j) {
                if (words[j].length() == 0) {
                    continue;
                }
                // A word gets a leading space unless it starts the line. On a break the space is
                // dropped and the width measured again: at width 50 and x 40, a " word" of 30
                // starts a new line measured as "word".
                String piece = x > 0 ? " " + words[j] : words[j];
                int w = f.stringWidth(piece);
                if (x + w > width && x > 0) {
                    lines.addElement(new Strings(line));
                    line = new Vector();
                    x = 0;
                    piece = words[j];
                    w = f.stringWidth(piece);
                }
                Strings last = line.size() > 0 ? (Strings) line.lastElement() : null;
                // Consecutive text words merge into one part. Each link word becomes its own part,
                // and text after a link starts a new part.
                if (part.kind != 3 && last != null && last.kind == 1) {
                    last.label = last.label + piece;
                } else {
                    // New part objects are made, so parse's text and link parts are left
                    // unchanged; image parts are reused as they are.
                    line.addElement(new Strings(part.kind == 3 ? 3 : 1, piece, -1));
                }
                x += w;
            }
        }
        if (line.size() > 0) {
            lines.addElement(new Strings(line));
        }
        Strings[] result = new Strings[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // ---- nick colour scheme ----

    private static final int[] LIGHT_COLORS = {0x6699CC, 0x66CC99, 0xCC9966, 0x9966CC, 0xCC6699, 0x99CC66};
    private static final int[] DARK_COLORS = {0x336699, 0x339966, 0x996633, 0x663399, 0x993366, 0x669933};

    /** Per chat index, the colour number given to each nick. */
    private Vector colorMaps;

    /**
     * The four flags have no reader.
     */
    public Strings(boolean a, boolean b, boolean c, boolean d) {
        this.colorMaps = new Vector();
    }

    /**
     * The light (first) or dark colour of a nick in the chat at index; nicks get the colours in
     * the order they first appear.
     */
    public int getColor(int index, String name, boolean light) {
        // Grows the list so any non-negative index is valid.
        while (colorMaps.size() <= index) {
            colorMaps.addElement(new Hashtable());
        }
        Hashtable map = (Hashtable) colorMaps.elementAt(index);
        Integer number = (Integer) map.get(name);
        if (number == null) {
            // The number is the count of nicks seen so far modulo 6, so the seventh nick gets 0
            // again and shares the first nick's colour.
            number = new Integer(map.size() % LIGHT_COLORS.length);
            map.put(name, number);
        }
        // The light and dark tables are aligned by index, so a nick keeps the same hue in both.
        return light ? LIGHT_COLORS[number.intValue()] : DARK_COLORS[number.intValue()];
    }

    public void removeColor(int index) {
        if (index < colorMaps.size()) {
            // Removing an index shifts the tables of all later indexes down by one.
            colorMaps.removeElementAt(index);
        }
    }

    public void clearColors() {
        colorMaps.removeAllElements();
    }

    // ---- room label ----

    public String title;
    public String subtitle;

    /**
     * The room's name becomes the title, and the subtitle starts empty.
     */
    public Strings(ServerEntry room) {
        this.title = room.name;
        this.subtitle = "";
    }
}
