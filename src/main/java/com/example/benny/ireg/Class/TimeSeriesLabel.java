package com.example.benny.ireg.Class;

/**
 * Choice of the time-series id column when the data has no date column.
 */
public enum TimeSeriesLabel {
    Undated
}
