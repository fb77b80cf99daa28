// A small replacement for ksoap2-android written for this project: the SOAP 1.1 envelope around a body.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

	/**
	 * The version passed to the constructor is ignored: this envelope always writes SOAP 1.1,
	 * whereas ksoap2 switches to the SOAP 1.2 namespaces for VER12.
	 */
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public String xsd = XSD;
	public String xsi = XSI;
	public Object bodyIn;
	public Object bodyOut;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapEnvelope(int version) {
	}

	/** Writes the whole envelope (Envelope, Body, then bodyOut). */
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("soap", ENV);
		writer.setPrefix("xsi", xsi);
		writer.setPrefix("xsd", xsd);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	/** Reads a reply envelope; the first element of its Body becomes bodyIn. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
					&& "Body".equals(parser.getName())) {
				if (parser.nextTag() == XmlPullParser.START_TAG) {
					parseBody(parser);
				}
				return;
			}
			event = parser.next();
		}
		throw new IOException("No SOAP Body in the reply");
	}

	protected abstract void writeBody(XmlSerializer writer) throws IOException;

	/** Called on the START_TAG of the body's first element. */
	protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
