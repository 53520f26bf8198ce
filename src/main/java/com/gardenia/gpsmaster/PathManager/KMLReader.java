/*
 * Lets the user pick a KML file, collects the coordinate tuples of all its coordinates elements
 * into a point list, and has a PathCreator write that list out as a path file. readFile runs the
 * whole flow in order: chooser, parse, point collection, writing. getFileName holds a value only
 * after a readFile call has returned true. Each failure, from a cancelled chooser to a parse
 * error, returns false and shows no message.
 */
package com.gardenia.gpsmaster.PathManager;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.fileHandler.PathCreator;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Lets the user pick a .kml file and writes the coordinates of its paths as a .pth file of the
 * same name in the user's folder.
 */
public class KMLReader {

    private final Component parent;
    private String fileName;

    public KMLReader(Component parent) {
        this.parent = parent;
    }

    /**
     * @return true when a file was picked, read and written as a .pth file
     */
    public boolean readFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter(Global.resourceBundle.getString("FILE_CHOOSER_KML_COMMENT"), "kml"));
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File kml = chooser.getSelectedFile();
        try {
            // Tuples are split on whitespace and each tuple on commas. A tuple such as
            // "13.4,52.5,0" gives 13.4 and 52.5 as the first two PthPoint arguments, and any value
            // after the second is dropped. A tuple with fewer than two values is skipped.
            NodeList coordinates = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(kml).getElementsByTagName("coordinates");
            ArrayList<PthPoint> points = new ArrayList<PthPoint>();
            for (int i = 0; i < coordinates.getLength(); i++) {
                for (String tuple : coordinates.item(i).getTextContent().trim().split("\\s+")) {
                    String[] values = tuple.split(",");
                    if (values.length >= 2) {
                        points.add(new PthPoint(Double.parseDouble(values[0]), Double.parseDouble(values[1]), ""));
                    }
                }
            }
            // A file that yields no usable tuple writes nothing.
            if (points.isEmpty()) {
                return false;
            }
            // The path takes the file's name without its .kml suffix, so "trail.kml" becomes
            // "trail".
            PathCreator creator = new PathCreator(false, null, kml.getName().replaceAll("\\.kml$", ""));
            if (!creator.createPathStream(points)) {
                return false;
            }
            fileName = new File(creator.getDestinationPath()).getAbsolutePath();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getFileName() {
        return fileName;
    }
}
