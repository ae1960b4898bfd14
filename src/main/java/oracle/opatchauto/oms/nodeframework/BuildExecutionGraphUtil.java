package oracle.opatchauto.oms.nodeframework;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * Helpers for the steps of the execution graph.
 */
public class BuildExecutionGraphUtil
{
    /**
     * Whether the repository records an OMS, a standby one or not as standBy asks, as up.
     */
    public static boolean isOMSUp(String connStr, String user, String pwd, boolean standBy)
    {
        try {
            DriverManager.registerDriver(new OracleDriver());
            try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@" + connStr,
                    OPatchOMSEnv.getSSLInfoProps(user, pwd));
                 PreparedStatement ps = conn.prepareStatement(
                         "select count(*) from em_oms_state where is_standby = ? and is_up = 1")) {
                // is_standby is matched to 1 or 0, so a standby check counts only standby rows,
                // and the other check only the rest.
                ps.setInt(1, standBy ? 1 : 0);
                ResultSet rs = ps.executeQuery();
                // True when at least one matching row is up; an empty result gives false.
                return rs.next() && rs.getInt(1) > 0;
            }
        }
        catch (SQLException e) {
            throw new RuntimeException("Unable to read the OMS status from the repository: " + e.getMessage());
        }
    }

    /**
     * The command, to be added to a step for another host, that first copies the patch there from
     * this host.
     */
    public static String getCopyPatchCmdForAutomation(String patchId)
    {
        // Starts with " && " so it can be appended to another command, running only if that
        // command succeeds.
        return " && scp -r " + OPatchOMSEnv.getLocalHost() + ":" + patchId + " .";
    }
}
