package com.zentaria.permission;

/**
 * OSGi service that tells whether the current call runs without all permissions. The util bundle
 * registers it at setup (SecurityManagerUtil); NoFileAccessCondition asks it.
 */
public interface IsInvokedWithoutAllPermissionsProvider {

	boolean isInvokedWithoutAllPermissions();
}
