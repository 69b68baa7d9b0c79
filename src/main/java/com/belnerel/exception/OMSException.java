/*
 * Checked exception for client errors, with an optional message.
 */
package com.belnerel.exception;

/**
 * OMS客户端异常类.
 */
public class OMSException extends Exception {

	public OMSException() {
		super();
	}

	public OMSException(String msg) {
		super(msg);
	}
}
