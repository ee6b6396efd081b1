/*
 * Packs text into gzipped Base64 and unpacks it again; for UTF-8 text the two methods are
 * inverses.
 */
package com.quavora.z1.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class FileUitls {

	/**
	 * The text gzipped, in Base64.
	 */
	public static String gzipStr(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream must close before toByteArray because closing writes the gzip trailer, and
		// the try block does that.
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static String unGzipStr(String base64) throws IOException {
		// Input that is not Base64 throws IllegalArgumentException; Base64 that is not gzip throws
		// ZipException.
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
			return IOUtils.toString(gzip, StandardCharsets.UTF_8);
		}
	}
}
