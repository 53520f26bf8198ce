package com.gardenia.gpsmaster.ftp;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers every authentication request, the proxy's among them, with the user name and password
 * entered in the proxy login dialog.
 */
public class ProxyAuth extends Authenticator {

	private final String user;
	private final String password;

	public ProxyAuth(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
