package com.zentaria.util.compile;

import com.zentaria.util.application.CsBaseApplication;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileSystemService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ClassRunner {

	/**
	 * A single thread runs submitted classes one at a time, in submission order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Runs a java class file using the given application instance.
	 */
	public static void runClass(final CsBaseApplication application, final String className, final String[] args, boolean waitForReturn) {
		runClass(application, className, args, "", waitForReturn);
	}

	/**
	 * Runs a java class file using the given application instance and the given jvm
	 * arguments. 
	 */
	public static void runClass(final CsBaseApplication application, final String className, final String[] args,
			String jvmArgs, boolean waitForReturn) {
		//Determine file names
		String file = FileManagerUtil.getFileNameOf(className, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
		File classFile = FileManagerUtil.requireFile(className, true, FileSystemService.NO_CONTEXT_SCHEMES_MSG);
		if (classFile.isDirectory()) {
			FlException ex = new FlException("Failed_to_load_file");
			ex.appendMessage("X_is_a_directory#" + file);
			throw ex;
		}
		
		// The class file is renamed to the requested name before its path is inspected.
		classFile = renameFile(classFile.toPath(), file).toFile();
		
		String separator = File.separator;
		String classPath = classFile.getPath();
		file = classFile.getName();
		String parent = classFile.getParent();
		String zentariaRelativePathPattern = "com"+separator+"zentaria";
		int indexOfRelativePath = classPath.indexOf(zentariaRelativePathPattern);
		// Example: "/work/com/zentaria/x/Run.class" gives file "com/zentaria/x/Run.class" and parent
		// "/work". This happens only when the pattern starts after index 0.
		if (indexOfRelativePath > 0) {
			file = classPath.substring(indexOfRelativePath); // the file name is now com/zentaria/...class
			parent = classPath.substring(0, indexOfRelativePath - 1); // the path is now without the com/zentaria part and without a traling "/"
			
		}
		String path = parent;
		if (path == null) {
			path = ".";
		}
		// cs.classpath and cs.run are process-wide and hold the most recently requested class.
		System.setProperty("cs.classpath", path);

		// Get the class name from the path
		file = file.substring(0, file.length() - ".class".length()).replace(separator, ".");

		System.setProperty("cs.run", file);
		final String className1 = file;

		// store the class path for later use
		final Path classPath1 = classFile.toPath();

		if (!className1.isEmpty()) {
			// Run the class on the executor; if a class definition is missing,
			// additionalStartup() is called instead.
			Future<FlException> futureClass = executor.submit(new Callable<FlException>() {

				// A missing class definition, direct or wrapped in FlException, falls back to
				// additionalStartup. Null means success, and any other outcome is returned as an
				// FlException.
				public FlException execute() {
					//Now run the class.
					try {
						application.runExternalClass(classPath1, className1, args, jvmArgs);
						return null;
					} catch (NoClassDefFoundError e) {
						boolean hasBeenLoaded;
						try {
							hasBeenLoaded = application.additionalStartup(args);
						} catch (Throwable t) {
							return new FlException(t);
						}
						if (!hasBeenLoaded) {
							return new FlException(e);
						}
					} catch (FlException e) {
						if (e.getCause() instanceof NoClassDefFoundError) {
							boolean hasBeenLoaded;
							try {
								hasBeenLoaded = application.additionalStartup(args);
							} catch (Throwable t) {
								return new FlException(t);
							}
							if (hasBeenLoaded) {
								return null;
							}
						}
						return e;
					} catch (Throwable t) {
						return new FlException(t);
					}
					return null;
				}

				@Override
				public FlException call() throws Exception {
					return execute();
				}			
			});
			if (waitForReturn) {
				FlException fle = null;
				try {
					fle = futureClass.get();
				} catch (Exception e) {
					throw new FlException("Problem_with_class_file", e);
				}
				if (fle != null) {
					throw fle;
				}
			}
		}
	}

	/**
	 * Rename the given file on the given path to the given file name.
	 *
	 * @param path the path to rename
	 * @param file new name of the file
	 * @return the new path
	 * @throws FlException if no rename was possible
	 */
	public static Path renameFile(Path path, String file) {
		// Does nothing when the name already matches. REPLACE_EXISTING overwrites a sibling that
		// has the target name.
		if (!file.equals(path.getFileName().toString())) {
			Path newPath = path.resolveSibling(file);
			try {
				Files.move(path, newPath, StandardCopyOption.REPLACE_EXISTING);
				return newPath;
			} catch (IOException e) {
				FlException exc = new FlException("Failed_to_rename_file_X_to_Y#" + path + "#" + newPath, e);
				throw exc;
			}
		}
		return path;
	}
}
