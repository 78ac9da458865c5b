/*
 * Maps colour indexes between a custom palette and RGB values for Excel export and import. A
 * static table of the standard indexed colours, loaded once from HSSFColor, answers lookups when
 * no workbook palette is given, and indexes below 8 are shifted up by 8 before that lookup.
 * getBackColor picks the foreground or background fill index of a cell style and resolves it to an
 * RGB int, falling back to the caller's default colour.
 */
package com.brirotec.ide.gex.excel;

import java.awt.Color;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

public class ExcelColor{

  private static Map indexHash;

  static {
    HSSFColor c = new HSSFColor();
    indexHash = c.getIndexHash();
  }

  /**
   * The palette holds each mapped index as a String; a colour not yet mapped is handed to the
   * palette to allocate, and the index it returns is used.
   */
  public static short transColor(int color, ExcelPalette palette) {
    Object obj = palette.getColor(color);
    if (obj == null){
      return palette.addColor2Map(color);
    }
    else
      return Short.valueOf( (String) obj).shortValue();

  }

  public static int getColorInReport(short color, Color defaultColor) {
    // Example: index 2 is looked up as 10, and an index with no standard colour yields the default
    // colour's RGB.
    if (color < 8) {
      color += 8;
    }

    HSSFColor c = (HSSFColor) indexHash.get(new Integer(color));

    if (c == null) {
      return defaultColor.getRGB();
    }

    short[] rgb = c.getTriplet();
    return new Color(rgb[0], rgb[1], rgb[2]).getRGB();
  }

  public static int getBackColor(HSSFWorkbook wb, HSSFCellStyle style,
                                 Color defColor) {
    short backIndex = style.getFillBackgroundColor();
    short foreIndex = style.getFillForegroundColor();
    HSSFPalette p = wb.getCustomPalette();
    // From the automatic index (64) up the fill colour comes from the foreground index. An
    // automatic foreground means transparent, and pure black falls back to defColor.
    if (backIndex >= HSSFColor.AUTOMATIC.index) {
      HSSFColor c = p != null ? p.getColor(foreIndex) :
          (HSSFColor) indexHash.get(new Integer(foreIndex < 8 ? foreIndex + 8 : foreIndex));

      if (c == null) {
        return defColor.getRGB();
      }
      else {
        if (c.getIndex() == HSSFColor.AUTOMATIC.index){
          return ExcelUtil.COLOR_TRANSPARENT;
        }
        short[] rgb = c.getTriplet();
        if (rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0){
          return defColor.getRGB();
        }
        else{
          return new Color(rgb[0], rgb[1], rgb[2]).getRGB();
        }
      }
    }
    else {
      // Below the automatic index the background index itself is resolved, with no transparent or
      // black special case.
      HSSFColor c = p != null ? p.getColor(backIndex) :
          (HSSFColor) indexHash.get(new Integer(backIndex < 8 ? backIndex + 8 : backIndex));
      if (c == null) {
        return defColor.getRGB();
      }
      else {
        short[] rgb = c.getTriplet();
        return new Color(rgb[0], rgb[1], rgb[2]).getRGB();
      }
    }
  }
}
