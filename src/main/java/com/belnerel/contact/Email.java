package com.belnerel.contact;

/**
 * An e-mail address and its raw type (a ContactsContract Email.TYPE_* value as text).
 */
public class Email {

	private final String address;
	private final String type;

	public Email(String address, String type) {
		this.address = address;
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public String getType() {
		return type;
	}
}
