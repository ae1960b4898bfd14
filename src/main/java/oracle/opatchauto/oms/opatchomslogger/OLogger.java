package oracle.opatchauto.oms.opatchomslogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;

/**
 * OLogger prints the session messages on the console and into the log opened by
 * OPatchAutoLogger, and looks messages up in the catalog beside this class.
 */
public class OLogger
{
    public static final Level INFO = Level.INFO;

    /**
     * The catalog is loaded when the class initializes; if it is absent, getBundle throws and
     * every use of OLogger fails.
     */
    private static final ResourceBundle messages =
            ResourceBundle.getBundle("oracle.opatchauto.oms.opatchomslogger.messages");

    /**
     * Static, so turning it off silences the console for every caller until enableConsoleOutput;
     * the log still gets every message.
     */
    private static boolean consoleOutput = true;

    public static void debug(CharSequence msg)
    {
        // Debug text goes to the log only, never to the console.
        printlnOnLog("[DEBUG] " + msg);
    }

    public static void println(String msg)
    {
        if (consoleOutput) {
            System.out.println(msg);
        }
        printlnOnLog(msg);
    }

    public static void printlnOnLog(String msg)
    {
        OPatchAutoLogger.println(msg);
    }

    public static void log(Level level, String msg)
    {
        if (consoleOutput) {
            System.out.println(msg);
        }
        // The console shows the bare message; the log gets it prefixed by the level, as "[INFO]
        // msg".
        printlnOnLog("[" + level + "] " + msg);
    }

    /**
     * A key without an entry in the catalog is its own text.
     */
    public static String getString(String key)
    {
        // Checked first because getString throws MissingResourceException for an absent key.
        return messages.containsKey(key) ? messages.getString(key) : key;
    }

    /**
     * A key without an entry is its own text, followed by the non-empty arguments, a line each.
     */
    public static String getString(String key, Object[] args)
    {
        if (messages.containsKey(key)) {
            return MessageFormat.format(messages.getString(key), args);
        }
        // args must not be null here, or the loop throws; key "X" with {"a", "", null} gives
        // "X\na".
        StringBuffer text = new StringBuffer(key);
        for (Object arg : args) {
            if (arg != null && !arg.toString().isEmpty()) {
                text.append("\n").append(arg);
            }
        }
        return text.toString();
    }

    public static String getStatusCurrentTimeString()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getFormatTimeStamp()
    {
        // Hyphens and an underscore instead of colons and a space, so the stamp can go into a file
        // name.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());
    }

    public static void disableConsoleOutput()
    {
        consoleOutput = false;
    }

    public static void enableConsoleOutput()
    {
        consoleOutput = true;
    }

    public static void printStackTrace(Exception e)
    {
        StringWriter sw = new StringWriter();
        // The trace goes to the log only, not to the console.
        e.printStackTrace(new PrintWriter(sw));
        printlnOnLog(sw.toString());
    }
}
