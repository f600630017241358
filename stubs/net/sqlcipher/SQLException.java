/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (the SQLCipher SDK can't be had here):
 * the unchecked exception its database calls throw.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

	public SQLException(String error) {
		super(error);
	}
}
