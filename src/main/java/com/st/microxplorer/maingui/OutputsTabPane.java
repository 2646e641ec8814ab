/*
 * Hosts the main window's output tabs: MCU selection results, the general Output log, IPs
 * assignment rules and pin-to-pin compatibility, plus a compatible-MCU tab, a DDR log tab and a
 * help tab that are added or removed on demand. The constructor builds several ImportTextPane
 * logs, registers the Output pane as MxSystem's output, and listens to each pane for property
 * changes. Only an "ImportCompleted" event from the Output pane is acted on, by asking the
 * MainPanel to show the output area and selecting the Output tab. printMessage routes a message by
 * type and brings the Output tab forward for errors and warnings. reset strips every tab that is
 * not one of the fixed panes.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.stobjects.STScrollPane;
import com.st.microxplorer.util.IOutputUI;
import com.st.microxplorer.util.ImportTextPane;

import java.awt.Component;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JTabbedPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class OutputsTabPane extends JTabbedPane implements PropertyChangeListener {

    static final Logger log = LogManager.getLogger(OutputsTabPane.class.getName());

    private STScrollPane helpScrollPane;


    /**
     * Set by displayHelpInModelessDialog; true means the help tab has been taken out of this pane.
     */
    private boolean helpAsDialog;

    private final STScrollPane mcuselectionScrollPane;
    private STScrollPane outputScrollPane;
    private STScrollPane pinoutCompatibleScrollPane;

    private final STScrollPane ddrLogScrollPane;
    private final STScrollPane fsblSynchroLogScrollPane;
    private final STScrollPane pinToPinLogScrollPane;
    private final STScrollPane mLpbamLogScrollPane;

    MainPanel mainPanel;
    ImportTextPane outputLogPane = null;
    ImportTextPane ddrLogPane = null;
    private ImportTextPane fsblSynchroLogPane = null;
    private ImportTextPane pinToPinLogPane = null;
    ImportTextPane mLpbamLogPane = null;

    /**
     * DDR messages containing this marker are printed through the optional-message path rather
     * than as plain messages.
     */
    static final String DDR_HOST_TO_TARGET_MSG = "Host     >";

    static final String LPBAM_POSCHECK_PANEL_TITLE = "LPBAM Consistency check result";

    String htmlHeader = "";
    String htmlFooter = "";
    int FONT_SIZE = 13;

    private final static String OutputsTabPaneName = "OutputsTabPane";

    OutputsTabPane(MainPanel parentPanel) {

        setName(OutputsTabPaneName);
        final McuScanResultList scanResultList = new McuScanResultList(parentPanel);
        this.mcuselectionScrollPane = new STScrollPane(scanResultList);
        this.addTab("MCUs Selection", this.mcuselectionScrollPane);

        this.mainPanel = parentPanel;
        // mainPanel must be assigned before this line because each log pane is built with its
        // frame.
        this.outputLogPane = new ImportTextPane(this.mainPanel.getFrame(), true);
        // Registers the Output pane as the global output target.
        MxSystem.setOutput(this.outputLogPane);
        this.outputLogPane.addPropertyChangeListener(this);
        this.outputScrollPane = new STScrollPane(this.outputLogPane);
        this.addTab("Output", this.outputScrollPane);

        this.ddrLogPane = new ImportTextPane(mainPanel.getFrame(), true);
        this.ddrLogPane.addPropertyChangeListener(this);
        // The DDR pane gets no tab here; displayDdrLogOutputPanel(true) adds it later.
        this.ddrLogScrollPane = new STScrollPane(ddrLogPane);

        this.fsblSynchroLogPane = new ImportTextPane(mainPanel.getFrame(), true);
        this.fsblSynchroLogPane.addPropertyChangeListener(this);
        this.fsblSynchroLogScrollPane = new STScrollPane(fsblSynchroLogPane);
        this.addTab("IPs assignment rules", this.fsblSynchroLogScrollPane);

        this.pinToPinLogPane = new ImportTextPane(mainPanel.getFrame(), true);
        this.pinToPinLogPane.addPropertyChangeListener(this);
        this.pinToPinLogScrollPane = new STScrollPane(pinToPinLogPane);
        this.addTab("Pin to pin compatibility", this.pinToPinLogScrollPane);

        this.mLpbamLogPane = new ImportTextPane(mainPanel.getFrame(), true);
        this.mLpbamLogPane.addPropertyChangeListener(this);
        // The LPBAM pane is built and listened to, but no tab is added for it here.
        this.mLpbamLogScrollPane = new STScrollPane(mLpbamLogPane);
    }

    @SuppressWarnings("unused")
    private FocusListener newFocusListener() {
        return null;
    }

    /**
     * Acts only if a compatible tab exists, replacing it with an empty CompatibleMcuListUI
     * appended as the last tab.
     */
    public void resetCompatibleTab() {
        if (this.pinoutCompatibleScrollPane != null) {
            this.remove(this.pinoutCompatibleScrollPane);
            this.pinoutCompatibleScrollPane = new STScrollPane(new CompatibleMcuListUI());
            this.addTab("Compatible MCUs", this.pinoutCompatibleScrollPane);
        }
    }

    public void printIpsAssignmentRules(HashMap<String, String> faultyStatesList) {
        // Clearing first means each call shows only the given map, not earlier results.
        this.fsblSynchroLogPane.clearContext();
        this.fsblSynchroLogPane.printMultipleError(faultyStatesList);
    }

    public void clearPinToPinCompatibilityOutputTab() {
        this.pinToPinLogPane.clearContext();
    }

    public void printPinToPinLostItems(HashMap<String, String> pinToPinLostItems) {
        this.pinToPinLogPane.clearContext();

        this.pinToPinLogPane.printMultipleError(pinToPinLostItems);
    }

    /**
     * Any previous compatible tab is removed, and the new one always goes last.
     */
    public void updateCompatibleTab(CompatibleMcuListUI resultList) {
        if (this.pinoutCompatibleScrollPane != null) {
            this.remove(this.pinoutCompatibleScrollPane);
        }
        this.pinoutCompatibleScrollPane = new STScrollPane(resultList);
        this.addTab("Compatible MCUs", this.pinoutCompatibleScrollPane);
    }

    public boolean isHelpAsDialog() {
        return helpAsDialog;
    }

    /**
     * True removes the help tab; false re-adds it only when a help pane exists.
     */
    public void displayHelpInModelessDialog(boolean status) {
        this.helpAsDialog = status;

        if (this.helpAsDialog) {
            this.remove(this.helpScrollPane);
        } else if (this.helpScrollPane != null) {
            this.addTab("Help", this.helpScrollPane);
        }
    }

    public void showMcuSelection() {
        // Selects the MCU selection tab directly by its component.
        this.setSelectedComponent(this.mcuselectionScrollPane);
    }

    public void showPinoutCompatible() {
        this.setSelectedIndex(this.indexOfComponent(this.pinoutCompatibleScrollPane));
    }

    public void showHelpTag(String string) {
    }


    public void reset() {

        // After a removal, i is decremented so the tab that shifts into slot i is checked next.
        // For example, with five tabs and the one at index 4 removed, i drops to 3, the loop
        // raises it to 4, the count is now 4, and the loop ends.
        for (int i = 0; i < this.getTabCount(); i++) {

            Component comp = this.getComponent(i);

            if (comp instanceof STScrollPane) {
                STScrollPane scrollpane = (STScrollPane) comp;
                // These panes are kept; every other scroll pane, and any tab that is not an
                // STScrollPane, is removed.
                if ((scrollpane == helpScrollPane) || (scrollpane == mcuselectionScrollPane) || (scrollpane == outputScrollPane) || (scrollpane == ddrLogScrollPane)
                        || (scrollpane == fsblSynchroLogScrollPane) || (scrollpane == pinToPinLogScrollPane)) {
                    continue;
                } else {
                    this.remove(scrollpane);
                    i--;
                }
            } else {
                this.remove(comp);
                i--;
            }
        }
    }

    public IOutputUI getOutputManager() {
        return this.outputLogPane;
    }

    public void printMessage(int indent, String msg, int typeofMsg) {
        // 0: error, 1: warning, 2: plain message
        if ((this.isVisible()) && ((typeofMsg == 0) || (typeofMsg == 1))) {
            this.setSelectedIndex(this.indexOfComponent(this.outputScrollPane));
        }

        // The indent is set before printing so it applies to this message; a type other than 0, 1
        // or 2 sets the indent but prints nothing.
        this.outputLogPane.setIndent(indent);
        switch (typeofMsg) {
        case 0:
            this.outputLogPane.printError(msg);
            break;
        case 1:
            this.outputLogPane.printWarning(msg);
            break;
        case 2:
            this.outputLogPane.printMessage(msg);
            break;
        default:
            break;
        }
    }

    public void setOutTabVisible() {
        // Index 0 is the MCUs Selection tab, the first one added in the constructor.
        this.setSelectedIndex(0);
        this.setVisible(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Events from the other log panes reach this listener but are ignored.
        if (evt.getSource() == this.outputLogPane) {

            if (evt.getPropertyName().equals("ImportCompleted")) {
                this.mainPanel.showOutputTab(true);
                this.setSelectedIndex(this.indexOfComponent(this.outputScrollPane));
            }
        }
    }

    // getters and setters

    public STScrollPane getOutputScrollPane() {
        return outputScrollPane;
    }

    public void setOutputScrollPane(STScrollPane outputScrollPane) {
        this.outputScrollPane = outputScrollPane;
    }

    /**
     * False removes the DDR tab, and true appends it after the existing tabs.
     */
    public void displayDdrLogOutputPanel(boolean status) {
        if (!status) {
            this.remove(this.ddrLogScrollPane);
        } else {
            this.addTab("DDR Interactive logs", this.ddrLogScrollPane);
        }
    }

    public void printDdrInteractiveLogMessage(String msg) {
        // Every DDR message selects the DDR tab before it is printed.
        this.setSelectedIndex(this.indexOfComponent(this.ddrLogScrollPane));
        if (msg.contains(DDR_HOST_TO_TARGET_MSG)) {
            // The flag is on only around this single call, so later messages print normally.
            this.ddrLogPane.setOptionalMessageFlag(true);
            this.ddrLogPane.optionalMessage(4, msg);
            this.ddrLogPane.setOptionalMessageFlag(false);
        } else {
            this.ddrLogPane.printMessage(msg);
        }
    }

}
