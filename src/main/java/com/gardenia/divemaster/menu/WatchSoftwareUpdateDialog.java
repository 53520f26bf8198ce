/*
 * Shows a small dialog with a single button that starts a watch connection worker for the software
 * update transfer and a second button that hides the dialog. The constructor builds and packs the
 * controls before wiring them and before centring the dialog on the usable screen area.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class WatchSoftwareUpdateDialog extends javax.swing.JDialog {

    public WatchSoftwareUpdateDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        initComponentActions();
        setTitle(Global.resourceBundle.getString("MENU_ITEM_HELP_SOFTWARE_UPDATE"));
        final GraphicsEnvironment ge
                = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Centring relies on pack() in initComponents having set the size, for example (1280 -
        // 360) / 2 = 460 for x.
        final int x = (ge.getMaximumWindowBounds().width - getWidth()) / 2;
        final int y = (ge.getMaximumWindowBounds().height - getHeight()) / 2;
        setLocation(x, y);
    }

    private void initComponentActions() {
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                setVisible(false);
            }
        });
        // Each press creates a new worker bound to this dialog with the UPDATE_SOFTWARE transfer
        // type and calls execute, so repeated presses start separate workers.
        checkButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                final WatchConnectionSwingWorker connection
                        = new WatchConnectionSwingWorker(
                        WatchSoftwareUpdateDialog.this,
                        WatchConnectionSwingWorker.TransferType.UPDATE_SOFTWARE);
                connection.execute();
            }
        });
    }

    /**
     * Lays out a titled panel holding the check button with a minimum of 311 by 59 pixels, and
     * places the close button under it aligned to the right.
     */
    private void initComponents() {

        cancelButton = new javax.swing.JButton();
        panelCheckUpdate = new javax.swing.JPanel();
        checkButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        // This button is given empty text and is never added to the layout.
        cancelButton.setText("");

        // Closing the window disposes the dialog, whereas the close button only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        panelCheckUpdate.setBorder(javax.swing.BorderFactory.createTitledBorder(Global.resourceBundle.getString("DIALOG_BUTTON_CHECK_FIRMWARE_UPDATE")));

        checkButton.setText(Global.resourceBundle.getString("DIALOG_BUTTON_CHECK_FIRMWARE_NOW"));

        GroupLayout panelCheckUpdateLayout = new GroupLayout(panelCheckUpdate);
        panelCheckUpdate.setLayout(panelCheckUpdateLayout);
        panelCheckUpdateLayout.setHorizontalGroup(
                panelCheckUpdateLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, panelCheckUpdateLayout.createSequentialGroup().addContainerGap().add(checkButton, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE).addContainerGap()));
        panelCheckUpdateLayout.setVerticalGroup(
                panelCheckUpdateLayout.createParallelGroup(GroupLayout.LEADING).add(panelCheckUpdateLayout.createSequentialGroup().addContainerGap().add(checkButton, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE).addContainerGap()));

        closeButton.setText(Global.resourceBundle.getString("DIALOG_CLOSE"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, panelCheckUpdate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(GroupLayout.TRAILING, closeButton)).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(panelCheckUpdate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(closeButton).addContainerGap()));

        pack();
    }
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton checkButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel panelCheckUpdate;
}
