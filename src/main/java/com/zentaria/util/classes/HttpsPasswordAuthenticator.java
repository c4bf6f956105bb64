/*
 * Hands the stored credentials only to HTTPS requests, and wipes them on the first call of any
 * kind, so every later call returns null.
 */
package com.zentaria.util.classes;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class HttpsPasswordAuthenticator extends Authenticator
{
	private String username = null;
	private char password[] = null;

	public HttpsPasswordAuthenticator(String username, String password)
	{
		this.username = username;
		this.password = password.toCharArray();
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		PasswordAuthentication authentication = null;
		String protocol = this.getRequestingProtocol();
		if (protocol.equalsIgnoreCase("https") && this.password != null) {
			authentication = new PasswordAuthentication(this.username, this.password);
		}
		// Runs even when the protocol is not HTTPS, so a first non-HTTPS challenge leaves nothing
		// for a later HTTPS one.
		this.clearCredentials();
		return authentication;
	}

	private void clearCredentials()
	{
		this.username = "";
		this.password = null;
	}
}
