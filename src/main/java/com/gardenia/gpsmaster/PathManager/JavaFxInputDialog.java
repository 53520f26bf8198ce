package com.gardenia.gpsmaster.PathManager;

import javafx.scene.control.TextInputDialog;
import javafx.stage.Window;

/**
 * JavaFX prompt for a web page's prompt(): shows the message with the default value and keeps
 * what the user entered, or null when the prompt is cancelled.
 */
public class JavaFxInputDialog {

    private final TextInputDialog dialog;
    private String value;

    public JavaFxInputDialog(Window owner, String message, String defaultValue) {
        dialog = new TextInputDialog(defaultValue);
        dialog.initOwner(owner);
        dialog.setHeaderText(message);
    }

    public void showAndWait() {
        value = dialog.showAndWait().orElse(null);
    }

    public String getValue() {
        return value;
    }
}
