package com.brirotec.app.common;

/**
 * The caller's grid control, handed in with setControl; the exporters ask it which rows it shows.
 */
public interface IGexControl {
  /**
   * Rows are numbered as in the cell set, from 1.
   */
  public boolean isRowVisible(int row);
}
