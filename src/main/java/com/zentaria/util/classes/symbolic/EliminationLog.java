/*
 * Collects a text log of a variable-elimination run and writes it to the file named by the
 * cs.daeeliminationlogfile system property. When that property is unset, nothing is buffered or
 * written. logBeforeElimination starts a run: it recreates the file and the buffer and takes the
 * start time. The logElimination methods then record each eliminated variable. logAfterElimination
 * takes the end time, logs the final queue and flushes. Entries are held in one StringBuilder
 * separated by ';' and are split back into lines when written, so a ';' inside a message also
 * starts a new line.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;

import java.io.File;
import java.util.List;

class EliminationLog {
    /**
     * Buffer length in characters past which log writes the buffer out before appending; it is
     * checked before the append, so the buffer can exceed it by one entry.
     */
    private static final double MAX_LOG_LENGTH = 200000000.0D;
    private final String logFilePath = System.getProperty("cs.daeeliminationlogfile");
    private StringBuilder logBuffer;
    /**
     * Set only by startLog when the property is present; while it is false, log and flushIfEnabled
     * do nothing, so the buffer is never touched.
     */
    private boolean enabled = false;
    private long startTime;
    private long endTime;
    private long elapsedTime;
    static final String SEPARATOR;

    public EliminationLog() {
    }

    void startLog() {
        if (this.logFilePath != null) {
            this.enabled = true;
            this.createLogFile();
        }

        // Recreated on each start so entries from an earlier run are dropped; log relies on it
        // existing once enabled is true.
        this.logBuffer = new StringBuilder();
        this.startTime = System.currentTimeMillis();
        this.log("Elimination started.");
        this.log(SEPARATOR);
    }

    void logBeforeElimination(List<DaeVar> vars) {
        this.startLog();
        this.log("There are %s variables.", this.countVariables(vars));
        this.log("Sum of elimination weights = %s", this.sumEliminationWeights(vars));
        this.log("Variables queued by elimination weight, before elimination:");
        this.log(this.describeQueue(vars));
        this.log(SEPARATOR);
    }

    void logAfterElimination(List<DaeVar> vars) {
        // Taking the end time first keeps the after-elimination queue dump out of the measured
        // time and gives logFinished its value; without this call logFinished reports 0 or a stale
        // duration.
        this.recordElapsed();
        this.log("Variables queued by elimination weight, after elimination:");
        this.log(this.describeQueue(vars));
        this.log(SEPARATOR);
        this.log("There are %s variables after elimination.", this.countVariables(vars));
        this.log("Sum of elimination weights = %s", this.sumEliminationWeights(vars));
        this.logFinished();
        this.log("End of elimination log.");
        this.flushIfEnabled();
    }

    private void createLogFile() {
        File f = new File(this.logFilePath);
        // Deleting before creating truncates the file on every run, since writeLogFile only
        // appends.
        FlFileUtil.deleteFile(f);

        try {
            FlFileUtil.createFile(f);
        } catch (FlException e) {
            // A creation failure is only logged; enabled stays true, so later writes still try to
            // append.
            FlLogger.errorFormatted("Could not create elimination log file {}", f.getAbsolutePath(), e);
        }

    }

    void writeLogFile() {
        FlLogger.info("Writing elimination log file");
        String[] entries = this.takeEntries();
        File file = new File(this.logFilePath);

        try {
            FlFileUtil.appendLines(file, entries);
        } catch (FlException e) {
            FlLogger.errorFormatted("Could not append to elimination log file {}", file.getAbsolutePath(), e);
        }

        // The buffer is cleared whether or not the append succeeded.
        this.logBuffer = new StringBuilder();
    }

    private String[] takeEntries() {
        // String.split drops trailing empty strings, so the ';' after the last entry yields no
        // empty line; SEPARATOR entries keep their embedded newlines.
        return this.logBuffer.toString().split(";");
    }

    void flushIfEnabled() {
        if (this.enabled) {
            this.writeLogFile();
        }

    }

    // Entries are kept ';'-separated; the buffer is written out once it grows past the limit.
    void log(String logFormat, Object... args) {
        if (this.enabled) {
            if ((double)this.logBuffer.length() > MAX_LOG_LENGTH) {
                this.writeLogFile();
            }

            this.logBuffer.append(String.format(logFormat, args)).append(';');
        }
    }

    void recordElapsed() {
        this.endTime = System.currentTimeMillis();
        this.elapsedTime = this.endTime - this.startTime;
    }

    public void logFinished() {
        this.log(SEPARATOR);
        this.log("Elimination finished in %s ms.", this.elapsedTime);
        this.log(SEPARATOR);
    }

    void logElimination2(DaeVar toEliminate) {
        StringBuilder msg = new StringBuilder();
        msg.append("Elimination (2):  ").append(toEliminate.paddedName()).append(" = ").append(toEliminate.node);
        if (toEliminate.type == DaeVar.Type.CONSTANT) {
            msg.append(" (constant)");
        }

        FlLogger.logInfo(msg.toString());
        this.log(msg.toString());
        this.log(SEPARATOR);
    }

    void logElimination1(DaeVar toEliminate) {
        StringBuilder msg = new StringBuilder();
        msg.append("Elimination (1):  ").append(toEliminate.paddedName()).append(" = ").append(toEliminate.node);
        if (toEliminate.type == DaeVar.Type.CONSTANT) {
            msg.append(" (constant)");
        }

        FlLogger.logInfo(msg.toString());
        this.log(msg.toString());
        this.log(SEPARATOR);
    }

    void logElimination3(DaeVar toEliminate) {
        StringBuilder msg = new StringBuilder();
        msg.append("Elimination (3):  ").append(toEliminate.paddedName()).append(" = ").append(toEliminate.node);
        if (toEliminate.type == DaeVar.Type.CONSTANT) {
            msg.append(" (constant)");
        }

        FlLogger.info(msg.toString());
        this.log(msg.toString());
        this.log(SEPARATOR);
    }

    void logElimination4(DaeVar toEliminate) {
        // Unlike the other elimination entries, this one goes only to the buffer, not to FlLogger,
        // and never marks constants.
        this.log("Elimination (4):  %s = %s", toEliminate.paddedName(), toEliminate.node);
        this.log(SEPARATOR);
    }

    private int sumEliminationWeights(List<DaeVar> vars) {
        // Drains a fresh VarQueue built from vars and adds the order of each queued variable; an
        // empty queue gives 0.
        DaeSystem.VarQueue queue = new DaeSystem.VarQueue(vars);
        int sum = 0;

        while(!queue.queue.isEmpty()) {
            int index = queue.queue.remove().varIndex;
            DaeVar var = vars.get(index);
            sum += var.order;
        }

        return sum;
    }

    private int countVariables(List<DaeVar> vars) {
        DaeSystem.VarQueue queue = new DaeSystem.VarQueue(vars);
        // Counts the entries VarQueue builds from vars, which is what the log reports as the
        // number of variables.
        return queue.queue.size();
    }

    private String describeQueue(List<DaeVar> vars) {
        DaeSystem.VarQueue queue = new DaeSystem.VarQueue(vars);
        StringBuilder sb = new StringBuilder();
        // A header row comes first; each following row is index,name,weight ended by ';', so
        // writeLogFile puts each row on its own line. Example: a variable at index 4 with order 2
        // gives the row 4,<name>,2.
        if (queue.queue.isEmpty()) {
            sb.append("Empty variable queue;");
        } else {
            sb.append("index,variable,eliminationWeight;");
        }

        while(!queue.queue.isEmpty()) {
            int pos = queue.queue.remove().varIndex;
            DaeVar var = vars.get(pos);
            String varName = var.toString();
            String weight = String.valueOf(var.order);
            sb.append(String.valueOf(pos));
            sb.append(",");
            sb.append(varName);
            sb.append(",");
            sb.append(weight);
            sb.append(";");
        }

        return sb.toString();
    }

    static {
        SEPARATOR = '\n' + "-----------------------" + '\n';
    }
}
