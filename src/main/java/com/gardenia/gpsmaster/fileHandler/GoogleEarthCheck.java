/*
 * Looks for a desktop application in two ways. isInstalled asks the Windows registry whether the
 * application's key under the current user returns a subkey list. getInstallationPath finds the
 * executable through a registry value on Windows, or elsewhere by scanning the system profiler's
 * application listing. Both methods return false or null when the lookup fails.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.WinRegistry;
import com.gardenia.gpsmaster.FilePicker.RecordsTKLFilePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleEarthCheck {

  public boolean isInstalled() {
    boolean installed = false;
    try {
      // -2147483647 is HKEY_CURRENT_USER
      if (WinRegistry.readStringSubKeys(-2147483647, "Software\\Google\\Google Earth Plus") != null) {
        System.out.println("size " + WinRegistry.readStringSubKeys(-2147483647, "Software\\Google\\Google Earth Plus").size());
        installed = true;
      }
    } catch (Exception ex) {
    }
    return installed;
  }

  public String getInstallationPath() {
    String location = null;
    boolean found = false;
    // The operating system name, checked for "win" in any case, decides between the registry value
    // and the profiler scan.
    if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
      try {
        location = WinRegistry.readString(-2147483647, "Software\\Google\\Google Earth Plus\\autoupdate", "AppPath");
      } catch (Exception ex) {
        Logger.getLogger(RecordsTKLFilePicker.class.getName()).log(Level.SEVERE, null, ex);
      }
      if (location != null) {
        // The registry value is treated as the install folder, so the executable name is appended
        // after the platform separator; a missing value stays null.
        location += File.separatorChar + "googleearth.exe";
      }
    } else {
      String s = null;
      try {
        // The first output line containing the application's name, in any case, starts an inner
        // scan that reads on to the first trimmed line beginning "Location: " and keeps the rest
        // as the path. If no such line follows, the stream runs out and the outer loop ends with
        // null.
        Process process = Runtime.getRuntime().exec(new String[]{"system_profiler", "SPApplicationsDataType"});
        BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // read the output from the command
        while (found == false && (s = stdInput.readLine()) != null) {
          System.out.println(s);
          if (s.toLowerCase().contains("google earth")) {
            while ((s = stdInput.readLine()) != null) {
              s = s.trim();
              System.out.println(s);
              if (s.startsWith("Location: ")) {
                location = s.replaceFirst("Location: ", "");
                found = true;
                break;
              }
            }
          }
        }

      } catch (IOException ex) {
        Logger.getLogger(RecordsTKLFilePicker.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    // Null when neither branch found a path.
    return location;
  }
}
