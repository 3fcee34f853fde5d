// Stand-in for ksoap2-android (org.ksoap2.serialization.PropertyInfo): name, namespace, type
// and value of one property of a SOAP element.
package org.ksoap2.serialization;

/**
 * One child element: written as namespace:name holding value.
 */
public class PropertyInfo {

	public static final Class<?> STRING_CLASS = String.class;

	public String name;
	public Object type;

	String namespace;
	Object value;

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
