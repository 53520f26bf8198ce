/*
 * Provides a modal Swing dialog, hosting a JavaFX scene in a JFXPanel, for managing .pth path
 * files in two places: a library folder under the workout user path, and an ordered list of slot
 * files whose absolute paths are kept in Global.settings watch paths. The constructor sizes the
 * window and calls createScene, which builds both tables, the buttons and a WebView showing a
 * local map page on the JavaFX thread. The code reads and changes the map's points only by calling
 * page functions through webEngine.executeScript. To show a path, CreatePathFile rewrites the
 * page's data and the engine reloads. Swing dialogs are posted with EventQueue.invokeLater and
 * table rebuilds with Platform.runLater. A JNotify watch on the library folder is added when the
 * dialog is shown and removed when it is hidden, and keeps the library table in step with files
 * created, deleted or renamed there.
 */
package com.gardenia.gpsmaster.PathManager;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;
import com.gardenia.gpsmaster.fileHandler.PathToKMLCreator;
import com.sun.javafx.application.PlatformImpl;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.web.PromptData;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;

import org.apache.commons.io.FileUtils;

/**
 * Acts as its own ComponentListener so that becoming visible or hidden turns the library-folder
 * watch on or off.
 */
public class PathManager extends JDialog implements ComponentListener {

    /**
     * Created in createScene with the same Scene that jfxPanel shows; its owner is passed to the
     * input dialog used for JavaScript prompt() calls.
     */
    private Stage stage;
    /**
     * Web view that shows the map page; its preferred size is set by the resize timeline, not by
     * layout, because it sits in a plain Pane.
     */
    private WebView browser;
    /**
     * Swing-to-JavaFX bridge and the only child of the dialog; it must exist before createScene
     * runs, because the scene runnable installs the scene into it.
     */
    private JFXPanel jfxPanel;
    /**
     * Container for the web view; changes to its width or height start the redraw timeline.
     */
    private Pane browserPane;

    /**
     * Assigned on the JavaFX thread inside createScene; every executeScript call in this class
     * goes through it, so it has to be used on that thread after the scene runnable has run.
     */
    public WebEngine webEngine;
    /**
     * Id returned by JNotify.addWatch in componentShown; componentHidden passes it back to remove
     * that same watch.
     */
    private int pathWatchID;

    /**
     * Rows are PathLibraryFiles, one for each .pth file in the library folder, numbered from 0 in
     * sorted-name order; it is rebuilt by refreshPathLibraryTable.
     */
    private final TableView pathLibraryTable = new TableView();
    /**
     * Rows are CurrentLibraryFiles, one for each settings watch-path entry, so a row index is also
     * the index of its slot in the settings array.
     */
    private final TableView currentLibraryTable = new TableView();

    /**
     * Full path of the .pth file last loaded into the map, set in loadSelectedItem; the export
     * button reads it, so it exports that file and not any unsaved edits on the map.
     */
    private String lastSelectedPath;

    /**
     * Set by the new-path button, and read and cleared by saveNewPath.
     */
    private boolean newPathCreated = false;

    /**
     * Used only for the console log line in updateDistance; it shows between 1 and 3 fraction
     * digits, e.g. 2 prints as 2.0 and 1.23456 as 1.235 in an English locale.
     */
    NumberFormat distanceNumberFormat = NumberFormat.getInstance();
    /**
     * Read-only field built in createScene that holds the formatted total distance; updateDistance
     * writes it.
     */
    TextField distanceValue;

    /**
     * Configures the log formatter and then builds the UI. The JavaFX part of createScene runs on
     * the JavaFX application thread, so fields set there, such as webEngine, belong to that
     * thread.
     */
    public PathManager(Frame parent, boolean modal) {
        super(parent, modal);

        distanceNumberFormat.setMaximumFractionDigits(3);
        distanceNumberFormat.setMinimumFractionDigits(1);

        System.out.println("testing");

        initComponents();
    }

