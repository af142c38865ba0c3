/*
 * Builds and queries an in-memory XML tree in which each element has a name, optional text, a
 * child Vector and an attribute Hashtable, the last two created lazily. Lookups scan only direct
 * children and return the first match. toString serializes recursively through appendTo, escaping
 * text and attribute values. Children are cast to XmlElement when searched or serialized, though
 * addContent accepts any object.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Support class for XML Elements.
 * 
 * All elements have name and attributes. Use <code>getChild()</code> to get the first child
 * matching the given name, <code>getAttribute()</code> to get the value of an attribute.
 */
public class XmlElement {
	private String name;
	protected String text=null;
	protected Vector children;
	protected Hashtable attributes;
	/**
	 * Set only by the constructor; addContent does not update it.
	 */
	protected XmlElement parent;

	public XmlElement() {
		this("unknown",null,null);
	}

	public XmlElement(XmlElement parent,Hashtable attributes) {
		this("unknown",parent,attributes);
	}

	/**
	 * The attributes table is kept by reference, so later changes to it show up in this element.
	 */
	public XmlElement(String name,XmlElement parent,Hashtable attributes) {
		this.parent=parent;		
		this.attributes=attributes;
		this.name=name;
	}

	/** 
	 * Adds an content object to the end of this elements children sequence.
	 * Objects beyond the first 400 are silently dropped.
	 */
	public void addContent(Object child) {
		if(this.children == null)
		{
			this.children = new Vector();
		}

		if(this.children.size() < 400) 
		{
			this.children.addElement(child);
		}
	}

	/**
	 * Convenience method that creates a child element with the given name
	 * and optional text and adds it to this element.
	 */
	public XmlElement addChild(String name, String text)
	{
		// Sets the child's parent link here, which addContent alone does not do.
		XmlElement child = new XmlElement(name, this, null);

		if(text != null)
		{
			child.setText(text);
		}

		this.addContent(child);
		return child;
	}

	/**
	 * Sets the text contained by this element.
	 */
	public void setText(String text) {
		this.text=text;
	}

	/** 
	 * Returns the parent of this element 
	 */
	public XmlElement getParent() {
		return parent;
	}
	
	/**
	 * Returns the text of this element, or an empty string if it has none.
	 */
	public String getText() {
		return (this.text==null) ? "" : this.text;
	}

	/**
	 * Returns an attribute value
	 */
	public String getAttribute(String name) {
		// Null both when no table exists and when the name is absent.
		if(this.attributes == null) 
		{
			return null;
		}
		return (String)this.attributes.get(name);
	}

	public String getType() {
		return getAttribute("type");
	}
	
	public boolean hasNamespace(String namespace)
	{
		// Prefix match: a namespace of jabber:x also matches jabber:x:data.
		String value = getAttribute("xmlns");
		return (value != null && value.startsWith(namespace));		
	}

	public XmlElement findChildByNamespace(String namespace)
	{
		if(this.children == null)
			return null;
		
		for(Enumeration e = this.children.elements();  e.hasMoreElements();)
		{
			XmlElement child = (XmlElement)e.nextElement();
			
			if(child.hasNamespace(namespace))
				return child;
		}
		
		return null;
	}
	
	public void setNamespace(String namespace)
	{
		setAttribute("xmlns", namespace);
	}
	
	public void setAttribute(String name, String value) 
	{
		// A null value removes the attribute instead of storing it, since Hashtable rejects null
		// values.
		if(name == null)
			return;
		
		if(this.attributes == null) 
		{
			this.attributes = new Hashtable();
		}
		
		if(value != null)
		{
			this.attributes.put(name, value);
		}
		else
		{
			this.attributes.remove(name);
		}
	}
	
	public void setType(String type) 
	{
		setAttribute("type", type);
	}

	/**
	 * Returns all the children of this element 
	 */	
	public Vector getChildren() {
		// Returns the live Vector, or null before any child has been added, so callers must check
		// for null.
		return children;
	}

	/**
	 * Returns the first child with the specified name contained by this element.
	 */
	public XmlElement getChild(String name) {
		if(this.children == null)
			return null;
		
		for(Enumeration e = this.children.elements();  e.hasMoreElements();) {
			XmlElement child = (XmlElement)e.nextElement();

			if(child.getName().equals(name))
				return child;
		}

		return null;
	}

	/**
	 * Returns the first child with the specified text contained by this element.
	 */
	public XmlElement getChildByText(String text) {
		if(this.children == null)
			return null;
		
		for(Enumeration e = this.children.elements();  e.hasMoreElements();) {
			XmlElement child = (XmlElement)e.nextElement();
			// text must not be null, since equals is called on it.
			if(text.equals(child.getText()))
				return child;
		}

		return null;
	}

	public String getChildText(String name) {
		// A missing child makes getChild return null; the resulting NullPointerException is caught
		// and turns into an empty string.
		try {
			return this.getChild(name).getText();
		} catch (Exception e) {
			return "";
		}
	}
	
	private void appendEscaped(StringBuffer buf, String text) {
		if (text == null) {
			return;
		}
		
		// Escapes the five XML special characters, so a value like a<b becomes a&lt;b.
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			
			switch (ch) {
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '&':
				buf.append("&amp;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&apos;");
				break;
			default:
				buf.append(ch);
				break;
			}
		}
	}
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		this.appendTo(buff);
		return buff.toString();
	}
	
	public void appendTo(StringBuffer buf) {
		buf.append('<');
		buf.append(getName());

		if (this.attributes != null) {
			this.appendAttributes(buf);
		}
		
		// An element with neither text nor children is written self-closing, such as <x/>;
		// otherwise text is always written before all children.
		if (text == null && children == null) {
			buf.append("/>");
		}
		else {
			buf.append('>');
			this.appendEscaped(buf, this.text);
			
			if (this.children != null) {
				Enumeration e = this.children.elements();
				
				while (e.hasMoreElements()) {
					XmlElement child = (XmlElement) e.nextElement();
					child.appendTo(buf);
				}
			}
			
			buf.append("</");
			buf.append(getName());
			buf.append('>');
		}
	}
	
	protected void appendAttributes(StringBuffer buf) {
		Enumeration e;

		// Attribute order follows Hashtable enumeration, which is not insertion order.
		for(e = this.attributes.keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			String val = (String)this.attributes.get(key);
			buf.append(' ');
			buf.append(key);
			buf.append("=\"");
			this.appendEscaped(buf, val);
			buf.append('"');
		}
	}

	public String getName() {
		return name;
	}

}
