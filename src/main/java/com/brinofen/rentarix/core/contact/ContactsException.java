/*
 * Checked exception whose only constructor takes the underlying cause, so callers must catch or
 * declare it.
 */
package com.brinofen.rentarix.core.contact;

/**
 * <p>Description: 通讯录读写异常</p>
 */
public class ContactsException extends Exception {

	private static final long serialVersionUID = -2430417352634580118L;

	public ContactsException(Throwable throwable) {
		super(throwable);
	}

}
