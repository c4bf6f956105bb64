package com.zentaria.util.classes;

/**
 * A class that stores the visual effects setting.
 */
public class CsVisualEffectsSettings {

	/**
	 * Specifies if the shadow shall be enabled for a specific light source.
	 */
	public enum ShadowMode {
		/** Enable shadow for a light source */
		Enabled,

		/** Disable shadow for a light source */
		Disabled,

		/** Leave the choice to the shadow source whether the shadow is enabled or not. */
		Auto;
	}

	/**
	 * Immutable value fields. The constructor does no validation, so null modes are stored as
	 * given.
	 */
	public final boolean lighting;
	public final ShadowMode ambientCast;
	public final ShadowMode ambientReceive;
	public final ShadowMode directCast;
	public final ShadowMode directReceive;

	/**
	 * The constructor of this class.
	 * @param lighting Specifies if lighting is enabled or not
	 * @param ambientCast Shadow casting mode for the ambient source.
	 * @param ambientReceive Shadow receiving mode for the ambient source.
	 * @param directCast Shadow casting mode for the direct source.
	 * @param directReceive Shadow receiving mode for the direct source.
	 */
	public CsVisualEffectsSettings(boolean lighting, ShadowMode ambientCast, ShadowMode ambientReceive, ShadowMode directCast, ShadowMode directReceive) {
		this.lighting = lighting;
		this.ambientCast = ambientCast;
		this.ambientReceive = ambientReceive;
		this.directCast = directCast;
		this.directReceive = directReceive;
	}

	/**
	 * Example output: "lighting=true, ambientCast=Auto, ambientReceive=Enabled,
	 * directCast=Disabled, directReceive=Auto".
	 */
	@Override
	public String toString() {
		return	"lighting=" + lighting + ", " +
				"ambientCast=" + ambientCast + ", " +
				"ambientReceive=" + ambientReceive + ", " +
				"directCast=" + directCast + ", " +
				"directReceive=" + directReceive;
	}
}
