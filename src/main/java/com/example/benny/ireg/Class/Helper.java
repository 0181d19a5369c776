package com.example.benny.ireg.Class;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.benny.ireg.BaseModel;
import com.udojava.evalex.Expression;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

/**
 * Static helpers shared by the screens and models: number text, the Variable selection model,
 * matrices built from variables, deterministic terms, array conversions and output tables.
 * Variables are always matched by name, because the dialogs work on copies.
 */
public final class Helper {

    // DecimalFormat is not thread-safe and models run on background threads.
    private static final ThreadLocal<DecimalFormat> DISPLAY_FORMAT = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            return new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
        }
    };

    private Helper() {
    }

    // Number text

    /**
     * Display text of a statistic: four decimals, '.' as decimal point and no grouping, so the
     * text can also be put into an EvalEx formula. NaN and infinities keep Java's own text.
     */
    public static String valueOf(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return DISPLAY_FORMAT.get().format(value);
    }

    public static String valueOf(Double value) {
        return valueOf(value != null ? value.doubleValue() : Double.NaN);
    }

    public static String valueOf(int value) {
        return String.valueOf(value);
    }

    /**
     * Returns 0 for blank or invalid text; callers reject values below 1 themselves.
     */
    public static int stringToInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double stringToDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isFloat(String text) {
        if (isEmpty(text)) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String arrayToString(List<String> items) {
        StringBuilder result = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    result.append(", ");
                }
                result.append(items.get(i));
            }
        }
        return result.toString();
    }

    // Variable selection

    /**
     * Names of the selected variables in list order, as a new list the caller may extend.
     */
    public static ArrayList<String> getSelectedVariables(ArrayList<Variable> variables) {
        ArrayList<String> names = new ArrayList<>();
        if (variables != null) {
            for (Variable v : variables) {
                if (v.isSelected()) {
                    names.add(v.getName());
                }
            }
        }
        return names;
    }

    /**
     * The selected names joined for display; "" when nothing is selected.
     */
    public static String getStringSelectedVariables(ArrayList<Variable> variables) {
        return arrayToString(getSelectedVariables(variables));
    }

    public static String getStringVariables(ArrayList<Variable> variables) {
        ArrayList<String> names = new ArrayList<>();
        for (Variable v : variables) {
            names.add(v.getName());
        }
        return arrayToString(names);
    }

    public static int selectedVariableCount(ArrayList<Variable> variables) {
        return getSelectedVariables(variables).size();
    }

    /**
     * The first selected variable, or null when none is selected.
     */
    public static Variable getSelectedVariable(ArrayList<Variable> variables) {
        for (Variable v : variables) {
            if (v.isSelected()) {
                return v;
            }
        }
        return null;
    }

    public static ArrayList<Variable> selectedVariables(ArrayList<Variable> variables) {
        ArrayList<Variable> result = new ArrayList<>();
        for (Variable v : variables) {
            if (v.isSelected()) {
                result.add(v);
            }
        }
        return result;
    }

    /**
     * Copies of the selected variables with their flag cleared, so a dialog starts with nothing
     * ticked.
     */
    public static ArrayList<Variable> selectedVariablesNoStatus(ArrayList<Variable> variables) {
        ArrayList<Variable> result = new ArrayList<>();
        for (Variable v : variables) {
            if (v.isSelected()) {
                result.add(new Variable(v.getName(), v.getValues(), false));
            }
        }
        return result;
    }

    /**
     * Unselected copies of the variables that are not selected, i.e. not in the model.
     */
    public static ArrayList<Variable> getUnSelectedVariables(ArrayList<Variable> variables) {
        ArrayList<Variable> result = new ArrayList<>();
        for (Variable v : variables) {
            if (!v.isSelected()) {
                result.add(new Variable(v.getName(), v.getValues(), false));
            }
        }
        return result;
    }

    /**
     * Marks each variable selected exactly when a selected entry of the same name is in saved.
     */
    public static ArrayList<Variable> setSelectedVariables(ArrayList<Variable> variables, ArrayList<Variable> saved) {
        if (saved == null) {
            return variables;
        }
        ArrayList<String> names = getSelectedVariables(saved);
        for (Variable v : variables) {
            v.setSelected(names.contains(v.getName()));
        }
        return variables;
    }

    /**
     * A copy of the full list with the choices of a filtered layout marked on it, so the variables
     * the filter left out can be offered again after a restore.
     */
    public static ArrayList<Variable> markChoicesOnCopy(ArrayList<Variable> variables, ArrayList<Variable> choices) {
        return setSelectedVariables(removeVariableByName(variables, null), choices);
    }

    /**
     * Marks only the variable named like saved as selected.
     */
    public static ArrayList<Variable> setSelectedVariables(ArrayList<Variable> variables, Variable saved) {
        if (saved == null) {
            return variables;
        }
        for (Variable v : variables) {
            v.setSelected(v.getName().equals(saved.getName()));
        }
        return variables;
    }

    /**
     * Copies of the variables without the one named like variable (null removes nothing). The
     * copies keep their flags, and toggling them leaves the caller's list untouched.
     */
    public static ArrayList<Variable> removeVariable(ArrayList<Variable> variables, Variable variable) {
        return removeVariableByName(variables, variable != null ? variable.getName() : null);
    }

    /**
     * Copies of the variables minus those selected in toRemove, matched by name.
     */
    public static ArrayList<Variable> removeVariables(ArrayList<Variable> variables, ArrayList<Variable> toRemove) {
        ArrayList<String> names = getSelectedVariables(toRemove);
        ArrayList<Variable> result = new ArrayList<>();
        for (Variable v : variables) {
            if (!names.contains(v.getName())) {
                result.add(new Variable(v.getName(), v.getValues(), v.isSelected()));
            }
        }
        return result;
    }

    public static ArrayList<Variable> removeVariableByName(ArrayList<Variable> variables, String name) {
        ArrayList<Variable> result = new ArrayList<>();
        for (Variable v : variables) {
            if (!v.getName().equals(name)) {
                result.add(new Variable(v.getName(), v.getValues(), v.isSelected()));
            }
        }
        return result;
    }

    /**
     * A new data source without the column name; Dictionary has no remove, so it is rebuilt in
     * key order.
     */
    public static Dictionary<String, double[]> removeVariableByName(Dictionary<String, double[]> dataSource, String name) {
        Dictionary<String, double[]> result = new Dictionary<>();
        for (String key : dataSource.keySet()) {
            if (!key.equals(name)) {
                result.put(key, dataSource.get(key));
            }
        }
        return result;
    }

    public static ArrayList<Variable> combineVariables(ArrayList<Variable> first, ArrayList<Variable> second) {
        ArrayList<Variable> result = new ArrayList<>();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            result.addAll(second);
        }
        return result;
    }

    /**
     * One unselected Variable per column, in key order.
     */
    public static ArrayList<Variable> buildVariables(Dictionary<String, double[]> dataSource) {
        ArrayList<Variable> result = new ArrayList<>();
        for (String key : dataSource.keySet()) {
            result.add(new Variable(key, dataSource.get(key)));
        }
        return result;
    }

    public static boolean isBinary(Variable variable) {
        for (double value : variable.getValues()) {
            if (value != 0 && value != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The module with that id, or null when there is none.
     */
    public static BaseModel getModuleById(long id, List<BaseModel> modules) {
        if (modules != null) {
            for (BaseModel m : modules) {
                if (m.getId() == id) {
                    return m;
                }
            }
        }
        return null;
    }

    public static void addDataSource(Dictionary<String, double[]> dataSource, String name, double[] values) {
        dataSource.put(name, values);
    }

    // Matrices from variables

    /**
     * T x k matrix of the selected variables in list order, or null when none is selected.
     */
    public static Matrix buildMatrix(ArrayList<Variable> variables) {
        ArrayList<double[]> columns = new ArrayList<>();
        if (variables != null) {
            for (Variable v : variables) {
                if (v.isSelected()) {
                    columns.add(v.getValues());
                }
            }
        }
        return columnsToMatrix(columns);
    }

    /**
     * The selected variables in the order of names (a Cholesky ordering), or null when none
     * matches.
     */
    public static Matrix buildMatrix(ArrayList<Variable> variables, ArrayList<String> names) {
        ArrayList<double[]> columns = new ArrayList<>();
        for (String name : names) {
            for (Variable v : variables) {
                if (v.isSelected() && v.getName().equals(name)) {
                    columns.add(v.getValues());
                    break;
                }
            }
        }
        return columnsToMatrix(columns);
    }

    public static Matrix buildMatrix(Variable variable) {
        if (variable == null) {
            return null;
        }
        return buildMatrix(variable.getValues());
    }

    public static Matrix buildMatrix(double[] values) {
        return DenseMatrix.Factory.importFromArray(convertToDouble2D(values));
    }

    /**
     * One matrix per cointegration entry, whose columns follow the names of the entry: the
     * normalised variable first, then the others. An entry is read as Postest reads it (last
     * character dropped, spaces removed, split on commas). CONSTANT and TREND are generated when
     * the data source has no such column.
     */
    public static List<Matrix> buildMatrix(ArrayList<String> cvList, Dictionary<String, double[]> dataSource) {
        List<Matrix> result = new ArrayList<>();
        int nobs = dataSource.valueSet().get(0).length;
        for (String entry : cvList) {
            ArrayList<double[]> columns = new ArrayList<>();
            for (String name : splitEntry(entry)) {
                if (dataSource.containsKey(name)) {
                    columns.add(dataSource.get(name));
                } else if (name.equals(Constant.CONST_LABEL)) {
                    columns.add(generateCons(nobs));
                } else if (name.equals(Constant.TREND_LABEL)) {
                    columns.add(generateTrend(nobs));
                } else {
                    throw new IllegalArgumentException("Unknown variable: " + name);
                }
            }
            result.add(columnsToMatrix(columns));
        }
        return result;
    }

    /**
     * Position of name in a cointegration entry: 0 for the normalised variable, k for the k-th
     * other term, -1 when absent.
     */
    public static int TryExist(String entry, String name) {
        return splitEntry(entry).indexOf(name.replace(" ", ""));
    }

    /**
     * The variables of the list that are not selected, T x m with values taken from the data
     * source by name, or null when every variable is selected.
     */
    public static Double[][] buildDataReverse(Dictionary<String, double[]> dataSource, ArrayList<Variable> variables) {
        ArrayList<double[]> columns = new ArrayList<>();
        for (Variable v : variables) {
            if (!v.isSelected()) {
                double[] values = dataSource.get(v.getName());
                columns.add(values != null ? values : v.getValues());
            }
        }
        if (columns.isEmpty()) {
            return null;
        }
        Double[][] data = new Double[columns.get(0).length][columns.size()];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < columns.size(); j++) {
                data[i][j] = columns.get(j)[i];
            }
        }
        return data;
    }

    /**
     * T x 1 weight column from a formula over the data-source names, evaluated per observation
     * (unlike UDF.SCWNOR it is not rescaled; Wls and W2slsEstima rescale the weights to mean 1).
     */
    public static Matrix parseWeight(Dictionary<String, double[]> dataSource, String formula) {
        // Longer names first, so a name contained in another one is not replaced inside it.
        List<String> keys = new ArrayList<>(dataSource.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        int nobs = dataSource.valueSet().get(0).length;
        double[][] weight = new double[nobs][1];
        for (int i = 0; i < nobs; i++) {
            String expression = formula;
            for (String key : keys) {
                String value = BigDecimal.valueOf(dataSource.get(key)[i]).toPlainString();
                expression = expression.replace(key, "(" + value + ")");
            }
            weight[i][0] = new Expression(expression).eval().doubleValue();
        }
        return DenseMatrix.Factory.importFromArray(weight);
    }

    // Deterministic terms

    public static double[] generateCons(int n) {
        double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            result[i] = 1;
        }
        return result;
    }

    public static double[] generateTrend(int n) {
        return generateTrend(n, 0);
    }

    /**
     * start + 1, ..., start + n.
     */
    public static double[] generateTrend(int n, int start) {
        double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            result[i] = start + i + 1;
        }
        return result;
    }

    public static double[] generateQuad(int n) {
        return generateQuad(n, 0);
    }

    public static double[] generateQuad(int n, int start) {
        double[] result = generateTrend(n, start);
        for (int i = 0; i < n; i++) {
            result[i] = result[i] * result[i];
        }
        return result;
    }

    public static Matrix generateMatrixCons(int n) {
        return buildMatrix(generateCons(n));
    }

    public static Matrix generateMatrixTrend(int n) {
        return buildMatrix(generateTrend(n));
    }

    public static Matrix generateMatrixTrend(int n, int lag) {
        return buildMatrix(generateTrend(n, lag));
    }

    public static Matrix generateMatrixQuad(int n) {
        return buildMatrix(generateQuad(n));
    }

    /**
     * n x 2: constant, then trend.
     */
    public static Matrix generateConsTrend(int n) {
        ArrayList<double[]> columns = new ArrayList<>();
        columns.add(generateCons(n));
        columns.add(generateTrend(n));
        return columnsToMatrix(columns);
    }

    // Array conversions

    /**
     * Null for a null matrix: an empty variable group (see Tvardata) is stacked as null.
     */
    public static double[][] getData(Matrix matrix) {
        return matrix != null ? matrix.toDoubleArray() : null;
    }

    /**
     * The matrix as one array, column after column; a T x 1 or 1 x k vector gives its values.
     */
    public static double[] get1DArray(Matrix matrix) {
        return get1DArray(getData(matrix));
    }

    public static double[] get1DArray(double[][] data) {
        if (data.length == 0) {
            return new double[0];
        }
        int rows = data.length;
        int cols = data[0].length;
        double[] result = new double[rows * cols];
        for (int j = 0; j < cols; j++) {
            for (int i = 0; i < rows; i++) {
                result[j * rows + i] = data[i][j];
            }
        }
        return result;
    }

    public static double getValueAsDouble(Matrix matrix) {
        return matrix.getAsDouble(0, 0);
    }

    public static Double[][] getDataDouble(Matrix matrix) {
        return convertToObjectDouble(getData(matrix));
    }

    public static double[] convertToDouble(Double[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    public static double[][] convertToDouble(Double[][] values) {
        double[][] result = new double[values.length][];
        for (int i = 0; i < values.length; i++) {
            result[i] = convertToDouble(values[i]);
        }
        return result;
    }

    public static Double[][] convertToObjectDouble(double[][] values) {
        Double[][] result = new Double[values.length][];
        for (int i = 0; i < values.length; i++) {
            result[i] = new Double[values[i].length];
            for (int j = 0; j < values[i].length; j++) {
                result[i][j] = values[i][j];
            }
        }
        return result;
    }

    /**
     * n x 1 column: row i is {values[i]}. Null stays null, as UDF.SCSTACK expects.
     */
    public static double[][] convertToDouble2D(double[] values) {
        if (values == null) {
            return null;
        }
        double[][] result = new double[values.length][1];
        for (int i = 0; i < values.length; i++) {
            result[i][0] = values[i];
        }
        return result;
    }

    /**
     * Distinct values in order of first occurrence.
     */
    public static String[] DISTINCT(String[] values) {
        LinkedHashSet<String> distinct = new LinkedHashSet<>();
        Collections.addAll(distinct, values);
        return distinct.toArray(new String[0]);
    }

    /**
     * Binomial coefficient C(n, r).
     */
    public static int combine(int n, int r) {
        long result = 1;
        for (int i = 1; i <= r; i++) {
            result = result * (n - r + i) / i;
        }
        return (int) result;
    }

    /**
     * Granger-table row labels: every name except excluded, then allLabel.
     */
    public static List<String> getUnSelectedEndogenus(ArrayList<String> names, String excluded, String allLabel) {
        List<String> result = new ArrayList<>();
        for (String name : names) {
            if (!name.equals(excluded)) {
                result.add(name);
            }
        }
        result.add(allLabel);
        return result;
    }

    // Output tables

    /**
     * Column table for IRTable.simpleTable from an estimation output keyed by column (outer key)
     * and variable (inner key): a label column, then one column per outer key.
     */
    public static Dictionary<String, List<String>> syncToList(Dictionary<String, Dictionary<String, String>> output) {
        return toColumns(output, "Variable");
    }

    /**
     * The same for post-estimation output, whose inner keys are statistic names.
     */
    public static Dictionary<String, List<String>> syncToListStat(Dictionary<String, Dictionary<String, String>> output) {
        return toColumns(output, "Statistic");
    }

    /**
     * One table for the .xls share: a header row {"", column...} and one row per label.
     */
    public static List<String[][]> outputToXMLFormat(Dictionary<String, Dictionary<String, String>> output) {
        if (output == null) {
            throw new IllegalArgumentException("No output to share");
        }
        List<String[][]> result = new ArrayList<>();
        result.add(toTable(output, ""));
        return result;
    }

    /**
     * One table per outer key, the key standing in the table's top-left cell.
     */
    public static List<String[][]> outputToXMLFormat2(Dictionary<String, Dictionary<String, Dictionary<String, String>>> output) {
        if (output == null) {
            throw new IllegalArgumentException("No output to share");
        }
        List<String[][]> result = new ArrayList<>();
        for (String key : output.keySet()) {
            result.add(toTable(output.get(key), key));
        }
        return result;
    }

    /**
     * Sets the list's height to the sum of its rows, so a ListView inside a ScrollView shows them
     * all. For an ExpandableListView getAdapter() is the flat list of groups and expanded
     * children, so those are what gets counted. A null view or adapter is ignored.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        if (count > 1) {
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // Shared by the methods above

    private static Matrix columnsToMatrix(List<double[]> columns) {
        if (columns.isEmpty()) {
            return null;
        }
        double[][] data = new double[columns.get(0).length][columns.size()];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < columns.size(); j++) {
                data[i][j] = columns.get(j)[i];
            }
        }
        return DenseMatrix.Factory.importFromArray(data);
    }

    private static List<String> splitEntry(String entry) {
        List<String> names = new ArrayList<>();
        String filter = entry.substring(0, entry.length() - 1).replace(" ", "");
        Collections.addAll(names, filter.split("[,]"));
        return names;
    }

    /**
     * Row labels of a column-keyed output: the inner keys of all columns in order of first
     * appearance.
     */
    private static List<String> rowLabels(Dictionary<String, Dictionary<String, String>> output) {
        List<String> labels = new ArrayList<>();
        for (Dictionary<String, String> column : output.valueSet()) {
            for (String label : column.keySet()) {
                if (!labels.contains(label)) {
                    labels.add(label);
                }
            }
        }
        return labels;
    }

    private static String cell(Dictionary<String, String> column, String label) {
        String value = column.get(label);
        return value != null ? value : "";
    }

    private static Dictionary<String, List<String>> toColumns(Dictionary<String, Dictionary<String, String>> output, String labelHeader) {
        Dictionary<String, List<String>> table = new Dictionary<>();
        List<String> labels = rowLabels(output);
        table.put(labelHeader, labels);
        for (String key : output.keySet()) {
            List<String> values = new ArrayList<>();
            for (String label : labels) {
                values.add(cell(output.get(key), label));
            }
            table.put(key, values);
        }
        return table;
    }

    private static String[][] toTable(Dictionary<String, Dictionary<String, String>> output, String corner) {
        List<String> labels = rowLabels(output);
        List<String> columns = output.keySet();
        String[][] table = new String[labels.size() + 1][columns.size() + 1];
        table[0][0] = corner;
        for (int j = 0; j < columns.size(); j++) {
            table[0][j + 1] = columns.get(j);
        }
        for (int i = 0; i < labels.size(); i++) {
            table[i + 1][0] = labels.get(i);
            for (int j = 0; j < columns.size(); j++) {
                table[i + 1][j + 1] = cell(output.get(columns.get(j)), labels.get(i));
            }
        }
        return table;
    }
}
