/*
 * Holds a name, a creation timestamp and a list of result tables, under an id built from the
 * creation time.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A named collection of saved result tables, kept in the project sheet. Ids follow BaseModel.
 */
public class Spool implements Serializable {
    private long id;
    private long createdDate;
    private String name;
    private List<TemplateOutput> output;

    public Spool(String name) {
        Date date = new Date();
        // The id is the creation time written as yyMMddHHmmss and parsed as a 12-digit long, so
        // two spools made in the same second get equal ids.
        this.id = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss").format(date));
        this.createdDate = date.getTime();
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TemplateOutput> getOutput() {
        return output;
    }

    public void setOutput(List<TemplateOutput> output) {
        this.output = output;
    }
}
