/*
 * Unit tests on the plain JVM for Helper's number formatting, its text-to-number parsing, and its
 * selection and matrix helpers over Variable lists.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.Variable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The number and selection rules the models and forms rest on. */
public class HelperTest {

    @Test
    public void numbersAreLocaleNeutralAndIntsHaveNoDecimals() {
        // The default locale is saved and restored in finally, so a failing assertion cannot leave
        // GERMANY set for later tests.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Under GERMANY a locale-aware format would use a comma, so "1234.5679" shows the
            // output ignores the default locale and rounds to four decimals.
            assertEquals("1234.5679", Helper.valueOf(1234.56789));
            assertEquals("120", Helper.valueOf(120));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void badTextParsesToZero() {
        assertEquals(0, Helper.stringToInt(""));
        assertEquals(0, Helper.stringToInt("abc"));
        // A comma decimal with trailing text is rejected as a whole and gives 0.0, not 1.5.
        assertEquals(0.0, Helper.stringToDouble("1,5x"), 0);
        assertEquals(12, Helper.stringToInt("12"));
    }

    @Test
    public void selectionMatchesByName() {
        ArrayList<Variable> fresh = new ArrayList<>(Arrays.asList(
                new Variable("x", new double[]{1}), new Variable("y", new double[]{2}), new Variable("z", new double[]{3})));
        ArrayList<Variable> saved = new ArrayList<>(Arrays.asList(
                new Variable("z", new double[]{3}, true), new Variable("x", new double[]{1}, false)));
        // Selection is copied by name regardless of order, so z becomes selected, x unselected,
        // and y stays unselected.
        Helper.setSelectedVariables(fresh, saved);
        assertEquals(Arrays.asList("z"), Helper.getSelectedVariables(fresh));
        // The returned list drops y by name even though the probe has null data. The fresh list
        // itself still has three entries, since index 2 is read below.
        assertEquals(2, Helper.removeVariable(fresh, new Variable("y", null)).size());
        assertFalse(fresh.get(0).isSelected());
        assertTrue(fresh.get(2).isSelected());
        assertEquals("", Helper.getStringSelectedVariables(new ArrayList<Variable>()));
        // An empty variable list yields a null matrix, not an empty one.
        assertNull(Helper.buildMatrix(new ArrayList<Variable>()));
    }
}
