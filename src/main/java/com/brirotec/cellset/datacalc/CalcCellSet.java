/*
 * Holds a grid of cells, one row cell per row and one column cell per column, all created by the
 * constructor. It also keeps freeze counts, header and footer rows, print setup and a list of
 * graphs. Each array is one longer than its count, so index 0 stays unused and null. The counts
 * are read back from the array lengths.
 */
package com.brirotec.cellset.datacalc;

import com.brirotec.cellset.IColCell;
import com.brirotec.dm.print.PrintSetup;

import java.util.ArrayList;
import java.util.List;

/**
 * A calculated cell set: a grid of cells with row and column cells, rows and columns counted
 * from 1.
 */
public class CalcCellSet {
  /**
   * Indexed [row][col]. An index above the count throws ArrayIndexOutOfBoundsException, and index
   * 0 gives null.
   */
  private CalcNormalCell[][] cells;
  private CalcRowCell[] rowCells;
  private CalcColCell[] colCells;
  private PrintSetup printSetup;
  /**
   * Starts at 0. ExcelSheet sets it to 1 when the sheet has a title row.
   */
  private int freezeHeaderRow = 0;
  private int freezeHeaderCol = 0;
  private int rowHeader = 0; // 表头行数,0为无
  private int rowFooter = 0; // 表尾起始行,0为无
  /**
   * getGraphList returns this list itself, so callers add and clear graphs on it directly. The
   * tests store GraphProperty objects in it.
   */
  private List graphList = new ArrayList();

  public CalcCellSet(int rowCount, int colCount) {
    cells = new CalcNormalCell[rowCount + 1][colCount + 1];
    rowCells = new CalcRowCell[rowCount + 1];
    colCells = new CalcColCell[colCount + 1];
    for (int r = 1; r <= rowCount; r++) {
      rowCells[r] = new CalcRowCell();
      for (int c = 1; c <= colCount; c++) {
        cells[r][c] = new CalcNormalCell(r, c);
      }
    }
    for (int c = 1; c <= colCount; c++) {
      colCells[c] = new CalcColCell();
    }
  }

  public int getRowCount() {
    return rowCells.length - 1;
  }

  public int getColCount() {
    return colCells.length - 1;
  }

  public CalcNormalCell getCell(int row, int col) {
    return cells[row][col];
  }

  public CalcRowCell getCalcRowCell(int row) {
    return rowCells[row];
  }

  public IColCell getColCell(int col) {
    return colCells[col];
  }

  public PrintSetup getPrintSetup() {
    return printSetup;
  }

  public void setPrintSetup(PrintSetup ps) {
    printSetup = ps;
  }

  public int getFreezeHeaderRow() {
    return freezeHeaderRow;
  }

  public void setFreezeHeaderRow(int row) {
    freezeHeaderRow = row;
  }

  public int getFreezeHeaderCol() {
    return freezeHeaderCol;
  }

  public void setFreezeHeaderCol(int col) {
    freezeHeaderCol = col;
  }

  public int getRowHeader() {
    return rowHeader;
  }

  public void setRowHeader(int rows) {
    rowHeader = rows;
  }

  public int getRowFooter() {
    return rowFooter;
  }

  public void setRowFooter(int row) {
    rowFooter = row;
  }

  public List getGraphList() {
    return graphList;
  }
}
