/*
 * Stand-in (stubs/) for the office server's side of the encrypted exchange, which cannot be had.
 * A request with header ecp 1 is Tea-encrypted and its header crc is the CRC-32 of the plain
 * request (HttpBean.connectNetWork): with keyget 1 under Tea's built-in key, else under the key
 * this server handed to the device (header Hainfo). A request that does not decrypt to its crc is
 * refused. A key request is answered with a new key in the heads keyset 1, key (Base64 of the key
 * Tea-encrypted with the built-in key) and crc (CRC-32 of the key), as HttpBean.resetKey reads
 * them; the rest of the answer stays plain.
 * The server uses the client's own Tea and Crc, Tea loaded apart so that its keys are the
 * server's and not those of the client running in the same process.
 */
package standin;

import com.belnerel.moa.web.Crc;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Crypt {
	/** The keys handed out, in order. */
	public final List<String> keys = new CopyOnWriteArrayList<String>();
	/** How many of the next keys go out with a crc that does not match them. */
	public volatile int wrongCrc;
	/** Requests read encrypted and read plain. */
	public final AtomicInteger encrypted = new AtomicInteger(), plain = new AtomicInteger();

	private final Map<String, String> deviceKeys = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final Field teaKey;
	private final Method encrypt, decrypt;

	public Crypt() {
		try {
			Class<?> tea = Class.forName("com.belnerel.tea.Tea", true, new ClassLoader(null) {
				@Override
				protected Class<?> findClass(String name) throws ClassNotFoundException {
					try (InputStream in = Crypt.class.getClassLoader().getResourceAsStream(
							name.replace('.', '/') + ".class")) {
						byte[] b = in.readAllBytes();
						return defineClass(name, b, 0, b.length);
					} catch (IOException | NullPointerException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
			});
			teaKey = tea.getField("ENCRYPT_KEY");
			encrypt = tea.getMethod("encryptionC", byte[].class);
			decrypt = tea.getMethod("decryptionC", byte[].class);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The request text: the body as sent, or decrypted and checked against its crc. */
	String read(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Headers h = ex.getRequestHeaders();
		if (!"1".equals(h.getFirst("ecp"))) {
			plain.incrementAndGet();
			return new String(body, StandardCharsets.UTF_8);
		}
		String key = null;
		if (!"1".equals(h.getFirst("keyget"))) {
			key = deviceKeys.get(String.valueOf(h.getFirst("Hainfo")));
			if (key == null) {
				throw new IOException("no key was handed to device " + h.getFirst("Hainfo"));
			}
		}
		byte[] text = tea(decrypt, key, body);
		if (!String.valueOf(Crc.calculatePngChecksum(text, 0, text.length)).equals(h.getFirst("crc"))) {
			throw new IOException("request refused: crc does not match");
		}
		encrypted.incrementAndGet();
		return new String(text, StandardCharsets.UTF_8);
	}

	/** Puts a new key into the heads if the request asks for one (keyget 1); says whether it did. */
	boolean handOut(HttpExchange ex, OfficeServer.Answer a) throws IOException {
		Headers h = ex.getRequestHeaders();
		if (!"1".equals(h.getFirst("ecp")) || !"1".equals(h.getFirst("keyget"))) {
			return false;
		}
		StringBuilder key = new StringBuilder();
		for (int k = 0; k < 16; k++) {
			key.append("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(56)));
		}
		byte[] plainKey = key.toString().getBytes(StandardCharsets.US_ASCII);
		long crc = Crc.calculatePngChecksum(plainKey, 0, plainKey.length);
		if (wrongCrc > 0) {
			wrongCrc--;
			crc++;
		}
		a.heads.put("keyset", "1");
		a.heads.put("key", Base64.getEncoder().encodeToString(tea(encrypt, null, plainKey)));
		a.heads.put("crc", String.valueOf(crc));
		keys.add(key.toString());
		deviceKeys.put(String.valueOf(h.getFirst("Hainfo")), key.toString());
		return true;
	}

	/** Runs the server's Tea with ENCRYPT_KEY set to key (null: the built-in key). */
	private synchronized byte[] tea(Method method, String key, byte[] data) throws IOException {
		try {
			teaKey.set(null, key);
			return (byte[]) method.invoke(null, (Object) data);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}
}
