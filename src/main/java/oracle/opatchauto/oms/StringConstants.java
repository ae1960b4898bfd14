/*
 * Builds the paths of the session's files directly under a home, such as
 * /u01/oms/resume.properties for the home /u01/oms on a Unix system, and the text of a fixed
 * prompt.
 */
package oracle.opatchauto.oms;

import java.io.File;

/**
 * Paths of the session files under a home, and fixed messages.
 */
public class StringConstants
{
    public static String getResumePropertyFile(String oh)
    {
        return oh + File.separator + "resume.properties";
    }

    public static String getRestoreTextFile(String oh)
    {
        return oh + File.separator + "restore.txt";
    }

    public static String getCumulativeDowntimeSqlFilePath(String oh)
    {
        return oh + File.separator + "cumulative_downtime.sql";
    }

    public static String getDbBackupOption2Msg(String oh)
    {
        return "\nOption2: To go on without the repository DB backup, resume with the '-silent' option, which skips this question: resume -oh "
                + oh + " -silent";
    }
}
