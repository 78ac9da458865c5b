/*
 * Wraps a cell set for display and export. The constructor works out, once, the merged area each
 * cell lies in. The other methods pass on sizes, visibility, formats and header rows, or turn
 * values into text. The merged table is never rebuilt, so merge counts changed after construction
 * are not seen.
 */
package com.brirotec.ide.gex.control;

import com.brirotec.app.common.IGexControl;
import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcColCell;
import com.brirotec.cellset.datacalc.CalcNormalCell;
import com.brirotec.common.Area;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads a cell set as the grid shows it: visibility, sizes, merged areas and display texts.
 */
public class CellSetParser {
  private CalcCellSet cellSet;
  private Area[][] mergedAreas; // 每个合并格所属的合并区域

  public CellSetParser(CalcCellSet cellSet) {
    this.cellSet = cellSet;
    int rows = cellSet.getRowCount();
    int cols = cellSet.getColCount();
    mergedAreas = new Area[rows + 1][cols + 1];
    for (int r = 1; r <= rows; r++) {
      for (int c = 1; c <= cols; c++) {
        CalcNormalCell nc = cellSet.getCell(r, c);
        if (nc.getRowMergedCount() > 1 || nc.getColMergedCount() > 1) {
          // The area is clipped to the grid. A top-left cell at row 2 with a row count of 3 in a
          // 3-row set ends at row 3, not 4. Where areas overlap, the later one in row-by-row scan
          // order takes the shared entries.
          Area area = new Area(r, c, Math.min(rows, r + nc.getRowMergedCount() - 1),
                               Math.min(cols, c + nc.getColMergedCount() - 1));
          for (int ar = r; ar <= area.getEndRow(); ar++) {
            for (int ac = c; ac <= area.getEndCol(); ac++) {
              mergedAreas[ar][ac] = area;
            }
          }
        }
      }
    }
  }

  public int getRowCount() {
    return cellSet.getRowCount();
  }

  public int getColCount() {
    return cellSet.getColCount();
  }

  public boolean isColVisible(int col) {
    // The cast holds because CalcCellSet only stores CalcColCell objects.
    return ( (CalcColCell) cellSet.getColCell(col)).isVisible();
  }

  public float getColWidth(IGexControl control, int col) {
    // The control is not consulted; the width comes from the column cell alone.
    return cellSet.getColCell(col).getWidth();
  }

  public String getFormat(int row, int col) {
    return cellSet.getCell(row, col).getFormat();
  }

  public boolean isMerged(int row, int col) {
    return mergedAreas[row][col] != null;
  }

  public Area getMergedArea(int row, int col) {
    return mergedAreas[row][col];
  }

  /**
   * The value formatted with the cell's format; plain text when there is no format or it does
   * not fit the value, empty text for an empty cell.
   */
  public String getDispText(int row, int col) {
    CalcNormalCell nc = cellSet.getCell(row, col);
    Object val = nc.getValue(false);
    if (val == null) {
      return "";
    }
    String fmt = nc.getFormat();
    // Only Date and Number values use the format. An invalid pattern throws
    // IllegalArgumentException, which is caught so the plain text below is returned instead. For
    // example, 1234.5 with #,##0.00 gives 1,234.50.
    if (fmt != null && fmt.length() > 0) {
      try {
        if (val instanceof Date) {
          return new SimpleDateFormat(fmt).format( (Date) val);
        }
        if (val instanceof Number) {
          return new DecimalFormat(fmt).format(val);
        }
      }
      catch (Exception e) {
      }
    }
    return String.valueOf(val);
  }

  public int getRowHeader() {
    return cellSet.getRowHeader();
  }

  public int getRowFooter() {
    return cellSet.getRowFooter();
  }
}
