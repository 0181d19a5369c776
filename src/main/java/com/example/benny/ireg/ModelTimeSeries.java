/*
 * Common contract for time-series models that return their results as string tables.
 */
package com.example.benny.ireg;

import java.util.List;

public interface ModelTimeSeries {

  List<String[][]> getXMLContent() throws Exception;
}
