package com.mitazo.app.network;

import java.io.IOException;

import org.a.a.f;
import org.a.a.g;
import org.a.a.j;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class DoubleConverter implements f {

	@Override
	public Object a(XmlPullParser parser, String type, String namespace,
			g serialization) {
		Object retObj = null;
		// The element's full text must parse as a double; empty or non-numeric text makes
		// parseDouble throw NumberFormatException.
		retObj = Double.parseDouble(parser.nextText());
		return retObj;
	}

	@Override
	public void a(j transport) {
		transport.a(transport.j, "double", Double.class, this);

	}

	@Override
	public void a(XmlSerializer serializer, Object obj) throws IOException {
		serializer.text(obj.toString());
	}

}
