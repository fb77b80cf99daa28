// A small replacement for ksoap2-android written for this project: writes a SoapObject body and reads the reply into one.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the parameters are in the namespace of the operation. */
	public boolean dotNet;

	private final List<Object[]> mappings = new ArrayList<Object[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Values of clazz are written by marshal with xsi:type namespace:name, and read back by it. */
	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		mappings.add(new Object[] { namespace, name, clazz, marshal });
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		writer.setPrefix(dotNet ? "" : "n0", request.namespace);
		writer.startTag(request.namespace, request.name);
		writeProperties(writer, request);
		writer.endTag(request.namespace, request.name);
	}

	private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
		String namespace = dotNet ? object.namespace : "";
		for (PropertyInfo property : object.properties) {
			Object value = property.value;
			Object[] mapping = null;
			for (Object[] candidate : mappings) {
				if (value != null && candidate[2] == value.getClass()) {
					mapping = candidate;
				}
			}
			String prefix = null;
			if (mapping != null) {
				prefix = writer.getPrefix((String) mapping[0], false);
				if (prefix == null) {
					prefix = "t";
					writer.setPrefix(prefix, (String) mapping[0]);
				}
			}
			writer.startTag(namespace, property.name);
			if (value == null) {
				writer.attribute(xsi, "nil", "true");
			} else if (mapping != null) {
				writer.attribute(xsi, "type", (prefix.length() == 0 ? "" : prefix + ":") + mapping[1]);
				((Marshal) mapping[3]).writeInstance(writer, value);
			} else if (value instanceof SoapObject) {
				writeProperties(writer, (SoapObject) value);
			} else {
				// Unmapped values get no xsi:type, whereas ksoap2 writes one (such as a string
				// type) unless implicitTypes is set.
				writer.text(value.toString());
			}
			writer.endTag(namespace, property.name);
		}
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
		Object body = read(parser, true);
		if (fault) {
			// Thrown from parse, whereas ksoap2 puts a SoapFault into bodyIn and throws it from
			// getResponse.
			throw new IOException("SOAP fault: " + ((SoapObject) body).getProperty("faultstring"));
		}
		bodyIn = body;
	}

	/**
	 * Reads the element at the parser's START_TAG, leaving the parser on its END_TAG: null when xsi:nil, a mapped
	 * type through its Marshal, a SoapObject when it has child elements (or complex is set), else its text.
	 */
	private Object read(XmlPullParser parser, boolean complex) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		if ("true".equals(parser.getAttributeValue(xsi, "nil"))) {
			while (parser.next() != XmlPullParser.END_TAG) {
			}
			return null;
		}
		String type = parser.getAttributeValue(xsi, "type");
		if (type != null) {
			int colon = type.indexOf(':');
			String typeNamespace = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
			String typeName = type.substring(colon + 1);
			for (Object[] mapping : mappings) {
				if (mapping[0].equals(typeNamespace) && mapping[1].equals(typeName)) {
					PropertyInfo expected = new PropertyInfo();
					expected.name = name;
					return ((Marshal) mapping[3]).readInstance(parser, typeNamespace, typeName, expected);
				}
			}
		}
		SoapObject object = complex ? new SoapObject(namespace, name) : null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String child = parser.getName();
				object.addProperty(child, read(parser, false));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Text comes back as a String, whereas ksoap2 gives a SoapPrimitive.
		return object != null ? object : text.toString();
	}
}
