package com.zentaria.util.compile;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CommandLineUtil;
import com.zentaria.util.classes.ConsolePrinter;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.LocalFileService;
import com.zentaria.util.classes.ProcessRunner;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Compiles source files by running an external compiler process and then stores each resulting
 * top-level class file next to the name the caller gave.
 */
public class ClassCompiler {

	/**
	 * Compile the given java source code files.
	 *
	 * @throws FlException if anything fails.
	 */
	public static void compile(String... classFileNames) {
		// findJavac throws through reportErrors when cs.jdkroot is unset and no javac is found on
		// PATH.
		compile(new String[]{findJavac()}, classFileNames);
	}

	/**
	 * Compile the given java source code files using the given compiler command line.
	 *
	 * @param serverFileNames Java source file names.
	 * @throws FlException if anything fails.
	 */
	public static void compile(String[] compilerCommand, String... serverFileNames) {
		File[] serverFiles = new File[serverFileNames.length];
		String[] serverFileNamesAbs = new String[serverFiles.length];
		for (int fileNo = 0; fileNo < serverFiles.length; fileNo++) {
			serverFiles[fileNo] = FileManagerUtil.requireFile(serverFileNames[fileNo], false,
					FileSystemService.NO_CONTEXT_SCHEMES_MSG);
			
			// Make sure source file name and class name match.
			String classFileName = FileManagerUtil.getFileNameOf(serverFileNames[fileNo], FileSystemService.NO_CONTEXT_SCHEMES_MSG);
			// javac requires a public top-level class to sit in a file of the same name, so the
			// resolved file is renamed to the requested name.
			if (!serverFiles[fileNo].getName().equals(classFileName)) {
				File choosenFile = serverFiles[fileNo];
				File newServerFile = new File(choosenFile.getParentFile(), classFileName);

				if (!choosenFile.renameTo(newServerFile)) {
					throw new FlException("#Unable to rename source file.");
				}
				serverFiles[fileNo] = newServerFile;
			}

			// On macOS, relative paths are joined to the PWD environment variable, and
			// getAbsolutePath is used if it is unset or reading it throws.
			if (SystemUtil.isMacOSX && !serverFiles[fileNo].isAbsolute()) {
				try {
					String pwd = System.getenv("PWD");
					serverFileNamesAbs[fileNo] = pwd != null ? pwd+File.separator+serverFiles[fileNo].getPath()
							: serverFiles[fileNo].getAbsolutePath();
				} catch (Exception localException1) {
					serverFileNamesAbs[fileNo] = serverFiles[fileNo].getAbsolutePath();
				}
			} else {
				serverFileNamesAbs[fileNo] = serverFiles[fileNo].getAbsolutePath();
			}
		}
		String[] cmdLine = buildCommandLine(compilerCommand, serverFileNamesAbs);
		
		if (System.getProperty("cs.verbose") != null) {
			System.out.println("Compiling with command:");
			System.out.println(FlStringUtil.delimitedString(cmdLine, " "));
		}

		ProcessBuilder processBuilder = new ProcessBuilder(cmdLine);
		// A null directory makes the compiler inherit this process's working directory, so the "."
		// class path entry resolves the same way here.
		processBuilder.directory(null);
		Process process;
		int exitCode = 0;
		
		PrintStream stdOut = null;
		PrintStream stdErr = null;
		ByteArrayOutputStream bOutStream = null;
		
		boolean isTest = SystemUtil.isRunningTest();

		// Under tests, both compiler streams are kept in memory so the output can be attached to
		// the exception. Otherwise both go to System.out.
		if (isTest) {
			bOutStream = new ByteArrayOutputStream();
			stdOut = new PrintStream(bOutStream);
			stdErr = new PrintStream(bOutStream);
		} else {
			stdOut = new PrintStream(System.out);
			stdErr = new PrintStream(System.out);
		}

		try {
			process = processBuilder.start();
			ProcessRunner processRunner = new ProcessRunner(process, new ConsolePrinter(stdOut, stdErr));
			exitCode = processRunner.waitFor();
		} catch (Exception e) {
			FlException exception = new FlException("Unable_to_start_compiler", e);
			// reportErrors with true always throws, so exitCode only reaches the check below after
			// the process has actually run.
			reportErrors(exception, true);
		}

		// A nonzero exit is thrown. Under tests the captured output is attached.
		if (exitCode != 0) {
			FlException exception = new FlException("#Compiler did not exit normally.");
			try {
				if (isTest) {
					exception.addParameterPair("Error", bOutStream.toString(Charset.defaultCharset().name()));
				}
			} catch (UnsupportedEncodingException e1) {
				// NOP
			}
			throw exception;
		}

		for (int fileNo = 0; fileNo < serverFiles.length; fileNo++) {
			// Example: local "/tmp/Foo.java" gives "/tmp/Foo.class", which is stored as
			// "model/Foo.class" for the requested name "model/Foo.java". Nested class files are
			// not stored.
			File compiledClassName = new File(FlStringUtil.subStringBeforeLast(serverFiles[fileNo].getAbsolutePath(), ".")+".class");
			FileManagerUtil.storeFile(compiledClassName, FlStringUtil.subStringBeforeLast(serverFileNames[fileNo], ".")+".class",
					FileSystemService.NO_CONTEXT_SCHEMES_MSG);
		}
	}
	
