/*
 * Serializable wrapper around a Context that looks up string resources by id through
 * Context.getString.
 */
package com.example.benny.ireg.Class;

import android.content.Context;

import java.io.Serializable;

public class ResourceHelper implements Serializable
{
    private Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public String getString(int id)
    {
        return context.getString(id);
    }
}
