/*
 * Builds the home screen's new-project block as a single GridBag column of three sub-panels: a
 * light title panel on top, a dark-blue middle panel holding the start options and the
 * compare-projects entry, and a light bottom filler that takes the spare height. Every row is a
 * HomeNewTaskLinePanel that receives the shared MainPanel, a background colour, a title flag,
 * label text, optional button text and a foreground colour. Each sub-panel reuses one constraints
 * object and mutates it between adds. GridBagLayout keeps its own copy of the constraints on each
 * add, so later changes never move rows already placed.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.stobjects.STPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class HomeNewTaskPanel extends STPanel {

    /**
     * Stored only to be passed to every line panel built below.
     */
    private final MainPanel m_mainPanel;

    private static final int GAP = HomeMainPanel.MARGIN;
    /**
     * Half a margin wider than GAP; for example, a margin of 10 with a half-margin of 5 gives 15.
     */
    private static final int BIG_GAP = GAP + HomeMainPanel.MARGIN_HALF;

    /**
     * Button texts handed to the matching option lines as their button argument.
     */
    public static final String START_FROM_MCU_BUTTON_TXT = "ACCESS TO MCU SELECTOR";
    public static final String START_FROM_BOARD_BUTTON_TXT = "ACCESS TO BOARD SELECTOR";
    public static final String START_FROM_EXAMPLE_BUTTON_TXT = "ACCESS TO EXAMPLE SELECTOR";
    public static final String START_FROM_CROSSSELECTOR_BUTTON_TXT = "ACCESS TO CROSS SELECTOR";
    public static final String START_COMPARE_PROJECTS_BUTTON_TXT = " ACCESS TO COMPARE PROJECTS";

    public HomeNewTaskPanel(MainPanel mainPanel) {
        this.m_mainPanel = mainPanel;
        setLayout(new GridBagLayout());
        setBackground(STGraphicChart.LightBlueForGenericBoxes.getColor());

        JPanel CreateNewTask_topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c_top = new GridBagConstraints();
        c_top.fill = GridBagConstraints.HORIZONTAL;
        CreateNewTask_topPanel.setBackground(STGraphicChart.LightBlueForGenericBoxes.getColor());

        // The middle panel is an STPanel rather than a plain JPanel and is the only dark-blue one.
        JPanel CreateNewTask_middlePanel = new STPanel(new GridBagLayout());
        GridBagConstraints c_middle = new GridBagConstraints();
        c_middle.fill = GridBagConstraints.HORIZONTAL;
        CreateNewTask_middlePanel.setBackground(STGraphicChart.DarkBlue.getColor());

        JPanel CreateNewTask_bottomPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c_bottom = new GridBagConstraints();
        // BOTH, unlike the horizontal fill above, lets the filler line grow in both directions
        // inside the bottom panel.
        c_bottom.fill = GridBagConstraints.BOTH;
        CreateNewTask_bottomPanel.setBackground(STGraphicChart.LightBlueForGenericBoxes.getColor());


        // A title row with no button; the trailing HTML breaks add blank height under the text.
        HomeNewTaskLinePanel NewTaskLine1 =
                new HomeNewTaskLinePanel(this.m_mainPanel, STGraphicChart.LightBlueForGenericBoxes.getColor(), true, "<html><br>" +
                        "New Project" + "<br><br><br></html>", null, STGraphicChart.DarkBlue.getColor());
        c_top.weightx = 1.0d;
        c_top.insets = new Insets(0, HomeNewTaskPanel.BIG_GAP, 0, HomeNewTaskPanel.GAP);
        c_top.anchor = GridBagConstraints.FIRST_LINE_START;
        c_top.gridx = 0;
        c_top.gridy = 0;
        CreateNewTask_topPanel.add(NewTaskLine1, c_top);

        HomeNewTaskLinePanel NewTaskLine13 =
                new HomeNewTaskLinePanel(this.m_mainPanel, STGraphicChart.LightBlueForGenericBoxes.getColor(), true, "<html>" +
                        " <br> " + "Other Services " + "<br></html>", null, STGraphicChart.DarkBlue.getColor());
        c_middle.weightx = 1.0d;
        c_middle.insets = new Insets(5, 0, 5, 0);
        c_middle.anchor = GridBagConstraints.FIRST_LINE_START;
        c_middle.gridx = 0;
        // Row 4 is added before rows 0 to 3, but GridBagLayout orders cells by gridy, so this
        // header still appears below the example option.
        c_middle.gridy = 4;
        CreateNewTask_middlePanel.add(NewTaskLine13, c_middle);

        HomeNewTaskLinePanel NewTaskLine8 =
                new HomeNewTaskLinePanel(this.m_mainPanel, STGraphicChart.DarkBlue.getColor(), true, "",
                        START_COMPARE_PROJECTS_BUTTON_TXT, STGraphicChart.White.getColor());

        // With weightx 0 and no insets, the compare-projects row keeps its preferred width rather
        // than sharing spare width.
        c_middle.weightx = 0.0d;
        c_middle.gridx = 0;
        c_middle.gridy = 5;
        c_middle.insets = new Insets(0, 0, 0, 0);
        CreateNewTask_middlePanel.add(NewTaskLine8, c_middle);

        HomeNewTaskLinePanel NewTaskLine2 =
                new HomeNewTaskLinePanel(this.m_mainPanel, STGraphicChart.DarkBlue.getColor(), true, "<html>"
                        + "I need to :" + "<br><br></html>", null, STGraphicChart.White.getColor());
        // weightx must be set back to 1 here because the previous row left it at 0.
        c_middle.weightx = 1.0d;
        c_middle.gridx = 0;
        c_middle.gridy = 0;
        // Only this heading row has a top gap, which opens space under the middle panel's upper
        // edge.
        c_middle.insets = new Insets(GAP, HomeNewTaskPanel.BIG_GAP, 0, GAP);
        CreateNewTask_middlePanel.add(NewTaskLine2, c_middle);

        HomeNewTaskLinePanel NewTaskLine3 =
                new HomeNewTaskLinePanel(this.m_mainPanel, STGraphicChart.DarkBlue.getColor(), false, "Start My project from MCU",
                        START_FROM_MCU_BUTTON_TXT, STGraphicChart.White.getColor());
        c_middle.weightx = 1.0d;
        c_middle.gridx = 0;
        c_middle.gridy = 1;
        // Rows 1 to 3 are the three start options, each pairing a description with one of the
        // selector button texts.
        c_middle.insets = new Insets(0, HomeNewTaskPanel.BIG_GAP, GAP, HomeNewTaskPanel.BIG_GAP);
        CreateNewTask_middlePanel.add(NewTaskLine3, c_middle);

        HomeNewTaskLinePanel NewTaskLine5 =
                new HomeNewTaskLinePanel(this.m_mainPanel, STGraphicChart.DarkBlue.getColor(), false,
                        "Start My project from ST Board", START_FROM_BOARD_BUTTON_TXT, STGraphicChart.White.getColor());
        // weightx is still 1 from the row above, so it is not set again.
        c_middle.gridx = 0;
        c_middle.gridy = 2;
        c_middle.insets = new Insets(0, HomeNewTaskPanel.BIG_GAP, GAP, HomeNewTaskPanel.BIG_GAP);
        CreateNewTask_middlePanel.add(NewTaskLine5, c_middle);

        HomeNewTaskLinePanel NewTaskLine6 =
                new HomeNewTaskLinePanel(this.m_mainPanel, STGraphicChart.DarkBlue.getColor(), false,
                        "Start My project from Example", START_FROM_EXAMPLE_BUTTON_TXT, STGraphicChart.White.getColor());
        c_middle.gridx = 0;
        c_middle.gridy = 3;
        // The larger bottom inset on the last option separates it from the "Other Services" header
        // in row 4.
        c_middle.insets = new Insets(0, HomeNewTaskPanel.BIG_GAP, HomeNewTaskPanel.BIG_GAP, HomeNewTaskPanel.BIG_GAP);
        CreateNewTask_middlePanel.add(NewTaskLine6, c_middle);

        // Null text and null button make this row an empty spacer in light-blue tones.
        HomeNewTaskLinePanel NewTaskLine12 =
                new HomeNewTaskLinePanel(this.m_mainPanel, STGraphicChart.LightBlueForGenericBoxes.getColor(), false, null, null,
                        STGraphicChart.LightBlue.getColor());
        c_bottom.weightx = 1.0d;
        c_bottom.gridx = 0;
        c_bottom.gridy = 0;
        // The right-only inset matches the right margin used by the outer column.
        c_bottom.insets = new Insets(0, 0, 0, HomeNewTaskPanel.GAP);
        CreateNewTask_bottomPanel.add(NewTaskLine12, c_bottom);

        // Outer layout stacks the three sub-panels in rows 0, 1 and 2 at full width.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0d;
        // The top panel has no left margin, while the middle and bottom panels get one on both
        // sides.
        c.insets = new Insets(0, 0, 0, HomeMainPanel.MARGIN);
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridx = 0;
        c.gridy = 0;
        add(CreateNewTask_topPanel, c);

        c.insets = new Insets(0, HomeMainPanel.MARGIN, 0, HomeMainPanel.MARGIN);
        c.gridx = 0;
        c.gridy = 1;
        add(CreateNewTask_middlePanel, c);

        // Setting weighty and fill BOTH only now means they apply to the bottom panel alone, so it
        // absorbs extra height and keeps the upper panels pinned to the top.
        c.weighty = 1.0d;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, HomeMainPanel.MARGIN, HomeMainPanel.MARGIN, HomeMainPanel.MARGIN);
        c.gridx = 0;
        c.gridy = 2;
        add(CreateNewTask_bottomPanel, c);
    }

}
