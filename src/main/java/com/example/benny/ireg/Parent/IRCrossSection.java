/*
 * Keeps the cross-section parameters given at construction and stores a residual matrix passed
 * later to initiate, replacing any earlier one.
 */
package com.example.benny.ireg.Parent;

import com.example.benny.ireg.Class.CrossSectionParams;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class IRCrossSection implements Serializable {
    private CrossSectionParams params;
    private Matrix residual;

    public IRCrossSection(CrossSectionParams params) {
        this.params = params;
    }

    public void initiate(Matrix residual) {
        this.residual = residual;
    }
}
