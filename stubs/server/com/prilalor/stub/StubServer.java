/*
 * Stand-in for the app's .NET web service (Service.asmx): a small in-process HTTP server on 127.0.0.1
 * (JDK classes only, so it runs inside and outside Robolectric). SOAP 1.1 at <base>/Service.asmx,
 * the plain gzip POST at <base>/Service.asmx/<Method>, placeholder PNG images at <base>/img/<name>.png.
 * The calls themselves live in the classes of CALLS (one per area) and work on Store's data.
 */
package com.prilalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public final class StubServer {
	/** The classes whose {@code public static String Method(Map<String,String>)} answer the calls. */
	public static final Class<?>[] CALLS = { ShopCalls.class, SpecialCalls.class, CircleCalls.class, MiscCalls.class, PayCalls.class, AccountCalls.class };

	private static HttpServer server;
	private static String base;

	private StubServer() {
	}

	/** Starts the server once (port chosen by the system) and returns its base "http://127.0.0.1:PORT". */
	public static synchronized String start() {
		if (server == null) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				s.createContext("/Service.asmx", StubServer::service);
				s.createContext("/img/", StubServer::image);
				s.createContext("/weibo/", new WeiboApi());
				s.start();
				base = "http://127.0.0.1:" + s.getAddress().getPort();
				server = s;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return base;
	}

	public static String base() {
		return base;
	}

	/** Runs one call by name (NoSuchMethodException when no class of CALLS has it), one call at a time. */
	static String call(String name, Map<String, String> p) throws Exception {
		for (Class<?> c : CALLS) {
			Method m;
			try {
				m = c.getMethod(name, Map.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				synchronized (Store.class) {
					return (String) m.invoke(null, p);
				}
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * The method is read from the SOAP Body's first element, and the SOAPAction header is never
	 * looked at. ASP.NET ASMX services, by contrast, route a SOAP 1.1 request by that header by
	 * default. A request whose header and body disagree is therefore answered here by the body's
	 * method.
	 */
	private static void service(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/Service.asmx/")) {
				plain(ex, path.substring("/Service.asmx/".length()), new String(body, StandardCharsets.UTF_8));
			} else {
				soap(ex, body);
			}
		} finally {
			ex.close();
		}
	}

	/** SOAP 1.1: the Body's first element names the method, its children are the parameters. */
	private static void soap(HttpExchange ex, byte[] body) throws IOException {
		String name = null, ns = "";
		Map<String, String> p = new LinkedHashMap<>();
		String reply;
		try {
			XMLStreamReader r = XMLInputFactory.newDefaultFactory().createXMLStreamReader(new ByteArrayInputStream(body));
			int depth = 0, bodyDepth = -1;
			while (r.hasNext()) {
				int e = r.next();
				if (e == XMLStreamConstants.END_ELEMENT) {
					if (name != null && depth == bodyDepth + 1) {
						break;
					}
					depth--;
				} else if (e == XMLStreamConstants.START_ELEMENT) {
					depth++;
					if (bodyDepth < 0 && r.getLocalName().equals("Body")) {
						bodyDepth = depth;
					} else if (bodyDepth > 0 && depth == bodyDepth + 1) {
						name = r.getLocalName();
						ns = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
					} else if (name != null && depth == bodyDepth + 2) {
						boolean nil = "true".equals(r.getAttributeValue(null, "nil"));
						String key = r.getLocalName();
						String text = r.getElementText();
						p.put(key, nil ? null : text);
						depth--;
					}
				}
			}
			if (name == null) {
				throw new IllegalArgumentException("no method in the SOAP body");
			}
			String text = call(name, p);
			reply = "<" + name + "Response xmlns=\"" + esc(ns) + "\">" + (text == null || text.isEmpty() ? "<" + name + "Result />"
					: "<" + name + "Result>" + esc(text) + "</" + name + "Result>") + "</" + name + "Response>";
		} catch (Exception e) {
			String why = e instanceof NoSuchMethodException ? "Server did not recognize the method " + e.getMessage()
					: "Server was unable to process request. ---> " + e;
			send(ex, 500, "text/xml; charset=utf-8", null, envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ esc(why) + "</faultstring><detail /></soap:Fault>"));
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", null, envelope(reply));
	}

	private static byte[] envelope(String inBody) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ inBody + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/** Plain POST <base>/Service.asmx/<Method> with a form body: the same text, gzipped. */
	private static void plain(HttpExchange ex, String name, String form) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : form.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		String text;
		try {
			text = call(name, p);
		} catch (NoSuchMethodException e) {
			send(ex, 404, "text/plain; charset=utf-8", null, new byte[0]);
			return;
		} catch (Exception e) {
			status = 500;
			text = e.toString();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
		}
		send(ex, status, "text/plain; charset=utf-8", "gzip", out.toByteArray());
	}

	/** GET <base>/img/<name>.png: a picture InsertPicture kept, else a solid placeholder, larger when the name says "big". */
	private static void image(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/img/".length());
			if (!name.endsWith(".png")) {
				send(ex, 404, "text/plain", null, new byte[0]);
			} else {
				byte[] kept = Store.pictures.get(name.substring(0, name.length() - 4));
				int w = name.contains("big") ? 200 : name.contains("small") ? 100 : 64;
				send(ex, 200, "image/png", null, kept != null ? kept : png(w, w * 3 / 5, name.hashCode() | 0x404040));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, String encoding, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (encoding != null) {
			ex.getResponseHeaders().set("Content-Encoding", encoding);
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream o = ex.getResponseBody()) {
				o.write(data);
			}
		}
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
