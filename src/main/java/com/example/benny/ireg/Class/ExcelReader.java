/*
 * Loads the first sheet of a spreadsheet through Apache POI and returns one string array per row,
 * formatting each cell as displayed text. read collects the non-blank cell texts of each row, then
 * requires every row to have as many as the first row. Empty rows are tolerated mid-sheet only for
 * data types other than Panel and TimeSeries, and an empty final row is always dropped.
 * generateCsvFile writes chunks of string grids as comma-separated lines.
 */
package com.example.benny.ireg.Class;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelReader {
    File file;

    public ExcelReader(File file){
        this.file = file;
    }
    public List<String[]> read(DataType dataType) throws Exception {

        List<String[]> ret = new ArrayList<String[]>();

        int colCount =0;
        Workbook book = null;
        try {

            List<List<String>> sheetData = new ArrayList<List<String>>();

            book = WorkbookFactory.create(file);

            Sheet sheet = book.getSheetAt(0);

            DataFormatter formatter = new DataFormatter();

            for (Row row : sheet) {
                List<String> rowData = new ArrayList<String>();
                for (Cell cell : row) {
                    String s = formatter.formatCellValue(cell);
                    // Blank cells are skipped rather than kept as empty strings, so a gap shortens
                    // the row. For example, cells "1", "", "3" give ["1","3"], which then fails
                    // the width check.
                    if (s.trim().equals("") )  continue;
                    rowData.add(s);
                }
                sheetData.add(rowData);
            }
            // Rejecting an empty sheet or an empty first row guarantees that colCount is set from
            // a non-zero first row.
            if (sheetData.size() == 0) throw new Exception("Problem : incomplete observation on your data.");
            else if (sheetData.get(0).size() == 0) throw new Exception("Problem : incomplete observation on your data.");

            for (List<String> list : sheetData) {

                String[] data = new String[list.size()];

                // the first row fixes the expected column count
                if (colCount == 0) colCount = data.length;

                for(int i = 0; i< data.length; i++) {
                    data[i] = list.get(i);
                }
                ret.add(data);
            }
        } catch (IOException ex) {
            // Only IOException is wrapped here, so the validation exceptions pass to the caller
            // unchanged.
            throw new RuntimeException("Error in reading CSV file: " + ex);
        } finally {
            if (book != null) book.close();
        }

        /* verify and return ret*/

        List<String[]> retCorrected = new ArrayList<String[]>();
        try{
            // Every row except the last is checked here. With colCount 3, a 2-cell row throws, and
            // an empty row throws for Panel or TimeSeries data but is dropped otherwise.
            for(int i =0 ; i < ret.size() - 1; i++) {
                String[] arr = ret.get(i);
                if (arr.length == colCount) retCorrected.add(ret.get(i));
                else if (arr.length == 0) {
                    if (dataType == DataType.Panel || dataType == DataType.TimeSeries) throw new Exception("Problem : incomplete observation on your data.");
                }
                else throw new Exception("Problem : incomplete observation on your data.");
            }

            // The last row is handled separately, so an empty final row is dropped for any data
            // type.
            String[] arr = ret.get(ret.size() - 1);
            if (arr.length == colCount) retCorrected.add(arr);
            else if (arr.length == 0) return retCorrected;
            else throw new Exception("Problem : incomplete observation on your data.");

            return retCorrected;
        } catch (Exception e) {
            throw e;
        }
    }

    private static FileWriter generateCsvFile(File file, List<String[][]> values) {
        FileWriter fileWriter = null;
        try {

            fileWriter = new FileWriter(file);

            // Write chunks by using nested for loops
            for (String[][] dataArray : values) {
                for (int i = 0; i < dataArray.length; i++) {
                    // The width comes from the first row of each chunk, so every row in that chunk
                    // is expected to match it.
                    for (int j = 0; j < dataArray[0].length; j++) {
                        if (j > 0) {
                            //append a comma after a value
                            fileWriter.append(",");
                        }
                        fileWriter.append(dataArray[i][j]);
                    }
                    //append "\n" after every row (except for the last one of the last chunk)
                    if (i < dataArray.length - 1 || dataArray != values.get(values.size() - 1)) {
                        fileWriter.append("\n");
                    }
                }
            }

            fileWriter.flush();

        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the stack trace is printed and null is returned. Otherwise the
            // returned writer has already been closed.
            return null;
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileWriter;
    }
}
