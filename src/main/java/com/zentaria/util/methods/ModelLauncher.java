package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.ProcessRunner;
import com.zentaria.util.exceptions.FlException;

import java.io.File;
import java.util.concurrent.TimeoutException;

/**
 * Helper class that launches the application to open a model.
 */
public class ModelLauncher {
	
	/**
	 * Opens a model file in a new instance of the application.
	 * Creates and configures a process that launches the application with the specified model.
	 * 
	 * @param filePath the path to the model file to open
	 * @throws FlException if the program fails to launch or exits with a non-zero code
	 */
	public static void openModel(String filePath){
		FlStringList commandList = new FlStringList();
		String fileSep = File.separator;
		String csRoot = SystemUtil.getCsRoot();
		
		// Construct the appropriate command based on the operating system
		if (SystemUtil.isWindows) {
			// Windows picks bin/winarm64 or bin/win64 by the ARM64 flag; other systems use
			// bin/zentaria.
			commandList.add(csRoot + fileSep + "bin" + fileSep + 
			               (SystemUtil.isARM64Windows ? "winarm64" : "win64") + fileSep + "zentaria.exe");
		} else {
			commandList.add(csRoot + fileSep + "bin" + fileSep + "zentaria");
		}
		
		// Add the open command with the model file path
		commandList.add("-open");
		String model = filePath;
		
		// Wrap the file path in quotes if on Windows
		if(SystemUtil.isWindows) {
			// The path is passed pre-quoted only on Windows.
			commandList.add("\"" + model + "\"");
		} else {
			commandList.add(model);
		}
		
		// Create and configure the process
		ProcessBuilder pb = new ProcessBuilder(commandList.toArray());
		ProcessRunner.sanitizeEnvironment(pb);
		// A null directory makes the child inherit this process's working directory.
		pb.directory(null);
		
		// Initialize exit value to 0
		int exitVal = 0;
		
		// Execute the process
		try {
			ProcessRunner pr = new ProcessRunner(pb.start());
			// A timeout means the application is still running. It counts as a successful launch
			// and exitVal stays 0. Only an early exit with a nonzero code is reported as failure.
			exitVal = pr.waitFor(1000L);
		} catch (TimeoutException e) {
			// Do nothing, just let it run
		} catch (Exception e) {
			// Start failures and any other exception are wrapped in FlException.
			throw new FlException(e);
		}
		
		// Check if the program exited normally
		if (exitVal != 0) {
			throw new FlException("Program_did_not_exit_normally");
		}
	}
}
