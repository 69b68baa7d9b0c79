package com.belnerel.contact;

/**
 * A phone number and its raw type (a ContactsContract Phone.TYPE_* value as text).
 */
public class Phone {

	private final String number;
	private final String type;

	public Phone(String number, String type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}
}
