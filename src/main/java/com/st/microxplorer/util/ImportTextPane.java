package com.st.microxplorer.util;

import java.awt.Color;
import java.awt.Frame;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A log pane of the main window: the messages printed to it, one a line, errors in red, warnings
 * in orange and information in blue, each line indented by the indent last set. It may be printed
 * to from any thread; the text is added on the Swing event thread, in the order printed.
 */
@SuppressWarnings("serial")
public class ImportTextPane extends JTextPane implements IOutputUI {

	static final Logger log = LogManager.getLogger(ImportTextPane.class.getName());

	private static final Color ERROR = new Color(0xC00000);
	private static final Color WARNING = new Color(0xC06000);
	private static final Color INFO = new Color(0x0050A0);

	private int mIndent = 0;
	private boolean mOptionalMessageFlag = false;

	/**
	 * @param owner    the window the pane is shown in
	 * @param readOnly true: the user cannot edit the text
	 */
	public ImportTextPane(Frame owner, boolean readOnly) {
		setEditable(!readOnly);
	}

	/** Indents the lines printed from now on by this many spaces. */
	public void setIndent(int indent) {
		mIndent = indent;
	}

	@Override
	public void printMessage(String msg) {
		append(msg, null);
	}

	@Override
	public void printError(String msg) {
		append("Error: " + msg, ERROR);
	}

	@Override
	public void printWarning(String msg) {
		append("Warning: " + msg, WARNING);
	}

	@Override
	public void printInfo(String msg) {
		append("Info: " + msg, INFO);
	}

	@Override
	public void clearContext() {
		onEventThread(() -> setText(""));
	}

	/**
	 * Prints a report, in the order of its keys: a message whose key holds "INFO" as information,
	 * "WARNING" as a warning, any other as an error (e.g. MSG_ERROR_1, MSG_INFO_1).
	 */
	public void printMultipleError(Map<String, String> messages) {
		for (Map.Entry<String, String> e : new TreeMap<>(messages).entrySet()) {
			if (e.getKey().contains("INFO"))
				printInfo(e.getValue());
			else if (e.getKey().contains("WARNING"))
				printWarning(e.getValue());
			else
				printError(e.getValue());
		}
	}

	/** True: the optional messages are printed; false (the default): they are only logged. */
	public void setOptionalMessageFlag(boolean flag) {
		mOptionalMessageFlag = flag;
	}

	@Override
	public void optionalMessage(int level, String msg) {
		if (mOptionalMessageFlag)
			printMessage(msg);
		else
			log.debug("[" + level + "] " + msg);
	}

	private void append(String msg, Color color) {
		String line = " ".repeat(mIndent) + msg + "\n";
		onEventThread(() -> {
			SimpleAttributeSet style = new SimpleAttributeSet();
			if (color != null)
				StyleConstants.setForeground(style, color);
			StyledDocument doc = getStyledDocument();
			try {
				doc.insertString(doc.getLength(), line, style);
			} catch (BadLocationException e) {
				log.error("Cannot print " + line, e);
			}
			setCaretPosition(doc.getLength());
		});
	}

	private static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
