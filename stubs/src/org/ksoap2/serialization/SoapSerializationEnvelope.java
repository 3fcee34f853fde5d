// Stand-in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope): writes the
// request SoapObject as a SOAP 1.1 envelope and reads the response envelope back into SoapObjects.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the outgoing request (setOutputSoapObject) and, after a call, the response element.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	private SoapObject bodyOut;
	private SoapObject bodyIn;
	/** Class -> { namespace, name } written as the xsi:type of its values. */
	private final Map<Object, String[]> mappings = new HashMap<Object, String[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	public void addMapping(String namespace, String name, Class<?> clazz) {
		mappings.put(clazz, new String[] { namespace, name });
	}

	/**
	 * The response element's first child (e.g. its return): a SoapObject, a text, or null.
	 */
	public Object getResponse() {
		return bodyIn != null && !bodyIn.properties.isEmpty() ? bodyIn.properties.get(0).value : null;
	}

	/**
	 * The request envelope, without the XML declaration.
	 */
	public String toXml() {
		Map<String, String> prefixes = new LinkedHashMap<String, String>();
		StringBuilder body = new StringBuilder();
		writeElement(body, prefixes, bodyOut.namespace, bodyOut.name, null, bodyOut);
		StringBuilder xml = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"").append(ENV)
				.append("\" xmlns:xsi=\"").append(XSI).append('"');
		for (Map.Entry<String, String> prefix : prefixes.entrySet()) {
			xml.append(" xmlns:").append(prefix.getValue()).append("=\"").append(escape(prefix.getKey())).append('"');
		}
		return xml.append("><soapenv:Body>").append(body).append("</soapenv:Body></soapenv:Envelope>").toString();
	}

	private void writeElement(StringBuilder out, Map<String, String> prefixes, String namespace, String name,
			Object type, Object value) {
		String tag = qualify(prefixes, namespace, name);
		out.append('<').append(tag);
		if (value == null) {
			out.append(" xsi:nil=\"true\"/>");
			return;
		}
		String[] mapping = mappings.get(type != null ? type : value.getClass());
		if (mapping != null) {
			out.append(" xsi:type=\"").append(qualify(prefixes, mapping[0], mapping[1])).append('"');
		}
		out.append('>');
		if (value instanceof SoapObject) {
			for (PropertyInfo child : ((SoapObject) value).properties) {
				writeElement(out, prefixes, child.namespace, child.name, child.type, child.value);
			}
		} else if (value instanceof KvmSerializable) {
			KvmSerializable object = (KvmSerializable) value;
			for (int i = 0; i < object.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				object.getPropertyInfo(i, null, info);
				writeElement(out, prefixes, info.namespace, info.name, info.type, object.getProperty(i));
			}
		} else {
			out.append(escape(value.toString()));
		}
		out.append("</").append(tag).append('>');
	}

	/** An unqualified name stays in no namespace; no default namespace is ever declared. */
	private static String qualify(Map<String, String> prefixes, String namespace, String name) {
		if (namespace == null || namespace.length() == 0) {
			return name;
		}
		String prefix = prefixes.get(namespace);
		if (prefix == null) {
			prefix = "n" + prefixes.size();
			prefixes.put(namespace, prefix);
		}
		return prefix + ":" + name;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Reads a response envelope: the Body's first element is the response. A SOAP Fault, or a
	 * document that is no envelope, throws.
	 */
	public void parse(InputStream in) throws IOException {
		bodyIn = null;
		Element response;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
			Element body = ENV.equals(envelope.getNamespaceURI()) && "Envelope".equals(envelope.getLocalName())
					? firstElement(envelope, "Body") : null;
			response = body != null ? firstElement(body, null) : null;
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP response", e);
		}
		if (response == null) {
			throw new IOException("No SOAP response body");
		}
		if (ENV.equals(response.getNamespaceURI()) && "Fault".equals(response.getLocalName())) {
			Element faultString = firstElement(response, "faultstring");
			throw new IOException("SOAP fault: " + (faultString != null ? faultString.getTextContent() : "unknown"));
		}
		bodyIn = readObject(response);
	}

	/** The first child element, with the given local name unless that is null. */
	private static Element firstElement(Element parent, String localName) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(child.getLocalName()))) {
				return (Element) child;
			}
		}
		return null;
	}

	/** Each child element becomes a property: a SoapObject when it has child elements, else its text (null if nil). */
	private static SoapObject readObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element child = firstElement(element, null); child != null; child = nextElement(child)) {
			PropertyInfo property = new PropertyInfo();
			property.setNamespace(child.getNamespaceURI());
			property.setName(child.getLocalName());
			if (firstElement(child, null) != null) {
				property.setValue(readObject(child));
			} else if (!"true".equals(child.getAttributeNS(XSI, "nil"))) {
				property.setValue(child.getTextContent());
			}
			object.addProperty(property);
		}
		return object;
	}

	private static Element nextElement(Element element) {
		for (Node next = element.getNextSibling(); next != null; next = next.getNextSibling()) {
			if (next.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) next;
			}
		}
		return null;
	}
}
