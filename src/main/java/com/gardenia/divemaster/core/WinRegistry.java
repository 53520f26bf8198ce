/*
 * Each reader runs reg query on the root name joined to the key and parses the tool's text output.
 * Sub keys are the lines that start with the full key path and a backslash. Values are the lines
 * split around the REG_ type column.
 */
package com.gardenia.divemaster.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads string values and sub keys of the Windows registry with the system's reg tool. Off Windows,
 * or when the key is missing, the readers return null.
 */
public class WinRegistry {

	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	public static List<String> readStringSubKeys(int hkey, String key) throws Exception {
		List<String> lines = query(hkey, key);
		if (lines == null) {
			return null;
		}
		List<String> subKeys = new ArrayList<String>();
		String prefix = root(hkey) + "\\" + key + "\\";
		for (String line : lines) {
			if (line.startsWith(prefix)) {
				subKeys.add(line.substring(prefix.length()));
			}
		}
		return subKeys;
	}

	public static String readString(int hkey, String key, String value) throws Exception {
		List<String> lines = query(hkey, key);
		if (lines == null) {
			return null;
		}
		for (String line : lines) {
			// A line such as "Version    REG_SZ    1.2" splits into "Version" and "1.2". The limit
			// of 2 keeps any later REG_ text inside the data, and the name is matched ignoring
			// case.
			String[] parts = line.trim().split("\\s+REG_\\w+\\s+", 2);
			if (parts.length == 2 && parts[0].equalsIgnoreCase(value)) {
				return parts[1];
			}
		}
		return null;
	}

	private static String root(int hkey) {
		// Any hkey other than HKEY_LOCAL_MACHINE maps to HKEY_CURRENT_USER.
		return hkey == HKEY_LOCAL_MACHINE ? "HKEY_LOCAL_MACHINE" : "HKEY_CURRENT_USER";
	}

	private static List<String> query(int hkey, String key) throws Exception {
		if (!System.getProperty("os.name").startsWith("Window")) {
			return null;
		}
		Process process = new ProcessBuilder("reg", "query", root(hkey) + "\\" + key).start();
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		for (String line; (line = reader.readLine()) != null;) {
			lines.add(line);
		}
		// The whole output is read before waitFor. A nonzero exit code, as when the key is
		// missing, yields null.
		return process.waitFor() == 0 ? lines : null;
	}
}
