/* Stand-in for the app's backend (stubs/server): what its web hosts serve — every image is one plain
 * placeholder PNG, every .htm/.html a page titled from its path, every .apk a few bytes (the update download);
 * and the stand-in of Douban's ISBN look-up (api.douban.com), answered from the seed's doubanBooks. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

final class CommonRoutes {
	private static final byte[] PNG = png(48, 48, 0xDDDDDD);

	private CommonRoutes() {}

	static void register(Router r, Store s) {
		r.on("/v2/book/isbn/{isbn}", q -> {
			JSONObject book = s.find("doubanBooks", "Isbn", q.v("isbn"));
			if (book == null) return Reply.bytes("application/json; charset=utf-8", "{\"msg\":\"book_not_found\"}".getBytes(UTF_8)).status(404);
			JSONObject answer = new JSONObject(true);
			answer.put("alt", "https://book.douban.com/subject/" + book.getString("SubjectId") + "/");
			answer.put("title", book.getString("Title"));
			return Reply.bytes("application/json; charset=utf-8", answer.toJSONString().getBytes(UTF_8));
		});
		for (String ext : new String[] {".png", ".jpg", ".jpeg", ".gif"}) r.suffix(ext, q -> Reply.bytes("image/png", PNG));
		Router.Handler page = q -> {
			String t = q.path.substring(q.path.lastIndexOf('/') + 1).replaceAll("\\.html?$", "");
			return Reply.bytes("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
					+ "</title></head><body><h1>" + t + "</h1></body></html>").getBytes(UTF_8));
		};
		r.suffix(".htm", page);
		r.suffix(".html", page);
		r.suffix(".apk", q -> Reply.bytes("application/vnd.android.package-archive", "stand-in apk\n".getBytes(UTF_8)));
	}

	/** A w×h RGB PNG of one colour, written by hand (no java.awt). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				for (int y = 0; y < h; y++) {
					d.write(0); // filter: none
					for (int x = 0; x < w; x++) d.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
