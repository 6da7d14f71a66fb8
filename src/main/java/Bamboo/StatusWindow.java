/*
 * Builds the main Swing window: the web server's state and the licence line at the top, the shared
 * recent log in a scrolling list in the centre, and a settings form on the right. The constructor
 * turns each row of SETTINGS into a label and an input and keeps each input in fields under its
 * preference key. save later reads those inputs back into CPrefs in the same order. Both the
 * constructor and save start a KeyWorker, and updateKey is static so the licence label can be
 * refreshed without a window reference.
 */
package Bamboo;

import Common.CKeys;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/*
 *
 * The main window: the web server's state, the recent log, the licence and the settings
 *
 */
public class StatusWindow extends JFrame
{
    // preference, label, and the value that stands while it is "Not Set!"
    private static final String[][] SETTINGS = {
        {Config.PREF_SEARCH_FOLDER, "Search folder", ""},
        {Config.PREF_PORT, "Server port", String.valueOf(Config.SERVER_PORT)},
        {Config.PREF_SEARCHTODAY, "Search today's folder", "false"},
        {Config.PREF_DATEFOLDERFORMAT, "Date folder format", Config.DEFAULT_DATEFOLDERFORMAT},
        {Config.PREF_VIEWTYPE, "View type", Config.DEFAULT_VIEWTYPE},
        {Config.PREF_SCANENABLED, "Scan enabled", Config.DEFAULT_SCANENABLED},
        {Config.PREF_TIMEOUT, "Timeout (seconds)", Config.DEFAULT_TIMEOUT},
        {Config.PREF_VIDEOFULLSCREEN, "Video full screen", Config.DEFAULT_VIDEOFULLSCREEN},
        {Config.PREF_PRODUCTS, "Products", Config.DEFAULT_PRODUCTS},
        {Config.PREF_PRINTSFOLDER, "Prints folder", Config.DEFAULT_PRINTS_FOLDER},
        {Config.PREF_BANNER, "Banner file", ""},
        {Config.PREF_BACKGROUND, "Background file", ""},
        {Config.PREF_LICENSE, "Licence serial", ""}
    };

    /**
     * Static so that the static updateKey can reach it; the constructor places it under the server
     * line.
     */
    private static final JLabel keyLabel = new JLabel();
    /**
     * Built on CLog.recentLog itself, so the list shows the entries the log keeps; refreshLog
     * scrolls it to the last one.
     */
    final JList logList = new JList(CLog.recentLog);
    /**
     * Keyed by preference name; the insertion order makes save walk the settings in the order
     * SETTINGS lists them.
     */
    final Map<String, JComponent> fields = new LinkedHashMap<>();

    public StatusWindow()
    {
        super("Bamboo " + Config.VERSION);

        // The server state is read once, when the window is built; this local label is not updated
        // if the server starts or stops later.
        JLabel serverLabel = new JLabel(Bamboo_2.serverRunning
                ? "Web server running at http://" + CNetwork.getIPAddress() + ":" + CPrefs.getStringPref(Config.PREF_PORT) + "/"
                : "Web server stopped");
        serverLabel.setForeground(Bamboo_2.serverRunning ? Config.GREEN : Config.RED);
        JPanel state = new JPanel(new GridLayout(0, 1));
        state.add(serverLabel);
        state.add(keyLabel);

        JPanel settings = new JPanel(new GridLayout(0, 2));
        for (String[] setting : SETTINGS)
        {
            String value = CPrefs.getStringPref(setting[0]);
            // A never-saved preference reads as PREF_NOTSET and the third column stands in, so an
            // unset port shows Config.SERVER_PORT rather than the marker.
            if (value.equals(Config.PREF_NOTSET))
            {
                value = setting[2];
            }
            JComponent field;
            // The view type is one choice from a fixed list, so it gets a combo box holding the
            // default and the two view values.
            if (setting[0].equals(Config.PREF_VIEWTYPE))
            {
                JComboBox<String> box = new JComboBox<>(new String[] {Config.DEFAULT_VIEWTYPE, Config.VIEW_IMAGES, Config.VIEW_VIDEOS});
                box.setSelectedItem(value);
                field = box;
            }
            else if (setting[2].equals("true") || setting[2].equals("false"))
            {
                // Any setting whose default is the text true or false becomes a checkbox, for
                // example search today's folder with default false; the stored value is compared
                // ignoring case.
                field = new JCheckBox("", value.equalsIgnoreCase("true"));
            }
            else
            {
                // Every other setting is free text, 25 columns wide, holding the stored value or
                // its default.
                field = new JTextField(value, 25);
            }
            settings.add(new JLabel(setting[1]));
            settings.add(field);
            fields.put(setting[0], field);
        }
        // Added after the 13 rows, the button becomes the 27th cell, so it lands in the left
        // column of a new row of the two-column grid.
        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(e -> save());
        settings.add(saveButton);

        add(state, BorderLayout.NORTH);
        add(new JScrollPane(logList), BorderLayout.CENTER);
        add(settings, BorderLayout.EAST);
        // Closing the window ends the whole program, web server included.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
        setVisible(true);

        // The licence line is first filled from the stored preferences, then the KeyWorker runs in
        // the background.
        updateKey();
        new KeyWorker().execute();
    }

    // an empty field leaves the setting unset, so that its default stands
    void save()
    {
        for (Map.Entry<String, JComponent> entry : fields.entrySet())
        {
            JComponent field = entry.getValue();
            String value;
            // Each kind of input is read back in the same text form the constructor accepted: the
            // combo's selected item, a checkbox's true or false, or a text field's trimmed text.
            if (field instanceof JComboBox)
            {
                value = (String) ((JComboBox) field).getSelectedItem();
            }
            else if (field instanceof JCheckBox)
            {
                value = String.valueOf(((JCheckBox) field).isSelected());
            }
            else
            {
                value = ((JTextField) field).getText().trim();
            }
            // Only a text field can be blank, so checkboxes and the combo always store a value; a
            // banner field left empty stores PREF_NOTSET, and the constructor later shows its
            // empty default again.
            CPrefs.setStringPref(entry.getKey(), value.isEmpty() ? Config.PREF_NOTSET : value);
        }
        CLog.log("Settings saved");
        // The licence is checked again, since the serial may have just changed.
        new KeyWorker().execute();
    }

    public void refreshLog()
    {
        // The scroll is queued onto the Swing event thread, since Swing components are to be
        // changed there; it targets the index of the newest log entry.
        SwingUtilities.invokeLater(() -> logList.ensureIndexIsVisible(CLog.recentLog.size() - 1));
    }

    public static void updateKey()
    {
        // Validity comes only from the stored licence-valid flag; the code and expiry are shown as
        // stored, and the colour follows the flag: green when valid, red in demo mode.
        boolean valid = CKeys.validKey();
        keyLabel.setText("Licence: " + CPrefs.getStringPref(Config.PREF_LICENSECODE) + ", expires "
                + CPrefs.getStringPref(Config.PREF_LICENSEEXPIRES) + (valid ? " (valid)" : " (not valid: demo mode)"));
        keyLabel.setForeground(valid ? Config.GREEN : Config.RED);
    }
}
