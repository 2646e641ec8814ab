package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.rif.RIFService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * Stand-in for the RIF panel of the main window, which registers its RISUP and RIMU tables on the
 * RIF service (the code and device-tree generation read them). The command line has no such panel:
 * this registers, where none is registered, a RISUP table that shows the service's own RISUP
 * choices (peripheral, CID, Secure, Privilege, Lock) as they are when read, and an empty RIMU table
 * (master, CID, Secure, Privilege), the database holding no RIMU settings.
 */
public class RifPanelStandIn {

	private static final String[] RISUP_COLUMNS = { "Peripheral", "CID", "Secure", "Privilege", "Lock" };
	private static final String[] RIMU_COLUMNS = { "Master", "CID", "Secure", "Privilege" };

	/** Registers the tables on the MCU's RIF service, if it has one and no tables yet. */
	public static void register(Mcu mcu) {
		RIFService rif = mcu == null ? null : mcu.getRIFService();
		if (rif == null)
			return;
		if (rif.getRisupmodel() == null) {
			rif.populateRisupMap();
			rif.setRisupmodel(new JTable(new RisupTableModel()));
		}
		if (rif.getRimuTable() == null)
			rif.setRimuTable(new JTable(new DefaultTableModel(RIMU_COLUMNS, 0)));
	}

	/** The RISUP choices of the RIF service, one row per peripheral in name order. */
	private static class RisupTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private List<Map.Entry<String, Map<String, String>>> rows() {
			return new ArrayList<>(new TreeMap<>(RIFService.getRisupMap()).entrySet());
		}

		@Override
		public int getRowCount() {
			return RIFService.getRisupMap().size();
		}

		@Override
		public int getColumnCount() {
			return RISUP_COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return RISUP_COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			Map.Entry<String, Map<String, String>> entry = rows().get(row);
			return column == 0 ? entry.getKey() : entry.getValue().get(RISUP_COLUMNS[column]);
		}
	}
}
