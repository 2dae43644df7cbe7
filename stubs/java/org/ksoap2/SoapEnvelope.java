// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope: the SOAP 1.1 envelope the app's calls fill in.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public Object bodyOut;

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request document for bodyOut, UTF-8. */
	public abstract byte[] write() throws IOException;

	/** Reads the reply document; a SOAP Fault throws an IOException with its faultstring. */
	public abstract void parse(InputStream in) throws IOException;
}
