/*
 * Checks Gzip.getJsonStringFromGZIP on three reply bodies built in memory: gzip-compressed JSON,
 * the same JSON uncompressed, and an empty body. The first two must give back the JSON and the
 * empty body must give an empty string. These are plain JUnit tests with no Android runner.
 */
package com.prilalor.comm;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

/** The gzip POST replies (ShopService's *TuiJian): gzip found by its magic bytes, a plain body read as it is. */
public class GzipTest {
	private static BasicHttpResponse reply(byte[] body) {
		// No Content-Encoding header is set, so the method can only tell gzip from the body bytes.
		BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		r.setEntity(new ByteArrayEntity(body));
		return r;
	}

	@Test
	public void gzipWithoutHeaderAndPlainBody() throws Exception {
		String json = "[{\"SHOPNAME\":\"柠檬\"}]";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the stream in try-with-resources writes the gzip trailer before the bytes are
		// read.
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(json.getBytes("UTF-8"));
		}
		assertEquals(json, Gzip.getJsonStringFromGZIP(reply(out.toByteArray())));
		assertEquals(json, Gzip.getJsonStringFromGZIP(reply(json.getBytes("UTF-8"))));
		// An empty body gives an empty string rather than an exception.
		assertEquals("", Gzip.getJsonStringFromGZIP(reply(new byte[0])));
	}
}
