package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * OPatchAutoLogger keeps the session log under the home's cfgtoollogs folder, and the log files
 * that threads open for a while; a thread's messages go to its own file while one is open.
 */
public class OPatchAutoLogger
{
    private static PrintWriter mainLog;

    /**
     * Until a session log is opened, thread logs go under the temporary folder.
     */
    private static File logDir = new File(System.getProperty("java.io.tmpdir"));

    private static final Map<Thread, PrintWriter> threadLogs = Collections.synchronizedMap(new HashMap<>());

    /**
     * Opens a new log, <oh>/cfgtoollogs[/subDir]/name[_timestamp].log, and returns its path.
     */
    public static String initOPatchAutoLogger(String oh, String name, String subDir, boolean timeStamped)
    {
        logDir = new File(oh, "cfgtoollogs");
        File dir = subDir == null ? logDir : new File(logDir, subDir);
        String fileName = timeStamped ? name + "_" + OLogger.getFormatTimeStamp() : name;
        // With name "resume" and time stamp T, the file is <oh>/cfgtoollogs/resume_T.log.
        return initOPatchAutoLogger(oh, new File(dir, fileName + ".log").getPath());
    }

    /**
     * Reopens, for appending, the log whose path an earlier run returned.
     */
    public static String initOPatchAutoLogger(String oh, String savedName)
    {
        logDir = new File(oh, "cfgtoollogs");
        File file = new File(savedName);
        // A session log already open is closed before the new one takes its place.
        if (mainLog != null) {
            mainLog.close();
        }
        mainLog = open(file, true);
        return file.getPath();
    }

    public static void println(String msg)
    {
        println(msg, Thread.currentThread());
    }

    public static void println(String msg, Thread t)
    {
        PrintWriter w = threadLogs.get(t);
        // A thread with no log of its own writes to the session log; with neither open, the
        // message is dropped.
        if (w == null) {
            w = mainLog;
        }
        if (w != null) {
            w.println(msg);
            w.flush();
        }
    }

    public static File getLogDir()
    {
        return logDir;
    }

    public static void openThreadLog(Thread t, File file, boolean append)
    {
        // Opening a second log for one thread closes the first file.
        closeThreadLog(t);
        threadLogs.put(t, open(file, append));
    }

    public static void closeThreadLog(Thread t)
    {
        PrintWriter w = threadLogs.remove(t);
        if (w != null) {
            w.close();
        }
    }

    private static PrintWriter open(File file, boolean append)
    {
        try {
            // getAbsoluteFile keeps a bare file name from giving a null parent; missing folders
            // are created first.
            file.getAbsoluteFile().getParentFile().mkdirs();
            return new PrintWriter(new FileWriter(file, append));
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to open the log file " + file + ": " + e.getMessage());
        }
    }
}