    /**
     * Sizes the dialog from the usable screen area, which getMaximumWindowBounds gives without
     * taskbars. The minimum is 50% by 60% of that area, and both the preferred and actual sizes
     * are 80% by 90%. For example, bounds of 1920x1040 give a 1536x936 window placed at (192, 52),
     * which centers it.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.getScreenSize();

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        setMinimumSize(new Dimension((int) (ge.getMaximumWindowBounds().width * 0.5), (int) (ge.getMaximumWindowBounds().height * 0.6)));
        setPreferredSize(new Dimension((int) (ge.getMaximumWindowBounds().width * 0.8), (int) (ge.getMaximumWindowBounds().height * 0.9)));
        setSize(new Dimension((int) (ge.getMaximumWindowBounds().width * 0.8), (int) (ge.getMaximumWindowBounds().height * 0.9)));

        // Uses getWidth and getHeight after setSize, so the offsets come from the size just
        // applied.
        int x = (ge.getMaximumWindowBounds().width - getWidth()) / 2;
        int y = (ge.getMaximumWindowBounds().height - getHeight()) / 2;

        setLocation(x, y);

        // Registers this dialog as its own listener so that componentShown and componentHidden
        // manage the folder watch.
        addComponentListener(this);

        // The panel is created before createScene because the scene runnable calls
        // jfxPanel.setScene.
        jfxPanel = new JFXPanel();
        createScene();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // One grid cell with BOTH fill and weights of 1, so the JavaFX panel takes all of the
        // dialog's space as it is resized.
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 1;
        add(jfxPanel, c);

    }

    /**
     * Builds the whole JavaFX UI in one runnable. The order is: bottom buttons, table bars and
     * handlers, table columns, table contents, map engine, layout and resize timeline, and finally
     * selection of the first slot so the map opens on it.
     */
    private void createScene() {
        // PlatformImpl.startup starts the JavaFX toolkit if needed and runs the runnable on the
        // JavaFX application thread, which every table and webEngine call inside it relies on.
        PlatformImpl.startup(new Runnable() {
            @Override
            public void run() {
                //bottom buttons
                final BorderPane buttonsPane = new BorderPane();
                final HBox leftButtonBox = new HBox();
                final HBox rightButtonBox = new HBox();

                // Button labels and tooltips all come from the shared resource bundle.
                final Button deleteOnePoint = new Button(Global.resourceBundle.getString("MAP_DELETE_ONE_WAYPOINT"));
                final Button deleteAllPoints = new Button(Global.resourceBundle.getString("MAP_DELETE_ALL_WAYPOINT"));
                final Button newPath = new Button(Global.resourceBundle.getString("DIALOG_NEW_PATH"));
                final Button savePath = new Button(Global.resourceBundle.getString("DIALOG_SAVE_PATH"));
                final Button exportGE = new Button(Global.resourceBundle.getString("DIALOG_EXPORT_TO_GE"));
                exportGE.setTooltip(new Tooltip(Global.resourceBundle.getString("DIALOG_OPEN_GOOGLE_EARTH")));

                final Label distanceLabel = new Label(Global.resourceBundle.getString("COMBO_DISTANCE"));
                distanceLabel.setFont(new Font(16));

                // Not editable because updateDistance fills it from the map's own distance.
                distanceValue = new TextField();
                distanceValue.setEditable(false);

                leftButtonBox.setAlignment(Pos.CENTER);
                leftButtonBox.setPadding(new Insets(10, 10, 10, 10));
                leftButtonBox.setSpacing(10);
                leftButtonBox.getChildren().addAll(newPath, savePath, exportGE);
                rightButtonBox.setAlignment(Pos.CENTER);
                rightButtonBox.setPadding(new Insets(10, 10, 10, 10));
                rightButtonBox.setSpacing(10);
                rightButtonBox.getChildren().addAll(distanceLabel, distanceValue, deleteOnePoint, deleteAllPoints);
                buttonsPane.setLeft(leftButtonBox);
                buttonsPane.setRight(rightButtonBox);
                // Background colour depends on isNBModel; the 8-digit hex colours end in an alpha
                // byte, which makes the bar partly transparent over the scene.
                buttonsPane.setStyle(
                        (Global.settings.isNBModel() ? "-fx-background-color: #B8002BDD" : "-fx-background-color: #3388DDDD"));
                deleteOnePoint.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // deleteMarker is a function of the loaded map page; the distance is read
                        // again afterwards because removing a point changes the total.
                        webEngine.executeScript("deleteMarker()");
                        updateDistance();
                    }
                });
                deleteAllPoints.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // clearMap empties the map on the page; the distance field then shows the
                        // page's new total.
                        webEngine.executeScript("clearMap()");
                        updateDistance();
                    }
                });
                newPath.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Raises the flag that saveNewPath checks, then clears the map.
                        // lastSelectedPath is left as it was.
                        newPathCreated = true;
                        webEngine.executeScript("clearMap()");
                        updateDistance();
                    }
                });
                savePath.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent t) {
                        // Points are read here on the JavaFX thread, because executeScript needs
                        // it, before the Swing dialog is posted. getWaypointList returns an empty
                        // list on any script or parse error, and then nothing is shown.
                        final ArrayList<PthPoint> waypoints = getWaypointList();

                        if (waypoints.size() > 0) {
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    // The dialog is modal, so setVisible returns only after it
                                    // closes; the slot table is then rebuilt from settings. The
                                    // selected slot index of the current table is passed to the
                                    // dialog.
                                    new SavePathDialog(PathManager.this, true,
                                            waypoints,
                                            currentLibraryTable.getSelectionModel().getSelectedIndex()).setVisible(true);
                                    refreshCurrentPathTable(false);
                                }
                            });
                        }
                    }
                });
                exportGE.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent t) {

                        try {
                            // The KML file name is the .pth file name with every ".pth" removed,
                            // e.g. Lake.pth gives Lake. The points are read from that file on
                            // disk, not from the map.
                            File file = new File(lastSelectedPath);
                            PathToKMLCreator ptkml = new PathToKMLCreator(file.getName().replace(".pth", ""));
                            ptkml.CreateFile(new PthHandler(lastSelectedPath).getPointList());

                        } catch (IOException ex) {
                            // A failed export is only logged; nothing is shown to the user.
                            Logger.getLogger(PathManager.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });

                //top bar
                TitledPane titledPane = new TitledPane();
                // The titled pane holds both tables above the map.
                titledPane.setText(Global.resourceBundle.getString("MENU_ITEM_PATH_PATH_MANAGER"));

                final HBox pathTablePanes = new HBox();
                final BorderPane pathLibraryPane = new BorderPane();
                final BorderPane currentLibraryPane = new BorderPane();

                // Library bar: label on the left, delete button in the center.
                final BorderPane pathLibraryBar = new BorderPane();
                pathLibraryBar.setPadding(new Insets(5, 0, 5, 0));

                pathLibraryBar.setLeft(new Label(Global.resourceBundle.getString("DIALOG_PATH_LIBRARY")));
                Button deleteLibraryPathButton = new Button(Global.resourceBundle.getString("DIALOG_DEL"));
                pathLibraryBar.setCenter(deleteLibraryPathButton);

                deleteLibraryPathButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Reads the selected library row; with no selection the handler returns
                        // before building a file or showing a prompt.
                        final TableView.TableViewSelectionModel selectionModel = pathLibraryTable.getSelectionModel();
                        System.out.println((PathLibraryFiles) selectionModel.getSelectedItem());
                        final PathLibraryFiles pathFile = (PathLibraryFiles) selectionModel.getSelectedItem();
                        if (pathFile == null) {
                            return;
                        }

                        // Library files live under the workout user path plus the library folder
                        // constant, named by the row's item name plus ".pth".
                        final File file = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER + pathFile.getItemName() + ".pth");
                        System.out.println(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER + pathFile.getItemName() + ".pth");

                        // The confirmation is a Swing JOptionPane, so it is posted to the EDT
                        // rather than shown on the JavaFX thread.
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                int confirmDelete = JOptionPane.showConfirmDialog(PathManager.this, Global.resourceBundle.getString("MESSAGE_CONFIRM_DELETE"), null, JOptionPane.YES_NO_OPTION);
                                if (confirmDelete == JOptionPane.YES_OPTION) {
                                    // The delete result is not checked; while the dialog is shown,
                                    // the JNotify delete callback also refreshes the library
                                    // table.
                                    file.delete();

                                    // The table belongs to the JavaFX thread.
                                    Platform.runLater(() -> refreshPathLibraryTable());
                                    // Reloads the map from the current-slot table selection, so it
                                    // stops showing the library path that was just deleted;
                                    // loadSelectedItem posts its own work to the JavaFX thread.
                                    loadSelectedItem(false);
                                }
                            }
                        });
                    }
                });

                // Current-slot bar: label on the left, with the import and delete buttons side by
                // side in the center.
                final BorderPane currentLibraryBar = new BorderPane();
                currentLibraryBar.setPadding(new Insets(5, 0, 5, 0));
                currentLibraryBar.setLeft(new Label(Global.resourceBundle.getString("DIALOG_CURRENT_PATH")));
                final Button importPathButton = new Button(Global.resourceBundle.getString("MENU_ITEM_FILE_IMPORT"));
                final Button deleteCurrentPathButton = new Button(Global.resourceBundle.getString("DIALOG_DEL"));
                final HBox currentLibButtonBar = new HBox();
                currentLibButtonBar.setAlignment(Pos.CENTER);
                currentLibButtonBar.setSpacing(10.0);
                currentLibButtonBar.getChildren().addAll(importPathButton, deleteCurrentPathButton);
                currentLibraryBar.setCenter(currentLibButtonBar);

                importPathButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                // KMLReader is given the dialog as its parent. When readFile
                                // returns true, the selected slot's settings entry is replaced
                                // with the reader's file name.
                                KMLReader kmlReader = new KMLReader(PathManager.this);
                                if (kmlReader.readFile()) {
                                    final TableView.TableViewSelectionModel currentPathModel = currentLibraryTable.getSelectionModel();
                                    String[] paths = Global.settings.getWatchPaths();
                                    paths[currentPathModel.getSelectedIndex()] = kmlReader.getFileName();
                                    Global.settings.setWatchPaths(paths);
                                    // Reload is true, so the map switches to the imported path
                                    // after the table is rebuilt.
                                    refreshCurrentPathTable(true);
                                }
                            }
                        });

                    }
                });

                deleteCurrentPathButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Slot files live directly in the workout user folder, joined with
                        // File.separatorChar, unlike the library files in their own folder.
                        final TableView.TableViewSelectionModel selectionModel = currentLibraryTable.getSelectionModel();
                        final CurrentLibraryFiles pathFile = (CurrentLibraryFiles) selectionModel.getSelectedItem();
                        final File file = new File(Global.settings.getWorkoutUserPath(false) + File.separatorChar + pathFile.getItemName() + ".pth");

                        // If the slot's file is absent, which includes an empty slot shown as
                        // "---", the handler returns without asking.
                        if (!file.exists()) {
                            return;
                        }

                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                int confirmDelete = JOptionPane.showConfirmDialog(PathManager.this, Global.resourceBundle.getString("MESSAGE_CONFIRM_DELETE"), null, JOptionPane.YES_NO_OPTION);
                                if (confirmDelete == JOptionPane.YES_OPTION) {
                                    file.delete();

                                    // After deletion the rebuild finds the file missing, shows the
                                    // row as "---" with 0 waypoints, blanks that settings entry,
                                    // and reloads the map.
                                    refreshCurrentPathTable(true);
                                }
                            }
                        });
                    }
                });

                //path tables
                pathTablePanes.setPadding(new Insets(5, 5, 5, 5));
                pathTablePanes.setSpacing(10);

                // Both tables are capped at 160 pixels high so the map below gets the remaining
                // height.
                pathLibraryTable.setMaxHeight(160);
                currentLibraryTable.setMaxHeight(160);

                TableColumn pathItem = new TableColumn(Global.resourceBundle.getString("DIALOG_ITEM"));
                TableColumn pathDescription = new TableColumn(Global.resourceBundle.getString("DIALOG_PATH_DESCRIPTION"));

                // The library description column edits in place with a text field; committing an
                // edit renames the file on disk.
                pathLibraryTable.setEditable(true);
                pathDescription.setEditable(true);
                pathDescription.setCellValueFactory(
                        new PropertyValueFactory<PathLibraryFiles, String>("itemName"));
                pathDescription.setCellFactory(
                        TextFieldTableCell.forTableColumn());
                pathDescription.setOnEditCommit(
                        new EventHandler<TableColumn.CellEditEvent<PathLibraryFiles, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<PathLibraryFiles, String> t) {
                        // An empty name is refused by rebuilding the table, which puts the old
                        // name back in the row.
                        if (t.getNewValue().length() <= 0) {
                            refreshPathLibraryTable();
                            return;
                        }
                        final File originalFile = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER + t.getOldValue() + ".pth");
                        final File renamedFile = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER + t.getNewValue() + ".pth");

                        // If a file with the new name already exists, a message is shown and the
                        // table is rebuilt so the row shows the old name again.
                        if (renamedFile.exists()) {
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    JOptionPane.showMessageDialog(PathManager.this, Global.resourceBundle.getString("DIALOG_DUPLICATE_FILENAME"));
                                    refreshPathLibraryTable();
                                }
                            });
                        } else {
                            // The rename result is not checked; the JNotify rename callback
                            // rebuilds the table and selects the row with the new name.
                            originalFile.renameTo(renamedFile);
                        }
                    }
                });

                // With the constrained resize policy the columns share the table width, and these
                // minimums keep the description column wider.
                pathItem.setMinWidth(50.0);
                pathDescription.setMinWidth(150.0);

                pathLibraryTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                pathLibraryTable.getColumns().addAll(pathItem, pathDescription);
                HBox.setHgrow(pathLibraryPane, Priority.ALWAYS);

                TableColumn libraryItem = new TableColumn(Global.resourceBundle.getString("DIALOG_ITEM"));
                TableColumn libraryDescription = new TableColumn(Global.resourceBundle.getString("DIALOG_PATH_DESCRIPTION"));
                TableColumn libraryWaypoint = new TableColumn(Global.resourceBundle.getString("DIALOG_WAYPOINT"));

                // The current-slot description column also edits in place; committing renames the
                // slot file and updates its settings entry.
                currentLibraryTable.setEditable(true);
                libraryDescription.setEditable(true);
                libraryDescription.setCellValueFactory(
                        new PropertyValueFactory<CurrentLibraryFiles, String>("itemName"));
                libraryDescription.setCellFactory(
                        TextFieldTableCell.forTableColumn());
                libraryDescription.setOnEditCommit(
                        new EventHandler<TableColumn.CellEditEvent<CurrentLibraryFiles, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<CurrentLibraryFiles, String> t) {
                        // An empty name puts the old name back by rebuilding the table, without
                        // reloading the map.
                        if (t.getNewValue().length() <= 0) {
                            refreshCurrentPathTable(false);
                            return;
                        }
                        // Both the old and the new file sit directly in the workout user folder.
                        final File originalFile = new File(Global.settings.getWorkoutUserPath(false) + File.separatorChar + t.getOldValue() + ".pth");
                        final File renamedFile = new File(Global.settings.getWorkoutUserPath(false) + File.separatorChar + t.getNewValue() + ".pth");
                        String[] paths = Global.settings.getWatchPaths();

                        // The duplicate check compares against the absolute paths stored in the
                        // slots, so it refuses a name that another slot already uses.
                        if (Arrays.asList(paths).contains(renamedFile.getAbsolutePath())) {
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    JOptionPane.showMessageDialog(PathManager.this, Global.resourceBundle.getString("DIALOG_DUPLICATE_FILENAME"));
                                }
                            });
                        } else {
                            // A file with the new name that no slot refers to is deleted first,
                            // because File.renameTo may fail when the target exists, and is then
                            // replaced by the renamed file.
                            if (renamedFile.exists()) {
                                renamedFile.delete();
                            }

                            originalFile.renameTo(renamedFile);
                            // The edited row index is the slot index, so that slot now refers to
                            // the renamed file.
                            paths[t.getTablePosition().getRow()] = renamedFile.getAbsolutePath();
                            Global.settings.setWatchPaths(paths);
                        }
                        // Runs in both branches; after a refusal it puts the old name back in the
                        // row.
                        refreshCurrentPathTable(false);
                    }
                });

                // Minimum widths for the current-slot columns; the constrained resize policy
                // spreads any extra width among them.
                libraryItem.setMinWidth(80.0);
                libraryDescription.setMinWidth(150.0);
                libraryWaypoint.setMinWidth(80.0);

                currentLibraryTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                currentLibraryTable.getColumns().addAll(libraryItem, libraryDescription, libraryWaypoint);

                HBox.setHgrow(currentLibraryPane, Priority.ALWAYS);

                //buttons for the path tables
                final VBox pathLibraryOptions = new VBox();
                // The first arrow button copies the selected library file into the selected slot;
                // the second copies the selected slot's file into the library.
                Button pathToCurrentButton = new Button("\u21d2");
                Button pathFromCurrentButton = new Button("\u21d0");

                pathLibraryOptions.setPadding(new Insets(5, 5, 5, 5));
                pathLibraryOptions.setSpacing(10);
                pathLibraryOptions.setAlignment(Pos.CENTER);
                pathLibraryOptions.getChildren().addAll(pathToCurrentButton, pathFromCurrentButton);

                pathToCurrentButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // The source is the selected library file, and the destination is a file
                        // with the same name directly in the workout user folder.
                        TableView.TableViewSelectionModel selectionModel = pathLibraryTable.getSelectionModel();
                        PathLibraryFiles pathFile = (PathLibraryFiles) selectionModel.getSelectedItem();

                        TableView.TableViewSelectionModel currentPathModel = currentLibraryTable.getSelectionModel();
                        final CurrentLibraryFiles currentFile = (CurrentLibraryFiles) currentPathModel.getSelectedItem();

                        final File sourceFile = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER + pathFile.getItemName() + ".pth");
                        final File destinationFile = new File(Global.settings.getWorkoutUserPath(false) + File.separatorChar + pathFile.getItemName() + ".pth");
                        final String[] paths = Global.settings.getWatchPaths();

                        // If a slot already refers to the destination, the copy goes to that slot
                        // after confirmation, not to the selected one, so two slots never refer to
                        // the same copied file.
                        if (Arrays.asList(paths).contains(destinationFile.getAbsolutePath())) {
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    int response = JOptionPane.showConfirmDialog(PathManager.this,
                                            Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                                    if (response == JOptionPane.YES_OPTION) {
                                        // confirmCopyFile takes a 1-based item number: a slot
                                        // found at index 2 is passed as 3 and written back to
                                        // index 2.
                                        // The table belongs to the JavaFX thread.
                                        Platform.runLater(() -> confirmCopyFile(sourceFile, destinationFile, Arrays.asList(paths).indexOf(destinationFile.getAbsolutePath()) + 1));
                                    }
                                }
                            });
                        } else {
                            // When no slot holds the file yet, the copy goes to the selected row,
                            // using its item number.
                            confirmCopyFile(sourceFile, destinationFile, currentFile.getItemNumber());
                        }
                    }

                    // Reads settings again, copies the file (FileUtils.copyFile overwrites an
                    // existing destination), stores its absolute path at itemNumber - 1, saves,
                    // and rebuilds with a reload so the map shows the copy. If the copy throws,
                    // settings are left unchanged because they are written only after the copy.
                    private void confirmCopyFile(File sourceFile, File destinationFile, int itemNumber) {
                        try {
                            String[] currentLibFiles = Global.settings.getWatchPaths();
                            FileUtils.copyFile(sourceFile, destinationFile);
                            currentLibFiles[itemNumber - 1] = destinationFile.getAbsolutePath();
                            Global.settings.setWatchPaths(currentLibFiles);
                            refreshCurrentPathTable(true);
                        } catch (IOException ex) {
                            Logger.getLogger(PathManager.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        // Runs even after a failed copy. It moves the selection to the target
                        // slot, e.g. item number 3 selects row 2, which can differ from the row
                        // selected before.
                        currentLibraryTable.getSelectionModel().select(itemNumber - 1);
                    }
                });

                pathFromCurrentButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Copies the selected slot's file into the library folder under the same
                        // name.
                        TableView.TableViewSelectionModel currentPathModel = currentLibraryTable.getSelectionModel();
                        final CurrentLibraryFiles currentFile = (CurrentLibraryFiles) currentPathModel.getSelectedItem();

                        final File sourceFile = new File(Global.settings.getWorkoutUserPath(false) + File.separatorChar + currentFile.getItemName() + ".pth");
                        final File destinationFile = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER + currentFile.getItemName() + ".pth");

                        // A missing source, such as an empty "---" slot, only shows a message and
                        // copies nothing.
                        if (!sourceFile.exists()) {
                            EventQueue.invokeLater(new Runnable() {
                                public void run() {
                                    JOptionPane.showMessageDialog(PathManager.this,
                                            Global.resourceBundle.getString("DIALOG_EMPTY_PATH"));
                                }
                            });
                            return;
                        }

                        try {
                            // An existing library file is overwritten only after a Swing
                            // confirmation; in that case the copy runs on the EDT once the user
                            // answers.
                            if (destinationFile.exists()) {
                                EventQueue.invokeLater(new Runnable() {
                                    public void run() {
                                        int response = JOptionPane.showConfirmDialog(PathManager.this,
                                                Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                                        if (response == JOptionPane.YES_OPTION) {
                                            try {
                                                FileUtils.copyFile(sourceFile, destinationFile);
                                            } catch (IOException ex) {
                                                Logger.getLogger(PathManager.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // A new file in the library folder triggers the JNotify create
                                // callback, which rebuilds the library table and selects the new
                                // row.
                                FileUtils.copyFile(sourceFile, destinationFile);
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(PathManager.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                });

                final VBox currentLibraryOptions = new VBox();
                currentLibraryOptions.setPadding(new Insets(5, 5, 5, 5));

                // The watch icon is loaded from the classpath root and shared by both transfer
                // buttons.
                Image watchImage = new Image(getClass().getResourceAsStream("/watch.png"));

                Button pathMoveUpButton = new Button("\u21d1");
                Button pathMoveDownButton = new Button("\u21d3");
                // The send button shows its icon to the right of the text, and the receive button
                // uses the default left placement.
                Button pathToWatchButton = new Button("PC \u21d2", new ImageView(watchImage));
                pathToWatchButton.setContentDisplay(ContentDisplay.RIGHT);
                Button pathFromWatchButton = new Button("\u21d2 PC", new ImageView(watchImage));
                pathToWatchButton.setTooltip(new Tooltip(Global.resourceBundle.getString("DIALOG_SEND_PATHS")));
                pathFromWatchButton.setTooltip(new Tooltip(Global.resourceBundle.getString("DIALOG_RECEIVE_PATHS")));

                // MAX_VALUE widths let the four buttons stretch to the width of the VBox, so they
                // line up.
                pathMoveUpButton.setMaxWidth(Double.MAX_VALUE);
                pathMoveDownButton.setMaxWidth(Double.MAX_VALUE);
                pathToWatchButton.setMaxWidth(Double.MAX_VALUE);
                pathFromWatchButton.setMaxWidth(Double.MAX_VALUE);
                currentLibraryOptions.setSpacing(10);
                currentLibraryOptions.setAlignment(Pos.CENTER);
                currentLibraryOptions.getChildren().addAll(pathToWatchButton, pathFromWatchButton,
                        pathMoveUpButton, pathMoveDownButton);

                // Swaps the selected slot with the one above it in settings; index 0, or no
                // selection (-1), returns at once. Example: with index 3 selected, entries 3 and 2
                // swap, the rebuild keeps index 3 selected, and selectPrevious moves to 2 so the
                // selection follows the moved path.
                pathMoveUpButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        TableView.TableViewSelectionModel currentPathModel = currentLibraryTable.getSelectionModel();
                        int currentSelectedIndex = currentPathModel.getSelectedIndex();

                        if (currentSelectedIndex <= 0) {
                            return;
                        }

                        String[] currentLibFiles = Global.settings.getWatchPaths();
                        String temp = currentLibFiles[currentSelectedIndex];
                        currentLibFiles[currentSelectedIndex] = currentLibFiles[currentSelectedIndex - 1];
                        currentLibFiles[currentSelectedIndex - 1] = temp;
                        Global.settings.setWatchPaths(currentLibFiles);

                        refreshCurrentPathTable(false);

                        currentLibraryTable.getSelectionModel().selectPrevious();
                    }
                });

                // Swaps the selected slot with the one below it in settings; it does nothing at
                // index 9 or above. Example: with index 4 selected, entries 4 and 5 swap and
                // selectNext moves the selection to 5.
                pathMoveDownButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        TableView.TableViewSelectionModel currentPathModel = currentLibraryTable.getSelectionModel();
                        int currentSelectedIndex = currentPathModel.getSelectedIndex();

                        if (currentSelectedIndex >= 9) {
                            return;
                        }

                        String[] currentLibFiles = Global.settings.getWatchPaths();
                        String temp = currentLibFiles[currentSelectedIndex];
                        currentLibFiles[currentSelectedIndex] = currentLibFiles[currentSelectedIndex + 1];
                        currentLibFiles[currentSelectedIndex + 1] = temp;
                        Global.settings.setWatchPaths(currentLibFiles);

                        refreshCurrentPathTable(false);

                        currentLibraryTable.getSelectionModel().selectNext();
                    }
                });

                // On the EDT, deletes every .pth file in the workout user folder and then starts a
                // READ_PATHS transfer that is handed this dialog through setPathManager, in that
                // order.
                pathFromWatchButton.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                deletePathFiles();
                                WatchConnectionSwingWorker conn = new WatchConnectionSwingWorker(PathManager.this, WatchConnectionSwingWorker.TransferType.READ_PATHS);
                                conn.setPathManager(PathManager.this);
                                conn.execute();
                            }
                        });

                    }
                });

                // Starts a WRITE_PATHS transfer straight from the JavaFX handler, handing it this
                // dialog as well.
                pathToWatchButton.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent t) {
                        WatchConnectionSwingWorker conn = new WatchConnectionSwingWorker(PathManager.this, WatchConnectionSwingWorker.TransferType.WRITE_PATHS);
                        conn.setPathManager(PathManager.this);
                        conn.execute();
                    }
                });

                // Each side is a BorderPane with its bar on top, its table in the center and its
                // buttons on the right, and the two sit next to each other in one HBox.
                pathLibraryPane.setTop(pathLibraryBar);
                pathLibraryPane.setCenter(pathLibraryTable);
                pathLibraryPane.setRight(pathLibraryOptions);

                currentLibraryPane.setTop(currentLibraryBar);
                currentLibraryPane.setCenter(currentLibraryTable);
                currentLibraryPane.setRight(currentLibraryOptions);

                pathTablePanes.getChildren().addAll(pathLibraryPane, currentLibraryPane);

                // Sets the library cell factories and then fills the table from disk.
                pathItem.setCellValueFactory(new PropertyValueFactory<PathLibraryFiles, String>("itemNumber"));
                pathDescription.setCellValueFactory(new PropertyValueFactory<PathLibraryFiles, String>("itemName"));
                refreshPathLibraryTable();

                // Any click on the library table loads its current selection into the map, even
                // when the click does not change the selection.
                pathLibraryTable.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        loadSelectedItem(true);
                    }
                });

                // Sets the slot cell factories and fills the table from settings; reload is true,
                // so the map loads the slot that is selected at that point.
                libraryItem.setCellValueFactory(new PropertyValueFactory<CurrentLibraryFiles, String>("itemNumber"));
                libraryDescription.setCellValueFactory(new PropertyValueFactory<CurrentLibraryFiles, String>("itemName"));
                libraryWaypoint.setCellValueFactory(new PropertyValueFactory<CurrentLibraryFiles, String>("itemWaypoints"));
                refreshCurrentPathTable(true);

                // A click on the slot table loads the selected slot into the map.
                currentLibraryTable.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent t) {
                        loadSelectedItem(false);
                    }
                });

                // The scene's root Group later gets the border pane, and the same scene is
                // installed in jfxPanel.
                stage = new Stage();
                stage.setResizable(true);
                Group root = new Group();
                Scene scene = new Scene(root);
                stage.setScene(scene);

                // browser
                browserPane = new Pane();
                browser = new WebView();

                browserPane.getChildren().add(browser);
                webEngine = browser.getEngine();
                // JavaScript has to be enabled because every map operation here calls a page
                // function.
                webEngine.setJavaScriptEnabled(true);

                // Loads the local map page by file URL built from the path constant.
                webEngine.load("file:" + File.separatorChar + File.separatorChar + Constants.GPS_MASTER_PATH_MAP_PATH);
                // JavaScript alert() messages from the page are shown as Swing message dialogs on
                // the EDT.
                webEngine.setOnAlert(new EventHandler<WebEvent<String>>() {
                    @Override
                    public void handle(final WebEvent<String> event) {
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(PathManager.this,
                                        event.getData());
                            }
                        });

                    }
                });
                // JavaScript prompt() blocks on a JavaFxInputDialog, and the value it returns is
                // what the page receives.
                webEngine.setPromptHandler(new Callback<PromptData, String>() {
                    public String call(PromptData data) {
                        JavaFxInputDialog dialog = new JavaFxInputDialog(stage.getOwner(), data.getMessage(), data.getDefaultValue());
                        dialog.showAndWait();

                        return dialog.getValue();
                    }
                });
                // Every successful page load, whether from loadSelectedItem or the resize
                // timeline, ends here, so the distance field matches the path that is shown.
                webEngine.getLoadWorker().stateProperty().addListener(
                        new ChangeListener<Worker.State>() {
                    @Override
                    public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                        if (newState == Worker.State.SUCCEEDED) {
                            updateDistance();
                        }
                    }
                });

                // The border pane is bound to the scene size so it fills the JFXPanel as the
                // dialog resizes.
                final BorderPane border = new BorderPane();
                border.prefHeightProperty().bind(scene.heightProperty());
                border.prefWidthProperty().bind(scene.widthProperty());
                titledPane.setContent(pathTablePanes);
                border.setTop(titledPane);
                border.setCenter(browserPane);
                border.setBottom(buttonsPane);

                // A single 0.5-second keyframe that runs once. play() has no effect while the
                // timeline is running, so a burst of resize events within half a second causes one
                // redraw.
                Timeline animation = new Timeline(
                        new KeyFrame(Duration.seconds(0.5), new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent actionEvent) {
                        try {
                            // Takes the map's current points before the reload, so unsaved edits
                            // survive a resize. It then sizes the view to the pane, rewrites the
                            // page data and style, and reloads; for example, a 1200.7 by 600 pane
                            // gives CreateStyle(1200, 600) after the int casts.
                            ArrayList<PthPoint> waypoints = getWaypointList();

                            browser.setPrefSize(browserPane.getWidth(), browserPane.getHeight());

                            final CreatePathFile pathFile = new CreatePathFile();
                            pathFile.InitFile(waypoints);
                            pathFile.CreateStyle((int) browserPane.getWidth(), (int) browserPane.getHeight());
                            webEngine.reload();
                        } catch (Exception ex) {
                            Logger.getLogger(PathManager.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }));
                animation.setCycleCount(1);
                // Width and height changes both start the same timeline.
                browserPane.widthProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) {
                        animation.play();
                    }
                });
                browserPane.heightProperty().addListener(new ChangeListener<Number>() {
                    @Override
                    public void changed(ObservableValue<? extends Number> observableValue, Number oldSceneHeight, Number newSceneHeight) {
                        animation.play();
                    }
                });
                ObservableList<Node> children = root.getChildren();
                children.addAll(border);
                jfxPanel.setScene(scene);

                // A click on the map may add or move a point, so the distance is read again after
                // every click.
                browser.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        System.out.println("Click count " + event.getClickCount());
                        updateDistance();
                    }
                });

                // Opens on the first slot so the map has a path as soon as the dialog appears.
                currentLibraryTable.getSelectionModel().select(0);
                loadSelectedItem(false);

            }
        });
    }

    /**
     * Resizing needs no Swing handling; the JavaFX size bindings and the timeline deal with it.
     */
    @Override
    public void componentResized(ComponentEvent ce) {
    }

    /**
     * Moving the dialog needs no action.
     */
    @Override
    public void componentMoved(ComponentEvent ce) {
    }

    /**
     * Makes sure the library folder exists, then watches only that folder, without subfolders, for
     * created, deleted and renamed files. JNotify calls the listener on its own thread, so all
     * table work is posted with Platform.runLater.
     */
    @Override
    public void componentShown(ComponentEvent ce) {
        try {
            String path = Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER;
            File root = new File(path);
            if (!root.exists()) {
                root.mkdirs();
            }
            int mask = JNotify.FILE_CREATED
                    | JNotify.FILE_DELETED
                    | JNotify.FILE_RENAMED;

            boolean watchSubtree = false;
            pathWatchID = JNotify.addWatch(path, mask, watchSubtree, new JNotifyListener() {
                public void fileRenamed(int wd, String rootPath, String oldName,
                        String newName) {
                    print("JNotifyTest.fileRenamed() : wd #" + wd + " root = " + rootPath + ", " + oldName + " -> " + newName);
                    if (newName.endsWith(".pth")) {
                        // newName is the name relative to the watched folder. Stripping ".pth"
                        // gives the row name to select. The table belongs to the JavaFX thread.
                        Platform.runLater(() -> {
                            refreshPathLibraryTable();
                            selectTableRowByFile(true, newName.replace(".pth", ""));
                        });
                    }
                }

                // Only a modification callback; FILE_MODIFIED is not in the mask, and the body
                // does nothing.
                public void fileModified(int wd, String rootPath, String name) {
                    if (name.endsWith(".pth")) {
                    }
                }

                // Any deleted .pth file rebuilds the library table; other files are ignored.
                public void fileDeleted(int wd, String rootPath, String name) {
                    if (name.endsWith(".pth")) {
                        Platform.runLater(() -> refreshPathLibraryTable());
                    }
                }

                // A created .pth file rebuilds the library table and selects its row, which also
                // loads it into the map; e.g. Lake.pth selects the row named Lake.
                public void fileCreated(int wd, String rootPath, String name) {
                    print("JNotifyTest.fileCreated() : wd #" + wd + " root = " + rootPath + ", " + name);
                    if (name.endsWith(".pth")) {
                        Platform.runLater(() -> {
                            refreshPathLibraryTable();
                            selectTableRowByFile(true, name.replace(".pth", ""));
                        });
                    }
                }

                void print(String msg) {
                    System.out.println(msg);
                }
            });

        } catch (JNotifyException ex) {
            Logger.getLogger(PathManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes the watch registered by the latest componentShown, so no folder events arrive while
     * the dialog is hidden.
     */
    @Override
    public void componentHidden(ComponentEvent ce) {
        try {
            JNotify.removeWatch(pathWatchID);
        } catch (JNotifyException ex) {
            Logger.getLogger(PathManager.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Update the total distance field to current value
     */
    private void updateDistance() {

        // Must run on the JavaFX thread because of executeScript. The page's total is divided by
        // the distance unit and printed with three decimals in the default locale; e.g. "12500"
        // with a unit of 1000 and label km shows "12.500 km". A null result leaves the field
        // unchanged.
        String jdoc = (String) webEngine.executeScript("getTotalDistance().toString()");
        if (jdoc != null) {
            distanceValue.setText(String.format(Locale.getDefault(), "%.3f %s",
                    Double.parseDouble(jdoc) / Global.settings.getDistanceUnit(),
                    Global.settings.getUnitDistance(false)));

            System.out.println("Distance "
                    + distanceNumberFormat.format(Double.parseDouble(jdoc) / Global.settings.getDistanceUnit())
                    + " "
                    + Global.settings.getUnitDistance(false)
            );
        }
    }

    /**
     * Get all waypoints from the webEngine
     *
     * @return a list of the waypoints
     */
    private ArrayList<PthPoint> getWaypointList() {
        // Asks the page for the point count, then for each index reads the point text and the
        // title. Any script or parse failure is swallowed, and the points gathered so far are
        // returned, possibly an empty list.
        ArrayList<PthPoint> waypoints = new ArrayList<PthPoint>();

        try {
            int length = Integer.parseInt(
                    (String) webEngine.executeScript("getTotalPoints().toString()"));

            for (int i = 0; i < length; i++) {
                // Point text such as "(45.5, 9.1)" loses its parentheses and is split on the
                // comma.
                String point = ((String) webEngine.executeScript(
                        "getPointAtIndex(" + i + ").toString()"))
                        .replace("(", "")
                        .replace(")", "");

                String[] latLongPair = point.split(",");
                String title = (String) webEngine.executeScript(
                        "getTitleAtIndex(" + i + ").toString()");

                // The second number goes to the first PthPoint argument and the first number to
                // the second, so "(45.5, 9.1)" gives PthPoint(9.1, 45.5, title).
                waypoints.add(new PthPoint(Double.parseDouble(latLongPair[1].trim()), Double.parseDouble(latLongPair[0].trim()), title));
            }

            return waypoints;
        } catch (Exception e) {
        }

        return waypoints;
    }

    /**
     * Get the path files from the drive
     *
     * @return a String array of the path files
     */
    private String[] getPathList() {
        // Creates the library folder if it is missing, so the listing below runs against an
        // existing folder.
        File root = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER);
        if (!root.exists()) {
            root.mkdirs();
        }
        // Accepts only regular files whose path ends in ".pth".
        File[] paths = root.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isFile() && file.getAbsolutePath().endsWith(".pth")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Sorted by File's natural pathname order, and returned without the ".pth" extension. It
        // returns null, not an empty array, when there are no files, and callers check for that.
        if (paths.length > 0) {
            Arrays.sort(paths);
            String[] pathList = new String[paths.length];
            for (int i = 0; i < paths.length; i++) {
                pathList[i] = paths[i].getName().replace(".pth", "");
            }
            return pathList;
        }

        return null;
    }

    /**
     * Refresh the path library table
     */
    private void refreshPathLibraryTable() {
        // Builds a new list every time, so the previous selection is cleared. Rows are numbered by
        // their 0-based position in sorted order. The method works on the table, so callers on
        // other threads post it with Platform.runLater.
        ObservableList<PathLibraryFiles> pathLib = FXCollections.observableArrayList();
        String[] pathLibFiles = getPathList();

        if (pathLibFiles != null) {
            for (int i = 0; i < pathLibFiles.length; i++) {
                pathLib.add(new PathLibraryFiles(i, pathLibFiles[i]));
            }
        }

        pathLibraryTable.setItems(pathLib);
    }

    /**
     * Refresh the received paths table
     */
    public void refreshCurrentPathTable(boolean reload) {

        // The selected index is kept so it can be applied again after setItems replaces the rows.
        TableView.TableViewSelectionModel currentPathModel = currentLibraryTable.getSelectionModel();
        int originalIndex = currentPathModel.getSelectedIndex();

        ObservableList<CurrentLibraryFiles> currentLib = FXCollections.observableArrayList();
        String[] currentLibFiles = Global.settings.getWatchPaths();

        // Makes one row per settings entry. Its waypoint count comes from parsing the file with
        // PthHandler, so each rebuild reads every slot file.
        for (int i = 0; i < currentLibFiles.length; i++) {
            File file = new File(currentLibFiles[i]);
            if (file.exists()) {
                currentLib.add(new CurrentLibraryFiles(i, file.getName().replace(".pth", ""), new PthHandler(file.getAbsolutePath()).getPointList().size()));
            } else {
                file.getName();
                // A missing file shows as "---" with 0 waypoints and its entry is blanked; e.g.
                // entries [x.pth, gone.pth] with gone.pth absent become rows x and "---", and are
                // saved as [x.pth, ""].
                currentLib.add(new CurrentLibraryFiles(i, "---", 0));
                currentLibFiles[i] = "";
            }

        }

        currentLibraryTable.setItems(currentLib);

        // Applies the old index again; with reload true, the map then loads that slot.
        currentPathModel.select(originalIndex);
        if (reload) {
            loadSelectedItem(false);
        }

        // Settings are written on every call, which keeps the blanked entries for missing files.
        Global.settings.setWatchPaths(currentLibFiles);
    }

    /**
     * Select table row which contains the pass-in file
     *
     * @param isPathLibrary selecting path library table when true, selecting
     * current library table when false
     * @param file the name of the path to select
     */
    private void selectTableRowByFile(boolean isPathLibrary, String file) {

        // Selects the first row whose name matches exactly and loads it into the map; if no row
        // matches, nothing changes.
        if (isPathLibrary) {
            ObservableList<PathLibraryFiles> pathLib = pathLibraryTable.getItems();
            for (PathLibraryFiles i : pathLib) {
                if (i.getItemName().equals(file)) {
                    pathLibraryTable.getSelectionModel().select(i);
                    loadSelectedItem(true);
                    return;
                }
            }
        } else {
            ObservableList<CurrentLibraryFiles> currentLib = currentLibraryTable.getItems();
            for (CurrentLibraryFiles i : currentLib) {
                if (i.getItemName().equals(file)) {
                    currentLibraryTable.getSelectionModel().select(i);
                    loadSelectedItem(false);
                    return;
                }
            }
        }
    }

    /**
     * Load the selected path into the map viewer
     *
     * @param isPathLibrary load from the path library table when true, from
     * the current library table when false
     */
    private void loadSelectedItem(final boolean isPathLibrary) {
        // Posts to the JavaFX thread, so Swing-side callers such as the delete confirmation can
        // use it. It writes the chosen file's points through CreatePathFile and reloads the page;
        // the load listener then updates the distance.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (isPathLibrary) {
                    final TableView.TableViewSelectionModel selectionModel = pathLibraryTable.getSelectionModel();

                    try {
                        final CreatePathFile pathFile = new CreatePathFile();
                        final PathLibraryFiles file = (PathLibraryFiles) selectionModel.getSelectedItem();

                        // lastSelectedPath is set before the file is read, so after a failure it
                        // still names the file that was tried.
                        lastSelectedPath = Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER + file.getItemName() + ".pth";
                        pathFile.InitFile(new PthHandler(lastSelectedPath).getPointList());

                        webEngine.reload();
                    } catch (Exception ex) {
                        Logger.getLogger(PathManager.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    final TableView.TableViewSelectionModel selectionModel = currentLibraryTable.getSelectionModel();

                    try {

                        final CreatePathFile pathFile = new CreatePathFile();
                        final CurrentLibraryFiles file = (CurrentLibraryFiles) selectionModel.getSelectedItem();

                        // Slot files are read directly from the workout user folder.
                        lastSelectedPath = Global.settings.getWorkoutUserPath(false) + File.separatorChar + file.getItemName() + ".pth";
                        pathFile.InitFile(new PthHandler(Global.settings.getWorkoutUserPath(false) + File.separatorChar + file.getItemName() + ".pth").getPointList());

                        webEngine.reload();

                    } catch (Exception e) {
                        // If the slot cannot be loaded, for example an empty "---" slot or no
                        // selection, the map is cleared and the distance is updated; any error
                        // there is ignored.
                        try {
                            webEngine.executeScript("clearMap()");
                            updateDistance();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Delete all path files in the working folder
     */
    private void deletePathFiles() {
        // Lists only names ending in ".pth" directly in the workout user folder. Each deletion is
        // tried separately and its result printed, and a failure does not stop the loop.
        File dir = new File(Global.settings.getWorkoutUserPath(false));
        String[] list = dir.list(
                new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".pth");
            }
        }
        );
        // Returns early when no file matches.
        if (list.length == 0) {
            return;
        }
        for (String file : list) {
            String temp = new StringBuffer(Global.settings.getWorkoutUserPath(false)).append(File.separator).append(
                    file).toString();
            File fileDelete = new File(temp);
            boolean isdeleted = fileDelete.delete();
            System.out.println("file : " + temp + " is deleted : " + isdeleted);
        }
    }

    /**
     * Pop up a dialog to save path when a new path is to be created
     */
    private void saveNewPath() {
        // Acts only after the new-path button has set the flag. If the map holds points, it asks
        // on the EDT whether to save, and on yes opens the modal save dialog and then rebuilds the
        // slot table.
        if (newPathCreated) {
            final ArrayList<PthPoint> waypoints = getWaypointList();

            if (waypoints.size() > 0) {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        int response = JOptionPane.showConfirmDialog(PathManager.this, Global.resourceBundle.getString("DIALOG_PATH_NOT_SAVED"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (response == JOptionPane.YES_OPTION) {
                            new SavePathDialog(PathManager.this, true, waypoints,
                                    currentLibraryTable.getSelectionModel().getSelectedIndex()).setVisible(true);
                            refreshCurrentPathTable(false);
                        }

                    }
                });

            }

            // Cleared straight away on the calling thread, before the user has answered, and also
            // when there were no points.
            newPathCreated = false;
        }
    }
}
