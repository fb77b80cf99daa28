// A small replacement for ksoap2-android written for this project: a named element with ordered named values.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo property = new PropertyInfo();
		property.name = name;
		property.value = value;
		properties.add(property);
		return this;
	}

	/** The value of the first child of that name (text as a String), or null when there is none. */
	public Object getProperty(String name) {
		for (PropertyInfo property : properties) {
			if (property.name.equals(name)) {
				return property.value;
			}
		}
		// Null for an unknown name, whereas ksoap2's getProperty throws a RuntimeException.
		return null;
	}
}
