/*
 * Static gzip helpers. compress gzips a string's bytes and returns them as a string, and
 * unCompressBase64 Base64-decodes and gunzips a payload into UTF-8 text.
 */
package com.aldador.hui.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIP {
	// 将text压缩到zip中
	public static String compress(String str) throws IOException {
		// Null or empty input is returned unchanged rather than compressed.
		if (str == null || str.length() <= 0) {
			return str;
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes());
			gzip.close();
			// ISO-8859-1 maps each byte 0 to 255 to exactly one char, so each compressed byte
			// keeps its value in the string.
			return out.toString("ISO-8859-1");
		}

	}

	//将Base64转换为String
	public static String unCompressBase64(String str) {
		String ret = null;
		// Null or empty input, or any IOException during decompression, yields null.
		if (str != null && str.length() > 0) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ByteArrayInputStream in = new ByteArrayInputStream(Base64
						.decode(str, Base64.NO_WRAP));

				GZIPInputStream gzip = new GZIPInputStream(in);
				byte[] buffer = new byte[256];
				int count = -1;
				// read returns -1 only at end of stream, so a zero-length read keeps looping.
				while ((count = gzip.read(buffer)) >= 0) {
					out
							.write(buffer, 0, count);
				}
				ret = out.toString("utf-8");
				out.flush();
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;

	}
}
