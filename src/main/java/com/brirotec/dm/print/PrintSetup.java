package com.brirotec.dm.print;

/**
 * Print settings of a cell set.
 */
public class PrintSetup {
  private boolean printGridlines = false;
  private short paper = 9; // A4

  public boolean isPrintGridlines() {
    return printGridlines;
  }

  public void setPrintGridlines(boolean b) {
    printGridlines = b;
  }

  /**
   * There is no setter, so the paper code always keeps its default.
   */
  public short getPaper() {
    return paper;
  }
}
