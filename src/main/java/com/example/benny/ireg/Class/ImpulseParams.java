/*
 * Serializable holder for impulse settings: a shock type, an ordering list of names, a period
 * count and an accumulation flag, each read and written through a plain getter/setter pair without
 * checks.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class ImpulseParams implements Serializable {
    private ShockType shockType;
    private ArrayList<String>choleskyOrdering;
    private int numberOfPeriods;
    private boolean accumulatedShock;

    public ShockType getShockType() {
        return shockType;
    }

    public void setShockType(ShockType shockType) {
        this.shockType = shockType;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object's state.
     */
    public ArrayList<String> getCholeskyOrdering() {
        return choleskyOrdering;
    }

    public void setCholeskyOrdering(ArrayList<String> choleskyOrdering) {
        this.choleskyOrdering = choleskyOrdering;
    }

    public int getNumberOfPeriods() {
        return numberOfPeriods;
    }

    public void setNumberOfPeriods(int numberOfPeriods) {
        this.numberOfPeriods = numberOfPeriods;
    }

    public boolean isAccumulatedShock() {
        return accumulatedShock;
    }

    public void setAccumulatedShock(boolean accumulatedShock) {
        this.accumulatedShock = accumulatedShock;
    }
}
