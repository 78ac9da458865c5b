/*
 * Tests the .xlsx export by writing the shared fixture, or a variant of it, to a temp file and
 * reading the sheet back with POI. The helper fixes the display ratio at 150 and passes keepHidden
 * as the formula-export flag, which decides whether hidden rows are written. With the flag off,
 * the hidden row 3 is dropped and later rows move up. The other cases check freeze splits, merged
 * ranges and graph anchors after dropped rows, the header and footer row range, naming of several
 * exported sheets, and password encryption.
 */
package com.brirotec.ide.gex.excel;

import static org.junit.Assert.*;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcColCell;
import com.brirotec.cellset.graph.GraphProperty;

import java.io.File;
import java.io.FileInputStream;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelXExportTest {
  /**
   * Reads the saved file back rather than the in-memory workbook, so each assertion sees what was
   * actually written.
   */
  private XSSFSheet export(CalcCellSet cs, boolean keepHidden) throws Exception {
    ExcelXExport exp = new ExcelXExport();
    exp.setControl(Fixture.control(cs));
    exp.setFomulaExported(keepHidden);
    exp.setDispRatio(150);
    exp.export(cs);
    String path = Fixture.file(".xlsx");
    exp.saveTo(path);
    return new XSSFWorkbook(new FileInputStream(path)).getSheet("Sheet1");
  }

  @Test
  public void writesCellSetToSheet() throws Exception {
    XSSFSheet sheet = export(Fixture.cellSet(), false);
    assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
    XSSFCell amount = sheet.getRow(1).getCell(1);
    // Amount stays numeric and the date becomes a date-formatted number, while "0123" in D2 is
    // written as text so its leading zero survives.
    assertEquals(Cell.CELL_TYPE_NUMERIC, amount.getCellType());
    assertEquals(1234.5, amount.getNumericCellValue(), 0);
    XSSFCell date = sheet.getRow(1).getCell(2);
    assertTrue(DateUtil.isCellDateFormatted(date));
    assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), date.getDateCellValue());
    assertEquals(Cell.CELL_TYPE_STRING, sheet.getRow(1).getCell(3).getCellType());
    // These are the sheet units the export derives from the fixture's column width of 100 and row
    // height of 30.
    assertEquals(4274, sheet.getColumnWidth(0));
    assertEquals(589, sheet.getRow(1).getHeight());

    // Row 3 is hidden and dropped, so fixture row 4 lands in POI row 2 (A3), and its two-column
    // merge becomes A3:B3.
    XSSFCell merged = sheet.getRow(2).getCell(0);
    assertEquals("Merged", merged.getStringCellValue());
    assertEquals("A3:B3", sheet.getMergedRegion(0).formatAsString());
    assertEquals("http://localhost/doc", merged.getHyperlink().getAddress());
    XSSFCellStyle style = merged.getCellStyle();
    // The fill equals the low three bytes of Fixture.CUSTOM, so a colour outside the standard
    // palette is written as exact RGB; the font colour is Fixture.RED.
    assertArrayEquals(new byte[] {0x12, 0x34, 0x56}, style.getFillForegroundXSSFColor().getRGB());
    assertArrayEquals(new byte[] {(byte) 255, 0, 0}, style.getFont().getXSSFColor().getRGB());
    assertTrue(sheet.getRow(0).getCell(0).getCellStyle().getFont().getBold());
    // The note from fixture row 5 sits on POI row 3 because of the dropped row.
    assertEquals("checked", sheet.getRow(3).getCell(0).getCellComment().getString().getString());

    // The fixture's single graph is written as a picture, and the display ratio set in the helper
    // becomes the sheet zoom.
    assertTrue(sheet.getDrawingPatriarch().getShapes().get(0) instanceof XSSFPicture);
    assertEquals(150, sheet.getCTWorksheet().getSheetViews().getSheetViewArray(0).getZoomScale());
  }

  @Test
  public void keepsHiddenRowWhenFormulasExported() throws Exception {
    XSSFSheet sheet = export(Fixture.cellSet(), true);
    // With formulas exported, the hidden row is kept at zero height, so later rows keep their
    // indexes and the frozen title row still gives a split of 1.
    assertTrue(sheet.getRow(2).getZeroHeight());
    assertEquals("Merged", sheet.getRow(3).getCell(0).getStringCellValue());
    assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
  }

  @Test
  public void freezeSplitCountsOnlyDroppedHiddenRowsAndColumnsInsideIt() throws Exception {
    CalcCellSet cs = Fixture.cellSet(); // row 1 frozen, hidden row 3 below it
    // Two columns are frozen and column 1 is hidden inside them, so the vertical split falls from
    // 2 to 1; the hidden row 3 lies below the frozen row and leaves the horizontal split at 1.
    cs.setFreezeHeaderCol(2);
    ( (CalcColCell) cs.getColCell(1)).setVisible(false);
    XSSFSheet sheet = export(cs, false);
    assertEquals(1, sheet.getPaneInformation().getHorizontalSplitPosition());
    assertEquals(1, sheet.getPaneInformation().getVerticalSplitPosition());
  }

  @Test
  public void writesOnlyRowsBetweenHeaderAndFooter() throws Exception {
    CalcCellSet cs = Fixture.cellSet();
    // Header 1 and footer 5 leave rows 2 to 4 to write, and the hidden row 3 is dropped, so Alice
    // goes to POI row 0, Merged to row 1, and nothing follows.
    cs.setRowHeader(1);
    cs.setRowFooter(5);
    XSSFSheet sheet = export(cs, false);
    assertEquals("Alice", sheet.getRow(0).getCell(0).getStringCellValue());
    assertEquals("Merged", sheet.getRow(1).getCell(0).getStringCellValue());
    assertNull(sheet.getRow(2));
  }

  @Test
  public void namesEachExportedCellSetItsOwnSheet() throws Exception {
    // One exporter called twice adds a second sheet, which is named after its position.
    ExcelXExport exp = new ExcelXExport();
    exp.setControl(Fixture.control(Fixture.cellSet()));
    exp.export(Fixture.cellSet());
    exp.export(Fixture.cellSet());
    String path = Fixture.file(".xlsx");
    exp.saveTo(path);
    assertEquals("Sheet2", new XSSFWorkbook(new FileInputStream(path)).getSheetName(1));
  }

  @Test
  public void encryptsWithFilePassword() throws Exception {
    ExcelXExport exp = new ExcelXExport();
    exp.setControl(Fixture.control(Fixture.cellSet()));
    // With a file password, saveTo writes an encrypted OLE2 container, which must be opened with
    // POI's decryptor before the workbook can be read.
    exp.setFilePassword("secret");
    exp.export(Fixture.cellSet());
    String path = Fixture.file(".xlsx");
    exp.saveTo(path);
    NPOIFSFileSystem fs = new NPOIFSFileSystem(new File(path));
    Decryptor decryptor = Decryptor.getInstance(new EncryptionInfo(fs));
    assertTrue(decryptor.verifyPassword("secret"));
    XSSFWorkbook wb = new XSSFWorkbook(decryptor.getDataStream(fs));
    assertEquals("Name", wb.getSheet("Sheet1").getRow(0).getCell(0).getStringCellValue());
  }

  @Test
  public void mergedAreaSpansOnlyWrittenRows() throws Exception {
    CalcCellSet cs = Fixture.cellSet();
    cs.getCell(2, 4).setRowMergedCount(3); // D2:D4 over the hidden row 3
    // The merge starts at D2; with row 3 dropped, fixture rows 2 and 4 become POI rows 1 and 2,
    // giving D2:D3.
    assertEquals("D2:D3", export(cs, false).getMergedRegion(0).formatAsString());
  }

  @Test
  public void anchorsGraphsOnWrittenCells() throws Exception {
    CalcCellSet cs = Fixture.cellSet(); // the hidden row 3 is dropped
    // Header row 1 is not written, so fixture row 2 becomes the first sheet row.
    cs.setRowHeader(1);
    cs.getGraphList().clear();
    cs.getGraphList().add(new GraphProperty(0, 60, 10, 500)); // reaches past the last row
    cs.getGraphList().add(new GraphProperty(110, 55, 50, 10)); // inside B4
    List shapes = export(cs, false).getDrawingPatriarch().getShapes();
    // The first graph reaches past the written rows and is left out. The second, in B4, is placed
    // at POI row 1 because fixture rows 1 and 3 are not written.
    assertEquals(1, shapes.size());
    XSSFClientAnchor anchor = ( (XSSFPicture) shapes.get(0)).getClientAnchor();
    assertEquals(1, anchor.getCol1());
    assertEquals(1, anchor.getRow1());
  }
}
