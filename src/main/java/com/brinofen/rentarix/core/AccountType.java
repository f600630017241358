/*
 * Two kinds of account: a main account or a sub-account.
 */
package com.brinofen.rentarix.core;

public enum AccountType {
	Main_Account, Sub_Account
}
