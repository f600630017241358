/*
 * Declares an empty class with no fields or methods.
 */
package com.brinofen.rentarix.ui;

public class EnterpriseUI {
}
