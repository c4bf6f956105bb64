/*
 * Static logging helpers that pass text to CsPlugin.log at a chosen level, plus diagnostics kept
 * in static maps keyed by name. Timers pair startTiming or markTimeStart with lapTiming or
 * stopTiming, which add each measured interval to a running total. Counters tally calls under a
 * key. Message blocks gather multi-line text under a key until flushMessage logs them and removes
 * them. timeScope hands out closeable timers whose nesting depth is shared static state, so scopes
 * must be closed in the reverse order of opening.
 */
package com.zentaria.util.logger;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;
import com.zentaria.util.classes.NoOpCloseable;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.function.Supplier;

public class FlLogger {

	/**
	 * Accumulated milliseconds per timer name; markTimeStart makes sure a key exists before
	 * lapTiming or stopTiming reads it.
	 */
	private static HashMap<String, Long> totals = new HashMap<String, Long>();
	/**
	 * Start time of the current interval per timer name, reset to the stop time after every lap or
	 * stop.
	 */
	private static HashMap<String, Long> startTimes = new HashMap<String, Long>();
	private static HashMap<String, Long> counters = new HashMap<String, Long>();
	private static HashMap<String, MessageBlock> messages = new HashMap<String, MessageBlock>();

        private static final boolean ENABLED = true;
        private static final int NO_INDEX = -1;
        private static final char INDENT_MARK = '-';
	
	/**
	 * The supplier runs only when toString is called, so a formatted log call builds the text only
	 * if the formatter actually renders this argument.
	 */
	public static Object lazy(Supplier<String> msg) {
		return new LazyMessage(msg);
	}
	
	public static void info(String info) {
            CsPlugin.log(LogLevel.INFO, info);
	}

	public static void info(String info, Throwable ex) {
            CsPlugin.log(LogLevel.INFO, info, ex);
	}
        
        public static void infoFormatted(String format, Object... params) {
            CsPlugin.log(LogLevel.INFO, format, params);
	}
        
        /**
         * obj must be non-null, since its toString is called directly.
         */
        public static void infoObject(Object obj) {
            CsPlugin.log(LogLevel.INFO, obj.toString());
	}

	public static void logInfo(String info) {
        CsPlugin.log(LogLevel.INFO, info);
    }

        public static void logInfoFormatted(String format, Object... params) {
            CsPlugin.log(LogLevel.INFO, format, params);
	}

	public static void debug(String info) {
        CsPlugin.log(LogLevel.DEBUG, info);
    }

    public static void debugFormatted(String format, Object... params) {
        CsPlugin.log(LogLevel.DEBUG, format, params);
    }

	public static void warning(String info) {
        CsPlugin.log(LogLevel.WARNING, info);
    }
	
        public static void warningFormatted(String format, Object... params) {
            CsPlugin.log(LogLevel.WARNING, format, params);
	}
        
        public static void error(String error) {
            CsPlugin.log(LogLevel.ERROR, error);
	}

        public static void error(String error, Throwable ex) {
            CsPlugin.log(LogLevel.ERROR, error, ex);
	}
        
        public static void errorFormatted(String format, Object... params) {
            CsPlugin.log(LogLevel.ERROR, format, params);
	}
	
        public static void logException(Throwable ex) {
            CsPlugin.log(LogLevel.ERROR, ex.getMessage(), ex);
	}
	
	public static void logDevException(Throwable ex) {
	    // Logs only in a development or test run; elsewhere the exception is silently dropped.
	    if(SystemUtil.isDevelop() || SystemUtil.isRunningTest())
	        CsPlugin.log(LogLevel.ERROR, ex.getMessage(), ex);
	}

        /**
         * Unlike markTimeStart, this clears any earlier total, so a timer can be restarted from
         * zero. It returns the previous start time, or null the first time.
         */
        public static Long startTiming(String name) {
            totals.put(name, 0L); // Reset the total time
            return markTimeStart(name);
	}
        
        public static void resetCounter(String key) {
            counters.put(key, 0L);
        }
        
        /**
         * number must be nonzero, because the count is taken modulo number. With number 100, the
         * count is printed and true is returned at 100, 200 and so on.
         */
        public static boolean countAndLogEvery(String name, long number) {
            Long value = counters.get(name);
            if (value == null) value = 0L;
            counters.put(name, ++value);
            
            if (value % number == 0) {
                System.out.println("Number of " + name + ": " + value);
                return true;
            }
            return false;
        }
        
