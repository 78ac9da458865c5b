/*
 * Builds a cell set from one POI sheet. It sizes the grid from the rows and merged regions and
 * puts merge counts on each region's top-left cell. It then copies row and column sizes and
 * visibility, and reads each present cell's value, format, font, colours, hyperlink and comment.
 * Colours come through two protected hooks, which are all that ExcelXSheet overrides.
 * setFormulaAsExp works only if it is called before toCalcCellSet.
 */
package com.brirotec.ide.gex.excel;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcColCell;
import com.brirotec.cellset.datacalc.CalcNormalCell;
import com.brirotec.cellset.datacalc.CalcRowCell;

import java.awt.Color;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Reads one .xls sheet into a cell set; ExcelXSheet reads .xlsx through the same code and only
 * reads colours its own way.
 */
public class ExcelSheet {
  private Workbook wb;
  private Sheet sheet;
  private boolean hasTitle;
  private boolean formulaAsExp = false;

  public ExcelSheet(HSSFWorkbook wb, HSSFSheet sheet, boolean hasTitle) {
    this( (Workbook) wb, (Sheet) sheet, hasTitle);
  }

  protected ExcelSheet(Workbook wb, Sheet sheet, boolean hasTitle) {
    this.wb = wb;
    this.sheet = sheet;
    this.hasTitle = hasTitle;
  }

  /**
   * Formula cells give their formula text "=..." when on, else their cached result.
   */
  public void setFormulaAsExp(boolean b) {
    formulaAsExp = b;
  }

  public CalcCellSet toCalcCellSet() {
    // POI indices start at 0 and the cell set's start at 1, hence the +1 here and on each lookup
    // below. getLastCellNum is already one past the last index, so it counts columns.
    int rowCount = sheet.getLastRowNum() + 1;
    int colCount = 0;
    for (Iterator it = sheet.rowIterator(); it.hasNext(); ) {
      colCount = Math.max(colCount, ( (Row) it.next()).getLastCellNum());
    }
    // Merged regions can reach past every written cell, so they may enlarge the grid. That keeps
    // the merge-count lookups below inside it.
    for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
      CellRangeAddress cra = sheet.getMergedRegion(i);
      rowCount = Math.max(rowCount, cra.getLastRow() + 1);
      colCount = Math.max(colCount, cra.getLastColumn() + 1);
    }

    CalcCellSet cs = new CalcCellSet(rowCount, colCount);
    for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
      CellRangeAddress cra = sheet.getMergedRegion(i);
      CalcNormalCell nc = cs.getCell(cra.getFirstRow() + 1, cra.getFirstColumn() + 1);
      nc.setRowMergedCount(cra.getLastRow() - cra.getFirstRow() + 1);
      nc.setColMergedCount(cra.getLastColumn() - cra.getFirstColumn() + 1);
    }
    for (int c = 0; c < colCount; c++) {
      CalcColCell cc = (CalcColCell) cs.getColCell(c + 1);
      // Widths and heights are divided by ExcelExport's conversion constants, so they end up in
      // the cell set's units rather than POI's.
      cc.setWidth(sheet.getColumnWidth(c) / ExcelExport.TRANS_CONSTANT_COL);
      cc.setVisible(!sheet.isColumnHidden(c));
    }
    for (int r = 0; r < rowCount; r++) {
      Row row = sheet.getRow(r);
      CalcRowCell rc = cs.getCalcRowCell(r + 1);
      // A row missing from the sheet gets the default height, stays visible and keeps all its
      // cells empty.
      if (row == null) {
        rc.setHeight(sheet.getDefaultRowHeight() / ExcelExport.TRANS_CONSTANT_ROW);
        continue;
      }
      rc.setHeight(row.getHeight() / ExcelExport.TRANS_CONSTANT_ROW);
      rc.setVisible(!row.getZeroHeight());
      for (Iterator it = row.cellIterator(); it.hasNext(); ) {
        Cell cell = (Cell) it.next();
        readCell(cell, cs.getCell(r + 1, cell.getColumnIndex() + 1));
      }
    }
    if (hasTitle) {
      cs.setFreezeHeaderRow(1);
    }
    return cs;
  }

  private void readCell(Cell cell, CalcNormalCell nc) {
    CellStyle style = cell.getCellStyle();
    int type = cell.getCellType();
    // With formulaAsExp the type stays FORMULA, so none of the value branches below overwrite the
    // formula text. Otherwise the cached result's type picks the branch.
    if (type == Cell.CELL_TYPE_FORMULA) {
      if (formulaAsExp) {
        nc.setValue("=" + cell.getCellFormula());
      }
      else {
        type = cell.getCachedFormulaResultType();
      }
    }
    if (type == Cell.CELL_TYPE_NUMERIC) {
      String fmt = style.getDataFormatString();
      // Date cells get a Date value and one of two patterns: date and time when the Excel format
      // contains h or s, else the date alone. For example, h:mm gives yyyy-MM-dd HH:mm:ss and
      // d-mmm-yy gives yyyy-MM-dd.
      if (DateUtil.isCellDateFormatted(cell)) {
        nc.setValue(cell.getDateCellValue());
        String lower = fmt.toLowerCase();
        nc.setFormat(lower.indexOf('h') >= 0 || lower.indexOf('s') >= 0 ?
                     "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
      }
      else {
        nc.setValue(new Double(cell.getNumericCellValue()));
        // General sets no format. Other Excel formats are kept as they are, and CellSetParser uses
        // them only when DecimalFormat accepts them.
        if (!"General".equals(fmt)) {
          nc.setFormat(fmt);
        }
      }
    }
    else if (type == Cell.CELL_TYPE_STRING) {
      nc.setValue(cell.getStringCellValue());
    }
    else if (type == Cell.CELL_TYPE_BOOLEAN) {
      nc.setValue(Boolean.valueOf(cell.getBooleanCellValue()));
    }

    // Blank and error cells leave the value null but still have their font and colours read.
    Font font = wb.getFontAt(style.getFontIndex());
    nc.setFontName(font.getFontName());
    nc.setFontSize(font.getFontHeightInPoints());
    nc.setBold(font.getBold());
    nc.setItalic(font.getItalic());
    nc.setForeColor(getForeColor(font));
    nc.setBackColor(getBackColor(style));
    if (cell.getHyperlink() != null) {
      nc.setHyperlink(cell.getHyperlink().getAddress());
    }
    if (cell.getCellComment() != null) {
      nc.setNotes(cell.getCellComment().getString().getString());
    }
  }

  protected int getForeColor(Font font) {
    return ExcelColor.getColorInReport(font.getColor(), Color.black);
  }

  /**
   * The HSSF casts hold because ExcelXSheet overrides this hook for .xlsx.
   */
  protected int getBackColor(CellStyle style) {
    return ExcelColor.getBackColor( (HSSFWorkbook) wb, (HSSFCellStyle) style,
                                   new Color(ExcelUtil.COLOR_TRANSPARENT, true));
  }
}
