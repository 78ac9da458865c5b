/*
 * The entry point for .xlsx styles. It forwards to ExcelUtil's shared getStyle with no palette,
 * which makes that method write colours as XSSFColor RGB. hasExp and text are not used.
 */
package com.brirotec.ide.gex.excel;

import com.brirotec.cellset.datacalc.CalcNormalCell;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelXUtil {
  /**
   * The same styles as ExcelUtil's, with colours given as RGB directly.
   */
  public static XSSFCellStyle getStyle(CalcNormalCell cell, XSSFWorkbook wb,
                                       ArrayList fonts, ArrayList styles,
                                       Hashtable formats, boolean hasExp,
                                       String text, String format,
                                       boolean gridlines) {
    // The cast holds because an XSSFWorkbook creates XSSFCellStyle objects.
    return (XSSFCellStyle) ExcelUtil.getStyle(cell, wb, fonts, styles, formats,
                                              null, format, gridlines);
  }
}
