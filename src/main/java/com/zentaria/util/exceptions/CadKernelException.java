/*
 * Builds a CAD kernel error whose appended messages explain why the kernel is unavailable, chosen
 * from platform support and license checks made in the constructor.
 */
package com.zentaria.util.exceptions;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.license.LicenseManager;

/**
 * Exception thrown when the CAD kernel is required but not supported or not enabled.
 */
public class CadKernelException extends FlException {
	public CadKernelException(String featureLabel, String enableFeatureLabel) {
		// A null feature label selects the generic action message; otherwise the feature message
		// is used.
		this(featureLabel, enableFeatureLabel, featureLabel==null?"This_action_requires_the_CAD_kernel": "This_feature_requires_the_CAD_kernel");
	}
	
	public CadKernelException(String featureLabel, String enableFeatureLabel, String errMsg) {
		super(errMsg);
		if (null!=featureLabel) {
			appendMessage(new StringBuilder("Feature_X#").append(featureLabel).toString());
		}
		// Order matters: an unsupported platform wins, then an available import suggests switching
		// representation; otherwise licensed-but-blocked is told apart from not installed.
		if (!SystemUtil.isCadSupported()) {
			appendMessage("The_CAD_kernel_is_not_supported_on_this_platform");
		} else if (LicenseManager.isCadImportAvailable()) {
			if (null!=enableFeatureLabel) {
				appendMessage(new StringBuilder("Change_Geometry_representation_to_CAD_kernel_X#").append(enableFeatureLabel)
						.toString());
			} else {
				appendMessage("Change_Geometry_representation_to_CAD_kernel");
			}
		} else {
			if (LicenseManager.isCadImportLicensed()) {
				appendMessage("CAD_Import_Module_functionality_is_blocked_in_the_Licensed_and_Used_Products_dialog_box");
			} else {
				appendMessage("CAD_Import_Module_functionality_is_not_installed");
			}
			// Appended in both license cases, after the specific reason.
			appendMessage("Note_that_CAD_Import_Module_functionality_is_included_in_the_Design_Module_and_the_LiveLink_products_for_CAD");	
		}
	}
}
