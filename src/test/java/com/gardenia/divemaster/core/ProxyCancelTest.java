/*
 * Starts the program through the local proxy and dismisses its login, which must leave the JVM
 * with no proxy user. The startup update check then fails with a timeout message.
 */
package com.gardenia.divemaster.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.gardenia.divemaster.Ui;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Starts through the stand-in proxy and cancels its login. */
class ProxyCancelTest {

	/**
	 * startThroughTheProxy leaves the proxy and update-server processes running, so they are shut
	 * down once all tests here are done.
	 */
	@AfterAll
	static void stop() throws Exception {
		ProxyTest.stop();
	}

	@Test
	void cancellingTheProxyLoginStartsWithoutCredentials() throws Exception {
		proxylogin login = ProxyTest.startThroughTheProxy();
		Ui.click(login, "Cancel");
		Ui.mainFrame();
		assertNull(System.getProperty("http.proxyUser"));
		// With no credentials, the update check through the proxy never gets an answer, so the
		// timeout message is shown.
		assertEquals("The update server did not answer in time.", Ui.answer("OK"));
	}
}
