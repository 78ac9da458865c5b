/*
 * Collects calculated cell sets and writes them as the sheets of an xlsx workbook, encrypted when
 * a file password is set. Each export call queues a cell set in parallel lists with its sheet
 * label and a Format snapshot of the hide, formula and link flags. saveTo builds a fresh workbook,
 * and createWorkbook copies each snapshot back into the shared fields before createAPage reads
 * them. createAPage writes column widths, rows, typed values and styles, merges, notes, links,
 * freeze panes, chart pictures, zoom and print setup. The password can only be set before the
 * first export call.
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
import com.brirotec.ide.gex.control.CellSetParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelXExport {
	private static int bindCodeCount = 0;

	private XSSFWorkbook wb;
	/**
	 * pages, labels and formats run in step: index i in each belongs to sheet i.
	 */
	private ArrayList pages = new ArrayList();
	private ArrayList labels = new ArrayList();
	private ArrayList formats = new ArrayList();
	private ArrayList settings = new ArrayList();

	private int picIndex = 1;
	private String passwd;

	private boolean hiddenRow = true;
	private boolean hiddenCol = true;
	private boolean exportURL = true;
	private boolean fullPaged = false;
	private int dispRatio = 100;

	private boolean hasExp = false;

	private Locale locale = Locale.getDefault();
	private IGexControl control;

	/**
	 * Flag snapshot taken per exported cell set, so that each sheet is written with the flags in
	 * force when it was queued.
	 */
	private class Format {
		private boolean hasExp = false;
		private boolean hiddenRow = true;
		private boolean hiddenCol = true;
		private boolean exportURL = true;
		private boolean fullPaged = false;

		private Format() {
		};

		private Format(boolean row, boolean col, boolean exp,
				boolean exportURL, boolean fullPaged) {
			this.hiddenRow = row;
			this.hiddenCol = col;
			this.hasExp = exp;
			this.fullPaged = fullPaged;
		}
	}

	public void setLocale(Locale loc) {
		locale = loc;
	}

	public ExcelXExport() {
		wb = new XSSFWorkbook();
	}

	/**
	 * Resets the flags and the password only; cell sets already queued stay.
	 */
	public void resetExport() {
		hasExp = false;
		hiddenRow = true;
		hiddenCol = true;
		passwd = null;
	}

	public int getDispRatio() {
		return dispRatio;
	}

	public void setDispRatio(int ratio) {
		dispRatio = ratio;
	}

	public void setControl(IGexControl control) {
		this.control = control;
	}

	public boolean getFomulaExported() {
		return hasExp;
	}

	public void setFomulaExported(boolean b) {
		hasExp = b;
	}

	public String getFilePassword() {
		return passwd;
	}

	/**
	 * Ignored once any cell set has been queued.
	 */
	public void setFilePassword(String password) {
		if (pages.size() < 1)
			this.passwd = password;
	}

	/**
	 * Names sheets by queue position, so the third call gives "Sheet3".
	 */
	public void export(CalcCellSet gex) {
		int i = pages.size();
		export("Sheet" + (i + 1), gex);
	}

	/**
	 * Clears the hide flags, so hidden rows and columns are dropped unless formulas are exported,
	 * and keeps the cell set's print setup in pb.
	 */
	private void export(String sheetName, CalcCellSet gex) {
		hiddenCol = false;
		hiddenRow = false;
		exportURL = true;
		fullPaged = false;

		this.pb = gex.getPrintSetup();
		if (null == pb) {
			pb = new PrintSetup();
		}

		Format format = new Format(hiddenRow, hiddenCol, hasExp, exportURL, fullPaged);
		pages.add(gex);
		formats.add(format);

		// A longer name becomes its first 28 characters plus "...", 31 characters in all; a
		// 40-character name ends up at 31.
		if (sheetName != null && sheetName.length() > 31) {//excel sheetname's length <= 31
			labels.add(sheetName.substring(0, 28) + "...");
			Logger.warn("Excel Sheet Name's length is out of range(32)!");
		} else {
			labels.add(sheetName);
		}
	}

	public void saveTo(OutputStream os) throws Exception {
		// The workbook is built anew on every call, and the stream is closed even when writing fails;
		// errors while closing are ignored. With a file password the workbook is written encrypted.
		wb = new XSSFWorkbook();
		createWorkbook();

		if (labels != null && labels.size() > 0) {
			int iCount = labels.size();
			for (int i = 0; i < iCount; i++) {
				String sheetName = (String) labels.get(i);
				wb.setSheetName(i, sheetName);
			}
		}

		try {
			if (passwd != null && passwd.length() > 0) {
				POIFSFileSystem fs = new POIFSFileSystem();
				Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
				encryptor.confirmPassword(passwd);
				// write closes the data stream, which encrypts the package into fs
				wb.write(encryptor.getDataStream(fs));
				fs.writeFilesystem(os);
			} else {
				wb.write(os);
			}
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Opens the file and hands the stream to saveTo(OutputStream), which closes it as well.
	 */
	public void saveTo(String fileName) throws Exception {
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(fileName);
			saveTo(fos);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}

	public static final float TRANS_CONSTANT_ROW = 19.62f;
	public static final float TRANS_CONSTANT_COL = 42.74f;
	/**
	 * Writes one cell set into the sheet from firstRow and firstCol and returns the last row index
	 * and column index it wrote, which become the print area.
	 */
	private int[] createAPage(XSSFSheet sheet, CalcCellSet cellSet,
			ArrayList fonts, ArrayList styles, int firstRow, short firstCol,
			Hashtable formats) {
		CellSetParser parser = new CellSetParser(cellSet);
		int rowCount = parser.getRowCount();
		int colCount = parser.getColCount() + 1;

		// Only the body rows are written: with 2 header rows and no footer in a 10-row set, rows 3
		// to 10 go out.
		int startRow = parser.getRowHeader() + 1;
		int endRow = parser.getRowFooter() == 0 ? parser.getRowCount()
				: parser.getRowFooter() - 1;

		XSSFDrawing patriarch = null;

		short currCol = firstCol;

		for (short col = 1; col < colCount; col++) {

			float colw = parser.getColWidth(control, col);
			// A column width of 60 becomes ceil(60 × 42.74) = 2565 sheet units.
			short colWidth =  (short) (Math.ceil(colw*TRANS_CONSTANT_COL));

			// A hidden column is written as hidden when hidden columns or formulas are kept;
			// otherwise it is skipped and takes no sheet column.
			if (!parser.isColVisible(col)) {
				if (hiddenCol || hasExp) {
					sheet.setColumnHidden(currCol, true);
				}else{
					continue;
				}
			}

			sheet.setColumnWidth(currCol++, colWidth);
		}

		int currRow = firstRow;

		for (int row = startRow; row <= endRow; row++) {
			float rowh = control.isRowVisible(row) ? cellSet.getCalcRowCell(row)
					.getHeight() : 0;
			short rowHeight = (short) (Math.ceil(rowh*TRANS_CONSTANT_ROW));

			XSSFRow xssfRow = null;
			// A hidden row is either written with zero height or skipped, and a skipped row does
			// not advance currRow.
			if (!control.isRowVisible(row)) {
				if (hiddenRow || hasExp) {
					xssfRow = sheet.createRow(currRow);
					xssfRow.setZeroHeight(true);
				}else{
					continue;
				}
			}

			if (xssfRow == null) {
				xssfRow = sheet.createRow(currRow);
			}

			xssfRow.setHeight(rowHeight);
			
			currCol = firstCol;
			for (int col = 1; col < colCount; col++) {
				if (parser.isColVisible(col) || hiddenCol || hasExp) {

					XSSFCell xssfCell = xssfRow.createCell(currCol);

					/* Set cell style */
					CalcNormalCell ncell = cellSet.getCell(row, col);

					String s = getText(parser, ncell);
					
					XSSFCellStyle style = ExcelXUtil.getStyle(ncell, wb,
							fonts, styles, formats, hasExp, s,
							parser.getFormat(row,col),
							pb.isPrintGridlines());
					xssfCell.setCellStyle(style);

					/* set cell value */
					Object val = ncell.getValue(false);
					if (s != null) {
						// Dates whose year is 1900 or later are written as date values.
						if (val instanceof Date
								&& ((Date) val).getYear() >= 0) {
							xssfCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
							xssfCell.setCellValue((Date) val);
						}else if(s.trim().startsWith("0")&&s.indexOf(".")<0&&s.trim().length()>1){
							xssfCell.setCellValue(s);
							xssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
						}else if(val instanceof String) {
							xssfCell.setCellValue(s);
							xssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
						}else{
							// Other texts become numbers only when parseDouble accepts them, they
							// hold no exponent and no f/F/d/D suffix, and they are at most
							// 99999999999999. "12.5" becomes 12.5, while "1e3" and "2d" are kept
							// as text.
							try {
								double d = Double.parseDouble(s);
								
								String trimmed = s.trim();
								char checkChar = trimmed.charAt(trimmed.length()-1);
								
								if(s.toLowerCase().indexOf("e")>=0){
									throw new Exception();
								}
								if(d<=99999999999999.0&&checkChar!='f'&&checkChar!='F'
										&&checkChar!='d'&&checkChar!='D'){
									xssfCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
									xssfCell.setCellValue(d);
								}else {
									xssfCell.setCellValue(s);
								}
							} catch (Throwable e) {
								if (s != null && s.length() > 0) {
									xssfCell.setCellValue(s);
								} else {
									xssfCell.setCellType(XSSFCell.CELL_TYPE_BLANK);
								}
							}
						}
						
					}

					// Only the first written cell of a merged area adds the region. The other
					// cells still advance currCol, so later columns stay aligned.
					if (parser.isMerged(row, col)) {
						if (!isMergedFirstCell(control, parser, row, col,
								hiddenRow, hiddenCol)) {
							currCol++;
							continue;
						}

						// The span counts only the rows and columns written from this cell to the
						// area's end.
						Area area = parser.getMergedArea(row, col);
						// Columns 2 to 4 with column 3 hidden and dropped give colSpan 2.
						int colSpan = 0;
						int rowSpan = 0;
						for (int c = col; c <= area.getEndCol(); c++) {
							if (parser.isColVisible(c) || hiddenCol || hasExp) colSpan++;
						}
						for (int r = row; r <= area.getEndRow(); r++) {
							if (control.isRowVisible(r) || hiddenRow || hasExp) rowSpan++;
						}
						if (colSpan > 1 || rowSpan > 1) {
							sheet.addMergedRegion(new CellRangeAddress(
									currRow, currRow + rowSpan - 1, currCol,
									currCol + colSpan - 1));
						}
					}

					/* cell's notes and hyperlink,etc */
					if (ncell == null) {
						currCol++;
						continue;
					}

					// Hidden rows written with zero height get no note or link unless formulas are
					// exported.
					if (!control.isRowVisible(row) && !hasExp) {
						currCol++;
						continue;
					}

					String tips = ncell.getNotes();
					if (tips != null && tips.trim().length() > 0) {
						if (patriarch == null) {
							patriarch = sheet.createDrawingPatriarch();
						}

						// The note box is anchored just past the data, starting at column colCount
						// and row rowCount + 1.
						XSSFComment comment = patriarch
								.createCellComment(new XSSFClientAnchor(0, 0,
										1023, 255, colCount,
										rowCount + 1, colCount + 1,
										rowCount + 2));

						comment.setString(new XSSFRichTextString(tips));
						comment.setAuthor("esCalc");
						xssfCell.setCellComment(comment);
					}

					String hyperLink = ncell.getHyperlink();
					if (exportURL && hyperLink != null
							&& hyperLink.trim().length() > 0) {
						XSSFHyperlink hhlink = null;

						XSSFCreationHelper helper = wb.getCreationHelper();
						if (null != helper) {
							// Every link is added as a URL link.
							hhlink = helper.createHyperlink(XSSFHyperlink.LINK_URL);
							hhlink.setAddress(hyperLink);
						}

						if (null != hhlink) {
							xssfCell.setHyperlink(hhlink);
						}
					}

					currCol++;
				}
			}

			if (currRow == -1) {
				break;
			}
			currRow++;
		} // for(int row...

		// freeze panes
		boolean seekRowHead = cellSet.getFreezeHeaderRow()>0;
		boolean seekColHead = cellSet.getFreezeHeaderCol()>0;
		
		int freezeRow = cellSet.getFreezeHeaderRow();
		int freezeCol = cellSet.getFreezeHeaderCol();
		
		// Freeze panes are shifted back by every hidden row and column inside them that was dropped
		// from the output.
		int frHidden = 0;
		int fcHidden = 0;
		// With freezeRow 3 and row 2 hidden and dropped, the pane freezes 2 rows.
		for (int r=1;r<=rowCount&&r<=freezeRow;r++){
			CalcRowCell rc = cellSet.getCalcRowCell(r);
			if(!hiddenRow&&!hasExp&&!rc.isVisible()){
				frHidden++;
			}
		}
		
		for (int c=1;c<colCount&&c<=freezeCol;c++){
			CalcColCell cc = (CalcColCell) cellSet.getColCell(c);
			if(!hiddenCol&&!hasExp&&!cc.isVisible()){
				fcHidden++;
			}
		}
		
		if(seekColHead||seekRowHead){
			sheet.createFreezePane(freezeCol-fcHidden, freezeRow-frHidden);
		}
		
		/*
		 * export graphs
		 */
		List graphList = cellSet.getGraphList();
		if (null != graphList) {
			try {
				for (int i = 0; i < graphList.size(); i++) {
					GraphProperty gp = (GraphProperty) graphList.get(i);
					byte[] imageBytes = StatisticGraph
							.exportImage(cellSet, gp);

					// Anchors come back with 1-based sheet row and column, hence the minus 1
					// below.
					AnchorStruct startAnchor = getCellByPoint(cellSet,
							gp.getX(), gp.getY());
					AnchorStruct endAnchor = getCellByPoint(cellSet,
							gp.getX() + gp.getW(), gp.getY() + gp.getH());
					// A graph reaching past the cells cannot be anchored; it is reported and the rest
					// go on.
					if (startAnchor == null || endAnchor == null) {
						GM.showException(new RQException("Graph " + (i + 1) + " reaches beyond the cells"));
						continue;
					}

					// Offsets are the point's share of its anchor cell, scaled to 1024 across and
					// 256 down. x 150 in a cell starting at 100 that is 100 wide gives dx1 512.
					// Values at the limit are clamped to 1023 and 255.
					int dx1 = 1024 * (gp.getX() - startAnchor.x)
							/ startAnchor.w;
					int dy1 = 256 * (gp.getY() - startAnchor.y)
							/ startAnchor.h;

					int dx2 = 1024 * (gp.getX() + gp.getW() - endAnchor.x)
							/ endAnchor.w;
					int dy2 = 256 * (gp.getY() + gp.getH() - endAnchor.y)
							/ endAnchor.h;

					if(dx1>=1024) dx1 = 1023;
					if(dy1>=256) dy1 = 255;
					if(dx2>=1024) dx2 = 1023;
					if(dy2>=256) dy2 = 255;
					
					XSSFClientAnchor anchor = new XSSFClientAnchor(dx1,
							dy1, dx2, dy2, (startAnchor.col - 1),
							(startAnchor.row - 1), (endAnchor.col - 1),
							(endAnchor.row - 1));

					// Each chart is exported as a PNG image and placed as a picture on the sheet's
					// drawing.
					picIndex = wb.addPicture(imageBytes,
							Workbook.PICTURE_TYPE_PNG);

					if (null == patriarch) {
						patriarch = sheet.createDrawingPatriarch();
					}
					patriarch.createPicture(anchor, picIndex);
				}
			} catch (Exception ex) {
				GM.showException(ex);
			}
		}

		/** 显示比例 */
		if (dispRatio < 0) {
			sheet.setZoom(3, 4);
		} else {
			sheet.setZoom(dispRatio, 100);
		}

		/*default settings...*/
		XSSFPrintSetup xssfPrintSetup = sheet.getPrintSetup();
		xssfPrintSetup.setHResolution((short) 600);

		short pageSize = XSSFPrintSetup.A4_PAPERSIZE;
		if (pageSize == 256) {
			pageSize = XSSFPrintSetup.A4_PAPERSIZE;
			
			PrintSetup ps = cellSet.getPrintSetup();
			if (null!=ps){
				pageSize = ps.getPaper();
			}
		}
		xssfPrintSetup.setPaperSize(pageSize);

		byte orientation = 0;
		if (orientation == 0) {
			xssfPrintSetup.setLandscape(true);
		} else {
			xssfPrintSetup.setLandscape(false);
		}

		int[] rowCols = new int[2];
		// return rows,cols
		rowCols[0] = currRow - 1;
		rowCols[1] = currCol - 1;

		return rowCols;
	}

	/**
	 * A cell found by point: its sheet row and column (1-based) and its left, top, width and
	 * height in cell-set units.
	 */
	class AnchorStruct {
		int row;
		int col;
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
	 * Walks visible rows and columns adding their sizes and returns the first cell containing (x,
	 * y); a coordinate of 0 or less matches the first visible row or column, and null is returned
	 * when no cell contains the point. Its row and column leave out the header rows and the hidden
	 * rows and columns dropped from the sheet, so they count sheet rows and columns.
	 */
	private AnchorStruct getCellByPoint(CalcCellSet cellSet, int x, int y) {
		int w = 0;
		int h = 0;
		CellSetParser parser = new CellSetParser(cellSet);
		int droppedRows = 0;
		int droppedCols = 0;

		for (int r = 1; r <= cellSet.getRowCount(); r++) {
			// Header rows count as dropped because the sheet starts with the body.
			if (r <= parser.getRowHeader() || (!control.isRowVisible(r) && !hiddenRow && !hasExp)) {
				droppedRows++;
			}
			if(control.isRowVisible(r)){
				CalcRowCell rc = cellSet.getCalcRowCell(r);
				if (y <= 0 || (h <= y && y < h + rc.getHeight())) {
					for (int c = 1; c <= cellSet.getColCount(); c++) {
						IColCell cc = cellSet.getColCell(c);
						
						if(!parser.isColVisible(c)){
							if (!hiddenCol && !hasExp) droppedCols++;
							continue;
						}
						
						if (x <= 0 || (w <= x && x < w + cc.getWidth())) {
							return new AnchorStruct(r - droppedRows, c - droppedCols, w, h, (int) cc.getWidth(),
									(int) rc.getHeight());
						}
						w += cc.getWidth();
					}
				}
				
				h += rc.getHeight();
			}
		}
		return null;
	}

	/**
	 * The fonts, styles and format tables are shared across all sheets, so ExcelXUtil.getStyle can
	 * reuse entries between pages.
	 */
	private void createWorkbook() throws Exception {
		Hashtable fmts = new Hashtable();
		ArrayList fonts = new ArrayList();
		ArrayList styles = new ArrayList();

		XSSFSheet sheet;

		for (int page = 0; page < pages.size(); page++) {
			String pageTitle = (String) labels.get(page);
			sheet = wb.createSheet(pageTitle);
			CalcCellSet cellSet = (CalcCellSet) pages.get(page);

			Format format = (Format) formats.get(page);
			// createAPage reads these fields rather than the Format, so they must be restored
			// before each page is written.
			hasExp = format.hasExp;
			hiddenRow = format.hiddenRow;
			hiddenCol = format.hiddenCol;
			exportURL = format.exportURL;
			fullPaged = format.fullPaged;

			int[] rowCols = createAPage(sheet, cellSet, fonts, styles, 0,
					(short) 0, fmts);

			XSSFPrintSetup xssfPrintSetup = sheet.getPrintSetup();
			xssfPrintSetup.setLeftToRight(true);
			
			// Print area is columns 0 to rowCols[1] and rows 0 to rowCols[0] of sheet number page.
			wb.setPrintArea(page, 0, rowCols[1], 0, rowCols[0]);
		}
	}

	private void setMargin(XSSFSheet sheet, short location, double margin) {
		// margin is given in millimetres and converted to inches, so 25.4 becomes 1.0.
		sheet.setMargin(location, margin / 25.4);
	}

	/**
	 * Fills the rectangle from (x1, y1) to (x2, y2) with the colour. Failures are printed to
	 * standard output and not rethrown.
	 */
	private void drawBackground(Graphics2D g, int bkColor, int x1, int y1,
			int x2, int y2) {
		if (bkColor == 0xffffff)
			bkColor = 0xffffffff;
		Color color = new Color(bkColor);
		try {
			g.setColor(color);
			g.fillRect(x1, y1, x2 - x1, y2 - y1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Print setup of the most recently exported cell set; createAPage reads its gridline setting
	 * when it styles cells.
	 */
	private PrintSetup pb;

	public static void main(String[] args) throws Throwable {
		FileOutputStream out = null;
		boolean pageBroken = false;
	}

	/**
	 * Tells whether (row, col) is the first written cell of its merged area. With both hide flags
	 * it is the area's begin cell. With only hiddenRow it is the begin row at the first visible
	 * column. With only hiddenCol it is the first visible row at the begin column. Otherwise it is
	 * the first visible row and column; an area with none visible yields false.
	 */
	private boolean isMergedFirstCell(IGexControl control, CellSetParser parser,
			int row, int col, boolean hiddenRow, boolean hiddenCol) {
		if (!parser.isMerged(row, col)) {
			return false;
		}

		Area area = parser.getMergedArea(row, col);
		int r1 = area.getBeginRow();
		int c1 = area.getBeginCol();

		if (hiddenRow && hiddenCol) {
			if (row == r1 && col == c1) {
				return true;
			} else {
				return false;
			}
		}

		int r2 = area.getEndRow();
		int c2 = area.getEndCol();

		if (hiddenRow) {
			for (int c = c1; c <= c2; c++) {
				if (parser.isColVisible(c)) {
					if (row == r1 && col == c) {
						return true;
					} else {
						return false;
					}
				}
			}

			return false;
		}

		if (hiddenCol) {
			int r = r1;
			for (; r <= r2 && !control.isRowVisible(r); r++);

			if (r > r2) {
				return false;
			} else if (row == r && col == c1) {
				return true;
			} else {
				return false;
			}
		}

		for (int r = r1; r <= r2; r++) {
			if (control.isRowVisible(r)) {
				for (int c = c1; c <= c2; c++) {
					if (parser.isColVisible(c)) {
						if (row == r && col == c) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the display text, or null for a null cell or when the lookup throws.
	 */
	private String getText(CellSetParser parser, CalcNormalCell nc) {
		if (nc == null)
			return null;

		try {
			return parser.getDispText(nc.getRow(), nc.getCol());
		} catch (Throwable t) {
			return null;
		}
	}
}
