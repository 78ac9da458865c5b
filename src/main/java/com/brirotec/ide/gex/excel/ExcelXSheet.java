/*
 * Overrides ExcelSheet's two colour hooks for .xlsx. They read the RGB bytes of the font and fill
 * colours, and fall back to black or transparent when a colour or its RGB is missing.
 */
package com.brirotec.ide.gex.excel;

import java.awt.Color;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads one .xlsx sheet into a cell set; colours are taken from their RGB.
 */
public class ExcelXSheet extends ExcelSheet {
  public ExcelXSheet(XSSFWorkbook wb, XSSFSheet sheet, boolean hasTitle) {
    super(wb, sheet, hasTitle);
  }

  protected int getForeColor(Font font) {
    return toRGB( ( (XSSFFont) font).getXSSFColor(), Color.black.getRGB());
  }

  protected int getBackColor(CellStyle style) {
    // No fill means transparent, whatever fill colour the style holds.
    if (style.getFillPattern() == CellStyle.NO_FILL) {
      return ExcelUtil.COLOR_TRANSPARENT;
    }
    return toRGB( ( (XSSFCellStyle) style).getFillForegroundXSSFColor(),
                 ExcelUtil.COLOR_TRANSPARENT);
  }

  private int toRGB(XSSFColor color, int defColor) {
    byte[] rgb = color == null ? null : color.getRGB();
    if (rgb == null) {
      return defColor;
    }
    // Java bytes are signed, so & 0xFF turns -1 into 255. getRGB then returns the colour with full
    // alpha.
    return new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF).getRGB();
  }
}
