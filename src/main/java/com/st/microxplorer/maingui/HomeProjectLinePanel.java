/*
 * Draws one row of the home recent-projects area: a bold title, a project path shown by file name
 * with its last-modified date, or plain text, optionally followed by an icon on the right. The
 * panel registers itself as mouse listener on its clickable labels and routes each click by the
 * label's name. A name ending in ".ioc" is loaded through the MainPanel's file manager plugin, and
 * any other name triggers its choose-and-load task. When a load returns 0, the path is removed
 * from the list passed in, the joined list is stored through the plugin, and a refresh event is
 * queued on the event thread.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.util.FileProperty;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class HomeProjectLinePanel extends JPanel implements MouseListener, MxSystemChangeEvents {

    private final MainPanel m_mainPanel;
    /**
     * Raw list of path strings held by reference from the caller, so removals made after a failed
     * load also change the caller's list.
     */
    private final ArrayList m_fileList;

    @SuppressWarnings("unchecked")
    HomeProjectLinePanel(MainPanel mainPanel, int width, boolean istitle, String text, String button, boolean sep, ArrayList fileList) {
        super();

        this.m_mainPanel = mainPanel;
        this.m_fileList = fileList;

        setLayout(new BorderLayout());
        setBackground(STGraphicChart.LightBlueForGenericBoxes.getColor());

        // The optional separator is drawn in white above the row's content.
        if (sep) {
            JSeparator SepLine = new JSeparator(SwingConstants.HORIZONTAL);
            SepLine.setForeground(STGraphicChart.WhiteFG.getColor());
            add(SepLine, BorderLayout.NORTH);
        }

        // A null text produces the tall blank spacer label further down instead of any text.
        if (text != null) {
            if (istitle) {
                // Creation of the TITLE SECTION
                JLabel LabelLine = new JLabel(text);
                LabelLine.setFont(STFonts.getFONT_LARGE_BOLD());
                LabelLine.setForeground(STGraphicChart.DarkBlue.getColor());
                add(LabelLine, BorderLayout.NORTH);
            } else {
                // Non-title text is treated as a path, and only its last segment is shown; for
                // example, "C:/work/demo.ioc" displays as "demo.ioc".
                File f = new File(text);
                String nameProject = f.getName();
                // Creation of the central part of the panel
                JLabel LabelLine = new JLabel();
                LabelLine.setForeground(STGraphicChart.DarkBlue.getColor());

                // Only .ioc rows are clickable and get a tooltip. The label's name holds the full
                // path so mouseClicked and the load handler can get it back.
                if (nameProject.toLowerCase().endsWith(".ioc")) {
                    LabelLine.setText(nameProject);
                    LabelLine.setFont(STFonts.getFONT_LARGE_REGULAR());
                    LabelLine.setToolTipText(text);
                    LabelLine.setName(text);
                    LabelLine.addMouseListener(this);
                    add(LabelLine, BorderLayout.CENTER);

                    // Creation of the central south part of the panel
                    FileProperty fileProperty = new FileProperty(text);
                    String fileDate = fileProperty.getFormatedDate();
                    // The date line is added only when FileProperty yields a non-empty formatted
                    // date.
                    if (!fileDate.isEmpty()) {
                        JLabel LabelDateLine = new JLabel("Last modified date : " + fileDate);
                        LabelDateLine.setFont(STFonts.getFONT_SMALL_ITALIC());
                        LabelDateLine.setForeground(STGraphicChart.DarkBlue.getColor());
                        add(LabelDateLine, BorderLayout.SOUTH);
                    }
                } else {
                    LabelLine.setText(text);
                    LabelLine.setFont(STFonts.getFONT_MEDIUM_BOLD());
                    add(LabelLine, BorderLayout.CENTER);
                }
            }
        } else {
            // Eleven HTML line breaks give this empty label its height.
            JLabel panel = new JLabel("<html><br><br><br><br><br><br><br><br><br><br><br></html>");
            panel.setBackground(STGraphicChart.LightBlueForGenericBoxes.getColor());
            add(panel, BorderLayout.CENTER);
        }

        // BUTTON Section
        String SE = IconsList.getOs();
        if (button != null) {
            JLabel ImageOpen = null;
            // The literal "ChoiceAndLoadConfig.png" selects the directory icon, and any other
            // non-null value gets the product icon chosen by OS.
            if (button.equals("ChoiceAndLoadConfig.png")) {
                ImageOpen = new JLabel(IconsList.DirectoryBig.getIcon(STGuiConst.resizeIntMax(32.0)));
            } else {
                ImageOpen = CreateJlabel(SE, ImageOpen);
            }
            ImageOpen.setBackground(STGraphicChart.LightBlueForGenericBoxes.getColor());
            // The icon carries the row text as its name, so a click on it follows the same routing
            // as the text label.
            ImageOpen.setName(text);
            ImageOpen.setBorder(BorderFactory.createEmptyBorder(STGuiConst.resizeInt(5.0), 0, 0, STGuiConst.resizeInt(10.0)));
            ImageOpen.addMouseListener(this);
            add(ImageOpen, BorderLayout.EAST);
        }
    }

    /**
     * The incoming label argument is ignored and replaced. An OS string containing "mac" picks the
     * macOS product icon, and both choices are sized with resizeIntMax(32.0).
     */
    public JLabel CreateJlabel(String se, JLabel ImageOpen) {
        if (se.contains("mac")) {
            ImageOpen = new JLabel(IconsList.ProductIconMacOs.getIcon(STGuiConst.resizeIntMax(32.0)));
        } else {
            ImageOpen = new JLabel(IconsList.ProductIcon.getIcon(STGuiConst.resizeIntMax(32.0)));
        }
        return ImageOpen;
    }

    // Listener Section
    @Override
    public void mouseClicked(MouseEvent e) {

        // The cast holds because this class adds itself as listener only to JLabels.
        JLabel lbl = (JLabel) e.getSource();

        // The label name decides the action: a name ending in .ioc loads that file, and anything
        // else runs the choose-and-load task.
        if (isnameProject(lbl.getName()))
        // Loadproject
        {
            // The wait cursor covers the plugin call and is restored once it returns.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            jButtonLoadConfigurationActionPerformed(e);
            setCursor(Cursor.getDefaultCursor());
        } else
        // SetlectAndLoadProject
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            jButtonChoiceAndLoadConfigurationActionPerformed(e);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Over a label the cursor becomes a hand, signalling that the label is clickable.
        if (e.getSource() instanceof JLabel) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * The last four characters must equal ".ioc", ignoring case, as in the constructor.
     */
    private boolean isnameProject(String s) {
        // The last four characters are compared, so "demo.IOC" gives ".IOC" and matches.
        boolean ret;
        int n = 4;

        int length = s.length();
        String ext = s.substring(length - n, length);

        if (ext.equalsIgnoreCase(".ioc")) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    private void jButtonChoiceAndLoadConfigurationActionPerformed(MouseEvent evt) {
        // Without a plugin the click does nothing.
        if (this.m_mainPanel.getFileManagerPlugin() != null) {
            this.m_mainPanel.getFileManagerPlugin().getSpecificTask(FileManagerPlugin.CHOOSE_AND_LOAD_PROJECT, null);
        }
    }

    private void jButtonLoadConfigurationActionPerformed(MouseEvent evt) {
        // The path comes from the label name set in the constructor.
        String sFilePathName = ((JLabel) evt.getSource()).getName();
        if (this.m_mainPanel.getFileManagerPlugin() != null) {
            // A return of 0 means the file is gone (FileManagerPlugin). Only then is the path
            // dropped from the recent list and the list persisted.
            int iReturn = (int) this.m_mainPanel.getFileManagerPlugin().getSpecificTask(FileManagerPlugin.LOAD_PROJECT, sFilePathName);
            if (iReturn == 0) {
                // updateList
                this.m_fileList.remove(sFilePathName);
                updateListInRegistry(this.m_fileList);
                // The refresh event is queued with invokeLater, so it runs after this click
                // handler has finished.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        MxSystem.MxFirePropertyChange("EventGuiListProjectRefresh", "ProjectLine", "null");
                    }
                });
            }

        }
    }

    /**
     * Joins the paths with ';', so ["a.ioc", "b.ioc"] becomes "a.ioc;b.ioc" and an empty list
     * becomes "". Its only caller runs it after checking that the plugin is non-null.
     */
    private void updateListInRegistry(ArrayList sFL) {

        String sCurrentList = "";

        // Joining the project paths with ';' separators.
        for (int i = 0; i < sFL.size(); i++) {
            if (sCurrentList.isEmpty()) {
                sCurrentList = (String) sFL.get(i);
            } else {
                sCurrentList = sCurrentList + ";" + sFL.get(i);
            }
        }
        this.m_mainPanel.getFileManagerPlugin().getSpecificTask(FileManagerPlugin.STORE_RECENT_PROJECTS, sCurrentList);
    }
}
