/*
 * Fixed sets of license types for scaling-system features, each enum constant storing its array
 * and returning it from getRequiredLicenses. The broad Any constants list many types, the narrower
 * ones one field each; they can be merged with CompositeLicenseRequirement, so
 * AcdcInfiniteElements with AcousticsPMLs gives [ACDC, ACOUSTICS].
 */
package com.zentaria.util.license;

/**
 * Scaling system related LicenseRequirements.
 */
public enum ScalingSysLicenses implements LicenseRequirement {

	/**
	 * 16 types; adding WAVEOPTICS and ACOUSTICS gives the 18 of AnyScalingSystem.
	 */
	AnyInfiniteElements(new LicenseType[] { LicenseType.ACDC, LicenseType.STRUCTURALMECHANICS, LicenseType.MEMS, LicenseType.HEATTRANSFER,
			LicenseType.CHEM, LicenseType.SUBSURFACEFLOW, LicenseType.POROUSMEDIAFLOW, LicenseType.BATTERYDESIGN,
			LicenseType.FUELCELLANDELECTROLYZER, LicenseType.ELECTRODEPOSITION, LicenseType.CORROSION, LicenseType.ELECTROCHEMISTRY,
			LicenseType.PLASMA, LicenseType.SEMICONDUCTOR, LicenseType.ELECTRICDISCHARGE, LicenseType.RF }),
	AnyPMLs(new LicenseType[] { LicenseType.STRUCTURALMECHANICS, LicenseType.ACOUSTICS, LicenseType.RF, LicenseType.WAVEOPTICS, LicenseType.MEMS,
			LicenseType.SEMICONDUCTOR }),
	/**
	 * The types of AnyPMLs without SEMICONDUCTOR.
	 */
	AnyAbsorbingLayers(new LicenseType[] { LicenseType.ACOUSTICS, LicenseType.STRUCTURALMECHANICS, LicenseType.MEMS, LicenseType.RF,
			LicenseType.WAVEOPTICS }),
	/**
	 * Every type named by any other constant of this enum appears here too.
	 */
	AnyScalingSystem(new LicenseType[] { LicenseType.ACDC, LicenseType.RF, LicenseType.WAVEOPTICS, LicenseType.ACOUSTICS,
			LicenseType.STRUCTURALMECHANICS, LicenseType.MEMS, LicenseType.HEATTRANSFER, LicenseType.CHEM, LicenseType.SUBSURFACEFLOW,
			LicenseType.POROUSMEDIAFLOW, LicenseType.BATTERYDESIGN, LicenseType.FUELCELLANDELECTROLYZER, LicenseType.ELECTRODEPOSITION,
			LicenseType.CORROSION, LicenseType.ELECTROCHEMISTRY, LicenseType.PLASMA, LicenseType.SEMICONDUCTOR,
			LicenseType.ELECTRICDISCHARGE }),

	AcdcInfiniteElements(new LicenseType[] { LicenseType.ACDC }),
	HeatInfiniteElements(new LicenseType[] { LicenseType.HEATTRANSFER }),
	SolidInfiniteElements(new LicenseType[] { LicenseType.STRUCTURALMECHANICS, LicenseType.MEMS }),
	SolidPMLs(new LicenseType[] { LicenseType.STRUCTURALMECHANICS, LicenseType.ACOUSTICS, LicenseType.MEMS }),
	AcousticsPMLs(new LicenseType[] { LicenseType.ACOUSTICS }),
	SpeciesTransportInfiniteElements(
			new LicenseType[] { LicenseType.CHEM, LicenseType.ELECTRODEPOSITION, LicenseType.CORROSION, LicenseType.ELECTROCHEMISTRY }),
	ElectrochemistryInfiniteElements(
			new LicenseType[] { LicenseType.BATTERYDESIGN, LicenseType.FUELCELLANDELECTROLYZER, LicenseType.ELECTRODEPOSITION,
					LicenseType.CORROSION, LicenseType.ELECTROCHEMISTRY });

	private LicenseType[] requiredLicenses;

	private ScalingSysLicenses(LicenseType[] requiredLicenses) {
		this.requiredLicenses = requiredLicenses;
	}

	/**
	 * Returns the required LicenseTypes to fulfill this license requirement.
	 * 
	 * @return The LicenseTypes needed.
	 */
	@Override
	public LicenseType[] getRequiredLicenses() {
		// The stored array itself is returned, the same instance on every call.
		return requiredLicenses;
	}

}
