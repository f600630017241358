/*
 * Wraps a single gold count, stored as a string with no numeric parsing.
 */
package com.brinofen.rentarix.consult.bean;

public class Balance extends Entity {
    private String goldCount;

    public String getGoldCount() {
        return goldCount;
    }

    public void setGoldCount(String goldCount) {
        this.goldCount = goldCount;
    }
}
