/*
 * Stand-in for the journal's servers (journal.example, www.journal.example), which can't be had
 * here. The test and start runs map both host names to 127.0.0.1 (stubs/hosts). It answers:
 * - HTTP on port 80: the feeds, images and edition files, served from the sample data in
 *   stubs/data, selected by the request's path and parameters (see file(...)), and the dynamic
 *   routes that ROUTES holds;
 * - HTTPS on port 443 (certificate stubs/server.jks, which the runs trust): the subscriber sign-in
 *   SOAP service at SoapManager.SOAP_URL. A subscription check stays in force: it always refuses.
 */
package com.quamevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StubServer {

	public static final File DATA = new File("stubs/data");
	/** Query parameters that select nothing: the app's channel suffix and the image width. */
	private static final String[] IGNORED = { "canal", "w" };
	/** Dynamic answers by path, for what sample files can't give. */
	private static final Map<String, Function<Map<String, String>, String>> ROUTES = new HashMap<>();

	static {
		// The link shortener (url_encurtador): makes a short link for the link given in "url",
		// the same one each time for the same link.
		ROUTES.put("/encurtador/encurtar.xml", q -> {
			String url = q.get("url");
			if (url == null || url.isEmpty()) {
				throw new IllegalArgumentException("no url");
			}
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update(url.getBytes(StandardCharsets.UTF_8));
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><longUrl>" + url.replace("&", "&amp;").replace("<", "&lt;")
					+ "</longUrl><shortUrl>http://journal.example/s/" + Long.toString(crc.getValue(), 36) + "</shortUrl></result>";
		});
	}

	private static HttpServer http;
	private static HttpsServer https;

	/** Starts both servers once per process; a second call does nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		HttpHandler handler = StubServer::handle;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException e) {
			return; // already served by another class loader of this process
		}
		http.createContext("/", handler);
		http.start();

		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream("stubs/server.jks")) {
			keys.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stubpass".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			byte[] body;
			if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/ws/mobile/")) {
				body = soap(exchange.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			} else if (ROUTES.containsKey(path)) {
				body = ROUTES.get(path).apply(query).getBytes(StandardCharsets.UTF_8);
			} else {
				File file = file(path, query);
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				body = Files.readAllBytes(file.toPath());
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/**
	 * The sample file of a request: stubs/data + path, and where the query selects something,
	 * "@" and its parameters sorted, e.g. /mobile/noticias.xml?sectid=2&canal=android ->
	 * stubs/data/mobile/noticias.xml@sectid=2.
	 */
	static File file(String path, Map<String, String> query) {
		StringBuilder name = new StringBuilder(path);
		String sep = "@";
		for (Map.Entry<String, String> p : query.entrySet()) {
			name.append(sep).append(p.getKey()).append('=').append(p.getValue());
			sep = "&";
		}
		return new File(DATA, name.toString());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new TreeMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				if (!key.isEmpty() && !java.util.Arrays.asList(IGNORED).contains(key)) {
					query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	/** The sign-in service: reads authenticate / isAllowed and refuses, whatever it is sent. */
	static String soap(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
		Element call = first(body);
		String method = call.getLocalName();
		String message;
		if ("authenticate".equals(method)) {
			message = "Login recusado: usuário " + text(call, "user") + " sem assinatura ativa do " + text(call, "jornal");
		} else if ("isAllowed".equals(method)) {
			message = "Edição " + text(call, "edicao") + " não liberada para este usuário";
		} else {
			throw new IllegalArgumentException(method);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns:" + method + "Response xmlns:ns=\"" + call.getNamespaceURI() + "\"><return>"
				+ "<message>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</message>"
				+ "<token></token><link></link><allowed>false</allowed>"
				+ "</return></ns:" + method + "Response></soapenv:Body></soapenv:Envelope>";
	}

	private static Element first(Element parent) {
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("empty " + parent.getLocalName());
	}

	private static String text(Element call, String name) {
		org.w3c.dom.NodeList nodes = call.getElementsByTagNameNS("*", name);
		if (nodes.getLength() == 0) {
			nodes = call.getElementsByTagName(name);
		}
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
