/*
 * Stand-in (stubs/) for the office server's file downloads, which cannot be had. It generates a
 * few files and serves them on GET /files/<name> the way SiteFileFetch and FileSplitterFetch read
 * them: the RANG header ("bytes=S-E", E inclusive) picks the slice, Content-Range gives
 * "bytes S-E/TOTAL"; with "gzip: 1" the slices are of the file's gzip stream (no Content-Encoding
 * header), with "ecp: 1" each slice goes encrypted with the client's own Tea and a Crccode header
 * (CRC-32 of the encrypted body; "?crc=wrong" sends a wrong one). Its pages: SITE + "downloads"
 * lists the files, SITE + "download?name=N" answers with the DOWNLOAD record for file N.
 */
package standin;

import com.belnerel.tea.Tea;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

public class Downloads {

	/** The files served, by name. */
	public static final Map<String, byte[]> FILES = new TreeMap<String, byte[]>();
	/** Each file request as "name RANG[ gzip][ ecp]", in arrival order. */
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
	/** Milliseconds each file request waits before its answer (a slow line; 0: none). */
	public static volatile long pace;

	private static final Pattern RANG = Pattern.compile("bytes=(\\d+)-(\\d*)");

	static {
		StringBuilder text = new StringBuilder();
		for (int k = 1; k <= 60; k++) {
			text.append("第 ").append(k).append(" 条通知: 下午三点开会。\n");
		}
		FILES.put("notice.txt", text.toString().getBytes(StandardCharsets.UTF_8));
		byte[] report = new byte[150000];
		new Random(7).nextBytes(report);
		FILES.put("report.dat", report);
		FILES.put("photo.png", PageWriter.png(320, 240, 0x3366CC));
	}

	public Downloads(OfficeServer server) {
		server.register("/files/", this::serve);
		server.page(OfficeServer.SITE + "downloads", this::list);
		server.page(OfficeServer.SITE + "download", this::download);
	}

	private void list(OfficeServer.Request q, OfficeServer.Answer a) {
		PageWriter w = a.page.title("文件下载");
		for (Map.Entry<String, byte[]> f : FILES.entrySet()) {
			w.link(OfficeServer.SITE + "download?name=" + f.getKey(), f.getKey())
					.line(" (" + f.getValue().length + " 字节)");
		}
		w.br().link(OfficeServer.START, "返回首页");
	}

	/** The file's address on this server, as the client reached it (its Host header). */
	private void download(OfficeServer.Request q, OfficeServer.Answer a) {
		String name = q.uri.substring(q.uri.indexOf("name=") + 5);
		a.noCache = true;
		a.page.title("下载").download("http://" + q.exchange.getRequestHeaders().getFirst("Host")
				+ "/files/" + name, name).line("开始下载 " + name).link(OfficeServer.SITE + "downloads",
						"返回下载页");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] data = FILES.get(ex.getRequestURI().getPath().substring("/files/".length()));
			if (data == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Headers in = ex.getRequestHeaders();
			boolean gzip = "1".equals(in.getFirst("gzip")), ecp = "1".equals(in.getFirst("ecp"));
			String rang = in.getFirst("RANG");
			REQUESTS.add(ex.getRequestURI().getPath().substring(7) + " " + rang + (gzip ? " gzip" : "")
					+ (ecp ? " ecp" : ""));
			if (pace > 0) {
				Thread.sleep(pace);
			}
			if (gzip) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				GZIPOutputStream zip = new GZIPOutputStream(bytes);
				zip.write(data);
				zip.close();
				data = bytes.toByteArray();
			}
			Matcher m = RANG.matcher(String.valueOf(rang));
			int start = m.matches() ? Integer.parseInt(m.group(1)) : 0;
			int end = m.matches() && m.group(2).length() > 0 ? Integer.parseInt(m.group(2)) : data.length - 1;
			end = Math.min(end, data.length - 1);
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			byte[] body = Arrays.copyOfRange(data, start, end + 1);
			if (ecp) {
				body = Tea.encryptionC(body);
				CRC32 crc = new CRC32();
				crc.update(body);
				boolean wrong = "crc=wrong".equals(ex.getRequestURI().getQuery());
				ex.getResponseHeaders().set("Crccode", String.valueOf(crc.getValue() + (wrong ? 1 : 0)));
			}
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			ex.sendResponseHeaders(206, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (IOException | InterruptedException e) {
			// the size request reads no body and hangs up
		} finally {
			ex.close();
		}
	}
}
