/*
 * Serializable holder pairing one regressand variable with its list of regressor variables;
 * setters store the given objects and getters return them as they are, null until set.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class LongrunEquation implements Serializable
{
    private Variable regressand;
    private ArrayList<Variable> regressors;

    public Variable getRegressand() {
        return regressand;
    }

    public void setRegressand(Variable regressand) {
        this.regressand = regressand;
    }

    public ArrayList<Variable> getRegressors() {
        return regressors;
    }

    public void setRegressors(ArrayList<Variable> regressors) {
        this.regressors = regressors;
    }
}
