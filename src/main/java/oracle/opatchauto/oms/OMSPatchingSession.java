package oracle.opatchauto.oms;

/**
 * Base of the sessions the program runs. The status of the running session is static, as the
 * sessions' static steps set it.
 */
public abstract class OMSPatchingSession
{
    /**
     * These are set by the sessions; OMSUtil.generateStatusJson writes startTime and endTime as
     * they stand, null if never set.
     */
    protected static boolean isStatusSupported = false;

    public static String startTime;

    public static String endTime;

    protected final String sessionName;

    protected final boolean readOnly;

    protected OMSPatchingSession(String sessionName, boolean readOnly)
    {
        this.sessionName = sessionName;
        this.readOnly = readOnly;
    }

    protected abstract void process(String arg);
}
