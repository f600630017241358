/*
 * An empty class with no fields or methods.
 */
package com.brinofen.rentarix.ui.plugin.tools;

public class GetHdHeadImg {
}
