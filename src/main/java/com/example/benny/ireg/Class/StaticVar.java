package com.example.benny.ireg.Class;

/**
 * Class to hold global static value
 */
public final class StaticVar {
    /**
     * Default intercept variable name
     */
    public static final String CONSTANT_NAME = "CONSTANT";
    /**
     * Default trend variable name
     */
    public static final String TREND_NAME = "TREND";
}
