/*
 * Prerequisite visitor that fails when the repository still has running executions of a given job
 * type and version. visit reads the connection details, job type and versions from the vertex
 * attributes and queries the repository over JDBC using SSL properties. It logs a line ending in
 * [PASSED] or [FAILED] to the log of the thread passed as its second argument. Every failure
 * surfaces as a RuntimeException, which GraphExecution's execute thread records as a failed
 * visitor when this is a node's execute handle.
 */
package oracle.opatchauto.oms.executionframework.artifactprereq;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class ProceduresPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor
{

    public ProceduresPrerequisite()
    {
        super("Check if any active procedures exists");
    }

    @Override
    public void visit(Object o1, Object o2)
    {
        OLogger.debug("ProceduresPrerequisite::visit() called");

        GraphVertex gv = (GraphVertex) o1;
        Attributes attr = gv.getAttributes();
        String username = (String) attr.getAttribute("username");
        String password = (String) attr.getAttribute("reposkey");
        String connectionString = (String) attr.getAttribute("connectionString");
        String jobType = (String) attr.getAttribute("jobType");
        // Without a jobType, visit returns normally, so the check counts as passed without
        // touching the repository.
        if (jobType == null) {
            return;
        }
        String majorVersion = (String) attr.getAttribute("majorVersion");
        String minorVersion = (String) attr.getAttribute("minorVersion");
        if (jobType == null) {
            return;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        Thread t = null;

        // t stays null when the second argument is not a Thread; the logging calls below receive
        // it as given.
        if (o2 != null && o2 instanceof Thread) {
            t = (Thread) o2;
        }
        StringBuffer buff = new StringBuffer(OLogger.getString("OUI-68017", new Object[] { jobType }));
        try {
            // The per-check log is opened before any database work and closed in finally, so it
            // covers both outcomes.
            NodeUtils.initLogFile("Procedures_Prerequisite", OLogger.getFormatTimeStamp(), t, false, false);
            DriverManager.registerDriver(new OracleDriver());
            String jdbcConnStr = "jdbc:oracle:thin:@" + connectionString;
            Properties info = OPatchOMSEnv.getSSLInfoProps(username, password); //Prepare the SSL Properties
            Connection conn = DriverManager.getConnection(jdbcConnStr, info);

            // Selects the name and owner of each job of this type and version whose top-level
            // execution, one with no parent execution, has a state row with state_type 0 and a
            // status outside the listed set. Any such row means an active procedure exists.
            ps = conn.prepareStatement("select job.job_name jobName, job.job_owner jobOwner from mgmt_job job, em_paf_executions pex, mgmt_job_exec_summary js, mgmt_job_type_info jt, em_paf_states eps where jt.job_type = ? and jt.major_version = ? and jt.minor_version2 = ? and jt.job_type_id = js.job_type_id and job.job_id = js.job_id and pex.execution_guid = js.execution_id and pex.parent_execution_guid is null and pex.execution_guid = eps.execution_guid and eps.state_type = 0 and eps.status not in (5, 6, 7, 9)");
            ps.setString(1, jobType);
            // The versions arrive as strings: "13" and "5" bind as 13 and 5, while a null or
            // non-numeric value throws NumberFormatException, which is caught below as a failure
            // to run the check.
            ps.setInt(2, Integer.parseInt(majorVersion));
            ps.setInt(3, Integer.parseInt(minorVersion));
            rs = ps.executeQuery();
            StringBuffer activeDPBuff = new StringBuffer("");
            while (rs.next()) {
                String jobOwner = rs.getString("jobOwner");
                String jobName = rs.getString("jobName");
                activeDPBuff.append("DP Instance = ");
                activeDPBuff.append(jobName);
                activeDPBuff.append(", Owner = ");
                activeDPBuff.append(jobOwner);
                activeDPBuff.append("\n");
            }
            conn.close();

            // Each row added a line such as "DP Instance = name, Owner = owner", so any row at all
            // makes the check fail.
            if (!activeDPBuff.toString().equals("")) {
                OPatchAutoLogger.println("Active procedures exists in repository..\n");
                OPatchAutoLogger.println(activeDPBuff.toString());
                buff.append("[FAILED]");
                OPatchAutoLogger.println(buff.toString(), t);
                throw new RuntimeException("Active procedures exists in repository");
            }
            OPatchAutoLogger.println("No active procedures exists in repository.\n");
            buff.append("[PASSED]");
            OPatchAutoLogger.println(buff.toString(), t);
        }
        catch (Exception e) {
            // the check's own failure is already logged as FAILED and passes unchanged
            if (buff.toString().endsWith("[FAILED]")) {
                throw (RuntimeException) e;
            }
            // Any other error, whether SQL or parsing, gets its own [FAILED] line and is wrapped
            // with the original exception as the cause.
            buff.append("[FAILED]");
            OPatchAutoLogger.println(buff.toString(), t);
            OPatchAutoLogger.println("OPatch failed to check whether active procedures exists.");
            throw new RuntimeException("OPatch failed to check whether active procedures exists.", e);
        }
        finally {
            NodeUtils.closeLogFile(t);
        }
    }

}
