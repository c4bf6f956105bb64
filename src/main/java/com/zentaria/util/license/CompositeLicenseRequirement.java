package com.zentaria.util.license;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A set of license requirements
 */
public class CompositeLicenseRequirement implements LicenseRequirement {

	private List<LicenseType> licenses = new ArrayList<>();

	/**
	 * Constructor
	 * 
	 * @param licenseRequirements
	 *            the license requirements to include as part of this
	 *            composition.
	 */
	public CompositeLicenseRequirement(LicenseRequirement... licenseRequirements) {
		// Lists are joined in argument order and duplicates are kept. For example, SolidPMLs plus
		// AcousticsPMLs gives 4 entries, with ACOUSTICS twice.
		for (LicenseRequirement r : licenseRequirements)
			licenses.addAll(Arrays.asList(r.getRequiredLicenses()));
	}

	/**
	 * Returns the required LicenseTypes to fulfill this license requirement.
	 * 
	 * @return The LicenseTypes needed.
	 */
	@Override
	public LicenseType[] getRequiredLicenses() {
		// A fresh array is returned on each call. With no arguments it is empty.
		return licenses.toArray(new LicenseType[0]);
	}

}
