/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.benny.ireg.Class;

public class IFileInfo {
}
