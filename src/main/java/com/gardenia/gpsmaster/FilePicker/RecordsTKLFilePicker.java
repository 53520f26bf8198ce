package com.gardenia.gpsmaster.FilePicker;

import com.gardenia.divemaster.core.Global;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;

/**
 * A TreeView based file picker. The file arrangement is year,month, date
 *
 */
public class RecordsTKLFilePicker extends JPanel implements
        TreeSelectionListener {

    /**
     * Accepts any entry whose lower-cased name ends in "dive", with no dot required and
     * directories included, so callers that need regular files must check isFile themselves.
     */
    public class DIVEFileFilter implements FileFilter {

        private final String[] okFileExtensions = new String[]{"dive"};

        @Override
        public boolean accept(File file) {
            for (String extension : okFileExtensions) {
                if (file.getName().toLowerCase().endsWith(extension)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same rule as DIVEFileFilter, for names ending in "tkl".
     */
    public class TKLFileFilter implements FileFilter {

        private final String[] okFileExtensions = new String[]{"tkl"};

        @Override
        public boolean accept(File file) {
            for (String extension : okFileExtensions) {
                if (file.getName().toLowerCase().endsWith(extension)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Remove a directory and all of its contents.
     *
     * @param directory the directory to delete
     * @return <code>true</code> if the directory was successfully deleted,
     * <code>false</code> otherwise
     */
    public static boolean removeDirectory(File directory) {

        // check if directory is valid
        if (directory == null) {
            return false;
        }
        // A directory that does not exist counts as already removed, so the result is true.
        if (!directory.exists()) {
            return true;
        }
        if (!directory.isDirectory()) {
            return false;
        }

        // get the list of files in directory
        String[] list = directory.list();

        // File.list() may return null
        if (list != null) {
            // Deletion is depth first and stops at the first entry that cannot be removed. Entries
            // deleted before that point stay deleted, and false is returned.
            for (int i = 0; i < list.length; i++) {
                File entry = new File(directory, list[i]);
                if (entry.isDirectory()) {
                    if (!removeDirectory(entry)) {
                        return false;
                    }
                } else {
                    if (!entry.delete()) {
                        return false;
                    }
                }
            }
        }

        return directory.delete();
    }

    final JComboBox activityType;

    public JTree tree = null;
    private JPanel pickerView;
    public DefaultMutableTreeNode top = null;

    /**
     * Creates a new instance of TKLFilePicker
     */
    public RecordsTKLFilePicker() {
        super(new GridBagLayout());
        tree = new JTree();
        GridBagConstraints c = new GridBagConstraints();

        JPanel buttonView = new JPanel(new GridBagLayout());
        activityType = new JComboBox();

        JButton buttonAdd = new JButton("+");
        JButton buttonDelete = new JButton("-");
        JButton buttonRename = new JButton("A\u2192B");

        // createTree assigns a new JTree to the tree field, replacing the one built above, so it
        // has to run before the tree is wrapped in the scroll pane below.
        createTree();

        pickerView = new JPanel(new GridBagLayout());

// Add all of the components to the Picker View
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        add(pickerView, c);

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JScrollPane treeView = new JScrollPane(tree);
        pickerView.add(treeView, c);

        Font font = new java.awt.Font("Monospaced", Font.BOLD, 15);
        Border customBorder = new TitledBorder(null, Global.resourceBundle.getString("SCREEN_ACTIVITY"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP, font, Color.blue);
        this.setBorder(customBorder);

        // This runs last because watch events call refreshTree, which needs pickerView to exist.
        refreshWatchDirectory();
    }

    public final void refreshWatchDirectory() {
        // Refresh the file watcher. This is necessary here because the tree has
        // to be changed due to directory change.
        try {
            // The trailing separator makes the watched path end in a directory separator.
            String path = Global.settings.getWorkoutUserPath(true) + File.separatorChar;
            // Only create, delete and rename events are requested. fileModified is still present
            // because JNotifyListener requires it.
            int mask
                    = JNotify.FILE_CREATED
                    | JNotify.FILE_DELETED
                    | JNotify.FILE_RENAMED;

                // with sub-tree ?
            boolean watchSubtree = true;

// replace the previous watch
            JNotify.removeWatch(Global.directoryWatchID);
            // The previous watch is removed first so a single listener rebuilds the tree per
            // event, on the Swing event thread. The new ID is stored back in Global for the next
            // call.
            Global.directoryWatchID = JNotify.addWatch(path, mask, watchSubtree, new JNotifyListener() {
                        @Override
                        public void fileRenamed(int wd, String rootPath, String oldName,
                                String newName) {
                            // Only the new name is checked, so renaming a .dive file to another
                            // extension does not trigger a refresh.
                            if (newName.endsWith(".dive")) {
                                SwingUtilities.invokeLater(() -> refreshTree());
                            }
                        }

                        @Override
            public void fileModified(int wd, String rootPath, String name) {
                            if (name.endsWith(".dive")) {
                                SwingUtilities.invokeLater(() -> refreshTree());
                            }
                        }

                        @Override
                        public void fileDeleted(int wd, String rootPath, String name) {
                            if (name.endsWith(".dive")) {
                                SwingUtilities.invokeLater(() -> refreshTree());
                            }
                        }

                        @Override
                        public void fileCreated(int wd, String rootPath, String name) {
                            if (name.endsWith(".dive")) {
                                SwingUtilities.invokeLater(() -> refreshTree());
                            }
                        }

                    });

        } catch (JNotifyException ex) {
            Logger.getLogger(RecordsTKLFilePicker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void refreshActivityType() {
        // getActivityList always returns at least the default entry, so index 0 exists.
        activityType.setModel(new DefaultComboBoxModel(getActivityList()));
        activityType.setSelectedIndex(0);
    }

    public void refreshTree() {
        // Refresh the FilePicker Tree
        pickerView.removeAll();
        createTree();

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JScrollPane treeView = new JScrollPane(tree);
        pickerView.add(treeView, c);
        pickerView.revalidate();
        pickerView.repaint();

        Global.datePickerView.displayDate();
        Global.datePickerView.revalidate();
        Global.datePickerView.repaint();
    }

    private void createTree() {
// Create the tree object
        
        File root = new File(Global.settings.getWorkoutUserPath(false));

        top = new DefaultMutableTreeNode(Global.settings.getWorkoutUser());

        if (!root.exists()) {
            root.mkdirs();
        }
        File[] yearFolderList = root.listFiles();
        // Sort the year directory list in reverse order {2015, 2014, 2013...}
        Arrays.sort(yearFolderList, Collections.reverseOrder());
        // Reverse File order compares path names as strings. With four-digit year names this
        // equals descending numeric order. Entries that are not four-character directories are
        // skipped in createYearNodes.
        for (File yearFolder : yearFolderList) {
            createYearNodes(top, yearFolder);
        }

// Create the tree from the top node
        tree = new JTree(top); // Use the top tree
        // Selection events reach valueChanged, which resolves the chosen node to a .dive path for
        // the listener.
        tree.addTreeSelectionListener(this);
// Show the file popup menu on right click
        tree.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent me) {
                if (!Global.settings.getEarthLaunchOption()) {
                    return;
                }
            }
            @Override
            public void mousePressed(MouseEvent me) {
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                if (me.getButton() == MouseEvent.BUTTON3) {

                    JPopupMenu popup;
                    // The row under the pointer is selected before the check below, so
                    // valueChanged runs for that row before Global.filePickerSelectedFile is read.
                    int row = tree.getClosestRowForLocation(me.getX(), me.getY());
                    tree.setSelectionRow(row);
                    if (Global.filePickerSelectedFile != null && Global.filePickerSelectedFile.endsWith(".dive")) {
                        popup = new FilePickerPopup();
                        popup.show((JComponent) me.getSource(), me.getX(), me.getY());
                    }
                }
            }
            @Override
            public void mouseEntered(MouseEvent me) {
            }
            @Override
            public void mouseExited(MouseEvent me) {
            }
        });

    }

    private void createYearNodes(DefaultMutableTreeNode top, File year) {
// Only create year level nodes for directories with four character names
        String yearString = getFileName(year.toString());
        // The name is the part after the last separator. Only its length is checked, not whether
        // it is made of digits.
        if (year.isDirectory() && yearString.length() == 4) {
            DefaultMutableTreeNode yearNode = new DefaultMutableTreeNode(yearString);
            top.add(yearNode);
            File[] monthFolderList = year.listFiles();
            // Sort the month directory list in reverse order {12, 11, 10 ...}
            Arrays.sort(monthFolderList, Collections.reverseOrder());
            for (File monthFolder : monthFolderList) {
                createMonthNodes(yearNode, monthFolder);
            }
        }
    }

    private void createMonthNodes(DefaultMutableTreeNode yearNode, File month) {
// Only create month level nodes for directories with two character names
        String monthString = getFileName(month.toString());
        // Check if the file should be added to the file list
        if (month.isDirectory() && monthString.length() == 2) {
            DefaultMutableTreeNode monthNode = new DefaultMutableTreeNode(monthString);
            yearNode.add(monthNode);
            // Names are 14 digits plus ".dive", so descending string order is also newest first;
            // for example, 20150307140509.dive sorts before 20150301090000.dive.
            File[] diveFileList = month.listFiles(new DIVEFileFilter());
            // Sort the date/dive file list in reverse order {lastest date/dive, ... 01, 00}
            Arrays.sort(diveFileList, Collections.reverseOrder());
            for (File diveFile : diveFileList) {
                // Needed because DIVEFileFilter also accepts directories.
                if (diveFile.isFile()) {
                    String fileLastModDate = diveNameToDisplayName(diveFile);
                    DefaultMutableTreeNode dayNode
                            = new DefaultMutableTreeNode(fileLastModDate);
                    monthNode.add(dayNode);
                }
            }
        }
    }

    /*
     * SDF handles converting the filename format
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
    /**
     * Example: sdf text 2015/03/07_14:05:09 formats here as
     * <sep>2015<sep>03<sep>20150307140509.tkl, which is appended to the user path. These
     * formatters are shared instance fields and SimpleDateFormat is not thread-safe.
     */
    SimpleDateFormat sdfPath = new SimpleDateFormat(File.separatorChar + "yyyy" + File.separatorChar + "MM" + File.separatorChar + "yyyyMMddHHmmss'.tkl'");
    SimpleDateFormat sdfFile = new SimpleDateFormat("yyyyMMddHHmmss'.tkl'");
    SimpleDateFormat sdfDivePath = new SimpleDateFormat("yyyy" + File.separatorChar + "MM" + File.separatorChar + "yyyyMMddHHmmss''");

    private String tklNameToDisplayName(String tklName) {
        String date;
        try {
            Date sInputDate = sdfFile.parse(tklName);
            date = sdf.format(sInputDate);
            return date;
        } catch (Exception ex) {
            System.out.println("Error in parsing " + tklName);
        }
        return null;
    }

    private String diveNameToDisplayName(File diveFile) {

        SimpleDateFormat creationDate;
        String diveFileCreationDate = "";
        String filename = diveFile.getName();
        // 19 characters is 14 digits for yyyyMMddHHmmss plus ".dive". For example,
        // 20150307140509.dive becomes 2015/03/07_14:05:09. The digits are not validated.
        if (filename.length() == 19) {
            // Parsed it directly from the file name
            String sYear = filename.substring(0, 4);
            String sMonth = filename.substring(4, 6);
            String sDay = filename.substring(6, 8);
            String sHour = filename.substring(8, 10);
            String sMinute = filename.substring(10, 12);
            String sSecond = filename.substring(12, 14);
            diveFileCreationDate = String.format("%s/%s/%s_%s:%s:%s", sYear, sMonth, sDay, sHour, sMinute, sSecond);
        } else {
            // If it could not be parsed form the file name, get the creation date from the file
            creationDate = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
            // lastModified is formatted in the default time zone. A file that no longer exists
            // reports 0, which formats as the epoch.
            diveFileCreationDate = creationDate.format(Long.valueOf(diveFile.lastModified()));
        }
        return diveFileCreationDate;
    }

    private String displayNameToTKLName(String displayName, boolean withPath) throws ParseException {
        if (withPath) {
            return Global.settings.getWorkoutUserPath(true) + sdfPath.format(sdf.parse(displayName));
        } else {
            return sdfFile.format(sdf.parse(displayName));
        }
    }

    /**
     * Maps a tree node label back to a .dive path. Returns null for labels of seven characters or
     * fewer, such as year and month nodes, and for the root node, labelled with the user name;
     * "" when withPath is false or no file matches.
     */
    private String displayNameToDiveName(String displayName, boolean withPath) throws ParseException {
        if (withPath) {
            String strFilePath = Global.settings.getWorkoutUserPath(true) + File.separatorChar;
            // Characters 0-3 and 5-6 hold year and month, so 2015/03/07_14:05:09 gives <user
            // path><sep>2015<sep>03<sep>.
            if (displayName.length() <= 7 || displayName.equals(Global.settings.getWorkoutUser())) {
                return null;
            }
            strFilePath += displayName.substring(0, 4) + File.separatorChar;
            strFilePath += displayName.substring(5, 7) + File.separatorChar;
            File root = new File(strFilePath);
            // Search the month (inside the year path) for a list of date/dive files
            File[] diveFileList = root.listFiles(new DIVEFileFilter());
            for (File diveFile : diveFileList) {
                System.out.println("MonthNodeList file =" + diveFile.toString());
                if (diveFile.isFile()) {
                    String diveFileCreationDate = "";
                    String sYear = displayName.substring(0, 4);
                    String sMonth = displayName.substring(5, 7);
                    String sDay = displayName.substring(8, 10);
                    String sHour = displayName.substring(11, 13);
                    String sMinute = displayName.substring(14, 16);
                    String sSecond = displayName.substring(17, 19);
                    String filename = String.format("%s%s%s%s%s%s.dive", sYear, sMonth, sDay, sHour, sMinute, sSecond);
                    filename = strFilePath + filename;
                    File tempFile = new File(filename);
                    // When a file named after the label exists, that file is returned.
                    if (tempFile.exists()) {
                        if (tempFile.equals(diveFile)) {
                            return diveFile.toString();
                        }
                    } else {
                        // Otherwise the label must equal the file's formatted modification time,
                        // matching the fallback used in diveNameToDisplayName.
                        SimpleDateFormat creationDate
                                = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
                        diveFileCreationDate = creationDate.format(Long.valueOf(diveFile.lastModified()));
                        if (displayName.equals(diveFileCreationDate)) {
                            return diveFile.toString();
                        }
                    }
                }
            }
            return ("");
        }
        return ("");

    }

    /*
     * Handles selection events
     */
    protected OnFileSelectedListener mFileSelectedListener;

    /**
     * Requires setOnFileSelectedListener to have been called first.
     */
    public void SelectFileInTreeFileView(String strFileName) {
        mFileSelectedListener.onFileSelected(strFileName);
    }

    private String getFileName(String filePath) {
        // With no separator, lastIndexOf gives -1 and the whole string is returned.
        int slashPos = filePath.lastIndexOf(File.separatorChar);
        return filePath.substring(slashPos + 1, filePath.length());
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        mFileSelectedListener = listener;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath[] paths = e.getPaths();
        // Only the first changed path is handled
        int i = 0;
        // Only the first changed path is handled, and only when it was added to the selection. The
        // listener receives null for year and month nodes and "" when no file matches.
        if (i < paths.length && e.isAddedPath(i)) {
            String diveFile;
            try {
                diveFile = displayNameToDiveName(paths[i].getLastPathComponent().toString(), true);
            } catch (ParseException ex) {
                diveFile = null;
            }
            // The listener must be set before the first selection event.
            mFileSelectedListener.onFileSelected(diveFile);
        }
    }

    public interface OnFileSelectedListener {

        void onFileSelected(String fileName);
    }

// Return the list of activities.
    private String[] getActivityList() {
        // Activity folders are directories whose path ends in ".act". The order returned by
        // listFiles is not guaranteed.
        File root = new File(Global.settings.getWorkoutUserPath(false));
        File[] userFolders = root.listFiles(fileFilter);
        String[] activityList;
        if (userFolders != null) {
// Allocate list size to account for inclusion of the default entry
            activityList = new String[userFolders.length + 1];
            activityList[0] = "<" + Global.resourceBundle.getString("CONFIGURATION_VIEW_DEFAULT")
                    + ">";
// Populate activity list by removing file extension for display to the user
            for (int i = 0; i < userFolders.length; i++) {
                // Index 0 is reserved for the default entry. replace removes every ".act" in the
                // name, not only the suffix.
                activityList[i + 1] = userFolders[i].getName().replace(".act", "");
            }
        } else {
            // When listing fails, only the default slot is allocated and filled below.
            activityList = new String[1];
        }
// Add the default activity to the activity drop-down list.
        activityList[0] = "<" + Global.resourceBundle.getString("CONFIGURATION_VIEW_DEFAULT")
                + ">";
        return activityList;
    }
// Filter for activity folders

    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory() && file.getAbsolutePath().endsWith(".act")) {
                return (true);
            } else {
                return (false);
            }
        }

    };

// Search the tree for the closest match of the filename, return ArrayList<String> of file list
    public ArrayList<String> SearchForSimilarFilename(String FileName) {
        ArrayList<String> ListOfFiles = new ArrayList<String>();
        // find returns null when nothing matches, so the name must prefix-match some node. The
        // result runs from the root, e.g. [user, 2015, 03, 2015/03/07_14:05:09].
        TreePath targetPath = find(top, FileName);

        int NumOfFiles = targetPath.getPathCount();

        for (int i = 0; i < NumOfFiles; ++i) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) targetPath.getPathComponent(i);
            ListOfFiles.add(node.toString());
        }

        return ListOfFiles;
    }

    public void setSelectedFile(String selectedFile) {
        TreePath targetPath = find(top, selectedFile);
        // The parent month node is selected and expanded first so the leaf is visible before it is
        // selected.
        tree.setSelectionPath(targetPath.getParentPath());
        tree.expandPath(targetPath.getParentPath());
        tree.scrollPathToVisible(tree.getSelectionPath());
        tree.treeDidChange();
        tree.repaint();
        tree.setSelectionPath(targetPath);
        tree.scrollPathToVisible(targetPath);
        tree.treeDidChange();
        tree.repaint();
    }

    /**
     * Finds the path to the first node, in depth first order, whose name
     * starts with the given string. Returns null if not found.
     */
    public TreePath find(DefaultMutableTreeNode root, String name) {
        // depthFirstEnumeration is postorder, so leaves are tested before their parents. The match
        // is by prefix, and an empty name matches the first node visited.
        @SuppressWarnings("unchecked")
        Enumeration<DefaultMutableTreeNode> e = (Enumeration) root.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = e.nextElement();
            if (node.toString().startsWith(name)) {
                return new TreePath(node.getPath());
            }
        }
        return null;
    }

    public void ExpandThisTreeNode(String fileName) {
        // Expects a file name whose last 14 characters before the extension form yyyyMMddHHmmss.
        // Expansion requires a node labelled with the derived display name.
        int start = fileName.lastIndexOf(File.separatorChar) + 1;
        String FileNameWithNoPath = fileName.substring(start, fileName.length());
        String TreeNodeName = GetTreeNodeNameFromFileName(FileNameWithNoPath);
        TreePath targetPath = find(top, TreeNodeName);
        TreePath parentPath = targetPath.getParentPath();
        tree.expandPath(parentPath);

    }

    private String GetTreeNodeNameFromFileName(String filename) {

        String TreeNodeName = "";
        int start = filename.lastIndexOf(File.separatorChar) + 1;
        String FileNameWithNoPath = filename.substring(start, filename.length());

        // The name must have at least 14 characters. For example, 20150307140509.dive gives
        // 2015/03/07_14:05:09.
        String sYear = FileNameWithNoPath.substring(0, 4);
        String sMonth = FileNameWithNoPath.substring(4, 6);
        String sDay = FileNameWithNoPath.substring(6, 8);
        String sHour = FileNameWithNoPath.substring(8, 10);
        String sMinute = FileNameWithNoPath.substring(10, 12);
        String sSecond = FileNameWithNoPath.substring(12, 14);

        TreeNodeName = sYear + "/" + sMonth + "/" + sDay + "_" ;
        TreeNodeName += sHour + ":" + sMinute + ":" + sSecond;

        return TreeNodeName;
    }
}
