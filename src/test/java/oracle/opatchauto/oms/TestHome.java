/*
 * Builds a temporary home that the session tests can read, and gives them access to its
 * repository. create lays out the domain registry, the mw folder and one OMS's emgc.properties,
 * and points OPatchOMSEnv at the home with sysman password pw. repository and query then reach the
 * H2 database at <home>/repo through the stub driver.
 */
package oracle.opatchauto.oms;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

/**
 * A home laid out as the sessions read it: its domain registry, and the emgc.properties of one OMS
 * naming the H2 repository <home>/repo and the middleware home <home>/mw.
 */
public class TestHome
{
    /**
     * Calling this again on the same home with another name rewrites EMGC_OMS1/emgc.properties.
     * The home then looks like a second OMS that shares the repository.
     */
    public static Path create(Path home, String omsName) throws Exception
    {
        Path domain = Files.createDirectories(home.resolve("inst/user_projects/domains/GCDomain"));
        Files.writeString(home.resolve("domain-registry.xml"),
                "<domain-registry><domain location=\"" + domain + "\"/></domain-registry>");
        Files.createDirectories(home.resolve("mw"));
        Path oms = Files.createDirectories(home.resolve("inst/em/EMGC_OMS1"));
        Files.writeString(oms.resolve("emgc.properties"), "OMSNAME=" + omsName
                + "\nEM_REPOS_CONNECTDESCRIPTOR=" + home.resolve("repo") + "\nMW_HOME=" + home.resolve("mw") + "\n");
        OPatchOMSEnv.setOracleHome(home.toString());
        OPatchOMSEnv.setSysmanPwd("pw");
        return home;
    }

    /**
     * The URL is the thin prefix followed by the repo path, which the stub driver turns into an H2
     * URL. The login is sysman with the pw set in create.
     */
    public static Connection repository(Path home) throws SQLException
    {
        return new OracleDriver().connect("jdbc:oracle:thin:@" + home.resolve("repo"),
                OPatchOMSEnv.getSSLInfoProps("sysman", "pw"));
    }

    /**
     * Sets the home again because a test may have pointed OPatchOMSEnv elsewhere. Values come back
     * joined with ','.
     */
    public static String query(Path home, String sql)
    {
        OPatchOMSEnv.setOracleHome(home.toString());
        return OMSSessionHelper.executeQuery(sql, ",");
    }
}
