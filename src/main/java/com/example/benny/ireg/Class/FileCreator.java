/*
 * Reads comma- or whitespace-separated text into row arrays, writes tables to CSV or .xls files,
 * and stores, loads and edits serialized IRFile project sheets on external storage. A FileCreator
 * instance wraps one input stream that read or readTxt consumes and closes; every other member is
 * static. The .xls writers for template outputs and spools share the static sheet1 and rowcounter:
 * they create the sheet, reset the counter to 0, and then simpleTable and complexTable append rows
 * at rowcounter. Estimation edits and the spool save reload the stored sheet with
 * restoreProjectSheet, change its module or spool list and write it back through
 * updateProjectSheet. That call keeps a backup in the trash folder until createFile succeeds.
 * Spool deletes and renames change the caller's object instead of reloading it.
 */
package com.example.benny.ireg.Class;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.example.benny.ireg.BaseModel;
import com.example.benny.ireg.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class FileCreator {

    /**
     * The stream is used by only one read or readTxt call, because both close it in their finally
     * blocks.
     */
    public FileCreator(InputStream is) {
        this.inputStream = is;
    }

    /**
     * Set once by the constructor; after a read it is closed, so a second read on the same
     * instance gets an IOException, which is wrapped in a RuntimeException.
     */
    InputStream inputStream;

    /**
     * Removes every double quote, then splits each line on commas, so a quoted field that contains
     * a comma becomes two cells. The first line's cell count is the width that every kept row must
     * match, so a header line, if present, sets the width and is returned as row 0. Blank lines
     * are dropped or rejected depending on dataType and position; any other width mismatch, or an
     * input with no usable width, throws.
     */
    public List read(DataType dataType) throws Exception {

        List resultList = new ArrayList();
        List subResult;
        String csvLine;
        int readExpectedLength = 0;
        BufferedReader br = new BufferedReader(new InputStreamReader(this.inputStream));

        try {
            while ((csvLine = br.readLine()) != null) {
                csvLine = csvLine.replace("\"", "");
                String[] row = csvLine.split(",");
                // String.split drops trailing empty strings, so a line of only commas, such as
                // ",,", splits to zero cells and leaves the width at 0; the next line's count is
                // then used instead.
                if (readExpectedLength == 0){
                    readExpectedLength = row.length;
                }
                resultList.add(row);
            }

            // Reached for an empty input or one with only comma-only lines. This plain Exception
            // is not caught by the IOException handler, but the finally block still closes the
            // stream.
            if (readExpectedLength == 0){
                throw new Exception("Problem : incomplete observation on your data.");
            }


        } catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: " + ex);
        } finally {
            // Closing here runs whether reading succeeded or threw, so the caller's stream is
            // always released by this method.
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }

        //. size - 1 for empty final line
        subResult = new ArrayList();

        try {
            // Example with lines "a,b", "", "1,2", "3,": the widths are 2, 1, 2, 1. "" is a blank
            // middle line, and "3," splits to ["3"] because the trailing empty cell is dropped, so
            // it counts as a width mismatch rather than a blank line.
            for (int i = 0; i < resultList.size() - 1; i++) {
                String[] split = (String[]) resultList.get(i);

                // Rows are compared by length only; the cell contents are not checked.
                if (split.length == readExpectedLength) {
                    subResult.add(resultList.get(i));
                } else if (split.length == 0 || (split.length == 1 && split[0].isEmpty())) {
                    if (dataType == DataType.Panel || dataType == DataType.TimeSeries) {
                        throw new Exception("Problem : incomplete observation on your data.");
                    }
                } else {
                    throw new Exception("Problem : incomplete observation on your data.");
                }
            }

            //. final line

            String[] split = (String[]) resultList.get(resultList.size() - 1);

            // The last line is handled on its own: a blank last line is dropped for every data
            // type, including Panel and TimeSeries. resultList cannot be empty here, because a
            // width of 0 already threw above.
            if (split.length == readExpectedLength) {
                subResult.add(split);
            } else if (split.length == 0 || (split.length == 1 && split[0].isEmpty())) {
            } else {
                throw new Exception("Problem : incomplete observation on your data.");
            }

        } catch (Exception e) {
            throw e;
        }

        // Returns String[] rows in file order. Every returned row has exactly readExpectedLength
        // cells.
        return subResult;
    }

    public java.util.List readTxt() throws Exception {
        List result = new ArrayList();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(this.inputStream));
        int progress = 0;
        int readExpectedLength = 0;
        try {
            while ((line = br.readLine()) != null) {

                // progress counts every physical line, including skipped blank ones, so the number
                // in the error message is the 1-based line in the file.
                progress++;
                line = line.replace("\"", "");
                // Trimming first keeps leading spaces from producing an empty first cell: "  1 2"
                // gives ["1","2"], whereas without the trim it would give ["","1","2"].
                String[] row = line.trim().split("\\s+");
                // A blank or whitespace-only line splits to a single empty cell, so
                // row[0].isEmpty() is the check that catches it.
                if(row.length == 0 || row[0].isEmpty()){
                    continue;
                }

                if (readExpectedLength == 0){
                    readExpectedLength = row.length;
                }else{
                    if(row.length != readExpectedLength){
                        throw new RuntimeException("Error in reading TXT file. line : "+progress);
                    }
                }
                result.add(row);
            }
        } catch (IOException ex) {
            throw new RuntimeException("Error in reading TXT file: " + ex);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }
        return result;
    }

    /**
     * Writes each String[][] part in order, with cells joined by commas and rows joined by
     * newlines. Parts follow each other directly, with no blank line between them. Returns null if
     * an IOException occurs.
     */
    private static FileWriter generateCsvFile(File file, List<String[][]> data) {
        FileWriter writer = null;
        try {

            writer = new FileWriter(file);
            for (String[][] part: data) {
                for (int i = 0; i < part.length; i++){
                    // The column count comes from part[0], so every row of a part must have at
                    // least that many cells or an ArrayIndexOutOfBoundsException escapes the
                    // IOException catch.
                    for (int j = 0; j < part[0].length; j++){
                        if(j > 0) {
                            writer.append(",");
                        }
                        // Values are written as they are, without quoting or escaping.
                        writer.append(part[i][j]);
                    }
                    // A newline is added after every row except the last row of the last part.
                    // Parts A with 2 rows and B with 1 row give "a1\na2\nb1", with no trailing
                    // newline. Parts are matched to the last one by identity, not by contents.
                    if (i < (part.length-1) || part != data.get(data.size() - 1)) {
                        writer.append("\n");
                    }
                }
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }  finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The writer is already closed by the finally block; it is returned only as a non-null
        // success signal and must not be written to.
        return writer;
    }

    /**
     * True only for Environment.MEDIA_MOUNTED; a read-only mount has a different state string and
     * gives false here.
     */
    private static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static boolean isExternalStorageReadOnly() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Writes records as CSV into a new file in the default temporary-file directory; the context
     * argument does not affect where the file goes.
     */
    public static File CreateCSV(Context context, List<String[][]> records) throws IOException {
        try{
            File fileOut;
            Date currentDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
            String timeStamp1 = dateFormat.format(currentDate);
            // The prefix is "Out_" plus the time of day, for example "Out_140509" at 14:05:09.
            // createTempFile adds its own unique part, so exports within the same second still get
            // distinct names.
            fileOut = File.createTempFile("Out_"+timeStamp1, ".csv");
            // The temp file already exists at this point, so a failed write leaves it on disk and
            // the failure is reported as an IOException.
            if (generateCsvFile(fileOut, records) == null) {
                throw new IOException("Error while writing CSV file");
            }
            return fileOut;
        }catch (Exception e){
            throw e;
        }
    }


    /**
     * Lays the records out on one "Output" sheet of an HSSF workbook and saves it in the app cache
     * directory. The external-storage check must pass first, or an Exception is thrown before
     * anything is built.
     */
    public static File CreateXLSX(Context context, List<String[][]> records) throws Exception {
        try{
            File temp;
            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }
            Date currentDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
            String strDateFormat = dateFormat.format(currentDate);

            Workbook wb = new HSSFWorkbook();
            // new HSSFWorkbook() for generating `.xls` file

            //Create a new sheet
            Sheet sheet1;
            // This sheet1 is a local variable that hides the static field, so this overload leaves
            // the shared sheet and rowcounter untouched.
            sheet1 = wb.createSheet("Output");
            int counter = 0;
            for (String[][] part: records){
                for (int i = 0; i < part.length; i++){
                    // counter is the running sheet row across all parts. Parts of 2 and 3 rows
                    // fill rows 0–1, leave row 2 empty, fill rows 3–5 and leave row 6 empty.
                    Row row1 = sheet1.createRow(counter);

                    // As in the CSV writer, each row is read up to part[0].length, so parts must
                    // be rectangular or at least as wide as their first row.
                    for (int j = 0; j < part[0].length; j++){
                        Cell cell = row1.createCell(j);
                        cell.setCellValue(part[i][j]);
                    }

                    counter++;
                }
                // An empty row is created after every part, including the last one, to separate
                // the blocks.
                sheet1.createRow(counter);
                counter++;
            }
            temp = File.createTempFile("Out_" + strDateFormat, ".xls", context.getCacheDir());

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(temp);
                wb.write(os);
            } catch (IOException e) {
                throw e;
            } catch (Exception e2) {
                throw e2;
            } finally {
                // Errors while closing are ignored, so a close failure after a successful write
                // still returns the file.
                if( null != os ){
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return temp;

        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Shared write position for simpleTable and complexTable. Both CreateXLSX overloads that use
     * it assign a new sheet and reset rowcounter to 0 before adding rows, so those two methods
     * only work after such a setup.
     */
    private static Sheet sheet1;
    private static int rowcounter;

    /**
     * Writes a column-keyed dictionary as one table starting at rowcounter. It writes a header
     * row, then one row per value index, and leaves rowcounter on the next free row.
     */
    public static void simpleTable(Dictionary<String, List<String>> dic, boolean hasHeader) throws Exception{
        int cols = dic.keySet().size();
        // The row count comes from the first column's list. A shorter later column throws
        // IndexOutOfBoundsException, and extra values in a longer one are ignored.
        int rows = dic.valueSet().get(0).size();
        String[][] eachData = new String[rows][cols];//rows cols
        // A row is always used for the header position, even when hasHeader is false; in that case
        // the row stays empty.
        Row row = sheet1.createRow(rowcounter++);
        for (int col = 0; col < cols; col++){
            String colName = dic.keySet().get(col);
            List<String> colData = dic.get(colName);
            Cell cell = row.createCell(col);
            if(hasHeader){
                cell.setCellValue(colName);
            }

            // Transposes column lists into eachData[row][col] so rows can then be written one at a
            // time.
            for (int row_i = 0; row_i < rows; row_i++){
                eachData[row_i][col] = colData.get(row_i);
            }
        }
        // Example: {"x":[1,2], "y":[3,4]} with a header fills rows r = x|y, r+1 = 1|3, r+2 = 2|4
        // and leaves rowcounter at r+3.
        for (int row_i = 0; row_i < rows; row_i++){
            Row row1 = sheet1.createRow(rowcounter);
            for (int col = 0; col < cols; col++){
                Cell cell = row1.createCell(col);
                cell.setCellValue(eachData[row_i][col]);
            }
            rowcounter++;
        }
    }

    /**
     * Writes one block per inner dictionary. Each block is a topic row holding the outer key in
     * column 0, an optional header row, then the data rows and one empty row.
     */
    public static void complexTable(Dictionary<String, Dictionary<String, List<String>>> dic, boolean hasHeader) throws Exception{
        // Outer values are walked with an iterator while the outer keys are fetched by position
        // through counter. This assumes valueSet() and keySet() list entries in the same order.
        Iterator<Dictionary<String,List<String>>> key = dic.valueSet().iterator();
        int counter = 0;
        while (key.hasNext()){
            Dictionary<String,List<String>> sub_dic = key.next();
            int cols = sub_dic.keySet().size();
            // As in simpleTable, the first column's length sets the block's row count.
            int rows = sub_dic.valueSet().get(0).size();
            String[][] eachData = new String[rows][cols];//rows cols
            Row row = sheet1.createRow(rowcounter++);
            Cell topic = row.createCell(0);
            String topicString =  dic.keySet().get(counter);
            topic.setCellValue(topicString);
            // With a header, a fresh row is taken for the column names. Without one, row still
            // points at the topic row but no further cells are written to it.
            if (hasHeader){
                row = sheet1.createRow(rowcounter++);
            }
            for (int col = 0; col < cols; col++){
                String colName = sub_dic.keySet().get(col);
                List<String> colData = sub_dic.get(colName);
                if(hasHeader){
                    Cell cell = row.createCell(col);
                    cell.setCellValue(colName);
                }
                for (int row_i = 0; row_i < rows; row_i++){
                    eachData[row_i][col] = colData.get(row_i);
                }
            }
            for (int row_i = 0; row_i < rows; row_i++){
                Row row1 = sheet1.createRow(rowcounter++);
                for (int col = 0; col < cols; col++){
                    String data = "";
                    // Null values are written as empty strings, so every data cell is a string
                    // cell.
                    if (eachData[row_i][col] != null){
                        data = eachData[row_i][col];
                    }
                    Cell cell = row1.createCell(col);
                    cell.setCellValue(data);
                }
            }
            // Example: outer key "A" with 2 columns, 3 rows and a header uses 6 rows: topic,
            // header, 3 data rows and a blank row.
            sheet1.createRow(rowcounter++);
            counter++;
        }
    }

    /**
     * Builds an .xls file for one template output. The header text goes first, one line per row in
     * column A, followed by a blank row; then each output item is written as a simple or nested
     * table at the shared rowcounter.
     */
    public static File CreateXLSX(Context context, TemplateOutput templateOutput) throws Exception {
        try{
            File temp;
            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }
            Date currentDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
            String strDateFormat = dateFormat.format(currentDate);

            Workbook wb = new HSSFWorkbook();
            // new HSSFWorkbook() for generating `.xls` file

            //Create a new sheet
            sheet1 = wb.createSheet("Output");

            temp = File.createTempFile("Out_" + strDateFormat, ".xls", context.getCacheDir());

            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }
            // Resets the shared cursor so this export starts at row 0, whatever an earlier export
            // left behind.
            rowcounter = 0;

            if (templateOutput.getHeaderInfo() != null){
                // Splits on \r\n, \n or \r, so "Title\r\nDate" becomes two rows. Each line is
                // written to column A of its own row.
                String[] headerParts = templateOutput.getHeaderInfo().split("\\r?\\n|\\r");

                for(int i = 0; i < headerParts.length; i++){
                    Row row1 = sheet1.createRow(rowcounter++);
                    Cell cell = row1.createCell(0);
                    cell.setCellValue(headerParts[i]);
                }
            }

            // A blank row follows the header area even when there is no header info, so item data
            // starts at row 1 or later.
            sheet1.createRow(rowcounter++);

            for (OutputItem item:templateOutput.items) {

                if (item.getTemplateType() == Constant.OUTPUT_ITEM_SIMPLE) {

                    Dictionary<String, List<String>> dictionary = null;
                    // A non-null high-precision value is preferred over the regular value for
                    // simple items.
                    if (item.getHighPrecisionValue() != null){
                        dictionary = (Dictionary<String, List<String>>) item.getHighPrecisionValue();
                    } else {
                        dictionary = (Dictionary<String, List<String>>) item.getValue();
                    }

                    simpleTable(dictionary, item.isHasHeader());
                }else{
                    // Any template type other than OUTPUT_ITEM_SIMPLE is cast as a nested
                    // dictionary; a value of another shape fails with ClassCastException.
                    Dictionary<String, Dictionary<String, List<String>>> dictionary = (Dictionary<String, Dictionary<String, List<String>>>) item.getValue();
                    complexTable(dictionary, item.isHasHeader());
                }

                // Every item except those of type OUTPUT_ITEM_SINGLE_HEADER gets a separating
                // blank row after its table.
                if (item.getTemplateType() != Constant.OUTPUT_ITEM_SINGLE_HEADER) {
                    sheet1.createRow(rowcounter++);
                }
            }

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(temp);
                wb.write(os);
            } catch (IOException e) {
                throw e;
            } catch (Exception e2) {
                throw e2;
            } finally {
                if( null != os ){
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return temp;

        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Builds one .xls sheet from every template output in the spool, in the same layout as the
     * single-template overload. An extra blank row is added after each template output.
     */
    public static File CreateXLSX(Context context, Spool spool) throws Exception {
        try {
            File temp;
            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }

            Workbook wb = new HSSFWorkbook();
            sheet1 = wb.createSheet("Output");
            // createTempFile needs a prefix of at least three characters, so a spool named "A"
            // gives the prefix "A_" and an IllegalArgumentException.
            temp = File.createTempFile(spool.getName()+"_", ".xls", context.getCacheDir());

            // The shared cursor is reset once, so all template outputs run down the same sheet one
            // after another.
            rowcounter = 0;

            for (TemplateOutput templateOutput : spool.getOutput()) {

                if (templateOutput.getHeaderInfo() != null){
                    String[] headerParts = templateOutput.getHeaderInfo().split("\\r?\\n|\\r");

                    for(int i = 0; i < headerParts.length; i++){
                        Row row1 = sheet1.createRow(rowcounter++);
                        Cell cell = row1.createCell(0);
                        cell.setCellValue(headerParts[i]);
                    }
                }

                sheet1.createRow(rowcounter++);

                for (OutputItem item:templateOutput.items) {

                    if (item.getTemplateType() == Constant.OUTPUT_ITEM_SIMPLE) {

                        Dictionary<String, List<String>> dictionary = null;
                        if (item.getHighPrecisionValue() != null){
                            dictionary = (Dictionary<String, List<String>>) item.getHighPrecisionValue();
                        } else {
                            dictionary = (Dictionary<String, List<String>>) item.getValue();
                        }

                        simpleTable(dictionary, item.isHasHeader());
                    }else{
                        Dictionary<String, Dictionary<String, List<String>>> dictionary = (Dictionary<String, Dictionary<String, List<String>>>) item.getValue();
                        complexTable(dictionary, item.isHasHeader());
                    }

                    if (item.getTemplateType() != Constant.OUTPUT_ITEM_SINGLE_HEADER) {
                        sheet1.createRow(rowcounter++);
                    }
                }

                // This blank row, together with the one after the last item, separates one
                // template output from the next.
                sheet1.createRow(rowcounter++);
            }

            FileOutputStream os = null;

            try {
                os = new FileOutputStream(temp);
                wb.write(os);
            } catch (IOException e) {
                throw e;
            } catch (Exception e2) {
                throw e2;
            } finally {
                if( null != os ){
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return temp;
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Copies the asset of the same name into the cache directory, replacing any earlier copy, and
     * returns that cache file.
     */
    public static File getCacheFile(Context context, String fileName) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        try {
            // The asset is opened before the output file, so a missing asset throws without
            // creating or truncating the cache file.
            InputStream inputStream = context.getAssets().open(fileName);

            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            // Any copy failure is rethrown as an IOException naming the file, with the original
            // exception as its cause.
            throw new IOException("Could not open " + fileName, e);
        }
        return file;
    }

    /**
     * Creates the stored file for a sheet and returns its file name. Type 0 sheets go to the
     * project folder; other types go to the cache directory, seeded from a bundled asset of the
     * same name.
     */
    public static String createFile(Context cx, IRFile data) throws Exception {

        if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
            throw new Exception("Storage not available or read only");
        }

        try {
            File myFile ;
            // The name is the sheet name plus a dot and the extension string resource.
            String fileName =  data.getName() + "." + cx.getString(R.string.project_extention);

            // The file name is set before serializing, so the stored sheet carries its own file
            // name.
            data.setFileName(fileName);

            // A type 0 sheet refuses to overwrite an existing file, which is why
            // updateProjectSheet moves the old file aside first.
            if (data.getFileType() == 0){
                myFile = new File(getProjectFolder(cx), fileName);
                if (myFile.exists()){
                    throw new Exception("Project sheet already exist.");
                }
            }else{
                // For other types an asset with this name must exist; its copied content is then
                // overwritten by writeSheet.
                myFile = getCacheFile(cx, fileName);
            }

            writeSheet(myFile, data);

            return fileName;

        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Deletes the sheet's file from the project folder whatever its file type. Returns true when
     * the file is missing or when delete() reports failure; only an exception shows the warning
     * and returns false.
     */
    public static boolean deleteProjectSheet(Activity mActivity, IRFile data){
        try {
            File myFile ;
            // A null file name makes the File constructor throw NullPointerException, which is
            // caught below.
            myFile = new File(getProjectFolder(mActivity), data.getFileName());
            if (myFile.exists()){
                myFile.delete();
            }
            return true;
        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_delete_failed), TipsType.Warning);
            return false;
        }
    }

    /**
     * Moves a file into the trash folder by copying it and then deleting the source. Returns
     * false, after printing the stack trace, on any exception.
     */
    public static boolean moveToTrash(Context context, File file){
        try {
            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }

            String fileName = file.getName();
            File srcFile = file;
            File destinationFile = new File(getTrashFolder(context), fileName);
            // If the trash already holds that name, the copy gets the original name plus "_", a
            // timestamp and ".bak".
            if (destinationFile.exists()) {
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyddMMHHmmss");
                String timeStamp = dateFormat.format(currentDate);
                destinationFile = new File(getTrashFolder(context), fileName+"_"+timeStamp+".bak");
            }
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = new FileOutputStream(destinationFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.close();

            // The source is deleted only after the copy loop and both close calls have finished.
            if (file.exists()){
                file.delete();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Serializes the sheet into file; the file stream is closed even when writing throws.
     */
    private static void writeSheet(File file, IRFile data) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Closing the ObjectOutputStream flushes its buffered data and also closes fos; the
            // outer finally still closes fos when construction or writeObject throws.
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Rewrites a sheet file through createFile, which refuses an existing file. The old file is
     * moved to a backup first, and that backup is restored if writing fails.
     */
    public static boolean updateProjectSheet(Activity mActivity, IRFile data){
        File original = null;
        File backup = null;
        try {
            // Without a file name there is nothing to back up; createFile then names the file from
            // the sheet name.
            if (data.getFileName() != null) {
                original = new File(getProjectFolder(mActivity), data.getFileName());
            }
            if (original != null && original.exists()) {
                // createTempFile reserves a unique empty file in the trash folder, which sits
                // under the same root folder as the project sheets. renameTo then moves the sheet
                // onto that reserved name.
                backup = File.createTempFile("sheet", ".bak", getTrashFolder(mActivity));
                // If the move fails, the reserved file is removed, and backup is set to null so
                // the catch block does not try to restore it.
                if (!original.renameTo(backup)) {
                    backup.delete();
                    backup = null;
                    throw new IOException("Could not keep a copy of " + original.getName());
                }
            }
            // After the rename the original path is already empty, so in that case this delete
            // finds no file.
            deleteProjectSheet(mActivity, data);
            // Any exception from createFile jumps to the catch, where the backup is renamed back
            // to the original path.
            createFile(mActivity, data);
            // The backup is deleted only after the new file has been written.
            if (backup != null) {
                backup.delete();
            }
            return true;
        }catch (Exception e){
            if (backup != null) {
                backup.renameTo(original);
            }
            Tips.toast(mActivity, mActivity.getString(R.string.error_rename_failed), TipsType.Warning);
            return false;
        }
    }

    /**
     * Inserts or replaces an estimation in the stored sheet and records its type. It returns true
     * after saving without showing a success message, and shows a warning toast and returns false
     * on an exception.
     */
    public static boolean saveEstimation(Activity mActivity, final IRFile data, final BaseModel mBaseModel, String type){
        try {
            // The sheet is reloaded from storage, so the change is applied to the latest stored
            // modules; the caller's data object is not modified.
            IRFile loadData = restoreProjectSheet(mActivity, data);
            List<BaseModel> moduleIr;
            // The default name number is the stored module count plus one, so with 2 stored
            // modules an unnamed estimation gets the estimation string resource followed by "3".
            int exp = 1;
            if(loadData.getModules() != null){
                exp = loadData.getModules().size() + 1;
            }

            if(mBaseModel.getName() == null){
                mBaseModel.setName(mActivity.getString(R.string.estimation) + String.valueOf(exp));

            }

            mBaseModel.setType(type);

            moduleIr = loadData.getModules();
            if (moduleIr != null) {
                int i;
                int pos = -1;
                // Looks for the first stored module with the same id.
                for (i = 0; i < moduleIr.size(); i++) {
                    if (moduleIr.get(i).getId() == mBaseModel.getId()) {
                        pos = i;
                        break;
                    }
                }

                // Replacing at pos keeps the module's place in the list; a new id is appended at
                // the end.
                if (pos > -1) {
                    moduleIr.remove(pos);
                    moduleIr.add(pos, mBaseModel);
                } else {
                    moduleIr.add(mBaseModel);
                }
            } else {
                moduleIr = new ArrayList<>();
                moduleIr.add(mBaseModel);
            }

            loadData.setModules(moduleIr);
            // A failed write returns false; updateProjectSheet has already shown its own warning.
            if (!updateProjectSheet(mActivity, loadData)) {
                return false;
            }

            return true;

        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_estimation_save_failed), TipsType.Warning);
            return false;
        }
    }

    /**
     * Asks for a name in a dialog and saves the estimation from the dialog callback. The true
     * result is returned once the dialog is shown, before the user chooses.
     */
    private static boolean newEstimation(Activity mActivity, final IRFile data, final BaseModel mBaseModel) {
        try {
            IRLayoutStringInput scanPointNameInput = new IRLayoutStringInput(R.string.estimation_name, mActivity);
            scanPointNameInput.setOnChooseListener(new OnOKListener() {
                @Override
                public void onChoose(int pos) {
                }

                @Override
                public void onChoose(String value) {
                    mBaseModel.setName(value);
                    // The three-argument saveEstimation runs here, so its success or warning toast
                    // is what reports the outcome.
                    saveEstimation(mActivity, data, mBaseModel);
                }
            });
            scanPointNameInput.show();
        } catch (Exception e) {
            Tips.toast(mActivity, mActivity.getString(R.string.error_spool_save_failed), TipsType.Warning);
        }
        return true;
    }

    /**
     * Saves directly when an estimation with the same id is already in the caller's in-memory
     * module list; otherwise it asks for a name first.
     */
    public static boolean saveOrUpdateEstimation(Activity mActivity, final IRFile data, final BaseModel mBaseModel){

        List<BaseModel> modules = data.getModules();

        if (modules != null) {
            int i;
            for (i = 0; i < modules.size(); i++) {
                if (modules.get(i).getId() == mBaseModel.getId()) {
                    break;
                }
            }

            // i equals modules.size() only when the loop found no match.
            if (i < modules.size()){
                return saveEstimation(mActivity, data, mBaseModel);
            }
            else{
                return newEstimation(mActivity, data, mBaseModel);
            }
        } else {
            return newEstimation(mActivity, data, mBaseModel);
        }
    }

    /**
     * Same insert-or-replace as the four-argument overload, except that it leaves the type
     * unchanged and shows a success toast after saving.
     */
    public static boolean saveEstimation(Activity mActivity, IRFile data, final BaseModel mBaseModel){
        try {
            IRFile loadData = restoreProjectSheet(mActivity, data);
            List<BaseModel> moduleIr;
            int exp = 1;
            if(loadData.getModules() != null){
                exp = loadData.getModules().size() + 1;
            }

            // Only estimations without a name get the numbered default name; an existing name is
            // kept.
            if(mBaseModel.getName() == null){
                mBaseModel.setName(mActivity.getString(R.string.estimation) + String.valueOf(exp));
            }

            moduleIr = loadData.getModules();
            if(moduleIr != null){
                int i;
                int pos = -1;
                for (i=0;i<moduleIr.size();i++){
                    if(moduleIr.get(i).getId() == mBaseModel.getId()){
                        pos = i;
                        break;
                    }
                }

                if (pos > -1){
                    moduleIr.remove(pos);
                    moduleIr.add(pos,mBaseModel);
                }else{
                    moduleIr.add(mBaseModel);
                }
            }else{
                moduleIr = new ArrayList<>();
                moduleIr.add(mBaseModel);
            }

            loadData.setModules(moduleIr);
            if (!updateProjectSheet(mActivity, loadData)) {
                return false;
            }
            // Shown only after updateProjectSheet succeeds.
            Tips.toast(mActivity, mActivity.getString(R.string.info_estimation_save_susccess), TipsType.Information);
            return true;

        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_estimation_save_failed), TipsType.Warning);
            return false;
        }
    }

    /**
     * Removes an estimation from the stored sheet by id. When the stored module list is null or
     * empty, nothing is written and true is returned.
     */
    public static boolean deleteEstimation(Activity mActivity, IRFile data, final BaseModel mBaseModel){
        try {
            IRFile loadData = restoreProjectSheet(mActivity, data);
            List<BaseModel> updateModules;

            if(loadData.getModules() != null  && loadData.getModules().size() > 0) {

                updateModules = new ArrayList<>();

                for (BaseModel model: loadData.getModules()) {
                    // Every module with a matching id is dropped, not only the first one.
                    if(model.getId() != mBaseModel.getId()){
                        updateModules.add(model);
                    }
                }

                loadData.setModules(updateModules);
                if (!updateProjectSheet(mActivity, loadData)) {
                    return false;
                }
            }
            return true;

        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_delete_failed), TipsType.Warning);
            return false;
        }
    }

    /**
     * Copies the new name onto every stored module whose id matches and writes the sheet back.
     * Returns false, with a warning toast, only when loading or writing fails.
     */
    public static boolean renameEstimation(Activity mActivity, IRFile data, final BaseModel mBaseModel){
        try {
            IRFile loadData = restoreProjectSheet(mActivity, data);
            List<BaseModel> modules;

            if(loadData.getModules() != null  && loadData.getModules().size() > 0) {
                modules = loadData.getModules();

                for (BaseModel model: modules) {
                    if(model.getId() == mBaseModel.getId()){
                        model.setName(mBaseModel.getName());
                    }
                }

                loadData.setModules(modules);

                if (!updateProjectSheet(mActivity, loadData)) {
                    return false;
                }
            }
        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_rename_failed), TipsType.Warning);
            return false;
        }
        return true;
    }

    /**
     * Inserts the spool into the stored sheet's spool list, or replaces the one with the same id,
     * and writes the sheet back. Success is not reported here; callers show their own toast when
     * this returns true.
     */
    private static boolean saveSpool(Activity mActivity, IRFile data, final Spool mBaseModel){
        try {
            IRFile loadData = restoreProjectSheet(mActivity, data);
            List<Spool> modules;

            // The spool list comes from the freshly loaded sheet, not from data, so edits made to
            // data are only kept through the mBaseModel passed in.
            modules = loadData.getSpools();
            if (modules != null) {
                int i;
                int pos = -1;
                for (i = 0; i < modules.size(); i++) {
                    if (modules.get(i).getId() == mBaseModel.getId()) {
                        pos = i;
                        break;
                    }
                }

                if (pos > -1) {
                    modules.remove(pos);
                    modules.add(pos, mBaseModel);
                } else {
                    modules.add(mBaseModel);
                }
            } else {
                modules = new ArrayList<>();
                modules.add(mBaseModel);
            }

            loadData.setSpools(modules);
            if (!updateProjectSheet(mActivity, loadData)) {
                return false;
            }
        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_spool_save_failed), TipsType.Warning);
            return false;
        }
        return true;
    }

    /**
     * Asks for a name, then stores a new spool holding this template output as its only entry.
     */
    private static void newSpool(final Activity mActivity, final IRFile data, final TemplateOutput mBaseModel) {
        try {
            IRLayoutStringInput scanPointNameInput = new IRLayoutStringInput(R.string.spool_name, mActivity);
            scanPointNameInput.setOnChooseListener(new OnOKListener() {
                @Override
                public void onChoose(int pos) {
                }

                @Override
                public void onChoose(String value) {
                    // The Spool constructor takes the typed name; the id and other fields are
                    // whatever that constructor sets.
                    Spool spool = new Spool(value);
                    List<TemplateOutput> modules = new ArrayList<>();
                    modules.add(mBaseModel);
                    spool.setOutput(modules);
                    if (saveSpool(mActivity, data, spool)) {
                        Tips.toast(mActivity, mActivity.getString(R.string.info_spool_save_susccess), TipsType.Information);
                    }
                }
            });
            scanPointNameInput.show();
        } catch (Exception e) {
            Tips.toast(mActivity, mActivity.getString(R.string.error_spool_save_failed), TipsType.Warning);
        }
    }

    /**
     * Lists the spools of data by name and adds the template output to the one the user picks.
     * Nothing is shown when data has no spools.
     */
    private static void appendSpool(final Activity mActivity, final IRFile data, final TemplateOutput mBaseModel) {
        try {
            if (data.getSpools() != null && data.getSpools().size() > 0){
                ArrayList<String> options = new ArrayList<>();
                for (Spool item:data.getSpools()) {
                    options.add(item.getName());
                }

                IRLayoutSingleString layoutSingleString = new IRLayoutSingleString(options, mActivity.getString(R.string.select_spool), mActivity);

                layoutSingleString.setOnChooseListener(new OnOKListener() {
                    @Override
                    public void onChoose(int pos) {

                        // pos indexes data.getSpools(), whose order is the same as the options
                        // list built above.
                        Spool spoolTmp = data.getSpools().get(pos);
                        List<TemplateOutput> modTemp;

                        if (spoolTmp.getOutput() != null){
                            modTemp = spoolTmp.getOutput();
                        } else{
                            modTemp = new ArrayList<>();
                        }

                        // The output is added to the chosen spool's own list, so the object in
                        // data changes before saveSpool replaces the stored spool with the same
                        // id.
                        modTemp.add(mBaseModel);
                        spoolTmp.setOutput(modTemp);

                        if (saveSpool(mActivity, data, spoolTmp)) {
                            Tips.toast(mActivity, mActivity.getString(R.string.info_spool_save_susccess), TipsType.Information);
                        }
                    }

                    @Override
                    public void onChoose(String value) {

                    }
                });
                layoutSingleString.show();
            }
        } catch (Exception e) {
            Tips.toast(mActivity, mActivity.getString(R.string.error_spool_save_failed), TipsType.Warning);
        }
    }

    /**
     * Removes spools by id from the caller's data object and writes it, without reloading from
     * storage. If the write fails, the previous list is put back on data.
     */
    public static boolean deleteSpool(Activity mActivity, IRFile data, final Spool mBaseModel){
        try {
            List<Spool> updateModules;

            if(data.getSpools() != null  && data.getSpools().size() > 0) {

                updateModules = new ArrayList<>();

                for (Spool model: data.getSpools()) {
                    // Every spool with a matching id is dropped.
                    if(model.getId() != mBaseModel.getId()){
                        updateModules.add(model);
                    }
                }

                List<Spool> oldModules = data.getSpools();
                data.setSpools(updateModules);
                if (!updateProjectSheet(mActivity, data)) {
                    data.setSpools(oldModules);
                    return false;
                }
            }
        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_delete_failed), TipsType.Warning);
            return false;
        }

        return true;
    }

    /**
     * Renames matching spools directly on the caller's data and writes it. Unlike deleteSpool, the
     * new names stay on those objects when the write fails.
     */
    public static boolean renameSpool(Activity mActivity, IRFile data, final Spool mBaseModel){
        try {
            List<Spool> modules;

            if(data.getSpools() != null  && data.getSpools().size() > 0){
                modules = data.getSpools();

                for (Spool model: modules) {
                    if(model.getId() == mBaseModel.getId()){
                        model.setName(mBaseModel.getName());
                    }
                }

                data.setSpools(modules);

                if (!updateProjectSheet(mActivity, data)) {
                    return false;
                }
            }
        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_rename_failed), TipsType.Warning);
            return false;
        }

        return true;
    }

    /*
       save the spool sheet into project sheet
    */
    public static boolean saveSpool(final Activity mActivity, final IRFile data, final TemplateOutput mBaseModel){
        // Offers "new spool" and "append to spool" for the template output, working on the sheet
        // reloaded from storage. Returns true once a dialog is shown; the save happens later in
        // the callbacks.
        try {
            ArrayList<TextViewIcon> options = new ArrayList<>();
            options.add(new TextViewIcon(mActivity.getString(R.string.new_spool), R.drawable.ic_add_blue));
            options.add(new TextViewIcon(mActivity.getString(R.string.append_spool), R.drawable.ic_append_blue));

            IRLayoutTextViewIcon layoutTextViewIcon = new IRLayoutTextViewIcon(options, mActivity.getString(R.string.select_action), mActivity);
            IRFile loadData = restoreProjectSheet(mActivity, data);

            // With no spool list at all, the user goes straight to naming a new spool. An empty
            // but non-null list still gets the menu, and choosing append then shows nothing.
            if(loadData.getSpools() == null){
                newSpool(mActivity, loadData, mBaseModel);
            }
            else{
                layoutTextViewIcon.setOnChooseListener(new OnOKListener() {
                    @Override
                    public void onChoose(int pos) {
                        // Position 0 is the first option added above, "new spool"; any other
                        // position appends.
                        if (pos == 0){
                            newSpool(mActivity, loadData, mBaseModel);
                        }else{
                            appendSpool(mActivity, loadData, mBaseModel);
                        }
                    }

                    @Override
                    public void onChoose(String value) {

                    }
                });

                layoutTextViewIcon.show();
            }
        }catch (Exception e){
            Tips.toast(mActivity, mActivity.getString(R.string.error_spool_save_failed), TipsType.Warning);
            return false;
        }
        return true;
    }

    /**
     * Names the PDF after the spool and writes it into the sent folder through
     * PdfTest.generatePDF. Returns that file; an existing file with the same name is passed to the
     * generator as the target.
     */
    public static File generatePDF(Context cx, Spool data) throws Exception {

        File myFile ;

        String fileName = data.getName() + ".pdf";

        myFile = new File(getSentFolder(cx), fileName);
        PdfTest.generatePDF(cx, data, myFile);
        return myFile;

    }

    /**
     * Delegates to SerializableManager.readSerializable; the generic type is not checked here, so
     * a mismatch shows up as a ClassCastException where the result is used.
     */
    public static <T extends Serializable>  T getFile(Context cx, String fileName){
        return SerializableManager.readSerializable(cx, fileName);
    }

    /**
     * Deserializes an IRFile from the file. It returns null, after printing the stack trace, when
     * storage is unavailable, the file cannot be read, a class outside the allowed set appears, or
     * the root object is not an IRFile.
     */
    public static IRFile getProjectSheet(Context cx, File myFile) throws Exception {

        IRFile result = null;
        try {
            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }

            FileInputStream fis = new FileInputStream(myFile);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis) {
                    // Other apps can write this file, so only the classes a sheet is made of are read.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Leading array brackets and an "L" are stripped before matching, so
                        // "[[Ljava.lang.String;" is checked as "java.lang.String;" and passes on
                        // the java.lang prefix. "[I" becomes "I" and passes as a primitive letter.
                        if (!desc.getName().replaceFirst("^\\[+L?", "").matches("(com\\.example\\.benny\\.ireg|java\\.lang|java\\.util|org\\.ujmp\\.core)\\..*|[ZBCSIJFD]"))
                            throw new InvalidClassException(desc.getName(), "not part of a project sheet");
                        return super.resolveClass(desc);
                    }
                };
                // A root object of another type throws ClassCastException here, which the outer
                // catch turns into null.
                result = (IRFile) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Returns a new IRFile with only file type, name, file name, data type and created date
     * copied; modules and spools are not copied.
     */
    public static IRFile reshapProjectSheet(IRFile data){
        IRFile result = new IRFile();
        result.setFileType(data.getFileType());
        result.setName(data.getName());
        result.setFileName(data.getFileName());
        result.setDataType(data.getDataType());
        result.setCreatedDate(data.getCreatedDate());

        return result;
    }

    /**
     * Loads the stored version of a sheet: type 0 from the project folder, any other type from the
     * cache. The cache copy is seeded from the asset when missing. Throws IOException when the
     * file cannot be read as a sheet.
     */
    public static IRFile restoreProjectSheet(Context cx, IRFile data) throws Exception {
        try {
            File myFile ;

            // The file type is taken from the caller's object and set on the loaded copy,
            // replacing whatever value was stored in the file.
            int fileType = data.getFileType();
            IRFile loadData;
            if (data.getFileType() == 0){
                myFile = new File(getProjectFolder(cx), data.getFileName());
            }else{
                // an example: the cache copy, which holds what was saved into it since it was listed
                myFile = new File(cx.getCacheDir(), data.getFileName());
                if (!myFile.exists())
                    myFile = getCacheFile(cx, data.getFileName());
            }
            // getProjectSheet signals failure with null instead of throwing, so the null check
            // below turns it into an exception.
            loadData = getProjectSheet(cx, myFile);
            if (loadData == null) {
                throw new IOException("Could not read project sheet " + myFile.getName());
            }
            loadData.setFileType(fileType);
            return loadData;
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Serializes the sheet into the project folder under its current file name, overwriting an
     * existing file, and returns that file. There is no exists check here, unlike createFile.
     */
    public static File getFileProject(Context cx, IRFile data) throws Exception {

        try {
            File myFile ;

            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }

            String fileName = data.getFileName();
            myFile = new File(getProjectFolder(cx), fileName);

            writeSheet(myFile, data);

            return myFile;
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Only builds the absolute path of the sheet in the project folder; no file is read or
     * written.
     */
    public static String getFilePath(Context cx, IRFile data) throws Exception {

        try {
            File myFile ;

            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }
            String fileName = data.getFileName();
            myFile = new File(getProjectFolder(cx), fileName);

            return myFile.getAbsolutePath();

        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Copies a file into the project folder under the same name, replacing any file already there.
     */
    public static boolean copyToLocal(Context context, File file) throws Exception {
        try {
            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                throw new Exception("Storage not available or read only");
            }
            String fileName = file.getName();
            File srcFile = file;
            File destinationFile = new File(getProjectFolder(context), fileName);
            // Opening a FileOutputStream on the source itself would truncate it before it is read,
            // so a file already in the project folder is left as it is.
            if (destinationFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                return true;
            }
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = new FileOutputStream(destinationFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.close();
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Creates the app root folder under external storage and its project sheet, trash and sent
     * subfolders when they are missing. The mkdirs results are not checked.
     */
    public static void generateFoldersApp(Context context){
        File rootFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        if(!rootFolder.exists()){
            rootFolder.mkdirs();
        }

        File projectFolder =new File( rootFolder + "/" + context.getString(R.string.project_sheets));
        if(!projectFolder.exists()){
            projectFolder.mkdirs();
        }

        File trashFolder =new File( rootFolder + "/" + context.getString(R.string.trash));
        if(!trashFolder.exists()){
            trashFolder.mkdirs();
        }

        File sentFolder =new File( rootFolder + "/" + context.getString(R.string.sent));
        if(!sentFolder.exists()){
            sentFolder.mkdirs();
        }
    }

    /**
     * Ensures the folders exist, then returns the project sheet folder. Every folder getter runs
     * generateFoldersApp first, so callers can write into the folder directly.
     */
    public static File getProjectFolder(Context context){
        generateFoldersApp(context);
        File rootFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        return new File(rootFolder + "/" + context.getString(R.string.project_sheets));
    }

    public static File getSentFolder(Context context){
        generateFoldersApp(context);
        File rootFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        return new File(rootFolder + "/" + context.getString(R.string.sent));
    }

    public static File getTrashFolder(Context context){
        generateFoldersApp(context);
        File rootFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        return new File(rootFolder + "/" + context.getString(R.string.trash));
    }

    /**
     * Returns every entry in the project folder, subfolders included, without filtering by
     * extension. listFiles returns null when the folder cannot be listed, which gives an empty
     * list.
     */
    public static ArrayList<File> getAllFilesOfDir(Context context) {
        File directory = getProjectFolder(context);
        ArrayList<File> fileLokal = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files){
                if (file != null){
                    fileLokal.add( file );
                }
            }
        }
        return fileLokal ;
    }

    /**
     * Saves data through SerializableManager under a name made from the time of day, for example
     * "093005.tmp" at 09:30:05, and returns that name for readDataSource.
     */
    public static <T extends Serializable>  String storeDataSource(Context cx, T data){
        Date currentDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        String timeStamp = dateFormat.format(currentDate);

        String filename = timeStamp + ".tmp";

        SerializableManager.saveSerializable(cx, data, filename);

        return filename;
    }

    /**
     * Reads the stored object and then removes it, so each name written by storeDataSource can be
     * read back only once.
     */
    public static <T extends Serializable> T readDataSource(Context cx, String filename){

        T result = SerializableManager.readSerializable(cx,filename);

        SerializableManager.removeSerializable(cx, filename);

        return result;
    }
}