	public static void incrementCounter(String key) {
		Long numberOfCalls = counters.get(key);
		// An unseen key is set to 1, so its first call is counted.
		if (numberOfCalls==null) {
			counters.put(key, 1L);
			return;
		} else {
			long val = numberOfCalls + 1;
			counters.put(key, val);
		}
		
	}
	
	public static void printCounter(String key) {
		// The key must have been counted or reset first, since unboxing a missing value throws a
		// NullPointerException.
		long numberOfCalls = counters.get(key);
		System.out.println("Number of " + key + ": " + numberOfCalls);
	}
	public NoOpCloseable timeScope(String label) {
		// A null label gives the shared no-op closeable, so callers can use try-with-resources
		// without branching.
		if (label == null) return NoOpCloseable.NO_OP;
		return new ElapsedTimer(label);
	}	
        
        public static Long markTimeStart(String name) {
            if (!totals.containsKey(name)) {
                totals.put(name, 0L); // Ensure that all keys exist when starting to time
            }
            // Returns the previous start time for the name, or null if it was never started.
            return startTimes.put(name, System.currentTimeMillis()); // Start time
        }
        
        public static Long stopTiming(String name, Object... params) {
            // markTimeStart or startTiming must have run for this name, otherwise unboxing the
            // missing start throws a NullPointerException.
            long start = startTimes.get(name);
            long now = System.currentTimeMillis(); // Stop time
            
            long elapsed = now - start;

            // Add to total time
            long previousTime = totals.get(name);
            long newTime = previousTime + elapsed;
            totals.put(name, newTime);
            
            // The name is joined into the format string, so any % in the name is read as a format
            // directive for params. For example, start 1000 and now 1250 log 250 ms, add 250 to
            // the total, and return 1000.
            if (elapsed > -1) {
                info(String.format("Elapsed time for " + name + ": " + elapsed + " ms", params));
            }
            
            return startTimes.put(name, now); // Lap reference time
	}

        /**
         * Same accounting as stopTiming, but without logging, so many laps can add up before the
         * total is printed.
         */
        public static Long lapTiming(String name) {
            long start = startTimes.get(name);
            long now = System.currentTimeMillis(); // Lap time
            
            long elapsed = now - start;

            // Add to total time
            long previousTime = totals.get(name);
            long newTime = previousTime + elapsed;
            totals.put(name, newTime);

            return startTimes.put(name, now); // Lap reference time
	}
        
        /**
         * A name that was never timed prints and returns 0.
         */
        public static Long printTotalTime(String name) {
            long total = 0;
            if (totals.containsKey(name)) {
                total = totals.get(name); // Total time
            }
            System.out.println("Total time for " + name + ": " + total + " ms");
            return total;
	}
        
        public static void logToFile(String line) {
            // If the cs.logfile property is unset, the filename is null and nothing is written.
            String logFileName = System.getProperty("cs.logfile");
            appendToFile(logFileName, line);
        }
        public static void appendToFile(String filename, String line) {
            try {
                if (filename != null) {
                    // The file is opened in append mode and closed on each call, and an
                    // IOException is ignored, so a failed write leaves no trace.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(filename, true));
                    writer.append(line);
                    writer.newLine();
                    writer.close();
                }
            } catch (IOException ex) {

            }
        }
        
	public static void setWarning(String key, String message) {
		setMessage(key, message, LogLevel.WARNING);
	}
	
	/**
	 * A later message for an existing key is added as a "New message" entry and keeps the block's
	 * first level, so the level passed here is ignored. A null message removes the block.
	 */
	public static void setMessage(String key, String message, LogLevel level) {
		if (message != null) {
			
			MessageBlock previous = messages.get(key);
			if (previous != null) {
				previous.appendEntry("New message", message);
			} else {			
				messages.put(key, new MessageBlock(level, message));
			}
			
		} else {
			messages.remove(key);
		}		
	}
	
	public static boolean hasMessage(String key) {
		return messages.containsKey(key);
	}
	
	/**
	 * A new block starts as changed, so the first call returns true, and later calls return true
	 * only after another entry has been appended.
	 */
	public static boolean isMessageNew(String key) {
		MessageBlock msg = messages.get(key);
		if (msg != null) {
			return msg.consumeChanged();
		} else return false;
	}
	
	public static void updateMessage(String key, String label, String value) {
		MessageBlock msg = messages.get(key);
		if (msg != null) {
			msg.appendEntry(label, value);
		}
	}
	
