/*
 * Stand-in (stubs/) for the office server's file receiver, which cannot be had. It takes the
 * blocks that UploadManager/FileSplitUpload post, puts each file together in a
 * folder of its own, and serves the upload page (a form with a file field and upload address,
 * and the contacts backup link with its address) and the answer to that form, which names each
 * received file with its size and CRC.
 */
package standin;

import static standin.PageWriter.s;

import com.belnerel.http.parser.Tag;
import com.belnerel.tea.Tea;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

public class Uploads implements HttpHandler {

	static final byte[] BOUNDARY = "\r\n2uijlkfqoi187dflk\r\n".getBytes(StandardCharsets.US_ASCII);
	/** Blocks of a file whose name holds this are refused (upload_rst 1). */
	public static final String REFUSE = "refuse";

	public final File root;
	/** Every block posted, taken or refused. */
	public final AtomicInteger posts = new AtomicInteger();
	/** The files put together, by name (the last one of a name). */
	public final Map<String, File> received = new ConcurrentHashMap<String, File>();
	/** Per upload (sn and session): its file name and its blocks by seq. */
	private final Map<String, String> names = new ConcurrentHashMap<String, String>();
	private final Map<String, Map<Integer, byte[]>> blocks = new ConcurrentHashMap<String, Map<Integer, byte[]>>();

	Uploads(OfficeServer server) throws IOException {
		root = Files.createTempDirectory("standin-uploads").toFile();
		server.register("/upload", this);
		server.page(OfficeServer.SITE + "upload", this::page);
		server.page(OfficeServer.SITE + "upload/submit", this::submitted);
	}

	/** One block: upload_rst 0 when it is taken (again, if repeated), 1 otherwise. */
	public void handle(HttpExchange ex) throws IOException {
		posts.incrementAndGet();
		int rst = 1;
		try {
			Map<String, String> q = new HashMap<String, String>();
			for (String p : ex.getRequestURI().getRawQuery().split("&")) {
				int eq = p.indexOf('=');
				q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			CRC32 crc = new CRC32();
			crc.update(body);
			String key = q.get("sn") + "_" + q.get("session");
			int seq = Integer.parseInt(q.get("seq"));
			boolean end = "1".equals(q.get("end"));
			int from = 0;
			if (seq == 0) { // boundary, then [0][L][1][0][8]"filename"[0][n]name
				int r = BOUNDARY.length;
				names.put(key, new String(body, r + 15, body[r + 14] & 0xff, StandardCharsets.UTF_8));
				from = r + (body[r + 1] & 0xff);
			}
			String name = names.get(key);
			if (name != null && !name.contains(REFUSE)
					&& String.valueOf(crc.getValue()).equals(q.get("crccode"))) {
				byte[] data = Arrays.copyOfRange(body, from, body.length - (end ? BOUNDARY.length : 0));
				if ("1".equals(q.get("ecp"))) {
					data = Tea.decryptionC(data);
				}
				Map<Integer, byte[]> file = blocks.computeIfAbsent(key, k -> new ConcurrentHashMap<Integer, byte[]>());
				file.put(seq, data);
				if (end) {
					ByteArrayOutputStream whole = new ByteArrayOutputStream();
					for (int i = 0; i <= seq; i++) {
						whole.write(file.get(i));
					}
					byte[] bytes = whole.toByteArray();
					if ("1".equals(q.get("gzip"))) {
						bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
					}
					File dir = new File(root, key);
					dir.mkdirs();
					File f = new File(dir, name);
					Files.write(f.toPath(), bytes);
					received.put(name, f);
				}
				rst = 0;
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		ex.getResponseHeaders().set("upload_rst", String.valueOf(rst));
		ex.sendResponseHeaders(200, -1);
		ex.close();
	}

	/** The upload form, and the contacts backup link; both send to this machine's /upload. */
	private void page(OfficeServer.Request q, OfficeServer.Answer a) {
		String to = "http://" + q.exchange.getRequestHeaders().getFirst("Host") + "/upload";
		PageWriter w = a.page.title("上传文件").param("uploadUrl", to);
		w.tag(Tag.TAG_FORM, s(OfficeServer.SITE + "upload/submit", "post", "multipart/form-data",
				"utf-8", to), null, null).text("文件:");
		w.el(Tag.TAG_INPUT, s("file", "filename1", "", "f_file"), null, null).br();
		w.el(Tag.TAG_INPUT, s("submit", "ok", "上传", "f_ok"), null, null).end(Tag.TAG_FORM).br();
		w.link("ext:pimbackup", "备份通讯录").br().link(OfficeServer.START, "返回首页");
	}

	/** Names each file of the form's filename* fields: size and CRC of what arrived. */
	private void submitted(OfficeServer.Request q, OfficeServer.Answer a) throws IOException {
		PageWriter w = a.page.title("上传结果");
		for (String[] p : q.nv) {
			if (p[0].toLowerCase().startsWith("filename")) {
				String name = p[1].substring(p[1].lastIndexOf('/') + 1);
				File f = received.get(name);
				if (f == null) {
					w.line("未收到 " + name);
				} else {
					CRC32 crc = new CRC32();
					crc.update(Files.readAllBytes(f.toPath()));
					w.line("已收到 " + name + ": " + f.length() + " 字节, CRC " + crc.getValue());
				}
			}
		}
		w.link(OfficeServer.START, "返回首页");
	}
}
