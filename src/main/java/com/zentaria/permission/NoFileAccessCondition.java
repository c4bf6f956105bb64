package com.zentaria.permission;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Dictionary;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.condpermadmin.Condition;
import org.osgi.service.condpermadmin.ConditionInfo;

/**
 * Condition of the no-file-access rows of the permission table (SecurityManagerUtil.denyNoFileAccess):
 * satisfied while the registered IsInvokedWithoutAllPermissionsProvider reports that the current
 * call runs without all permissions. Without the service it is not satisfied. The framework loads
 * this class, so it lives outside the util bundle's packages.
 */
public final class NoFileAccessCondition implements Condition {

	private final Bundle bundle;

	public NoFileAccessCondition(Bundle bundle, ConditionInfo info) {
		this.bundle = bundle;
	}

	public static Condition getCondition(Bundle bundle, ConditionInfo info) {
		return new NoFileAccessCondition(bundle, info);
	}

	@Override
	public boolean isPostponed() {
		return false;
	}

	@Override
	public boolean isSatisfied() {
		// The lookup runs with this class's permissions, not those of the bundle being checked.
		return AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> {
			BundleContext context = bundle.getBundleContext();
			ServiceReference<IsInvokedWithoutAllPermissionsProvider> ref = context == null ? null
					: context.getServiceReference(IsInvokedWithoutAllPermissionsProvider.class);
			IsInvokedWithoutAllPermissionsProvider provider = ref == null ? null : context.getService(ref);
			if (provider == null) {
				return false;
			}
			try {
				return provider.isInvokedWithoutAllPermissions();
			} finally {
				context.ungetService(ref);
			}
		});
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public boolean isSatisfied(Condition[] conditions, Dictionary<Object, Object> context) {
		for (Condition condition : conditions) {
			if (!condition.isSatisfied()) {
				return false;
			}
		}
		return true;
	}
}
