/*
 * Decides which products are licensed and turns license requirement strings into ordered groups
 * and readable text. Unless the global override is set, a product is licensed when a hex vendor
 * code grants it: each row of PRODUCT_TABLE reads one hex digit of the code, and each column reads
 * one bit of that digit. The vendor string comes from licenseinfo.ini under the root directory and
 * defaults to all-F digits. When a licensed vendor string has been set at runtime, the two are
 * merged digit by digit with bitwise AND, and the result is cached and never recomputed.
 * Requirement strings separate required groups with "##" and alternatives with "|".
 * parseLicenseGroups normalizes them, and getLicenseDescriptionForTag renders them as bulleted
 * text. All state is static, so the setters affect every later check and should run before the
 * first merge.
 */
package com.zentaria.util.license;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.CadKernelException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.TreeNode2;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.FileInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class LicenseManager {
	private static final String PRODUCT_NAME = "ZENTARIA Multiphysics";
	public static final LicenseType[] defaultProducts = {
		LicenseType.ACOUSTICS, LicenseType.MEMS, LicenseType.STRUCTURALMECHANICS, LicenseType.MULTIBODYDYNAMICS };
	public static final LicenseType[] secondaryProducts = {
		LicenseType.LIQUIDANDGASPROPERTIES, LicenseType.CHEM, LicenseType.BATTERYDESIGN, LicenseType.FUELCELLANDELECTROLYZER };
	public static final String BULLET_SEPARATOR = " \u2022 ";
	/**
	 * isLicensed reports any type this returns as unlicensed.
	 */
	private static LicenseTypeProvider provider = null;
	/**
	 * Set by getVendorString once a licensed string exists, or directly by setVendorString;
	 * nothing here resets it to null.
	 */
	private static String vendorString = null;
	/**
	 * Truncated by setLicensedVendorString to the default vendor string length.
	 */
	private static String licensedVendorString = null;
	/**
	 * When true, isLicensed and isLicensedByVendor grant every type.
	 */
	private static boolean allLicensed = false;

	// each row maps to one hex digit of the vendor code, each column to one bit of that digit
	private static final String[][] PRODUCT_TABLE = {
		{ LicenseType.ZENTARIA.toString(), "", LicenseType.CLUSTERNODE.toString(), LicenseType.OPTIMIZATION.toString() },
		{ LicenseType.CHEM.toString(), LicenseType.STRUCTURALMECHANICS.toString(), LicenseType.HEATTRANSFER.toString(), LicenseType.SUBSURFACEFLOW.toString() },
		{ LicenseType.MEMS.toString(), LicenseType.ACOUSTICS.toString(), LicenseType.ACDC.toString(), LicenseType.RF.toString() },
		{ LicenseType.CFD.toString(), LicenseType.PLASMA.toString(), LicenseType.MATLIB.toString(), "" },
		{ LicenseType.CADIMPORT.toString(), LicenseType.LLAUTOCAD.toString(), LicenseType.CATIA5.toString(), "" },
		{ LicenseType.PARTICLETRACING.toString(), LicenseType.GEOMECHANICS.toString(), LicenseType.MICROFLUIDICS.toString(), LicenseType.ELECTRODEPOSITION.toString() },
		{ LicenseType.LLSOLIDWORKS.toString(), "", LicenseType.LLINVENTOR.toString(), LicenseType.LLMATLAB.toString() },
		{ LicenseType.NONLINEARSTRUCTMATERIALS.toString(), LicenseType.CORROSION.toString(), LicenseType.PIPEFLOW.toString(), LicenseType.LLCREOPARAMETRIC.toString() },
		{ LicenseType.FATIGUE.toString(), LicenseType.LLEXCEL.toString(), LicenseType.MIXER.toString(), LicenseType.RAYOPTICS.toString() },
		{ LicenseType.LLSOLIDEDGE.toString(), LicenseType.DESIGN.toString(), LicenseType.MULTIBODYDYNAMICS.toString(), "" },
		{ LicenseType.SEMICONDUCTOR.toString(), LicenseType.ECADIMPORT.toString(), LicenseType.WAVEOPTICS.toString(), LicenseType.MOLECULARFLOW.toString() },
		{ LicenseType.ELECTROCHEMISTRY.toString(), LicenseType.COMSOLSERVER.toString(), LicenseType.LLREVIT.toString(), LicenseType.COMSOLUSER.toString() },
		{ LicenseType.ROTORDYNAMICS.toString(), LicenseType.COMPOSITEMATERIALS.toString(), LicenseType.LLSIMULINK.toString(), LicenseType.COMSOLCOMPILER.toString() },
		{ LicenseType.POROUSMEDIAFLOW.toString(), LicenseType.METALPROCESSING.toString(), LicenseType.BATTERYDESIGN.toString(), LicenseType.FUELCELLANDELECTROLYZER.toString() },
		{ LicenseType.LIQUIDANDGASPROPERTIES.toString(), LicenseType.POLYMERFLOW.toString(), LicenseType.GRANULARFLOW.toString(), LicenseType.MODELMANAGERSERVER.toString() },
		{ LicenseType.MODELMANAGER.toString(), LicenseType.CADIMPORTUSER.toString(), LicenseType.UQ.toString(), LicenseType.ELECTRICDISCHARGE.toString() },
		{ LicenseType.CHATBOT.toString(), "", "", "" },
	};

	/**
	 * Only the outer array is copied; each row is still the table's own array.
	 */
	public static String[][] getProductTable() {
		return PRODUCT_TABLE.clone();
	}

	/**
	 * Returns "" when row or column is out of range; "" also fills the unused slots of the table.
	 */
	public static String getProductAt(int row, int column) {
		String result = "";
		if (row >= 0 && row < PRODUCT_TABLE.length) {
			if (column >= 0 && column < PRODUCT_TABLE[row].length) {
				result = PRODUCT_TABLE[row][column];
			}
		}
		return result;
	}

	public static void setProvider(LicenseTypeProvider newProvider){
		provider = newProvider;
	}

	public static void setAllLicensed(boolean value){
		allLicensed = value;
	}

	/**
	 * Checked in order: the override grants everything, then a type listed by the provider is
	 * unlicensed whatever the vendor code says, and only otherwise is the vendor string consulted.
	 */
	public static boolean isLicensed(final LicenseType licenseType) {
		if (allLicensed) {
			return true;
		}
		if (provider != null && ArrayUtil.contains(provider.getLicenseTypes(), licenseType)) {
			return false;
		}
		return isLicensedByInfoFile(licenseType);
	}

	/**
	 * True only when the runtime licensed vendor string grants the type but the file-based vendor
	 * string does not. A licensed string without exactly two comma-separated tokens makes
	 * getVendorCode throw FlException, which is not caught here.
	 */
	public static boolean isLicensedExternally(final LicenseType licenseType){
		if (licensedVendorString != null && isLicensedByVendor(licensedVendorString, licenseType) && !isLicensedByInfoFile(licenseType)) {
			return true;
		}
		return false;
	}

	/**
	 * Only exceptions from isLicensedByVendor are caught and logged. getVendorString runs before
	 * the try, so an FlException from its merge step propagates.
	 */
	public static boolean isLicensedByInfoFile(final LicenseType licenseType) {
		String vendorString = getVendorString();
		try{
			return isLicensedByVendor(vendorString, licenseType);
		}catch(FlException e){
			FlLogger.info("Vendor string in licenseinfo.ini is not correct.");
		}
		return false;
	}

	/**
	 * True when the type's string appears in any row of the product table, which means it has a
	 * bit in the vendor code.
	 */
	public static boolean isKnownProduct(final LicenseType licenseType){
		final String licenseTypeStr = licenseType.toString();
		for (int k=0; k < PRODUCT_TABLE.length; k++){
			if (FlStringUtil.contains(PRODUCT_TABLE[k], licenseTypeStr)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Each inner array lists alternatives, and every inner array needs at least one licensed
	 * member. An empty outer array yields true.
	 */
	public static final boolean isAllLicensed(LicenseType[][] requiredLicenses) {
		for ( LicenseType[] licenses : requiredLicenses ) {
			if ( ! isAnyLicensed( licenses ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty argument list starts as true, so no requirement counts as satisfied.
	 */
	public static final boolean isAnyLicensed(LicenseType... requiredLicenses) {
		boolean result = requiredLicenses.length == 0;
		for ( LicenseType license : requiredLicenses ) {
			if ( isLicensed( license ) ) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Same rule as isAllLicensed, with each requirement supplying one group of alternatives.
	 */
	public static final boolean areAllLicensed(Collection<LicenseRequirement> requirements) {
		for (LicenseRequirement req : requirements ) {
			if ( ! isAnyLicensed( req.getRequiredLicenses() ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the first row holding the product, decodes the vendor code digit at that row index as
	 * hex, and tests the bit numbered by the column. Example: ACOUSTICS sits at row 2, column 1;
	 * digit 'A' at index 2 is 1010, bit 1 is set, so it is licensed. RF (column 3) is licensed
	 * too, while MEMS and ACDC are not. A non-hex digit, or a product missing from the table,
	 * gives false.
	 */
	public static boolean isLicensedByVendor(String vendorString, LicenseType licenseType) {
		if (allLicensed){
			return true;
		}

		String productStr = licenseType.toString();
		String vendorCode = getVendorCode(vendorString);

		int i = 0;
		while (i < PRODUCT_TABLE.length) {
			if (FlStringUtil.contains(PRODUCT_TABLE[i], productStr)) {
				// First matching column in the row, used as the bit index 0 to 3.
				int first = FlStringUtil.find(PRODUCT_TABLE[i], productStr)[0];
				String unitFlag = "0x" + vendorCode.charAt(i);
				try {
					BigInteger resultValue = new BigDecimal(Integer.decode(unitFlag)).toBigInteger();
					return resultValue.testBit(first);
				} catch (NumberFormatException ex) {
					return false;
				}
			}
			i++;
		}
		return false;
	}

	public static boolean isCadImportAvailable() {
		return (SystemUtil.isCadSupported() && isLicensed(LicenseType.CADIMPORT));
	}

	/**
	 * Unlike isCadImportAvailable, this skips the provider list and reads only the vendor string,
	 * though allLicensed still applies through isLicensedByVendor.
	 */
	public static boolean isCadImportLicensed() {
		return (SystemUtil.isCadSupported() && isLicensedByInfoFile(LicenseType.CADIMPORT));
	}

	/**
	 * Throws when either the platform lacks CAD support or CADIMPORT is not licensed.
	 */
	public static void requireCadImport() {
		if ( ! isCadImportAvailable() ) {
			throw new CadKernelException(null, null);
		}
	}

	public static boolean isCadDesignAvailable() {
		return (SystemUtil.isCadSupported() && isLicensed(LicenseType.DESIGN));
	}

	public static boolean isCadDesignLicensed() {
		return (SystemUtil.isCadSupported() && isLicensedByInfoFile(LicenseType.DESIGN));
	}

	public static boolean isConstrDimDesignAvailable() {
		return (SystemUtil.isConstrDimSupported() && isLicensed(LicenseType.DESIGN));
	}

	public static boolean isConstrDimDesignLicensed() {
		return (SystemUtil.isConstrDimSupported() && isLicensedByInfoFile(LicenseType.DESIGN));
	}

	/**
	 * Only feature 2 can be enabled, and only while isConstrDimDesignAvailable holds.
	 */
	public static boolean isConstrDimFeatureEnabled(int feature) {
		if (feature == 2 && isConstrDimDesignAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Takes the text after the comma and pads it on the right with '0' to one digit per table row,
	 * so missing trailing digits grant nothing. Longer codes are kept as they are. StringTokenizer
	 * skips empty tokens, so "C," is a single token and throws like any count other than two.
	 */
	private static String getVendorCode(String vendorString) {
		StringTokenizer st = new StringTokenizer(vendorString, ",");
		if (st.countTokens() == 2){
			st.nextToken();
			String vendorCode = st.nextToken();
			if (vendorCode != null && vendorCode.length() < PRODUCT_TABLE.length) {
				vendorCode = FlStringUtil.padRight(vendorCode, '0', PRODUCT_TABLE.length);
			}
			return vendorCode;
		} else {
			throw new FlException("Vendor_string_is_not_correct");
		}
	}

	public static String getLicenseNumber(){
		// Empty when the root, the file or the LicenseNumber key is missing.
		Properties licenseInfo = loadLicenseInfo( SystemUtil.getCsRoot() );
		String licenseNumber = licenseInfo.getProperty("LicenseNumber", "");
		return licenseNumber;
	}

	public static String getVendorString() {
		if (vendorString == null) {
			String defaultVendorString = getDefaultVendorString();
			String tmpVendorString = loadLicenseInfo( SystemUtil.getCsRoot() ).getProperty("Vendorstring", defaultVendorString);

			// Without a runtime licensed string, the file value is returned uncached, so the file
			// is read again on every call.
			if (licensedVendorString == null){
				return tmpVendorString;
			} else if (licensedVendorString.equals(tmpVendorString)) {
				vendorString = licensedVendorString;
				return vendorString;
			} else {
				// Both codes are padded to the table length, so their lengths differ only when the
				// file's code is longer than the truncated licensed one.
				String tmpVendorCode = getVendorCode(tmpVendorString);
				String unitFlag = "0x";
				String licensedVendorCode = getVendorCode(licensedVendorString);
				if (tmpVendorCode.length() != licensedVendorCode.length()){
					throw new FlException("Vendor_string_is_not_correct");
				} else {
					StringWriter sw = new StringWriter();
					// The prefix before the first comma always comes from the licensed string.
					sw.append(FlStringUtil.subStringBeforeFirst(licensedVendorString, ",")).append(',');
					for (int i = 0; i < tmpVendorCode.length(); i++) {
						char tmpVendorCodeChar = tmpVendorCode.charAt(i);
						char licensedVendorCodeChar = licensedVendorCode.charAt(i);
						// A product stays granted only if both strings grant its bit. For example,
						// digits 'F' and '5' give 5, and '3' and '5' give 1. If either digit is
						// not hex, the licensed digit is kept.
						if (tmpVendorCodeChar == licensedVendorCodeChar) {
							sw.append(licensedVendorCodeChar);
						} else {
							String tmpVendorCodeStr = unitFlag + tmpVendorCodeChar;
							String licensedVendorCodeStr = unitFlag + licensedVendorCodeChar;
							try {
								int resultVendorCode = Integer.decode(tmpVendorCodeStr) & Integer.decode(licensedVendorCodeStr);
								sw.append(Integer.toHexString(resultVendorCode).toUpperCase(Locale.ENGLISH));
							}catch (NumberFormatException ex) {
								sw.append(licensedVendorCodeChar);
							}
						}
					}
					// Cached from here on. A later setLicensedVendorString does not reach this
					// value; only setVendorString replaces it.
					vendorString = sw.toString();
				}
			}
		}
		return vendorString;
	}

	/**
	 * "C," followed by one 'F' per table row, so every bit is set and every product in the table
	 * is granted.
	 */
	private static String getDefaultVendorString() {
		return FlStringUtil.padRight("C,", 'F', PRODUCT_TABLE.length + 2);
	}

	/**
	 * Fills the cache directly, bypassing licenseinfo.ini, and also records the value as the
	 * licensed string.
	 */
	public static void setVendorString(String vendorStringParam) {
		vendorString = vendorStringParam;
		setLicensedVendorString(vendorStringParam);
	}

	/**
	 * Cut to the default vendor string length, the prefix plus one digit per row. Null clears the
	 * licensed string without logging.
	 */
	public static void setLicensedVendorString(String vendorStringParam) {
		String licensedStr = vendorStringParam;
		if (licensedStr != null){
			if (licensedStr.length() > getDefaultVendorString().length()) {
				licensedStr = licensedStr.substring(0, getDefaultVendorString().length());
			}
			FlLogger.info("Licensed vendor string = " + licensedStr);
		}
		licensedVendorString = licensedStr;
	}

	/**
	 * A null or empty root gives empty properties. For csRoot/licenseinfo.ini, any Throwable
	 * during open or load returns whatever was loaded so far, and the stream is closed in every
	 * case.
	 */
	public static Properties loadLicenseInfo( String csRoot ){
		Properties properties = new Properties();

		if ( csRoot != null && csRoot.length() > 0 ){
			String fileSeparator = System.getProperty("file.separator");
			String licenseFileName = csRoot + fileSeparator + "licenseinfo.ini";

			FileInputStream fis = null;
			try{
				fis = new FileInputStream( licenseFileName );
				properties.load( fis );
			}catch (Throwable err){
				// a missing or unreadable file yields the properties read so far
				return properties;
			}finally{
				FlFileUtil.closeQuietly( fis );
			}
		}

		return properties;
	}

	/**
	 * Names that are not LicenseType constant names are dropped silently. The rest keep their
	 * input order and stay only if isLicensed grants them.
	 */
	public static String[] getLicensedProductNames(final String[] names){
		List<LicenseType> knownProducts = new ArrayList<>(names.length);
		for (final String name : names) {
			try {
				knownProducts.add(LicenseType.valueOf(name));
			}catch (IllegalArgumentException e){
			}
		}

		FlStringList licensedProducts = new FlStringList();
		for (LicenseType product: knownProducts){
			if (isLicensed(product)){
				licensedProducts.add(product.name());
			}
		}
		return licensedProducts.toArray();
	}

	public static String[] getProductTags(LicenseType[] licenseTypes){
		return getLicensedProductTags(licenseTypes, false);
	}

	/**
	 * COMSOLUSER is never included, ZENTARIA is included only when excludeZENTARIA is false, and
	 * types with an empty tag are skipped.
	 */
	public static String[] getLicensedProductTags(LicenseType[] licenseTypes, boolean excludeZENTARIA){
		FlStringList productTags = new FlStringList();
		for ( LicenseType licenseType : licenseTypes ) {
			if ( licenseType != LicenseType.COMSOLUSER &&
					( !excludeZENTARIA || licenseType != LicenseType.ZENTARIA ) &&
					isLicensed(licenseType) ) {
				String productTag = licenseType.getProductTag();
				if ( productTag.length() > 0 ) {
					productTags.add(productTag);
				}
			}
		}
		return productTags.toArray();
	}

	/**
	 * Duplicate names pass the length check but each removes only one physics name, so the final
	 * set test decides.
	 */
	public static boolean containsAllPhysicsProducts(String[] names){
		String[] physicsProducts = LicenseType.getAllProducts(LicenseType.Category.PHYSICS);

		// We can quickly return false if we don't have enough names.
		if (names.length < physicsProducts.length){
			return false;
		}

		TreeSet<String> physicsSet = new TreeSet<>();

		for (String physicsName : physicsProducts){
			physicsSet.add(physicsName);
		}

		for (String name : names){
			physicsSet.remove(name);
		}

		return physicsSet.isEmpty();
	}

	public static String getLicenseDescription(String licenses, int maxLineLength, boolean checkLicensed) {
		return getLicenseDescriptionForTag(licenses, "", maxLineLength, checkLicensed);
	}

	/**
	 * Renders parseLicenseGroups output as bulleted text. It starts with PRODUCT_NAME and ends
	 * each group with the localized "and" plus a newline. Two alternatives read "either X or Y";
	 * three or more read "either X, Y, or Z", with the comma before "or" only for Locale.US.
	 * checkLicensed only switches on removeCommonImplied. No groups gives PRODUCT_NAME alone.
	 */
	public static String getLicenseDescriptionForTag(String licenses, String productTag, int maxLineLength, boolean checkLicensed) {
		String licenseString = toLicenseNameString(licenses, productTag, checkLicensed);
		String[] groups = licenseString.split("##");

		if ( groups.length == 1 && groups[0].equals(""))
			return PRODUCT_NAME;

		String and = " " + FlLocale.getString("and[additional_products]") + '\n';
		String or = " " + FlLocale.getString("or[logic]") + " ";
		String either = FlLocale.getString("either[alternative_products]") + " ";

		StringBuilder buf = new StringBuilder(PRODUCT_NAME + and);
		for (int i = 0; i < groups.length; i++){
			StringBuilder aux = new StringBuilder();
			String[] tmpProductList = groups[i].split("\\|");
			for (int j = 0; j < tmpProductList.length; j++){
				String tmp = LicenseType.getDescriptionFromName(tmpProductList[j]);
				if (!tmp.isEmpty()){
					// The length counts the whole group text so far, earlier breaks included, not
					// just the current line; each break indents by five spaces.
					if (aux.toString().length() + tmp.length() > maxLineLength) {
						aux.append("\n     ");
					}
					if (j == 0) {
						aux.append(BULLET_SEPARATOR).append(tmpProductList.length == 1 ? "" : either);
					}
					aux.append(tmp);
					if ( tmpProductList.length == 2 && j == 0 ) {
						aux.append(or);
					} else if ( tmpProductList.length > 2 && j != tmpProductList.length - 1 ) {
						aux.append(j == tmpProductList.length - 2 ?
								(FlLocale.getLocale().equals(Locale.US) ? "," : "") + or : ", ");
					}
					if (j == tmpProductList.length - 1) {
						aux.append(and);
					}
				}
			}
			buf.append(aux.toString());
		}

		String description = buf.toString();

		// The first line gets a bullet too; the "and" after the last group is cut off below.
		if ( description.length() > 0 )
			description = BULLET_SEPARATOR + description;

		if ( description.endsWith(and) ) {
			description = description.substring(0, description.length() - and.length());
		}
		return description;
	}

	/**
	 * Flattens the parsed groups back into the "|" and "##" syntax using enum names, so the
	 * description shows the normalized groups.
	 */
	private static String toLicenseNameString(String license, String productTag, boolean checkLicensed) {
		LicenseType[][] licenseTypes = parseLicenseGroups(license, productTag, checkLicensed);
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < licenseTypes.length; i++ ) {
			for ( int j = 0; j < licenseTypes[i].length; j++ ) {
				sb.append(licenseTypes[i][j].name());
				if ( j < licenseTypes[i].length - 1 )
					sb.append('|');
			}
			if ( i < licenseTypes.length - 1 )
				sb.append("##");
		}
		return sb.toString();
	}

	/**
	 * Groups, and the alternatives inside each, are sorted alphabetically. A group holding the
	 * product tag's license becomes that single license and is output first. Other groups keep
	 * only their licensed alternatives when any is licensed, and identical groups collapse under
	 * one map key. Example: "RF|ACDC##CFD", with a tag mapping to no license and only RF licensed,
	 * yields the CFD group, then the RF group.
	 */
	public static LicenseType[][] parseLicenseGroups(String licenses, String productTag, boolean checkLicensed) {
		String[] groups = licenses.split("##");
		if ( groups.length == 1 && groups[0].equals("")) {
			return new LicenseType[0][];
		}

		Arrays.sort(groups);
		LinkedHashMap<String, LicenseType[]> map = new LinkedHashMap<>();
		LinkedHashSet<String> licenseSet = new LinkedHashSet<>();
		String productTagLicense = LicenseType.getLicenseNameFromTag( productTag );
		// only a product tag with a license name gets a group of its own
		boolean hasProductTagLicense = !"".equals(productTagLicense);

		int alternativeGroupIndex = -1;
		// go through all license groups and sort products within the group alphabetically
		for ( int i = 0; i < groups.length; i++ ) {
			String licenseEntry = groups[i];
			String[] tmpProductList = licenseEntry.split("\\|");
			Arrays.sort(tmpProductList);

			if ( hasProductTagLicense && FlStringUtil.contains(tmpProductList, productTagLicense) ) {
				if(alternativeGroupIndex == -1)
					alternativeGroupIndex = map.size();
				map.put(productTagLicense, new LicenseType[]{LicenseType.getLicenseType(productTagLicense)});
				licenseSet.add(productTagLicense);
				continue;
			}

			// an empty group ("") is possible in case "##" is the start of 'licenses'; keep only the licensed
			// products within the group, or all of them when none is licensed
			String[] productList = getLicensedProductNames(tmpProductList);
			// When nothing is licensed, the key stays the raw entry.
			String groupName = licenseEntry;
			if(productList.length > 0){
				tmpProductList = productList;
				groupName = FlStringUtil.delimitedString(tmpProductList,"|");
			}

			LicenseType[] licenseTypes = new LicenseType[tmpProductList.length];
			for (int j = 0; j < tmpProductList.length; j++){
				licenseTypes[j] = LicenseType.getLicenseType(tmpProductList[j]);
			}
			if(tmpProductList.length > 0) {
				map.put(groupName, licenseTypes);
				licenseSet.add(groupName);
			}
		}

		List<LicenseType[]> groupList = new ArrayList<>(map.size());

		Collection<LicenseType[]> groups1;

		// put the license from the product tag first
		String[] licenseNames = licenseSet.toArray(new String[licenseSet.size()]);
		// licenseNames follows insertion order, matching the index taken from map.size().
		if(alternativeGroupIndex > -1) {
			LicenseType[] filteredGroup = removeImpliedProducts(map.get(licenseNames[alternativeGroupIndex]));
			if ( filteredGroup.length > 0 ) {
				groupList.add( filteredGroup );
			}
		}

		for ( String groupName : licenseNames ) {
			if ( !groupName.equals(productTagLicense)) {
				LicenseType[] filteredGroup = removeImpliedProducts(map.get(groupName));
				if ( filteredGroup.length > 0 ) {
					groupList.add(filteredGroup);
				}
			}
		}
		groups1 = groupList;

		LicenseType[][] groupArray = new LicenseType[groups1.size()][];
		Iterator<LicenseType[]> it = groups1.iterator();
		for (int i = 0; it.hasNext(); i++){
			groupArray[i] = it.next();
		}
		if(checkLicensed) {
			groupArray = removeCommonImplied(groupArray);
		}
		return groupArray;
	}

	/**
	 * Removes the entries ArrayUtil.indicesOf matches against a lone null, returning the same
	 * array when there are none; callers discard groups left empty.
	 */
	private static LicenseType[] removeImpliedProducts(LicenseType[] products) {
		int[] indexes = ArrayUtil.indicesOf(products, false, new LicenseType[]{null});
		if (indexes.length > 0) {
			return ArrayUtil.removeAt(products, indexes);
		} else {
			return products;
		}
	}

	/**
	 * For each group, collects the products implied by every one of its alternatives, unions these
	 * across groups, then removes them from all groups and drops any group left empty. Example:
	 * with groups [A|B] and [X], where A implies {X,Y} and B implies {X}, the intersection is {X},
	 * so only [A|B] remains.
	 */
	private static LicenseType[][] removeCommonImplied(LicenseType[][] groups) {
		Set<LicenseType> impliedIntersection = new HashSet<>();

		for ( LicenseType[] orProduct : groups ) {
			Set<LicenseType> intersection = null;
			for ( LicenseType product : orProduct ) {
				if (intersection == null) {
					intersection = product.getImplied();
				} else {
					intersection.retainAll(product.getImplied());
				}

				if ( intersection.isEmpty() ) {
					break;
				}
			}
			impliedIntersection.addAll( intersection );
		}

		if ( impliedIntersection.isEmpty() ) {
			return groups;
		} else {
			List<LicenseType[]> newGroups = new ArrayList<LicenseType[]>();
			for (LicenseType[] product : groups) {
				List<LicenseType> productList = new ArrayList<LicenseType>();
				for ( LicenseType p : product ) {
					 if (!impliedIntersection.contains(p)){
						 productList.add(p);
					}
				}
				if(productList.size() > 0){
					newGroups.add(productList.toArray(new LicenseType[productList.size()]));
				}
			}	
			return newGroups.toArray(new LicenseType[newGroups.size()][]);
		}
	}

	/**
	 * Like parseLicenseGroups but flattened into one unordered set. The tag's license replaces its
	 * group, other groups add their licensed alternatives (or all of them when none is licensed),
	 * and names are trimmed before lookup.
	 */
	public static HashSet<LicenseType> parseLicenseTypes(String licenses, String productTag){
		HashSet<LicenseType> requiredLicenseTypes = new HashSet<LicenseType>();
		String[] groups = licenses.split("##");

		if ( groups.length == 1 && groups[0].equals("")){
			return requiredLicenseTypes;
		}

		String productTagLicense = LicenseType.getLicenseNameFromTag( productTag );
		// only a product tag with a license name replaces the group that contains it
		boolean checkLicensed = true;
		if("".equals(productTagLicense)) checkLicensed = false;

		for (int i = 0; i < groups.length; i++){
			String[] tmpProductList = groups[i].split("\\|");

			if ( checkLicensed && FlStringUtil.contains(tmpProductList, productTagLicense) ) {
				requiredLicenseTypes.add( LicenseType.getLicenseType( productTagLicense ) );
				continue;
			}
			// an empty group ("") is possible in case "##" is the start of 'licenses'; keep only the licensed
			// products within the group, or all of them when none is licensed
			String[] productList = getLicensedProductNames(tmpProductList);
			if (productList.length > 0)
				tmpProductList = productList;

			for (int j = 0; j < tmpProductList.length; j++){
				LicenseType lt = LicenseType.getLicenseType(tmpProductList[j].trim());
				requiredLicenseTypes.add(lt);
			}
		}
		return requiredLicenseTypes;
	}

	/**
	 * Returns an empty set when readTree returns null.
	 */
	public static HashSet<LicenseType> loadLicenseTypes(final String filePath) {
		HashSet<LicenseType> licenceTypes = new HashSet<LicenseType>();
		TreeNode2 treeNode = FileManagerUtil.readTree( filePath );
		if ( treeNode != null ) {
			licenceTypes = parseLicenseTypesFromNode( treeNode );
		}
		return licenceTypes;
	}

	/**
	 * Reads only the first licenseInfo child, taking its products attribute in the "##"/"|" syntax
	 * with no product tag.
	 */
	public static HashSet<LicenseType> parseLicenseTypesFromNode(TreeNode2 root) {
		TreeNode2[] licenseInfoNodes = root.getChildrenOfType("licenseInfo");
		if (licenseInfoNodes.length > 0) {
			String products = licenseInfoNodes[0].get("products");
			return parseLicenseTypes(products, "");
		} else {
			return new HashSet<LicenseType>();
		}
	}

	/**
	 * Released means the tag resolves to a type that is not beta, hidden or discontinued.
	 */
	public static boolean isReleasedProduct(String moduleTag) {
		LicenseType lt = LicenseType.getLicenseType(LicenseType.getLicenseNameFromTag(moduleTag));
		if (lt != null && !lt.isBeta() && !lt.isHidden() && !lt.isDiscontinued())
			return true;
		return false;
	}

	/**
	 * True when the file vendor string or the runtime licensed string grants the type. The
	 * provider list is not consulted, but allLicensed still applies.
	 */
	public static boolean isZentariaUserLicensed() {
		if ( ! ( isLicensedByInfoFile( LicenseType.COMSOLUSER ) || isLicensedExternally( LicenseType.COMSOLUSER )))
			return false;
		else
			return true;
	}

	public static boolean isCadImportUserLicensed() {
		if ( ! ( isLicensedByInfoFile( LicenseType.CADIMPORTUSER )|| isLicensedExternally( LicenseType.CADIMPORTUSER )))
			return false;
		else
			return true;
	}

	/**
	 * Supplies the types that isLicensed must report as unlicensed.
	 */
	public interface LicenseTypeProvider {

		LicenseType[] getLicenseTypes();
	}

}
