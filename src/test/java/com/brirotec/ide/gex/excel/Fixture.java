/*
 * Builds the source cell set for the round-trip tests and checks what an import of its export must
 * contain. Rows and columns are 1-based. Features are placed after the hidden row 3 so that
 * dropping it on export visibly shifts later rows, merges, notes and graph anchors. control wraps
 * a cell set in an IGexControl whose row visibility is read from that cell set, and file gives
 * each test a fresh temp path.
 */
package com.brirotec.ide.gex.excel;

import com.brirotec.app.common.IGexControl;
import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcColCell;
import com.brirotec.cellset.datacalc.CalcNormalCell;
import com.brirotec.cellset.graph.GraphProperty;

import static org.junit.Assert.*;

import java.io.File;
import java.util.GregorianCalendar;

/**
 * The cell set the export and import tests share, and the grid control a caller hands in.
 */
class Fixture {
  static final int CUSTOM = 0xFF123456; // 不在标准调色板中的颜色
  /**
   * Opaque red in ARGB; the export test expects it back as font RGB 255, 0, 0.
   */
  static final int RED = 0xFFFF0000;

  /**
   * Row 1 a bold title, row 2 text, number, date and "0123", row 3 hidden, row 4 a merged
   * two-column cell with link and colours, row 5 a note.
   */
  static CalcCellSet cellSet() {
    // Five rows by four columns, indexed from 1, so titles[c - 1] gives column c its title.
    CalcCellSet cs = new CalcCellSet(5, 4);
    String[] titles = {"Name", "Amount", "Date", "Code"};
    for (int c = 1; c <= 4; c++) {
      cs.getCell(1, c).setValue(titles[c - 1]);
      cs.getCell(1, c).setBold(true);
    }
    cs.getCell(2, 1).setValue("Alice");
    cs.getCell(2, 2).setValue(new Double(1234.5));
    cs.getCell(2, 2).setFormat("0.00");
    cs.getCell(2, 3).setValue(new GregorianCalendar(2024, 2, 5).getTime());
    cs.getCell(2, 3).setFormat("yyyy-MM-dd");
    cs.getCell(2, 4).setValue("0123");
    cs.getCell(3, 1).setValue("hidden");
    // The export tests rely on this hidden row to check how dropping a row shifts everything below
    // it.
    cs.getCalcRowCell(3).setVisible(false);
    CalcNormalCell merged = cs.getCell(4, 1);
    merged.setValue("Merged");
    // Spans columns 1 and 2 of row 4; once row 3 is dropped the export writes it as A3:B3.
    merged.setColMergedCount(2);
    merged.setHyperlink("http://localhost/doc");
    merged.setForeColor(RED);
    merged.setBackColor(CUSTOM);
    cs.getCell(5, 1).setValue("Total");
    cs.getCell(5, 1).setNotes("checked");
    ( (CalcColCell) cs.getColCell(1)).setWidth(100);
    cs.getCalcRowCell(2).setHeight(30);
    // Freezes the title row; assertImported expects it frozen again after the round trip.
    cs.setFreezeHeaderRow(1);
    // The only graph, which the export writes as the sheet's single picture.
    cs.getGraphList().add(new GraphProperty(10, 10, 150, 30));
    return cs;
  }

  /**
   * Checks a cell set imported from the fixture's export, hidden rows kept, title row frozen.
   */
  static void assertImported(CalcCellSet cs) {
    assertEquals("Name", cs.getCell(1, 1).getValue(false));
    assertTrue(cs.getCell(1, 1).isBold());
    assertEquals("Arial", cs.getCell(1, 1).getFontName());
    assertEquals(10, cs.getCell(1, 1).getFontSize());
    // An unset background must come back as the transparent marker, unlike the merged cell's
    // CUSTOM fill.
    assertEquals(ExcelUtil.COLOR_TRANSPARENT, cs.getCell(1, 1).getBackColor());
    assertEquals(new Double(1234.5), cs.getCell(2, 2).getValue(false));
    assertEquals("0.00", cs.getCell(2, 2).getFormat());
    assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), cs.getCell(2, 3).getValue(false));
    assertEquals("yyyy-MM-dd", cs.getCell(2, 3).getFormat());
    assertEquals("0123", cs.getCell(2, 4).getValue(false));
    assertFalse(cs.getCalcRowCell(3).isVisible());
    CalcNormalCell merged = cs.getCell(4, 1);
    assertEquals(2, merged.getColMergedCount());
    assertEquals("http://localhost/doc", merged.getHyperlink());
    assertEquals(RED, merged.getForeColor());
    assertEquals(CUSTOM, merged.getBackColor());
    // Width and height come back as floating-point values, so they are compared with a tolerance
    // of 0.1.
    assertEquals(100, cs.getColCell(1).getWidth(), 0.1);
    assertEquals(30, cs.getCalcRowCell(2).getHeight(), 0.1);
    assertEquals(1, cs.getFreezeHeaderRow());
  }

  /**
   * An anonymous control that answers isRowVisible from the captured cell set; the exporters
   * receive it through setControl.
   */
  static IGexControl control(final CalcCellSet cs) {
    return new IGexControl() {
      public boolean isRowVisible(int row) {
        return cs.getCalcRowCell(row).isVisible();
      }
    };
  }

  static String file(String suffix) throws Exception {
    // createTempFile gives a unique path on each call, so tests never share a file, and
    // deleteOnExit removes it when the JVM ends.
    File f = File.createTempFile("gex", suffix);
    f.deleteOnExit();
    return f.getPath();
  }
}
