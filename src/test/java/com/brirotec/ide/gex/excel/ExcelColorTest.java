/*
 * Tests mapping .xls colours between RGB ints and palette indices, and reading back colours from
 * cell styles.
 */
package com.brirotec.ide.gex.excel;

import static org.junit.Assert.*;

import java.awt.Color;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.junit.Test;

public class ExcelColorTest {
  @Test
  public void mapsColoursToPaletteAndBack() {
    HSSFWorkbook wb = new HSSFWorkbook();
    ExcelPalette palette = new ExcelPalette(wb.getCustomPalette());
    short red = ExcelColor.transColor(Fixture.RED, palette);
    assertEquals(HSSFColor.RED.index, red);
    short custom = ExcelColor.transColor(Fixture.CUSTOM, palette);
    // A colour missing from the palette takes the top slot, 63. The same colour again reuses that
    // slot, and the next new colour takes 62.
    assertEquals(63, custom);
    assertEquals(custom, ExcelColor.transColor(Fixture.CUSTOM, palette));
    assertEquals(62, ExcelColor.transColor(0xFF654321, palette));
    assertEquals(Fixture.RED, ExcelColor.getColorInReport(red, Color.black));

    HSSFCellStyle style = wb.createCellStyle();
    // An unfilled style reads as transparent, not as the white default passed in.
    assertEquals(ExcelUtil.COLOR_TRANSPARENT, ExcelColor.getBackColor(wb, style, Color.white));
    style.setFillForegroundColor(custom);
    style.setFillPattern(CellStyle.SOLID_FOREGROUND);
    assertEquals(Fixture.CUSTOM, ExcelColor.getBackColor(wb, style, Color.white));
  }

  @Test
  public void fullPaletteGivesMostSimilarColour() {
    ExcelPalette palette = new ExcelPalette(new HSSFWorkbook().getCustomPalette());
    // Fifty-six distinct colours fill slots 63 down to 8. After that, 0xFF101114, one step from
    // the colour in slot 63, maps to that slot as the nearest.
    for (int i = 0; i < 56; i++) {
      assertEquals(63 - i, ExcelColor.transColor(0xFF101113 + (i << 16), palette));
    }
    assertEquals(63, ExcelColor.transColor(0xFF101114, palette));
  }
}
