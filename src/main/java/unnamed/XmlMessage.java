/*
 * Holds a message element, naming it through the base constructor.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A parsed &lt;message&gt; stanza.
 */
public class XmlMessage extends XmlElement {
	public XmlMessage(XmlElement parent, Hashtable attributes) {
		super("message", parent, attributes);
	}
}
