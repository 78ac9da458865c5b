/*
 * Exports calculated cell sets to an .xls workbook through Apache POI. export queues each cell set
 * with a sheet label and a Format snapshot of the output flags. saveTo then builds a fresh
 * workbook, and createWorkbook replays the queue, copying each page's flags into the instance
 * fields before createAPage writes widths, rows, styles and values, merged areas, hyperlinks,
 * freeze panes, graph pictures, zoom and print setup. Fonts, styles, formats and the palette are
 * shared by all sheets of one save. setControl must be called before saving, since row visibility
 * is asked of the control throughout.
 */
package com.brirotec.ide.gex.excel;

import com.brirotec.app.common.IGexControl;
import com.brirotec.cellset.IColCell;
import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcColCell;
import com.brirotec.cellset.datacalc.CalcNormalCell;
import com.brirotec.cellset.datacalc.CalcRowCell;
import com.brirotec.cellset.graph.GraphProperty;
import com.brirotec.cellset.graph.StatisticGraph;
import com.brirotec.common.Area;
import com.brirotec.common.Logger;
import com.brirotec.common.RQException;
import com.brirotec.dm.print.PrintSetup;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.gex.control.CellSetParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;

/**
 * Excel导出
 */
public class ExcelExport {
  /**
   * Replaced by a new workbook on each saveTo, so the one built by the constructor is not the one
   * written.
   */
  private HSSFWorkbook wb;
  /**
   * pages, labels and formats are parallel lists: entry i of each describes sheet i.
   */
  private ArrayList pages = new ArrayList();
  private ArrayList labels = new ArrayList();
  private ArrayList formats = new ArrayList();
  private ArrayList settings = new ArrayList();
  /**
   * Holds the index returned by the most recent addPicture call.
   */
  private int picIndex = 1; // 图片索引
  private String passwd;
  /**
   * When this and hasExp are both false, hidden rows are dropped and later rows move up; otherwise
   * they are written with zero height.
   */
  private boolean hiddenRow = true; // 是否输出隐藏行
  /**
   * Likewise, false together with hasExp false drops hidden columns; otherwise they are written
   * and marked hidden.
   */
  private boolean hiddenCol = true;// 是否输出隐藏列
  private boolean exportURL = true;//是否输出超链接
  private boolean fullPaged = false;//是否使用分页预览模式
  private int dispRatio = 100; //显示比例
  private final int MAX_ROW_NUM = 65535; //单sheet允许的最大行数

  /**
   * Besides being copied into each queued Format, a true value also forces hidden rows and columns
   * to be kept.
   */
  private boolean hasExp = false;
  private Locale locale = Locale.getDefault();
  private IGexControl control;
  private PrintSetup pb; //模板层打印属性对象
  private static int bindCodeCount = 0;

  /**
   * Snapshot of the output flags taken when a page is queued; createWorkbook restores them into
   * the instance fields before writing that page.
   */
  private class Format {
    private boolean hasExp = false;
    private boolean hiddenRow = true;
    private boolean hiddenCol = true;
    private boolean exportURL = true;//是否输出超链接
    private boolean fullPaged = false;//是否使用分页预览模式


    private Format() {
    }

    private Format(boolean row, boolean col, boolean exp, boolean exportURL, boolean fullPaged) {
      hiddenRow = row;
      hiddenCol = col;
      hasExp = exp;
      this.fullPaged = fullPaged;
    }
  }

  public void setLocale(Locale loc) {
    locale = loc;
  }

  /**
   * 创建工作簿对象
   */
  public ExcelExport() {
    wb = new HSSFWorkbook();
  }

  /**
   * 重置导出属性信息
   */
  public void resetExport() {
    // exportURL, fullPaged and dispRatio keep their current values.
    this.hasExp = false;
    this.hiddenRow = true;
    this.hiddenCol = true;
    this.passwd = null;
  }

  /**
   * 获取Excel显示比例
   * @return
   */
  public int getDispRatio() {
    return dispRatio;
  }

  /**
   * 设置Excel显示比例
   */
  public void setDispRatio(int ratio) {
    this.dispRatio = ratio;
  }

