/*
 * Installs downloaded library update archives, either in this process or through a separate helper
 * process reached over JMX. The constructor chooses the route. If the cs.luelevated property is
 * anything but off, or the library or documentation directories fail the writability probe, it
 * marks the instance elevated, launches the helper with a lock file, port and credentials, and
 * blocks until the helper's MBean proxy reports ready. Each MBean operation then either forwards
 * to that proxy, reconnecting through getRemoteInstaller when needed, or runs the static local
 * code, chiefly unzipInstall with its nested documentation archives and rollback of partly
 * installed files.
 */
package com.zentaria.util.library;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CommandLineUtil;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.docs.DocServerConnector;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.interfaces.HelpConstants;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.usermanager.PasswordCodec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.SSLServerSocketFactory;

public class LibraryUpdateInstaller implements HelpConstants, LibraryUpdateInstallerUACMBean {

	private static final int BUFFER_SIZE = 4096;
	static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Directory that csexec.exe is resolved against when the helper is launched on Windows.
	 */
	private static final File launchDir = new File(SystemUtil.getLaunchDir());
	static final int DEFAULT_JMX_PORT = 8211;

	private static final int PASSWORD_LENGTH = 32;
	/**
	 * Passed as the user-context argument to every file-service call in this class.
	 */
	private static final String installUser = FileSystemService.NO_CONTEXT_SCHEMES_MSG;

	/**
	 * When true, every operation goes to the helper process instead of the local static code.
	 */
	private boolean elevated = false;
	/**
	 * Records whether the current proxy has ever reported ready, so that a later proxy failure is
	 * treated as a lost connection and the proxy is rebuilt.
	 */
	private boolean ready = false;
	private LibraryUpdateInstallerUACMBean remoteInstaller;
	private String rootPrefix;
	private String installDir;
	private String docDir;
	private String lastUpdatedFile;
	/**
	 * Set by connectToInstaller and read by throwLaunchFailure, which tries to remove the lock
	 * file before reporting the failure.
	 */
	private String lockFilePath = null;

	LibraryUpdateInstaller(String rootPrefix, String installDir, String docDir, String lastUpdatedFile)
			throws FlException {

		this.rootPrefix = rootPrefix;
		this.installDir = installDir;
		this.docDir = docDir;
		this.lastUpdatedFile = lastUpdatedFile;
		// Elevation is forced by any property value other than "off", compared case-insensitively.
		// In that case the writability probe is skipped by the short-circuit.
		String elevate = System.getProperty("cs.luelevated", "off");
		this.elevated = !"off".equalsIgnoreCase(elevate) || checkWritable(installDir, docDir);
		if (elevated) {
			// Blocks until a helper process answers isReady with true, or throws if it cannot be
			// launched.
			waitForInstaller();
		}
	}

	private boolean checkWritable(String installDir, String docDir) throws FlException {
		// Throws for unwritable directories except on Windows with the file manager active. There
		// the method returns true instead, which makes the constructor elevate rather than fail.
		// isElevated is passed as false, so messages carry the administrator hint.
		return checkDirsWritable(installDir, docDir, !isWindowsElevated(), rootPrefix, false);
	}

