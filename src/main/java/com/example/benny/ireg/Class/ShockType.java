/*
 * Names three shock options; the constants carry no fields or behaviour here.
 */
package com.example.benny.ireg.Class;

public enum ShockType {
    Cholesky, OneSDShocks, OneUnitShocks
}