	/**
	 * Build the command line for compiling the document
	 */
	private static String[] buildCommandLine(String[] commandArgs, String[] serverFileNames) {
		FlStringList cmdLine = new FlStringList();
		// Add command warguments.
		for (String cmdArg : commandArgs) {
			cmdLine.add(cmdArg);
		}

		// Source and target 1.8 are added only when an explicit JDK root is configured.
		if (System.getProperty("cs.jdkroot") != null) {
			// Target version.
			cmdLine.add("-target");
			cmdLine.add("1.8");
			// Source version.
			cmdLine.add("-source");
			cmdLine.add("1.8");
		}

		// Set class path.
		cmdLine.add("-classpath");
		cmdLine.add(buildClassPath(true));

		if (serverFileNames != null) {
			// Add source file names.
			cmdLine.add(serverFileNames);
		}

		// If the cs.verbose property have any value set verbose argument.
		if (System.getProperty("cs.verbose") != null) {
			cmdLine.add("-verbose");
		}

		// if the cs.xlint:deprecation property have any value set deprecation argument.
		if (System.getProperty("cs.xlint:deprecation") != null) {
			cmdLine.add("-Xlint:deprecation");
		}

		return cmdLine.toArray();
	}

	/**
	 * Find location of compiler, preferably using system property cs.jdkroot to resolve the JDK root.
	 *
	 * @return Possible location of compiler, never null. Result may be a file that does not exist.
	 * @throws FlException if the jdk root can not be resolved or if it is linked to other exceptions.
	 */
	private static String findJavac() throws FlException {
		String javaCompiler = null;
		String JDKRootEnv = System.getProperty("cs.jdkroot");
		String path = File.separator;
		// Without cs.jdkroot, PATH entries are tried in order, and the first one holding "javac"
		// or "javac.exe" wins.
		if (JDKRootEnv == null) {
			// Search through path variable.
			String pathEnv = SystemUtil.getEnvironmentVariable("PATH");
			if (pathEnv != null) {
				String[] pathEntries = pathEnv.split(File.pathSeparator);
				for (String pathEntry : pathEntries) {
					// Just check here if the java compiler exists or not.
					File javacFileSystemDependent = new File(pathEntry, "javac");
					if (javacFileSystemDependent.exists()) {
						javaCompiler = javacFileSystemDependent.getAbsolutePath();
						break;
					}
					File javacWindows = new File(pathEntry, "javac.exe");
					if (javacWindows.exists()) {
						javaCompiler = javacWindows.getAbsolutePath();
						break;
					}
				}
			}
			if (javaCompiler == null) {
				FlException exception = new FlException("JDK_root_is_undefined");
				reportErrors(exception, true);
			}
		} else {
			// Surrounding quotes are stripped only when the path as given does not exist.
			if (!new File(JDKRootEnv).exists() && JDKRootEnv.contains("\"")){ 
				JDKRootEnv = JDKRootEnv.replace("\"", "");
			}
			String jdkRoot = JDKRootEnv;
			// The result is "<root>/bin/javac" or "javac.exe" on Windows, and it is not checked
			// for existence.
			File javacFileSystemDependent = new File(jdkRoot + path + "bin", SystemUtil.isWindows ? "javac.exe" : "javac");
			javaCompiler = javacFileSystemDependent.getAbsolutePath();
		}
		return javaCompiler;
	}

