/*
 * Checked exception that carries only an integer error id, fixed at construction and read through
 * getErrorId.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;

public class IRException extends Exception implements Serializable {

    private int errorId;

    public int getErrorId() {
        return errorId;
    }

    public IRException(int errorId){
        this.errorId = errorId;
    }
}
