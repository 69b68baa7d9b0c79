/*
 * A fake contact store is registered under the contacts authority, and the backup link is
 * followed; the test then checks that the file the server receives is a vCard built from the
 * store's rows. The provider answers two queries: the contact list, then every data row at once.
 * Each expected line must appear whole, between CRLFs. A default uncaught-exception handler is
 * installed for the whole run, so a crash on a worker thread during the upload fails the test
 * instead of going unseen.
 */
package com.belnerel.moa;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Host;
import standin.OfficeServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BackupTest extends ClientTest {

	/** The phone's contact store: two contacts and their data rows, as ContactAPI asks for them. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so each row must have as many values as
			// the caller asks for columns, in the order the comments give; MatrixCursor.addRow
			// rejects a row of any other length.
			MatrixCursor c = new MatrixCursor(projection);
			// Only the contact list is matched by URI; any other URI, such as the data table, gets
			// every data row of both contacts with their contact_id.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) { // _id, display_name
				c.addRow(new Object[] { 1, "Wang Wu" });
				c.addRow(new Object[] { 2, "Zhao Liu" });
				return c;
			}
			// contact_id, mimetype, data1, data2 (type), data4, data5, data7, data8, data9, data10
			c.addRow(new Object[] { 1, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13800000001", "2", null, null, null, null, null, null });
			c.addRow(new Object[] { 1, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "wang@example.com", "1", null, null, null, null, null, null });
			c.addRow(new Object[] { 1, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, null, "2", "Main St 1", "PO 9", "Beijing", "BJ", "100000", "China" });
			c.addRow(new Object[] { 1, CommonDataKinds.Note.CONTENT_ITEM_TYPE, "old friend", null, null, null, null, null, null, null });
			c.addRow(new Object[] { 2, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "010-1234", "3", null, null, null, null, null, null });
			c.addRow(new Object[] { 2, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "010-5678", "4", null, null, null, null, null, null });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void backupLinkUploadsTheContactsAsVcard() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// A one-element array lets the lambda store the exception, since a captured local must
		// stay effectively final.
		Throwable[] crash = new Throwable[1]; // on a phone an uncaught exception ends the program
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		login("zhangsan", "123456");
		client.webPage.go(OfficeServer.SITE + "upload", null, null);
		settle();
		follow("备份通讯录");
		// Any received name ending in .vcf ends the wait, which may last up to the 20-second limit
		// of ClientTest.waitFor.
		waitFor(() -> server.uploads.received.keySet().stream().anyMatch(n -> n.endsWith(".vcf")));
		// Only the first received file is read, so this relies on the upload being the only file
		// the server holds.
		File vcard = server.uploads.received.values().iterator().next();
		String text = new String(Files.readAllBytes(vcard.toPath()), StandardCharsets.UTF_8);
		// The type codes become vCard tags: phone type 2 gives CELL, 3 gives WORK and 4 gives
		// FAX;WORK. Quoted-printable turns each space into =20, so "PO 9" becomes PO=209.
		for (String line : new String[] { "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Wang=20Wu;",
				"TEL;CELL:13800000001", "EMAIL;INTERNET;HOME;ENCODING=QUOTED-PRINTABLE:wang@example.com",
				"ADR;WORK;ENCODING=QUOTED-PRINTABLE;CHARSET=utf-8:PO=209;;Main=20St=201;Beijing;BJ;100000;China",
				"NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=utf-8:old=20friend",
				"N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Zhao=20Liu;", "TEL;WORK:010-1234",
				"TEL;FAX;WORK:010-5678" }) {
			assertTrue(text, text.contains("\r\n" + line + "\r\n"));
		}
		// Waits up to a second for the upload's thread to finish, and returns early if an
		// exception is recorded meanwhile.
		Host.waitFor(() -> crash[0] != null, 1000); // the upload's end
		// The handler is reset before the assertion, so a failure does not leave it in place for
		// later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(String.valueOf(crash[0]), crash[0]);
	}
}
