package com.belnerel.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

/**
 * Reads the phone's contacts from the ContactsContract provider of the running MIDlet, and names
 * the raw type values of their phones, addresses and e-mails for the vCard export.
 */
public class ContactAPI {

	private static ContactAPI api;

	/**
	 * Data columns read: contact id, MIME type, then data1, data2, data4, data5, data7 to data10.
	 * Phone: data1 number, data2 type. Email: data1 address, data2 type. Note: data1 text.
	 * StructuredPostal: data2 type, data4 street, data5 PO box, data7 city, data8 region,
	 * data9 postcode, data10 country.
	 */
	private static final String[] DATA_COLUMNS = { Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1,
			Data.DATA2, Data.DATA4, Data.DATA5, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10 };

	private ContactAPI() {
	}

	public static synchronized ContactAPI getAPI() {
		if (api == null) {
			api = new ContactAPI();
		}
		return api;
	}

	/**
	 * All contacts in id order, each with its phones, postal addresses, e-mails and non-empty
	 * notes. An unavailable provider gives an empty list.
	 */
	public ArrayList<Contact> getContactList() {
		ContentResolver resolver = MIDlet.getMIDlet().getContentResolver();
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		HashMap<Long, Contact> byId = new HashMap<Long, Contact>();

		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
				ContactsContract.Contacts._ID);
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				Contact contact = new Contact(cursor.getLong(0), cursor.getString(1));
				contacts.add(contact);
				byId.put(contact.getId(), contact);
			}
		} finally {
			cursor.close();
		}

		cursor = resolver.query(Data.CONTENT_URI, DATA_COLUMNS, Data.MIMETYPE + " IN (?,?,?,?)",
				new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
						CommonDataKinds.Email.CONTENT_ITEM_TYPE,
						CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
						CommonDataKinds.Note.CONTENT_ITEM_TYPE }, Data._ID);
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				Contact contact = byId.get(cursor.getLong(0));
				if (contact == null) {
					continue;
				}
				String mimeType = cursor.getString(1);
				if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					contact.getPhone().add(new Phone(cursor.getString(2), cursor.getString(3)));
				} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
					contact.getEmail().add(new Email(cursor.getString(2), cursor.getString(3)));
				} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
					contact.getAddresses().add(new Address(cursor.getString(3), cursor.getString(5),
							cursor.getString(4), cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9)));
				} else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)
						&& cursor.getString(2) != null && cursor.getString(2).length() > 0) {
					contact.getNotes().add(cursor.getString(2));
				}
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}

	/**
	 * "cell", "cell_work", "tel_home", "tel_work", "fax", "fax_home", "fax_work", or "other".
	 */
	public String getPhoneTypeName(String type) {
		switch (parseType(type)) {
			case CommonDataKinds.Phone.TYPE_MOBILE:
				return "cell";
			case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
				return "cell_work";
			case CommonDataKinds.Phone.TYPE_HOME:
				return "tel_home";
			case CommonDataKinds.Phone.TYPE_WORK:
				return "tel_work";
			case CommonDataKinds.Phone.TYPE_OTHER_FAX:
				return "fax";
			case CommonDataKinds.Phone.TYPE_FAX_HOME:
				return "fax_home";
			case CommonDataKinds.Phone.TYPE_FAX_WORK:
				return "fax_work";
			default:
				return "other";
		}
	}

	/**
	 * "home", "work" or "other".
	 */
	public String getAddrType(String type) {
		switch (parseType(type)) {
			case CommonDataKinds.StructuredPostal.TYPE_HOME:
				return "home";
			case CommonDataKinds.StructuredPostal.TYPE_WORK:
				return "work";
			default:
				return "other";
		}
	}

	/**
	 * "home", "work" or "other".
	 */
	public String getEmailType(String type) {
		switch (parseType(type)) {
			case CommonDataKinds.Email.TYPE_HOME:
				return "home";
			case CommonDataKinds.Email.TYPE_WORK:
				return "work";
			default:
				return "other";
		}
	}

	private static int parseType(String type) {
		try {
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
