/*
 * Starts one OSGi framework and the plug-in for the whole class, then reads the conditional
 * permission table back row by row to check what the plug-in wrote. The tests share that
 * framework, the plug-in instance and the process-wide security manager, so any row a test leaves
 * behind is still in the table for the tests that follow. Shutdown reverses start-up: the plug-in
 * stops before the framework, and the security manager is removed last.
 */
package com.zentaria.util.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.permission.IsInvokedWithoutAllPermissionsProvider;
import com.zentaria.util.security.SecurityScope;

import java.nio.file.Path;
import java.security.Permission;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.condpermadmin.ConditionalPermissionAdmin;
import org.osgi.service.condpermadmin.ConditionalPermissionInfo;

/**
 * Writes the permission table through an embedded Equinox framework's ConditionalPermissionAdmin,
 * with CsPlugin started on the system bundle. A security manager that allows everything stands for
 * the one the launch sets, so SecurityManagerUtil acts.
 */
class SecurityManagerUtilTest {

	@TempDir
	static Path dir;
	static Framework framework;
	static BundleContext context;
	/**
	 * Created at class load, so stop acts on the same instance that start started.
	 */
	static CsPlugin plugin = new CsPlugin();

	@BeforeAll
	static void start() throws Exception {
		// Both checkPermission overloads return without throwing, so a security manager is present
		// for the code under test while no check can block the test itself.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}
		});
		// The first FrameworkFactory that ServiceLoader finds is used, and its storage goes under
		// the temporary directory so the framework cache is created there.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
				.newFramework(Map.of(Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString()));
		framework.start();
		context = framework.getBundleContext();
		plugin.start(context);
	}

	@AfterAll
	static void stop() throws Exception {
		plugin.stop(context);
		framework.stop();
		// Waiting up to 10 seconds lets the framework finish stopping before the security manager
		// is cleared.
		framework.waitForStop(10000);
		System.setSecurityManager(null);
	}

	/**
	 * Takes a fresh update snapshot of the table on each call and returns the encoded form of the
	 * first row with the given name, or null when none has it; the snapshot is only read and never
	 * committed.
	 */
	private static String row(String name) {
		ConditionalPermissionAdmin admin = context.getService(context.getServiceReference(ConditionalPermissionAdmin.class));
		for (ConditionalPermissionInfo info : admin.newConditionalPermissionUpdate().getConditionalPermissionInfos()) {
			if (info.getName().equals(name)) {
				return info.getEncoded();
			}
		}
		return null;
	}

	@Test
	void startWritesTheTableAndGrantsComeAndGo() {
		assertTrue(row("ZentariaPluginAllPermission").startsWith("allow"));
		assertTrue(row("ZentariaSecurityPluginNoPermission").startsWith("deny"));
		assertNotNull(context.getServiceReference(IsInvokedWithoutAllPermissionsProvider.class));

		// Inside a transaction the three registrations are only collected, so the socket row is
		// still absent until the commit writes them.
		CsPlugin.getInstance().startSecurityTransaction();
		CsPlugin.getInstance().registerSocketPermission();
		CsPlugin.getInstance().registerPropertyPermission();
		CsPlugin.getInstance().registerFilePermission();
		assertNull(row("AllBundlesSocketPermission"));
		CsPlugin.getInstance().commitSecurityTransaction();
		assertTrue(row("AllBundlesSocketPermission").contains("java.net.SocketPermission"));
		assertTrue(row("DenySecurityPropertyPermission").contains("\"cs.*\""));
		// The listing uses policy-file lines indented by two spaces, and the property grant must
		// appear with both read and write.
		assertTrue(SecurityManagerUtil.listPermissions(null).contains("  permission java.util.PropertyPermission \"*\", \"read,write\";"));

		// Unregistering outside a transaction removes the rows at once, and the table then holds a
		// model-scoped row carrying the NoFileAccessCondition.
		CsPlugin.getInstance().unregisterSocketPermission();
		CsPlugin.getInstance().unregisterFilePermission();
		assertNull(row("AllBundlesSocketPermission"));
		assertNull(row("AllBundlesFilePermission"));
		assertTrue(row("AllBundlesNoFilePermissionmodel").contains("[com.zentaria.permission.NoFileAccessCondition]"));
	}

	/** The scope that another thread runs in is not the scope of this thread. */
	@Test
	void aScopeHoldsForTheThreadThatEnteredIt() throws Exception {
		IsInvokedWithoutAllPermissionsProvider provider = context.getService(context.getServiceReference(IsInvokedWithoutAllPermissionsProvider.class));
		// The two futures pass control between threads: the other thread signals entered from
		// inside its scope and then blocks on leave, so this thread checks its own state while the
		// other scope is still open.
		CompletableFuture<Object> entered = new CompletableFuture<>(), leave = new CompletableFuture<>();
		Thread other = new Thread(() -> {
			try {
				// complete returns true on its first call, so the scoped lambda goes on to wait on
				// leave.
				SecurityScope.runScoped(false, () -> entered.complete(null) ? leave.join() : null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		other.start();
		entered.join();
		try {
			// Outside any scope of its own, this thread sees neither the scope flag nor a call
			// without all permissions.
			assertFalse(SecurityScope.isScoped() || provider.isInvokedWithoutAllPermissions());
			// A scope entered with true on this thread sets the flag, and the provider then
			// reports a call with all permissions.
			assertEquals(true, SecurityScope.runScoped(true, () -> SecurityScope.isScoped() && !provider.isInvokedWithoutAllPermissions()));
		} finally {
			// Releasing the other thread in finally keeps a failed assertion from leaving it
			// blocked on leave and the join from hanging.
			leave.complete(null);
			other.join();
		}
	}

	@Test
	void eclipseAreasKeepWriteAccessWithoutAnInstallArea() {
		// With no install area, the instance area is the only Eclipse area left, and the row
		// checked below must grant read, write and delete on everything under the ws folder.
		System.clearProperty("osgi.install.area");
		System.setProperty("osgi.instance.area", "file:" + dir.resolve("ws"));
		CsPlugin.getInstance().prepareRegisterNoFilePermissionSettings();
		String row = row("ZentariaSecurityAllBundlesNoFilePermissionEclipseAccess0modelFilePermission");
		assertTrue(row.contains("ws/-\" \"read,write,delete\""), row);
	}
}
