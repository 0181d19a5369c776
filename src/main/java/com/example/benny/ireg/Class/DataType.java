package com.example.benny.ireg.Class;

/**
 * Kind of data a project sheet holds. ActivityMainMenu maps the picker's rows back through
 * values(), so the order here is the picker's order.
 */
public enum DataType {
    TimeSeries, CrossSection, Panel
}
