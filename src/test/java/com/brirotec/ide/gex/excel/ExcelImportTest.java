/*
 * Tests the legacy .xls import in three ways. The first round-trips the shared fixture through the
 * .xls export and reads it back. The second checks that sheets with no rows are left out and that
 * a file with none left is refused. The third reads a workbook built directly with POI. Each test
 * writes to a temp path from Fixture.file, and setFilePath is where the tests expect the workbook
 * to be opened and checked, since both its exception and getSheetNames depend on it.
 */
package com.brirotec.ide.gex.excel;

import static org.junit.Assert.*;

import com.brirotec.cellset.datacalc.CalcCellSet;

import java.io.FileOutputStream;
import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.junit.Test;

public class ExcelImportTest {
  @Test
  public void importsExportedWorkbook() throws Exception {
    CalcCellSet source = Fixture.cellSet();
    ExcelExport exp = new ExcelExport();
    exp.setControl(Fixture.control(source));
    // Exporting formulas keeps the hidden row 3 in the file, so row numbers match the source:
    // assertImported expects row 3 back hidden and the merged cell still in row 4.
    exp.setFomulaExported(true);
    exp.export(source);
    String path = Fixture.file(".xls");
    exp.saveTo(path);

    ExcelImport imp = new ExcelImport();
    // With a title, the import is expected to freeze the first row; readsWorkbookMadeWithPoi omits
    // this call and expects a freeze row of 0.
    imp.setHasTitle(Boolean.TRUE);
    imp.setFilePath(path);
    assertEquals(new Integer(1), imp.getSheetCount());
    assertArrayEquals(new String[] {"Sheet1"}, imp.getSheetNames());
    Fixture.assertImported(imp.getCalcCellSet(new Integer(0)));
  }

  @Test
  public void leavesOutEmptySheetsAndRefusesFileWithNoneLeft() throws Exception {
    HSSFWorkbook wb = new HSSFWorkbook();
    wb.createSheet("Empty");
    String path = Fixture.file(".xls");
    // The only sheet has no rows, so setFilePath must throw before any sheet can be read.
    wb.write(new FileOutputStream(path));
    try {
      new ExcelImport().setFilePath(path);
      fail();
    }
    catch (Exception e) {
      assertEquals("The content of the file [" + path + "] is empty.", e.getMessage());
    }
    // Rewriting the same workbook with a second, non-empty sheet shows the empty sheet is skipped
    // rather than the whole file refused.
    wb.createSheet("Data").createRow(0).createCell(0).setCellValue("x");
    wb.write(new FileOutputStream(path));
    ExcelImport imp = new ExcelImport();
    imp.setFilePath(path);
    assertArrayEquals(new String[] {"Data"}, imp.getSheetNames());
  }

  @Test
  public void readsWorkbookMadeWithPoi() throws Exception {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet sheet = wb.createSheet("Data");
    HSSFRow row = sheet.createRow(0);
    HSSFCell time = row.createCell(0);
    time.setCellValue(new GregorianCalendar(2024, 2, 5, 13, 30).getTime());
    CellStyle style = wb.createCellStyle();
    style.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd hh:mm"));
    time.setCellStyle(style);
    row.createCell(1).setCellValue(true);
    row.createCell(2).setCellFormula("1+2");
    HSSFComment comment = sheet.createDrawingPatriarch().createComment(new HSSFClientAnchor());
    comment.setString(new HSSFRichTextString("see here"));
    row.getCell(1).setCellComment(comment);
    sheet.setColumnHidden(1, true);
    // Evaluating stores the cached formula result, which the import reads: C1 must come back as 3.
    wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
    String path = Fixture.file(".xls");
    wb.write(new FileOutputStream(path));

    ExcelImport imp = new ExcelImport();
    imp.setFilePath(path);
    CalcCellSet cs = imp.getCalcCellSet(new Integer(0));
    // POI cells are 0-based and the cell set is 1-based, so A1 is cell (1, 1); the custom date
    // format comes back as a Java pattern with seconds added.
    assertEquals(new GregorianCalendar(2024, 2, 5, 13, 30).getTime(), cs.getCell(1, 1).getValue(false));
    assertEquals("yyyy-MM-dd HH:mm:ss", cs.getCell(1, 1).getFormat());
    assertEquals(Boolean.TRUE, cs.getCell(1, 2).getValue(false));
    assertEquals("see here", cs.getCell(1, 2).getNotes());
    // The hidden POI column 1 is column cell 2 in the 1-based cell set.
    assertFalse(( (com.brirotec.cellset.datacalc.CalcColCell) cs.getColCell(2)).isVisible());
    assertEquals(new Double(3), cs.getCell(1, 3).getValue(false));
    assertEquals(0, cs.getFreezeHeaderRow());
  }
}
