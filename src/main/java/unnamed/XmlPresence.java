/*
 * Holds a presence element, naming it through the base constructor.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A parsed &lt;presence&gt; stanza.
 */
public class XmlPresence extends XmlElement {
	public XmlPresence(XmlElement parent, Hashtable attributes) {
		super("presence", parent, attributes);
	}
}
