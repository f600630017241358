/*
 * Declares an empty utility class with no fields or methods.
 */
package com.brinofen.rentarix.consult.util;

public class SCParse {

}
