package com.brirotec.common;

/**
 * A rectangle of cells, rows and columns counted from 1, both ends included.
 */
public class Area {
  private int beginRow;
  private int beginCol;
  private int endRow;
  private int endCol;

  /**
   * Begin is not checked against end; CellSetParser clamps the ends to the size of the cell set.
   */
  public Area(int beginRow, int beginCol, int endRow, int endCol) {
    this.beginRow = beginRow;
    this.beginCol = beginCol;
    this.endRow = endRow;
    this.endCol = endCol;
  }

  public int getBeginRow() {
    return beginRow;
  }

  public int getBeginCol() {
    return beginCol;
  }

  public int getEndRow() {
    return endRow;
  }

  public int getEndCol() {
    return endCol;
  }
}
