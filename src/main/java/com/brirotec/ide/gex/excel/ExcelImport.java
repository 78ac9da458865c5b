/*
 * Loads an .xls workbook and exposes its non-empty sheets for conversion to calculated cell sets.
 * setFilePath reads the file into the workbook and fills the parallel sheets and sheetNames
 * arrays, so it must run before getSheetCount, getSheetNames or getCalcCellSet. getCalcCellSet
 * wraps the chosen sheet in an ExcelSheet with the current hasTitle flag.
 */
package com.brirotec.ide.gex.excel;

import com.brirotec.cellset.datacalc.CalcCellSet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelImport {
  private HSSFWorkbook wb;
  private HSSFSheet[] sheets;
  private String[] sheetNames;
  private List fileNames;// 处理后的Sheet文件名称
  private String excelFile = "";
  private boolean hasTitle = false;

  public ExcelImport() {
  }

  public void setFilePath(String filePath) throws Exception {
    this.excelFile = filePath;
    System.out.println("PATH: "+this.excelFile);
    FileInputStream fis = new FileInputStream(excelFile);
    try {
      this.init(fis);
    }
    finally {
      fis.close();
    }
  }

  public void setHasTitle(Boolean hasTitle){
    this.hasTitle = hasTitle.booleanValue();
  }

  private void init(InputStream fis) throws Exception {
    wb = new HSSFWorkbook(fis);
    ArrayList al = new ArrayList();
    ArrayList al_names = new  ArrayList();
    for (int i = 0; i < wb.getNumberOfSheets(); i++) {
      HSSFSheet sheet = wb.getSheetAt(i);
      // Sheets with no physical rows are left out, so indexes here skip them: with an empty first
      // sheet, index 0 is the workbook's second sheet.
      if(sheet.getPhysicalNumberOfRows()>0){
        al.add(sheet);
        al_names.add(wb.getSheetName(i));
      }
    }

    // A workbook in which every sheet is empty is rejected with a message naming the file.
    if (al.size() == 0) {
      throw new Exception(java.text.MessageFormat.format("The content of the file [{0}] is empty.", excelFile));
    } else {
      sheets = new HSSFSheet[al.size()];
      sheetNames  = new String[al.size()];
      fileNames = new ArrayList(al.size());
      for (int i = 0; i < sheets.length; i++) {
        sheets[i] = (HSSFSheet) al.get(i);
        sheetNames[i] = (String)al_names.get(i);
      }
    }

  }

  public CalcCellSet getCalcCellSet(Integer sheetIndex) {
    // hasTitle is read at call time, so setHasTitle must come first to take effect.
    ExcelSheet st = new ExcelSheet(wb, sheets[sheetIndex.intValue()],hasTitle);
    return st.toCalcCellSet();
  }

  public Integer getSheetCount() {
    return new Integer(sheets.length);
  }

  public String[] getSheetNames() {
    return sheetNames;
  }
}
