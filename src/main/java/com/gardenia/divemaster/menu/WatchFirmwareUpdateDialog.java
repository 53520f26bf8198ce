/*
 * Shows a small modal dialog with one button that starts a firmware update transfer to the watch
 * and one that hides the dialog. The constructor builds the layout first, then wires the buttons,
 * then centres the dialog in the usable screen area, which only works once pack() has given the
 * dialog its size. The check button passes the dialog as the worker's parent, starts the worker in
 * the background and hides the dialog straight away, without waiting for the transfer to end.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import static com.gardenia.divemaster.core.Global.*;

public class WatchFirmwareUpdateDialog extends JDialog {

    /**
     * Creates new form WatchFirmwareUpdateDialog
     */
    public WatchFirmwareUpdateDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        initComponentActions();
        setTitle(resourceBundle.getString("MENU_ITEM_SETTING_WATCH_FIRMWARE_UPDATE"));
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Centres within the maximum window bounds, which exclude task bars; for example a usable
        // width of 1920 and a dialog 400 wide give x = 760. Before initComponents runs pack, the
        // width would still be 0.
        int x = (ge.getMaximumWindowBounds().width - this.getWidth()) / 2;
        int y = (ge.getMaximumWindowBounds().height - this.getHeight()) / 2;
        setLocation(x, y);
    }
    
    private void initComponentActions(){
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Hiding leaves the dialog undisposed; DISPOSE_ON_CLOSE applies only when the
                // window's own close control is used.
                setVisible(false);
            }
        });
        
        checkButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The dialog is the worker's parent even though it is hidden on the next line,
                // since execute returns before the transfer runs.
                WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(WatchFirmwareUpdateDialog.this, WatchConnectionSwingWorker.TransferType.UPDATE_FIRMWARE);
                connection.execute();
                setVisible(false);
            }
        });

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        cancelButton = new JButton();
        panelCheckUpdate = new JPanel();
        checkButton = new JButton();
        closeButton = new JButton();

        cancelButton.setText("");

        // Closing through the title bar releases the dialog's resources instead of just hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        panelCheckUpdate.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("DIALOG_BUTTON_CHECK_FIRMWARE_UPDATE")));

        checkButton.setText(resourceBundle.getString("DIALOG_BUTTON_CHECK_FIRMWARE_NOW"));

        GroupLayout panelCheckUpdateLayout = new GroupLayout(panelCheckUpdate);
        panelCheckUpdate.setLayout(panelCheckUpdateLayout);
        panelCheckUpdateLayout.setHorizontalGroup(
            panelCheckUpdateLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, panelCheckUpdateLayout.createSequentialGroup()
                .addContainerGap()
                .add(checkButton, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelCheckUpdateLayout.setVerticalGroup(
            panelCheckUpdateLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelCheckUpdateLayout.createSequentialGroup()
                .addContainerGap()
                .add(checkButton, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
                .addContainerGap())
        );

        closeButton.setText(resourceBundle.getString("DIALOG_CLOSE"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, panelCheckUpdate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(GroupLayout.TRAILING, closeButton))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(panelCheckUpdate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(closeButton)
                .addContainerGap())
        );

        // Sets the dialog to its preferred size; the constructor's centring reads this size.
        pack();
    }

    private JButton cancelButton;
    private JButton checkButton;
    private JButton closeButton;
    private JPanel panelCheckUpdate;
}