	/**
	 * Build java class path string.
	 */
	private static String buildClassPath(boolean isLocal) throws FlException {
		// Quoting is applied only for a local command line on Windows, so paths with spaces stay
		// one argument.
		boolean quoteNeeded = isLocal && SystemUtil.isWindows;
		StringBuilder builder = new StringBuilder();
		if (LocalFileService.getInstance().isAvailable()) {
			try {
				File currentDirectory = new File(".");
				// Example: current directory "/home/u/work" gives the entry "/home/u/work/.".
				CommandLineUtil.appendArg(builder, currentDirectory.getCanonicalPath() + java.io.File.separator + '.', quoteNeeded);
			} catch (IOException e) {
				FlLogger.warningFormatted(FlLocale.getErrorString("Unable_to_determine_current_directory"), e);
			}
		} else {
			CommandLineUtil.appendArg(builder, LocalFileService.getInstance().getDisplayPath(".", FileSystemService.NO_CONTEXT_SCHEMES_MSG), quoteNeeded);
		}
		String libs = System.getProperty("cs.classpathadd");
		if (libs != null) {
			String[] libTab = FlStringUtil.strSplit(libs, File.pathSeparatorChar, false);
			for (String nameExtension : libTab) {
				// A cs.classpathadd entry is kept only if it is a writable file or an absolute
				// path. Other entries are silently dropped.
				if (FileManagerUtil.isWritableFile(nameExtension, FileSystemService.NO_CONTEXT_SCHEMES_MSG) ||
					FileManagerUtil.isAbsoluteFile(nameExtension, FileSystemService.NO_CONTEXT_SCHEMES_MSG)) {
					CommandLineUtil.appendArg(builder, nameExtension, quoteNeeded);
				}
			}
		}
		File pluginsDir = new File(SystemUtil.getCsRoot(), "plugins");
		if (pluginsDir.isDirectory()) {
			File[] jarFiles = pluginsDir.listFiles(new JarFileFilter());
			if (jarFiles != null) {
				for (File jar : jarFiles) {
					// Local builds use absolute jar paths. Otherwise the jar is reduced to a base
					// name by jarBaseName.
					CommandLineUtil.appendArg(builder, isLocal ? jar.getAbsolutePath() : jarBaseName(jar), quoteNeeded);
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Example: "org.foo_1.2.0.jar" gives "org.foo". Names without '_' give the absolute path,
	 * except truezip-6 jars, which map to a fixed name.
	 */
	private static String jarBaseName(File jar) {
		String name = jar.getName();
		int iSep = name.lastIndexOf('_');
		if (iSep > -1) {
			return name.substring(0, iSep);
		} else {
			if (name.startsWith("truezip-6")) {
				return "de.schlichtherle.io";
			}
			return jar.getAbsolutePath();
		}
	}

	/**
	 * Logs and prints each message with its parameter pairs. The pair list is indexed by message
	 * position, so it must hold one entry per message. Rethrows the same exception when
	 * throwException is true.
	 */
	public static void reportErrors(FlException exception, boolean throwException) {
		FlStringList messages = exception.getMessages();
		String[] stringArray = messages.toArray();
		ArrayList<String[][]> params = exception.getParameterPairs();
		for (int i = 0; i < stringArray.length; i++) {
			String message = FlLocale.getErrorString(stringArray[i]);
			FlLogger.error(message);
			System.out.println(message);
			String[][] para = params.get(i);
			if (para != null) {
				for (String[] p : para) {
					String os = new StringBuilder().append(FlLocale.getString(p[0])).append(": ").append(p[1]).toString();
					FlLogger.error(os);
					System.out.println(os);

				}
			}
		}
		if (throwException) {
			throw exception;
		}
	}

	/**
	 * Uses the non-local form, so plugin jars appear as base names rather than paths.
	 */
	public static String[] getClassPathEntries() throws FlException {
		return FlStringUtil.strSplit(buildClassPath(false), File.pathSeparatorChar, false);
	}
}