	public static void applyCommand(String key, MsgCommand cmd) {
		MessageBlock msg = messages.get(key);
		if (msg != null) {
			switch (cmd) {
				case IncreaseDepth: 
					msg.increaseDepth();
					break;
				case DecreaseDepth:
					msg.decreaseDepth();
					break;
			}
		}
	}
	
	public static String getMessage(String key) {
		MessageBlock msg = messages.get(key);
		if (msg != null) {
			return msg.getText();
		} else return null;
	}

	public static void flushMessage(String key) {
		// The block is removed before it is logged, so a later setMessage with the same key starts
		// a new block.
		MessageBlock msg = messages.remove(key);
		if (msg != null) {
			msg.log();
		}
	}
        
        public static void flushMessageToFile(String key, String fileName) {
		MessageBlock msg = messages.remove(key);
		if (msg != null) {
			// The block is logged at its own level first and then written to the file line by
			// line.
			msg.log();
                        msg.writeToFile(fileName);
		}
	}
		
	// Internals
	public enum MsgCommand {
		IncreaseDepth, DecreaseDepth
	}
	
	private static final class LazyMessage {
		private final Supplier<String> supplier;

		public LazyMessage(Supplier<String> supplier) {
			super();
			this.supplier = supplier;
		}

		@Override
		public String toString() {		
			return supplier.get();
		}
		
	}
	
	 /**
	  * -1 means no timer scope is open. The arrays hold one start time per nesting level, so at
	  * most 100 scopes can be open at once.
	  */
	 private static int depth = -1;
	 private static long[] depthStartTimes = new long[100];
	 private static long[] depthTimes = new long[100];
	
	private static class ElapsedTimer implements NoOpCloseable {
		private final String label;
		
		public ElapsedTimer(String label) {
			++depth;
			
			if (depth > 0) {
				StringBuilder b = new StringBuilder();
				// Each level adds two spaces, so a scope opened inside two others (depth 2) gets
				// four spaces before its label.
				for (int i=2*depth; i>0; i--) {
					b.append(' ');
				}
				this.label = b.append(label).toString();
			} else {
				this.label = label;
			}
			
			depthStartTimes[depth] = System.currentTimeMillis();
		}

		@Override
		public void close() {
			// This reads the start time for the current depth, so it is only correct when this
			// timer is the one most recently opened.
			long elapsed = System.currentTimeMillis() - depthStartTimes[depth];
			
			if (elapsed > -1) {
				info("Elapsed time for " + label + ": " + elapsed + " ms");				
			}
			--depth;
		}
	}
	
	private static class MessageBlock {
		private final LogLevel level;
		private final StringBuilder text;
		private boolean changed = true;
		/**
		 * NO_INDEX keeps the first increaseDepth at 0, so entries stay unmarked until the depth
		 * has been raised twice.
		 */
		private int depth = NO_INDEX;
		
		public MessageBlock(LogLevel level, String message) {
			super();
			this.level = level;
			this.text = new StringBuilder(message);
		}
		
		void appendEntry(String label, String msg) {
			String split = "\n";
			String start = "10";
			// Continuation lines are indented past the label column
			String blanks = FlStringUtil.addBlanks(Integer.parseInt(start) + 1 + label.length() + 2, split);
			// Each entry starts on a new line with ten spaces, followed by one '-' per depth
			// level, then "label: value".
			text.append(split).append("          ");
			for (int d=0; d<depth; d++) {
				text.append(INDENT_MARK);
			}
			
			text.append(label).append(": ").append(msg.replace(split, blanks));
			changed = true;
		}
		
		String getText() {
			return text.toString();
		}
		
		void log() {
                    CsPlugin.log(level, text.toString());
		}
                
                void writeToFile(String fileName) {
                    if (fileName != null) {
                        try {
                            FlFileUtil.writeLines(new File(fileName), text.toString().split("\n"));
                        } catch (FlException | IOException e) {
                            e.printStackTrace();
                        }      
                    }                
		}
		
		int increaseDepth() {
			// Returns the depth from before the increment, so starting from -1 it returns -1 and
			// then 0.
			return depth++;
		}
		
		int decreaseDepth() {
			int d = 0;
			// The depth never drops below NO_INDEX. Once it is there, further decreases do nothing
			// and return 0.
			if (depth >= 0) {
				d = depth;
				--depth;
			}
			return d;
		}
		
		boolean consumeChanged() {
			boolean c = changed;
			changed = false;
			return c;
		}
	}
}
