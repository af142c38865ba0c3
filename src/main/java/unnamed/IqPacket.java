/*
 * Builds and reads XMPP iq stanzas on top of XmlElement. One constructor wraps an already parsed
 * payload with its attributes. The other fills the to, type and id attributes for an outgoing
 * request. getPayload picks out the namespaced child that carries the actual query.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class IqPacket extends XmlElement {

	public IqPacket (XmlElement a_xml_payload, Hashtable a_attributes) { 
		super(a_xml_payload, a_attributes); 
	}
	
	/**
	 * Type codes map 0 to set, 1 to get and 3 to error; every other code, including 2, becomes
	 * result.
	 */
	public IqPacket (String r_jid, int type, String id) {
		setAttribute("to", r_jid);
		
		String type_string;
		switch(type) {
		case 0:
			type_string = "set";
			break;
		case 1:
			type_string = "get";
			break;
		case 3:
			type_string = "error";
			break;
		default:
			type_string = "result";
			break;
		}
		setAttribute("type", type_string);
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
