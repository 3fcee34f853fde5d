/*
 * Builds SOAP 1.1 requests for two remote operations, sends them over one HTTP transport and
 * copies selected response fields into plain result objects. Both public methods take the same
 * path: they wrap the arguments in a KvmSerializable input object, attach it to the request as a
 * property named "input" and set that request as the envelope's outgoing body. They then register
 * the input class, call the transport and read named properties from the response. The envelope
 * and transport are instance fields shared by every call, so each call replaces the previous
 * outgoing body and adds to the same mapping table.
 */
package com.quamevan.base.journal.soap;

import com.quamevan.base.journal.soap.vo.AllowInput;
import com.quamevan.base.journal.soap.vo.AllowResult;
import com.quamevan.base.journal.soap.vo.AuthInput;
import com.quamevan.base.journal.soap.vo.AuthResult;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapManager {

	private static final String TAG = "SoapManager";

	public static final String NAMESPACE = "http://service.journal.example/mobile/";
	public static final String SOAP_URL = "https://www.journal.example/ws/mobile/MobileService?wsdl";
	public static final String SOAP_ACTION = "http://www.journal.example/ws/mobile/MobileService?invoke=";

	public static final String METHOD_AUTHENTICATE = "authenticate";
	public static final String METHOD_IS_ALLOWED = "isAllowed";

	public static final String INPUT_AUTHENTICATE = "AuthInput";
	public static final String INPUT_IS_ALLOWED = "AllowInput";

	/**
	 * Shared by both methods: each call sets its own outgoing body here and then reads its
	 * response from this same envelope.
	 */
	private SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	private HttpTransportSE httpTransport = new HttpTransportSE(SOAP_URL);

	public SoapManager() {
		// Sets the XML declaration that the transport writes before each request body.
		httpTransport.setXmlVersionTag("<?xml version = '1.0' encoding = 'UTF-8'?>");
	}

	public AuthResult authenticate(String user, String password, String jornal) {
		// AuthInput's constructor takes password before user, so the arguments are passed in a
		// different order from this method's signature.
		AuthInput body = new AuthInput(password, user, jornal);
		PropertyInfo input = new PropertyInfo();
		input.setNamespace(NAMESPACE);
		input.setName("input");
		input.setValue(body);
		input.setType(body.getClass());

		SoapObject request = new SoapObject(NAMESPACE, METHOD_AUTHENTICATE);
		request.addProperty(input);
		envelope.setOutputSoapObject(request);
		// alias
		envelope.addMapping(NAMESPACE, INPUT_AUTHENTICATE, body.getClass());
		// The call blocks until the server answers. Any exception from the transport, from the
		// cast of the response or from reading a property makes this method return null, so
		// callers must check for null.
		try {
			httpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			AuthResult authResult = new AuthResult();
			// String.valueOf turns a null property value into the text "null" rather than leaving
			// the field null.
			authResult.message = String.valueOf(response.getProperty("message"));
			authResult.token = String.valueOf(response.getProperty("token"));
			authResult.link = String.valueOf(response.getProperty("link"));
			// True only when the property's text equals "true" ignoring case, so "TRUE" gives true
			// while "1" or a null value ("null") gives false.
			authResult.allowed = (String.valueOf(response.getProperty("allowed")).equalsIgnoreCase("true") ? true : false);
			return authResult;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sends the edition, token and journal values through the same request flow as authenticate,
	 * and returns null on any exception.
	 */
	public AllowResult isAllowed(String edicao, String token, String jornal) {
		AllowInput body = new AllowInput(edicao, token, jornal);
		PropertyInfo input = new PropertyInfo();
		input.setNamespace(NAMESPACE);
		input.setName("input");
		input.setValue(body);
		input.setType(body.getClass());

		SoapObject request = new SoapObject(NAMESPACE, METHOD_IS_ALLOWED);
		request.addProperty(input);
		envelope.setOutputSoapObject(request);
		// alias
		envelope.addMapping(NAMESPACE, INPUT_IS_ALLOWED, body.getClass());
		try {
			httpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			AllowResult allowResult = new AllowResult();
			allowResult.message = String.valueOf(response.getProperty("message"));
			// Same rule as in authenticate: only a case-insensitive "true" sets allowed.
			allowResult.allowed = (String.valueOf(response.getProperty("allowed")).equalsIgnoreCase("true") ? true : false);
			return allowResult;
		} catch (Exception e) {
			return null;
		}
	}

}
