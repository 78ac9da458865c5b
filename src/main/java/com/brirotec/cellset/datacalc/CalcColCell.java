/*
 * A column of a cell set: its width starts at 80 and it is visible until set otherwise. ExcelSheet
 * sets both for each sheet column.
 */
package com.brirotec.cellset.datacalc;

import com.brirotec.cellset.IColCell;

public class CalcColCell implements IColCell {
  private float width = 80;
  private boolean visible = true;

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}
