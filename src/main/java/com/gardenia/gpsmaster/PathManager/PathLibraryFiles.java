package com.gardenia.gpsmaster.PathManager;

/**
 * A row of the path library table: the path's number and name.
 */
public class PathLibraryFiles {

    private final int itemNumber;
    private final String itemName;

    public PathLibraryFiles(int itemNumber, String itemName) {
        this.itemNumber = itemNumber;
        this.itemName = itemName;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public String getItemName() {
        return itemName;
    }
}
