/*
 * Exports fixture cell sets to .xls through ExcelExport and reads them back with POI. It checks
 * values, types, sizes, merges, links, colours, pictures, zoom, freeze panes, the column limit and
 * sheet naming. The fixture freezes row 1 and hides row 3. With setFomulaExported false the hidden
 * row is dropped and later rows move up; with true it is kept. The merge, freeze and graph tests
 * depend on this.
 */
package com.brirotec.ide.gex.excel;

import static org.junit.Assert.*;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcColCell;
import com.brirotec.cellset.graph.GraphProperty;
import com.brirotec.common.RQException;

import java.io.FileInputStream;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordFactory;
import org.apache.poi.hssf.record.SCLRecord;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;

public class ExcelExportTest {
  private String path;

  /**
   * keepHidden is passed to setFomulaExported. Each call sets the display ratio to 150, saves to a
   * path from Fixture.file and returns that file's Sheet1.
   */
  private HSSFSheet export(CalcCellSet cs, boolean keepHidden) throws Exception {
    ExcelExport exp = new ExcelExport();
    exp.setControl(Fixture.control(cs));
    exp.setFomulaExported(keepHidden);
    exp.setDispRatio(150);
    exp.export(cs);
    path = Fixture.file(".xls");
    exp.saveTo(path);
    return new HSSFWorkbook(new FileInputStream(path)).getSheet("Sheet1");
  }

  /**
   * Reads back the red, green and blue values of a palette index from the saved workbook.
   */
  private static short[] rgb(HSSFSheet sheet, short index) {
    return sheet.getWorkbook().getCustomPalette().getColor(index).getTriplet();
  }

