/*
 * Looks up a string by id through Resources.getSystem(), the shared framework resources, not an
 * app Context.
 */
package com.example.benny.ireg.Class;

import android.content.res.Resources;

import java.io.Serializable;

public class IRResources implements Serializable {

    public IRResources(){

    }

    public String getString(int resId) {
        String str = Resources.getSystem().getString(resId);
        return str;
    }
}