	/**
	 * Returns true if the library directory or the documentation directory is not writable.
	 */
	static boolean checkDirsWritable(String installDir, String docDir, boolean throwErrors, String systemName,
			boolean isElevated) throws FlException {
		String testFileName = "mluTestFile.txt";

		FileSystemService fs = LocalFileService.getInstance();
		// Any exception from the second probe counts as not writable. The second probe runs only
		// when the first one passes.
		boolean libraryFolderNotWritable = !fs.canCopyFile(installDir, installUser);
		if (!libraryFolderNotWritable) {
			try {
				libraryFolderNotWritable = !fs.isFileWritable(installDir, installUser);
			} catch (Throwable ex2) {
				libraryFolderNotWritable = true;
			}
		}
		if (libraryFolderNotWritable && throwErrors) {
			// rootPrefix doubles as systemName here, so "abc" yields
			// "Abc_Library_directory_not_writable".
			String errorMsg = String.valueOf(capitalize(systemName)) + "_Library_directory_not_writable";
			if (!isElevated) {
				errorMsg = String.valueOf(errorMsg) + "._Make_sure_to_run_ZENTARIA_as_administrator";
			}
			FlException libEx = new FlException(errorMsg);
			libEx.addParameterPair("Path", installDir);
			throw libEx;
		}

		boolean docDirWritable = true;
		// An empty or whitespace-only docDir counts as unwritable. A null docDir skips both
		// documentation checks and leaves docDirWritable true.
		if ("".equals(docDir) || ((docDir != null) && ("".equals(docDir.trim())))) {
			docDirWritable = false;
			if (throwErrors) {
				FlException libEx = new FlException("Documentation_directory_not_writable");
				libEx.addParameterPair("Path", docDir);
				throw libEx;
			}
		}

		// The probe targets a test file name under the resolved documentation path. Any exception
		// during it counts as not writable.
		if (docDir != null && DocServerConnector.isDocAvailable(docDir)) {
			try {
				String testPath = DocServerConnector.getDocPath(docDir) + testFileName;
				String testDir = fs.getLocalizedFileName(testPath, installUser);
				docDirWritable = fs.canCopyFile(testDir, installUser) && fs.isFileWritable(testDir, installUser);
			} catch (Throwable testEx) {
				docDirWritable = false;
			}
			if (!docDirWritable && throwErrors) {
				String errorMsg = "Documentation_directory_not_writable";
				if (!isElevated) {
					errorMsg = String.valueOf(errorMsg) + "._Make_sure_to_run_ZENTARIA_as_administrator";
				}
				FlException libEx = new FlException(errorMsg);
				libEx.addParameterPair("Path", docDir);
				throw libEx;
			}
		}

		return libraryFolderNotWritable || !docDirWritable;
	}

	private static boolean isWindowsElevated() {
		if (SystemUtil.isWindows && FileManagerUtil.isFileManagerActive()) {
			return true;
		}
		return false;
	}

	private static String capitalize(String s) {
		// Requires a non-empty string. An empty one makes substring(0, 1) throw.
		return String.valueOf(s.substring(0, 1).toUpperCase(Locale.ENGLISH)) + s.substring(1);
	}

	private void waitForInstaller() {
		boolean done = false;
		// Each pass either builds a proxy or polls the existing one. There is no delay between
		// polls unless a proxy call fails.
		while (!done) {
			try {
				if (remoteInstaller == null) {
					MBeanServerConnection connection = connectToInstaller();
					if (connection == null) {
						// A null connection ends the wait with the launch-failure exception. That
						// exception is rethrown unchanged by the FlException branch below.
						throwLaunchFailure();
					}
					remoteInstaller = JMX.newMBeanProxy(connection, LibraryUpdateInstallerUAC.getObjectName(),
							LibraryUpdateInstallerUACMBean.class);
					// Loops again so the fresh proxy is asked isReady on the next pass.
					continue;
				}
				if (remoteInstaller.isReady()) {
					done = true;
					ready = true;
				}
			} catch (Throwable ex) {
				// JMX proxies wrap checked remote failures, such as a dropped connection, in
				// UndeclaredThrowableException. If the proxy had already been ready it is
				// discarded so the next pass reconnects, and the loop pauses 500 ms either way.
				if (ex instanceof UndeclaredThrowableException) {
					if (ready) {
						remoteInstaller = null;
						ready = false;
					}
					try {
						Thread.sleep(500L);
					} catch (InterruptedException ex2) {
					}
				} else if (ex instanceof FlException) {
					throw (FlException) ex;
				} else if (ex instanceof RuntimeException) {
					// Other runtime failures, for example from launching or connecting, are
					// reported as a launch failure.
					throwLaunchFailure();
				} else if (ex instanceof Error) {
					throw (Error) ex;
				}
			}
		}
	}

	private void throwLaunchFailure() throws FlException {
		// Lock-file removal is attempted first, but a failure to delete is only logged, so the
		// caller always gets the same exception.
		if (lockFilePath != null && !deleteWithRetries(new File(lockFilePath), 5)) {
			FlLogger.error("Failed to delete lock file for ZENTARIA Library Update Installer.");
		}
		throw new FlException(
				"Could_not_launch_ZENTARIA_Library_Update_Installer_Try_again_or_start_ZENTARIA_Multiphysics_as_administrator");
	}

