package oracle.opatchauto.oms.nodeframework;

import java.io.File;

/**
 * NodeUtils opens and closes the log file of a node's check.
 */
public class NodeUtils
{
    /**
     * Opens <log folder>/name_timeStamp.log for the thread; announce names the file in the
     * session log.
     */
    public static void initLogFile(String name, String timeStamp, Thread t, boolean append, boolean announce)
    {
        // With name "check" and timeStamp "t1" this opens check_t1.log in the logger's current log
        // folder.
        File file = new File(OPatchAutoLogger.getLogDir(), name + "_" + timeStamp + ".log");
        if (announce) {
            OPatchAutoLogger.println(name + " log file: " + file);
        }
        OPatchAutoLogger.openThreadLog(t, file, append);
    }

    public static void closeLogFile(Thread t)
    {
        OPatchAutoLogger.closeThreadLog(t);
    }
}
