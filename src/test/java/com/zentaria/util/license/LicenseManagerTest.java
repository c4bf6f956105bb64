/*
 * Checks how the vendor string in licenseinfo.ini decides which products count as licensed, and
 * how requirement strings are parsed into product groups. Each test points cs.root at a fresh
 * temporary directory and clears it afterwards, so no license file carries over between tests.
 */
package com.zentaria.util.license;

import static com.zentaria.util.license.LicenseType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.exceptions.CadKernelException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test writes its own licenseinfo.ini into a temporary cs.root. */
class LicenseManagerTest {

	@TempDir
	Path root;

	@BeforeEach
	void setRoot() {
		System.setProperty("cs.root", root.toString());
	}

	@AfterEach
	void clearRoot() {
		System.clearProperty("cs.root");
	}

	/**
	 * Files.writeString truncates by default, so each call replaces any earlier file with this
	 * single line.
	 */
	private void vendorString(String value) throws IOException {
		Files.writeString(root.resolve("licenseinfo.ini"), "Vendorstring=" + value + "\n");
	}

	@Test
	void vendorStringDecidesEachProduct() throws IOException {
		// Digit 0 is 1: only bit 0 of row 0 is set.
		vendorString("C,1");
		assertFalse(LicenseManager.isLicensed(CLUSTERNODE));
		assertFalse(LicenseManager.isLicensed(CHEM));
		// Both groups are required, so the unlicensed CHEM makes the whole answer false.
		assertFalse(LicenseManager.isAllLicensed(new LicenseType[][] { { ZENTARIA }, { CHEM } }));
		assertThrows(CadKernelException.class, LicenseManager::requireCadImport);
	}

	@Test
	void malformedStringGrantsNothing() throws IOException {
		// Without the comma the value is malformed, and ZENTARIA is not licensed.
		vendorString("C1");
		assertFalse(LicenseManager.isLicensed(ZENTARIA));
	}

	@Test
	void requirementStringsFormSortedGroups() throws IOException {
		vendorString("C,1");
		// ## separates groups and | joins products inside one; products are sorted within each
		// group and the groups are ordered, so MEMS##CHEM|ACDC gives {ACDC, CHEM} then {MEMS}.
		assertArrayEquals(new LicenseType[][] { { ACDC, CHEM }, { MEMS } },
				LicenseManager.parseLicenseGroups("MEMS##CHEM|ACDC", "", false));
	}
}
