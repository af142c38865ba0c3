/*
 * Builds and reads XMPP iq stanzas on top of XmlElement. One constructor wraps an already parsed
 * payload with its attributes. The other fills the to, type and id attributes for an outgoing
 * request. getPayload picks out the namespaced child that carries the actual query.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class IqPacket extends XmlElement {

	public IqPacket (XmlElement parent, Hashtable attributes) { 
		super(parent, attributes); 
	}
	
	/**
	 * Type codes map 0 to set, 1 to get and 3 to error; every other code, including 2, becomes
	 * result.
	 */
	public IqPacket (String to, int type, String id) {
		setAttribute("to", to);
		
		String typeName;
		switch(type) {
		case 0:
			typeName = "set";
			break;
		case 1:
			typeName = "get";
			break;
		case 3:
			typeName = "error";
			break;
		default:
			typeName = "result";
			break;
		}
		setAttribute("type", typeName);
		setAttribute("id", id);
	}
		
	public String getName() {
		return "iq";
	}
	
	// First child whose namespace is neither empty nor the default client namespace
	public XmlElement getPayload() {
		// Returns null both when there are no children and when every child is unqualified or in
		// the client namespace.
		if (children == null) return null;
		Enumeration elms = children.elements();
		while (elms.hasMoreElements()) {
			XmlElement elem = (XmlElement)elms.nextElement();
			String xmlns = elem.getAttribute("xmlns");
			if (xmlns != null && "".equals(xmlns) == false && "jabber:client".equals(xmlns) == false) {
				return elem;
			}
		}
		return null;
	}
}
