// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapObject): an element with named
// child properties, both for requests and for parsed responses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element namespace:name; its properties are its children, in order.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo property) {
		properties.add(property);
		return this;
	}

	/**
	 * The first child named name: its text, a SoapObject when it has child elements, null when
	 * it is nil or missing.
	 */
	public Object getProperty(String name) {
		for (PropertyInfo property : properties) {
			if (property.name.equals(name)) {
				return property.value;
			}
		}
		return null;
	}
}
