/*
 * Static helpers that the sessions call for file reads and writes, password prompts, repository
 * queries and per-thread logging. The prompts store what they read in OPatchOMSEnv, where
 * ProductDriverWrapper picks up the sysman password when executeQuery connects, so getSysmanPwd
 * must run before any query.
 */
package oracle.opatchauto.oms;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Helpers of the sessions: files, passwords, repository queries and the thread's log file.
 */
public class OMSSessionHelper
{
    public static String readFile(String path)
    {
        try {
            // Reads the whole file as UTF-8; any read failure becomes an unchecked exception
            // carrying the path.
            return Files.readString(new File(path).toPath());
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to read the file " + path + ": " + e.getMessage());
        }
    }

    public static void removeFile(String path)
    {
        // The result of delete is dropped, so a file that is absent or can't be removed goes
        // unnoticed.
        new File(path).delete();
    }

    public static void saveEditionName(String path, String edition)
    {
        OMSUtil.writeIntoFile(path, edition);
    }

    public static String getSysmanPwd()
    {
        // Stored first so that later repository connections, through getReposPassword, use this
        // same password.
        OPatchOMSEnv.setSysmanPwd(readPassword("Please enter the repository (sysman) password: "));
        return OPatchOMSEnv.getSysmanPwd();
    }

    public static String getSysPwd()
    {
        OPatchOMSEnv.setSysPassword(readPassword("Please enter the repository database (sys) password: "));
        return OPatchOMSEnv.getSysPassword();
    }

    /**
     * Reads one line and no more of standard input, so that later prompts get the lines after it.
     */
    private static String readPassword(String prompt)
    {
        Console console = System.console();
        if (console != null) {
            // The console hides the typed characters; readPassword gives null at end of input,
            // taken here as an empty password.
            char[] pwd = console.readPassword(prompt);
            return pwd == null ? "" : new String(pwd);
        }
        System.out.println(prompt);
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            // Bytes are read one at a time so nothing past the newline is taken from standard
            // input, and collected before decoding so multi-byte characters stay whole.
            for (int c; (c = System.in.read()) != -1 && c != '\n';) {
                line.write(c);
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        // Dropping the carriage return lets a CRLF line, as typed on Windows, give the same
        // password as an LF line.
        return line.toString(Charset.defaultCharset()).replace("\r", "");
    }

    /**
     * Runs the query on the home's repository and joins every value it returns with the delimiter.
     */
    public static String executeQuery(String sql, String delimiter)
    {
        StringBuffer result = new StringBuffer();
        try {
            DriverManager.registerDriver(new OracleDriver());
            try (Connection conn = DriverManager.getConnection(
                    "jdbc:oracle:thin:@" + ProductDriverWrapper.getEMReposConnectionString(),
                    OPatchOMSEnv.getSSLInfoProps(ProductDriverWrapper.getReposUsername(),
                            ProductDriverWrapper.getReposPassword()));
                 ResultSet rs = conn.createStatement().executeQuery(sql)) {
                int columns = rs.getMetaData().getColumnCount();
                // Values go row by row, left to right, with the delimiter before every value but
                // the first: rows (a, b) and (c, d) with "," give "a,b,c,d"; a SQL null appends
                // the text null.
                while (rs.next()) {
                    for (int i = 1; i <= columns; i++) {
                        if (result.length() > 0) {
                            result.append(delimiter);
                        }
                        result.append(rs.getString(i));
                    }
                }
            }
        }
        catch (SQLException e) {
            throw new RuntimeException(e.getMessage());
        }
        return result.toString();
    }

    /**
     * The calling thread logs into the given file until closeLogFile.
     */
    public static void reInitLogFile(String logFile)
    {
        // Appends to the file; any log the thread already had open is closed first.
        OPatchAutoLogger.openThreadLog(Thread.currentThread(), new File(logFile), true);
    }

    public static void closeLogFile()
    {
        OPatchAutoLogger.closeThreadLog(Thread.currentThread());
    }
}
