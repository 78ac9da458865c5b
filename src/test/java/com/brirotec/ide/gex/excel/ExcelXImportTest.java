/*
 * Tests the .xlsx import the same way the .xls import is tested, using Fixture for the round trip.
 * It adds a check that a formula cell is read either as its cached result or, after
 * setFormulaAsExp(true), as its text with a leading equals sign.
 */
package com.brirotec.ide.gex.excel;

import static org.junit.Assert.*;

import com.brirotec.cellset.datacalc.CalcCellSet;

import java.io.FileOutputStream;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelXImportTest {
  @Test
  public void importsExportedWorkbook() throws Exception {
    CalcCellSet source = Fixture.cellSet();
    ExcelXExport exp = new ExcelXExport();
    exp.setControl(Fixture.control(source));
    exp.setFomulaExported(true);
    exp.export(source);
    String path = Fixture.file(".xlsx");
    exp.saveTo(path);

    ExcelXImport imp = new ExcelXImport();
    imp.setHasTitle(Boolean.TRUE);
    imp.setFilePath(path);
    // Unlike the .xls importer, getSheetCount here returns a primitive int.
    assertEquals(1, imp.getSheetCount());
    assertArrayEquals(new String[] {"Sheet1"}, imp.getSheetNames());
    CalcCellSet cs = imp.getCalcCellSet(new Integer(0));
    Fixture.assertImported(cs);
    // The note from fixture row 5 comes back on cell (5, 1), which also shows that the hidden row
    // 3 was kept.
    assertEquals("checked", cs.getCell(5, 1).getNotes());
  }

  @Test
  public void leavesOutEmptySheetsAndRefusesFileWithNoneLeft() throws Exception {
    XSSFWorkbook wb = new XSSFWorkbook();
    wb.createSheet("Empty");
    String path = Fixture.file(".xlsx");
    wb.write(new FileOutputStream(path));
    try {
      new ExcelXImport().setFilePath(path);
      fail();
    }
    catch (Exception e) {
      assertEquals("The content of the file [" + path + "] is empty.", e.getMessage());
    }
    // Adding a non-empty sheet shows the empty one is skipped rather than the whole file refused.
    wb.createSheet("Data").createRow(0).createCell(0).setCellValue("x");
    wb.write(new FileOutputStream(path));
    ExcelXImport imp = new ExcelXImport();
    imp.setFilePath(path);
    assertArrayEquals(new String[] {"Data"}, imp.getSheetNames());
  }

  @Test
  public void readsFormulaAsTextOrResult() throws Exception {
    XSSFWorkbook wb = new XSSFWorkbook();
    XSSFRow row = wb.createSheet("Data").createRow(0);
    row.createCell(0).setCellValue(21);
    row.createCell(1).setCellFormula("A1*2");
    // evaluateAll stores the cached result that the default mode reads: 21 * 2 gives 42.
    wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
    String path = Fixture.file(".xlsx");
    wb.write(new FileOutputStream(path));

    ExcelXImport imp = new ExcelXImport();
    imp.setFilePath(path);
    assertEquals(new Double(42), imp.getCalcCellSet(new Integer(0)).getCell(1, 2).getValue(false));
    // The same importer is reused; the next getCalcCellSet call picks up the flag and returns the
    // formula text.
    imp.setFormulaAsExp(true);
    assertEquals("=A1*2", imp.getCalcCellSet(new Integer(0)).getCell(1, 2).getValue(false));
  }
}
