package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRFile;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Makes the example sheets (src/main/assets/*.iman) from the CSVs in src/test/resources/examples,
 * as ActivityMainMenu.saveProject saves an imported file, and copies the CSV examples. Not part of
 * the suite (surefire's default includes skip the name); run it after a serialized class changes:
 * mvn -B test -Dtest=ExamplesMaker
 */
public class ExamplesMaker {

    // name, data type, time-series id column (null: Undated, row numbers), cross-section id column
    private static final Object[][] EXAMPLES = {
            {"binary_TBL19-1_greene", DataType.CrossSection, null, null},
            {"commute", DataType.CrossSection, null, null},
            {"gdp_VECM_Griffiths", DataType.TimeSeries, "date", null},
            {"grunfeld", DataType.Panel, "year", "firm"},
            {"mroz_iv", DataType.CrossSection, null, null},
            {"mroz_LSDV", DataType.Panel, null, "city"},
            {"phillip_VAR_Griffiths", DataType.TimeSeries, "date", null},
            {"produc", DataType.Panel, "year", "state"},
            {"Stockon96", DataType.TimeSeries, "date", null},
    };
    // also shipped as CSV examples, one per data type
    private static final String[] CSV_EXAMPLES = {"binary_TBL19-1_greene", "gdp_VECM_Griffiths", "grunfeld"};
    private static final long CREATED = 1546300800000L; // 2019-01-01, fixed so the files stay the same

    @Test
    public void make() throws Exception {
        File source = new File("src/test/resources/examples");
        File assets = new File("src/main/assets");
        for (Object[] example : EXAMPLES) {
            String name = (String) example[0];
            DataType dataType = (DataType) example[1];
            List<String[]> rows = new FileCreator(new FileInputStream(new File(source, name + ".csv"))).read(dataType);
            int n = rows.size() - 1;

            // every column as text, the numeric ones also as numbers
            Dictionary<String, double[]> dataSource = new Dictionary<>();
            Dictionary<String, String[]> dataString = new Dictionary<>();
            for (int c = 0; c < rows.get(0).length; c++) {
                String[] text = new String[n];
                double[] values = new double[n];
                boolean numeric = true;
                for (int r = 0; r < n; r++) {
                    text[r] = rows.get(r + 1)[c];
                    numeric = numeric && Helper.isFloat(text[r]);
                    values[r] = numeric ? Double.parseDouble(text[r]) : 0;
                }
                dataString.put(rows.get(0)[c], text);
                if (numeric) {
                    dataSource.put(rows.get(0)[c], values);
                }
            }
            dataSource.put(Constant.CONST_LABEL, Helper.generateCons(n));

            // the ids as ActivityMainMenu.prepareRegressionType sets them
            String[] timeSeriesID = new String[n];
            if (example[2] == null) {
                for (int i = 0; i < n; i++) {
                    timeSeriesID[i] = String.valueOf(i + 1);
                }
            } else {
                timeSeriesID = dataString.get(example[2]);
                dataSource = Helper.removeVariableByName(dataSource, (String) example[2]);
            }
            String[] crossSectionID = null;
            if (example[3] != null) {
                crossSectionID = dataString.get(example[3]);
                dataSource = Helper.removeVariableByName(dataSource, (String) example[3]);
            }

            IRFile sheet = new IRFile();
            sheet.setName(name);
            sheet.setFileName(name + ".iman");
            sheet.setFileType(Constant.PROJECT_SHEET_TYPE_EXAMPLE);
            sheet.setVariables(dataSource);
            sheet.setTimeSeriesID(timeSeriesID);
            sheet.setCrossSectionID(crossSectionID);
            sheet.setDataType(dataType);
            sheet.setCreatedDate(CREATED);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(assets, name + ".iman")))) {
                out.writeObject(sheet);
            }
        }
        for (String name : CSV_EXAMPLES) {
            Files.copy(new File(source, name + ".csv").toPath(), new File(assets, name + ".csv").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
