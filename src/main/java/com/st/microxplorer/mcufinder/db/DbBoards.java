package com.st.microxplorer.mcufinder.db;

import com.st.microxplorer.db.ApiDbMcu;

import java.io.File;

import org.w3c.dom.Element;

/**
 * The boards of the database (mcu/families.xml: {@code Board} elements with Name, Mcu (the CPN
 * of the MCU mounted) and Bsp ("true" when its board support package is shipped)).
 */
public class DbBoards {

	/**
	 * @param boardName the name of the board as a project file gives it
	 * @return the board, or null when the database has none of that name
	 */
	public static BoardInfo getBoardInfoFromCPN(String boardName) {
		if (boardName == null || boardName.isEmpty())
			return null;
		for (File f : DbUtils.familiesFiles()) {
			Element root = ApiDbMcu.readXml(f);
			if (root == null)
				continue;
			for (Element e : ApiDbMcu.children(root, "Board"))
				if (e.getAttribute("Name").equals(boardName))
					return new BoardInfo(boardName, e.getAttribute("Mcu"), "true".equalsIgnoreCase(e.getAttribute("Bsp")));
		}
		return null;
	}
}
