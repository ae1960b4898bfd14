/*
 * Gives the repository connection details of the home's OMS: the connect descriptor from
 * emgc.properties, the fixed user sysman, and the password saved in OPatchOMSEnv. Each call for
 * the descriptor reads the domain registry and the properties file again.
 */
package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.opatchauto.oms.FmwHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;

/**
 * The repository of the home's OMS, as its emgc.properties names it.
 */
public class ProductDriverWrapper
{
    public static String getEMReposConnectionString()
    {
        return getEmgcProperties().getProperty("EM_REPOS_CONNECTDESCRIPTOR");
    }

    public static String getReposUsername()
    {
        return "sysman";
    }

    public static String getReposPassword()
    {
        return OPatchOMSEnv.getSysmanPwd();
    }

    /**
     * Reads <instance base>/em/EMGC_<oms>/emgc.properties, the instance base being the GCDomain
     * home up to "user_projects".
     */
    private static Properties getEmgcProperties()
    {
        String gcDomainDir = FmwHelper.getDomainHome("GCDomain");
        // Example: a GCDomain home /u01/gc_inst/user_projects/domains/GCDomain gives the folder
        // /u01/gc_inst/em.
        File emDir = new File(gcDomainDir.substring(0, gcDomainDir.indexOf("user_projects")) + "em");
        File[] omsDirs = emDir.listFiles((dir, name) -> name.startsWith("EMGC_"));
        Properties prop = new Properties();
        if (omsDirs == null || omsDirs.length == 0) {
            throw new RuntimeException("No OMS instance in " + emDir);
        }
        // With several EMGC_ folders the first one listFiles returns is used, and listFiles gives
        // no set order.
        try (InputStream is = new FileInputStream(new File(omsDirs[0], "emgc.properties"))) {
            prop.load(is);
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to read emgc.properties: " + e.getMessage());
        }
        return prop;
    }
}
