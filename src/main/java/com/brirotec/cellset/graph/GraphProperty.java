package com.brirotec.cellset.graph;

/**
 * A graph's box in the cell set, measured like row heights and column widths from the cell set's
 * top-left corner.
 */
public class GraphProperty {
  private int x;
  private int y;
  private int w;
  private int h;

  /**
   * x and w run across columns and y and h down rows; the export draws no graph that reaches past
   * the last written row.
   */
  public GraphProperty(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getW() {
    return w;
  }

  public int getH() {
    return h;
  }
}
