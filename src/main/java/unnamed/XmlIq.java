/*
 * Holds an iq element, naming it through the base constructor.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A parsed &lt;iq&gt; stanza.
 */
public class XmlIq extends XmlElement {
	public XmlIq(XmlElement parent, Hashtable attributes) {
		super("iq", parent, attributes);
	}
}
