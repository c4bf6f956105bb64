package com.zentaria.logger;

import com.zentaria.systemutils.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.eclipse.equinox.log.SynchronousLogListener;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogLevel;
import org.osgi.service.log.LogReaderService;
import org.osgi.service.log.Logger;
import org.osgi.service.log.admin.LoggerAdmin;

/**
 * Activator of the bundle com.zentaria.logger, which CsBaseApplication starts on every start, once
 * it has turned the arguments into cs.* properties: it writes the entries that the OSGi LogService
 * receives to SystemUtil.getLogFilePath() and/or the console, as cs.logoutput says (file when unset).
 * It listens synchronously, so an entry is written before the program exits.
 */
public class LogFileWriter implements BundleActivator, SynchronousLogListener {
	private LogReaderService reader;

	@Override
	public void start(BundleContext context) {
		// Entries of the util bundle pass at every level; CsAbstractPlugin filters by cs.loglevel.
		ServiceReference<LoggerAdmin> admin = context.getServiceReference(LoggerAdmin.class);
		if (admin != null) {
			context.getService(admin).getLoggerContext("com.zentaria.util")
					.setLogLevels(Map.of(Logger.ROOT_LOGGER_NAME, LogLevel.TRACE));
		}
		ServiceReference<LogReaderService> ref = context.getServiceReference(LogReaderService.class);
		if (ref != null) {
			reader = context.getService(ref);
			reader.addLogListener(this);
		}
	}

	@Override
	public void stop(BundleContext context) {
		if (reader != null) {
			reader.removeLogListener(this);
		}
	}

	@Override
	public synchronized void logged(LogEntry entry) {
		String output = System.getProperty("cs.logoutput", "file");
		if (output.contains("console")) {
			write(System.out, entry);
		}
		String path = SystemUtil.getLogFilePath();
		if (!output.contains("file") || path == null) {
			return;
		}
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (PrintStream ps = new PrintStream(new FileOutputStream(file, true))) {
			write(ps, entry);
		} catch (IOException e) {
			// A log file that cannot be written loses the entry.
		}
	}

	private static void write(PrintStream ps, LogEntry entry) {
		ps.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(entry.getTime())))
				.append(' ').append(entry.getLogLevel().name()).append(' ').append(entry.getMessage()).append('\n');
		if (entry.getException() != null) {
			entry.getException().printStackTrace(ps);
		}
	}
}
