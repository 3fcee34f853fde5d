// Stand-in for ksoap2-android (org.ksoap2.SoapEnvelope): the SOAP version constant and the
// envelope namespaces of the small SOAP 1.1 client in org.ksoap2.serialization/transport.
package org.ksoap2;

/**
 * A SOAP envelope of one protocol version; only SOAP 1.1 is spoken here.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public SoapEnvelope(int version) {
	}
}
