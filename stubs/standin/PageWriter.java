/*
 * Stand-in (stubs/): writes a page for the stand-in office server in the stream format that
 * com.belnerel.http.HttpReParser reads and documents in its class comment. The office server
 * cannot be had; this writer and OfficeServer take its place for runs and tests.
 */
package standin;

import com.belnerel.http.HttpReParser;
import com.belnerel.http.parser.Tag;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Records go into the page in call order. Image data given with an IMG is kept apart and written
 * after the page, so that an unsized image arrives after its IMG as the parser expects; image()
 * writes it in place (an image INPUT needs its image before it).
 */
public class PageWriter {

	private final ByteArrayOutputStream page = new ByteArrayOutputStream();
	private final ByteArrayOutputStream images = new ByteArrayOutputStream();

	public static String[] s(String... v) {
		return v;
	}

	public static int[] i(int... v) {
		return v;
	}

	public static boolean[] z(boolean... v) {
		return v;
	}

	/** An element or record: its code and attribute head (null arrays are empty). */
	public PageWriter tag(int code, String[] s, int[] i, byte[] b, boolean[] z) {
		record(page, code, s, i, b, z, null);
		return this;
	}

	public PageWriter tag(int code, String[] s, int[] i, boolean[] z) {
		return tag(code, s, i, null, z);
	}

	/** Closes the element with this code. */
	public PageWriter end(int code) {
		page.write(-code >> 8);
		page.write(-code);
		return this;
	}

	/** An element without contents: opened and closed at once. */
	public PageWriter el(int code, String[] s, int[] i, boolean[] z) {
		return tag(code, s, i, z).end(code);
	}

	public PageWriter text(String text) {
		return tag(HttpReParser.TEXT, s(text), null, null);
	}

	public PageWriter title(String title) {
		return el(Tag.TAG_TITLE, s(title), null, null);
	}

	public PageWriter br() {
		return el(Tag.TAG_BR, null, null, null);
	}

	public PageWriter param(String name, String value) {
		return el(Tag.TAG_PARAM, s(name, value), null, null);
	}

	/** A line of its own: text, then a break. */
	public PageWriter line(String text) {
		return text(text).br();
	}

	public PageWriter link(String href, String text) {
		return tag(Tag.TAG_A, s(href), null, null).text(text).end(Tag.TAG_A);
	}

	/** An IMG, its image data following the page (width and height 0: unsized). */
	public PageWriter img(String src, int width, int height, byte[] data) {
		el(Tag.TAG_IMG, s(src), i(width, height), null);
		record(images, HttpReParser.IMAGE, s(src + "#" + width + "," + height), i(data.length), null,
				null, data);
		return this;
	}

	/** Image data here, under the key the page uses for it: src#width,height. */
	public PageWriter image(String key, byte[] data) {
		record(page, HttpReParser.IMAGE, s(key), i(data.length), null, null, data);
		return this;
	}

	public PageWriter download(String url, String fileName) {
		return tag(HttpReParser.DOWNLOAD, s(url, fileName), null, null);
	}

	/** The page stream: the records (gzip-wrapped in a ZIP record if zip), then END. */
	public byte[] toBytes(boolean zip) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] records = page.toByteArray();
			byte[] data = images.toByteArray();
			if (zip) {
				ByteArrayOutputStream gz = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(gz);
				gzip.write(records);
				gzip.write(data);
				gzip.close();
				record(out, HttpReParser.ZIP, null, i(gz.size()), null, null, gz.toByteArray());
			} else {
				out.write(records);
				out.write(data);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		out.write(HttpReParser.END >> 8);
		out.write(HttpReParser.END);
		return out.toByteArray();
	}

	private static void record(ByteArrayOutputStream to, int code, String[] s, int[] i, byte[] b,
			boolean[] z, byte[] payload) {
		DataOutputStream d = new DataOutputStream(to);
		try {
			d.writeShort(code);
			d.writeByte(s == null ? 0 : s.length);
			for (int k = 0; s != null && k < s.length; k++) {
				if (s[k] == null) {
					d.writeShort(0xFFFF);
				} else {
					byte[] bt = s[k].getBytes(StandardCharsets.UTF_8);
					d.writeShort(bt.length);
					d.write(bt);
				}
			}
			d.writeByte(i == null ? 0 : i.length);
			for (int k = 0; i != null && k < i.length; k++) {
				d.writeInt(i[k]);
			}
			d.writeByte(b == null ? 0 : b.length);
			if (b != null) {
				d.write(b);
			}
			d.writeByte(z == null ? 0 : z.length);
			for (int k = 0; z != null && k < z.length; k++) {
				d.writeBoolean(z[k]);
			}
			if (payload != null) {
				d.write(payload);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A solid width x height PNG in colour rgb (0xRRGGBB). */
	public static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream zip = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < height; y++) {
				zip.write(row);
			}
			zip.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(png);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8)
					.put((byte) 2).array());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
