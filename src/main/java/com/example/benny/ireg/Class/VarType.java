/*
 * Three constants, AIC, SBC and HQC, with no attached values or behaviour.
 */
package com.example.benny.ireg.Class;

public enum VarType {
    AIC, SBC, HQC
}
