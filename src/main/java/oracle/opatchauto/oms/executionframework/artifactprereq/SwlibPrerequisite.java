/*
 * Prerequisite visitor that checks the software library before patching. visit connects to the
 * repository over JDBC using SSL properties and reads the storage plugins whose read-only flag is
 * 0. For each plugin of a recognised class, it looks for an active location. When it finds one, it
 * checks every base path from both location tables on the local file system. It treats the library
 * as configured only when such a location exists and no base path checked so far was missing, a
 * non-directory or empty; the check's own failures end in a RuntimeException after a [FAILED]
 * line.
 */
package oracle.opatchauto.oms.executionframework.artifactprereq;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.stream.Stream;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class SwlibPrerequisite extends OperationErrorHandler implements NodeExecuteVisitor
{

    public SwlibPrerequisite()
    {
        super("Check if software library is configured");
    }

    @Override
    public void visit(Object o1, Object o2)
    {
        GraphVertex gv = (GraphVertex) o1;
        Attributes attr = gv.getAttributes();
        String connectionString = (String) attr.getAttribute("connectionString");
        String username = (String) attr.getAttribute("username");
        String password = (String) attr.getAttribute("reposkey");

        Thread t = null;

        if (o2 != null && o2 instanceof Thread) {
            t = (Thread) o2;
        }

        // The localized heading is printed on its own first. The check label is then appended, so
        // the final line reads heading, label and [PASSED] or [FAILED].
        StringBuffer buff = new StringBuffer(OLogger.getString("OUI-68011"));
        OPatchAutoLogger.println(buff.toString());
        buff.append("Software library configuration check: ");
        try {
            NodeUtils.initLogFile("Swlib_Prerequisite", OLogger.getFormatTimeStamp(), t, false, false);
            DriverManager.registerDriver(new OracleDriver());
            Properties info = OPatchOMSEnv.getSSLInfoProps(username, password); //Prepare the SSL Properties
            String jdbcConnStr = "jdbc:oracle:thin:@" + connectionString;

            Connection conn = DriverManager.getConnection(jdbcConnStr, info);
            PreparedStatement ps = conn
                    .prepareStatement("select name, java_classname from em_swlib_storage_plugins where is_read_only = 0");
            ResultSet rs = ps.executeQuery();
            boolean isSwlibConfigured = false;
            boolean swDirCheckFailed = false;
            while (rs.next()) {
                String javaClassName = rs.getString("JAVA_CLASSNAME");
                // ps is set only for the two known plugin classes; any other class is skipped.
                ps = null;
                if (javaClassName.equals("oracle.sysman.swlib.impl.storage.plugin.OMSStoragePluginImpl")) {
                    ps = conn.prepareStatement("select name from em_swlib_oms_locations where status = 0 and disabled = 0");
                }
                if (javaClassName.equals("oracle.sysman.swlib.impl.storage.plugin.AGENTStoragePluginImpl")) {
                    ps = conn.prepareStatement("select name from em_swlib_agt_locations where status = 0 and is_external = 0");
                }
                if (null != ps) {
                    ResultSet srs = ps.executeQuery();
                    // One matching location row is enough. The base paths are then read from both
                    // location tables without the status filters used above.
                    if (srs.next()) {

                        // The result is split on "|": for "A|B" the tokens A and B are checked in
                        // turn. If there are no tokens, no path is inspected and this plugin
                        // counts as configured.
                        String  swlibLoc = OMSSessionHelper.executeQuery("(select BASE_PATH from em_swlib_oms_locations) union (select BASE_PATH from em_swlib_agt_locations)", "|");
                        OPatchAutoLogger.println("The swlib list " + swlibLoc);
                        StringTokenizer strToken=new StringTokenizer(swlibLoc,"|");
                        String basePathStr = null;
                        while (strToken.hasMoreTokens()) {
                          basePathStr = strToken.nextToken();
                          File baseDir = new File(basePathStr);
                          // A missing path, a non-directory or an empty directory each sets
                          // swDirCheckFailed and stops further path checks with break. Only
                          // missing and empty paths also print recovery guidance to the user.
                          if (baseDir.exists()) {
                              OPatchAutoLogger.println("Software library location exists :: "+ basePathStr);
                              Path basePath = Paths.get(basePathStr);
                              if (Files.isDirectory(basePath)) {
                                  // try-with-resources closes the directory listing. findFirst
                                  // needs only one entry to show the directory is not empty. An
                                  // IOException here is a checked exception and is handled below
                                  // as a failure to run the check.
                                  try( Stream<Path> entries = Files.list(basePath)) {
                                      if(!entries.findFirst().isPresent()) {
                                        OPatchAutoLogger.println("Software library location is empty :: "+ basePathStr);
                                        OLogger.println("\nThe software library location "+ basePathStr +" is empty. \nPlease follow the steps in the Document ID 2924633.1 and restore the software library. Retry the patching after the software library is reconfigured.");
                                        swDirCheckFailed = true;
                                        break;
                                      }
                                  }
                              } else {
                                  OPatchAutoLogger.println("Software library location is not a directory :: "+ basePathStr);
                                  swDirCheckFailed = true;
                                  break;
                              }
                          } else {
                            OPatchAutoLogger.println("Software library location doesn't exists :: "+ basePathStr);
                            OLogger.println("\nThe software library is configured, but the path "+ basePathStr +" does not exist on the file system. \nPlease follow the steps in the Document ID 2924633.1 and restore the software library. Retry the patching after the software library is reconfigured.");
                            swDirCheckFailed = true;
                            break;
                          }
    
                        } //End of while (strToken.hasMoreTokens()) {...
                        // configured only when every swlib location exists and is not empty
                        if(!swDirCheckFailed){
                          isSwlibConfigured = true;
                        }
                    }
                }
            }
            conn.close();
            if (!isSwlibConfigured) {
                // When a path check failed, its message was already printed, so only the generic
                // "not configured" text is skipped; both cases append [FAILED] and throw.
                if(!swDirCheckFailed){
                    OLogger.println("\nThe software library is not configured. \nPlease follow the steps in the Document ID 2924633.1 and restore the software library. Retry the patching after the software library is reconfigured.");
                    OPatchAutoLogger.println("Software library is not configured.");
                    OPatchAutoLogger.println("Software library is not configured.", t);
                }
                buff.append("[FAILED]");
                OPatchAutoLogger.println(buff.toString());
                throw new RuntimeException("Software library is not configured");
            }
            OPatchAutoLogger.println("Software library is correctly configured.");
            OPatchAutoLogger.println("Software library is correctly configured.", t);
            buff.append("[PASSED]");
            OPatchAutoLogger.println(buff.toString());
        }
        catch (Exception e) {
            // RuntimeExceptions, including the check's own failure above, pass through unchanged.
            // Only checked exceptions, such as SQL or I/O errors, get the failure messages and
            // [FAILED], and are wrapped with the original as the cause.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            else {
                OPatchAutoLogger.println("OPatch failed to check whether software library is configured.");
                OPatchAutoLogger.println("OPatch failed to check whether software library is configured.", t);
                buff.append("[FAILED]");
                OPatchAutoLogger.println(buff.toString());
                throw new RuntimeException("OPatch failed to check whether software library is configured.", e);
            }
        }
        finally {
            // Closes the per-thread log opened by initLogFile, whichever way visit exits.
            NodeUtils.closeLogFile(t);
        }
    }

}
