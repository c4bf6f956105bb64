package com.zentaria.util.license;

/**
 * Interface for events from a License Server.
 */
public interface LicenseEventListener {

	/**
	 * Notification when connection to a license server is lost.
	 *
	 * @param lostForever
	 *            Will be <code>true</code> if there is no chance to reconnect,
	 *            otherwise <code>false</code>.
	 */
	void connectionLost(boolean lostForever);

	/**
	 * Called when a license has expired.
	 */
	void licenseExpired();

	/**
	 * Called when a connection to a license server has been reestablished after
	 * being disconnected.
	 */
	void connectionReestablished();

}
