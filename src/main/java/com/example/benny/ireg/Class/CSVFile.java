/*
 * Reads a whole CSV stream into a list of String arrays, one per line, after deleting every double
 * quote and splitting on commas. read closes the stream in its finally block, so only the first
 * call on an instance returns data.
 */
package com.example.benny.ireg.Class;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVFile {
    InputStream inputStream;

    public CSVFile(InputStream inputStream){
        this.inputStream = inputStream;
    }

    public List read(){
        List resultList = new ArrayList();
        BufferedReader reader = null;
        reader   = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String csvLine;
            while ((csvLine = reader.readLine()) != null) {
                csvLine = csvLine.replace("\"", "");            //remove double quotes
                // Quotes are already gone, so "x,y",z yields three fields. split also drops
                // trailing empty fields, so a,b,, yields two.
                String[] row = csvLine.split(",");              //use comma as separatesr
                resultList.add(row);
            }
        }
        catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: "+ex);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: "+e);
            }
        }
        return resultList;
    }
}
