// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request
// .NET style (<Method xmlns="ns"> with one child per parameter, null as i:nil) and reads the reply:
// getResponse() is the text of the <MethodResult> element, "anyType{}" when it is empty, null when absent.
// The version and dotNet are only taken: every request is written the .NET way, as SOAP 1.1.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;
	private Object response;

	public SoapSerializationEnvelope(int version) {
	}

	public Object getResponse() {
		return response;
	}

	@Override
	public byte[] write() throws IOException {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body>");
		sb.append('<').append(call.name).append(" xmlns=\"").append(escape(call.namespace)).append("\">");
		for (int i = 0; i < call.names.size(); i++) {
			String name = call.names.get(i);
			Object value = call.values.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\" />");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
			}
		}
		sb.append("</").append(call.name).append("></v:Body></v:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	@Override
	public void parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("Bad SOAP reply: " + e.getMessage(), e);
		}
		Element body = child(doc.getDocumentElement(), "Body");
		Element first = body == null ? null : child(body, null);
		if (first != null && "Fault".equals(first.getLocalName())) {
			Element faultstring = child(first, "faultstring");
			// This stub throws a plain IOException; ksoap2 throws SoapFault, an IOException
			// subclass that also keeps the fault's code and detail.
			throw new IOException(faultstring == null ? "SOAP fault" : faultstring.getTextContent());
		}
		Element result = first == null ? null : child(first, null);
		String text = result == null ? null : result.getTextContent();
		response = text != null && text.isEmpty() ? "anyType{}" : text;
	}

	/** The first child element of parent with the given local name (any name when null). */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
