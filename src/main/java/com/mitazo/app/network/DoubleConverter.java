/*
 * Lets ksoap2 read and write xsd:double values as java.lang.Double: register maps the type to this
 * marshal, readInstance parses the element text and writeInstance writes the value's toString.
 */
package com.mitazo.app.network;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DoubleConverter implements Marshal {

	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name,
			PropertyInfo expected) throws IOException, XmlPullParserException {
		// parseDouble throws NumberFormatException on empty or non-numeric text.
		return Double.parseDouble(parser.nextText());
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(envelope.xsd, "double", Double.class, this);

	}

	@Override
	public void writeInstance(XmlSerializer serializer, Object obj) throws IOException {
		serializer.text(obj.toString());
	}

}
