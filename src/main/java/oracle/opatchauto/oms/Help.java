package oracle.opatchauto.oms;

/**
 * A session that answers -help.
 */
public interface Help
{
    /**
     * SessionLauncher shows help only when this is true and -help is given.
     */
    boolean helpPresent();

    void displayHelp(String opt);
}
