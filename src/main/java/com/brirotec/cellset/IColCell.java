/*
 * A column cell as the cell set hands it out, exposing only its width.
 */
package com.brirotec.cellset;

public interface IColCell {
  public float getWidth();
}
