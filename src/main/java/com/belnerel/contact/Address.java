package com.belnerel.contact;

/**
 * A postal address, its raw type (a ContactsContract StructuredPostal.TYPE_* value as text) and
 * its parts; any part may be null.
 */
public class Address {

	private final String type;
	private final String poBox;
	private final String street;
	private final String city;
	private final String state;
	private final String postalCode;
	private final String country;

	public Address(String type, String poBox, String street, String city, String state,
			String postalCode, String country) {
		this.type = type;
		this.poBox = poBox;
		this.street = street;
		this.city = city;
		this.state = state;
		this.postalCode = postalCode;
		this.country = country;
	}

	public String getType() {
		return type;
	}

	public String getPoBox() {
		return poBox;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getCountry() {
		return country;
	}
}
