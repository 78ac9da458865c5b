/*
 * Opens an xlsx workbook from a file, keeps only the sheets that have rows together with their
 * names, and turns a chosen kept sheet into a CalcCellSet through ExcelXSheet. setFilePath must
 * run first; the title and formula flags are read each time a sheet is converted.
 */
package com.brirotec.ide.gex.excel;

import com.brirotec.cellset.datacalc.CalcCellSet;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelXImport {
private XSSFWorkbook wb;
private XSSFSheet[] sheets;
private String[] sheetNames;
private List fileNames;
private String excelFile = "";
private boolean formulaAsExp = false;
private boolean hasTitle = false;

/**
 * Reads and parses the whole file, then closes the stream even when parsing fails.
 */
public void setFilePath( String filePath) throws  Exception {
	this.excelFile = filePath;
	FileInputStream fis = new FileInputStream( excelFile );
	try {
		init( fis );
	} finally {
		fis.close();
	}
}
public void setHasTitle( Boolean hasTitle ) {
	this.hasTitle = hasTitle;
}
private void init(InputStream fis)throws Exception {
	wb = new XSSFWorkbook( fis);
	ArrayList sheetList = new ArrayList();
	ArrayList sheetNameList = new ArrayList();
	
	int i;
	for (i = 0; i < wb.getNumberOfSheets(); i++) {
		XSSFSheet sheet = wb.getSheetAt(i);

		// Sheets with no rows are left out.
		if (sheet.getPhysicalNumberOfRows() > 0) {
			sheetList.add(sheet);
			sheetNameList.add(wb.getSheetName(i));
		}
	}

	// A workbook with no non-empty sheet is rejected with the file path in the message.
	if (sheetList.size() == 0) {
		throw new Exception(
		java.text.MessageFormat.format("The content of the file [{0}] is empty.", excelFile));
	}

	sheets = new XSSFSheet[sheetList.size()];
	sheetNames = new String[sheetList.size()];

	fileNames = new ArrayList(sheetList.size());

	for (i = 0; i < sheets.length; i++) {
		this.sheets[i] = (XSSFSheet) sheetList.get(i);
		this.sheetNames[i] = (String) sheetNameList.get(i);
	}
}
public void setFormulaAsExp( boolean b ) {
	this.formulaAsExp = b;
}
/**
 * sheetIndex counts kept sheets, not workbook positions, so it matches getSheetNames.
 */
public CalcCellSet getCalcCellSet( Integer sheetIndex ) {
	ExcelXSheet st = new ExcelXSheet( wb, sheets[sheetIndex.intValue()], hasTitle );
	st.setFormulaAsExp( formulaAsExp );
	return st.toCalcCellSet();
}
public int getSheetCount(){
	return sheets.length;
}
public String[] getSheetNames(){
	return sheetNames;
}
}
