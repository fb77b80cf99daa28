// A small replacement for ksoap2-android written for this project: one named value of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {

	public String name;
	public Object value;
}
