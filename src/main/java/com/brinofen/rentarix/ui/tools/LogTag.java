/*
 * Holds a shared log tag string for application logging.
 */
package com.brinofen.rentarix.ui.tools;

public class LogTag {
    public static final String APP = "ccp:app";

}
