/*
 * Carries one cell's value, format string, hyperlink, notes, merge counts and look (font name,
 * size, bold, italic, fore and back colour) as plain fields. Row and column are fixed at
 * construction. ExcelSheet fills these fields from a sheet. CellSetParser reads the value and
 * format to make display text, and ExcelUtil builds a style key from the font and colour fields.
 */
package com.brirotec.cellset.datacalc;

import com.brirotec.ide.gex.excel.ExcelUtil;

/**
 * One cell of a calculated cell set. Merged counts are above 1 only on the top-left cell of a
 * merged area; colours are RGB ints.
 */
public class CalcNormalCell {
  private int row;
  private int col;
  private Object value;
  private String format; // DecimalFormat或SimpleDateFormat格式串
  private String hyperlink;
  private String notes;
  /**
   * Both counts start at 1, so an unmerged cell covers only itself.
   */
  private int rowMergedCount = 1;
  private int colMergedCount = 1;
  /**
   * Opaque black as an ARGB int. ExcelUtil puts the int into its font key as it is, where
   * 0xFF000000 shows up as -16777216.
   */
  private int foreColor = 0xFF000000;
  private int backColor = ExcelUtil.COLOR_TRANSPARENT;
  private String fontName = "Arial";
  private int fontSize = 10;
  private boolean bold = false;
  private boolean italic = false;

  public CalcNormalCell(int row, int col) {
    this.row = row;
    this.col = col;
  }

  public int getRow() {
    return row;
  }

  public int getCol() {
    return col;
  }

  /**
   * The calc flag does not change the result. The stored value comes back as set, and null for an
   * empty cell.
   */
  public Object getValue(boolean calc) {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public String getHyperlink() {
    return hyperlink;
  }

  public void setHyperlink(String hyperlink) {
    this.hyperlink = hyperlink;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public int getRowMergedCount() {
    return rowMergedCount;
  }

  public void setRowMergedCount(int count) {
    rowMergedCount = count;
  }

  public int getColMergedCount() {
    return colMergedCount;
  }

  public void setColMergedCount(int count) {
    colMergedCount = count;
  }

  public int getForeColor() {
    return foreColor;
  }

  public void setForeColor(int color) {
    foreColor = color;
  }

  public int getBackColor() {
    return backColor;
  }

  public void setBackColor(int color) {
    backColor = color;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontName(String name) {
    fontName = name;
  }

  public int getFontSize() {
    return fontSize;
  }

  public void setFontSize(int size) {
    fontSize = size;
  }

  public boolean isBold() {
    return bold;
  }

  public void setBold(boolean b) {
    bold = b;
  }

  public boolean isItalic() {
    return italic;
  }

  public void setItalic(boolean b) {
    italic = b;
  }
}