  @Test
  public void writesCellSetToSheet() throws Exception {
    HSSFSheet sheet = export(Fixture.cellSet(), false);
    assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
    HSSFCell amount = sheet.getRow(1).getCell(1);
    assertEquals(Cell.CELL_TYPE_NUMERIC, amount.getCellType());
    // Numbers stay numeric, and dates keep a date format, after the round trip.
    assertEquals(1234.5, amount.getNumericCellValue(), 0);
    HSSFCell date = sheet.getRow(1).getCell(2);
    assertTrue(DateUtil.isCellDateFormatted(date));
    assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), date.getDateCellValue());
    assertEquals(Cell.CELL_TYPE_STRING, sheet.getRow(1).getCell(3).getCellType());
    // 0123 stays a string, so its leading zero is kept.
    assertEquals("0123", sheet.getRow(1).getCell(3).getStringCellValue());
    assertEquals(4274, sheet.getColumnWidth(0));
    assertEquals(589, sheet.getRow(1).getHeight());

    // the hidden row is dropped, so the merged row comes third
    HSSFCell merged = sheet.getRow(2).getCell(0);
    assertEquals("Merged", merged.getStringCellValue());
    CellRangeAddress area = sheet.getMergedRegion(0);
    assertEquals("A3:B3", area.formatAsString());
    assertEquals("http://localhost/doc", merged.getHyperlink().getAddress());
    HSSFCellStyle style = merged.getCellStyle();
    assertEquals(CellStyle.SOLID_FOREGROUND, style.getFillPattern());
    assertArrayEquals(new short[] {0x12, 0x34, 0x56}, rgb(sheet, style.getFillForegroundColor()));
    assertArrayEquals(new short[] {255, 0, 0}, rgb(sheet, style.getFont(sheet.getWorkbook()).getColor()));
    assertTrue(sheet.getRow(0).getCell(0).getCellStyle().getFont(sheet.getWorkbook()).getBold());

    Iterator pics = sheet.getDrawingPatriarch().getChildren().iterator();
    assertTrue(pics.next() instanceof HSSFPicture);

    // the SCL record holds the zoom as numerator 150 over denominator 100
    POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(path));
    byte[] zoom = null;
    // Scans every record of the Workbook stream and keeps the bytes of the last SCL record found.
    for (Object r : RecordFactory.createRecords(fs.createDocumentInputStream("Workbook"))) {
      if ( ( (Record) r).getSid() == SCLRecord.sid) {
        zoom = ( (Record) r).serialize();
      }
    }
    assertArrayEquals(new byte[] {(byte) 0xA0, 0, 4, 0, (byte) 150, 0, 100, 0}, zoom);
  }

  @Test
  public void keepsHiddenRowWhenFormulasExported() throws Exception {
    HSSFSheet sheet = export(Fixture.cellSet(), true);
    // With formulas exported, the hidden row stays as a zero-height row 3 and the merged row moves
    // down to 4.
    assertTrue(sheet.getRow(2).getZeroHeight());
    assertEquals("hidden", sheet.getRow(2).getCell(0).getStringCellValue());
    assertEquals("Merged", sheet.getRow(3).getCell(0).getStringCellValue());
    // The horizontal split equals the one frozen row.
    assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
    assertTrue(sheet.getPaneInformation().isFreezePane());
  }

  @Test
  public void freezeSplitCountsOnlyDroppedHiddenRowsAndColumnsInsideIt() throws Exception {
    CalcCellSet cs = Fixture.cellSet(); // row 1 frozen, hidden row 3 below it
    cs.setFreezeHeaderCol(2);
    ( (CalcColCell) cs.getColCell(1)).setVisible(false);
    HSSFSheet sheet = export(cs, false);
    // Hidden row 3 lies below the single frozen row, so the row split stays 1. Hidden column 1
    // lies inside the two frozen columns, so the column split drops from 2 to 1.
    assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
    assertEquals(1, sheet.getPaneInformation().getVerticalSplitPosition());
  }

  @Test
  public void refusesMoreThan255Columns() throws Exception {
    // 255 columns export; one more throws RQException with a message naming the limit.
    assertEquals(255, export(new CalcCellSet(1, 255), true).getRow(0).getLastCellNum());
    try {
      export(new CalcCellSet(1, 256), true);
      fail();
    }
    catch (RQException e) {
      assertTrue(e.getMessage().startsWith("You cannot have more than 255 columns"));
    }
  }

  @Test
  public void namesEachExportedCellSetItsOwnSheet() throws Exception {
    ExcelExport exp = new ExcelExport();
    exp.setControl(Fixture.control(Fixture.cellSet()));
    exp.export(Fixture.cellSet());
    exp.export(Fixture.cellSet());
    path = Fixture.file(".xls");
    exp.saveTo(path);
    // The second cell set exported into the same workbook lands on a sheet named Sheet2.
    assertEquals("Sheet2", new HSSFWorkbook(new FileInputStream(path)).getSheetName(1));
  }

  @Test
  public void mergedAreaSpansOnlyWrittenRows() throws Exception {
    CalcCellSet cs = Fixture.cellSet();
    cs.getCell(2, 4).setRowMergedCount(3); // D2:D4 over the hidden row 3
    // Once row 3 is dropped, cell-set rows 2 and 4 become sheet rows 2 and 3, so the area shrinks
    // to D2:D3.
    assertEquals("D2:D3", export(cs, false).getMergedRegion(0).formatAsString());
  }

  @Test
  public void anchorsGraphsOnWrittenCells() throws Exception {
    CalcCellSet cs = Fixture.cellSet(); // the hidden row 3 is dropped
    cs.getGraphList().clear();
    cs.getGraphList().add(new GraphProperty(0, 60, 10, 500)); // reaches past the last row
    cs.getGraphList().add(new GraphProperty(110, 55, 50, 10)); // inside B4
    List pics = export(cs, false).getDrawingPatriarch().getChildren();
    // The graph that reaches past the last row gives no picture, leaving one. The other is
    // anchored at 0-based column 1 (B) and row 2, the third written row, which holds cell-set row
    // 4.
    assertEquals(1, pics.size());
    HSSFClientAnchor anchor = (HSSFClientAnchor) ( (HSSFPicture) pics.get(0)).getAnchor();
    assertEquals(1, anchor.getCol1());
    assertEquals(2, anchor.getRow1());
  }
}
