/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.benny.ireg.Matrix;

public class CrossSectionOutput {
}
