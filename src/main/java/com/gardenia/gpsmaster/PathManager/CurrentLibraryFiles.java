package com.gardenia.gpsmaster.PathManager;

/**
 * A row of the watch's path table: the slot, the path's name and its waypoint count. Slots are
 * shown and numbered from 1.
 */
public class CurrentLibraryFiles {

    private final int slot;
    private final String itemName;
    private final int itemWaypoints;

    public CurrentLibraryFiles(int slot, String itemName, int itemWaypoints) {
        this.slot = slot;
        this.itemName = itemName;
        this.itemWaypoints = itemWaypoints;
    }

    public int getItemNumber() {
        return slot + 1;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemWaypoints() {
        return itemWaypoints;
    }
}
