// Stand-in for ksoap2-android (org.ksoap2.serialization.KvmSerializable): an object written as
// an element whose children are its indexed properties.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * Indexed properties; getPropertyInfo fills the name (and type) of property index.
 */
public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
