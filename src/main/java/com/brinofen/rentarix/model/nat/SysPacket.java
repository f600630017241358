/*
 * A packet that adds a single newVersion string to Packet, cleared on release.
 */
package com.brinofen.rentarix.model.nat;

public class SysPacket extends Packet {

    private static final long serialVersionUID = 5246931558029419149L;

    private String newVersion;

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    @Override
    public void released() {
        super.released();
        newVersion = null;
    }

    /**
     * Delegates to the parent clone, which throws CloneNotSupportedException unless the class
     * hierarchy implements Cloneable.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
