/*
 * A single no-argument callback that implementers receive when told that data has changed.
 */
package com.brinofen.rentarix.ui.plugin.applet;

public interface OnContactArchDataChangeListener
{
    public void OnContactArchDataChanged();
}
