/*
 * Builds cached POI cell styles for export from a cell's font and colours, a number format and a
 * gridlines flag. Both public entry points reach one package-level getStyle. It looks up a string
 * key in formats, reuses or creates the font through the fonts list, then creates and stores the
 * style. The caller owns the three collections, and styles are reused only if the same ones are
 * passed for every cell of a workbook.
 */
package com.brirotec.ide.gex.excel;

import com.brirotec.cellset.datacalc.CalcNormalCell;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

public class ExcelUtil {
  /**
   * A back colour meaning no fill; its alpha is 0, so no opaque RGB takes it.
   */
  public static final int COLOR_TRANSPARENT = 0x00FFFFFF;

  /**
   * hasExp and text are not used. The call forwards with the palette, so colours become palette
   * indices.
   */
  public static HSSFCellStyle getStyle(CalcNormalCell cell, HSSFWorkbook wb,
                                       ArrayList fonts, ArrayList styles,
                                       Hashtable formats, ExcelPalette palette,
                                       boolean hasExp, String text,
                                       String format, boolean gridlines) {
    return (HSSFCellStyle) getStyle(cell, (Workbook) wb, fonts, styles, formats,
                                    palette, format, gridlines);
  }

  /**
   * One style per distinct look, kept in formats by its key. fonts holds each font after its key.
   * With a palette colours become its indices, without one (.xlsx) they are given as RGB.
   */
  static CellStyle getStyle(CalcNormalCell cell, Workbook wb, ArrayList fonts,
                            ArrayList styles, Hashtable formats,
                            ExcelPalette palette, String format,
                            boolean gridlines) {
    // Worked key: Arial, size 10, not bold or italic, opaque black, no back colour, no format, no
    // gridlines gives Arial|10|false|false|-16777216|16777215|null|false.
    String fontKey = cell.getFontName() + "|" + cell.getFontSize() + "|" +
        cell.isBold() + "|" + cell.isItalic() + "|" + cell.getForeColor();
    String key = fontKey + "|" + cell.getBackColor() + "|" + format + "|" +
        gridlines;
    CellStyle style = (CellStyle) formats.get(key);
    if (style != null) {
      return style;
    }

    Font font;
    // fonts holds key and font in turns, so a key found at i has its font at i+1. Keys are Strings
    // and fonts are not, so indexOf matches only keys.
    int i = fonts.indexOf(fontKey);
    if (i >= 0) {
      font = (Font) fonts.get(i + 1);
    }
    else {
      font = wb.createFont();
      font.setFontName(cell.getFontName());
      font.setFontHeightInPoints( (short) cell.getFontSize());
      font.setBold(cell.isBold());
      font.setItalic(cell.isItalic());
      // With no palette the font is cast to XSSFFont. java.awt.Color(int) ignores the alpha byte,
      // so only the RGB part is written.
      if (palette != null) {
        font.setColor(ExcelColor.transColor(cell.getForeColor(), palette));
      }
      else {
        ( (XSSFFont) font).setColor(new XSSFColor(new java.awt.Color(cell.getForeColor())));
      }
      fonts.add(fontKey);
      fonts.add(font);
    }

    style = wb.createCellStyle();
    style.setFont(font);
    // A transparent back colour gets no fill pattern. SOLID_FOREGROUND is what makes the fill
    // colour visible.
    if (cell.getBackColor() != COLOR_TRANSPARENT) {
      if (palette != null) {
        style.setFillForegroundColor(ExcelColor.transColor(cell.getBackColor(), palette));
      }
      else {
        ( (XSSFCellStyle) style).setFillForegroundColor(new XSSFColor(new java.awt.Color(cell.getBackColor())));
      }
      style.setFillPattern(CellStyle.SOLID_FOREGROUND);
    }
    if (format != null && format.length() > 0) {
      style.setDataFormat(wb.createDataFormat().getFormat(format));
    }
    if (gridlines) {
      style.setBorderTop(CellStyle.BORDER_THIN);
      style.setBorderBottom(CellStyle.BORDER_THIN);
      style.setBorderLeft(CellStyle.BORDER_THIN);
      style.setBorderRight(CellStyle.BORDER_THIN);
    }
    styles.add(style);
    formats.put(key, style);
    return style;
  }
}
