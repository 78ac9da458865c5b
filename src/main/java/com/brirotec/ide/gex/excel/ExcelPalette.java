package com.brirotec.ide.gex.excel;

import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * Hands out the .xls palette's indices for RGB colours and records what it handed out; keys are
 * RGB Integers, values the indices as Strings.
 */
public class ExcelPalette {
  /**
   * Custom slots run from 8 to 63, which is 56 colours; the entries below 8 are never overwritten.
   */
  private static final short FIRST_SLOT = 8;
  private static final short LAST_SLOT = 63;

  private HSSFPalette palette;
  private Hashtable colorMap = new Hashtable();

  public ExcelPalette(HSSFPalette palette) {
    this.palette = palette;
  }

  public String getColor(int rgb) {
    return (String) colorMap.get(new Integer(rgb));
  }

  /**
   * The palette's own entry when it holds this exact colour, else the highest slot not handed out
   * yet, set to it, else the most similar colour.
   */
  public short addColor2Map(int rgb) {
    // The casts keep the low byte of each channel and drop the alpha; for example, 0xFF123456
    // gives 0x12, 0x34 and 0x56.
    byte r = (byte) (rgb >> 16);
    byte g = (byte) (rgb >> 8);
    byte b = (byte) rgb;
    HSSFColor c = palette.findColor(r, g, b);
    short index = -1;
    if (c != null) {
      index = c.getIndex();
    }
    else {
      // The search runs downward, so the first new colour takes 63 and the next takes 62.
      for (short i = LAST_SLOT; i >= FIRST_SLOT && index < 0; i--) {
        if (!colorMap.containsValue(String.valueOf(i))) {
          palette.setColorAtIndex(i, r, g, b);
          index = i;
        }
      }
      if (index < 0) {
        // Once all 56 slots are handed out, no slot is overwritten and the nearest existing colour
        // is shared.
        index = palette.findSimilarColor(r, g, b).getIndex();
      }
    }
    // Every result is recorded, including a shared similar index, so getColor finds it again.
    colorMap.put(new Integer(rgb), String.valueOf(index));
    return index;
  }
}
