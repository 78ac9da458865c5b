/*
 * Copies a workbook from the command line. The input's file ending picks the importer, which reads
 * the first sheet into a cell set. It then prints the sheet names and a text dump of the cell set.
 * The output's file ending picks the exporter, which writes the cell set out. The row control
 * given to the exporter answers from this cell set's row cells, so the exporter sees input rows as
 * hidden or shown. setControl comes before export, and saveTo comes last.
 */
package com.brirotec.ide.gex.excel.example;

import com.brirotec.app.common.IGexControl;
import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.ide.gex.control.CellSetParser;
import com.brirotec.ide.gex.excel.ExcelExport;
import com.brirotec.ide.gex.excel.ExcelImport;
import com.brirotec.ide.gex.excel.ExcelXExport;
import com.brirotec.ide.gex.excel.ExcelXImport;

/**
 * Imports the first sheet of a workbook, prints its sheet names and display texts, and exports
 * the cell set to another workbook. The file endings choose .xls or .xlsx.
 */
public class CopyWorkbook {
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.out.println("usage: CopyWorkbook <in.xls|in.xlsx> <out.xls|out.xlsx>");
      return;
    }
    String[] names;
    CalcCellSet cs;
    // Any ending other than .xlsx, in any letter case, goes to the .xls importer.
    if (args[0].toLowerCase().endsWith(".xlsx")) {
      ExcelXImport imp = new ExcelXImport();
      imp.setFilePath(args[0]);
      names = imp.getSheetNames();
      cs = imp.getCalcCellSet(new Integer(0));
    }
    else {
      ExcelImport imp = new ExcelImport();
      imp.setFilePath(args[0]);
      names = imp.getSheetNames();
      cs = imp.getCalcCellSet(new Integer(0));
    }
    System.out.println("Sheets: " + String.join(", ", names));

    CellSetParser parser = new CellSetParser(cs);
    // Rows and columns run from 1 up to their counts, both included, as the cell set indexes them.
    // Each row prints as one tab-separated line.
    for (int r = 1; r <= cs.getRowCount(); r++) {
      StringBuffer line = new StringBuffer();
      for (int c = 1; c <= cs.getColCount(); c++) {
        if (c > 1) {
          line.append('\t');
        }
        line.append(parser.getDispText(r, c));
      }
      System.out.println(line);
    }

    final CalcCellSet cellSet = cs;
    IGexControl control = new IGexControl() {
      public boolean isRowVisible(int row) {
        return cellSet.getCalcRowCell(row).isVisible();
      }
    };
    if (args[1].toLowerCase().endsWith(".xlsx")) {
      ExcelXExport exp = new ExcelXExport();
      exp.setControl(control);
      exp.export(cs);
      exp.saveTo(args[1]);
    }
    else {
      ExcelExport exp = new ExcelExport();
      exp.setControl(control);
      exp.export(cs);
      exp.saveTo(args[1]);
    }
  }
}
