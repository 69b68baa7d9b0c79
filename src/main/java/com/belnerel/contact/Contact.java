package com.belnerel.contact;

import java.util.ArrayList;

/**
 * One contact of the phone: its id, display name and the phones, postal addresses, e-mails and
 * notes that ContactAPI read for it.
 */
public class Contact {

	private final long id;
	private final String displayName;
	private final ArrayList<Phone> phone = new ArrayList<Phone>();
	private final ArrayList<Address> addresses = new ArrayList<Address>();
	private final ArrayList<Email> email = new ArrayList<Email>();
	private final ArrayList<String> notes = new ArrayList<String>();

	public Contact(long id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public long getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ArrayList<Phone> getPhone() {
		return phone;
	}

	public ArrayList<Address> getAddresses() {
		return addresses;
	}

	public ArrayList<Email> getEmail() {
		return email;
	}

	public ArrayList<String> getNotes() {
		return notes;
	}
}
