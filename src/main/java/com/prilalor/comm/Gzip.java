package com.prilalor.comm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 读取gzip压缩的返回内容
 */
public class Gzip {

	/** The body as UTF-8 text, gunzipped when it starts with the gzip magic bytes 1F 8B. */
	public static String getJsonStringFromGZIP(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return "";
		}
		byte[] data = EntityUtils.toByteArray(entity);
		// The check is on the bytes, not on a header, so plain and gzipped bodies both read
		// correctly.
		if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			try {
				data = in.readAllBytes();
			} finally {
				in.close();
			}
		}
		// Both plain and unzipped bodies are decoded as UTF-8.
		return new String(data, "UTF-8");
	}
}
