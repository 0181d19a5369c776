/*
 * Two-value Yes or No enum with no fields or behaviour.
 */
package com.example.benny.ireg.Class;

public enum Crossterm {
    Yes,
    No
}
