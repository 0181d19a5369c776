/*
 * Six kinds of calculator entry; ordinals run from Numeric at 0 to Equal at 5.
 */
package com.example.benny.ireg.Class;

public enum CalculatorItemType {
    Numeric,
    Variable,
    Operand,
    Dot,
    Empty,
    Equal
}
