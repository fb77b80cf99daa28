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
	public Object readInstance(XmlPullParser parser, String type, String namespace,
			PropertyInfo serialization) throws IOException, XmlPullParserException {
		Object retObj = null;
		// The element's full text must parse as a double; empty or non-numeric text makes
		// parseDouble throw NumberFormatException.
		retObj = Double.parseDouble(parser.nextText());
		return retObj;
	}

	@Override
	public void register(SoapSerializationEnvelope transport) {
		transport.addMapping(transport.xsd, "double", Double.class, this);

	}

	@Override
	public void writeInstance(XmlSerializer serializer, Object obj) throws IOException {
		serializer.text(obj.toString());
	}

}
