package com.st.microxplorer.maingui;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGuiConst;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One line of the home screen's New Project box: a text (a header in a larger font), and a button
 * under it. The MCU selector's button shows the list of the database's MCUs; the tool has no
 * board, example or project-comparison selector, so their buttons are shown disabled.
 */
@SuppressWarnings("serial")
public class HomeNewTaskLinePanel extends JPanel {

	/**
	 * @param text   the text (may be HTML), or null or "" for none
	 * @param button the button's text (one of HomeNewTaskPanel's *_BUTTON_TXT), or null for none
	 */
	public HomeNewTaskLinePanel(MainPanel mainPanel, Color background, boolean header, String text, String button, Color foreground) {
		super(new BorderLayout());
		setBackground(background);
		if (text != null && !text.isEmpty()) {
			JLabel label = new JLabel(text);
			label.setFont(header ? STFonts.getFONT_LARGE_BOLD() : STFonts.getFONT_MEDIUM_BOLD());
			label.setForeground(foreground);
			add(label, BorderLayout.NORTH);
		}
		if (button != null) {
			JButton b = new JButton(button.trim());
			b.setForeground(background);
			b.setBackground(foreground);
			b.setFont(STFonts.getFONT_MEDIUM_BOLD());
			b.setBorder(BorderFactory.createEmptyBorder(STGuiConst.resizeInt(6.0), STGuiConst.resizeInt(12.0),
					STGuiConst.resizeInt(6.0), STGuiConst.resizeInt(12.0)));
			if (button.equals(HomeNewTaskPanel.START_FROM_MCU_BUTTON_TXT))
				b.addActionListener(e -> mainPanel.showMcuSelection());
			else
				b.setEnabled(false);
			JPanel row = new JPanel(new BorderLayout());
			row.setOpaque(false);
			row.add(b, BorderLayout.WEST);
			add(row, BorderLayout.CENTER);
		}
	}
}
