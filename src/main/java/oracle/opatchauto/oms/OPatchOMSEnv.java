package oracle.opatchauto.oms;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * OPatchOMSEnv holds the state of the running session: its type, home, options, passwords,
 * the commands that succeeded and the exit code of the process.
 */
public class OPatchOMSEnv
{
    /**
     * Empty rather than null until the launcher sets it.
     */
    private static String sessionType = "";

    /**
     * Null until -oh is given; the launcher fails a run without it unless help is shown.
     */
    private static String oracleHome;

    private static String sysmanPwd = "";

    private static String sysPassword = "";

    private static boolean silent = false;

    private static String patchApplicationState;

    private static StringBuffer successCmds = new StringBuffer();

    private static int opatchExitCode = 0;

    public static String getSessionType()
    {
        return sessionType;
    }

    public static void setSessionType(String type)
    {
        sessionType = type;
    }

    public static String getOracleHome()
    {
        return oracleHome;
    }

    public static void setOracleHome(String oh)
    {
        oracleHome = oh;
    }

    public static String getSysmanPwd()
    {
        return sysmanPwd;
    }

    public static void setSysmanPwd(String pwd)
    {
        sysmanPwd = pwd;
    }

    public static String getSysPassword()
    {
        return sysPassword;
    }

    public static void setSysPassword(String pwd)
    {
        sysPassword = pwd;
    }

    /**
     * The input of a step that reads every password: the sysman password, then the given one.
     */
    public static String getAllPwds(String sysPwd)
    {
        // With sysman "a" and sysPwd "b" this gives "a\nb", one password per line for the step's
        // prompts.
        return sysmanPwd + "\n" + sysPwd;
    }

    public static boolean isSilent()
    {
        return silent;
    }

    public static void setSilent(boolean isSilent)
    {
        silent = isSilent;
    }

    // No option of the sessions here asks for a report, a bit-only run or a standby OMS.
    public static boolean isReport()
    {
        return false;
    }

    public static boolean isBitOnly()
    {
        return false;
    }

    public static boolean isStandBy()
    {
        return false;
    }

    public static boolean isWindows()
    {
        // Matches names such as "Windows 10" by prefix, ignoring case.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static void setPatchApplicationState(String state)
    {
        patchApplicationState = state;
    }

    public static void appendSuccessCmd(String cmd)
    {
        // Each command ends with a newline, so the text read back holds one command per line.
        successCmds.append(cmd).append("\n");
    }

    public static String getSuccessCmds()
    {
        return successCmds.toString();
    }

    public static int getOpatchExitCode()
    {
        return opatchExitCode;
    }

    public static void setOpatchExitCode(int code)
    {
        // SessionLauncher exits the process with this value and sets it to 1 on any
        // RuntimeException.
        opatchExitCode = code;
    }

    /**
     * The connection properties of a repository user.
     */
    public static Properties getSSLInfoProps(String user, String pwd)
    {
        Properties info = new Properties();
        info.setProperty("user", user);
        info.setProperty("password", pwd);
        return info;
    }

    public static String getLocalHost()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) {
            // Falls back to the name "localhost" when the host name cannot be resolved.
            return "localhost";
        }
    }

    /**
     * The name of the top component, under which the core version of the home is kept.
     */
    public static String getTopComp()
    {
        return "em_oms";
    }
}