  /**
   * 获取是否支持公式
   * @return
   */
  public boolean getFomulaExported() {
    return hasExp;
  }

  public void setControl(IGexControl control) {
    this.control = control;
  }

  /**
   * 设置保存公式
   * @param b
   */
  public void setFomulaExported(boolean b) {
    hasExp = b;
  }

  /**
   * 获取打开文件口令
   */
  public String getFilePassword() {
    return passwd;
  }

  /**
   * 设置打开文件口令
   * @param password
   */
  public void setFilePassword(String password) {
    // The password is taken only while no page has been queued; later calls leave it unchanged.
    if (pages.size() < 1) {
      passwd = password;
    }
  }

  /**
   * 导出报表结果的第一页
   * @param gex 计算后数据集对象,由开发者自已指定
   */
  public void export(CalcCellSet gex) {
    // With two pages already queued, the new sheet is labelled Sheet3.
    int i = pages.size();
    export("Sheet" + (i + 1), gex);
  }

  /**
   * 导出页属性设置
   */
  private void export(String sheetName, CalcCellSet gex) {
    // Every queued page therefore drops hidden rows and columns unless formula export is on.
    this.hiddenCol = false;
    this.hiddenRow = false;
    this.exportURL = true;
    this.fullPaged = false;

    // pb is overwritten by each export call, so at save time the gridline setting of the last
    // queued page applies to every sheet; a missing setup becomes a default one.
    pb = gex.getPrintSetup();
    if (pb == null)
      pb = new PrintSetup();

    Format format = new Format(hiddenRow, hiddenCol, this.hasExp, exportURL,fullPaged);
    pages.add(gex);
    formats.add(format);
    // Excel allows at most 31 characters in a sheet name; a longer name keeps its first 28 and
    // gains "...", 31 in all.
    if (sheetName != null && sheetName.length() > 31) {
      labels.add(sheetName.substring(0, 28) + "...");  //当sheet名称超过限制时截取部分字串
      Logger.warn("Excel Sheet Name's length is out of range(32)!");
    }
    else {
      labels.add(sheetName);
    }

  }

  /**
   * Save Workbook object to the OutputStream.
   * @param os  输出信息流
   * @throws Exception
   */
  public void saveTo(OutputStream os) throws Exception {
    // The workbook is built anew from all queued pages on each call. The given stream is closed even
    // when writing fails.
    wb = new HSSFWorkbook();
    // The palette wrapper allocates custom colours inside this new workbook.
    HSSFPalette hssfP = wb.getCustomPalette();
    ExcelPalette palette = new ExcelPalette(hssfP);
    createWorkbook(palette);
    // Sheet i receives label i, in the order the pages were queued.
    if (labels != null && labels.size() > 0) {
      int iCount = labels.size();
      for (int i = 0; i < iCount; i++) {
        String sheetName = (String) labels.get(i);
        wb.setSheetName(i, sheetName);
      }
    }
    try{
      wb.write(os);
    }finally{
      try {
        if(os!=null) os.close();
      }catch (IOException e) {
      }
    }
  }