	private MBeanServerConnection connectToInstaller() throws MalformedURLException, InterruptedException {
		JMXConnector connector = null;
		boolean success = false;
		int retries = 0;
		int waitInMs = 250;
		// The starting port comes from cs.lujmxport or 8211. findFreePort moves upward from it.
		int port = findFreePort(getJmxPort());
		// The helper receives the password encoded by PasswordCodec on its command line, while the
		// raw password is used below as the JMX credential.
		String password = SystemUtil.generateRandomPassword(PASSWORD_LENGTH);
		String userName = "cluInstaller";
		File lockFile = null;
		try {
			lockFilePath = SystemUtil.getTempFilePath(".lock");
			lockFile = new File(lockFilePath);
			// The empty lock file must exist before the launch, because its path is handed to the
			// helper.
			lockFile.createNewFile();
			success = launchInstallerProcess(port, userName,
					new String(PasswordCodec.DEFAULT_CODEC.encode(password.toCharArray())), lockFilePath);
		} catch (IOException ex) {
			FlLogger.error("Failed to create temporary file for ZENTARIA Library Update Installer.", ex);
		}
		// The installer signals that it is up by writing a single line to the lock file
		boolean lockFileContentReady = false;
		if (success) {
			// Polls up to 60 times, 250 ms apart (about 15 s), until the lock file holds exactly
			// one line. Read errors count as not ready.
			while (retries++ < 60) {
				try {
					if (lockFile.canRead() && FlFileUtil.readLines(lockFile).length == 1) {
						lockFileContentReady = true;
						break;
					}
				} catch (IOException e) {
				}
				Thread.sleep(waitInMs);
			}
		}
		if (success && lockFileContentReady) {
			Map<String, Object> environment = new HashMap<>(1);
			// Credentials are passed as a user name and password pair under the standard
			// jmx.remote.credentials key.
			environment.put("jmx.remote.credentials", new String[] { userName, password });
			String serviceUrlStr = buildJmxUrl("localhost", port);
			JMXServiceURL serviceUrl = new JMXServiceURL(serviceUrlStr);
			try {
				connector = JMXConnectorFactory.connect(serviceUrl, environment);
				return connector.getMBeanServerConnection();
			} catch (IOException ex) {
				FlLogger.error("Failed to connect to ZENTARIA Library Update Installer.");
				// Every failure path returns null, which waitForInstaller converts into the
				// launch-failure exception.
				return null;
			}
		}
		FlLogger.error("Failed to launch ZENTARIA Library Update Installer.");
		return null;
	}

