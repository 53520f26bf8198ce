/*
 * Drives a full program start through an HTTP proxy that requires a login. startThroughTheProxy is
 * shared with ProxyCancelTest and returns the proxy login window. The test fills in the login,
 * then checks that later JVM connections and the startup update check both pass through the proxy.
 * All of these steps run against external helper processes started by shell scripts.
 */
package com.gardenia.divemaster.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardenia.divemaster.Ui;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Starts through the stand-in proxy (stubs/proxy, tinyproxy asking for diver/reef), with the
 * stand-in update server behind it, and enters the proxy login.
 */
class ProxyTest {

	/**
	 * Kills any earlier proxy, update-server or pty processes first, so the ports are free. It
	 * then starts fresh ones and a fresh home before launching the program.
	 */
	static proxylogin startThroughTheProxy() throws Exception {
		Ui.run("bash", "stubs/proxy/stop.sh");
		Ui.run("pkill", "-f", "stubs/ftp/server.py");
		Ui.run("pkill", "socat");
		Ui.run("bash", "stubs/proxy/start.sh");
		Ui.run("bash", "stubs/ftp/start.sh");
		Ui.freshHome();
		// Creates the user's log folder and selects that user before main runs, so the start finds
		// an existing user.
		new File(Constants.GPS_MASTER_LOG_PATH, "gus").mkdirs();
		Global.settings.setWorkoutUser("gus");
		// The proxy properties must be set before main is called, because the startup reads them
		// and then asks for the proxy login.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8888");
		DiveMaster.main(new String[0]);
		return Ui.waitFor(() -> Ui.window(proxylogin.class));
	}

	@AfterAll
	static void stop() throws Exception {
		Ui.run("bash", "stubs/proxy/stop.sh");
		Ui.run("pkill", "-f", "stubs/ftp/server.py");
	}

	@Test
	void theProxyLoginLetsStartupAndTheUpdateCheckThroughTheProxy() throws Exception {
		proxylogin login = startThroughTheProxy();
		// Swing components are only touched on the event thread. The first text field takes the
		// user name and the second takes the password.
		Ui.onEdt(() -> {
			List<JTextField> fields = Ui.findAll(login, JTextField.class);
			fields.get(0).setText("diver");
			fields.get(1).setText("reef");
			return null;
		});
		assertTrue(Ui.onEdt(() -> Ui.findAll(login, JTextField.class).get(1) instanceof JPasswordField));
		Ui.click(login, "Enter");
		assertEquals("Proxy Setting Complete", Ui.answer("OK"));
		Ui.mainFrame();
		assertEquals("diver", System.getProperty("http.proxyUser"));

		// After the login, a plain connection from this JVM that does not get 407 shows that the
		// proxy credentials are now applied to every HTTP request.
		HttpURLConnection through = (HttpURLConnection) new URL("http://www.vendor.example/").openConnection();
		assertNotEquals(407, through.getResponseCode());

		FirmwareAutoCheckView offer = Ui.waitFor(() -> Ui.window(FirmwareAutoCheckView.class));
		assertTrue(Ui.onEdt(() -> Ui.findAll(offer, JLabel.class).stream().anyMatch(l -> l.getText().startsWith("A new software version 1.0.1.0"))));
		Ui.click(offer, "No");
		// The proxy's log shows the update check tunnelled to port 21 of the update server, so the
		// check did use the proxy.
		assertTrue(Files.readString(Path.of("/tmp/tinyproxy.log")).contains("CONNECT www.divecompanion.example:21"));
	}
}
