/*
 * Fills a read-only table with one row for each MCU that DbMcus.getMcus() returns, in that order,
 * and lets the user sort it by clicking any column header.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcufinder.db.DbMcus;
import com.st.microxplorer.mcufinder.db.McuInfo;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The MCUs Selection tab: the MCUs of the database, one a row. */
@SuppressWarnings("serial")
public class McuScanResultList extends JTable {

	public McuScanResultList(MainPanel mainPanel) {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Reference", "Family", "Line", "Package", "Part number" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// Each row's five values follow the column order: reference, family, line, package, part
		// number.
		for (McuInfo mcu : DbMcus.getMcus())
			model.addRow(new Object[] { mcu.getRefName(), mcu.getFamily(), mcu.getLine(), mcu.getPackage(), mcu.getCPN() });
		setModel(model);
		setAutoCreateRowSorter(true);
	}
}
