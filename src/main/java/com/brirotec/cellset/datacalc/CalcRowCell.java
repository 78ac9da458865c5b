/*
 * A row of a cell set: its height starts at 20 and it is visible until set otherwise. The
 * example's row control reads isVisible.
 */
package com.brirotec.cellset.datacalc;

public class CalcRowCell {
  private float height = 20;
  private boolean visible = true;

  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
