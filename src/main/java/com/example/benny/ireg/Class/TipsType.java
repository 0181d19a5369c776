/*
 * Toast kinds for Tips.toast; only Warning changes the icon.
 */
package com.example.benny.ireg.Class;

public enum TipsType {
    Information, Warning
}