	private static boolean deleteWithRetries(File file, int maxAttempts) {
		int count = 0;
		// Makes at most maxAttempts delete calls, sleeping 200 ms after each failed one. With 5
		// attempts that is about 1 s at worst. A null or missing file counts as deleted.
		while (file != null && file.exists() && count++ < maxAttempts) {
			try {
				Files.delete(file.toPath());
			} catch (IOException e) {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException ie) {
				}
			}
		}
		if (file != null && file.exists()) {
			return false;
		}
		return true;
	}

	static String buildJmxUrl(String host, int port) {
		return "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";
	}

	private boolean launchInstallerProcess(int port, String userName, String password, String tempFilePath) {
		boolean success = false;
		String[] cmdLine;
		List<String> cmdLineList = new ArrayList<>();
		// Windows elevates through csexec.exe; elsewhere the helper runs as a plain child process.
		if (SystemUtil.isWindows) {
			cmdLineList.add(new File(launchDir, "csexec.exe").getAbsolutePath());
		}
		cmdLineList.addAll(Arrays.asList(CommandLineUtil.getLauncherCommand("libraryupdateinstaller")));
		// rootPrefix "abc" produces the option "-abcsroot", followed by the unquoted install
		// directory.
		cmdLineList.add("-" + rootPrefix + "sroot");
		cmdLineList.add(SystemUtil.unQuote(installDir));
		if (docDir != null) {
			cmdLineList.add("-docroot");
			cmdLineList.add(SystemUtil.unQuote(docDir));
		}
		// Port, user name, encoded password and lock-file path are always appended in this order.
		// The optional last-updated file comes after them.
		cmdLineList.add(String.valueOf(port));
		cmdLineList.add(userName);
		cmdLineList.add(password);
		cmdLineList.add(SystemUtil.unQuote(tempFilePath));
		if (lastUpdatedFile != null) {
			cmdLineList.add(SystemUtil.unQuote(lastUpdatedFile));
		}
		try {
			cmdLine = cmdLineList.toArray(new String[cmdLineList.size()]);
			Process p = Runtime.getRuntime().exec(cmdLine);
			// exitValue is read only after isAlive is false, which avoids an exception for a
			// running process. The stderr dump happens only when the process has already failed
			// and cs.loglevel is debug.
			if (!p.isAlive() && p.exitValue() != 0 && "debug".equals(System.getProperty("cs.loglevel"))) {
				try {
					File tempFile = SystemUtil.createTempFile(".txt");
					Path path = Paths.get(tempFile.getAbsolutePath());
					Files.copy(p.getErrorStream(), path, StandardCopyOption.REPLACE_EXISTING);
					FlLogger.debug(
							"Failed to launch the libraryupdateinstaller application: "
					+ FlStringUtil.delimitedString(Files.readAllLines(path).stream().toArray(size -> new String[size]),
                                    System.lineSeparator()));
					tempFile.delete();
				} catch (IOException ex) {
				}
			}
			// Each launch registers a hook that asks the helper to shut down at JVM exit, provided
			// a proxy still exists then.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					if (remoteInstaller != null) {
						shutDownRemote();
					}
				}
			});
			// Reports success once exec returned, even if the process has already exited. A dead
			// helper shows up later as the lock-file wait timing out.
			success = true;
		} catch (IOException ex) {
			FlLogger.error("An error occurred when trying to launch a ZENTARIA Library Update Installer.", ex);
        }
		return success;
    }

	private void shutDownRemote() {
		try {
			remoteInstaller.shutDown();
		} catch (UndeclaredThrowableException e) {
		} catch (Throwable ex) {
			FlLogger.error("An error occurred when trying to shut down a ZENTARIA Library Update Installer.", ex);
		}
	}

	private static int getJmxPort() {
		// A non-numeric cs.lujmxport value makes parseInt throw NumberFormatException.
		return System.getProperty("cs.lujmxport") != null ? Integer.parseInt(System.getProperty("cs.lujmxport"))
						: DEFAULT_JMX_PORT;
	}

	private static int findFreePort(int port) {
		boolean free = false;
		int retries = 0;
		int currPort = port;
		// Tries at most 1000 consecutive ports. For example, if 8211 is busy and 8212 binds, the
		// result is 8212. -1 is returned if all of 8211 to 9210 fail.
		while (!free && retries < 1000) {
			try {
				SSLServerSocketFactory.getDefault().createServerSocket(currPort).close();
				free = true;
			} catch (IOException e) {
				currPort++;
				retries++;
			}
		}
		if (free) {
			return currPort;
		}
		return -1;
	}

	private LibraryUpdateInstallerUACMBean getRemoteInstaller() {
		boolean initialized = false;
		if (remoteInstaller != null) {
			try {
				// A proxy whose call fails at connection level is dropped, so waitForInstaller
				// builds a new one.
				initialized = remoteInstaller.isReady();
			} catch (UndeclaredThrowableException ex) {
				remoteInstaller = null;
			}
		}
		if (!initialized) {
			waitForInstaller();
		}
		return remoteInstaller;
	}

	@Override
	public void start() {
		// Not elevated means nothing has to be prepared locally.
		if (elevated) {
			LibraryUpdateInstallerUACMBean installer = getRemoteInstaller();
			installer.start();
		}
	}

	@Override
	public final void completed() {
		if (elevated) {
			LibraryUpdateInstallerUACMBean installer = getRemoteInstaller();
			installer.completed();
		} else {
			// Local route: the last-updated file is stored into the install directory, and locale
			// documentation is handled only when a documentation directory was given.
			updateLastUpdatedTime(installDir, lastUpdatedFile);
			if (docDir != null) {
				deleteLocalesDocs(docDir);
			}
		}
	}

	static void updateLastUpdatedTime(String installDir, String lastUpdatedFile) {
		if (lastUpdatedFile != null) {
			// Keeps the text after the last underscore, so ".../tmp_lastupdated.txt" becomes
			// "lastupdated.txt". Without an underscore the whole path string is used.
			String fileName = lastUpdatedFile.substring(lastUpdatedFile.lastIndexOf('_') + 1);
			String tempCopy = String.valueOf(installDir) + SystemUtil.getClientFileSeparator() + fileName;
			File luFile = new File(lastUpdatedFile);
			try {
				FileManagerUtil.storeFile(luFile, tempCopy, installUser);
			} catch (Throwable ex) {
				FlLogger.error("An error occurred when trying to update the last-updated-times file.", ex);
			}
		}
	}

	static void deleteLocalesDocs(String docDir) {
		String localesDir = FileManagerUtil.resolvePath(docDir, "locales", installUser);
		// Acts only when the resolved "locales" path passes isAbsoluteFile. Errors are logged, not
		// thrown.
		if (FileManagerUtil.isAbsoluteFile(localesDir, installUser)) {
			try {
				LocalFileService.getInstance().duplicateFile(localesDir, installUser);
			} catch (Throwable ex) {
				FlLogger.error("An error occurred when trying to delete temporary doc files.", ex);
			}
		}
	}

	@Override
	public final boolean isReady() {
		if (elevated) {
			LibraryUpdateInstallerUACMBean installer = getRemoteInstaller();
			return installer.isReady();
		}
		// Without elevation the local installer has no setup, so it is always ready.
		return true;
	}

	@Override
	public final void shutDown() {
		if (elevated && remoteInstaller != null) {
			shutDownRemote();
		}
		// The proxy reference is cleared even when nothing was shut down, so a later call through
		// getRemoteInstaller waits for a new helper.
		remoteInstaller = null;
	}

	@Override
	public final String[] installFiles(File file, boolean docs) throws RuntimeException {
		if (elevated) {
			return getRemoteInstaller().installFiles(file, docs);
		}
		return unzipInstall(file, installDir, docDir, docs);
	}

	/**
	 * Extracts the archive into the library and documentation directories. The returned array lists the
	 * installed files, followed by the number of installed documentation items as its last element.
	 */
	static String[] unzipInstall(File lastFile, String installDir, String docDir, boolean docs) throws FlException {
		// Insertion order is kept for rollback and for the result, and duplicate names are stored
		// once.
		Collection<String> installedFileNames = new LinkedHashSet<>();
		int modelDocCount = 0;
		boolean completed = false;
		FileSystemService fs = LocalFileService.getInstance();
		try (ZipInputStream zis = new ZipInputStream(
				new BufferedInputStream(new FileInputStream(lastFile.getAbsoluteFile())))) {
			String sep = SystemUtil.getClientFileSeparator();
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				String zeName = ze.getName();
				// Rejects unsafe entry names before any path is built from them.
				checkEntryName(zeName);
				// Drops the first path segment and converts separators, so "lib/foo/bar.jar"
				// becomes "foo\bar.jar" with a backslash separator.
				String name = zeName.substring(zeName.indexOf('/') + 1).replace("/", sep);
				boolean isDoc = zeName.startsWith("doc/");
				// Nested documentation archives are skipped unless docs is true. Other entries,
				// including plain doc files, are always processed.
				if ((!isDoc || docs || !zeName.endsWith(".zip"))) {
					String targetFileName = String.valueOf(isDoc ? docDir : installDir) + sep + name;
					if (ze.isDirectory()) {
						// A directory entry must pass canCopyFile or the whole install fails.
						// Nothing is recorded for directories.
						if (!fs.canCopyFile(targetFileName, installUser)) {
							FlException libEx = new FlException("Unable_to_create_directory");
							libEx.addParameterPair("Path", targetFileName);
							throw libEx;
						}
						continue;
					}
					File targetFile = fs.getCachedFile(targetFileName, installUser);
					// Only for a path that passes isFileWritable are the extra checks run. A
					// failing isFileAccessible, or a companion ".lock" path that passes
					// isFileWritable, aborts the install.
					if (fs.isFileWritable(targetFileName, installUser)) {
						if (!fs.isFileAccessible(targetFileName, installUser)) {
							FlException libEx = new FlException("File_not_writable");
							libEx.addParameterPair("Path", targetFileName);
							throw libEx;
						}
						if (fs.isFileWritable(targetFileName + ".lock", installUser)) {
							FlException libEx = new FlException("File_is_locked");
							libEx.addParameterPair("Path", targetFileName);
							throw libEx;
						}
					}
					// The entry bytes are first written to the cached File and only then handed to
					// saveFile.
					copyStreamToFile(zis, targetFile);
					if (isDoc && zeName.endsWith(".zip")) {
						String tmpTargetName = targetFileName;
						String modelDocDirName = String.valueOf(DocServerConnector.getDocPath(docDir)) +
								zeName.replace("doc/plugins/", "");
						try {
							unzipDocArchive(installedFileNames, targetFile,
									String.valueOf(modelDocDirName.substring(0, modelDocDirName.length() - 4)) +
											sep);
							++modelDocCount;
						} catch (Exception ex) {
							FlException libEx = new FlException("Failed_to_unpack_model_documentation", ex);
							libEx.addParameterPair("Documentation_file", modelDocDirName);
							throw libEx;
						} finally {
							// The archive copy is saved and then deleted whether unpacking
							// succeeded or not. If the delete fails, the file is removed at JVM
							// exit. The archive itself never enters installedFileNames.
							fs.saveFile(targetFile, tmpTargetName, installUser);
							if (!fs.deleteFile(tmpTargetName, installUser)) {
								targetFile.deleteOnExit();
							}
						}
						continue;
					}
					fs.saveFile(targetFile, targetFileName, installUser);
					if (zeName.endsWith(".pdf")) {
						String fname = zeName.substring(zeName.lastIndexOf('/') + 1);
						String pdfDir = String.valueOf(DocServerConnector.getDocPath(docDir)) + "com.zentaria.help." +
								fname.substring(0, fname.length() - 4);
						String target = String.valueOf(pdfDir) + sep + fname;
						try {
							if (!fs.canCopyFile(pdfDir, installUser)) {
								FlException libEx = new FlException("Unable_to_create_directory");
								libEx.addParameterPair("Directory", pdfDir);
								throw libEx;
							}
							// The PDF is written only when the target fails isFileWritable or can
							// be deleted first. Otherwise a warning is logged and the count is not
							// raised.
							if (!fs.isFileWritable(target, installUser) || fs.deleteFile(target, installUser)) {
								fs.writeFile(targetFileName, target, installUser);
								++modelDocCount;
							} else {
								FlLogger.warning("Failed to replace PDF-file '" + target + "'.");
							}
							fs.deleteFile(targetFileName, installUser);
						} catch (Exception ex) {
							FlException libEx = new FlException("Failed_to_unpack_model_documentation", ex);
							libEx.addParameterPair("Documentation_file", targetFileName);
							throw libEx;
						}
					} else if (!isDoc && zeName.endsWith(".mph")) {
						// Model files carry their modification time after the marker
						targetFileName = String.valueOf(targetFileName) + "#@@#" + targetFile.lastModified();
					}
					installedFileNames.add(targetFileName);
				}
			}
			// Reached only if every entry was processed. Any exception leaves this false and
			// triggers the rollback.
			completed = true;
		} catch (IOException ioEx) {
			throw new FlException("Failed_to_unpack_ZIP_archive", ioEx);
		}
		finally {
			if (!completed) {
				FlLogger.warning("Unzip of downloaded ZIP-archive '" + lastFile.getAbsolutePath() + "' failed.");
				FlLogger.warning("Deleting files from partial install:");
				for (String fname : installedFileNames) {
					// Removes the time suffix added to model-file names so the real path is
					// deleted. This includes files from nested documentation archives, which share
					// this collection.
					fname = fname.split("#@@#")[0];
					try {
						fs.deleteFile(fname, installUser);
						FlLogger.warning("  Successfully deleted extracted file '" + fname + "'.");
					} catch (Throwable ex) {
						FlLogger.warning("  Failed to delete extracted file '" + fname + "'.");
					}

				}
			}

		}
		// Appended last, so a run with two files and one documentation item returns [file1, file2,
		// "1"].
		installedFileNames.add(String.valueOf(modelDocCount));
		return installedFileNames.toArray(new String[installedFileNames.size()]);
    }

	private static void checkEntryName(String entryName) throws FlException {
		String normalized = entryName.replace('\\', '/');
		// After converting backslashes, names starting with "/", names with a drive form such as
		// "C:/x", and names with any ".." segment are rejected. "a/..b" passes because "..b" is
		// not "..".
		boolean invalid = normalized.startsWith("/") || (normalized.length() > 1 && normalized.charAt(1) == ':');
		for (String segment : normalized.split("/")) {
			if ("..".equals(segment)) {
				invalid = true;
			}
		}
		if (invalid) {
			FlException libEx = new FlException("Failed_to_unpack_ZIP_archive");
			libEx.addParameterPair("File", entryName);
			throw libEx;
		}
	}

	private static void copyStreamToFile(ZipInputStream zais, File targetFile) throws IOException {
		int len;
		try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile), BUFFER_SIZE)) {
			byte[] buffer = new byte[BUFFER_SIZE];

			// ZipInputStream.read returns -1 at the end of the current entry, so only that entry
			// is copied. The zip stream itself stays open for the caller.
			while ((len = zais.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}

			os.flush();
		}
    }

	private static void unzipDocArchive(Collection<String> installedFileNames, File docArchive,
			String modelDocDirName) throws IOException, FlException {
		ZipEntry ze;
		FileSystemService fs = LocalFileService.getInstance();
		// The base directory must pass canCopyFile before any entry is read.
		if (!fs.canCopyFile(modelDocDirName, installUser)) {
			FlException libEx = new FlException("Unable_to_create_directory");
			libEx.addParameterPair("Directory", modelDocDirName);
			throw libEx;
		}
		try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(docArchive)))) {
			while ((ze = zis.getNextEntry()) != null) {
                try {
                    String zeName = ze.getName();
                    checkEntryName(zeName);
                    // modelDocDirName already ends with a separator, so entry paths are appended
                    // directly.
                    String targetFileName = String.valueOf(modelDocDirName) + zeName.replace("/",
                            SystemUtil.getClientFileSeparator());
                    if (ze.isDirectory()) {
                        if (!fs.canCopyFile(targetFileName, installUser)) {
                            FlException libEx = new FlException("Unable_to_create_directory");
                            libEx.addParameterPair("Directory", targetFileName);
                            throw libEx;
                        }
                        continue;
                    }
                    File targetFile = fs.getCachedFile(targetFileName, installUser);
                    if (fs.isFileWritable(targetFileName, installUser) && !fs.isFileAccessible(targetFileName,
                            installUser)) {
                        FlException libEx = new FlException("Failed_to_unpack_model_documentation");
                        libEx.addParameterPair("File_not_writable", targetFileName);
                        throw libEx;
                    }

					try {
						copyStreamToFile(zis, targetFile);
					} catch (FileNotFoundException ex) {
						if (!zeName.endsWith(".pdf")) {
							throw ex;
						}
						FlLogger.warning("Skipped installation of locked" +
								" model PDF-file '" + zeName + "'.");
					}

					fs.saveFile(targetFile, targetFileName, installUser);
					// Recorded names let unzipInstall delete these files if the outer install
					// fails.
					installedFileNames.add(targetFileName);
				}
				finally {
                    try {
                        // Runs for every entry, including directory entries that leave through
                        // continue. Failures here are ignored so the next entry can still be read.
                        zis.closeEntry();
                    } catch (Throwable ignored) {}
                }
			}
		}
    }

}
