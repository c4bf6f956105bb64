/*
 * Supplies two fixed lookups, one for color tables and one for categories, each kept as a static
 * table of {name, file name} pairs and turned into a read-only map on request. The two getters
 * share no state with each other. Each call streams its table into a fresh map, so a map already
 * handed out does not follow later changes to the arrays. In the listed entries the file name
 * repeats the key between a prefix and ".png", as "Viridis" maps to "color_table_Viridis.png".
 */
package com.zentaria.util.classes;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/** List of color table files. */
public class ColorTableResources {
	/**
	 * Each row is {key, file name}; keys must stay unique, because Collectors.toMap throws
	 * IllegalStateException on a duplicate key as soon as getColorTableFiles runs. Row order
	 * carries no meaning for the returned map.
	 */
	private static String[][] colorTableEntries = new String[][] {{"Acanthaster","color_table_Acanthaster.png"},{"Agama","color_table_Agama.png"},{"Algae","color_table_Algae.png"},{"Amber","color_table_Amber.png"},{"Amethyst","color_table_Amethyst.png"},{"Arctium","color_table_Arctium.png"},{"AuroraAustralis","color_table_AuroraAustralis.png"},{"AuroraAustralisDark","color_table_AuroraAustralisDark.png"},{"AuroraBorealis","color_table_AuroraBorealis.png"},{"Avicularia","color_table_Avicularia.png"},{"Baptisia","color_table_Baptisia.png"},{"Bryophyta","color_table_Bryophyta.png"},{"Caissara","color_table_Caissara.png"},{"Cerinthe","color_table_Cerinthe.png"},{"Cividis","color_table_Cividis.png"},{"Crocus","color_table_Crocus.png"},{"Ctenophora","color_table_Ctenophora.png"},{"Cyclic","color_table_Cyclic.png"},{"CyclicClassic","color_table_CyclicClassic.png"},{"Cynanthus","color_table_Cynanthus.png"},{"Darner","color_table_Darner.png"},{"Dipole","color_table_Dipole.png"},{"DipoleDark","color_table_DipoleDark.png"},{"Disco","color_table_Disco.png"},{"DiscoClassic","color_table_DiscoClassic.png"},{"DiscoDark","color_table_DiscoDark.png"},{"DiscoLight","color_table_DiscoLight.png"},{"DiscoLightClassic","color_table_DiscoLightClassic.png"},{"Gaia","color_table_Gaia.png"},{"GaiaLight","color_table_GaiaLight.png"},{"Garnet","color_table_Garnet.png"},{"GrayBody","color_table_GrayBody.png"},{"GrayBodyLight","color_table_GrayBodyLight.png"},{"GrayPrint","color_table_GrayPrint.png"},{"GrayScale","color_table_GrayScale.png"},{"HeatCamera","color_table_HeatCamera.png"},{"HeatCameraLight","color_table_HeatCameraLight.png"},{"Inferno","color_table_Inferno.png"},{"Iodinea","color_table_Iodinea.png"},{"JupiterAuroraBorealis","color_table_JupiterAuroraBorealis.png"},{"Kyanite","color_table_Kyanite.png"},{"Lagoon","color_table_Lagoon.png"},{"Lichen","color_table_Lichen.png"},{"Magma","color_table_Magma.png"},{"Melithaea","color_table_Melithaea.png"},{"Metasepia","color_table_Metasepia.png"},{"MetasepiaBlue","color_table_MetasepiaBlue.png"},{"Passiflora","color_table_Passiflora.png"},{"Pelagic","color_table_Pelagic.png"},{"Plasma","color_table_Plasma.png"},{"Prionace","color_table_Prionace.png"},{"Prism","color_table_Prism.png"},{"PrismDark","color_table_PrismDark.png"},{"Rainbow","color_table_Rainbow.png"},{"RainbowClassic","color_table_RainbowClassic.png"},{"RainbowDark","color_table_RainbowDark.png"},{"RainbowLight","color_table_RainbowLight.png"},{"RainbowLightClassic","color_table_RainbowLightClassic.png"},{"Ranitomeya","color_table_Ranitomeya.png"},{"Spectrum","color_table_Spectrum.png"},{"SpectrumClassic","color_table_SpectrumClassic.png"},{"SpectrumLight","color_table_SpectrumLight.png"},{"Stomatopoda","color_table_Stomatopoda.png"},{"Tectocoris","color_table_Tectocoris.png"},{"Thermal","color_table_Thermal.png"},{"ThermalClassic","color_table_ThermalClassic.png"},{"ThermalDark","color_table_ThermalDark.png"},{"ThermalLight","color_table_ThermalLight.png"},{"ThermalLightClassic","color_table_ThermalLightClassic.png"},{"ThermalWave","color_table_ThermalWave.png"},{"ThermalWaveDark","color_table_ThermalWaveDark.png"},{"Traffic","color_table_Traffic.png"},{"TrafficClassic","color_table_TrafficClassic.png"},{"TrafficFlow","color_table_TrafficFlow.png"},{"TrafficLight","color_table_TrafficLight.png"},{"TrafficLightClassic","color_table_TrafficLightClassic.png"},{"Twilight","color_table_Twilight.png"},{"Viridis","color_table_Viridis.png"},{"Wave","color_table_Wave.png"},{"WaveClassic","color_table_WaveClassic.png"},{"WaveLight","color_table_WaveLight.png"},{"WaveLightClassic","color_table_WaveLightClassic.png"}};
	/**
	 * Category rows use the same {key, file name} layout and uniqueness rule; a category key may
	 * equal a color table key, as "Thermal", "Rainbow", "Wave" and "Traffic" appear in both
	 * tables, because the two maps are built separately.
	 */
	private static String[][] categoryEntries = new String[][] {{"Aurora","color_table_category_Aurora.png"},{"Geoscience","color_table_category_Geoscience.png"},{"Linear","color_table_category_Linear.png"},{"Natural","color_table_category_Natural.png"},{"Rainbow","color_table_category_Rainbow.png"},{"Thermal","color_table_category_Thermal.png"},{"Traffic","color_table_category_Traffic.png"},{"Wave","color_table_category_Wave.png"}};

	/**
	 * @return Returns map of color table file lists, with the file name as value and the name as key.
	 */
	public static Map<String, String> getColorTableFiles() {
		// Collectors.toMap promises no iteration order, so callers must not rely on table order;
		// the unmodifiable wrapper makes put or remove on the result throw
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(Arrays.stream(colorTableEntries).collect(Collectors.toMap(e -> e[0], e -> e[1])));
	}

	/**
	 * @return Returns map of category file lists, with the file name as value and the name as key.
	 */
	public static Map<String, String> getCategoryFiles() {
		// Built the same way as getColorTableFiles over the category table, e.g. key "Linear" maps
		// to "color_table_category_Linear.png"; get on a name not in the table returns null.
		return Collections.unmodifiableMap(Arrays.stream(categoryEntries).collect(Collectors.toMap(e -> e[0], e -> e[1])));
	}
}