  /**
   * Save the Excel file to the specified path name
   * @param fileName 文件存放的路径
   * @throws Exception
   */
  public void saveTo(String fileName) throws Exception {
    FileOutputStream fos = null;
    try {
      // saveTo(OutputStream) already closes the stream; closing a FileOutputStream a second time
      // in the finally block has no effect.
      fos = new FileOutputStream(fileName);
      saveTo(fos);
    }
    finally {
      if (fos != null) {
        try {
          fos.close();
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Scale factors from cell-set row heights and column widths to POI units (twentieths of a point
   * for rows, 1/256 of a character for columns). A column width of 100 becomes ceil(4274.0) =
   * 4274; a row height of 20 becomes ceil(392.4) = 393.
   */
  public static final float TRANS_CONSTANT_ROW = 19.62F;
  public static final float TRANS_CONSTANT_COL = 42.74F;

  /**
   * 将一页Ongrid数据写入Excel的sheet中
   *
   * @param sheet
   * @param cellset
   * @param firstRow
   * @param firstCol
   * @param formats  //存储不同格式单元格的字典表
   * @param palette
   * @return int[] 返回数组为 第0位为正常数据行的最后一行，第1位为正常数据列的最后一列
   */
  private int[] createAPage(HSSFSheet sheet,
                            CalcCellSet cellset,
                            ArrayList fonts,
                            ArrayList styles,
                            int firstRow,
                            short firstCol,
                            Hashtable formats,
                            ExcelPalette palette) {
    CellSetParser parser = new CellSetParser(cellset);
    int rowCount = parser.getRowCount();
    int colCount = parser.getColCount() + 1;
    // colCount is one more than the column count. Visible columns are counted only when hidden
    // ones will be dropped; otherwise more than 255 columns are rejected at once.
    if (colCount > 256) {
      boolean error = false;
      if (!this.hiddenCol && !this.hasExp) {
        short cols = 0;
        for (short col = 1; col < colCount; col++) {
          if (parser.isColVisible(col))
            cols++;
        }
        if (cols > 255)
          error = true;
      }
      else
        error = true;
      if (error)
        throw new RQException("You cannot have more than 255 columns in a given row (IV).  Because Excel can't handle it");
    }

    int startRow = 1;
    int endRow = parser.getRowCount();
    int currRow = firstRow;

    HSSFPatriarch patriarch = null;

    //设置列宽
    int currCol = firstCol;
    // A dropped hidden column gets no width and does not advance currCol, so later columns shift
    // left; a kept hidden one is marked hidden and still gets its width.
    for (int col = 1; col < colCount; col++) {
      float colw = parser.getColWidth(this.control, col);
      short colWidth = (short) (Math.ceil(colw * TRANS_CONSTANT_COL));
      if (parser.isColVisible(col)) {
      }
      else {
        if (hiddenCol || hasExp) {
          sheet.setColumnHidden(currCol, true);
        }
        else {
          continue;
        }
      }
      //填写列宽
      sheet.setColumnWidth(currCol++, colWidth);
    }

    currRow = firstRow;
    // Invisible rows get height 0; kept ones are created with zero height, while dropped ones
    // leave currRow unchanged so later rows move up.
    for (int row = startRow; row <= endRow; row++) {
      float rowh = 0f;
      if (this.control.isRowVisible(row))
        rowh = cellset.getCalcRowCell(row).getHeight();
      short rowHeight = (short) (Math.ceil(rowh * TRANS_CONSTANT_ROW));
      HSSFRow hssfRow = null;

      if (this.control.isRowVisible(row)) {
      }
      else {
        if (hiddenRow || hasExp) {
          hssfRow = sheet.createRow(currRow);
          hssfRow.setZeroHeight(true);
        }
        else { //隐藏行不输出的情况下对齐 Excel 行高
          continue;
        }
      }

      if (hssfRow == null) {
        hssfRow = sheet.createRow(currRow);
      }
      //填写行高
      hssfRow.setHeight(rowHeight);

      //单元格
      currCol = firstCol; //初始保存位置
      // currCol restarts at firstCol for each row and skips the same columns as the width loop, so
      // cells line up with their widths.
      for (int col = 1; col < colCount; col++) {
        //判断隐藏或不输出隐藏行列
        if (!parser.isColVisible(col) && !hiddenCol && !hasExp) {
          continue;
        }
        HSSFCell hssfCell = hssfRow.createCell(currCol);
        // ncell may be null for an empty position; it still receives a style, but the block that
        // writes content below skips it.
        CalcNormalCell ncell = cellset.getCell(row, col);
        HSSFCellStyle style = ExcelUtil.getStyle(ncell, wb, fonts, styles,
            formats, palette, hasExp, this.getText(parser, ncell),
            parser.getFormat(row, col), pb.isPrintGridlines());
        hssfCell.setCellStyle(style);

        //填充单元格
        if (parser.isMerged(row, col)) {
          // Cells of the area other than its writing cell keep their style but get no content, and
          // only currCol advances.
          if (!isMergedFirstCell(control, parser, row, col, hiddenRow, hiddenCol)) {
            currCol++;
            continue;
          }

          // The span counts only the rows and columns written from this cell to the area's end.
          Area area = parser.getMergedArea(row, col);
          int colSpan = 0;
          int rowSpan = 0;
          for (int c = col; c <= area.getEndCol(); c++) {
            if (parser.isColVisible(c) || hiddenCol || hasExp) colSpan++;
          }
          for (int r = row; r <= area.getEndRow(); r++) {
            if (control.isRowVisible(r) || hiddenRow || hasExp) rowSpan++;
          }
          // Example: an area over columns 2 to 4 with column 3 hidden and dropped gives colSpan 2,
          // so two sheet columns from currCol are merged; a span of one in both directions adds no
          // region.
          if ( (colSpan > 1) || (rowSpan > 1)) {
            //起始\结束 行,列
            sheet.addMergedRegion(new CellRangeAddress(currRow,
                currRow + rowSpan - 1, currCol,
                currCol + colSpan - 1));
          }

        }

        //写入批注
        if (ncell != null && (this.control.isRowVisible(row) || this.hasExp)) {
          // This block runs only for a non-null cell on a visible row, or on any row when formulas
          // are exported; kept hidden rows otherwise stay empty.
          String tips = "";
          if (tips != null && tips.trim().length() > 0) {
            if (patriarch == null) {
              patriarch = sheet.createDrawingPatriarch();
            }
            HSSFComment comment = patriarch.createComment(
                new HSSFClientAnchor(0, 0, 1023, 255,
                                     (short) colCount, rowCount + 1,
                                     (short) (colCount + 1), rowCount + 2));
            comment.setString(new HSSFRichTextString(tips));
            comment.setAuthor(GV.appFrame.getProductName());
            //将批注与指定的单元格联接
            hssfCell.setCellComment(comment);
          }

          //写入超链接
          String hyperLink = ncell.getHyperlink();
          // Only a non-blank link is attached, as a URL link carrying the link text unchanged.
          if (this.exportURL) {
            if (hyperLink != null && hyperLink.trim().length() > 0) {
              HSSFHyperlink hhlink = new HSSFHyperlink(HSSFHyperlink.
                                            LINK_URL);
              hhlink.setAddress(hyperLink);
              hssfCell.setHyperlink(hhlink);
            }
          }

          //写入单元格的值
          String s = parser.getDispText(row, col);

          // The raw value's type decides how the display text s is stored; when s is null nothing
          // is written.
          Object val = ncell.getValue(false);
          if (s != null) {
            // getYear() counts from 1900, so only dates in 1900 or later become Excel dates;
            // earlier ones go to the number parsing below and stay text when s is not numeric.
            if ( (val instanceof java.util.Date) &&
                ( (java.util.Date) val).getYear() >= 0) {
              hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
              hssfCell.setCellValue( (java.util.Date) val);
            }
            else if (s.trim().startsWith("0") && s.indexOf(".") < 0 && s.trim().length() > 1 &&
                !(val instanceof java.util.Date)) {
              //以"0"开头且不含"."的字串，统一转换为文本
              hssfCell.setCellValue(s);
              // Example: "007" is kept as text so its leading zeros survive, while "0" alone or
              // "0.5" go on to the later rules.
              hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
            }
            else if (val instanceof String) {
              hssfCell.setCellValue(s);
              hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
            }
            else {
              try {
                // Double.parseDouble also accepts a trailing f, F, d or D, so such text parses
                // here but is excluded below.
                double d = Double.parseDouble(s);
                String strim = s.trim();
                char checkChar = strim.charAt(strim.length()-1);

              // Any text with an e, such as 1.00E-04, is routed to the catch and written as text.
              if((s.toLowerCase().indexOf("e")>=0)) throw new Exception(); // format of number contains E3 ,等符号 //如: 1.00E-04 等Excel
              // Only values up to 99999999999999 (14 digits) become numbers: "12.5" is stored as
              // 12.5, while "3d" or a 15-digit value is stored as text.
              if (d <= 99999999999999d && checkChar != 'f' && checkChar != 'F' && checkChar != 'd' && checkChar != 'D') {
                  //不超过14位且不以f F d D结尾时按数值输出
                  hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                  hssfCell.setCellValue(d);
                }
                else {
                  hssfCell.setCellValue(s);
                }
              }
              catch (Throwable ne) {
                // Unparseable text is stored as written; empty text leaves a blank cell.
                if (s != null && s.length() > 0) {
                  hssfCell.setCellValue(s);
                }
                else {
                  hssfCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
                }
              }
            }
          }
        }

        currCol++; //列号自增1
      }

      if (currRow == -1) {
        break;
      }

      //行号自增1
      currRow++;
    }

    //设定滚动窗口
    boolean seekRowHead = cellset.getFreezeHeaderRow() > 0;
    boolean seekColHead = cellset.getFreezeHeaderCol() > 0;
    int freezeRow = cellset.getFreezeHeaderRow();
    int freezeCol = cellset.getFreezeHeaderCol();
    int frHidden = 0;
    int fcHidden = 0;

    // Hidden rows and columns inside the frozen ones are counted only when they are dropped, and
    // that count is taken off the freeze split.
    for (int r = 1; r <= rowCount && r <= freezeRow; r++) {
      CalcRowCell rc = cellset.getCalcRowCell(r);
      if (!this.hiddenRow && !this.hasExp) {
        if (!rc.isVisible()) {
          frHidden++;
        }
      }
    }

    for (int c = 1; c < colCount && c <= freezeCol; c++) {
      CalcColCell cc = (CalcColCell) cellset.getColCell(c);
      if (!this.hiddenCol && !this.hasExp) {
        if (!cc.isVisible()) {
          fcHidden++;
        }
      }
    }

    // Example: three frozen rows with one hidden and dropped give a split after two sheet rows.
    if (seekColHead || seekRowHead) {
      /* 去冻结行列数 */
      sheet.createFreezePane(freezeCol - fcHidden, freezeRow - frHidden);
    }

    //添加图片
    List gl = cellset.getGraphList();
    // Each graph is rendered to PNG and anchored between the cells holding its top-left and
    // bottom-right corners. The try wraps the whole loop, so one failure shows the exception and
    // skips the remaining graphs.
    if (gl != null) {
      try {
        for (int i = 0; i < gl.size(); i++) {
          GraphProperty gp = (GraphProperty) gl.get(i);

          byte[] imageBytes = StatisticGraph.exportImage(cellset, gp);

          AnchorStruct as1 = getCellByPoint(cellset, gp.getX(), gp.getY());
          AnchorStruct as2 = getCellByPoint(cellset, gp.getX() + gp.getW(),
                                            gp.getY() + gp.getH());
          // A graph reaching past the cells cannot be anchored; it is reported and the rest go on.
          if (as1 == null || as2 == null) {
            GM.showException(new RQException("Graph " + (i + 1) + " reaches beyond the cells"));
            continue;
          }

          // Offsets are fractions of the anchor cell, 1024 steps across and 256 down; for example
          // x 130 in a cell starting at 100 and 60 wide gives 1024*30/60 = 512.
          int dx1 = 1024 * (gp.getX() - as1.x) / as1.w;
          int dy1 = 256 * (gp.getY() - as1.y) / as1.h;
          int dx2 = 1024 * (gp.getX() + gp.getW() - as2.x) / as2.w;
          int dy2 = 256 * (gp.getY() + gp.getH() - as2.y) / as2.h;

          //防止出现 not less than 1024
          if (dx1 >= 1024) {
            // A corner on a cell's far edge would reach 1024 or 256, beyond the anchor's range, so
            // it is clamped to the last step.
            dx1 = 1024 - 1;
          }

          if (dy1 >= 256) {
            dy1 = 256 - 1;
          }

          if (dx2 >= 1024) {
            dx2 = 1024 - 1;
          }

          if (dy2 >= 256) {
            dy2 = 256 - 1;
          }

          //HSSF-后4个参数col1,row1,col2,row2从0 开始
          HSSFClientAnchor anch = new HSSFClientAnchor(dx1,dy1,dx2,dy2,
                                     (short) (as1.col - 1), as1.row - 1, (short) (as2.col - 1), as2.row - 1);

          // The picture is added to the workbook once per graph and placed through the sheet's
          // single drawing patriarch, created on first use.
          picIndex = wb.addPicture(imageBytes, HSSFWorkbook.PICTURE_TYPE_PNG); //设置类型为png
          if (patriarch == null) {
            patriarch = sheet.createDrawingPatriarch();
          }
          patriarch.createPicture(anch, picIndex);
        }

      }
      catch (Exception ex) {
        GM.showException(ex);
      }
    }

    //设置缩放比例
    if (this.dispRatio < 0) {
      // A negative ratio gives 3/4, that is 75 percent; otherwise the ratio is taken over 100, so
      // 150 gives 150 percent.
      sheet.setZoom(3, 4);
    }
    else {
      sheet.setZoom(this.dispRatio, 100);
    }

    //设置打印参数，纸张,横向/纵向输出

    HSSFPrintSetup hps = sheet.getPrintSetup();
    hps.setHResolution((short) 600);
    short pageSize = HSSFPrintSetup.A4_PAPERSIZE; //默认为A4
    if (pageSize == 256) {
      pageSize = HSSFPrintSetup.A4_PAPERSIZE;
      PrintSetup ps = cellset.getPrintSetup(); //打印设置
      if (ps != null) {
        pageSize = ps.getPaper();
      }
    }

    hps.setPaperSize(pageSize);
    byte orientation = 0;
    if (orientation == 0) {
      hps.setLandscape(true);
    }
    else {
      hps.setLandscape(false);
    }
    // Returns the last written 0-based row and column, since currRow and currCol each stop one
    // past them. With ten rows written from row 0, rowCols[0] is 9; with none written it is -1.
    int[] rowCols = new int[2];
    rowCols[0] = currRow - 1;
    rowCols[1] = currCol - 1;
    return rowCols;
  }

  /**
   * 锚点信息
   */
  class AnchorStruct {
    /**
     * 1-based sheet row and column, counted after dropped rows and columns are removed.
     */
    int row;
    int col;
    /**
     * Top-left corner and size of the cell, in cell-set units.
     */
    int x;
    int y;
    int w;
    int h;

    public AnchorStruct(int row, int col, int x, int y, int w, int h) {
      this.row = row;
      this.col = col;
      this.x = x;
      this.y = y;
      this.w = w;
      this.h = h;
    }
  }

  /**
   * 获取点所处的单元格位置
   * @param x
   * @param y
   */
  private AnchorStruct getCellByPoint(CalcCellSet cellSet, int x, int y) {
    // Walks visible rows, then visible columns of the matching row, summing heights and widths.
    // Returns the cell whose span holds the point, or null when the point lies past all visible
    // cells. A coordinate of 0 or less matches the first visible row or column. Its row and column
    // leave out the hidden ones dropped from the sheet, so they count sheet rows and columns.
    int w = 0;
    int h = 0;
    int droppedRows = 0;
    int droppedCols = 0;
    CellSetParser parser = new CellSetParser(cellSet);

    for (int r = 1; r <= cellSet.getRowCount(); r++) {
      if (!this.control.isRowVisible(r)) {
        if (!hiddenRow && !hasExp) droppedRows++;
        continue;
      }
      CalcRowCell rc = cellSet.getCalcRowCell(r);
      // A row matches when h <= y < h + height; with y 0 or less the first visible row matches.
      if (y > 0 && (h > y || y >= h + rc.getHeight())) {
        h += rc.getHeight();
        continue;
      }

      for (int c = 1; c <= cellSet.getColCount(); c++) {
        IColCell cc = cellSet.getColCell(c);
        if (!parser.isColVisible(c)) {
          if (!hiddenCol && !hasExp) droppedCols++;
          continue;
        }
        if (x > 0 && (w > x || x >= w + cc.getWidth())) {
          w += cc.getWidth();
          continue;
        }
        return new AnchorStruct(r - droppedRows, c - droppedCols, w, h, (int) cc.getWidth(),
                                (int) rc.getHeight());
      }
      h += rc.getHeight();
    }
    return null;
  }

  /**
   * 创建工作簿
   */
  private void createWorkbook(ExcelPalette palette) throws Exception {
    // These tables live for one save, so cell fonts, styles and formats are shared by every sheet
    // written here.
    Hashtable fmts = new Hashtable(); //字体格式数据集
    ArrayList fonts = new ArrayList();
    ArrayList styles = new ArrayList();
    for (int page = 0; page < pages.size(); page++) {
      //写入报表数据
      HSSFSheet sheet = wb.createSheet( (String)labels.get(page));
      CalcCellSet cellset = (CalcCellSet) pages.get(page);
      Format format = (Format)formats.get(page);

      // The page's flags overwrite the instance fields read by createAPage and getCellByPoint, so
      // each sheet follows the settings taken when it was queued.
      this.hasExp = format.hasExp;
      this.hiddenRow = format.hiddenRow;
      this.hiddenCol = format.hiddenCol;
      this.exportURL = format.exportURL;
      this.fullPaged = format.fullPaged;

      // Each page starts at row 0, column 0.
      int[] rowCols = createAPage(sheet, cellset, fonts, styles, 0, (short) 0,
                                  fmts, palette);
      sheet.getPrintSetup().setLeftToRight(true);//设置先左右后上下

      /*设置打印区域*/
      wb.setPrintArea(page, 0, rowCols[1], 0, rowCols[0]);
    }
  }

  /*设置页边距*/
  private void setMargin(HSSFSheet sheet, short location, double margin) {
    // Margins arrive in millimetres and POI takes inches: 25.4 becomes 1.0.
    sheet.setMargin(location, margin / 25.4);
  }

  public static void main(String[] args) throws Throwable {
    FileOutputStream out = null;

    boolean pageBroken = false;
  }

  /**
   * 判断当前区域是否为合并区域的左上角单元格
   * @param control
   * @param parser
   * @param row
   * @param col
   * @param hiddenRow
   * @param hiddenCol
   * @return
   */
  private boolean isMergedFirstCell(IGexControl control, CellSetParser parser,
                                    int row, int col, boolean hiddenRow,
                                    boolean hiddenCol) {
    // Picks the single cell that writes a merged area's region and content, so the region is added
    // once even when the area's top row or left column is hidden.
    if (!parser.isMerged(row, col)) {
      return false;
    }
    Area area = parser.getMergedArea(row, col);
    int r1 = area.getBeginRow();
    int c1 = area.getBeginCol();
    // When hidden rows and columns are both kept, the area's top-left cell is the one.
    if (hiddenRow && hiddenCol) {
      if (row == r1 && col == c1) {
        return true;
      }
      return false;
    }

    int r2 = area.getEndRow();
    int c2 = area.getEndCol();

    // When only hiddenRow is true, the first visible column in the begin row is chosen; with no
    // visible column the answer is false.
    if (hiddenRow) {
      for (int c = c1; c <= c2; c++) {
        if (parser.isColVisible(c)) {
          if (row == r1 && col == c) {
            return true;
          }
          return false;
        }
      }
      return false;
    }

    // When only hiddenCol is true, the first visible row in the begin column is chosen.
    if (hiddenCol) {
      for (int r = r1; r <= r2; r++) {
        if (control.isRowVisible(r)) {
          if (row == r && col == c1) {
            return true;
          }
          return false;
        }
      }
      return false;
    }

    // Otherwise the first visible row and, within it, the first visible column; for example rows 2
    // to 4 and columns 1 to 3 with row 2 hidden give cell (3,1). An area with no visible row or
    // column has no first cell.
    for (int r = r1; r <= r2; r++) {
      if (control.isRowVisible(r)) {
        for (int c = c1; c <= c2; c++) {
          if (parser.isColVisible(c)) {
            if (row == r && col == c) {
              return true;
            }
            return false;
          }
        }
      }
    }
    return false;
  }

  /**
   * 获取报表格式化格的显示,日期格式化,数值格式化
   * @param nc
   * @return
   */
  private String getText(CellSetParser parser, CalcNormalCell nc) {
    // A missing cell gives null, and any failure of the display-text lookup also yields null
    // instead of propagating.
    if(nc == null) return null;
    try {
      return parser.getDispText(nc.getRow(), nc.getCol());
    }
    catch (Throwable t) {
      return null;
    }

  }
}
