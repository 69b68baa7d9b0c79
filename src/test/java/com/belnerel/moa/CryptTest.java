/*
 * Before each test, the encryption setting is turned on and saved. One test checks that a single
 * key is fetched, stored in the systemValue preferences under encryptKey, and reused after the
 * activity restarts with no new fetch. The other checks that a key whose CRC does not match is not
 * stored, and a second one is.
 */
package com.belnerel.moa;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The encryption setting on: requests go Tea-encrypted under a key the stand-in hands out. */
public class CryptTest extends ClientTest {

	@Before
	public void encrypt() {
		client.webPage.info.beEncrypt = true;
		client.webPage.info.saveSystemSetting();
	}

	private String savedKey() {
		return client.getSharedPreferences("systemValue", Context.MODE_PRIVATE).getString("encryptKey", null);
	}

	@Test
	public void keyIsFetchedSavedAndUsedAgainAfterRestart() {
		login("zhangsan", "123456");
		assertTrue(pageText(), pageText().contains("张三"));
		follow("链接与锚点");
		assertTrue(pageText(), pageText().contains("页尾"));
		assertEquals(1, server.crypt.keys.size());
		assertEquals(server.crypt.keys.get(0), savedKey());

		// The activity is finished and a new one started, so the key can only come from the saved
		// preferences.
		client.finish();
		client = Host.start().get();
		login("zhangsan", "123456");
		assertTrue(pageText(), pageText().contains("张三"));
		assertEquals(1, server.crypt.keys.size());
		// These counts cover both sessions: no request went out in plain text.
		assertEquals(0, server.crypt.plain.get());
		assertEquals(4, server.crypt.encrypted.get());
	}

	@Test
	public void keyWhoseCrcDoesNotMatchIsNotTaken() {
		server.crypt.wrongCrc = 1;
		login("zhangsan", "123456");
		assertTrue(pageText(), pageText().contains("张三"));
		// Two keys were handed out, and the saved one is the second; the first was rejected.
		assertEquals(2, server.crypt.keys.size());
		assertEquals(server.crypt.keys.get(1), savedKey());
	}
}
