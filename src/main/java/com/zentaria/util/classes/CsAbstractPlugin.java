/*
 * Serves as the base activator for bundles that may also run as a plain Java application, and
 * gives them leveled logging and native library loading. start and stop wrap the subclass hooks
 * doStart and doStop. They open a LogService tracker when an OSGi context is given and close it
 * afterwards, and they log and then rethrow any failure. internalLog filters each message by
 * level. With no context, or under RWT, it writes to a log file and/or the console as chosen by
 * the cs.logoutput property; otherwise it forwards to the tracked OSGi LogService. The level comes
 * from cs.loglevel and is read again once cs.cmdparsed is set.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogService;
import org.osgi.service.log.Logger;
import org.osgi.util.tracker.ServiceTracker;

public abstract class CsAbstractPlugin implements BundleActivator {
	
	public enum LogLevel { ERROR, WARNING, INFO, DEBUG } 
	private static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.INFO;
	
	/**
	 * Passed as the varargs argument when a message has no parameters and no throwable; such a
	 * call also clears the repeated-throwable memory in internalLog.
	 */
	public static final Object[] emptyArray = new Object[0];
	
	private LogLevel logLevel = DEFAULT_LOG_LEVEL;
	/**
	 * Set once the level has been read again after cs.cmdparsed appeared, so that second read
	 * happens at most once per instance.
	 */
	private boolean logLevelParsed = false;
	
	ServiceTracker serviceTracker = null;
	private BundleContext context = null;
	private String logOutput = null;
	/**
	 * Static, so the repeat check in internalLog spans every plugin instance, not just this one.
	 */
	private static Throwable lastThrowable = null;

	@Override
	public final void start( BundleContext context) throws Exception {
		// Read before anything else, so messages logged while starting are already filtered by the
		// configured level.
		this.logLevel = this.getLogLevelFilter();
		try {
			this.context = context;
			if (context != null) {
				// A tracker kept from an earlier stop is reused and opened again; only a failed
				// start sets it to null.
				if (this.serviceTracker == null){
					this.serviceTracker = new ServiceTracker(context, LogService.class.getName(), null);
				}
				this.serviceTracker.open();
			}
			doStart();
		} catch (Exception e) {
			// Logged before the tracker is closed, so the error can still reach a LogService that
			// is being tracked.
			internalLog(LogLevel.ERROR, e.getMessage(), e);
			if (this.serviceTracker != null) {
				this.serviceTracker.close();
			}
			this.serviceTracker = null;
			throw e;
		}		
	}
	
	public LogLevel getLogLevelFilter() {
		String logLevelFilter = System.getProperty("cs.loglevel");
		LogLevel result = DEFAULT_LOG_LEVEL;
		
		if (logLevelFilter == null) {
			return result;
		}
		
		// The English locale keeps the uppercasing independent of the default locale, so "debug"
		// becomes DEBUG; an unknown value such as "trace" makes valueOf throw and falls back to
		// INFO.
		logLevelFilter = logLevelFilter.toUpperCase(Locale.ENGLISH);
		
		try {
			return LogLevel.valueOf(logLevelFilter);
		} catch (IllegalArgumentException e) {			
			this.internalLog(LogLevel.WARNING, "Undefined or unsupported log level '{}' requested. Using default level '{}'.", logLevelFilter, result);
		}

		return result;
	}


	@Override
	public final void stop( BundleContext context) throws Exception {
		try {
			doStop();
		} catch (Exception e) {
			this.internalLog( LogLevel.ERROR, e.getMessage(), e);
			throw e;
		} finally {
			if (this.serviceTracker != null) {
				this.serviceTracker.close();
			}
			this.context = null;
		}
	}
	
	public final BundleContext getContext() {
		return this.context;
	}

	/**
	 * No bundle context means the code runs outside an OSGi start, which covers the time before
	 * start and after stop.
	 */
	public final boolean isJavaApplication() {
		if (this.context == null) {
			return true;
		}
		return false;
	}

	protected abstract void doStart() throws Exception;
	protected abstract void doStop() throws Exception;
	protected abstract void internalLoadLib(String libPath) throws Exception;

	public final boolean isLogging() {
		if (isJavaApplication() || SystemUtil.isRWT()) {
			// cs.logoutput is read on the first call only and then cached; a missing property
			// becomes the empty string, which turns both console and file output off.
			if (this.logOutput == null) {
				this.logOutput = System.getProperty("cs.logoutput");
				if (this.logOutput==null) {
					this.logOutput = "";
				}
			}
			if (this.logOutput.contains("console") || this.logOutput.contains("file") ) {
				return true;
			}
			return false;
		}
		// Inside OSGi, logging is on only while the tracker holds a LogService.
		if (serviceTracker != null && serviceTracker.getService() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Logs a message. 
	 * @param level
	 * @param message
	 * @param os - message parameters, optionally ending with a Throwable
	 */
	protected final void internalLog(final LogLevel level, final String message, final Object ...os) {
		boolean containsThrowable = os.length > 0 && os[os.length-1] instanceof Throwable;
		
		if (containsThrowable) {
			// skip the same throwable logged twice in a row
			Throwable t = (Throwable) os[os.length-1];
			// Compared by identity, so the same exception object logged twice in a row, for
			// example where it is caught and again after it is rethrown, is written once; any
			// message without a throwable clears this memory.
			if (CsAbstractPlugin.lastThrowable == t) {
				return;
			}
			CsAbstractPlugin.lastThrowable = t;
		}
		else{
			CsAbstractPlugin.lastThrowable = null;
		}
		
		// Read again once CommandLineArgs has parsed the arguments (-loglevel), after this start.
		if (!this.logLevelParsed && System.getProperty("cs.cmdparsed") != null) {
			this.logLevelParsed = true;
			this.logLevel = this.getLogLevelFilter();
		}
		// The levels are ordered ERROR, WARNING, INFO, DEBUG, so a lower ordinal means more
		// severe: with filter INFO (ordinal 2), WARNING (1) passes and DEBUG (3) is dropped.
		if ( this.isLogging() && level.ordinal() <= this.logLevel.ordinal()) {
			final String m = Optional.ofNullable( message).orElse("");
			
			if ( this.isJavaApplication() || SystemUtil.isRWT()) {
				if (this.logOutput != null) {
					if (this.logOutput.contains("file")) {
						CsPermission.check(CsPermission.DO_PRIVILEGED);
						AccessController.doPrivileged(new PrivilegedAction() {
							@Override
							public Object run() {
								File logFile = CsAbstractPlugin.this.getLogFile();
								// The stream is opened in append mode and closed after each
								// message, so every call adds to the end of the same file.
								if (logFile != null && logFile.canWrite()) {
									try {
										try (PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile, true)))) {
											generateLogMessage(ps, level, m, os);
										}
									} catch (IOException e1) {
										// Nothing to do
									}
								}
								return null;
							}
						});
					}
					// File and console output are independent; cs.logoutput may contain both words
					// to get both.
					if (this.logOutput.contains("console")) {
						consoleLog(level, m, os);
					}
				}
			} else {
				CsPermission.check(CsPermission.DO_PRIVILEGED);
				AccessController.doPrivileged( new PrivilegedAction() {
					@Override
					public Object run() {
						LogService logService = (LogService)CsAbstractPlugin.this.serviceTracker.getService();
						if (logService != null) {
							Logger logger = logService.getLogger(getClass());
							switch (level) {
							case INFO:
								logger.info( m, os);
								break;
							case ERROR:
								logger.error( m, os);
								break;
							case WARNING:
								logger.warn( m, os);
							    break;
							case DEBUG:
								logger.debug( m, os);
							    break;
							default:
								logger.info( m, os);
								break;						
							}
						}
						return null;
					}
				});
			}
		}
	}
	

	
	protected static void consoleLog(final LogLevel level, final String message, final Object ...os) {
		try {
			generateLogMessage(System.out, level, message, os);	
		}
		catch(IOException e) {
		}
	}
	
	protected static void generateLogMessage( final PrintStream ps, final LogLevel level, final String message, final Object ...os) throws IOException {
		// the last parameter may be a throwable to print after the message
		boolean containsThrowable = os.length > 0 && os[os.length-1] instanceof Throwable;

		String m = message;
		
		// format only if there are parameters besides a trailing throwable
		if (os.length > (containsThrowable ? 1 : 0)) {
			// Each {} becomes %s for String.format, which receives the whole array, trailing
			// throwable included, and ignores surplus arguments. For example, "Loading '{}'" with
			// ("a", ex) gives "Loading 'a'".
			m = String.format( m.replace("{}", "%s"), os);
		}
		
		
		// File lines start with a timestamp, and console lines start with the level name instead.
		if (ps!=System.out){
			ps.append(CsAbstractPlugin.currentTimestamp()).append(" ");
		}
		else{
			ps.append(level.toString()).append(" ");
		}
		
		ps.append(m).append("\n");
	
		if (containsThrowable) {
		    // On the console the stack trace goes to System.err, not to the System.out stream that
		    // carries the message.
		    if (ps == System.out){
		    	((Throwable)os[os.length-1]).printStackTrace(System.err);
		    }
		    else{
		      ((Throwable)os[os.length-1]).printStackTrace(ps);
		    }
		}
	}
	
	private static String currentTimestamp() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
		// pattern gives milliseconds and a numeric zone offset.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
	}
	
	protected File getLogFile() {
		final String logFilePath = SystemUtil.getLogFilePath();
		
		// A missing path is a hard error rather than a silent skip, and it propagates out of
		// internalLog.
		if (logFilePath ==null) {
			throw new RuntimeException("Unable to determine a suitable log file path.");
		}					
		
		CsPermission.check(CsPermission.DO_PRIVILEGED);
		return (File) AccessController.doPrivileged(new PrivilegedAction(){
			
			
			public File createLogFile(){
				File targetFile = new File(logFilePath);
				// Missing parent directories and the file itself are created on first use; an
				// IOException is wrapped in an unchecked exception.
				if (!targetFile.exists()) {
					try {
						targetFile.getAbsoluteFile().getParentFile().mkdirs();
						targetFile.createNewFile();
					} catch (IOException e) {
						throw new RuntimeException( "Could not create the log file: " + logFilePath, e);
					}
				}
				return targetFile;
			}
			
			@Override
			public Object run() {
				return createLogFile() ;
			}			
		});	
	}

 	protected final void loadNativeLibrary( final String libName) throws Exception {
		String libPath = SystemUtil.getLibPath( libName );
		try {
			this. internalLog( LogLevel.DEBUG, "Loading native library '" + libPath + "'.", emptyArray);
			internalLoadLib( libPath );
		}
		catch(Throwable e) {
			this.internalLog( LogLevel.ERROR, "Error loading native library '" + libPath + "'.", emptyArray);
			throw new RuntimeException( "Could not load native library '" + libPath +"'.", e);
		}
	}
}
