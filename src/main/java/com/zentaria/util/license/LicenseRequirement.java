package com.zentaria.util.license;

/**
 * Declares a requirement for an object; this is in general defined by the
 * LicenseTypes need to enable this object.
 */

public interface LicenseRequirement {

	/**
	 * Returns the required LicenseTypes to fulfill this license requirement.
	 * 
	 * @return The LicenseTypes needed.
	 */
	public LicenseType[] getRequiredLicenses();

}
