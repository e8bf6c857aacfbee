/*
 * Builds a mutable XML tree in which each node has a name, an attribute table created on first
 * use, a child list and a text buffer, and toString serialises it recursively. Elements are linked
 * through addChild and through the parent passed to a constructor; addChild itself does not set
 * the child's parent. getText and getAttribute re-decode values as UTF-8 when
 * AppController.needsUtf8Decoding reports it. The lookup helpers return null rather than an empty
 * result when nothing matches.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XmlElement {
    private String name;
    /**
     * Created on the first addChild; null means the element has no children.
     */
    protected Vector children;
    /**
     * When false, toString writes no end tag even if the element has content. For example, text
     * "x" gives "<a>x" with no closing "</a>".
     */
    public boolean hasCloseTag = true;
    protected Hashtable attributes;
    protected StringBuffer text;
    protected XmlElement parent;

    public XmlElement getParent() {
        return this.parent;
    }

    public String getName() {
        return this.name;
    }
    
    public Vector getChildren() {
      return this.children;
    }

    public XmlElement() {
        this("unknown", null, null);
    }

    public XmlElement(XmlElement parent, Hashtable atts) {
        this("unknown", parent, atts);
    }

    /**
     * This constructor leaves parent and attributes null; setAttribute creates the table when it
     * is first needed.
     */
    public XmlElement(String name, boolean hasCloseTag) {
        this.name = name;
        this.hasCloseTag = hasCloseTag;
    }


    
    public XmlElement(String name, XmlElement parent, Hashtable atts) {
        this.parent = parent;
        this.attributes = atts;
        this.name = name;
    }

    public XmlElement(String name) {
        this.name = name;
    }

    public void appendText(String text) {
        if (this.text == null)
            this.text = new StringBuffer();

        this.text.append(text);

    }

    public void addChild(XmlElement child) {
        if (this.children == null) {
            this.children = new Vector();
        }

        this.children.addElement(child);
    }

    public void setAttribute(String name, String value) {
        // Hashtable rejects null keys and values, so a null name or value is ignored instead of
        // stored.
        if (name == null || value == null) {
            return;
        }

        if (this.attributes == null)
            this.attributes = new Hashtable();

        this.attributes.put(name, value);
    }
    
    /**
     * Returns null when no text has been appended.
     */
    public String getText() {
      String s = null;
      if (this.text != null) {
        if (AppController.needsUtf8Decoding()) {
          try {
            // Turns the text back into bytes with the platform default charset and reads those
            // bytes as UTF-8; if UTF-8 is unsupported, the text is returned as stored.
            s = new String(this.text.toString().getBytes(), "UTF-8");
          } catch (UnsupportedEncodingException ex) {
            s = this.text.toString();
          }    
        }
        else {
          s = this.text.toString();
        }
      }
      return (s);
    }

    public String getAttribute(String name) {
      // A missing table, an empty table and a missing key all yield null.
      if (this.attributes == null || this.attributes.isEmpty())
        return null;

      Object v = this.attributes.get(name);
      if (v != null) {
        if (AppController.needsUtf8Decoding()) {
          try {
            return new String(((String) v).getBytes(), "UTF-8");
          } catch (UnsupportedEncodingException ex) {
           return (String) v; 
          }
        }
        else {
          return (String) v;
        }
      }
      else {
        return null;
      }
    }

    public String toString() {
        boolean closeTag = this.hasCloseTag;
        StringBuffer first = new StringBuffer("<");
        first.append(this.getName());

        // Each attribute is written as key='value', in the table's enumeration order.
        if (this.attributes != null) {
            Enumeration keys = this.attributes.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) this.attributes.get(key);
                first.append(' ');
                first.append(key);
                first.append("='");
                first.append(value);
                first.append('\'');
            }
        }

        // appends closing bracket
        if ((this.children != null && this.children.size() > 0)
                || (this.text != null && this.text.length() > 0)) {
            first.append('>');
        } else {
            // Only this call's output goes without an end tag; the element keeps hasCloseTag.
            closeTag = false;

            // An empty element is self-closing, except for the stream root,
            // which is left open

            if (!this.getName().equals("stream:stream")) {
                first.append("/>");
            } else {
                first.append(">");
            }

        }

        String startTag = first.toString();
        StringBuffer buf = new StringBuffer(startTag);

        // The text is appended as stored, not through getText, so no UTF-8 re-decoding takes place
        // here. For example, an element "a" with id=1 and text "x" gives "<a id='1'>x</a>", and an
        // empty element "b" gives "<b/>".
        if (this.text != null)
            buf.append(this.text);

        if (this.children != null) {
            Enumeration kids = this.children.elements();
            while (kids.hasMoreElements())
                buf.append(((XmlElement) kids.nextElement()).toString());
        }

        if (closeTag) {
            StringBuffer end = new StringBuffer("</");
            end.append(this.getName());
            end.append('>');
            buf.append(end.toString());
        }

        return buf.toString();
    }


    // Get all children by the name of x, if any
   public Vector getChildrenByName(String name) {
        // Returns null, not an empty Vector, when there are no children or none match; names are
        // compared case-sensitively.
        Vector byName = null;

        if (this.children == null || this.children.size() == 0)
            return null;

        for (int i = 0; i < this.children.size(); i++) {
            XmlElement child = (XmlElement) this.children.elementAt(i);
            if (child.getName().equals(name)) {
                if (byName == null)
                    byName = new Vector();

                byName.addElement(child);
            }

        } // end of loop

        return byName;
   }

    // Get 1st child by name
   public XmlElement getChild(String name) {
        // Returns the first match in insertion order, which is the order of addChild calls.
        if (this.children == null || this.children.size() == 0)
            return null;

        for (int i = 0; i < this.children.size(); i++) {
            XmlElement child = (XmlElement) this.children.elementAt(i);
            if (child.getName().equals(name)) {
                return child;
            }

        }
        return null; // none were found
    }
}
