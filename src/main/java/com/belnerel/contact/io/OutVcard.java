/*
 * Writes a list of Contact objects into one new vCard 2.1 file under FileUtils.downedPath, one
 * BEGIN/END block per contact, with every line ending in CRLF. Name, address parts, email
 * addresses and notes go through QuotedPrintable.encode, but phone numbers are written as they
 * are. Phone, address and email type values are first turned into names by ContactAPI.getAPI(),
 * and those names pick the vCard type parameters.
 */
package com.belnerel.contact.io;

import com.belnerel.contact.Address;
import com.belnerel.contact.Contact;
import com.belnerel.contact.ContactAPI;
import com.belnerel.contact.Email;
import com.belnerel.contact.Phone;
import com.belnerel.download.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class OutVcard {

	public OutVcard() {

	}

	/**
	 * Each call creates a new file named "pim" plus the current time in milliseconds and returns
	 * its path. Open and write failures are both caught below and only printed; they give null.
	 */
	public String out(List contacts) throws FileNotFoundException {
		FileOutputStream fos = null;

		try {

			// The millisecond timestamp gives each export its own file name, so earlier exports in
			// the same folder are kept.
			String vcardPath = FileUtils.downedPath + File.separator + "pim"
					+ System.currentTimeMillis() + ".vcf";
			fos = new FileOutputStream(vcardPath);
			// all contacts are written to the same file through one writer
			Writer bufout = new OutputStreamWriter(fos);
			for (int i = 0; i < contacts.size(); i++) {
				// The raw list is cast element by element, so a non-Contact element throws
				// ClassCastException, which the IOException handler does not catch.
				Contact contact = (Contact) contacts.get(i);

				bufout.write("BEGIN:VCARD");
				bufout.write("\r\n");
				bufout.write("VERSION:2.1");
				bufout.write("\r\n");
				// PMID is a non-standard property that carries the contact id, written before the
				// N line.
				bufout.write("PMID:" + contact.getId() + "\r\n");
				/** name */
				bufout.write("N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:"
						+ QuotedPrintable.encode(contact.getDisplayName())
						+ ";");
				// The whole display name goes into the first N component and is followed by one
				// semicolon, so no other name parts are split out.
				bufout.write("\r\n");

				/** phone */
				ArrayList<Phone> phones = contact.getPhone();
				// A null or empty phone list writes no TEL lines for this contact.
				if (phones != null && phones.size() > 0) {
					for (int j = 0; j < phones.size(); j++) {
						Phone phone = phones.get(j);
						String number = phone.getNumber();
						String value = phone.getType();
						// The returned name is compared with equals, so it must not be null; an
						// unknown name falls through to a plain "TEL:". For example "cell_work"
						// writes "TEL;CELL;WORK:" and then the number.
						String type = ContactAPI.getAPI().getPhoneTypeName(
								value);
						if (type.equals("cell")) {
							bufout.write("TEL;CELL:");
						} else if (type.equals("cell_home")) {
							bufout.write("TEL;CELL;HOME:");
						} else if (type.equals("cell_work")) {
							bufout.write("TEL;CELL;WORK:");
						} else if (type.equals("tel_home")) {
							bufout.write("TEL;HOME:");
						} else if (type.equals("tel_work")) {
							bufout.write("TEL;WORK:");
						} else if (type.equals("fax")) {
							bufout.write("TEL;FAX:");
						} else if (type.equals("fax_home")) {
							bufout.write("TEL;FAX;HOME:");
						} else if (type.equals("fax_work")) {
							bufout.write("TEL;FAX;WORK:");
						} else {
							bufout.write("TEL:");
						}

						bufout.write(number + "\r\n");
					}
				}

				/** address */
				ArrayList<Address> addresses = contact.getAddresses();
				if (addresses != null) {
					for (int j = 0; j < addresses.size(); j++) {
						Address address = addresses.get(j);
						String value = address.getType();
						// Only "home" and "work" add a type parameter; any other name gives a bare
						// "ADR;" before the encoding parameters.
						String type = ContactAPI.getAPI().getAddrType(value);
						if (type.equals("home")) {
							bufout.write("ADR;HOME;");
						} else if (type.equals("work")) {
							bufout.write("ADR;WORK;");
						} else {
							bufout.write("ADR;");
						}
						// Together with the prefix above, a home address starts as
						// "ADR;HOME;ENCODING=QUOTED-PRINTABLE;CHARSET=utf-8:".
						bufout.write("ENCODING=QUOTED-PRINTABLE;CHARSET=utf-8:");

						String part = address.getPoBox();
						// The ADR value follows the vCard component order: PO box, extended
						// address, street, city, region, postal code, country. The double
						// semicolon leaves the extended-address component empty.
						bufout.write(QuotedPrintable.encode(part) + ";;");
						part = address.getStreet();
						bufout.write(QuotedPrintable.encode(part) + ";");
						part = address.getCity();
						bufout.write(QuotedPrintable.encode(part) + ";");
						part = address.getState();
						bufout.write(QuotedPrintable.encode(part) + ";");
						part = address.getPostalCode();
						bufout.write(QuotedPrintable.encode(part) + ";");
						part = address.getCountry();
						bufout.write(QuotedPrintable.encode(part) + "\r\n");
					}
				}

				/** emails */
				ArrayList<Email> emails = contact.getEmail();
				if (emails != null) {
					for (int j = 0; j < emails.size(); j++) {
						Email email = emails.get(j);

						String value = email.getType();
						String type = ContactAPI.getAPI().getEmailType(value);
						// A work address therefore comes out as
						// "EMAIL;INTERNET;WORK;ENCODING=QUOTED-PRINTABLE:" followed by the encoded
						// address.
						bufout.write("EMAIL;INTERNET;");
						if (type.equals("home")) {
							bufout.write("HOME;");
						} else if (type.equals("work")) {
							bufout.write("WORK;");
						} else {
							// Types other than home and work add no parameter, so the line goes
							// straight from "INTERNET;" to the encoding.
							bufout.write("");
						}
						bufout.write("ENCODING=QUOTED-PRINTABLE:"
								+ QuotedPrintable.encode(email.getAddress())
								+ "\r\n");
					}
				}

				/** notes */
				ArrayList<String> notes = contact.getNotes();
				if (notes != null) {
					for (int j = 0; j < notes.size(); j++) {
						String note = notes.get(j);
						bufout.write("NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=utf-8:");
						bufout.write(QuotedPrintable.encode(note) + "\r\n");
					}
				}
				// Each contact's block is closed before the loop moves on, so the file holds one
				// complete card per list element in list order.
				bufout.write("END:VCARD");
				bufout.write("\r\n");
			}
			// Closing the writer first flushes its buffered characters to the stream, so the
			// returned path points to a complete file.
			bufout.close();
			fos.close();
			return vcardPath;
		} catch (IOException e) {
			System.out.println("vcfexport发生I/O错误!");
			try {
				// fos is still null if the path could not be built or the file could not be
				// opened, so only a stream that was opened is closed here.
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
			}
		}
		return null;
	}

}
